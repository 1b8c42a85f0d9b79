/*
 * Builds the greenDAO session that hands out the DAO for ServerBean rows. The constructor clones
 * the table config from the map and gives the clone an identity scope of the requested type. It
 * then registers the DAO under ServerBean so that generic session calls reach it.
 */
package com.rennovex.andisplay.greendao.dao;

import com.rennovex.andisplay.server.ServerBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * GreenDao会话管理器
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig serverBeanDaoConfig;

    private final ServerBeanDao serverBeanDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // 实例化数据库Dao的相关配置
        serverBeanDaoConfig = daoConfigMap.get(ServerBeanDao.class).clone();
        // The scope sits on this session's own clone, not on the map's shared config.
        serverBeanDaoConfig.initIdentityScope(type);
        // 实例化操作语句Dao
        serverBeanDao = new ServerBeanDao(serverBeanDaoConfig, this);

        registerDao(ServerBean.class, serverBeanDao);

    }

    /**
     * Only drops cached entities; the stored rows stay.
     */
    public void clear() {
        serverBeanDaoConfig.clearIdentityScope();

    }

    public ServerBeanDao getServerBeanDao() {
        return serverBeanDao;
    }

}
