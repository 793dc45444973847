package app.io.port;

/**
 * A port that the printer's answers are read from.
 */
public interface Port {

	/**
	 * Reads what the port has into the buffer.
	 * @return the number of bytes read, or -1 when nothing came
	 */
	int read(byte[] buffer) throws InterruptedException;

	void setTimeout(int timeout);
}
