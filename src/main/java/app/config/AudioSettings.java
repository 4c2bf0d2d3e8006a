/*
 * Holds the app's audio mute and gain state, pushes each change to the native codec API and
 * announces it through named property-change events. Gains, the playback gain and the next
 * recording number persist in the private "Audio" preferences, while the mute, lock and bypass
 * flags live only in memory. Gain locks make non-forced gain changes no-ops.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormemex.jni.TormemexCodecAPI;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import app.audio.VolumeScale;
import app.context.AppContext;
import logging.AppLog;
import permissions.PermissionUtils;

public class AudioSettings {
   private SharedPreferences prefs;
   private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
   private boolean sendMuted = false;
   private boolean receiveMuted = false;
   private boolean sendGainLocked = false;
   private boolean receiveGainLocked = false;
   private boolean subsBypassed = false;
   /**
    * Cached copies of the stored mix gains, loaded once in the constructor and kept in step with
    * the preferences by the gain setters.
    */
   private int micMixValue;
   private int returnMixValue;

   AudioSettings() {
      this.prefs = AppContext.getApplication().getSharedPreferences("Audio", Context.MODE_PRIVATE);
      this.micMixValue = this.prefs.getInt("MicMixValue", VolumeScale.getThresholdPercent());
      this.returnMixValue = this.prefs.getInt("ReturnMixValue", VolumeScale.getThresholdPercent());
   }

   public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
      this.changeSupport.addPropertyChangeListener(propertyName, listener);
   }

   public int getMicMixValue() {
      return this.micMixValue;
   }

   /**
    * Starts at 1 when nothing has been stored; the value only advances when a caller stores the
    * next one with setNextRecordingNumber.
    */
   public int getNextRecordingNumber() {
      return this.prefs.getInt("NextRecordingNumber", 1);
   }

   public int getPlaybackGain() {
      return this.prefs.getInt("PlaybackGain", VolumeScale.getThresholdPercent());
   }

   public int getReturnMixValue() {
      return this.returnMixValue;
   }

   public boolean isSendMuted() {
      return this.sendMuted;
   }

   public boolean isReceiveMuted() {
      return this.receiveMuted;
   }

   public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
      this.changeSupport.removePropertyChangeListener(propertyName, listener);
   }

   public void setSendMute(boolean muted) {
      // The flag is set before the permission check, so without the record permission isSendMuted
      // reports the new value while the codec is not told and no event fires.
      this.sendMuted = muted;
      if(!PermissionUtils.hasPermission("android.permission.RECORD_AUDIO")) {
         AppLog.warn("Permissions missing, exiting method.");
      } else {
         AppLog.debug("Setting send mute: %s", muted);
         TormemexCodecAPI.getApi().setSendMute(muted);
         // The old value is passed as !muted, so old and new always differ and the event fires on
         // every call, even when the mute state did not change.
         this.changeSupport.firePropertyChange("INPUT_MUTE_CHANGE", !muted, muted);
      }
   }

   // A locked gain is only changed when forced.
   public void setSendGainPercent(int gain, boolean force) {
      // Example: with micMixValue 50, a call with 50 does nothing, and a call with 70 while locked
      // and force false is ignored. Otherwise 50 becomes 70, is written asynchronously via apply,
      // sent to the codec and announced as 50 to 70.
      if(gain != this.micMixValue && (force || !this.sendGainLocked)) {
         int oldGain = this.micMixValue;
         this.micMixValue = gain;
         this.prefs.edit().putInt("MicMixValue", gain).apply();
         TormemexCodecAPI.getApi().setSendGainPercent(gain);
         this.changeSupport.firePropertyChange("INPUT_GAIN_CHANGE", oldGain, this.micMixValue);
      }

   }

   public void setReceiveMute(boolean muted) {
      // Same ordering as setSendMute: the field changes even when the permission is missing.
      this.receiveMuted = muted;
      if(!PermissionUtils.hasPermission("android.permission.RECORD_AUDIO")) {
         AppLog.warn("Permissions missing, exiting method.");
      } else {
         TormemexCodecAPI.getApi().setReceiveMute(muted);
         this.changeSupport.firePropertyChange("RETURN_MUTE_CHANGE", !muted, muted);
      }
   }

   public void setReceiveGainPercent(int gain, boolean force) {
      if(gain != this.returnMixValue && (force || !this.receiveGainLocked)) {
         int oldGain = this.returnMixValue;
         this.returnMixValue = gain;
         this.prefs.edit().putInt("ReturnMixValue", gain).apply();
         TormemexCodecAPI.getApi().setReceiveGainPercent(gain);
         this.changeSupport.firePropertyChange("RETURN_GAIN_CHANGE", oldGain, gain);
      }

   }

   public boolean isSubsBypassed() {
      return this.subsBypassed;
   }

   public void setSubsBypassed(Boolean bypassed) {
      // Unboxes the argument, so passing null throws NullPointerException.
      this.subsBypassed = bypassed;
   }

   public void setSendGainLocked(boolean locked) {
      this.sendGainLocked = locked;
   }

   public void setReceiveGainLocked(boolean locked) {
      this.receiveGainLocked = locked;
   }

   public void setNextRecordingNumber(int number) {
      this.prefs.edit().putInt("NextRecordingNumber", number).apply();
   }

   public void setPlaybackGain(int gain) {
      this.prefs.edit().putInt("PlaybackGain", gain).apply();
   }
}
