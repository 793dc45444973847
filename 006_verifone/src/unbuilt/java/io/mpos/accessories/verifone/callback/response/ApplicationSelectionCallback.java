/*
 * Parses a reader callback that offers card applications to choose from. The constructor checks
 * the two header bytes and then feeds the flat TLV objects of the data part to handlePrimitive.
 * handlePrimitive records a selection mode and collects labels and identifiers into two lists in
 * arrival order. getApplications pairs those lists by position into application entries numbered
 * from 1, and builds them once and caches them. Success and equality depend only on the first
 * status word.
 */
package io.mpos.accessories.verifone.callback.response;

import io.mpos.accessories.verifone.enums.SelectionMode;
import io.mpos.accessories.verifone.protocol.ResponseCode;
import io.mpos.accessories.verifone.response.VerifoneResponse;
import io.mpos.shared.paymentdetails.DefaultApplicationInformation;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.emv.TagApplicationIdentifier;
import io.mpos.specs.emv.TagApplicationLabel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApplicationSelectionCallback extends VerifoneResponse {

    private static final byte[] indexTag = new byte[]{(byte)0xDF, (byte)0x74};
    private static final byte[] labelTag = new byte[]{(byte)0x50};
    private static final byte[] identifierTag = new byte[]{(byte)0xDF, (byte)0x04};

    /**
     * Reads serialized[0] and serialized[1] without a length check, so an array shorter than two
     * bytes throws ArrayIndexOutOfBoundsException.
     */
    public static boolean hasCallbackHeader(byte[] serialized) {
        return serialized[0] == (byte)0x91
                && serialized[1] == 0x01;
    }

    /**
     * Builds an instance from the two header bytes alone, which pass hasCallbackHeader.
     */
    public static ApplicationSelectionCallback create() {
        return new ApplicationSelectionCallback(new byte[]{(byte)0x91, (byte) 0x01});
    }

    private List applications;

    private SelectionMode type;
    private List labels;
    private List identifiers;

    public ApplicationSelectionCallback(byte[] serialized) {

        super(serialized);

        if(!hasCallbackHeader(serialized)) {
            throw new IllegalArgumentException("Serialized form of response doesn't represent an Application Selection Callback!");
        }

        // These lists are created before parsing because handlePrimitive adds to them during
        // parseTlvObjects.
        labels = new ArrayList();
        identifiers = new ArrayList();

        // Empty data skips parsing, which leaves both lists empty and the selection mode null.
        if(getData().length > 0) {
            parseTlvObjects(TLVHelper.deserializeFlatTlvObjects(getData()));
        }

    }

    @Override
    protected void handlePrimitive(PrimitiveTlv tlv) {
        if(tlv.hasThisTag(indexTag)) {
            // Only the first value byte is read, and SelectionMode.fromByte maps it.
            type = SelectionMode.fromByte(tlv.getValue()[0]);
        }

        if(tlv.hasThisTag(labelTag)) {
            TagApplicationLabel label = TagApplicationLabel.create(tlv.getValue());
            labels.add(label.getValueAsString());
        }

        if(tlv.hasThisTag(identifierTag)) {
            TagApplicationIdentifier identifier = TagApplicationIdentifier.create(tlv.getValue());
            identifiers.add(identifier.getValueAsString());
        }
    }

    /**
     * Pairs the i-th label with the i-th identifier and gives it index i+1, so two labels yield
     * indexes 1 and 2. The number of labels sets the count, so identifiers must have at least as
     * many entries or get throws IndexOutOfBoundsException. The list is built on the first call
     * and reused afterwards.
     */
    public List getApplications() {
        if(applications == null) {
            applications = new ArrayList(labels.size());
            for (int i = 0; i < labels.size(); i++) {
                DefaultApplicationInformation application = new DefaultApplicationInformation();
                String id = (String) identifiers.get(i);
                application.setApplicationIdentifier(id);
                String label = (String) labels.get(i);
                application.setApplicationName(label);
                application.setIndex(i+1);
                applications.add(application);
            }
        }
        // Callers get a read-only view of the cached list.
        return Collections.unmodifiableList(applications);
    }

    @Override
    public boolean isSuccess() {
        return ResponseCode.CALLBACK_COMMAND.equals(getSw1());
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || !(other instanceof ApplicationSelectionCallback)) {
            return false;
        }
        ApplicationSelectionCallback otherResponse = (ApplicationSelectionCallback)other;
        // Compares only the first status word, so two callbacks with different application lists
        // are equal.
        return this.getSw1().equals(otherResponse.getSw1());
    }
}
