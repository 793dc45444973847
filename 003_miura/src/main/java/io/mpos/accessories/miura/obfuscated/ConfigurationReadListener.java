/*
 * Receives the configuration map read by a MiuraSystemInfoChainHandler, or the error that ended
 * the read.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;

import java.util.Map;

public interface ConfigurationReadListener {

    void onConfigurationRead(MiuraSystemInfoChainHandler handler, Map configuration);

    void onError(MiuraSystemInfoChainHandler handler, MposError error);
}
