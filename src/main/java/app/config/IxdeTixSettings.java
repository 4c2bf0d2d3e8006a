/*
 * Holds the per-connection options of a session: audio bitrate and route, monitor and recording
 * flags, logo data, caller ID, jitter buffer and FEC codes, via overrides, answer lists, SIP
 * configuration and relay buttons. fromConfig fills an instance from a ConfigNode. It reads flags
 * with Boolean.parseBoolean, numbers through ConfigReader with defaults, and the logo by Base64
 * decoding, and it collects relays by scanning every property. Getters supply defaults for the via
 * modes, answer lists and relay list when those are null. FEC and jitter buffer modes are kept as
 * int codes and converted on each get.
 */
package app.config;

import android.util.Base64;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.json.JsonEntry;
import app.json.ConfigNode;
import sip.config.SipConfiguration;

public class IxdeTixSettings implements Cloneable, Serializable {

    /**
     * These differ from the VIA_ANY defaults of IxdeTixContactEndPoint; getVia and getRedundantVia
     * fall back to them whenever the field is null.
     */
    private static final ViaMode defaultVia = ViaMode.VIA_CODEC_SETTING;
    private static final ViaMode defaultRedundantVia = ViaMode.VIA_CODEC_PLUS_SETTING;
    private static final RecordingState defaultCxnRecording = RecordingState.CXN_RECORDING_NONE;

    private Integer id;
    private int initialAudioBitrate;
    /**
     * Holds -1 until fromConfig reads audioRoute, which also falls back to -1 when the key is
     * missing.
     */
    private int audioRoute = -1;
    private boolean monitorInput;
    private boolean returnChannel;
    private boolean recordOnConnect;
    private boolean returnMuted;
    private boolean allowInputMute;
    private boolean autoReconnect;
    private boolean bluetoothInputEnabled;
    private RecordingState cxnRecording;

    private boolean acrossNetworks;
    private boolean displayLogo;
    private String logoByline;
    private boolean settingsEnabled = true;
    private boolean ftpOnDisconnect;
    private boolean canSetPassword;

    private boolean canCachePassword;
    private boolean canRenegCxn;
    private byte[] logoImageData;
    private String logoIdentifier;
    private boolean showLogo;
    private String recordingPrefix;
    private boolean allowMonitorOverride;

    private CodecType encodingType;

    private int callerIdType;

    private String customCallerId;

    /**
     * Created empty here and not assigned by fromConfig; toString lists relayConfigurations under
     * the gpioButtons label instead of this map.
     */
    private ButtonMap gpioButtons = new ButtonMap();

    private boolean lockOnConnect = false;

    /**
     * Kept as raw codes, which getTxFecRatio and getRxJitterBufferType convert on each call.
     * txFecRatio starts at -1, but fromConfig replaces it with FecMode.OFF.code when the key is
     * missing.
     */
    private int txFecRatio = -1;
    private int rxJitterBufferType = JitterBufferMode.AUTO_JITTER_MIDPOINT.code;
    private int rxJitterDepth;
    private int rxMaxJitterDepth;

    private ViaMode via;
    private boolean allowRedundantOverride;
    private ViaMode redundantVia;

    private AnswerMode answerMode = AnswerMode.ANSWER_MODE_NONE;
    private String answerWhitelist;
    private String answerBlacklist;
    private String systemAnswerWhitelist;
    private String systemAnswerBlacklist;

    private SipConfiguration sipConfiguration;
    /**
     * Null until fromConfig or getRelayConfigurations creates the list.
     */
    private List<GpioButton> relayConfigurations;

    private boolean answerOnly = false;

    /**
     * Creates the list on first use, so an instance made with new rather than fromConfig still
     * returns an empty, modifiable list. The list returned is the field itself, so changing it
     * changes these settings.
     */
    public List<GpioButton> getRelayConfigurations() {
        if (relayConfigurations == null) {
            relayConfigurations = new ArrayList<GpioButton>();
        }
        return relayConfigurations;
    }

    public boolean isCanCachePassword() {
        return canCachePassword;
    }

    public boolean isCanRenegCxn() {
        return canRenegCxn;
    }

    public boolean isCanSetPassword() {
        return canSetPassword;
    }

    public boolean isDisplayLogo() {
        return displayLogo;
    }

    public boolean isFtpOnDisconnect() {
        return ftpOnDisconnect;
    }

    public boolean isAllowInputMute() {
        return allowInputMute;
    }

    public boolean isLockOnConnect() {
        return lockOnConnect;
    }

    public boolean isMonitorInput() {
        return monitorInput;
    }

    public boolean isRecordOnConnect() {
        return recordOnConnect;
    }

