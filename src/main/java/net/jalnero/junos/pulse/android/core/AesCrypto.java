/*
 * Generates a random AES key as a string and converts strings to and from Base64 ciphertext with
 * such a key. encrypt and decrypt both get their Cipher from createCipher, then wrap doFinal in
 * Base64 encoding or decoding. Every method logs any exception through FileLogger and returns null
 * instead of throwing.
 */
package net.jalnero.junos.pulse.android.core;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AesCrypto
{
    /**
     * Asks the default provider for a 128-bit AES key and returns its encoded bytes after
     * DeviceReport.toHexString, or null if key generation fails.
     */
    public static String generateKey()
    {
        String keyString = null;

        try
        {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            SecretKey key = generator.generateKey();

            keyString = DeviceReport.toHexString(key.getEncoded());
        }
        catch (Exception e)
        {
            FileLogger.errorLog(e.getMessage());
        }

        return keyString;
    }

    private static String encrypt(String key, String input)
    {
        String output = null;
        try
        {
            Cipher cipher = createCipher(key, Cipher.ENCRYPT_MODE);
            if (cipher != null)
            {
                output = Base64.encodeToString(cipher.doFinal(input.getBytes()), Base64.DEFAULT);
            }
        }
        catch (Exception e)
        {
            FileLogger.errorLog(e.getMessage());
        }
        return output;
    }

    public static String decrypt(String key, String input)
    {
        String output = null;

        try 
        {
            Cipher cipher = createCipher(key, Cipher.DECRYPT_MODE);
            if (cipher != null)
            {
                // Reverses encrypt: the Base64 text is decoded before doFinal, and the plain bytes
                // become a String in the platform default charset.
                output = new String (cipher.doFinal (Base64.decode (input, Base64.DEFAULT)));
            }
        }
        catch (Exception e)
        {
            FileLogger.errorLog(e.getMessage());
        }
        return output;
    }

    private static Cipher createCipher(String key, int opmode)
    {
        Cipher cipher = null;
        try
        {
            // The key string's own bytes in the default charset become the key, with no decoding,
            // so decrypt needs exactly the string used to encrypt; a length AES rejects makes init
            // throw, and null is returned.
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");

            cipher = Cipher.getInstance("AES");
            cipher.init(opmode, keySpec);
        }
        catch (Exception e)
        {
            FileLogger.errorLog(e.getMessage());
            cipher = null;
        }
        return cipher;
   }
}
