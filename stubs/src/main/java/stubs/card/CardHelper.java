/*
 * What the card sides of the device stand-ins share (the Miura reader's, the VIPA terminal's, the Verifone E105's, the
 * PAX payment app's): the BER-TLV of their messages, the card number masked and as compressed numeric, and the
 * stand-ins for the card data's cryptography: digests, the key serial number with its counter, the SRED and PIN
 * encryption under a key derived from the base key and the key serial number (a stand-in for DUKPT), and the clear
 * ISO 9564 format 0 PIN block. They compute from their input, so that other data give other results.
 */
package stubs.card;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

public final class CardHelper {

    private CardHelper() {
    }

    public static byte[] text(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static PrimitiveTlv tlv(int tag, byte[] value) {
        return new PrimitiveTlv(ByteHelper.intToStrippedByteArray(tag), value);
    }

    public static ConstructedTlv template(int tag, TlvObject... items) {
        return new ConstructedTlv(ByteHelper.intToStrippedByteArray(tag), items);
    }

    /**
     * The value of the first object of the tag in the data (objects one after another, searched at any depth), or an
     * empty value.
     */
    public static byte[] value(byte[] data, int tag) {
        TlvObject found = data == null || data.length == 0 ? null
                : TLVHelper.findFirstItemInArray(ByteHelper.intToStrippedByteArray(tag), TlvObject.deserializeList(data));
        return found instanceof PrimitiveTlv ? ((PrimitiveTlv) found).getValue() : new byte[0];
    }

    /**
     * The card number with all but its first six and last four digits starred (a short one as it is).
     */
    public static String mask(String pan) {
        return pan.length() <= 10 ? pan : pan.substring(0, 6) + "*".repeat(pan.length() - 10) + pan.substring(pan.length() - 4);
    }

    /**
     * The digits as compressed numeric: two a byte, an odd count padded with F.
     */
    public static byte[] compressed(String digits) {
        return ByteHelper.fromHexString(digits + (digits.length() % 2 == 1 ? "F" : ""));
    }

    /**
     * The SHA-256 of the parts one after another (a missing part counts as empty).
     */
    public static byte[] sha256(byte[]... parts) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (byte[] part : parts) {
                digest.update(part == null ? new byte[0] : part);
            }
            return digest.digest();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] md5(byte[] content) {
        try {
            return MessageDigest.getInstance("MD5").digest(content);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The key serial number (hex) with the counter in its low 21 bits.
     */
    public static byte[] nextKsn(String base, int counter) {
        byte[] ksn = ByteHelper.fromHexString(base);
        ksn[7] = (byte) (ksn[7] & 0xE0 | counter >> 16 & 0x1F);
        ksn[8] = (byte) (counter >> 8);
        ksn[9] = (byte) counter;
        return ksn;
    }

    /**
     * Triple-DES (CBC, zero IV) of the data, padded with zeros to whole blocks, under the transaction key of the key
     * serial number: a stand-in for DUKPT, the key derived from the base key (hex) and the number.
     */
    public static byte[] encrypt(String baseKey, byte[] ksn, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            // The key is the first 24 bytes of SHA-256 over the base key and the key serial
            // number; ANSI X9.24 DUKPT instead derives it from the initial key through DES steps
            // over the counter's bits, so this ciphertext never matches a real device's.
            byte[] key = Arrays.copyOf(sha256(ByteHelper.fromHexString(baseKey), ksn), 24);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
            return cipher.doFinal(Arrays.copyOf(data, (data.length + 7) / 8 * 8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The issuer application data (9F10) in Visa's layout: key index 01, cryptogram version 0A, then the card
     * verification results. They say the cryptogram that the card returns (80 ARQC, 40 TC, 00 AAC): at the first
     * generate AC (the second not asked for), or at the second after an ARQC; and whether the card checked an offline
     * PIN (method 01 in the CVM results, 9F34) and whether that failed (result 01).
     */
    public static byte[] issuerApplicationData(int type, boolean afterArqc, byte[] cvmResults) {
        int kind = type == 0x80 ? 2 : type == 0x40 ? 1 : 0;
        int cvr = afterArqc ? kind << 6 | 2 << 4 : 2 << 6 | kind << 4;
        if (cvmResults != null && (cvmResults[0] & 0x3F) == 0x01) {
            cvr |= cvmResults[2] == 0x01 ? 0x06 : 0x04;
        }
        return new byte[]{0x06, 0x01, 0x0A, 0x03, (byte) cvr, 0x00, 0x00};
    }

    /**
     * The clear ISO 9564 format 0 PIN block: the PIN field (0, the PIN's length, the PIN, F padding) XOR the account
     * field (0000, the card number's rightmost twelve digits without its check digit).
     */
    public static byte[] clearPinBlock(String pin, String pan) {
        String panDigits = "000000000000" + pan.substring(0, pan.length() - 1);
        byte[] block = ByteHelper.fromHexString((String.format("%02X", pin.length()) + pin + "FFFFFFFFFFFFFF").substring(0, 16));
        byte[] panField = ByteHelper.fromHexString("0000" + panDigits.substring(panDigits.length() - 12));
        for (int i = 0; i < 8; i++) {
            block[i] ^= panField[i];
        }
        return block;
    }
}
