/*
 * Maps FacePictureBean to FACE_PICTURE_BEAN for greenDAO. Column positions 0 to 2 are shared by
 * Properties, the CREATE statement and the cursor offsets, and the bind indices are one higher
 * because statement parameters start at 1, so all of these must change together. An entity without
 * an id is inserted with that parameter unbound so SQLite picks the id, and updateKeyAfterInsert
 * then writes it back into the entity.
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
 * DAO for table "FACE_PICTURE_BEAN".
 */
public class FacePictureBeanDao extends AbstractDao<FacePictureBean, Long> {

    public static final String TABLENAME = "FACE_PICTURE_BEAN";

    /**
     * Properties of entity FacePictureBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * true marks id as the primary key, which gives this DAO a real key for loading, updating
         * and deleting by id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property PhotographTime = new Property(1, long.class, "photographTime", false, "PHOTOGRAPH_TIME");
        public final static Property PicPath = new Property(2, String.class, "picPath", false, "PIC_PATH");
    }

    public FacePictureBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS lets the call succeed on a database that already has the table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FACE_PICTURE_BEAN\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PHOTOGRAPH_TIME\" INTEGER NOT NULL ," + // 1: photographTime
                "\"PIC_PATH\" TEXT);"); // 2: picPath
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FACE_PICTURE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FacePictureBean entity) {
        // Clearing comes first so that a skipped null field is bound as NULL rather than keeping
        // the value from the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, and SQLite then assigns the next AUTOINCREMENT value.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // photographTime is a primitive, so it is always bound, as the NOT NULL column requires.
        stmt.bindLong(2, entity.getPhotographTime());

        String picPath = entity.getPicPath();
        if (picPath != null) {
            stmt.bindString(3, picPath);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FacePictureBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, which allows them to
        // follow other columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FacePictureBean readEntity(Cursor cursor, int offset) {
        FacePictureBean entity = new FacePictureBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // photographTime
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // picPath
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FacePictureBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Unlike the other two columns, this one is read without a null check, because its column
        // is NOT NULL.
        entity.setPhotographTime(cursor.getLong(offset + 1));
        entity.setPicPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(FacePictureBean entity, long rowId) {
        // rowId is the new ID because an INTEGER PRIMARY KEY column is SQLite's row id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FacePictureBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FacePictureBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
