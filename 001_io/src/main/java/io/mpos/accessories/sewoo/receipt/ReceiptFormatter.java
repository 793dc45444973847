/*
 * Contract for turning a receipt into printable text.
 */
package io.mpos.accessories.sewoo.receipt;

public interface ReceiptFormatter {

    public String format();
}
