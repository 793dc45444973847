/*
 * Copies card, SRED and EMV cryptogram data from device responses into ICC information objects and
 * into a transaction's payment details. For an EMV transaction response, the SW2 result code
 * decides which data block is written to the transaction. An ARQC result also fills the SRED, PIN
 * and cardholder fields and makes sure the ARQC data carries an authorized amount.
 */
package io.mpos.accessories.verifone.support;

import io.mpos.accessories.verifone.callback.response.MerchantInfoCallback;
import io.mpos.accessories.verifone.response.EmvTransactionResponse;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAmountAuthorized;
import io.mpos.transactions.Currency;

public final class IccMapper {
    
    public static IccInformation toIccInformation(MerchantInfoCallback merchantInfoCallback) {
        IccInformation iccInformation = new IccInformation();
        
        iccInformation.setSredData(merchantInfoCallback.getCategoryCodes());
        iccInformation.setSredKSN(merchantInfoCallback.getCountryCodes());
        iccInformation.setMaskedAccountNumber(CardHelper.maskAccountNumber(merchantInfoCallback.getMerchantName()));
        
        return iccInformation;
    }

    /**
     * Updates the given object in place. The SRED values are prepended only when the response
     * carries both a first KSN and first data, so a lone KSN or lone data leaves both fields
     * unchanged.
     */
    public static void applyCardData(IccInformation iccInformation, EmvTransactionResponse emvTransactionResponse) {

        iccInformation.setCardholderName(emvTransactionResponse.getCardholderName());
        iccInformation.setCardSequenceNumber(emvTransactionResponse.getPanSequenceNumber());

        if (emvTransactionResponse.getFirstSredKsn() != null && emvTransactionResponse.getFirstSredData() != null) {
            // The new part goes first, with a semicolon separator: first data A and existing data
            // B give A;B. The KSN is joined the same way, so both lists keep the same order.
            iccInformation.setSredData(emvTransactionResponse.getFirstSredData() + ";" + iccInformation.getSredData());
            iccInformation.setSredKSN(emvTransactionResponse.getFirstSredKsn() + ";" + iccInformation.getSredKSN());
        }

    }

    private static void applyPinData(IccInformation iccInformation, EmvTransactionResponse emvTransactionResponse) {
        iccInformation.setSredData(emvTransactionResponse.getSredData());
        iccInformation.setSredKSN(emvTransactionResponse.getSredKsn());

        iccInformation.setPinData(emvTransactionResponse.getApplicationPreferredName());
        iccInformation.setPinKSN(emvTransactionResponse.getLanguage());

        iccInformation.setCardSequenceNumber(emvTransactionResponse.getPanSequenceNumber());
        iccInformation.setCardholderName(emvTransactionResponse.getCardholderName());
    }
    
    public static void applyToTransaction(EmvTransactionResponse emvTransactionResponse, DefaultTransaction transaction) {
        // This cast throws ClassCastException if the transaction holds any other PaymentDetails
        // type.
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails)transaction.getPaymentDetails();
        PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper(paymentDetails);

        // Only TC, ARQC, AAC, AAR and EMV_INTERNAL results write data; any other code leaves the
        // payment details as they were.
        switch (emvTransactionResponse.getSw2()) {
            case EMV_TC:
                iccWrapper.setDataTc(emvTransactionResponse.getTcData());
                break;
            case EMV_ARQC:
                paymentDetails.setCustomerVerification(emvTransactionResponse.getCustomerVerification());

                applyPinData(iccWrapper.getIccInformation(), emvTransactionResponse);

                TlvObject[] arqcData = emvTransactionResponse.getArqcData();
                TlvObject amountAuthorized = emvTransactionResponse.getAmountAuthorized();

                // if there's no amount within the response, use the transaction's amount as fallback
                if (amountAuthorized == null) {
                    Currency currency = transaction.getCurrency();
                    // The transaction amount is formatted with its currency and then wrapped as an
                    // amount authorized tag.
                    amountAuthorized = TagAmountAuthorized.create(new CurrencyWrapper(currency).formatAmount(transaction.getAmount()));
                }

                // The amount is added only when no ARQC item already has the amount authorized
                // tag, so an amount already in the list is never duplicated.
                if (TLVHelper.findFirstItemInArray(TagAmountAuthorized.TAG_BYTES, arqcData) == null) {
                    // Arrays have a fixed size, so a copy one slot longer is made: three ARQC
                    // items without the tag become four, with the amount last.
                    TlvObject[] mergedArqcData = new TlvObject[arqcData.length +1];
                    System.arraycopy(arqcData, 0, mergedArqcData, 0, arqcData.length);
                    mergedArqcData[arqcData.length] = amountAuthorized;
                    arqcData = mergedArqcData;
                }

                iccWrapper.setDataArqc(arqcData);
                break;
            case EMV_AAC:
            case EMV_AAR:
                iccWrapper.setDataAac(emvTransactionResponse.getAacData());
                break;
            case EMV_INTERNAL:
                iccWrapper.setDataArqc(emvTransactionResponse.getAacData());
                break;
            default:
                break;
        }
    }

}
