package io.mpos.shared.transactions;

import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.transactions.CardDetails;

public class DefaultCardDetails implements CardDetails {

    private final MagstripeInformation mMagstripeInformation;

    public DefaultCardDetails(MagstripeInformation magstripeInformation) {
        mMagstripeInformation = magstripeInformation;
    }

    public MagstripeInformation getMagstripeInformation() {
        return mMagstripeInformation;
    }
}
