/*
 * Turns each byte into two hex digits, high nibble first, and back, so decode(encode(b)) returns
 * b's contents for any array, the empty one included.
 */
package app.state;

/**
 * Hex text for AesCipher: encode gives lower-case hex, decode reads either case.
 */
public class ByteCodec {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String encode(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask drops the sign bits the shift brings in: byte -91 shifts to -6 and masks to
            // 10, giving "a", then its low nibble 5 gives "a5".
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = DIGITS[bytes[i] & 0x0f];
        }
        return new String(out);
    }

    public static byte[] decode(String hex) {
        // Odd length fails before any output; an empty string gives an empty array.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd length hex");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not a hex digit at " + (i * 2));
            }
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }
}
