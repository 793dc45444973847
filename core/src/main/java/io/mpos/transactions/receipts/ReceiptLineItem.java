/*
 * A receipt line made of a key, a label and a value, fixed at construction with no checks, so any
 * of them may be null; Receipt finds items by the key.
 */
package io.mpos.transactions.receipts;

public class ReceiptLineItem {

    private final ReceiptLineItemKey key;
    private final String label;
    private final String value;

    public ReceiptLineItem(ReceiptLineItemKey key, String label, String value) {
        this.key = key;
        this.label = label;
        this.value = value;
    }

    public ReceiptLineItemKey getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
