package com.zoho.security.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DomainUtil {

    /**
     * True for a host that resolves to a loopback, site-local, link-local or wildcard address.
     */
    public static boolean isInternal(String host) throws UnknownHostException {
        InetAddress address = InetAddress.getByName(host);
        return address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress() || address.isAnyLocalAddress();
    }
}
