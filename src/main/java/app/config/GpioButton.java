/*
 * Serializable settings for one GPIO button read from a ConfigNode: enabled and latched flags, a
 * label text and the relay GPIO number.
 */
package app.config;

import java.io.Serializable;

import app.json.ConfigNode;

public class GpioButton implements Serializable {
	private Boolean enabled = Boolean.FALSE;
	private Boolean latched = Boolean.FALSE;
	/**
	 * Shared label containing the %gpio% placeholder, passed as the fallback to getStringOrDefault
	 * when reading buttonText.
	 */
	public static String defaultText = "GPIO %gpio%";
	private String buttonText = defaultText;
	private Integer relayGpio = 1;

	public static GpioButton fromConfig(ConfigNode gpioButtonNode) {
		GpioButton button = new GpioButton();
		// Boolean.valueOf gives true only for "true" in any letter case; any other text, or null,
		// gives false.
		button.enabled = Boolean.valueOf(ConfigReader.getString(gpioButtonNode, "enabled"));
		button.latched = Boolean.valueOf(ConfigReader.getString(gpioButtonNode, "latched"));
		button.buttonText = ConfigReader.getStringOrDefault(gpioButtonNode, "buttonText", defaultText);
		// Integer.valueOf throws NumberFormatException when the relayGPIO text is not a whole
		// number, which aborts fromConfig.
		button.relayGpio = Integer.valueOf(ConfigReader.getString(gpioButtonNode, "relayGPIO"));
		return button;
	}

	public int getRelayGpio() {
		return relayGpio;
	}

	public String getButtonText() {
		return buttonText;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isLatched() {
		return latched;
	}

	public String toString() {
		return "GpioButton [isEnabled=" + enabled + ", isLatched=" + latched + ", text=" + buttonText + ", gpioValue=" + relayGpio + "]";
	}

}
