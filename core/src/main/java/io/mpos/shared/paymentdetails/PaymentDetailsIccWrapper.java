/*
 * Typed view over the shared data map of a DefaultPaymentDetails: each getter casts what is stored
 * under its fixed icc.* key and each setter puts a value under it, so the wrapper holds no state
 * of its own and every wrapper over the same details sees the same values.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PaymentDetails;

import io.mpos.specs.bertlv.TlvObject;

import java.util.Map;

/**
 * The chip card's data in the payment details: the application, the card's information, and the EMV data of
 * each cryptogram (ARQC to go online, TC approved, AAC declined) and the issuer's answer (ARPC).
 */
public class PaymentDetailsIccWrapper {

    private final Map<String, Object> mData;

    public PaymentDetailsIccWrapper(PaymentDetails paymentDetails) {
        // Casts to DefaultPaymentDetails, so any other PaymentDetails implementation fails here
        // with a ClassCastException.
        this((DefaultPaymentDetails) paymentDetails);
    }

    public PaymentDetailsIccWrapper(DefaultPaymentDetails paymentDetails) {
        mData = paymentDetails.getWrappedData();
    }

    public byte[] getApplicationIdentifier() {
        // Returns null until the matching setter has been called, as do the other getters.
        return (byte[]) mData.get("icc.aid");
    }

    public void setApplicationIdentifier(byte[] applicationIdentifier) {
        mData.put("icc.aid", applicationIdentifier);
    }

    public String getApplicationName() {
        return (String) mData.get("icc.applicationName");
    }

    public void setApplicationName(String applicationName) {
        mData.put("icc.applicationName", applicationName);
    }

    public IccInformation getIccInformation() {
        return (IccInformation) mData.get("icc.information");
    }

    public void setIccInformation(IccInformation iccInformation) {
        mData.put("icc.information", iccInformation);
    }

    public TlvObject[] getDataArqc() {
        return (TlvObject[]) mData.get("icc.arqc");
    }

    public void setDataArqc(TlvObject[] data) {
        // The array is stored as given, so changing its elements later changes what getDataArqc
        // returns.
        mData.put("icc.arqc", data);
    }

    public TlvObject[] getDataTc() {
        return (TlvObject[]) mData.get("icc.tc");
    }

    public void setDataTc(TlvObject[] data) {
        mData.put("icc.tc", data);
    }

    public TlvObject[] getDataAac() {
        return (TlvObject[]) mData.get("icc.aac");
    }

    public void setDataAac(TlvObject[] data) {
        mData.put("icc.aac", data);
    }

    public TlvObject[] getDataArpc() {
        return (TlvObject[]) mData.get("icc.arpc");
    }

    public void setDataArpc(TlvObject[] data) {
        mData.put("icc.arpc", data);
    }
}
