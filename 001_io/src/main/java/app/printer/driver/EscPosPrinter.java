package app.printer.driver;

import app.io.port.Port;
import app.io.port.StreamPort;
import app.io.port.TimeoutPort;
import app.printer.connection.ConnectionFactory;
import app.printer.connection.SerialReader;
import app.printer.connection.WriteTask;
import app.printer.escpos.EscPosCommands;

import java.io.UnsupportedEncodingException;

/**
 * Drives an ESC/POS printer through the shared ConnectionFactory, sending commands and reading
 * back status bytes; the VISCII encoding is handled by a separate TextWriter path.
 */
public class EscPosPrinter  {
	private TextWriter textWriter;	
	protected EscPosCommands commands;
	protected ConnectionFactory connection;

	private final byte[] lineFeedByte = {0x0A}; 
	
	/**
	 * Last status reported by the printer, set by {@link #queryStatus(int, boolean)}.
	 */
	private int lastStatus;
	
	private int timeout = 5000;

	private String encoding;
	private Port port;
	private boolean viscii;
	private final String language = "ESC/POS";
	private boolean usbDeviceNotFound;
	/*
	 * Char and print constants
	 */
	private final int charWidth = 4;
	private final int charHeight = 4;
	private final int charsPerLine = 12;
	private final int printWidth = 96;
	
	private static byte statusResetMask = 0x00;
	private static byte statusErrorMask = 0x42;
	private static byte statusQuestionMask = 0x00;
	
	private static long timeoutWaitCommand = 2000;
	private int retryCount = 0;
			
	private byte statusByte = 0x00;
	private int bytesRead = 0;
	
	private boolean connected = false;
	
	private boolean opened = false;
	
	private boolean busy = false;
	
	private byte[] serialInitSequence = {0x1b, 0x5b, 0x49, 0x01 } ; 
	
	private byte[] command = {0x1b, 0x5b, 0x49, 0x00} ;
	
	/**
	 * Despite the name, this reads a reply into buffer: with no port it uses a SerialReader with
	 * the current timeout, and it returns -1 for a port that is neither a StreamPort nor a
	 * TimeoutPort.
	 */
	private int writeBytes(byte[] buffer) throws InterruptedException {
		if (this.port == null) {
			SerialReader reader = new SerialReader(this.timeout);
			return reader.read(buffer);
		}
	
		if (this.port instanceof StreamPort){ return this.port.read(buffer); }

		if (this.port instanceof TimeoutPort){
			this.port.setTimeout(this.timeout);
			return this.port.read(buffer);			
		}
		
		return -1;
	}
	
	public EscPosPrinter () {
		this("ISO-8859-1");
	}

	/**
	 * Construction already writes to the connection, because the non-VISCII branch sends the UTF-8
	 * mode command.
	 */
	public EscPosPrinter (String encoding) {
		// VISCII is sent as ISO-8859-1 and never calls setUtf8Mode, so the printer keeps its
		// earlier mode.
		if (encoding.equalsIgnoreCase("VISCII")) {
			this.encoding = "ISO-8859-1";
			this.commands = new EscPosCommands();
			this.connection = ConnectionFactory.getInstance();
			this.textWriter = new TextWriter(this.connection);
			this.viscii = true;
		}
		else{
			this.encoding = encoding;
			this.commands = new EscPosCommands();
			this.connection = ConnectionFactory.getInstance();
			this.textWriter = new TextWriter(encoding, this.connection);
			setUtf8Mode(encoding);	
			this.viscii = false;
		}
	}
	
	/**
	 * Sends ESC X n with n = 1 only for UTF-8, matched case-insensitively, and n = 0 for any other
	 * encoding.
	 */
	private void setUtf8Mode (String encoding) {
		byte[] invertOff = { 0x1b, 0x58, 0x00};		
		if (encoding.equalsIgnoreCase("UTF-8")) {
			invertOff[2] = (byte) 1; 
		}
		else {
			invertOff[2] = (byte) 0; 
		}
		this.connection.write(invertOff);	
	}
	

	 /**
	 * Set the encoding for the String parameter of {@link #printText(String)}
	 * @param encoding The encoding to use for the output stream
	 */
	public void setEncoding(String encoding) {
		// Switching to VISCII keeps the existing TextWriter and only flips the flag.
		if (encoding.equalsIgnoreCase("VISCII")) {
			this.encoding = "ISO-8859-1";
			this.viscii = true;
		}
		else {
			this.encoding = encoding;
			this.textWriter = new TextWriter (encoding, this.connection);
			setUtf8Mode(encoding);
			this.viscii = false;
		}
	}
	
	/**
	 * Print text using the current encoding
	 * @param text Text to print 
	 * @throws UnsupportedEncodingException The given encoding is not valid
	 */
	public void printText(String text) throws UnsupportedEncodingException{
		if (this.viscii)
		{
			this.textWriter.printViscii(text);		
		}
		else
			this.textWriter.print(text);
	}
	
