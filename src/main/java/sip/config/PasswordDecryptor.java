package sip.config;

import android.util.Base64;

import app.config.AesCrypto;

public class PasswordDecryptor {
	/*
	 * Key used to encrypt/decrypt the user's SIP passwords 
	 * (registration, turn etc) inside the configuration
	 */
	private static final String ENCRYPTION_KEY = "YOUR_ENCRYPTION_KEY";

	/**
	 * Null input is returned unchanged as null. Otherwise the text is Base64-decoded and then
	 * AES-decrypted, and any exception from either step reaches the caller.
	 */
	static String decryptPassword(String encryptedData) {
		String decryptedData = encryptedData;
		if (encryptedData != null) {
			decryptedData = AesCrypto.decrypt(
					ENCRYPTION_KEY, Base64.decode(encryptedData, Base64.DEFAULT));
		}
		return decryptedData;
	}
}
