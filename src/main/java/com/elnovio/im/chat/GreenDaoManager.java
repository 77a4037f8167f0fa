/*
 * Keeps one process-wide greenDAO stack (open database, DaoMaster, DaoSession) tied to the current
 * chat user. The stack is built lazily on first request and torn down by clearDbInfro. Every
 * method is static synchronized on the class, so the four fields change together under one lock.
 * The database name is the user id passed through AesCrypto.encode.
 */
package com.elnovio.im.chat;

import crypto.AesCrypto;
import util.AudioSpareG;

import logging.Logger;

import android.database.sqlite.SQLiteDatabase;

import com.elnovio.im.table.DaoMaster;
import com.elnovio.im.table.DaoSession;

public class GreenDaoManager
{

    private static DaoMaster daoMaster; //Master

    private static DaoSession daoSession; //Session

    private static SQLiteDatabase db; //数据库

    private static String dbName; //数据库名称

    /**
     * 获取数据库操作对象
     */
    public static synchronized DaoSession getDaoSession()
    {
        // Rebuilds when either field is null, for example after clearDbInfro. If the user id is
        // not positive, initDb opens nothing and null is returned.
        if (GreenDaoManager.daoSession == null || GreenDaoManager.dbName == null) {
            //数据库信息为空时，重新初始化
            GreenDaoManager.initDb();
        }
        return GreenDaoManager.daoSession;
    }

    public static synchronized String getDbName()
    {
        if (GreenDaoManager.dbName == null) {
            Logger.log("sloth, 数据库的id:  " + SlothChat.getInstance().getUserId());

            GreenDaoManager.dbName = AesCrypto.encode(String.valueOf(SlothChat.getInstance().getUserId()));

            Logger.log("sloth, 数据库的名称:  " + GreenDaoManager.dbName);
        }
        return GreenDaoManager.dbName;
    }

    /**
     * 根据当前用户信息初始化数据库
     */
    private static synchronized void initDb()
    {
        if (SlothChat.getInstance().getUserId() > 0L) {
            AudioSpareG openHelper = new AudioSpareG(SlothChat.getInstance().getAppContext(), GreenDaoManager.getDbName(), null);
            GreenDaoManager.db = openHelper.getWritableDatabase();

            GreenDaoManager.daoMaster = new DaoMaster(GreenDaoManager.db);

            // 获取 GreenDao Session
            GreenDaoManager.daoSession = GreenDaoManager.daoMaster.newSession();
        }
    }

    /**
     * 设置数据库名称
     */
    public static synchronized void setDbName(long dbNewName)
    {
        GreenDaoManager.dbName = AesCrypto.encode(String.valueOf(dbNewName));
    }

    /**
     * 清除数据库信息
     */
    public static synchronized void clearDbInfro()
    {

        GreenDaoManager.dbName = null;

        GreenDaoManager.daoSession = null;

        // The handle is closed before it is dropped, and the next getDaoSession reopens it under
        // whatever user is current then.
        if (GreenDaoManager.db != null) {
            GreenDaoManager.db.close();
        }
        GreenDaoManager.db = null;

        GreenDaoManager.daoMaster = null;
    }
}
