package com.c.facedb;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.c.d.DaoMaster;
import com.c.d.DaoSession;

import java.io.File;

public class FaceDbManager {
       public static FaceDbManager getInstance() {
           return instance;
       }
       private volatile static FaceDbManager instance = new FaceDbManager();
       private static final String DB_PATH = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "Contoso" + File.separator +  "facedb.db";
       private Context context;
       private static DaoMaster.DevOpenHelper helper;
       private static DaoMaster database;
       private static DaoSession daoSession;

       public void closeAll() {
              closeHelper();
              closeDaoSession();
       }

       public void init(Context context) {
              this.context = context;
       }

       public void closeDaoSession() {
              if (daoSession != null) {
                     daoSession.clearDaoCaches();
                     daoSession = null;
              }
       }

       public void closeHelper() {
              if (helper != null) {
                     helper.close();
                     helper = null;
              }
       }

       public DaoMaster getDatabase() {
              if (database == null) {
                     SQLiteOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_PATH, null);
                     database = new DaoMaster(helper.getWritableDatabase());
              }
              return database;
       }

       public DaoSession getDaoSession() {
              if (daoSession == null) {
                     if (database == null) {
                            database = getDatabase();
                     }
                     daoSession = database.newSession();
              }
              return daoSession;
       }

}
