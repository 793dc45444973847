/*
 * Wraps a generic Miura response as a read-binary response, calling validate during construction
 * and exposing its data.
 */
package io.mpos.accessories.miura.messages.response;

public class MiuraResponseReadBinary extends MiuraResponse {

	private MiuraResponseReadBinary(MiuraResponse response) {
		super(response);
		validate();
	}

	/**
	 * The only way to create one, since the constructor is private.
	 */
	public static MiuraResponseReadBinary wrap(MiuraResponse response) {
		return new MiuraResponseReadBinary(response);
	}

	@Override
	public byte[] getData() {
		return super.getData();
	}
}
