/*
 * Copies data from Verifone accessory responses into shared ICC information and transaction
 * payment details. createIccInformation seeds an IccInformation from a merchant info callback.
 * applyCardholderDetails and applyPinDetails then update an existing IccInformation from an EMV
 * transaction response. applyEmvResult picks which tag set to store on the transaction from the
 * response's EMV sub-status, and calls applyPinDetails for the ARQC case.
 */
package io.mpos.accessories.verifone.utils;

import io.mpos.accessories.verifone.messages.callbacks.commands.MerchantInfoCallback;
import io.mpos.accessories.verifone.messages.responses.EmvTransactionResponse;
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

public final class EmvDataMapper
{
    /**
     * Fills the SRED data, SRED KSN and masked account number from the callback's address lines,
     * contact lines and name, in that order; all other fields keep their IccInformation defaults.
     */
    public static IccInformation createIccInformation(MerchantInfoCallback merchantInfoCallback)
    {
        IccInformation information = new IccInformation();

        information.setSredData(merchantInfoCallback.getAddressLines());
        information.setSredKSN(merchantInfoCallback.getContactLines());
        information.setMaskedAccountNumber(CardHelper.maskAccountNumber(merchantInfoCallback.getName()));

        return information;
    }

    public static void applyCardholderDetails(IccInformation information, EmvTransactionResponse response)
    {
        information.setCardholderName(response.getCardholderName());
        information.setCardSequenceNumber(response.getPanSequenceNumber());

        // The first SRED values are prepended with a semicolon only when both are present, so
        // existing data X and first data F become F;X. If either is null, both SRED fields stay as
        // they were.
        if (response.getFirstSredKsn() != null && response.getFirstSredData() != null)
        {
            information.setSredData(response.getFirstSredData() + ";" + information.getSredData());
            information.setSredKSN(response.getFirstSredKsn() + ";" + information.getSredKSN());
        }
    }

    public static void applyPinDetails(IccInformation information, EmvTransactionResponse response)
    {
        // Replaces any SRED values already on the information with the response's joined values
        // instead of combining them.
        information.setSredData(response.getSredDataJoined());
        information.setSredKSN(response.getSredKsnJoined());
        information.setPinData(response.getApplicationNameText());
        information.setPinKSN(response.getMaskedPanText());

        information.setCardSequenceNumber(response.getPanSequenceNumber());
        information.setCardholderName(response.getCardholderName());
    }

    public static void applyEmvResult(EmvTransactionResponse response, DefaultTransaction transaction)
    {
        // The cast assumes the transaction holds DefaultPaymentDetails; any other type throws
        // ClassCastException.
        DefaultPaymentDetails details = (DefaultPaymentDetails) transaction.getPaymentDetails();
        PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper(details);

        // Sub-statuses not listed here leave the payment details untouched, and a null sub-status
        // makes the switch throw NullPointerException.
        switch (response.getSubStatus())
        {
            case EMV_TC:
                iccWrapper.setDataTc((TlvObject[]) response.getTcTags());
                break;
            case EMV_ARQC:
                details.setCustomerVerification(response.getCustomerVerification());
                applyPinDetails(iccWrapper.getIccInformation(), response);

                TlvObject[] arpcTags = response.getArpcTags();
                TlvObject amountAuthorized = response.getAmountAuthorized();

                if (amountAuthorized == null)
                {
                    // Build the amount tag from the transaction when the response does not carry it.
                    Currency currency = transaction.getCurrency();
                    amountAuthorized = TagAmountAuthorized.create(new CurrencyWrapper(currency).formatAmount(transaction.getAmount()));
                }

                TlvObject amountAuthorizedFromArpc = TLVHelper.findFirstItemInArray(TagAmountAuthorized.TAG_BYTES, arpcTags);
                // If the ARPC tags have no amount-authorized tag, the array is copied one slot
                // longer and the amount tag goes last, so three tags become four with the amount
                // at index 3. If the ARPC set already has the tag, it is kept and the response or
                // computed amount is dropped.
                if (amountAuthorizedFromArpc == null)
                {
                    TlvObject[] tmp = new TlvObject[arpcTags.length + 1];
                    System.arraycopy(arpcTags, 0, tmp, 0, arpcTags.length);
                    tmp[arpcTags.length] = amountAuthorized;
                    arpcTags = tmp;
                }

                iccWrapper.setDataArqc(arpcTags);
                break;
            case EMV_AAC:
            case EMV_AAR:
                iccWrapper.setDataAac(response.getAacTags());
                break;
            case EMV_INTERNAL:
                iccWrapper.setDataArqc(response.getAacTags());
                break;
        }
    }
}
