/*
 * Fixes the schema at SCHEMA_VERSION 1 with one DAO. OpenHelper builds its table when a database
 * is first created. Sessions share the registered DAO configs and use the Session identity scope
 * unless another scope is given.
 */
package com.rennovex.andisplay.greendao.dao;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * GreenDao主控：登记ServerBeanDao，建表，创建会话
 */
public class DaoMaster extends AbstractDaoMaster {

    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration fills daoConfigMap, which every new session is built from.
        registerDaoClass(ServerBeanDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // With false the statement is a plain CREATE TABLE, run only on a new database.
            ServerBeanDao.createTable(db, false);
        }
    }
}
