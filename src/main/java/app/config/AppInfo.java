/*
 * Builds application details (id, build and device) from a config node; the private constructor
 * makes parse the only way to get an instance.
 */
package app.config;

import app.json.ConfigNode;

public class AppInfo {
   private DeviceInfo device;
   private String build;
   private String appId;

   public static AppInfo parse(ConfigNode node) {
      AppInfo info = new AppInfo();
      info.appId = ConfigReader.getString(node, "appId");
      info.build = ConfigReader.getString(node, "build");
      info.device = DeviceInfo.fromConfig((ConfigNode)node.getProperty("device"));
      return info;
   }

   private AppInfo() {
   }

   public String getBuild() {
      return this.build;
   }

   public DeviceInfo getDevice() {
      return this.device;
   }
}
