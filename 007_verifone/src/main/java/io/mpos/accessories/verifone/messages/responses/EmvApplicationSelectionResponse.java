/*
 * Collects the fields of an EMV application-selection reply from its flat TLV payload: the
 * application identifiers and labels found, the dedicated file name, and names and raw values
 * under several proprietary tags. The constructor deserializes the payload after the base class
 * has split the raw bytes. handlePrimitiveTlv checks each item against every known tag in turn
 * rather than stopping at the first match. Success requires both the status and the sub-status to
 * match their OK constants.
 */
package io.mpos.accessories.verifone.messages.responses;

import io.mpos.accessories.verifone.messages.ResponseCode;
import io.mpos.accessories.verifone.messages.StatusCode;
import io.mpos.accessories.verifone.messages.tags.ApplicationNameTlv;
import io.mpos.accessories.verifone.messages.tags.IssuerCodeTableTlv;
import io.mpos.accessories.verifone.messages.tags.PreferredAppNameTlv;
import io.mpos.accessories.verifone.messages.tags.PreferredLanguageTlv;
import io.mpos.accessories.verifone.messages.tags.SelectedAidNameTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.emv.TagApplicationIdentifier;
import io.mpos.specs.emv.TagApplicationLabel;
import io.mpos.specs.emv.TagDedicatedFileName;
import io.mpos.specs.helper.EnDecodeHelper;

import java.util.ArrayList;
import java.util.List;

public class EmvApplicationSelectionResponse extends VerifoneResponse {
    /**
     * These two-byte proprietary tags are matched by exact bytes in handlePrimitiveTlv.
     */
    private static final byte[] TAG_BYTES_98 = new byte[]{-33, 98};
    private static final byte[] TAG_BYTES_99 = new byte[]{-33, 99};
    private static final byte[] TAG_BYTES_4E = new byte[]{-33, (byte) 0x4e};
    private static final byte[] TAG_AID_BYTES = new byte[]{-33, 4};


    private String maskedPan;
    private String cardholderName;
    private String applicationName;
    private String applicationLabel;
    private byte[] dedicatedFileName;
    private byte statusCode;
    private byte[] rawData;
    /**
     * Every label seen is appended, so repeated label tags give repeated entries, while
     * applicationLabel keeps only the last one.
     */
    private List applicationLabels;
    /**
     * Each identifier tag adds one more string, in payload order.
     */
    private List applicationIdentifiers = new ArrayList();
    private byte flagByte, flagByte2;
    private byte[] rawValue;

    public EmvApplicationSelectionResponse(byte[] response) {
        super(response);
        // The list must exist before parsing, because handlePrimitiveTlv appends to it.
        this.applicationLabels = new ArrayList();
        if (this.getPayload().length > 0) {
            this.parseTlvObjects(TLVHelper.deserializeFlatTlvObjects(this.getPayload()));
        }

    }

    @Override
    protected void handlePrimitiveTlv(PrimitiveTlv tlv) {
        if (tlv.hasThisTag(TAG_AID_BYTES)) {
            TagApplicationIdentifier appIdentifierTag = TagApplicationIdentifier.create(tlv.getValue());
            this.applicationIdentifiers.add(appIdentifierTag.getValueAsString());
        }

        TagApplicationLabel label;
        if (tlv.hasThisTag(TagApplicationLabel.TAG_BYTES)) {
            label = TagApplicationLabel.wrap(tlv);
            this.applicationLabels.add(label.getValueAsString());
        }

        if (tlv.hasThisTag(TagDedicatedFileName.TAG_BYTES)) {
            // Single-valued fields like this one are overwritten, so the last matching tag wins.
            this.dedicatedFileName = TagDedicatedFileName.wrap(tlv).getValue();
        }

        if (tlv.hasThisTag(TagApplicationLabel.TAG_BYTES)) {
            label = TagApplicationLabel.wrap(tlv);
            this.applicationLabel = label.getValueAsString();
        }

        if (tlv.hasThisTag(ApplicationNameTlv.tag)) {
            this.applicationName = (ApplicationNameTlv.fromTlv(tlv)).getValueAsString();
        }

        if (tlv.hasThisTag(IssuerCodeTableTlv.tag)) {
            // Only the first byte of the value is kept.
            this.statusCode = (IssuerCodeTableTlv.fromTlv(tlv)).getFirstByte();
        }

        if (tlv.hasThisTag(PreferredAppNameTlv.tag)) {
            this.rawData = (PreferredAppNameTlv.fromTlv(tlv)).getValue();
        }

        if (tlv.hasThisTag(PreferredLanguageTlv.tag)) {
            this.maskedPan = (PreferredLanguageTlv.fromTlv(tlv)).getValueAsString();
        }

        if (tlv.hasThisTag(TAG_BYTES_98)) {
            this.rawValue = tlv.getValue();
        }

        if (tlv.hasThisTag(TAG_BYTES_99)) {
            // Reads the first value byte, so an empty value here would throw
            // ArrayIndexOutOfBoundsException.
            this.flagByte = tlv.getValue()[0];
        }

        if (tlv.hasThisTag(TAG_BYTES_4E)) {
            this.flagByte2 = tlv.getValue()[0];
        }

        if (tlv.hasThisTag(SelectedAidNameTlv.tag)) {
            this.cardholderName = (SelectedAidNameTlv.fromTlv(tlv)).getValueAsString();
        }

    }

    public byte[] getDedicatedFileName() {
        return dedicatedFileName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public byte getStatusCode() {
        return statusCode;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public String getMaskedPanString() {
        // Decodes rawData, the bytes stored under PreferredAppNameTlv, as ISO-8859-1 text. The
        // result therefore depends on that tag having arrived.
        return EnDecodeHelper.fromISOLatin1(this.rawData);
    }

    @Override
    public boolean isSuccessful() {
        // Compares by identity, so the constants must be the same instances that getStatus and
        // getSubStatus return.
        return ResponseCode.OK == this.getStatus() && StatusCode.EMV_OK == this.getSubStatus();
    }

    @Override
    public int hashCode() {
        // The hash is 37 × 17 + status hash, that is 629 + status hash. This matches equals, which
        // also looks only at the status; the sub-status is left out of both.
        byte c = 17;
        int c1 = 37 * c + this.getStatus().hashCode();
        return c1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && o instanceof EmvApplicationSelectionResponse) {
            EmvApplicationSelectionResponse other = (EmvApplicationSelectionResponse) o;
            return this.getStatus().equals(other.getStatus());
        } else {
            return false;
        }
    }
}
