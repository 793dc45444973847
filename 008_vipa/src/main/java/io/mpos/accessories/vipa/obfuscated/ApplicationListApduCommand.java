/*
 * Builds a command APDU (class 0xDE, instruction 0xD1, P1 and P2 zero) whose data is a command
 * template. The template holds the formatted amount, date, time, type code, default message
 * suppression, currency code and exponent, plus an application list tag when the action is
 * RETRIEVE. The constructor turns the transaction type into its code once. After that, toApdu only
 * reads the stored fields, so each call rebuilds the same payload from them.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.emv.TagAmountAuthorized;
import io.mpos.specs.emv.TagApplicationList;
import io.mpos.specs.emv.TagTransactionCurrencyCode;
import io.mpos.specs.emv.TagTransactionCurrencyExponent;
import io.mpos.specs.emv.TagTransactionDate;
import io.mpos.specs.emv.TagTransactionTime;
import io.mpos.specs.emv.TagTransactionType;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;
import io.mpos.transactions.TransactionType;

import java.math.BigDecimal;
import java.util.Date;

public final class ApplicationListApduCommand implements VipaCommand {

    private BigDecimal amount;
    private CurrencyWrapper currency;
    private Date date;
    private TagApplicationList.ApplicationListAction listAction;
    private String typeCode;

    public ApplicationListApduCommand(TransactionType type, BigDecimal amount, CurrencyWrapper currency, Date date, TagApplicationList.ApplicationListAction listAction) {
        this.amount = amount;
        this.currency = currency;
        this.date = date;
        this.listAction = listAction;

        // The type code is fixed here. CHARGE and VERIFICATION both map to "00" and REFUND maps to
        // "20". Every other type throws IllegalArgumentException at construction, so no instance
        // ever holds an unmapped type.
        switch (type) {
            case CHARGE:
            case VERIFICATION:
                typeCode = "00";
                break;
            case REFUND:
                typeCode = "20";
                break;
            default:
                throw new IllegalArgumentException("Invalid transaction type, only CHARGE and REFUND allowed");
        }
    }

    @Override
    public ApduCommand toApdu() {
        String amountWithCurrency = currency.formatAmountAndCurrency(amount);
        // The ISO number and the exponent are written as plain decimal text, so an ISO number of
        // 36 becomes "36" and an exponent of 2 becomes "2".
        String currencyNumber = String.format("%d", currency.getIsoNumber());
        String exponentString = String.format("%d", currency.getExponent());

        ConstructedTlv command = new TagMpiVipaTemplateCommand();

        command.addItem(TagAmountAuthorized.create(amountWithCurrency));
        // The date tag and the time tag both come from the same Date object, so the time sent
        // always belongs to the day sent.
        command.addItem(TagTransactionDate.create(date));
        command.addItem(TagTransactionTime.create(date));
        command.addItem(TagTransactionType.create(typeCode));
        command.addItem(EmvMessageSuppression.createDefault());
        command.addItem(TagTransactionCurrencyCode.create(currencyNumber));
        command.addItem(TagTransactionCurrencyExponent.create(exponentString));

        // Any action other than RETRIEVE leaves the application list tag out of the template
        // entirely.
        if (listAction == TagApplicationList.ApplicationListAction.RETRIEVE) {
            command.addItem(TagApplicationList.create(listAction));
        }

        return new ApduCommand((byte) 0xDE, (byte) 0xD1, (byte) 0, (byte) 0, command.serialize());
    }

}
