package com.zallerel.easycontrol.utils;

import java.net.InetAddress;

public class NetworkUtils {

    // Treats a successful host name lookup as being online
    public static boolean isOnline() {
        // The lookup blocks the calling thread. Any exception, including having no network,
        // returns false.
        try {
            InetAddress ipAddr = InetAddress.getByName("www.google.com");
            return !ipAddr.equals("");
        } catch (Exception e) {
            return false;
        }
    }
}
