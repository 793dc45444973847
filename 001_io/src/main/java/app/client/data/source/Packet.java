/*
 * Wraps one packet's bytes; the array is stored and returned uncopied.
 */
package app.client.data.source;

public class Packet {
	private final byte[] data;

	public Packet(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return this.data;
	}
}
