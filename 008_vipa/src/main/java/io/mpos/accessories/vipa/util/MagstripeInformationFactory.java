/*
 * Factory contract that builds MagstripeInformation from a track2 string.
 */
package io.mpos.accessories.vipa.util;

import io.mpos.shared.paymentdetails.MagstripeInformation;

public interface MagstripeInformationFactory {
    MagstripeInformation create(String track2);
}
