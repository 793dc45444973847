package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.paymentdetails.ApplicationInformation;

import java.util.List;

/**
 * The older generation of {@link InteractionApplicationSelectionListener}: the application chosen, with those offered.
 */
public interface InteractionSelectionListener {

    void success(Accessory accessory, List<ApplicationInformation> applications, ApplicationInformation applicationInformation);
}
