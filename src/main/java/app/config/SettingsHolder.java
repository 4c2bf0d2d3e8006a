package app.config;

/**
 * Creates all three settings objects together. GuiState opens shared preferences when it is built,
 * so the application must already exist.
 */
public class SettingsHolder {
    private GuiState guiState;
    private AudioSettings appSettings;
    private AccountSettings accountSettings;

    public SettingsHolder() {
        guiState = new GuiState();
        appSettings = new AudioSettings();
        accountSettings = new AccountSettings();
    }

    public AudioSettings getAppSettings() {
        return appSettings;
    }

    public GuiState getGuiState() {
        return guiState;
    }

    public AccountSettings getAccountSettings() {
        return accountSettings;
    }
}
