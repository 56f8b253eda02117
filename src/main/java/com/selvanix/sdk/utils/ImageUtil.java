package com.selvanix.sdk.utils;

/**
 * Image URLs of the online catalogue.
 */
public class ImageUtil {

    /**
     * Asks the catalogue for the picture at the given edge size in pixels, by adding a size
     * parameter to an http(s) URL. Anything else (null, a local path) is returned as it is.
     * Example: "http://host/image/album/al1.png" and 300 give
     * "http://host/image/album/al1.png?size=300".
     */
    public static String transferImgUrl(String url, int size) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + "size=" + size;
    }
}
