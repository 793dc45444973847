/*
 * Maps the status of a P2PE key import response to an error message. On success, errorMessage
 * stays null.
 */
package io.mpos.accessories.miura.messages.response;

public class MiuraResponseP2PEImport extends MiuraResponse {
	
	private String errorMessage;

	private MiuraResponseP2PEImport(MiuraResponse response) {
		super(response);
		// 16 is the same success code written as 0x10 in the other responses. Otherwise SW2 values
		// 0xe0 to 0xe6 each pick a specific message, and any other SW2 gives "Unknown error".
		if (response.getSWCode() != 16) {
			if (response.getSw2() == (byte) 0xe0) {
				this.errorMessage = "P2PE: HSM file(s) missing";
			} else if (response.getSw2() == (byte) 0xe1) {
				this.errorMessage = "P2PE: Failed to validate HSM.crt";
			} else if (response.getSw2() == (byte) 0xe2) {
				this.errorMessage = "P2PE: Failed to load RSA key";
			} else if (response.getSw2() == (byte) 0xe3) {
				this.errorMessage = "P2PE: Failed to validate transport key (kbpk files)";
			} else if (response.getSw2() == (byte) 0xe4) {
				this.errorMessage = "P2PE: Failed to install DUKPT key";
			} else if (response.getSw2() == (byte) 0xe5) {
				this.errorMessage = "P2PE: Failed to install the DUKPT initial key serial number";
			} else if (response.getSw2() == (byte) 0xe6) {
				this.errorMessage = "P2PE: Internal error, contact Miura Systems - this is very bad";
			} else {
				this.errorMessage = "Unknown error";
			}
		}
		// validate runs on failures too, after the message is chosen; the numeric and secure PAN
		// responses skip it on error.
		validate();
	}
	
	public static MiuraResponseP2PEImport wrap(MiuraResponse response) {
		return new MiuraResponseP2PEImport(response);
	}
	
	public final String getErrorMessage() {
		return this.errorMessage;
	}
}
