/*
 * Encrypts strings to ByteCodec text and decrypts them back using AES in CBC mode with PKCS5
 * padding, with the key and IV fixed per instance. Both methods catch crypto failures and only
 * print the stack trace, so a failure shows up only as an empty or fallback result.
 */
package app.state;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    public final String transformation = "AES/CBC/PKCS5Padding";
    /**
     * The key and IV are both built from the same string through getBytes, which uses the platform
     * default charset. The IV must be exactly 16 bytes and the key 16, 24 or 32, otherwise init
     * throws and the method returns its fallback.
     */
    public SecretKeySpec key = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES");
    public IvParameterSpec iv = new IvParameterSpec("YOUR_AES_KEY_16B".getBytes());

    public String decrypt(String hex) {
        byte[] cipherText = ByteCodec.decode(hex);

        byte[] decrypted = new byte[0];
        String decryptedStr = "";
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            decrypted = cipher.doFinal(cipherText);

            decryptedStr = new String(decrypted);

        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
            e.printStackTrace();
        }

        return decryptedStr;
    }

    public String encrypt(String text) {
        byte[] plainText = new byte[0];
        try {
            plainText = text.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] cipherText = new byte[0];
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            // PKCS5 padding always adds 1 to 16 bytes, so a 5-byte input gives 16 bytes of
            // ciphertext and a 16-byte input gives 32.
            cipherText = cipher.doFinal(plainText);

        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
            e.printStackTrace();
        }

        return ByteCodec.encode(cipherText);
    }
}
