package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.specs.iso7816.IsoBlockFrame;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class MiuraGetInformationTest {

    private static final class RecordingModule extends CommunicationModule {
        final List<byte[]> sent = new ArrayList<>();

        @Override
        public void connect(CommunicationDelegate delegate, SuccessFailureListener listener) {
        }

        @Override
        public void disconnect(SuccessFailureListener listener) {
        }

        @Override
        public void sendData(byte[] data) {
            sent.add(data);
        }
    }

    private static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (tag > 0xFFFF) {
            out.write(tag >> 16);
        }
        if (tag > 0xFF) {
            out.write(tag >> 8);
        }
        out.write(tag);
        out.write(value.length);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] answer(byte[] data) {
        return new IsoBlockFrame((byte) 0x01, (byte) 0x00, concat(data, new byte[]{(byte) 0x90, 0x00})).serialize();
    }

    @Test
    public void getInformationReadsSerialVersionsAndBattery() {
        RecordingModule module = new RecordingModule();
        MiuraPaymentAccessory accessory = new MiuraPaymentAccessory(module);
        final AccessoryDetails[] result = new AccessoryDetails[1];

        accessory.getSystemModule().getInformation(new SystemGetInformationListener() {
            @Override
            public void success(Accessory acc, AccessoryDetails details, AccessoryType type) {
                result[0] = details;
            }

            @Override
            public void failure(Accessory acc, MposError error) {
                throw new AssertionError(error);
            }
        });

        assertEquals(1, module.sent.size());
        accessory.receivedData(answer(tlv(0xE1, concat(
                tlv(0x9F1E, ascii("12345678")),
                tlv(0xEF, concat(tlv(0xDF0D, ascii("M000-MPI")), tlv(0xDF7F, ascii("1-25")))),
                tlv(0xEF, concat(tlv(0xDF0D, ascii("M000-PRODOS")), tlv(0xDF7F, ascii("7-2"))))))));
        assertEquals(2, module.sent.size());
        accessory.receivedData(answer(tlv(0xE1, concat(tlv(0xDFA209, new byte[]{0x01}), tlv(0xDFA20A, new byte[]{0x50})))));

        assertNotNull(result[0]);
        assertEquals("012345678", result[0].getSerialNumber());
        assertEquals("1-25", result[0].getSoftwareVersion());
        assertEquals("7-2", result[0].getOsVersion());
    }
}
