package io.mpos.shared.transactions.actionsupport;

import io.mpos.paymentdetails.ApplicationInformation;

import java.util.List;

/**
 * What the workflow needs to ask for the card's application: the applications to choose from and the text to show.
 */
public class DefaultApplicationSelectionTransactionActionSupport {

    private final List<ApplicationInformation> mApplications;
    private final String[] mText;

    public DefaultApplicationSelectionTransactionActionSupport(List<ApplicationInformation> applications, String[] text) {
        mApplications = applications;
        mText = text;
    }

    public List<ApplicationInformation> getApplications() {
        return mApplications;
    }

    public String[] getText() {
        return mText;
    }
}
