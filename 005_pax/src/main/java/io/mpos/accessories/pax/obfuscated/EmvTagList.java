/*
 * Holds one constant string of concatenated tag identifiers, exposed through the single shared
 * INSTANCE.
 */
package io.mpos.accessories.pax.obfuscated;

import org.jetbrains.annotations.NotNull;

public final class EmvTagList {
   /**
    * Returned unchanged by getTagList, so editing it changes what every caller receives.
    */
   private static final String tagList = "5F345F204F5A828A959B9C5F2A9F029F0D9F0E9F0F9F109F269F279F339F349F359F369F375F245F25505F309F069F079F089F099F119F12848F8E9F019F1B9F1A9F039F1E9F41575F289A9F219F459F539F6C9F6E9F7C9F399F635F2D9F40DF8118DF8119";
   @NotNull
   public static final EmvTagList INSTANCE = new EmvTagList();

   public final String getTagList() {
      return tagList;
   }

   private EmvTagList() {
   }
}
