package app.printer.connection;

/**
 * Sends a command that was written to the printer connection without a flush, while its answer is read.
 */
public class WriteTask implements Runnable {

	public WriteTask(byte[] command, int timeout) {
	}

	@Override
	public void run() {
		ConnectionFactory.getInstance().flush();
	}
}
