/*
 * Collects network facts about the device: a local IPv4 address from the Java network interfaces,
 * a coarse connection class from the Android connectivity service, and the SIM operator name from
 * the telephony service. Every method is static, reads the system again on each call and keeps no
 * state, so calls may come in any order. For the cases they handle, the address and network-type
 * lookups return "" or NETWORK_NONE rather than throwing.
 */
package sdk.main.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Network facts sent with requests and reports.
 */
public class NetworkUtils {
    /** getNetworkType values. */
    public static final int NETWORK_NONE = 0;
    /**
     * NETWORK_NONE (0) covers both being offline and a connected mobile network whose subtype is
     * not recognised, so 0 alone does not prove the device is offline.
     */
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;
    public static final int NETWORK_5G = 5;

    /** The first IPv4 address of an interface that is up and not loopback, or "". */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces are walked in the order the system lists them, so when Wi-Fi and mobile
            // data are both up, that order decides which address is returned.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down or loopback are skipped. The address check below still
                // rejects loopback addresses found on other interfaces.
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // A 4-byte raw address is IPv4, while IPv6 gives 16 bytes, so IPv6 addresses
                    // are passed over. The first match ends both loops.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // When the interfaces cannot be listed, the error is only printed and the method falls
            // through to "".
            e.printStackTrace();
        }
        return "";
    }

    /**
     * NETWORK_WIFI for Wi-Fi or Ethernet, NETWORK_2G..NETWORK_5G for mobile data, NETWORK_NONE
     * when offline or the mobile generation is unknown.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and having no active network both give null here, and both are treated
        // as offline below.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Ethernet is folded into NETWORK_WIFI, so this value means a non-mobile connection rather
        // than Wi-Fi alone.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return NETWORK_WIFI;
        }
        // For mobile connections the subtype is a TelephonyManager network type constant. For
        // example, LTE maps to NETWORK_4G and HSPAP maps to NETWORK_3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is grouped with LTE and counts as 4G.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_5G;
            // Any subtype not listed, including an unknown one, returns NETWORK_NONE even though
            // the device is connected.
            default:
                return NETWORK_NONE;
        }
    }

    /** The SIM operator's name, "" without a SIM. */
    public static String getOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the result is "". Otherwise the name the SIM reports is
        // returned unchanged.
        return manager == null ? "" : manager.getSimOperatorName();
    }
}