	/**
	 * Feed one or more lines
	 * @param lines Number of lines
	 */
	public void feedLines(int lines) {
		// Zero or a negative count sends nothing; otherwise one 0x0A byte is written per line.
		for (int cont = 0; cont < lines; cont++)
			this.connection.write(this.lineFeedByte);
	}

	
	/**
	 * Query the printer for status, using a default 5000ms timeout
	 * @return -1 if error, 0 if ok, or 100 if more than one byte was received
	 */
	public int readStatus(){
		// This also resets the shared timeout field that later reads use.
		this.timeout = 5000;
		return this.readStatusWithRetry(this.timeout);
	}
	
	/**
	 * Query the printer for status, with an specific timeout to read the status and retry if error
	 * @param timeout
	 * @return -1 if error, 0 if ok, or 100 if more than one byte was received
	 */
	public int readStatusWithRetry(int timeout){
		// The loop stops after three retries or as soon as a query leaves lastStatus at 0,
		// including on -1 results. It returns the status from the last attempt.
		int contRetry = 0;
		int status = 0;
		do {
			status = queryStatus(timeout, false);

			switch(status) {
			case 100: {
				contRetry++;
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			}
			default: {
				if (this.lastStatus != 0) {
					contRetry++;
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				else
					contRetry = 3;
				break;
			}
			}
		}
		while(contRetry != 3);
		
		return status;
	}
	
	/**
	 * Query the printer for status, using an user defined timeout for reading
	 * @param timeout
	 * @return -1 if error, 0 if ok, or 100 if more than one byte was received;
	 * the status itself is available through {@link #getLastStatus()}
	 */
	public int queryStatus(int timeout, boolean askOfflineCause){
		/**
		 * read operation executor
		 */
		Thread readerThread = null;
		byte[] autoStatusCommand = {0x1d, 0x61, 0x00};
		if(this.usbDeviceNotFound)
			return -1;
			this.timeout = timeout;	
			// Cleared first so a failed or multi-byte read never reports a stale status.
			this.lastStatus = 0;
			
			byte[] buffer = new byte[64];
			int read = -1;
			
			this.connection.write(commands.realtimeStatus(5), false);
			
			/*
			 * Check if it's correct to read the port (using the Thread or directly)
			 */		
			try {
				// The 200 ms pause gives the printer time to answer before reading. With no port,
				// a WriteTask runs alongside the read and is interrupted once the read returns.
				Thread.sleep(200);
				if (this.port == null) {
					readerThread = new Thread(new WriteTask(commands.realtimeStatus(5), timeout));
					readerThread.start();
				}
				read = this.writeBytes(buffer);
				
				/*
				 * Interrupt read operation if it's executing
				 */	
				if (readerThread != null && readerThread.isAlive())
					readerThread.interrupt();
				/*
				 * if status is negative assume a timeout
				 */
				if (read < 0)
					return -1;
			} 
			catch (Exception e2) {
				return -1;
			}
		
			
			if (read > 0) {
				
				// A reply longer than one byte is treated as ambiguous: 100 is returned with
				// lastStatus 0.
				if(read > 1){
					this.lastStatus = 0;
					return 100;
				}
				else	
					this.lastStatus = buffer[read - 1];
				
				if (this.lastStatus != 0){
					return 0;
				}		
					
				else{
					if(!askOfflineCause){
						autoStatusCommand[2] = 0;
						this.connection.write(autoStatusCommand, false);	
					}
					else{
						autoStatusCommand[2] = (byte)255;	
						if(this.usbDeviceNotFound)
							return -1;

						byte[] bufferAux = new byte[64];
						int readAux = -1;

						this.connection.write(autoStatusCommand, false);
						/*
						 * Check if it's correct to read the port (using the Thread or directly)
						 */		
						try {
							Thread.sleep(200);
							if (this.port == null) {
								readerThread = new Thread(new WriteTask(autoStatusCommand, this.timeout));
								readerThread.start();
							}
							readAux = this.writeBytes(bufferAux);
							
							/*
							 * Interrupt read operation if it's executing
							 */	
							if (readerThread != null && readerThread.isAlive())
								readerThread.interrupt();
							/*
							 * if status is negative assume a timeout
							 */
							if (readAux < 0){
								return -1;
							}
						} 
						catch (Exception e2) {
							return -1;
						}
						
						// The cause is taken from the tail of the reply. With 4 bytes read, bit
						// 0x20 of byte 0 gives 16 and any of bits 0x1C in byte 2 gives 32.
						// Paper-out overrides cover-open when both are set.
						if(readAux >= 4){
							boolean coverOpen = (bufferAux[readAux - 4] & 32) > 0;
							boolean paperOut = (bufferAux[readAux - 2] & 28) > 0;
							
							if(coverOpen)
								this.lastStatus = 16;
							if(paperOut)
								this.lastStatus = 32;
							
						}
						else
							return -1;
					}
				}
			}
			else{
				this.lastStatus = 0;
				return -1;
			}
		
		return 0;
	}
	
	public int getLastStatus(){
		return this.lastStatus;
	}
	
}
