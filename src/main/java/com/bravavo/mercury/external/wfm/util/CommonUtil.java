/*
 * Gathers what the Wi-Fi transfer server needs before it starts: the address to show for this
 * device, whether a network is up, and whether external storage is mounted. One shared instance is
 * used. The address lookup asks the Wi-Fi manager first and then falls back to walking the network
 * interfaces.
 */
package com.bravavo.mercury.external.wfm.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.format.Formatter;

import com.bravavo.mercury.MercuryApplication;
import com.bravavo.mercury.ui.widget.webview.ConnectivityChecker;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Network facts for the Wi-Fi transfer server.
 */
public class CommonUtil {

    /**
     * Created eagerly when the class loads and holds no state, so every caller shares it.
     */
    private static final CommonUtil singleton = new CommonUtil();

    public static CommonUtil getSingleton() {
        return singleton;
    }

    /**
     * This device's address on the local network: the Wi-Fi connection's, else the first that is not
     * loopback (IPv4 only when asked); null when there is none.
     */
    public String getLocalIpAddress(boolean ipv4Only) {
        WifiManager wifi = (WifiManager) MercuryApplication.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        // A Wi-Fi address of 0 means the device has no Wi-Fi address, so the code falls through to
        // the interface scan.
        if (info != null && info.getIpAddress() != 0) {
            // The Wi-Fi address arrives as an int, and this turns it into dotted IPv4 text.
            return Formatter.formatIpAddress(info.getIpAddress());
        }
        try {
            // The first address that passes the filter wins, in the order the system lists
            // interfaces and their addresses; with ipv4Only false this may be an IPv6 address.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && (!ipv4Only || address instanceof Inet4Address)) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A failure to list interfaces is only logged, and the method returns null as if no
            // address was found.
            e.printStackTrace();
        }
        return null;
    }

    public boolean isNetworkAvailable() {
        return ConnectivityChecker.isNetworkAvailable();
    }

    public boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
