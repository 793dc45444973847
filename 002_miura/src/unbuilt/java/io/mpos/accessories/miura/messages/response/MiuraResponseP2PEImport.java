/*
 * Maps a failed P2PE import reply to a readable message chosen by SW2 (0xE0 through 0xE6, or
 * "Unknown error"). On SW code 0x10 errorMessage stays null, so callers can treat null as success.
 */
package io.mpos.accessories.miura.messages.response;

public class MiuraResponseP2PEImport extends MiuraResponse {

	private String errorMessage;

	private MiuraResponseP2PEImport(MiuraResponse miuraResponse) {
		super(miuraResponse);
		// Only SW2 is compared; SW1 plays no part in choosing the message.
		if (miuraResponse.getSWCode() != 0x10) {
			// there was some error
			if (miuraResponse.getSw2() == (byte) 0xe0) {
				errorMessage = "P2PE: HSM file(s) missing";
			} else if (miuraResponse.getSw2() == (byte) 0xe1) {
				errorMessage = "P2PE: Failed to validate HSM.crt";
			} else if (miuraResponse.getSw2() == (byte) 0xe2) {
				errorMessage = "P2PE: Failed to load RSA key";
			} else if (miuraResponse.getSw2() == (byte) 0xe3) {
				errorMessage = "P2PE: Failed to validate transport key (kbpk files)";
			} else if (miuraResponse.getSw2() == (byte) 0xe4) {
				errorMessage = "P2PE: Failed to install DUKPT key";
			} else if (miuraResponse.getSw2() == (byte) 0xe5) {
				errorMessage = "P2PE: Failed to install the DUKPT initial key serial number";
			} else if (miuraResponse.getSw2() == (byte) 0xe6) {
				errorMessage = "P2PE: Internal error, contact Miura Systems - this is very bad";
			} else {
				errorMessage = "Unknown error";
			}
		}
		// parseTlvs runs on both the success and the error path, after the message has been
		// chosen.
		parseTlvs();
	}

	public static MiuraResponseP2PEImport wrap(MiuraResponse miuraResponse) {
		return new MiuraResponseP2PEImport(miuraResponse);
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
