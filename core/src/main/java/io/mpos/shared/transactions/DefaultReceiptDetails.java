package io.mpos.shared.transactions;

/**
 * What the receipt shows of the card: the application used.
 */
public class DefaultReceiptDetails {

    private String mApplicationId;

    public String getApplicationId() {
        return mApplicationId;
    }

    public void setApplicationId(String applicationId) {
        mApplicationId = applicationId;
    }
}
