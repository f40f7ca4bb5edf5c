// Stand-in for the repackaged commons-codec ("org.apaches") the app was written against: hands
// on to commons-codec.
package org.apaches.commons.codec.digest;

public class DigestUtils {

    /** SHA-1 of the data, as hex. */
    public static String shaHex(byte[] data) {
        return org.apache.commons.codec.digest.DigestUtils.sha1Hex(data);
    }
}
