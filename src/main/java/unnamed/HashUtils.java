/*
 * Turns bytes or text into an MD5 digest written as 32 lower-case hex digits, two per digest byte.
 * The string overload encodes the text with the named charset and then delegates.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex, used for cache file names.
 */
public final class HashUtils {

    private HashUtils() {
    }

    public static String md5(String text, String charset) {
        try {
            return md5(text.getBytes(charset));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name is treated as a caller error and is rethrown unchecked as
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    public static String md5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The & 0xf mask is needed because b is signed. For the byte 0xFF, b is -1 and b
                // >> 4 is also -1; masking gives 15 for both nibbles, which appends "ff".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
