/*
 * Turns the terminal's response TLVs for an EMV outcome into payment-details state: a parser
 * extracts a TLV list, the ICC details populator copies it into the IccInformation, the ICC
 * wrapper and the default payment details, and the list is then stripped of private tags (except
 * the retained set in applyIccData) and enriched before being stored as AAC, TC or ARQC data.
 * Every public method works through a new PaymentDetailsIccWrapper around the given payment
 * details, so this object keeps no per-transaction state of its own. Other methods record the
 * application identifier with its scheme and receipt value, and answer PIN and service-code
 * questions from data stored earlier.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.util.DefaultIccDetailsPopulator;
import io.mpos.accessories.vipa.util.IccDetailsPopulator;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.transactions.DefaultReceiptDetails;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.util.TagUtils;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagCvmCapabilityCvmRequired;
import io.mpos.specs.emv.TagCvmCapabilityNoCvmRequired;
import io.mpos.specs.emv.TagIssuerScriptResults1;
import io.mpos.specs.emv.TagIssuerScriptResults2;
import io.mpos.specs.emv.TagTerminalVerificationResults;
import io.mpos.specs.helper.ByteHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Transfers ICC data to a {@link DefaultTransaction}.
 */
public final class IccTransactionUpdater {

    // private tags that are kept when stripping the ICC data
    private static List<byte[]>    applyIccData = Arrays.asList(KernelId.TAG,
                                                    TerminalActionCodeDefaultTlv.TAG_BYTES,
                                                    TerminalActionCodeDenialTlv.TAG_BYTES,
                                                    TerminalActionCodeOnlineTlv.TAG_BYTES,
                                                    TagIssuerScriptResults1.VIPA_TAG_BYTES,
                                                    TagIssuerScriptResults2.VIPA_TAG_BYTES,
                                                    TagCvmCapabilityCvmRequired.TAG_BYTES,
                                                    TagCvmCapabilityNoCvmRequired.TAG_BYTES);

    /**
     * Fills ICC information, wrapper fields and default payment details from the parsed TLV list;
     * buildTlvs calls its three populate methods in a fixed order.
     */
    private IccDetailsPopulator    iccUtil;
    /**
     * Applied last in prepareTlvs, after private tags are stripped, so it only sees the TLVs that
     * will be stored.
     */
    private VipaTlvEnricher        tlvEnricher;

    /**
     * Derives the card scheme from the AID plus the masked PAN and masked track 2 already held in
     * IccInformation.
     */
    interface SchemeProvider {
        PaymentDetailsScheme provide(final byte[] aid, final String pan, final String partialTrack2Data);
    }

    private SchemeProvider schemeProvider;

    /**
     * Binds the scheme lookup to CardHelper::schemeForAid; the private constructor accepts any
     * other SchemeProvider.
     */
    public IccTransactionUpdater(final DefaultIccDetailsPopulator iccUtil, final VipaTlvEnricher tlvEnricher) {
        this(iccUtil, tlvEnricher, CardHelper::schemeForAid);
    }

    private IccTransactionUpdater(final IccDetailsPopulator iccUtil, final VipaTlvEnricher tlvEnricher,
            SchemeProvider schemeProvider) {
        this.iccUtil = iccUtil;
        this.tlvEnricher = tlvEnricher;
        this.schemeProvider = schemeProvider;
    }

    /**
     * The parser decides which part of tlvObject is read; the processed result is stored as AAC
     * data on the transaction's payment details.
     */
    public void applyAac(final DefaultTransaction transaction, final TlvObject tlvObject, final TransactionDeclinedParser parser) {
        PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper(transaction.getPaymentDetails());
        iccWrapper.setDataAac(buildTlvs(transaction, iccWrapper, tlvObject, parser));
    }

    /**
     * Same steps as applyAac, but the result is stored as TC data.
     */
    public void applyTc(final DefaultTransaction transaction, final TlvObject tlvObject, final TransactionApprovedParser parser) {
        PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper(transaction.getPaymentDetails());
        iccWrapper.setDataTc(buildTlvs(transaction, iccWrapper, tlvObject, parser));
    }

    /**
     * Same steps as applyAac, but the result is stored as ARQC data; applyMagstripe and
     * applyFileTemplate also end here.
     */
    public void applyArqc(final DefaultTransaction transaction, final TlvObject tlvObject, final ResponseParser parser) {
        PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper(transaction.getPaymentDetails());
        iccWrapper.setDataArqc(buildTlvs(transaction, iccWrapper, tlvObject, parser));
    }

    /**
     * The data of a contactless magstripe transaction (E7), which goes online like an ARQC.
     */
    public void applyMagstripe(final DefaultTransaction transaction, final TlvObject tlvObject, final GeneralTemplateExtractor parser) {
        applyArqc(transaction, tlvObject, parser);
    }

    /**
     * The data of a contactless magstripe refund (E9), which goes online like an ARQC.
     */
    public void applyFileTemplate(final DefaultTransaction transaction, final TlvObject tlvObject, final FileTemplateExtractor parser) {
        applyArqc(transaction, tlvObject, parser);
    }

