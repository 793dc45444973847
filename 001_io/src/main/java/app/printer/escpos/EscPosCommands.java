/*
 * Builds printer command sequences as new three-byte arrays. Each public method passes its own
 * fixed prefix byte and code byte to buildCommand, which appends the caller's integer as the third
 * byte.
 */
package app.printer.escpos;

/*
    ESC/POS implementation
*/
public class EscPosCommands {
	private byte[] header = {0x1d, 0x53, 0x4d, 0x01, 0x31};
	
	public byte[] realtimeStatus(int r) {
		// For r = 5 this returns {0x10, 0x04, 0x05}.
		return buildCommand((byte) 0x10, (char) 0x04, r); 
	}
	
	public byte[] selectPrintMode (int mode) {
		return buildCommand((byte) 0x1b, (char) 0x21, mode);
	}
	
	public byte[] setUnderline (int mode) {
		return buildCommand((byte) 0x1b, (char) 0x2d, mode);
	}
	
	public byte[] setBold (int mode) {
		return buildCommand((byte) 0x1b, (char) 0x45, mode);
	}
	
	public byte[] feedPaper (int nPixels) {
		return buildCommand((byte) 0x1b, (char) 0x4a, nPixels);
	}
	
	public byte[] selectFont (int mode) {
		return buildCommand((byte) 0x1b, (char) 0x4d, mode);
	}
	
	public byte[] setJustification (int align) {
		return buildCommand((byte) 0x1b, (char) 0x61, align);
	}
	
	public byte[] feedLines (int n) {
		return buildCommand((byte) 0x1b, (char) 0x64, n);
	}
	
	public byte[] setCharacterSize (int size) {
		return buildCommand((byte) 0x1d, (char) 0x21, size);
	}
	
	public byte[] printRasterImage (int mode) {
		return buildCommand((byte) 0x1d, (char) 0x2f, mode);
	}
	
	public byte[] setInvertColors (int mode) {
		return buildCommand((byte) 0x1d, (char) 0x42, mode);
	}
	
	/**
	 * The parameter keeps only its low eight bits and is not range-checked: 300 becomes 44, and -1
	 * becomes 0xFF. Each call returns a new array, so a caller can change its copy without
	 * affecting later commands.
	 */
	private byte[] buildCommand(byte prefix, char code, int param) {
		byte[] response = {prefix, (byte) code, (byte) param};
		return response;
	}
}
