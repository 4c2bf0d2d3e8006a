/*
 * Call answering modes, each paired with a label resource and a fixed lookup name.
 */
package app.config;

import app.context.StringResources;

public enum AnswerMode {
   ANSWER_MODE_NONE(StringResources.ANSWER_MODE_NONE, "ANSWER_MODE_NONE"),
   ANSWER_MODE_AUTO(StringResources.ANSWER_MODE_AUTO, "ANSWER_MODE_AUTO"),
   ANSWER_MODE_MANUAL(StringResources.ANSWER_MODE_MANUAL, "ANSWER_MODE_MANUAL");

   private final int labelResId;
   private final String name;

   private AnswerMode(int labelResId, String name) {
      this.labelResId = labelResId;
      this.name = name;
   }

   /**
    * Matches the stored name exactly and case-sensitively; a null or unknown name falls back to
    * ANSWER_MODE_NONE instead of throwing like valueOf.
    */
   public static AnswerMode fromName(String name) {
      AnswerMode[] modes = values();
      int count = modes.length;

      for(int index = 0; index < count; ++index) {
         AnswerMode mode = modes[index];
         if(mode.name.equals(name)) {
            return mode;
         }
      }

      return ANSWER_MODE_NONE;
   }
}
