/*
 * Runs as a Runnable that streams packets taken from the shared ConnectionFactory to the
 * Connection's output stream, putting a one-byte zero ping first and between packets; interruption
 * resets the factory.
 */
package app.keepalive;

import app.client.data.source.ConnectionFactory;
import app.client.net.Connection;

import java.io.IOException;
import java.io.OutputStream;

public class KeepAliveSender implements Runnable {

	private ConnectionFactory dataSource;
	private OutputStream stream;
	
	public KeepAliveSender(){
		dataSource = ConnectionFactory.getInstance();
		dataSource.reset();
	}
	
	private void writeBytes(byte[] bytes) throws IOException{
		this.stream.write(bytes);
		this.stream.flush();
	}
	
	@Override
	public void run(){
		byte[] msg = new byte[1];
		byte[] buffer;
		// lastPing starts when run begins, so the first in-loop ping comes about 59 seconds after
		// the opening one, not straight away.
		long lastPing = System.currentTimeMillis();
		try {
			this.stream = Connection.getInstance().getOutputStream();
			writeBytes(msg);
			Thread.sleep(600);
			
			while(!Thread.currentThread().isInterrupted()){
				buffer = dataSource.nextPacket().getData();
				// send a single zero byte as keep-alive when more than 59 seconds have passed
				if (System.currentTimeMillis() - lastPing > 59000){
					writeBytes(msg);
					lastPing = System.currentTimeMillis();
					Thread.sleep(600);
				}
				writeBytes(buffer);
			}
			
		} catch (InterruptedException e){
			dataSource.reset();
		} catch (Exception e){
		}
	}
	
}
