/*
 * Maps MaterialRecord to MATERIAL_RECORD for greenDAO with no primary key. The key type is Void
 * and every key method returns null or false, while ID is a plain nullable column, so many rows
 * may share one id. Rows can be inserted and read by query, but any operation that needs a key
 * gets none from this DAO; the table has only SQLite's hidden rowid.
 */
package com.c.d;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MATERIAL_RECORD" (entity MaterialRecord, no primary key: id is the picture's).
 */
public class MtlModelDao extends AbstractDao<MaterialRecord, Void> {

    public static final String TABLENAME = "MATERIAL_RECORD";

    /**
     * Properties of entity MaterialRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * false: here id is an ordinary column, unlike the Id property of FacePictureBeanDao.
         */
        public final static Property Id = new Property(0, Long.class, "id", false, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
    }

    public MtlModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // There is no PRIMARY KEY and no NOT NULL, so duplicate ids and rows that are entirely
        // null are both accepted.
        db.execSQL("CREATE TABLE " + constraint + "\"MATERIAL_RECORD\" (" + //
                "\"ID\" INTEGER," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PATH\" TEXT);"); // 2: path
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MATERIAL_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MaterialRecord entity) {
        // Clearing first makes any skipped null field bind as NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MaterialRecord entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Void can only be null; there is no key column to read.
        return null;
    }

    @Override
    public MaterialRecord readEntity(Cursor cursor, int offset) {
        // All three columns are nullable, so each one is checked with isNull before its value is
        // read.
        MaterialRecord entity = new MaterialRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // path
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MaterialRecord entity, int offset) {
        // MaterialRecord has no key to refresh by, so it is only read whole (readEntity above).
        throw new UnsupportedOperationException("MaterialRecord has no key");
    }

    /**
     * The row id that SQLite assigns is discarded, since MaterialRecord has no field to hold it.
     */
    @Override
    protected final Void updateKeyAfterInsert(MaterialRecord entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(MaterialRecord entity) {
        return null;
    }

    @Override
    public boolean hasKey(MaterialRecord entity) {
        // Always false, since no record carries a key.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
