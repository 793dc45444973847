package app.io.port;

import java.io.IOException;
import java.io.InputStream;

/**
 * A port on a stream that waits at most its timeout for data to come.
 */
public class TimeoutPort implements Port {
	private final InputStream stream;
	private int timeout;

	public TimeoutPort(InputStream stream) {
		this.stream = stream;
	}

	@Override
	public int read(byte[] buffer) throws InterruptedException {
		long deadline = System.currentTimeMillis() + this.timeout;
		try {
			while (this.stream.available() == 0) {
				if (System.currentTimeMillis() > deadline)
					return -1;
				Thread.sleep(10);
			}
			return this.stream.read(buffer, 0, Math.min(buffer.length, this.stream.available()));
		} catch (IOException e) {
			return -1;
		}
	}

	@Override
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
