/*
 * Callback for a chain that reports a set of application identifiers, or an error, each passed
 * with the reporting chain.
 */
package io.mpos.accessories.miura.chains.listener;

import io.mpos.accessories.miura.chains.AbstractMiuraChainHandler;
import io.mpos.errors.MposError;

import java.util.Set;

public interface ApplicationSetListener {
    void onApplicationsFound(AbstractMiuraChainHandler chain, Set aids);
    void onError(AbstractMiuraChainHandler chain, MposError error);
}
