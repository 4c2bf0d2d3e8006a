/*
 * Encrypts UTF-8 text to bytes and decrypts bytes back to text with AES in CBC mode and PKCS5
 * padding. Both directions build the key the same way and share one fixed IV, so decrypt reverses
 * encrypt only when given the same key string; each method logs and returns null on any failure.
 */
package app.config;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import logging.AppLog;

public class AesCrypto {
   private static final byte[] iv = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

   // Zero-pads or truncates the UTF-8 bytes of the key to 16 bytes.
   private static SecretKeySpec buildKey(String key) throws UnsupportedEncodingException {
      byte[] keyBytes = new byte[16];
      Arrays.fill(keyBytes, (byte)0);
      byte[] source = key.getBytes("UTF-8");
      // Truncation counts UTF-8 bytes, not characters, so keys that agree in their first 16 bytes
      // yield the same AES key.
      System.arraycopy(source, 0, keyBytes, 0, source.length < 16?source.length:16);
      return new SecretKeySpec(keyBytes, "AES");
   }

   public static String decrypt(String key, byte[] data) {
      try {
         IvParameterSpec ivSpec = new IvParameterSpec(iv);
         SecretKeySpec keySpec = buildKey(key);
         Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
         cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
         // A wrong key or corrupted input normally fails on padding here, which lands in the catch
         // and returns null.
         return new String(cipher.doFinal(data), "UTF-8");
      } catch (Exception e) {
         AppLog.exception(e, e.getMessage());
         return null;
      }
   }

   public static byte[] encrypt(String key, String text) {
      try {
         IvParameterSpec ivSpec = new IvParameterSpec(iv);
         SecretKeySpec keySpec = buildKey(key);
         Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
         cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
         // Padding always adds at least one byte: 5 bytes of text give 16 bytes out, and 16 bytes
         // give 32.
         return cipher.doFinal(text.getBytes("UTF-8"));
      } catch (Exception e) {
         AppLog.exception(e, e.getMessage());
         return null;
      }
   }
}
