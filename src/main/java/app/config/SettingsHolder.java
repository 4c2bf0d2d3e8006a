package app.config;

/**
 * Creates all three settings objects together. GuiState opens shared preferences when it is built,
 * so the application must already exist.
 */
public class SettingsHolder {
    private GuiState guiState;
    private AudioSettings appSettings;
    private SessionHistory sessionHistory;

    public SettingsHolder() {
        guiState = new GuiState();
        appSettings = new AudioSettings();
        sessionHistory = new SessionHistory();
    }

    public AudioSettings getAppSettings() {
        return appSettings;
    }

    public GuiState getGuiState() {
        return guiState;
    }

    public SessionHistory getSessionHistory() {
        return sessionHistory;
    }
}
