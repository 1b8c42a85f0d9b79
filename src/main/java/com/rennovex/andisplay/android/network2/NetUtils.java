/*
 * Network helpers: the Wi-Fi broadcast address and own address, the last octet of a dotted IPv4
 * string, and a ping run as an external process with a time limit. runCommandWithTimeout starts
 * the process and lets a ProcessWaiter thread block on it. It waits for that thread only up to the
 * timeout, and destroys the process on every exit path.
 */
package com.rennovex.andisplay.android.network2;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.concurrent.TimeoutException;

import ru.noties.debug.Debug;


public final class NetUtils {

    public static InetAddress getBroadcastAddress(Context context) throws UnknownHostException {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); // 获取wifi服务
        DhcpInfo dhcp = wifi.getDhcpInfo();

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        return InetAddress.getByAddress(quads);
    }

    public static String getWifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            return "127.0.0.1";
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();

        return ipToString(ipAddress);
    }

    private static String ipToString(int i) {
        // Low byte first, matching the order in which Wi-Fi info stores addresses.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    /**
     * 获取本地IP地址
     */
    public static String getLocalIpAddress() {
        // Returns the first non-loopback IPv4 address in interface order. Returns an empty string
        // when there is none or when listing the interfaces throws SocketException.
        String ipaddress = "";
        try {
            Enumeration<NetworkInterface> en = null;
            en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();

                    if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                        return ip.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Debug.e("获取本地ip地址失败");
            e.printStackTrace();
        }
        return ipaddress;
    }

    public static byte parseLastOctet(String ipAddress) {
        if (ipAddress==null)return 0;
        int period=ipAddress.length();
        if (period<7) return 0;
        while (period > 0 && ipAddress.charAt(period - 1) != '.') {
            period--;
        }
        String last = ipAddress.substring(period, ipAddress.length());
        if (last.length()>3)return 0;
        int result;
        try {
            result = Integer.parseInt(last);
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return 0;
        }
        return (byte) result;
    }



    public static boolean pingHost(String host) {
        // Sends one probe, and the whole command is limited to 1000 ms. A nonzero exit, a timeout,
        // an interruption or a failure to start all give false.
        String cmd = "/system/bin/ping -c 1 -w 100 " + host;
        try {
            int status = runCommandWithTimeout(cmd, 1000);
            return status == 0;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } catch (TimeoutException e) {
            e.printStackTrace();
            return false;
        }

    }

    public static int runCommandWithTimeout(String command, long timeout)
            throws IOException, InterruptedException, TimeoutException {
        Process process = Runtime.getRuntime().exec(command);

        // Create a thread to wait for process completion.
        ProcessWaiter waiter = new ProcessWaiter(process);
        waiter.start();

        try {

            waiter.join(timeout);
            // Null means the waiter did not finish within the timeout, because exitCode is set
            // only after waitFor returns.
            if (waiter.exitCode == null)
                throw new TimeoutException();
            // Note, since exitCode is not null, waiter thread has finished,
            // which means we cannot get InterruptedException here.
            return waiter.exitCode;

        } catch (InterruptedException ex) {

            // Stops the waiter and restores this thread's interrupt flag before rethrowing, so
            // callers can still see the interruption.
            waiter.interrupt();
            Thread.currentThread().interrupt();
            throw ex;

        } finally {

            // Runs on success, timeout and interruption alike, so this method always asks the
            // child process to end before it returns or throws.
            process.destroy();
        }
    }

    private static class ProcessWaiter extends Thread {

        private final Process process;

        /**
         * Stays null until waitFor returns. An interrupted wait also leaves it null.
         */
        private Integer exitCode;

        private ProcessWaiter(Process process) {
            this.process = process;
        }

        @Override
        public void run() {
            try {
                exitCode = process.waitFor();
            } catch (InterruptedException ignore) {
                // ignore
            }
        }
    }

}
