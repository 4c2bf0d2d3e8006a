package app.config;

import app.context.AppContext;
import app.context.StringResources;

public enum CodecType {
   MUSIC(StringResources.MUSIC, "MUSIC"),
   OPUS(StringResources.OPUS, "OPUS");

   private final int codecId;
   private final String name;
   private final String label;

   private CodecType(int codecId, String name) {
      this.codecId = codecId;
      this.name = name;
      this.label = AppContext.getStringResource(codecId);
   }
}
