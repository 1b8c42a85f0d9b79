/*
 * Static shortcuts over the ServerBean DAO from GreenDaoManager's session: find a server by name
 * or SSID, load all servers, and save. addServer keeps one row per server name by updating the
 * found row's two passwords instead of inserting. updateServer copies the found row's id into the
 * given bean, so the whole bean overwrites that row.
 */
package com.rennovex.andisplay.greendao.dao;

import com.rennovex.andisplay.server.ServerBean;

import java.util.List;

/**
 * 数据库操作帮助类
 */
public class SimpleDaoHelper {

    /**
     * 添加服务
     */
    public static void addServer(ServerBean mServerBean) {
        ServerBean serverBean = getServerByName(mServerBean.getSname());
        if (serverBean == null) {
            // save inserts when the bean has no id and updates otherwise.
            getServerBeanDao().save(mServerBean);
        } else {
            serverBean.setDpwd(mServerBean.getDpwd());
            serverBean.setSpwd(mServerBean.getSpwd());
            getServerBeanDao().update(serverBean);
        }
    }

    /**
     * 获取单个ServerBean操作对象，提供查，增，改，删等等的方法
     *
     * @return
     */
    public static ServerBeanDao getServerBeanDao() {
        return GreenDaoManager.getInstance().getSession().getServerBeanDao();
    }

    /**
     * 根据服务名称查找服务
     *
     * @param sname
     * @return
     */
    public static ServerBean getServerByName(String sname) {
        // unique() returns null when nothing matches and throws when more than one row has this
        // name.
        return getServerBeanDao().queryBuilder().where(ServerBeanDao.Properties.Sname.eq(sname)).unique();
    }

    public static ServerBean getServerBySsid(String ssid) {
        return getServerBeanDao().queryBuilder().where(ServerBeanDao.Properties.Ssid.eq(ssid)).unique();
    }

    public static List<ServerBean> loadAllServer() {
        return getServerBeanDao().loadAll();
    }

    public static void updateServer(ServerBean serverBean) {
        ServerBean query = getServerBeanDao().queryBuilder().where(ServerBeanDao.Properties.Sname.eq(serverBean.getSname())).unique();
        // The bean's fields are written to the row stored under its name; with no such row
        // nothing is written.
        if (query != null) {
            serverBean.setServerId(query.getServerId());
            getServerBeanDao().update(serverBean);
        }
    }


}
