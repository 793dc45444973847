/*
 * Callback signalled when an event occurs, carrying no data.
 */
package io.mpos.accessories.pax.obfuscated;

public interface VoidEventListener {
   void onEvent();
}
