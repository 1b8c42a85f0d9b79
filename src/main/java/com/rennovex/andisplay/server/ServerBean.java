/*
 * Holds one saved display server: its row id, SSID, server name, the two passwords and IP. The DAO
 * reads and writes it through the six-argument constructor, getters and setters. Equality and
 * hashing use the SSID alone, so beans with the same SSID but different names, ids or passwords
 * count as one in sets and maps. Two null SSIDs also compare equal.
 */
package com.rennovex.andisplay.server;

import java.util.Objects;

public class ServerBean {

    /**
     * Auto-increment id
     */
    private Long serverId;
    /**
     * SSID
     */
    private String ssid;
    /**
     * WiFi password
     */
    private String spwd;
    /**
     * Server name
     */
    private String sname;
    /**
     * Display password
     */
    private String dpwd;
    /**
     * IP address
     */
    private String ip;


    /**
     * The argument order matches the table's column order, which readEntity relies on.
     */
    public ServerBean(Long serverId, String ssid, String spwd, String sname, String dpwd, String ip) {
        this.serverId = serverId;
        this.ssid = ssid;
        this.spwd = spwd;
        this.sname = sname;
        this.dpwd = dpwd;
        this.ip = ip;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public Long getServerId() {
        return serverId;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public void setSpwd(String spwd) {
        this.spwd = spwd;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ServerBean))
            return false;

        ServerBean sb = (ServerBean) obj;
        return Objects.equals(getSsid(), sb.getSsid());
    }

    public String getSsid() {
        return this.ssid;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getSsid());
    }

    public String getDpwd() {
        return this.dpwd;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return this.ip;
    }

    public String getSname() {
        return this.sname;
    }

    public void setDpwd(String dpwd) {
        this.dpwd = dpwd;
    }

    public String getSpwd() {
        return this.spwd;
    }

    /**
     * Leaves every field null, so an unsaved bean has no id.
     */
    public ServerBean() {
    }

}
