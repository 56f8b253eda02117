/*
 * Gives the 16-byte MD5 digest of a byte array through MessageDigest, and turns the checked
 * missing-algorithm exception into an IllegalStateException.
 */
package com.ralsadex.framework.crypt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /** The 16-byte MD5 digest of data. */
    public static byte[] encode(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
