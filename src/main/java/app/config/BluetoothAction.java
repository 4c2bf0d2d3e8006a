/*
 * Lists the actions a Bluetooth button can trigger, each tied to a localized display name and a
 * server token, both looked up from string resources.
 */
package app.config;

import app.context.AppContext;
import app.context.StringResources;

public enum BluetoothAction {
    TOGGLE_RECORDING(StringResources.bluetooth_action_TOGGLE_RECORDING, StringResources.server_token_TOGGLE_RECORDING),
    START_RECORDING(StringResources.bluetooth_action_START_RECORDING, StringResources.server_token_START_RECORDING),
    STOP_RECORDING(StringResources.bluetooth_action_STOP_RECORDING, StringResources.server_token_STOP_RECORDING),
    TOGGLE_MUTE(StringResources.bluetooth_action_TOGGLE_MUTE, StringResources.server_token_TOGGLE_MUTE),
    PUSH_TO_TALK(StringResources.bluetooth_action_PUSH_TO_TALK, StringResources.server_token_PUSH_TO_TALK),
    PUSH_TO_MUTE(StringResources.bluetooth_action_PUSH_TO_MUTE, StringResources.server_token_PUSH_TO_MUTE);
    
    /**
     * Runs once per constant when the enum class is first initialized, so both strings are fetched
     * from AppContext at that moment and are never refreshed.
     */
    BluetoothAction(int actionResId, int serverTokenResId) {
        this.actionResId = actionResId;
        this.serverToken = AppContext.getStringResource(serverTokenResId);
        this.displayName = AppContext.getStringResource(actionResId);
    }
    
    public String getServerToken() {
        return serverToken;
    }

    private final int actionResId;
    private final String serverToken;
    private final String displayName;
    
    /**
     * Returns the localized name so the constants can be shown directly in lists; getServerToken
     * gives the token text instead.
     */
    @Override
    public String toString() {
        return displayName;
    }
}
