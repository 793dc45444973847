/*
 * Default MagstripeInformationFactory that builds a new MagstripeInformation from each given
 * track2 string and keeps no state.
 */
package io.mpos.accessories.vipa.util;

import io.mpos.shared.paymentdetails.MagstripeInformation;

public final class DefaultMagstripeInformationFactory implements MagstripeInformationFactory {
    @Override
    public MagstripeInformation create(String track2) {
        return new MagstripeInformation(track2);
    }
}
