/*
 * Parses one application record from a reader reply into separate fields. The constructor hands
 * the flat TLV objects of the data part to the inherited parseTlvObjects, which feeds primitive
 * elements to handlePrimitive here. Each branch there stores the value of its tag, and a tag seen
 * twice keeps the later value, except for labels and identifiers, which collect every occurrence.
 * The getters then read those fields, while isSuccess, equals and hashCode look only at the status
 * words.
 */
package io.mpos.accessories.verifone.response;

import io.mpos.accessories.verifone.protocol.ResponseCode;
import io.mpos.accessories.verifone.protocol.ResultCode;
import io.mpos.accessories.verifone.protocol.tags.TagApplicationDisplayName;
import io.mpos.accessories.verifone.protocol.tags.TagApplicationInfo;
import io.mpos.accessories.verifone.protocol.tags.TagApplicationName;
import io.mpos.accessories.verifone.protocol.tags.TagApplicationPriority;
import io.mpos.accessories.verifone.protocol.tags.TagIssuerCode;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.emv.TagApplicationIdentifier;
import io.mpos.specs.emv.TagApplicationLabel;
import io.mpos.specs.emv.TagDedicatedFileName;
import io.mpos.specs.helper.EnDecodeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Response which delivers the application data, which need to be extracted from the complete response.
 */
public class ApplicationDataResponse extends VerifoneResponse {

    private static final byte[] TAG_DF62 = {(byte) 0xDF, (byte) 0x62};
    private static final byte[] TAG_DF63 = {(byte) 0xDF, (byte) 0x63};
    private static final byte[] TAG_DF4E = {(byte) 0xDF, (byte) 0x4E};
    private static final byte[] TAG_DF04 = {(byte) 0xDF, (byte) 0x04};

    /**
     * Collects the value of every DF04 element in arrival order, so repeated tags add entries
     * rather than overwrite.
     */
    private List identifiers = new ArrayList();
    private List labels;
    private byte[] dedicatedFileName;
    private String applicationLabel;
    private String name;
    private byte priority;
    private byte[] identifierBytes;
    private String issuerCode;
    private byte[] tagDf62Value;
    private byte tagDf63Value;
    private byte tagDf4eValue;
    private String tagDf04Value;

    public ApplicationDataResponse(final byte[] data) {
        super(data);
        // Must exist before parseTlvObjects runs, since handlePrimitive adds to it and would
        // otherwise hit a null list.
        labels = new ArrayList();
        final int dataLength = getData().length;


        // An empty data part skips parsing and leaves the fields at their defaults: nulls, zero
        // bytes and empty lists.
        if (dataLength > 0) {
            parseTlvObjects(TLVHelper.deserializeFlatTlvObjects(getData()));
        }
    }

    @Override
    protected void handlePrimitive(PrimitiveTlv pTlv) {
        // The branches are independent ifs, so one element can fill more than one field; a label
        // element, for instance, both joins labels and becomes applicationLabel.
        if (pTlv.hasThisTag(TAG_DF04)) {
            TagApplicationIdentifier applicationIdentifier = TagApplicationIdentifier.create(pTlv.getValue());
            identifiers.add(applicationIdentifier.getValueAsString());
        }
        if (pTlv.hasThisTag(TagApplicationLabel.TAG_BYTES)) {
            TagApplicationLabel dfAppLabel = TagApplicationLabel.wrap(pTlv);
            labels.add(dfAppLabel.getValueAsString());
        }
        if (pTlv.hasThisTag(TagDedicatedFileName.TAG_BYTES)) {
            dedicatedFileName = TagDedicatedFileName.wrap(pTlv).getValue();
        }
        if (pTlv.hasThisTag(TagApplicationLabel.TAG_BYTES)) {
            applicationLabel = TagApplicationLabel.wrap(pTlv).getValueAsString();
        }
        if (pTlv.hasThisTag(TagApplicationDisplayName.TAG_BYTES)) {
            name = TagApplicationDisplayName.wrap(pTlv).getValueAsString();
        }
        if (pTlv.hasThisTag(TagApplicationPriority.TAG_BYTES)) {
            priority = TagApplicationPriority.wrap(pTlv).getPriority();
        }
        if (pTlv.hasThisTag(TagApplicationName.TAG_BYTES)) {
            identifierBytes = TagApplicationName.wrap(pTlv).getValue();
        }
        if (pTlv.hasThisTag(TagIssuerCode.TAG_BYTES)) {
            issuerCode = TagIssuerCode.wrap(pTlv).getValueAsString();
        }
        if (pTlv.hasThisTag(TAG_DF62)) {
            tagDf62Value = pTlv.getValue();
        }
        if (pTlv.hasThisTag(TAG_DF63)) {
            // Only the first value byte is kept; an empty value makes this index throw
            // ArrayIndexOutOfBoundsException.
            tagDf63Value = pTlv.getValue()[0];
        }
        if (pTlv.hasThisTag(TAG_DF4E)) {
            tagDf4eValue = pTlv.getValue()[0];
        }
        if (pTlv.hasThisTag(TagApplicationInfo.TAG_BYTES)) {
            tagDf04Value = TagApplicationInfo.wrap(pTlv).getValueAsString();
        }
    }

    /**
     * @return Dedicated file name bytes
     */
    public byte[] getDedicatedFileName() {
        return dedicatedFileName;
    }

    /**
     * Application preferred name for user selection
     *
     * @return Application preferred name
     */
    public String getName() {
        return name;
    }

    /**
     * @return Application priority indicator
     */
    public byte getPriority() {
        return priority;
    }

    /**
     * @return Application identifier bytes
     */
    public byte[] getIdentifierBytes() {
        return identifierBytes;
    }

    /**
     * Decodes identifierBytes as ISO Latin-1 text; those bytes stay unset until a
     * TagApplicationName element arrives.
     */
    public String getIdentifierString() {
        return EnDecodeHelper.fromISOLatin1(this.identifierBytes);
    }

    /**
     * Verifies both status words.
     *
     * @return If status code is successful
     */
    @Override
    public boolean isSuccess() {
        // Requires sw1 to be OK and sw2 to be EMV_OK, whereas the other responses in this package
        // check sw1 only.
        return (ResponseCode.OK == getSw1())
                && (ResultCode.EMV_OK == getSw2());
    }

    @Override
    public int hashCode() {
        // Hashes sw1 alone, 37 * 17 + sw1.hashCode(), to match equals, which ignores sw2 and all
        // parsed data; two replies with the same sw1 are equal and hash alike.
        int hash = 17;
        hash = 37 * hash + getSw1().hashCode();
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        boolean result = false;
        if (this == obj) {
            result = true;
        } else if (obj != null && obj instanceof ApplicationDataResponse) {
            final ApplicationDataResponse rhs = (ApplicationDataResponse) obj;
            result = getSw1().equals(rhs.getSw1());
        }
        return result;
    }
}
