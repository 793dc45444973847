/*
 * Adds aborted, with an AbortReason but no accessory, to the callbacks for success with a Locale
 * and for failure.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.interaction.AbortReason;

import java.util.Locale;

public interface LanguageSelectionListener extends GenericOperationSuccessFailureListener<Accessory, Locale> {

    void aborted(AbortReason reason);
}
