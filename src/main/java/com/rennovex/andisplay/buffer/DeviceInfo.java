/*
 * Holds one display device's name, id, address, status, touch setting and sizes as public mutable
 * fields. Equality and hashing depend only on address, so devices with the same address count as
 * one in sets and maps whatever their other values. With a null address, equals returns false and
 * hashCode falls back to the identity hash.
 */
package com.rennovex.andisplay.buffer;

public class DeviceInfo {

    public String name;
    public byte deviceId = 0;
    public String address = "";
    public int status = 0;
    public byte targetIp = 0;
    public boolean touchEnabled = true;
    public int width = 0;
    public int height = 0;
    public int pixelWidth = 0;
    public int pixelHeight = 0;

    public DeviceInfo() {
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DeviceInfo) {
            DeviceInfo device = (DeviceInfo) o;
            if (address != null) {
                return address.equals(device.address);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        if (address != null) {
            return address.hashCode();
        } else {
            return super.hashCode();
        }
    }

    @Override
    public String toString() {
        return address + ", name=" + name + ", id=" + deviceId + ", status=" + status
                + ", targetIp=" + targetIp
                + ", touchEnabled=" + touchEnabled
                + ", w=" + width + ", h=" + height + ", pw=" + pixelWidth + ", ph=" + pixelHeight;
    }
}
