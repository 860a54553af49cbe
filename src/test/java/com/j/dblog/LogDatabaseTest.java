/*
 * Checks the log database end to end, each test on its own storage. LogFacade writes rows through
 * a handler it creates on a worker thread, shutdown closes the database, and a new LogDatabase
 * then reads the rows back. Opening a LogDatabase also drops day tables older than the kept range.
 * setUp takes the database path from LogDatabaseHelper and creates its folder, and the tests open
 * that file directly with SQLiteDatabase to see the raw tables.
 */
package com.j.dblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meltevan.preference.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The log database: LogFacade writes rows into today's table, queryLogs finds them, old days go. */
@RunWith(RobolectricTestRunner.class)
public class LogDatabaseTest {

    private Context context;
    /**
     * Full path of the database file as LogDatabaseHelper names it; both tests read the raw file
     * through it.
     */
    private String dbPath;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StoragePaths.initDirectories(context);
        // The helper keeps the folder of the first test's storage; each test has a storage of its own.
        dbPath = new LogDatabaseHelper(context).getDatabaseName();
        // The folder must exist before SQLite can create the file in it.
        new File(dbPath).getParentFile().mkdirs();
    }

    @Test
    public void loggedRowsAreFoundAfterShutdown() throws Exception {
        // A new process: the worker an earlier test's RemoteService started (on its own storage) ends.
        Thread worker = ReflectionHelpers.getStaticField(LogFacade.class, "initThread");
        // The worker is read before shutdown so it can be joined, for up to 20 s.
        LogFacade.shutdown();
        if (worker != null) {
            worker.join(20000);
        }
        // Clearing handler lets waitFor tell when init has made a new one, rather than seeing one
        // left over.
        ReflectionHelpers.setStaticField(LogFacade.class, "handler", null);
        LogFacade.init(context);
        // Rows logged before the handler exists would have nowhere to go, so the test waits for
        // it.
        waitFor(() -> ReflectionHelpers.getStaticField(LogFacade.class, "handler") != null);
        LogFacade.info("boot", "started");
        LogFacade.info("net", "connected");
        LogFacade.shutdown();
        // getDatabase turns null once shutdown has closed the database, and by then both rows are
        // written.
        waitFor(() -> LogFacade.getDatabase() == null);

        assertTrue(new File(dbPath).exists());
        LogDatabase database = new LogDatabase(context);
        // Only the row logged under the boot type matches.
        Cursor cursor = database.queryLogs(5, 1, "boot");
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("started", cursor.getString(cursor.getColumnIndex("message")));
        cursor.close();
        // t_type has one row per distinct type logged, here boot and net.
        Cursor types = SQLiteDatabase.openDatabase(dbPath, null,
                SQLiteDatabase.OPEN_READONLY).rawQuery("select name from t_type order by name", null);
        assertEquals(2, types.getCount());
        types.close();
        database.close();
    }

    @Test
    public void tablesOlderThanThreeDaysAreDropped() {
        // The first open creates the file and today's tables, so the old tables below are added to
        // an existing database.
        new LogDatabase(context).close();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null,
                SQLiteDatabase.OPEN_READWRITE);
        String threeDaysAgo = "t_" + day(-3);
        // One table far in the past and one exactly three days back bracket the cut-off: the first
        // is dropped, the second kept.
        db.execSQL("create table t_2000_01_01 (a integer)");
        db.execSQL("create table " + threeDaysAgo + " (a integer)");
        db.close();

        // The second open runs the cleanup.
        new LogDatabase(context).close();

        List<String> tables = tables();
        assertFalse(tables.contains("t_2000_01_01"));
        assertTrue(tables.contains(threeDaysAgo));
        assertTrue(tables.contains("t_" + LogDatabase.currentDate()));
        assertTrue(tables.contains("t_type"));
    }

    /**
     * Formats today plus offset days as yyyy_MM_dd, the suffix of a day table's name, so day(-3)
     * gives the suffix for three days ago.
     */
    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy_MM_dd", Locale.US).format(calendar.getTime());
    }

    /**
     * Lists every table name in the database file from sqlite_master.
     */
    private List<String> tables() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("select name from sqlite_master where type='table'", null);
        List<String> names = new ArrayList<>();
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return names;
    }

    /**
     * Polls up to 400 times at 50 ms, about 20 s, then asserts, so a condition that is never met
     * fails the test instead of hanging it.
     */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
