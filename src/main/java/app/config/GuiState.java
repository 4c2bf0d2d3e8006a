/*
 * Keeps UI state. The lock and audio-sending flags live in memory and are announced to listeners
 * through PropertyChangeSupport under the keys LOCK_CHANGE and SENDING_AUDIO_CHANGE. The last
 * password, last user, last viewed screen and audio-warning choice persist in a private
 * SharedPreferences file named GuiState. Listeners register per key with addChangeListener, and
 * preference writes use apply, which saves in the background.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import app.context.AppContext;
import logging.AppLog;

public class GuiState {
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private boolean locked = false;
    private boolean lockOverride = false;
    private boolean sendingAudio = false;
    private SharedPreferences prefs;

    /**
     * Package-private; AppContext must already hold the application.
     */
    GuiState() {
        prefs = AppContext.getApplication().getSharedPreferences("GuiState", Context.MODE_PRIVATE);
    }

    /**
     * A lock set with override can only be changed by another call with override true. For
     * example, with locked and lockOverride both true, setLock(false, false) returns early, while
     * setLock(false, true) unlocks and fires. An event fires whenever either flag changes, and it
     * reports the old value as the opposite of lock.
     */
    public void setLock(boolean lock, boolean override) {
        if (locked && lockOverride && !override)
            return;
        if ((locked != lock) || (lockOverride != override)) {
            locked = lock;
            lockOverride = override;
            changeSupport.firePropertyChange("LOCK_CHANGE", !lock, lock);
        }
    }

    public void setLastPassword(String password) {
        // Null removes the key, so getLastPassword then returns an empty string.
        if (password == null)
            prefs.edit().remove("lastPassword").apply();
        else
            prefs.edit().putString("lastPassword", password).apply();
    }

    public void setLastViewedScreen(int screenNo) {
        AppLog.debug("Setting LastViewedScreen - %d", screenNo);
        prefs.edit().putInt("LastViewedScreen", screenNo).apply();
    }

    public boolean isSendingAudio() {
        return sendingAudio;
    }

    /**
     * Listeners get SENDING_AUDIO_CHANGE when notify is set and the value changed.
     */
    public void setSendingAudio(Boolean sendingAudio, boolean notify) {
        // sendingAudio is unboxed on assignment, so a null argument throws NullPointerException.
        boolean old = this.sendingAudio;
        this.sendingAudio = sendingAudio;
        if (notify) {
            changeSupport.firePropertyChange("SENDING_AUDIO_CHANGE", old, this.sendingAudio);
        }
    }

    public void addChangeListener(String key, PropertyChangeListener observer) {
        changeSupport.addPropertyChangeListener(key, observer);
    }

    public String getLastPassword() {
        return prefs.getString("lastPassword", "");
    }

    public String getLastUser() {
        return prefs.getString("lastUser", "");
    }

    public int getLastViewedScreen() {
        return prefs.getInt("LastViewedScreen", 0);
    }

    /**
     * Defaults to true until setShowAudioWarning stores a value.
     */
    public boolean isShowAudioWarning() {
        return prefs.getBoolean("showAudioWarning", true);
    }

    public boolean isLocked() {
        return locked;
    }

    public void removeChangeListener(String key, PropertyChangeListener observer) {
        changeSupport.removePropertyChangeListener(key, observer);
    }

    public void setLastUser(String lastUser) {
        prefs.edit().putString("lastUser", lastUser).apply();
    }

    public void setShowAudioWarning(boolean showAudioWarning) {
        prefs.edit().putBoolean("showAudioWarning", showAudioWarning).apply();

    }
}
