/*
 * Decrypts hex-encoded AES/CBC ciphertext with a key and an IV returned by native methods from the
 * "keys" library. The constructor Base64-decodes both native strings and prepares the key, the IV
 * and the cipher once. decrypt reinitialises that shared cipher on every call, then strips
 * trailing zero bytes from the result.
 */
package com.dradalin.emoney;

import android.content.Context;
import android.util.Base64;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MCrypt {
    static char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private String ivString = "";
    private String keyString = "";
    private Cipher cipher;
    private SecretKeySpec keySpec;
    private IvParameterSpec ivSpec;

    static {
        // Loaded in the static initializer so the native getKey and getiv are bound before any
        // constructor calls them.
        System.loadLibrary("keys");
    }

    public native String getKey();

    public native String getiv();

    public MCrypt(Context context) {

        // AES needs a key of 16, 24 or 32 bytes and CBC an IV of 16 bytes; otherwise cipher.init
        // in decrypt throws, and decrypt wraps the exception.
        ivString = new String(Base64.decode(getiv(), Base64.DEFAULT));
        keyString = new String(Base64.decode(getKey(), Base64.DEFAULT));
        ivSpec = new IvParameterSpec(ivString.getBytes());
        keySpec = new SecretKeySpec(keyString.getBytes(), "AES");

        try {
            // With NoPadding, the ciphertext must be a whole number of 16-byte blocks, which is 32
            // hex characters per block. If getInstance fails, cipher stays null and every decrypt
            // call fails.
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rejects null or empty input, and rewraps every failure as an Exception whose message starts
     * with "[decrypt] ".
     */
    public byte[] decrypt(String code) throws Exception {
        if (code == null || code.length() == 0)
            throw new Exception("Empty string");

        byte[] decrypted = null;

        try {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            decrypted = cipher.doFinal(hexToBytes(code));


            // Drop the zero bytes used as padding
            if (decrypted.length > 0) {
                // For example, 64 hex characters give 32 bytes; if the last 12 are zero, the loop
                // counts trim = 12 and 20 bytes are returned. Zero bytes that really end the
                // plaintext are stripped as well.
                int trim = 0;
                for (int i = decrypted.length - 1; i >= 0; i--)
                    if (decrypted[i] == 0) trim++;
                    else break;
                if (trim > 0) {
                    byte[] newArray = new byte[decrypted.length - trim];
                    System.arraycopy(decrypted, 0, newArray, 0, decrypted.length
                            - trim);
                    decrypted = newArray;
                }
            }
        } catch (Exception e) {
            throw new Exception("[decrypt] " + e.getMessage());
        }
        return decrypted;
    }

    /**
     * Reads two hex digits per byte, so "0aff" gives {10, -1}, since 255 is cast to a byte. With
     * an odd length, the last character is ignored; input shorter than two characters returns
     * null; any non-hex pair throws NumberFormatException.
     */
    public static byte[] hexToBytes(String str) {
        if (str == null) {
            return null;
        } else if (str.length() < 2) {
            return null;
        } else {
            int len = str.length() / 2;
            byte[] buffer = new byte[len];
            for (int i = 0; i < len; i++) {
                buffer[i] = (byte) Integer.parseInt(
                        str.substring(i * 2, i * 2 + 2), 16);
            }
            return buffer;
        }
    }
}
