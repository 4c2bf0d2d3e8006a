/*
 * Maps each hardware button to a numeric code and a preference key. The key text is looked up
 * through AppContext when the enum first initializes, so that context must already resolve string
 * resources.
 */
package app.config;

import app.context.AppContext;
import app.context.StringResources;

public enum AinaButton {
   EMERGENCY(1, StringResources.settingKeyAinaEmergency),
   /**
    * PTT1_ANY and PTT1_CENTER share code 0.
    */
   PTT1_ANY(0, StringResources.settingKeyAinaPtt1Any),
   PTT1_CENTER(0, StringResources.settingKeyAinaPtt1Center),
   PTT1_DOWN(3, StringResources.settingKeyAinaPtt1Down),
   PTT1_UP(4, StringResources.settingKeyAinaPtt1Up),
   PTT1_LEFT(5, StringResources.settingKeyAinaPtt1Left),
   PTT1_RIGHT(6, StringResources.settingKeyAinaPtt1Right),
   PTT2(2, StringResources.settingKeyAinaPtt2);

   private int value;
   private String settingKey;

   private AinaButton(int value, int settingKeyResource) {
      this.value = value;
      this.settingKey = AppContext.getStringResource(settingKeyResource);
   }

   public int getValue() {
      return this.value;
   }

   public String getSettingKey() {
      return this.settingKey;
   }
}