    public boolean isReturnChannel() {
        return returnChannel;
    }

    public void setReturnMuted(boolean returnMuted) {
        this.returnMuted = returnMuted;
    }

    public boolean isReturnMuted() {
        return returnMuted;
    }

    public boolean isAnswerOnly() {
        return answerOnly;
    }

    public void setAllowInputMute(boolean allowInputMute) {
        this.allowInputMute = allowInputMute;
    }

    public void setAnswerOnly(boolean answerOnly) {
        this.answerOnly = answerOnly;
    }

    /**
     * A null answer list reads as an empty string, so callers of this and getAnswerWhitelist need
     * no null check.
     */
    public String getAnswerBlacklist() {
        return answerBlacklist != null ? answerBlacklist : "";
    }

    public AnswerMode getAnswerMode() {
        return answerMode;
    }

    public String getAnswerWhitelist() {
        return answerWhitelist != null ? answerWhitelist : "";
    }

    public int getAudioRoute() {
        return audioRoute;
    }

    public ButtonMap getGpioButtons() {
        return gpioButtons;
    }

    public RecordingState getCxnRecording() {
        return cxnRecording;
    }

    public CodecType getEncodingType() {
        return encodingType;
    }

    public int getInitialAudioBitrate() {
        return initialAudioBitrate;
    }

    public String getLogoByline() {
        return logoByline;
    }

    public String getLogoIdentifier() {
        return logoIdentifier;
    }

    public String getRecordingPrefix() {
        return recordingPrefix;
    }

    /**
     * Lazily replaces a null field with VIA_CODEC_PLUS_SETTING and stores it, so this getter can
     * change the object. The field is null when fromName returned null, or when the object was not
     * built by fromConfig.
     */
    public ViaMode getRedundantVia() {
        if (redundantVia == null)
            redundantVia = defaultRedundantVia;
        return redundantVia;
    }

    public int getRxJitterDepth() {
        return rxJitterDepth;
    }

    public JitterBufferMode getRxJitterBufferType() {
        return JitterBufferMode.fromCode(rxJitterBufferType);
    }

    public int getRxMaxJitterDepth() {
        return rxMaxJitterDepth;
    }

    public SipConfiguration getSipConfiguration() {
        return sipConfiguration;
    }

    public FecMode getTxFecRatio() {
        return FecMode.fromCode(txFecRatio);
    }

    /**
     * Same lazy default as getRedundantVia, using VIA_CODEC_SETTING.
     */
    public ViaMode getVia() {
        if (via == null)
            via = defaultVia;
        return via;
    }

