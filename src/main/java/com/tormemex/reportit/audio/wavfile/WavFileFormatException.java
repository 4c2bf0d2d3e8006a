package com.tormemex.reportit.audio.wavfile;

/**
 * <p>Exception class for errors relating to WAV file format.</p>
 */
public class WavFileFormatException extends Exception {

	/**
	 * Checked exception whose message describes the invalid WAV format.
	 */
	public WavFileFormatException(String message) {
		super(message);
	}
	
}
