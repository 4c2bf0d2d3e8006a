/*
 * Holds a serializable map from AinaButton keys to lists of BluetoothAction values. The
 * constructor presets it with PTT1_CENTER mapped to TOGGLE_MUTE and PTT2 mapped to
 * TOGGLE_RECORDING.
 */
package app.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ButtonMap implements Cloneable, Serializable {

	private String macAddress = "00:00:5E:00:53:01";
	
	Map<AinaButton,List<BluetoothAction>> buttonMappings = new HashMap<>();
	
	public ButtonMap() {
		List<BluetoothAction> centerButtonDefaultActions = new ArrayList<>();
		centerButtonDefaultActions.add(BluetoothAction.TOGGLE_MUTE);
		buttonMappings.put(AinaButton.PTT1_CENTER, centerButtonDefaultActions);
		
		List<BluetoothAction> ptt2DefaultActions = new ArrayList<>();
		ptt2DefaultActions.add(BluetoothAction.TOGGLE_RECORDING);
		buttonMappings.put(AinaButton.PTT2, ptt2DefaultActions);
		
	}

	
	/**
	 * Returns the live map, so a caller that edits it changes this object's mappings directly.
	 */
	public Map<AinaButton, List<BluetoothAction>> getMappings() {
		return buttonMappings;
	}
	
	/**
	 * Object.clone copies fields shallowly, so a clone shares the same map and lists with the
	 * original.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	

}
