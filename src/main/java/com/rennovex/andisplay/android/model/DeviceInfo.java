/*
 * Holds one discovered device's address, name and model, with identity based on the IP address
 * alone, so collections treat replies from the same address as one device whatever name or model
 * they carry.
 */
package com.rennovex.andisplay.android.model;

public class DeviceInfo {
    private String ipAddress;
    private String deviceName;
    private String model;

    public String getIpAddress() {
        return ipAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getModel() {
        return model;
    }


    /**
     * ipAddress must be set before equals or hashCode is called, or they throw
     * NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof DeviceInfo) {
            DeviceInfo di = (DeviceInfo) o;
            return this.ipAddress.equals(di.getIpAddress());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.ipAddress.hashCode();
    }

    @Override
    public String toString() {
        return deviceName + "-" + ipAddress + "-" +model;
    }

    public void setIpAddress(String address) {
        this.ipAddress = address;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
