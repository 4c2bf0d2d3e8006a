/*
 * Available codecs, each with a lookup name and a display label resolved from a string resource
 * when the enum initializes.
 */
package app.config;

import app.context.AppContext;
import app.context.StringResources;

public enum CodecType {
   MUSIC(StringResources.MUSIC, "MUSIC"),
   OPUS(StringResources.OPUS, "OPUS");

   private final int labelResId;
   private final String name;
   private final String label;

   private CodecType(int labelResId, String name) {
      this.labelResId = labelResId;
      this.name = name;
      this.label = AppContext.getStringResource(labelResId);
   }
}
