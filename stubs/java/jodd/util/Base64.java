// Stand-in for jodd.util.Base64 (served jodd lacks encode(byte[]) returning String): standard Base64 via java.util.
package jodd.util;

import java.nio.charset.StandardCharsets;

public class Base64 {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String data) {
        return java.util.Base64.getMimeDecoder().decode(data.getBytes(StandardCharsets.US_ASCII));
    }
}
