/*
 * Builds the proprietary-class APDU that starts an authorization on the reader. The constructor
 * checks the amount and the currency pair and stores the settings. buildCommand then wraps them as
 * TLV items in one MPI/VIPA command template and sends its serialized bytes as the command data.
 * The terminal mode picks the instruction byte and decides whether the application-selection and
 * TRM items are included.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.accessories.miura.tlv.CommonDebitModeTlv;
import io.mpos.accessories.miura.tags.AppSelectionRequest;
import io.mpos.accessories.miura.tlv.TrmStateTlv;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.emv.TagAmountAuthorized;
import io.mpos.specs.emv.TagTerminalCapabilities;
import io.mpos.specs.emv.TagTerminalIdentification;
import io.mpos.specs.emv.TagTransactionCurrencyCode;
import io.mpos.specs.emv.TagTransactionCurrencyExponent;
import io.mpos.specs.emv.TagTransactionDate;
import io.mpos.specs.emv.TagTransactionTime;
import io.mpos.specs.emv.TagTransactionType;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

import java.util.Date;

public final class AuthorizeTransactionCommand extends BaseCommand {

    /**
     * Class byte shared with TerminalIdCommand, TransactionDetailsCommand and IssuerScriptCommand,
     * so it is package-visible rather than private.
     */
    static final byte PROPRIETARY_CLASS = (byte)0xDE;

    private boolean refund = false;
    private boolean banking = false;
    private boolean hasCurrency = false;
    private boolean commonDebitMode = false;
    private String amount, currencyCode, currencyExponent;
    /**
     * The constructor overwrites this default with the date it is given and does not check it for
     * null; buildCommand derives both the date tag and the time tag from it.
     */
    private Date date = new Date();
    /**
     * Compared against the TerminalMode constants; buildCommand treats ONLINE and OFFLINE
     * specially, and any other value gets neither the online items nor the offline instruction
     * byte.
     */
    private int mode = TerminalMode.ONLINE;
    private String terminalId;
    private boolean offlineCapable;

    public AuthorizeTransactionCommand(String amount,
                                       boolean refund,
                                       String currencyCode,
                                       String currencyExponent,
                                       Date date,
                                       boolean banking,
                                       boolean commonDebitMode,
                                       String terminalId,
                                       int mode,
                                       boolean offlineCapable) {

        if (amount == null) {
            throw new IllegalArgumentException("The amount must not be 'null'");
        }

        // Rejects a half-specified currency: code and exponent must be both null, so no currency
        // items are sent, or both set.
        if (currencyCode != null && currencyExponent == null || currencyCode == null && currencyExponent != null) {
            throw new IllegalArgumentException("currencyCode and currencyExponent must be either both '!= null' or both 'null'");
        }

        this.amount = amount;
        this.refund = refund;
        this.banking = true;
        this.commonDebitMode = true;

        // hasCurrency records that the pair was given, so buildCommand adds both currency tags
        // together or neither.
        if (currencyCode != null && currencyExponent != null) {
            this.hasCurrency = true;
            this.currencyCode = currencyCode;
            this.currencyExponent = currencyExponent;
        }

        this.date = date;
        this.mode = mode;

        this.terminalId = null;

        this.offlineCapable = offlineCapable;
    }

    @Override
    public final ApduCommand buildCommand() {

        // All items below are collected in this one template, whose serialized bytes become the
        // command data.
        ConstructedTlv data = new TagMpiVipaTemplateCommand();

        data.addItem(TagAmountAuthorized.create(amount));
        data.addItem(TagTransactionDate.create(date));
        data.addItem(TagTransactionTime.create(date));
        data.addItem(CommonDebitModeTlv.of(CommonDebitModeTlv.VALUE_ON));

        // Application selection and TRM state are sent only in ONLINE mode; OFFLINE and any
        // unknown mode value skip both.
        if (this.mode == TerminalMode.ONLINE) {
            AppSelectionRequest x;
            if (this.commonDebitMode) {
                x = AppSelectionRequest.forEnabled();
            } else {
                x = AppSelectionRequest.forDisabled();
            }
            data.addItem(x);

            if (this.banking) {
                data.addItem(TrmStateTlv.createActive());
            }
        }

        // Follows the EMV transaction-type codes: "20" for a refund, "00" for a goods or services
        // purchase.
        data.addItem(TagTransactionType.create(this.refund ? "20" : "00"));

        if (this.hasCurrency) {
            TagTransactionCurrencyCode currencyCode = TagTransactionCurrencyCode.create(this.currencyCode);
            TagTransactionCurrencyExponent currencyExponent = TagTransactionCurrencyExponent.create(this.currencyExponent);
            data.addItem(currencyCode);
            data.addItem(currencyExponent);
        }

        // offline mode uses its own instruction byte
        byte ins = (byte) 0xD1;
        // Any mode other than OFFLINE, including ONLINE, keeps 0xD1.
        if (this.mode == TerminalMode.OFFLINE) {
            ins = (byte) 0xC1;
        }


        // The terminal identification tag is added only when terminalId is non-null; otherwise the
        // template carries none.
        if (this.terminalId != null) {
            data.addItem(TagTerminalIdentification.create(this.terminalId));
        }


        if (this.offlineCapable) {
            data.addItem(TagTerminalCapabilities.createForOfflineTransaction());
        }

        // P1 and P2 are both zero; only the instruction byte and the template contents vary
        // between calls.
        return command(
                PROPRIETARY_CLASS,
                ins,
                (byte) 0,
                (byte) 0,
                data.serialize());
    }
}
