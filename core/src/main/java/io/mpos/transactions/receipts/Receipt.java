/*
 * Holds a receipt's seven single items and three item lists, all set once in the constructor and
 * returned as given. getReceiptLineItemOrNullObject searches the three lists in the order
 * merchant, payment, clearing for the first item whose key matches. When none matches, it returns
 * a new item with an empty label and value rather than null.
 */
package io.mpos.transactions.receipts;

import java.util.ArrayList;
import java.util.List;

/**
 * A transaction's receipt: its headline items, the merchant's details, the payment and the clearing details.
 */
public class Receipt {

    private final ReceiptLineItem receiptType;
    private final ReceiptLineItem transactionType;
    private final ReceiptLineItem subject;
    private final ReceiptLineItem amountAndCurrency;
    private final ReceiptLineItem statusText;
    private final ReceiptLineItem date;
    private final ReceiptLineItem time;
    /**
     * The lists are stored as passed, not copied, so the getters return the caller's own lists and
     * later changes to them show up here.
     */
    private final List<ReceiptLineItem> merchantDetails;
    private final List<ReceiptLineItem> paymentDetails;
    private final List<ReceiptLineItem> clearingDetails;

    public Receipt(ReceiptLineItem receiptType, ReceiptLineItem transactionType, ReceiptLineItem subject,
                   ReceiptLineItem amountAndCurrency, ReceiptLineItem statusText, ReceiptLineItem date, ReceiptLineItem time,
                   List<ReceiptLineItem> merchantDetails, List<ReceiptLineItem> paymentDetails, List<ReceiptLineItem> clearingDetails) {
        this.receiptType = receiptType;
        this.transactionType = transactionType;
        this.subject = subject;
        this.amountAndCurrency = amountAndCurrency;
        this.statusText = statusText;
        this.date = date;
        this.time = time;
        this.merchantDetails = merchantDetails;
        this.paymentDetails = paymentDetails;
        this.clearingDetails = clearingDetails;
    }

    /**
     * The item under the key among the merchant, payment and clearing details, or an item with an empty value.
     */
    public ReceiptLineItem getReceiptLineItemOrNullObject(ReceiptLineItemKey key) {
        // Copies the three lists into one so a single loop scans them all; if any of the lists is
        // null, this throws NullPointerException.
        List<ReceiptLineItem> items = new ArrayList<>(merchantDetails);
        items.addAll(paymentDetails);
        items.addAll(clearingDetails);
        for (ReceiptLineItem item : items) {
            // The first match wins, so a key present in both merchant and payment details yields
            // the merchant item.
            if (item.getKey() == key) {
                return item;
            }
        }
        // The returned item keeps the requested key with an empty label and value, so callers can
        // read getValue without a null check; it is not added to any list.
        return new ReceiptLineItem(key, "", "");
    }

    public List<ReceiptLineItem> getMerchantDetails() {
        return merchantDetails;
    }

    public ReceiptLineItem getReceiptType() {
        return receiptType;
    }

    public ReceiptLineItem getTransactionType() {
        return transactionType;
    }

    public ReceiptLineItem getSubject() {
        return subject;
    }

    public ReceiptLineItem getAmountAndCurrency() {
        return amountAndCurrency;
    }

    public ReceiptLineItem getStatusText() {
        return statusText;
    }

    public ReceiptLineItem getDate() {
        return date;
    }

    public ReceiptLineItem getTime() {
        return time;
    }

    public List<ReceiptLineItem> getPaymentDetails() {
        return paymentDetails;
    }

    public List<ReceiptLineItem> getClearingDetails() {
        return clearingDetails;
    }
}
