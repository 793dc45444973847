package app.io.port;

import java.io.IOException;
import java.io.InputStream;

/**
 * A port on a stream: a read waits until the stream gives data; there is no timeout.
 */
public class StreamPort implements Port {
	private final InputStream stream;

	public StreamPort(InputStream stream) {
		this.stream = stream;
	}

	@Override
	public int read(byte[] buffer) {
		try {
			return this.stream.read(buffer);
		} catch (IOException e) {
			return -1;
		}
	}

	@Override
	public void setTimeout(int timeout) {
	}
}
