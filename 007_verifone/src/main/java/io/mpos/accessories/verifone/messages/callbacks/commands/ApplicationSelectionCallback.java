/*
 * Reads an application-selection callback, a message whose first two bytes are CALLBACK_COMMAND
 * (0x91) and 0x01, followed by flat TLV items. The constructor checks those two bytes and, when
 * the payload is not empty, deserializes it for the inherited parseTlvObjects. handlePrimitiveTlv
 * picks out a selection owner from tag DF74, labels from tag 50 and identifiers from tag DF04, in
 * arrival order. getApplicationInformation then pairs labels and identifiers by position into a
 * cached, read-only list.
 */
package io.mpos.accessories.verifone.messages.callbacks.commands;

import io.mpos.accessories.verifone.messages.ResponseCode;
import io.mpos.accessories.verifone.messages.params.SelectionOwner;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.shared.paymentdetails.DefaultApplicationInformation;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.emv.TagApplicationIdentifier;
import io.mpos.specs.emv.TagApplicationLabel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApplicationSelectionCallback extends VerifoneResponse {

    private static final byte[] selectionTag = { (byte) 0xDF, (byte) 0x74 };
    private static final byte[] labelTag = { (byte) 0x50 };
    private static final byte[] identifierTag = { (byte) 0xDF, (byte) 0x04 };

    private SelectionOwner selectionResult;

    private List applicationInformation;
    private List applicationLabels;
    private List applicationIdentifiers;


    /**
     * Reads data[0] and data[1] without a length check, so an array shorter than two bytes throws
     * ArrayIndexOutOfBoundsException instead of returning false.
     */
    public static boolean isValid(byte[] data) {
        return data[0] == ResponseCode.CALLBACK_COMMAND.getValue() &&
                data[1] == 0x01;
    }

    public static ApplicationSelectionCallback create() {
        return new ApplicationSelectionCallback(new byte[]{ResponseCode.CALLBACK_COMMAND.getValue(), (byte) 0x01});
    }

    public ApplicationSelectionCallback(byte[] data) {
        super(data);

        // This check runs after super(data), so the base constructor has already taken the bytes
        // before an invalid message is rejected.
        if (!isValid(data))
            throw new IllegalArgumentException("Serialized form of response doesn't " +
                    "represent an Application Selection Callback!");

        applicationLabels = new ArrayList();
        applicationIdentifiers = new ArrayList();

        if (getPayload().length > 0)
            parseTlvObjects(TLVHelper.deserializeFlatTlvObjects(getPayload()));

    }

    @Override
    protected void handlePrimitiveTlv(PrimitiveTlv tlv) {
        if (tlv.hasThisTag(selectionTag))
           this.selectionResult = SelectionOwner.fromCode(tlv.getValue()[0]);

        if (tlv.hasThisTag(labelTag)) {
            TagApplicationLabel label = TagApplicationLabel.create(tlv.getValue());
            applicationLabels.add(label.getValueAsString());
        }

        if (tlv.hasThisTag(identifierTag)) {
            TagApplicationIdentifier identifier = TagApplicationIdentifier.create(tlv.getValue());
            applicationIdentifiers.add(identifier.getValueAsString());
        }
    }

    public List getApplicationInformation() {
        // The list is built on the first call and cached, and the number of labels sets its
        // length. With labels [A, B] and identifiers [X, Y] the result is (X, A, index 1) and (Y,
        // B, index 2). Extra identifiers are dropped, and fewer identifiers than labels make
        // get(i) throw IndexOutOfBoundsException.
        if (applicationInformation == null) {
            applicationInformation = new ArrayList(applicationLabels.size());
            for (int i = 0; i < applicationLabels.size(); i++) {
                DefaultApplicationInformation info = new DefaultApplicationInformation();
                info.setApplicationIdentifier((String)applicationIdentifiers.get(i));
                info.setApplicationName((String)applicationLabels.get(i));
                info.setIndex(i + 1);
                applicationInformation.add(info);
            }
        }
        return Collections.unmodifiableList(applicationInformation);
    }

    @Override
    public boolean isSuccessful() {
        return ResponseCode.CALLBACK_COMMAND.equals(this.getStatus());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof ApplicationSelectionCallback)) return false;

        ApplicationSelectionCallback that = (ApplicationSelectionCallback) o;
        // Equality looks only at the status, so two callbacks with different application lists
        // compare equal.
        return this.getStatus().equals(that.getStatus());

    }
}
