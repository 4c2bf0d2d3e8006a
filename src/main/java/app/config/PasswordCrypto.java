/*
 * Turns a password into Base64 text of the bytes from AesCrypto and back again, using the same
 * fixed name EncryptedPasswordAdapter in both directions.
 */
package app.config;

public class PasswordCrypto {

    /**
     * Returns null when AesCrypto.encrypt returns null. Base64.DEFAULT output may contain line
     * breaks.
     */
    static String encrypt(String plainPassword) {
        byte[] encryptedPassword = AesCrypto.encrypt("EncryptedPasswordAdapter", plainPassword);
        String encodedPassword = null;
        if (encryptedPassword != null)
            encodedPassword = android.util.Base64.encodeToString(encryptedPassword,
                    android.util.Base64.DEFAULT);

        return encodedPassword;
    }

    /**
     * Null passes through unchanged. Otherwise the text must be valid Base64 such as encrypt
     * produces.
     */
    public static String decrypt(String encryptedPassword) {
        String plainPassword = encryptedPassword;
        if (plainPassword != null) {
            byte[] encryptedPWBytes = android.util.Base64.decode(encryptedPassword,
                    android.util.Base64.DEFAULT);
            plainPassword = AesCrypto.decrypt("EncryptedPasswordAdapter", encryptedPWBytes);
        }
        return plainPassword;
    }
}
