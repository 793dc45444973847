/*
 * Checks the result of a P2PE initialise command. Status 0x10 goes on to validate(). Each code
 * from 0xE0 to 0xE5 throws with its own message, and any other code throws "Unknown error". No
 * data is stored, so a successful construction is the only sign of success.
 */
package io.mpos.accessories.miura.messages.response;

public class MiuraResponseP2PEInitialise extends MiuraResponse {

    private MiuraResponseP2PEInitialise(MiuraResponse wrap) {
        super(wrap);
        switch (wrap.getSWCode()) {
            case 0x10:
                break;
            case 0xE0:
                throw new MiuraResponseException(this, "P2PE: System file/certificate missing.");
            case 0xE1:
                throw new MiuraResponseException(this, "P2PE: Failed to generate RSA key");
            case 0xE2:
                throw new MiuraResponseException(this, "P2PE: Failed to load RSA key");
            case 0xE3:
                throw new MiuraResponseException(this, "P2PE: Failed to create RSA Certificate");
            case 0xE4:
                throw new MiuraResponseException(this, "P2PE: Failed to prepare output files");
            case 0xE5:
                throw new MiuraResponseException(this, "P2PE: Internal error, contact Miura Systems - this is very bad");
            default:
                throw new MiuraResponseException(this, "Unknown error");
        }
        validate();
    }

    public static MiuraResponseP2PEInitialise wrap(MiuraResponse miuraResponse) {
        return new MiuraResponseP2PEInitialise(miuraResponse);
    }
}
