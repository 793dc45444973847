/*
 * Serializes a VIPA command into block frames for sending. Data that is absent or under 249 bytes
 * fits one closing frame holding the whole APDU. Longer data is cut into 249-byte pieces: the
 * first is wrapped in an APDU with the original header, later ones are sent raw, and every frame
 * but the last is flagged as followed by more.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.iso7816.ApduCommand;

import java.util.Arrays;

public final class ApduChunker {
    public final byte[] split(final VipaCommand in) {
        ApduCommand apdu = in.toApdu();
        byte[] result;
        // data of 249 bytes or more is spread over several chained block frames
        if (apdu.getData() == null || apdu.getData().length < 249) {
            result = new BlockFrame((byte) 0x00, apdu.serialize()).serialize();
        } else {
            final byte[] data = apdu.getData();
            result = new byte[0];

            final ApduCommand apduWithinFirstBlock = new ApduCommand(
                    apdu.getCla(),
                    apdu.getIns(),
                    apdu.getP1(),
                    apdu.getP2(),
                    Arrays.copyOf(data, 249));
            result = ByteHelper.append(result, new BlockFrame((byte) 0x01, apduWithinFirstBlock.serialize()).serialize());

            // Example: 600 bytes give 2 here, so the frames hold bytes 0–248 inside the APDU, then
            // 249–497, then 498–599 as the closing frame; 498 bytes would close with an empty
            // frame.
            final int numberOfBlocks = data.length / 249;

            for (int i = 1; i < numberOfBlocks; i++) {
                byte[] block_data = Arrays.copyOfRange(data, (i * 249), ((i + 1) * 249));
                result = ByteHelper.append(result, new BlockFrame((byte) 0x01, block_data).serialize());
            }
            result = ByteHelper.append(result, new BlockFrame((byte) 0x00, Arrays.copyOfRange(data, (numberOfBlocks * 249), data.length)).serialize());
        }
        return result;
    }
}
