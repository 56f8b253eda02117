package com.ralsadex.framework.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;

/**
 * Resolves the host name of a URL before a connection is made to it.
 */
public class HostNameResolver {

    /**
     * Looks up the host of url and gives url back to connect to by its name, so the server still
     * sees the name it is asked under. A malformed url or a host that does not resolve throws.
     */
    public static String resovleURL(String url) throws IOException {
        InetAddress.getByName(new URL(url).getHost());
        return url;
    }
}
