/*
 * Reads the EMV kernel hash from a response, or records an accessory error for one known failure
 * status. Status 0x10 requires exactly 16 data bytes. Status bytes 0x9F 0xE0 leave the hash null
 * and set the error. Any other status throws.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.helper.ByteHelper;

import java.util.Arrays;

public class MiuraResponseGetEmvKernelHashValues extends MiuraResponse {

    private String hash;
    private MposError error;

    private MiuraResponseGetEmvKernelHashValues(MiuraResponse wrap) {
        super(wrap);
        if (wrap.getSWCode() != 0x10) {
            if (getSw1() == (byte) 0x9f && getSw2() == (byte) 0xe0) {
                error = new DefaultMposError(ErrorType.ACCESSORY_ERROR);
                return;
            }
            throw new MiuraResponseException(this, "Unknown error");
        }
        if (getData().length != 16) {
            throw new MiuraResponseException(this, "Wrong length");
        }
        validate();
        // copyOfRange excludes its end index, so the 4 bytes at indices 8 to 11 become the hex
        // hash.
        this.hash = ByteHelper.toHexShortString(Arrays.copyOfRange(getData(), 8, 12));
    }
    
    public static MiuraResponseGetEmvKernelHashValues wrap(MiuraResponse miuraResponse) {
        return new MiuraResponseGetEmvKernelHashValues(miuraResponse);
    }

    public final String getHash() {
        return hash;
    }

    public final MposError getError() {
        return this.error;
    }
}
