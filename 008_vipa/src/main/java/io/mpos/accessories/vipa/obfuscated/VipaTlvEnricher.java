/*
 * Rewrites a TLV array before it is stored: the application version number is rebuilt from its
 * first two bytes, the interface device serial is replaced with the last eight characters of
 * terminalSerialSource, and issuer script results under the terminal's private tags are rewrapped
 * in their standard classes. Other TLVs pass through unchanged and in their original order.
 * Transaction date and time from transactionDateTime are appended at the end, each only when the
 * list lacks that tag.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagApplicationVersionNumber;
import io.mpos.specs.emv.TagInterfaceDeviceSerialNumber;
import io.mpos.specs.emv.TagIssuerScriptResults1;
import io.mpos.specs.emv.TagIssuerScriptResults2;
import io.mpos.specs.emv.TagTransactionDate;
import io.mpos.specs.emv.TagTransactionTime;
import io.mpos.specs.helper.EnDecodeHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public final class VipaTlvEnricher {

    /**
     * Needs at least eight characters for a serial TLV to be rewritten, otherwise substring
     * throws; "123456789012" yields "56789012".
     */
    private String        terminalSerialSource;
    /**
     * The same instant supplies both the date and the time tags, and only when those tags are
     * missing.
     */
    private Date          transactionDateTime;

    public VipaTlvEnricher(final String terminalSerialSource, final Date transactionDateTime) {
        this.terminalSerialSource = terminalSerialSource;
        this.transactionDateTime = transactionDateTime;
    }

    public TlvObject[] enrichTlvs(final TlvObject[] tlvs) {
        final List<TlvObject> finalTlvList = new ArrayList<>();

        // Issuer script TLVs are rewrapped only when primitive; a constructed TLV with the same
        // tag falls through and is kept as is.
        for (TlvObject tlv : tlvs) {
            final byte[] tag = tlv.getTagBytes();
            // The value must hold at least two bytes; any bytes after the first two are dropped
            // when the tag is rebuilt.
            if (Arrays.equals(tag, TagApplicationVersionNumber.TAG_BYTES)) {
                // clean up tag version number
                PrimitiveTlv versionNumberTlv = (PrimitiveTlv)tlv;
                byte[] versionBytes = versionNumberTlv.getValue();
                finalTlvList.add(TagApplicationVersionNumber.create(versionBytes[0], versionBytes[1]));
            } else if (Arrays.equals(tag, TagInterfaceDeviceSerialNumber.TAG_BYTES)) {
                // clean up tag serial number
                PrimitiveTlv serial = (PrimitiveTlv)tlv;
                // take last 8 digits
                final String serialNumber = terminalSerialSource.substring(terminalSerialSource.length() - 8);
                // The serial value from the card data is discarded; only the tag's position in the
                // list is kept, with the value rebuilt as ASCII.
                finalTlvList.add(
                        TagInterfaceDeviceSerialNumber.create(EnDecodeHelper.toAscii(serialNumber)));
            } else if (Arrays.equals(tag, TagIssuerScriptResults1.VIPA_TAG_BYTES)
                    && tlv instanceof PrimitiveTlv) {
                // replace tag of issuer script results 1
                finalTlvList.add(new TagIssuerScriptResults1((PrimitiveTlv)tlv));
            } else if (Arrays.equals(tag, TagIssuerScriptResults2.VIPA_TAG_BYTES)
                    && tlv instanceof PrimitiveTlv) {
                // replace tag of issuer script results 2
                finalTlvList.add(new TagIssuerScriptResults2((PrimitiveTlv)tlv));
            } else {
                finalTlvList.add(tlv);
            }
        }

        // Searches the rewritten list, so a date already present in the input is kept and no
        // second one is added.
        if (TLVHelper.findFirstPrimitiveItemInArray(TagTransactionDate.TAG_BYTES, finalTlvList) == null) {
            ((List<TlvObject>)finalTlvList).add(TagTransactionDate.create(transactionDateTime));
        }

        if (TLVHelper.findFirstPrimitiveItemInArray(TagTransactionTime.TAG_BYTES, finalTlvList) == null) {
            finalTlvList.add(TagTransactionTime.create(transactionDateTime));
        }

        return finalTlvList.toArray(new TlvObject[0]);
    }

}