    /**
     * Parses once and feeds the same list to all populate steps and to prepareTlvs, so every step
     * sees identical data.
     */
    private TlvObject[] buildTlvs(final DefaultTransaction transaction, final PaymentDetailsIccWrapper iccWrapper,
            final TlvObject tlvObject, final ResponseParser parser) {
        final List<TlvObject> allTlvObjects = parser.parse(tlvObject);

        // Must run before populateIccInformation, which receives getIccInformation() and so needs
        // the object to exist.
        ensureIccInformation(iccWrapper);
        iccUtil.populateIccInformation(iccWrapper.getIccInformation(), allTlvObjects);
        iccUtil.populateIccWrapper(iccWrapper, allTlvObjects);

        // The cast requires the transaction's payment details to be a DefaultPaymentDetails; any
        // other type throws ClassCastException.
        iccUtil.populateDefaultDetails((DefaultPaymentDetails)transaction.getPaymentDetails(), allTlvObjects);

        return prepareTlvs(allTlvObjects);
    }

    /**
     * Reads the terminal verification results from the most advanced stored cryptogram data and
     * lets TagUtils test the PIN-bypass bit.
     */
    public boolean isPinBypassed(final PaymentDetails paymentDetails) {
        final PrimitiveTlv verificationResults = findVerificationResults(paymentDetails);
        return TagUtils.isPinBypassed(verificationResults);
    }

    public boolean isPinTryLimitExceeded(final PaymentDetails paymentDetails) {
        final PrimitiveTlv verificationResults = findVerificationResults(paymentDetails);
        return TagUtils.isPinTryLimitExceeded(verificationResults);
    }

    /**
     * Looks at TC data first, then AAC, then ARQC, and takes the first TVR TLV from whichever set
     * was chosen; a TC with no TVR does not fall back to the AAC or ARQC data.
     */
    private static PrimitiveTlv findVerificationResults(final PaymentDetails paymentDetails) {
        PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper(paymentDetails);
        TlvObject[] allTlvs;
        if (iccWrapper.getDataTc() != null) {
            allTlvs = iccWrapper.getDataTc();
        } else if (iccWrapper.getDataAac() != null) {
            allTlvs = iccWrapper.getDataAac();
        } else {
            allTlvs = iccWrapper.getDataArqc();
        }
        return TLVHelper.findFirstPrimitiveItemInArray(TagTerminalVerificationResults.TAG_BYTES, allTlvs);
    }

    /**
     * Keeps public tags plus those listed in applyIccData, then passes the result to the enricher,
     * which rewrites some tags and adds date and time.
     */
    private TlvObject[] prepareTlvs(List<TlvObject> allTlvObjects) {
        final TlvObject[] strippedTlvs = TLVHelper.stripPrivateTagsAndRetainProvided(
                allTlvObjects.toArray(new TlvObject[0]), applyIccData);
        final List<TlvObject> iccTlvs = new ArrayList<>(Arrays.asList(strippedTlvs));
        return tlvEnricher.enrichTlvs(iccTlvs.toArray(new TlvObject[0]));
    }

    /**
     * The scheme lookup reads the masked PAN and track 2 from IccInformation, so it gives a fuller
     * answer when buildTlvs has already populated them.
     */
    public void applyApplicationId(DefaultTransaction transaction, byte[] applicationId) {
        PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper(transaction.getPaymentDetails());
        ensureIccInformation(iccWrapper);

        IccInformation iccInformation = iccWrapper.getIccInformation();
        iccWrapper.setApplicationIdentifier(applicationId);
        final PaymentDetailsScheme scheme = schemeProvider
                .provide(applicationId, iccInformation.getMaskedAccountNumber(), iccInformation.getMaskedTrack2());
        ((DefaultPaymentDetails) transaction.getPaymentDetails()).setScheme(scheme);

        // Receipt details are created on demand so the application id always has a target; the AID
        // is stored as a short hex string.
        if (transaction.getReceiptDetails() == null) {
            transaction.setReceiptDetails(new DefaultReceiptDetails());
        }
        transaction.getReceiptDetails().setApplicationId(ByteHelper.toHexShortString(applicationId));
    }

    /**
     * Safe to call repeatedly: an existing IccInformation is left in place, so earlier populated
     * data is never replaced.
     */
    private static void ensureIccInformation(final PaymentDetailsIccWrapper iccWrapper) {
        IccInformation iccInformation = iccWrapper.getIccInformation();
        if (iccInformation == null) {
            iccInformation = new IccInformation();
            iccWrapper.setIccInformation(iccInformation);
        }
    }

    /**
     * Parses the service code from the masked track 2; no service code gives false, otherwise the
     * result is true only when its first digit is '9', e.g. "901" gives true and "201" gives
     * false.
     */
    public boolean hasSpecialServiceCode(final DefaultPaymentDetails paymentDetails) {
        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(paymentDetails);
        ensureIccInformation(wrapper);

        IccInformation iccInformation = wrapper.getIccInformation();
        String serviceCode = CardHelper.parseServiceCodeFromTrack2(iccInformation.getMaskedTrack2());
        if (serviceCode == null) {
            return false;
        }

        return serviceCode.charAt(0) == '9';
    }
}
