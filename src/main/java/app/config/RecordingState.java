/*
 * Per-connection recording choices, each with a label resource id and the name used in
 * configuration. fromConfigName maps a stored name back to a state.
 */
package app.config;

import app.context.StringResources;

public enum RecordingState {
    CXN_RECORDING_NONE(StringResources.StartRecordingOffCxn, null),
    CXN_RECORDING_ACTIVE(StringResources.StartRecordingOnCxn, "StartRecordingOnCxn"),
    CXN_RECORDING_OPTIONALLY_STARTED(StringResources.StartRecordingByUserOnCxn, "StartRecordingByUserOnCxn"),
    CXN_RECORDING_OPTIONALLY_STOPPED(StringResources.StopRecordingByUserOnCxn, "StopRecordingByUserOnCxn");

    private final int labelResId;
    private final String configName;

    RecordingState(int labelResId, String configName) {
        this.labelResId = labelResId;
        this.configName = configName;
    }

    /**
     * Null, "StartRecordingOffCxn" and any unknown name all give CXN_RECORDING_NONE. The loop
     * never matches CXN_RECORDING_NONE itself because its configName is null.
     */
    public static RecordingState fromConfigName(String configName) {
        if ("StartRecordingOffCxn".equals(configName) || configName == null)
            return CXN_RECORDING_NONE;

        for (RecordingState state : RecordingState.values()) {
            if (configName.equals(state.configName))
                return state;

        }
        return CXN_RECORDING_NONE;
    }
}