    public boolean isAllowMonitorOverride() {
        return allowMonitorOverride;
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    public boolean isBluetoothInputEnabled() {
        return bluetoothInputEnabled;
    }

    public static IxdeTixSettings fromConfig(ConfigNode node) {
        IxdeTixSettings settings = new IxdeTixSettings();
        settings.id = ConfigReader.getInteger(node, "id");
        // Integer.parseInt accepts only decimal int text and throws NumberFormatException
        // otherwise, null included. So fromConfig fails unless this property reads as such text:
        // "64" gives 64, while "64k" throws.
        settings.initialAudioBitrate = Integer.parseInt(node.getPropertyAsString("initialAudioBitrate"));

        // Boolean.parseBoolean gives true only for "true" in any letter case. "TRUE" gives true,
        // while "1", "yes" or null give false, so every flag read this way ends false unless set
        // to that word.
        settings.monitorInput = Boolean.parseBoolean(node.getPropertyAsString("monitorInput"));
        settings.returnChannel = Boolean.parseBoolean(node.getPropertyAsString("returnChannel"));
        settings.recordOnConnect = Boolean.parseBoolean(node.getPropertyAsString("recordOnConnect"));

        // A present key is mapped by RecordingState.fromConfigName; only a missing key falls back
        // to CXN_RECORDING_NONE.
        settings.cxnRecording = node.hasProperty("cxnRecording") ?
                RecordingState.fromConfigName(ConfigReader.getString(node, "cxnRecording")) : defaultCxnRecording;
        settings.bluetoothInputEnabled = Boolean.parseBoolean(node.getPropertyAsString("bluetoothInputEnabled"));
        settings.autoReconnect = Boolean.parseBoolean(node.getPropertyAsString("autoReconnect"));
        settings.acrossNetworks = Boolean.parseBoolean(node.getPropertyAsString("acrossNetworks"));
        settings.displayLogo = Boolean.parseBoolean(node.getPropertyAsString("displayLogo"));
        settings.logoByline = ConfigReader.getString(node, "logoByline");
        settings.canSetPassword = Boolean.parseBoolean(node.getPropertyAsString("canSetPassword"));
        settings.canCachePassword = Boolean.parseBoolean(node.getPropertyAsString("canCachePassword"));
        settings.canRenegCxn = Boolean.parseBoolean(node.getPropertyAsString("canRenegCxn"));
        settings.returnMuted = Boolean.parseBoolean(node.getPropertyAsString("returnMuted"));
        settings.allowInputMute = node.hasProperty("allowInputMute") && Boolean.parseBoolean(node.getPropertyAsString("allowInputMute"));

        settings.allowMonitorOverride = Boolean.parseBoolean(ConfigReader.getString(node, "allowMonitorOverride"));
        settings.lockOnConnect = ConfigReader.getBoolean(node, "lockOnConnect", false);


        settings.encodingType = ConfigReader.getEnum(node, "encodingType", CodecType.MUSIC);

        // The node keys spell ID in capitals, "callerIDType" and "customCallerID", unlike the
        // field names.
        settings.callerIdType = ConfigReader.getIntOrDefault(node, "callerIDType", 0);

        settings.customCallerId = null;
        if (node.hasProperty("customCallerID")) {
            settings.customCallerId = ConfigReader.getString(node, "customCallerID");
        }

        settings.audioRoute = ConfigReader.getIntOrDefault(node, "audioRoute", -1);

        settings.recordingPrefix = null;
        if (node.hasProperty("recordingPrefix")) {
            settings.recordingPrefix = ConfigReader.getString(node, "recordingPrefix");
        }

        settings.ftpOnDisconnect = Boolean.parseBoolean(node.getPropertyAsString("ftpOnDisconnect"));

        settings.logoIdentifier = null;
        if (node.hasProperty("logoIdentifier")) {
            settings.logoIdentifier = node.getPropertyAsString("logoIdentifier");
        }
        // A present override key is mapped by ViaMode.fromName, and a null result is left for
        // getVia and getRedundantVia to replace; a missing key stores the default directly.
        settings.via = node.hasProperty("viaOverride") ? ViaMode.fromName(node.getPropertyAsString("viaOverride")) : defaultVia;
        // Stores the inverse of redundantDisabledOverride. An absent key or "true" gives false,
        // "false" gives true, and any other text also gives true.
        settings.allowRedundantOverride = node.hasProperty("redundantDisabledOverride") && !Boolean.parseBoolean(node.getPropertyAsString("redundantDisabledOverride"));
        settings.redundantVia = node.hasProperty("redundantViaOverride") ? ViaMode.fromName(node.getPropertyAsString("redundantViaOverride")) : defaultRedundantVia;

        // Reads the same displayLogo key as displayLogo, so the two flags always agree after
        // fromConfig.
        settings.showLogo = Boolean.parseBoolean(node.getPropertyAsString("displayLogo"));
        settings.logoImageData = null;
        if (node.hasProperty("logoImageSrc")) {
            String imageSrcBase64 = ConfigReader.getString(node, "logoImageSrc");
            // Android's Base64.decode throws IllegalArgumentException when the text is not valid
            // Base64, which aborts fromConfig; without the key, logoImageData stays null.
            settings.logoImageData = Base64.decode(imageSrcBase64, Base64.DEFAULT);
        }

        // A missing buffer type key gives the same code as the field initializer, and missing
        // depth keys give 1000 and 300, since those fields have no initializer.
        settings.rxJitterBufferType = ConfigReader.getIntOrDefault(node, "rxJitterBufferType", JitterBufferMode.AUTO_JITTER_MIDPOINT.code);
        settings.rxMaxJitterDepth = ConfigReader.getIntOrDefault(node, "rxMaxJitterDepth", 1000);
        settings.rxJitterDepth = ConfigReader.getIntOrDefault(node, "rxJitterDepth", 300);
        settings.txFecRatio = ConfigReader.getIntOrDefault(node, "txFecRatio", FecMode.OFF.code);

        // sipConfiguration stays null when the node has no such property; SipConfiguration.parse
        // is called only for a present node.
        if (node.hasProperty("sipConfiguration")) {
            ConfigNode sipConfigNode = (ConfigNode) node.getProperty("sipConfiguration");
            settings.sipConfiguration = SipConfiguration.parse(sipConfigNode);
        }

        // The else branch repeats the field initializer, so a missing key gives ANSWER_MODE_NONE.
        if (node.hasProperty("answerMode")) {
            settings.answerMode = AnswerMode.fromName(ConfigReader.getString(node, "answerMode"));
        } else {
            settings.answerMode = AnswerMode.ANSWER_MODE_NONE;
        }

        if (node.hasProperty("answerWhitelist")) {
            settings.answerWhitelist = ConfigReader.getString(node, "answerWhitelist");
        }
        if (node.hasProperty("answerBlacklist")) {
            settings.answerBlacklist = ConfigReader.getString(node, "answerBlacklist");
        }
        if (node.hasProperty("systemAnswerWhitelist")) {
            settings.systemAnswerWhitelist = ConfigReader.getString(node, "systemAnswerWhitelist");
        }
        if (node.hasProperty("systemAnswerBlacklist")) {
            settings.systemAnswerBlacklist = ConfigReader.getString(node, "systemAnswerBlacklist");
        }
        // A new list is assigned even when the node has no relay entries, so relayConfigurations
        // is never null after fromConfig.
        settings.relayConfigurations = new ArrayList<GpioButton>();
        if (node.hasProperty("relayConfigurations")) {

            // Every property named "relayConfigurations" holds one relay configuration
            for (int i = 0; i < node.getPropertyCount(); i++) {
                // A fresh JsonEntry for each index receives that property's name from
                // getPropertyInfo. Properties with other names are skipped, so the list keeps the
                // order in which relay entries appear in the node.
                JsonEntry jEntry = new JsonEntry();
                node.getPropertyInfo(i, jEntry);
                if (jEntry.name.equals("relayConfigurations")) {
                    // Fetches by index, so each of several same-named entries is reached; the cast
                    // throws ClassCastException if an entry is not a ConfigNode.
                    GpioButton relayConfig = GpioButton.fromConfig((ConfigNode) node.getProperty(i));
                    settings.relayConfigurations.add(relayConfig);
                }
            }
        }
        return settings;
    }

    /**
     * Prints the raw via and redundantVia fields, so a null shows as null rather than the default.
     * The relay list is read through getRelayConfigurations, which creates an empty list when the
     * field is null, so printing can change the object.
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();

        buffer.append("IxdeTixSettings[")
                .append("id=").append(id)
                .append(", callerIdType=").append(callerIdType)
                .append(", customCallerId=").append(customCallerId)
                .append(", initialAudioBitrate=").append(initialAudioBitrate)
                .append(", audioRoute=").append(audioRoute)
                .append(", monitorInput=").append(monitorInput)
                .append(", returnChannel=").append(returnChannel)
                .append(", recordOnConnect=").append(recordOnConnect)
                .append(", cxnRecording=").append(cxnRecording)
                .append(", bluetoothInputEnabled=").append(bluetoothInputEnabled)
                .append(", autoReconnect=").append(autoReconnect)
                .append(", displayLogo=").append(displayLogo)
                .append(", logoByline='").append(logoByline).append("'")
                .append(", canSetPassword=").append(canSetPassword)
                .append(", canCachePassword=").append(canCachePassword)
                .append(", canRenegCxn=").append(canRenegCxn)
                .append(", returnMuted=").append(returnMuted)
                .append(", allowInputMute=").append(allowInputMute)
                .append(", ftpOnDisconnect=").append(ftpOnDisconnect)
                .append(", mLogoImgId='").append(logoIdentifier).append("'")
                .append(", mShowLogo=").append(showLogo)
                .append(", mRecordingPrefix='").append(recordingPrefix).append("'")
                .append(", allowMonitorOverride=").append(allowMonitorOverride)
                .append(", encodingType=").append(encodingType)
                .append(", lockOnConnect=").append(lockOnConnect)
                .append(", txFecRatio=").append(txFecRatio)
                .append(", rxJitterBufferType=").append(rxJitterBufferType)
                .append(", rxJitterBufferDepth=").append(rxJitterDepth)
                .append(", rxMaxJitterDepth=").append(rxMaxJitterDepth)
                .append(", viaOverride='").append(via).append("'")
                .append(", allowRedundantOverride=").append(allowRedundantOverride)
                .append(", redundantViaOverride='").append(redundantVia).append("'")
                .append(", answerMode='").append(answerMode).append("'")
                .append(", answerWhitelist='").append(answerWhitelist).append("'")
                .append(", answerBlacklist='").append(answerBlacklist).append("'")
                .append(", systemAnswerWhitelist='").append(systemAnswerWhitelist).append("'")
                .append(", systemAnswerBlacklist='").append(systemAnswerBlacklist).append("'")
                .append(", sipConfiguration='").append(sipConfiguration).append("'")
                .append(", gpioButtons=");

        for (GpioButton button : getRelayConfigurations()) {
            buffer.append(button.toString());
        }
        buffer.append(']');
        return buffer.toString();
    }
}
