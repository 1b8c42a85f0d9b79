/*
 * Maps ServerBean objects to rows of the SERVER_BEAN SQLite table for greenDAO. Static helpers
 * create or drop the table, bindValues writes a bean's six fields into statement placeholders, and
 * readEntity and readKey turn a cursor row back into a bean. The column order 0 to 5 (id, ssid,
 * spwd, sname, dpwd, ip) is shared by the Properties ordinals, the CREATE TABLE text and the
 * cursor offsets, so all three must change together.
 */
package com.rennovex.andisplay.greendao.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.rennovex.andisplay.server.ServerBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 实际在其中使用SQL语句，实现数据库操作。
 */
public class ServerBeanDao extends AbstractDao<ServerBean, Long> {

    public static final String TABLENAME = "SERVER_BEAN";

    /**
     * Each Property gives its ordinal, Java type, field name, whether it is the primary key, and
     * its column name. Only Id is the key, stored in _id.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Ssid = new Property(1, String.class, "ssid", false, "SSID");
        public static final Property Spwd = new Property(2, String.class, "spwd", false, "SPWD");
        public static final Property Sname = new Property(3, String.class, "sname", false, "SNAME");
        public static final Property Dpwd = new Property(4, String.class, "dpwd", false, "DPWD");
        public static final Property Ip = new Property(5, String.class, "ip", false, "IP");
    }


    public ServerBeanDao(DaoConfig config) {
        super(config);
    }

    public ServerBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * 创建数据库表
     *
     * @param db
     * @param ifNotExists
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "SERVER_BEAN"
        // (...), which does nothing when the table is already there. Without it, an existing table
        // makes execSQL throw.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SSID\" TEXT," + // 1: ssid
                "\"SPWD\" TEXT," + // 2: spwd
                "\"SNAME\" TEXT," + // 3: sname
                "\"DPWD\" TEXT," + // 4: dpwd
                "\"IP\" TEXT);"); // 5: ip
    }

    /**
     * 删除数据库表
     *
     * @param db
     * @param ifExists
     */
    public static void dropTable(Database db, boolean ifExists) {
        // For example, ifExists false gives DROP TABLE "SERVER_BEAN", which throws when the table
        // is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    @Override
    protected final Long updateKeyAfterInsert(final ServerBean entity, final long rowId) {
        // The rowid SQLite assigned becomes the bean's id, so a later update or delete of the same
        // object finds its row.
        entity.setServerId(rowId);
        return rowId;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO run updates on existing rows of this entity.
        return true;
    }

    /**
     * 绑定要操作的对象
     *
     * @param stmt   SQL语句对象
     * @param entity 对象实体
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ServerBean entity) {
        // A reused statement keeps its earlier bindings, and null fields below are skipped.
        // Without clearing first, a null field would carry the previous entity's value instead of
        // NULL.
        stmt.clearBindings();

        Long id = entity.getServerId();
        if (id != null) {
            // Placeholder indexes start at 1 and follow column order, so each index is the
            // property ordinal plus 1. A null id leaves _id NULL, which lets SQLite assign it on
            // insert.
            stmt.bindLong(1, id);
        }

        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(2, ssid);
        }

        String spwd = entity.getSpwd();
        if (spwd != null) {
            stmt.bindString(3, spwd);
        }

        String sname = entity.getSname();
        if (sname != null) {
            stmt.bindString(4, sname);
        }
        String dpwd = entity.getDpwd();
        if (dpwd != null) {
            stmt.bindString(5, dpwd);
        }

        String ip = entity.getIp();
        if (ip != null) {
            stmt.bindString(6, ip);
        }
    }

    /**
     * 使用SQLiteStatement绑定表达式
     *
     * @param stmt   SQL语句对象
     * @param entity 对象实体
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ServerBean entity) {
        // Same binding as the DatabaseStatement overload, for a raw Android statement; the two
        // must stay in step.
        stmt.clearBindings();

        Long id = entity.getServerId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(2, ssid);
        }

        String spwd = entity.getSpwd();
        if (spwd != null) {
            stmt.bindString(3, spwd);
        }

        String sname = entity.getSname();
        if (sname != null) {
            stmt.bindString(4, sname);
        }
        String dpwd = entity.getDpwd();
        if (dpwd != null) {
            stmt.bindString(5, dpwd);
        }
        String ip = entity.getIp();
        if (ip != null) {
            stmt.bindString(6, ip);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row slice that starts at offset. The isNull check
        // turns a NULL _id into null rather than relying on getLong.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * 将数据库对象转换成实体类
     *
     * @param cursor
     * @param offset
     * @return
     */
    @Override
    public ServerBean readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal; for example, with offset 0, ip comes
        // from column 5. The argument order must match the ServerBean constructor.
        ServerBean entity = new ServerBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ssid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // spwd
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sname
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // dpwd
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // ip
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ServerBean entity, int offset) {
        // Fills an existing bean in place with the same mapping, overwriting all six fields,
        // including with null.
        entity.setServerId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSsid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSpwd(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDpwd(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIp(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    public Long getKey(ServerBean entity) {
        // A null entity yields null instead of a lookup on it.
        if (entity != null) {
            return entity.getServerId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ServerBean entity) {
        // A bean that has not been inserted has no id and reports false.
        return entity.getServerId() != null;
    }


}
