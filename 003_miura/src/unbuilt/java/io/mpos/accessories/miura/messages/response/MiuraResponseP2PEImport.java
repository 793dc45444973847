/*
 * Turns a failed P2PE import into a message instead of throwing. When the status code is not 0x10,
 * SW2 values 0xE0 to 0xE6 each select their own message, and any other SW2 gives "Unknown error".
 * On 0x10 the message stays null. validate() runs in both cases, after the message is set.
 */
package io.mpos.accessories.miura.messages.response;

public class MiuraResponseP2PEImport extends MiuraResponse {

    private String errorMessage;

    private MiuraResponseP2PEImport(MiuraResponse wrap) {
        super(wrap);
        if (wrap.getSWCode() != 0x10) {
            if (wrap.getSw2() == (byte) 0xE0) {
                errorMessage = "P2PE: HSM file(s) missing";
            } else if (wrap.getSw2() == (byte) 0xE1) {
                errorMessage = "P2PE: Failed to validate HSM.crt";
            } else if (wrap.getSw2() == (byte) 0xE2) {
                errorMessage = "P2PE: Failed to load RSA key";
            } else if (wrap.getSw2() == (byte) 0xE3) {
                errorMessage = "P2PE: Failed to validate transport key (kbpk files)";
            } else if (wrap.getSw2() == (byte) 0xE4) {
                errorMessage = "P2PE: Failed to install DUKPT key";
            } else if (wrap.getSw2() == (byte) 0xE5) {
                errorMessage = "P2PE: Failed to install the DUKPT initial key serial number";
            } else if (wrap.getSw2() == (byte) 0xE6) {
                errorMessage = "P2PE: Internal error, contact Miura Systems - this is very bad";
            } else {
                errorMessage = "Unknown error";
            }
        }
        validate();
    }

    public static MiuraResponseP2PEImport wrap(MiuraResponse miuraResponse) {
        return new MiuraResponseP2PEImport(miuraResponse);
    }

    /**
     * Null means the status code was 0x10.
     */
    public final String getErrorMessage() {
        return errorMessage;
    }
}
