/*
 * Callbacks for a configuration read; a success hands over the raw configuration set together with
 * the reporting handler.
 */
package io.mpos.accessories.miura.callbacks;

import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.errors.MposError;

import java.util.Set;

public interface ConfigurationListener {

    void onConfigurationReceived(AbstractMiuraChainHandler handler, Set configuration);

    void onConfigurationError(AbstractMiuraChainHandler handler, MposError error);
}
