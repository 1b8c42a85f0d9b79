/*
 * init opens or creates "servers.db" for writing and keeps one session on it. getInstance returns
 * null until init has run, and calling init again replaces both.
 */
package com.rennovex.andisplay.greendao.dao;

import android.content.Context;

/**
 * GreenDao管理类：一个数据库，一个会话；应用启动时由DisplayApplication初始化
 */
public class GreenDaoManager {

    private static GreenDaoManager instance;
    private final DaoSession session;

    private GreenDaoManager(Context context) {
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, "servers.db");
        session = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static void init(Context context) {
        instance = new GreenDaoManager(context);
    }

    public static GreenDaoManager getInstance() {
        return instance;
    }

    public DaoSession getSession() {
        return session;
    }
}
