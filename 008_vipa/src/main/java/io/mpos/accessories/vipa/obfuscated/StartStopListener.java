/*
 * Notified when something starts and when it stops.
 */
package io.mpos.accessories.vipa.obfuscated;

public interface StartStopListener {

    void onStart();

    void onStop();

}
