/*
 * Callback that hands back two string results together in one call.
 */
package io.mpos.accessories.pax.obfuscated;

public interface StringPairListener {
   void onResult(String first, String second);
}
