/*
 * Checks BER-TLV parsing and building. A nested template with multi-byte tags and a long-form
 * length is parsed, searched and serialized back to the same bytes. Built objects serialize with
 * computed lengths and are found again by tag path, and private-class tags are stripped from a
 * list.
 */
package io.mpos.specs;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAmountAuthorized;
import io.mpos.specs.emv.TagTransactionCurrencyCode;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.TagHierarchyHelper;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BerTlvTest {

    @Test
    public void parsesNestedTemplateWithMultiByteTagsAndLongLength() {
        byte[] track = new byte[200];
        Arrays.fill(track, (byte) 0x41);
        // E1 { DFAE22 (200 bytes, length 81 C8), 9F02 (6 bytes) }
        byte[] data = ByteHelper.fromHexString("E1 81 D6 DF AE 22 81 C8 " + ByteHelper.toHexString(track) + " 9F 02 06 00 00 00 00 12 34");

        // The outer length 81 D6 means one length byte follows, 0xD6 = 214: the inner tag's 3
        // bytes, its length's 2 and its value's 200, then 9F02's 2 tag bytes, 1 length byte and 6
        // value bytes.
        TlvObject tlv = TlvObject.deserialize(data);

        assertTrue(tlv instanceof ConstructedTlv);
        assertArrayEquals(new byte[]{(byte) 0xE1}, tlv.getTagBytes());
        ConstructedTlv template = (ConstructedTlv) tlv;
        assertEquals(2, template.getItems().size());
        PrimitiveTlv masked = TLVHelper.findFirstPrimitiveItemInArray(ByteHelper.intToStrippedByteArray(0xDFAE22), template.getItems());
        assertArrayEquals(track, masked.getValue());
        assertEquals("000000001234", TagAmountAuthorized.wrap(TLVHelper.findFirstPrimitiveItemInArray(TagAmountAuthorized.TAG_BYTES, template.getItems())).getValueAsString());
        // Serializing again must give the input back, long-form lengths included.
        assertArrayEquals(data, tlv.serialize());
    }

    @Test
    public void serializesBuiltObjectsAndFindsThemAgain() {
        ConstructedTlv command = new ConstructedTlv(new byte[]{(byte) 0xE0},
                TagAmountAuthorized.create("€12.34"), TagTransactionCurrencyCode.create("978"));

        // The length 0E is 14: 9 bytes for tag 9F02 with its six-byte amount and 5 for tag 5F2A
        // with its two-byte code.
        assertEquals("E00E9F02060000000012345F2A020978", ByteHelper.toHexShortString(command.serialize()));
        // The path runs from the template's own tag to the child sought; 5F2A is in the template
        // and 9C is not, so the second check fails.
        assertTrue(TagHierarchyHelper.templateHasAtLeast(command.getTagBytes(),
                new byte[][]{command.getTagBytes(), TagTransactionCurrencyCode.TAG_BYTES}, command));
        assertFalse(TagHierarchyHelper.templateHasAtLeast(command.getTagBytes(),
                new byte[][]{command.getTagBytes(), ByteHelper.intToStrippedByteArray(0x9C)}, command));
    }

    @Test
    public void stripsPrivateClassTags() {
        TlvObject[] items = {new PrimitiveTlv(new byte[]{(byte) 0x9C}, new byte[]{0x20}),
                new PrimitiveTlv(ByteHelper.intToStrippedByteArray(0xDFAE02), new byte[]{1}),
                new PrimitiveTlv(new byte[]{(byte) 0xC3}, new byte[]{2})};

        // A tag whose first byte has both top bits set is of the private class, so DFAE02 and C3
        // are removed while 9C, whose top bits are 10, stays.
        TlvObject[] stripped = TLVHelper.stripAllPrivateTags(items);

        assertEquals(1, stripped.length);
        assertArrayEquals(new byte[]{(byte) 0x9C}, stripped[0].getTagBytes());
        assertNull(TLVHelper.findFirstItemInArray(new byte[]{(byte) 0xC3}, stripped));
    }
}
