/*
 * Creates and holds one GuiState, AudioSettings and SessionHistory together. Constructing it
 * builds a GuiState, which reads AppContext, so the application must already be set.
 */
package app.config;

public class SettingsHolder {
    private GuiState guiState;
    private AudioSettings audioSettings;
    private SessionHistory sessionHistory;

    public SettingsHolder() {
        guiState = new GuiState();
        audioSettings = new AudioSettings();
        sessionHistory = new SessionHistory();
    }

    public AudioSettings getAudioSettings() {
        return audioSettings;
    }

    public GuiState getGuiState() {
        return guiState;
    }

    public SessionHistory getSessionHistory() {
        return sessionHistory;
    }
}
