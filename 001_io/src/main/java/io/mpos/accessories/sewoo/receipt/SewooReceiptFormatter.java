/*
 * Turns a Receipt into printer text by feeding one ReceiptTextBuilder section by section in a
 * fixed order, from the receipt type and merchant details through the transaction, status, payment
 * and clearing details to time and date. Each section ends with blank lines that set it apart from
 * the next. The text returned is whatever the builder's build produces.
 */
package io.mpos.accessories.sewoo.receipt;

import io.mpos.accessories.sewoo.text.ReceiptText;
import io.mpos.accessories.sewoo.text.ReceiptTextBuilder;
import io.mpos.transactions.receipts.Receipt;
import io.mpos.transactions.receipts.ReceiptLineItem;
import io.mpos.transactions.receipts.ReceiptLineItemKey;

public final class SewooReceiptFormatter implements ReceiptFormatter {

    Receipt receipt;

    public SewooReceiptFormatter(Receipt receipt) {
        this.receipt = receipt;
    }

    @Override
    public String format() {
        // Each call starts a fresh builder, so repeated calls do not pile up text.
        ReceiptTextBuilder builder = new ReceiptTextBuilder();

        buildDocument(builder);

        return builder.build();
    }

    /**
     * The order of these calls is the top-to-bottom order on paper; moving a call moves that
     * section.
     */
    private void buildDocument(ReceiptTextBuilder builder) {
        printHeader(builder);
        printMerchantDetails(builder);
        printTransaction(builder);
        printStatus(builder);
        printPaymentDetails(builder);
        printClearingDetails(builder);
        printDateTime(builder);
    }

    private void printHeader(ReceiptTextBuilder builder) {
        builder.appendTitle(ReceiptText.center(receipt.getReceiptType().getValue()));
        builder.newLine();
    }

    private void printMerchantDetails(ReceiptTextBuilder builder) {
        // Only additional information is skipped when null or empty; every other merchant field
        // always produces a centered line.
        builder.appendTitle(ReceiptText.center(receipt.getReceiptLineItemOrNullObject(ReceiptLineItemKey.MERCHANT_DETAILS_PUBLIC_NAME).getValue()));
        builder.appendLine(ReceiptText.center(receipt.getReceiptLineItemOrNullObject(ReceiptLineItemKey.MERCHANT_DETAILS_ADDRESS).getValue()));
        String zip = receipt.getReceiptLineItemOrNullObject(ReceiptLineItemKey.MERCHANT_DETAILS_ZIP).getValue();
        String city = receipt.getReceiptLineItemOrNullObject(ReceiptLineItemKey.MERCHANT_DETAILS_CITY).getValue();
        // Zip and city share one line joined by a space, so 12345 and Springfield give "12345
        // Springfield".
        builder.appendLine(ReceiptText.center(zip + " " + city));
        builder.appendLine(ReceiptText.center(receipt.getReceiptLineItemOrNullObject(ReceiptLineItemKey.MERCHANT_DETAILS_COUNTRY).getValue()));
        builder.appendLine(ReceiptText.center(receipt.getReceiptLineItemOrNullObject(ReceiptLineItemKey.MERCHANT_DETAILS_CONTACT).getValue()));
        String additionalInformation = receipt.getReceiptLineItemOrNullObject(ReceiptLineItemKey.MERCHANT_DETAILS_ADDITIONAL_INFORMATION).getValue();
        if (additionalInformation != null && !additionalInformation.isEmpty()) {
                builder.appendLine(ReceiptText.center(additionalInformation));
        }

        builder.newLines(2);
    }

    private void printTransaction(ReceiptTextBuilder builder) {

        builder.appendTitle(receipt.getTransactionType().getValue());
        builder.appendLine(receipt.getSubject().getValue());
        builder.newLine();

        // The amount is the only large-text line on the receipt, and it is highlighted rather than
        // centered.
        builder.appendLarge(ReceiptText.highlight(receipt.getAmountAndCurrency().getValue()));

        builder.newLines(2);
    }

    private void printStatus(ReceiptTextBuilder builder) {
        builder.appendLine(ReceiptText.center(receipt.getStatusText().getValue()));

        builder.newLines(2);
    }

    private void printPaymentDetails(ReceiptTextBuilder builder) {

        // The masked account is highlighted and the customer verification centered; every other
        // item is laid out as label and value in two columns.
        for (ReceiptLineItem lineItem : receipt.getPaymentDetails()) {
            if (lineItem.getKey() == ReceiptLineItemKey.PAYMENT_DETAILS_MASKED_ACCOUNT) {
                builder.appendLine(ReceiptText.highlight(lineItem.getValue()));
            } else if (lineItem.getKey() == ReceiptLineItemKey.PAYMENT_DETAILS_CUSTOMER_VERIFICATION) {
                builder.appendLine(ReceiptText.center(lineItem.getValue()));
            } else {
                String label = lineItem.getLabel();
                String value = lineItem.getValue();
                builder.appendLine(ReceiptText.twoColumns(label, value));
            }
        }
        builder.newLine();
    }

    private void printClearingDetails(ReceiptTextBuilder builder) {

        // Every clearing item uses the two-column label and value layout; an empty list leaves
        // only the blank line.
        for (ReceiptLineItem lineItem : receipt.getClearingDetails()) {
            String label = lineItem.getLabel();
            String value = lineItem.getValue();
            builder.appendLine(ReceiptText.twoColumns(label, value));
        }

        builder.newLine();
    }

    private void printDateTime(ReceiptTextBuilder builder) {
        // Time goes in the left column and date in the right, and the receipt ends with four blank
        // lines, the most of any section.
        builder.appendLine(ReceiptText.twoColumns(receipt.getTime().getValue(), receipt.getDate().getValue()));

        builder.newLines(4);
    }
}
