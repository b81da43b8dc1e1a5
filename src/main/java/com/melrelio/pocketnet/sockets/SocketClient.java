package com.melrelio.pocketnet.sockets;

import android.content.Intent;

import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.services.IntentQueue;

import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Operates a socket client to communicate with TaxiLinQ,
 * using TCP. Items to note:
 * 
 * - A ping message is sent to the hub every 10
 *   seconds, to ensure that the socket connection is still alive.
 * - A modem signal request is sent to the hub every 15 seconds.
 * - Whenever data is received from the hub, the last update time is reset.
 * - Received data is queued on the input queue for the SocketStreamHandler.
 * - When the connection ends, the helpers are stopped and an
 *   IO_HUB_DISCONNECTED intent is sent.
 * 
 */
public class SocketClient implements Runnable  {

	private static final String TAG = SocketClient.class.getCanonicalName();
	private static final int SOCKET_MODEM_POLLER_MS = 15000; 
	private static final int SOCKET_PING_PUMP_MS = 10000; 
	private static final int SOCKET_WRITE_PUMP_MS = 100; 
	private static final int SOCKET_READ_PUMP_MS = 100; 
	private static final int SOCKET_CONNECT_TIMEOUT_MS = 5000; 
	private static final int SOCKET_READ_TIMEOUT_MS = 15000;
	private static final int SOCKET_LINGER_TIME_SEC = 2;
	private static final boolean SOCKET_LINGER = false;
	private static final boolean SET_TCP_NO_DELAY = true;
	private static final boolean SOCKET_KEEP_ALIVE = false;
	
	/**
	 * Set at class load so the monitor sees a fresh time before any data arrives. The queues and
	 * executors are static, so all SocketClient instances share them.
	 */
	private static long lastUpdateTimeMillis = System.currentTimeMillis();
	private static LinkedBlockingQueue<String> outputQueue = new LinkedBlockingQueue<String>();
	private static LinkedBlockingQueue<String> inputQueue = new LinkedBlockingQueue<String>();
	private static ScheduledExecutorService modemPoller;
	private static ScheduledExecutorService pingPump;
	private static ScheduledExecutorService writePump;	
	private static ScheduledExecutorService readPump;
	private String host = "";
    private int port;
    private OutputStream outStream;
    Socket client = null;
   
    /**
     * Null is dropped. The queue is unbounded, so this never blocks, and the write pump sends
     * messages in FIFO order.
     */
    public static void sendMsgOnSocket(String msg) {
    	if (msg != null) {
    		outputQueue.add(msg);	
    	}
    }
    
	public SocketClient(String host, int port) {
    	this.host = host;
    	this.port = port;
    }
    
	public void run() {
		this.startSocketClient(new InetSocketAddress(host, port));
		AppLog.d(TAG, "SocketClient thread complete");
	}
    
    /**
     * Also called from the finally block of startSocketClient, so every ended connection,
     * including a failed connect, sends IO_HUB_DISCONNECTED. Closing an already closed socket has
     * no effect.
     */
    public void shutdown() {
    	AppLog.d(TAG, "Shutting down SocketClient helpers");
    	this.stopWritePump();
    	this.stopReadPump();
    	this.stopPingPump();
    	this.stopModemPoller();
    	
    	if (this.client != null) {
    		try { this.client.close(); } catch(Exception e) {}
    	}
    	
    	this.sendDisconnectedMessage();
    }
    
    private void sendDisconnectedMessage() {
		Intent intent = IntentFactory.getIntent(IntentAction.IO_HUB_DISCONNECTED);
		IntentQueue.getInstance().offerIntent(intent);
    }
    
    private void startSocketClient(InetSocketAddress address) {
		client = null;
		BufferedInputStream bis = null;
		
		try {
			AppLog.d(TAG, "Attempting socket connection to " + host + ", on port " + port);
			
			// Connect a TCP socket to the specified address, will throw exception if connection fails
			client = new Socket();
			// With linger off, close returns at once and the linger time is ignored. Keep-alive is
			// also off, so a dead link shows up only through the read timeout and the monitor.
			client.setSoLinger(SOCKET_LINGER, SOCKET_LINGER_TIME_SEC);
			// If no byte arrives for 15 s, read throws SocketTimeoutException, and the general
			// catch ends the connection.
			client.setSoTimeout(SOCKET_READ_TIMEOUT_MS);
			client.setTcpNoDelay(SET_TCP_NO_DELAY);
			client.setKeepAlive(SOCKET_KEEP_ALIVE);
			// Options are set before connect, which gives up after 5 s.
			client.connect(address, SOCKET_CONNECT_TIMEOUT_MS);
			
			// Read out messages using a buffered input stream
			bis = new BufferedInputStream(client.getInputStream());
			this.outStream = client.getOutputStream();
			
			// Start the helper threads used for socket comm (read pump, write pump,
			// ping pump and modem signal poller) and register with the hub
			this.initializeSocketHelpers();
			
			// Monitor socket stream forever, until TCP/IP connection is terminated
			// or the thread gets interrupted
			byte[] buffer = new byte[1024];
			int bytesRead;
			// The interrupt is checked only after read returns, so it takes effect at the next
			// data or at the read timeout. Thread.interrupted also clears the flag.
			while ( (bytesRead = bis.read(buffer)) != -1 &&
					client.isConnected() &&
					!Thread.interrupted() ) {
				
				// A read returns whatever bytes have arrived, so one queued string may hold part
				// of a framed message or several messages.
				inputQueue.add(new String(buffer, 0, bytesRead));
				
				// Update the last socket update time, this is used by 
				// the watchdog to determine if the connection needs to be restarted
				this.updateLastUpdateTimeMillis(System.currentTimeMillis());
			}
		} catch (InterruptedException e) {
			AppLog.w(TAG, "SocketClient interrupted");
		} catch (Exception e ) {
			AppLog.e(TAG, "Caught in startSocketClient - " + e);
		} finally {
			try {
				if (bis != null) { bis.close(); }
				if (client != null) { client.close(); }
			} catch (Exception e) {}
			
			this.shutdown();
		}
    }

	/**
	 * The order matters: startWritePump clears outputQueue, so hub messages must be queued after
	 * it. The single write thread then sends them in order, unregister before register and
	 * unsubscribe before subscribe.
	 */
	private void initializeSocketHelpers() throws Exception {
		this.startReadPump();
		this.startWritePump();
		this.unregisterWithIoHub();
		this.registerWithIoHub();
		this.unsubscribeEvents();
		this.subscribeEvents();
		this.getHubMacAddress();
		this.startPingPump();
		this.startModemPoller();	
    }
     
    private class SocketWritePump implements Runnable {

		/**
		 * Throwable is caught because scheduleWithFixedDelay suppresses all later runs once a task
		 * throws. At most one message is sent per 100 ms tick.
		 */
		public void run() {
			try {
				// Get message from queue and send to hub
				String msg = outputQueue.poll();
				if ((msg != null) && (client.isConnected())) {
				
					// Frame the message between STX and ETX bytes
					byte[] msgBytes = msg.getBytes();
					// The frame is the message bytes plus two. A 5-byte message becomes 7 bytes:
					// 0x02, the 5 bytes, then 0x03. The length counts encoded bytes, not
					// characters.
					ByteBuffer bbuf = ByteBuffer.allocate(msgBytes.length + 2);
					
					bbuf.put((byte) TaxiLinqMsg.STX);
					bbuf.put(msgBytes);
					bbuf.put((byte) TaxiLinqMsg.ETX);
						
					outStream.write(bbuf.array());
					outStream.flush();
				}
		    } catch (Exception e) {
	    		AppLog.e(TAG, "SocketWritePump exception: " + e);
		    } catch (Throwable e) {
	    		AppLog.e(TAG, "SocketWritePump failure: " + e);
		    }
		}
    }
    
    /**
     * Clearing drops messages left from an earlier connection. stopWritePump shuts down only the
     * executor assigned here most recently.
     */
    private void startWritePump() {
		try {
			// Create a socket write pump if possible, and replace
			// any existing instance
			outputQueue.clear();
			writePump = Executors.newSingleThreadScheduledExecutor();
			AppLog.i(TAG, "TaxiLinQ write pump starting");
			writePump.scheduleWithFixedDelay(new SocketWritePump(), 0, SOCKET_WRITE_PUMP_MS, TimeUnit.MILLISECONDS);
		} catch(Exception e) { 
			e.printStackTrace();
			AppLog.e(TAG, "Could not start socket write pump - " + e);
		}
    }
    
    /**
     * Clearing drops chunks left from an earlier connection. Each tick handles at most one queued
     * chunk.
     */
    private void startReadPump() {
		try {
			// Create a socket read pump if possible, and replace
			// any existing instance
			inputQueue.clear();
			readPump = Executors.newSingleThreadScheduledExecutor();
			AppLog.i(TAG, "TaxiLinQ read pump starting");
			readPump.scheduleWithFixedDelay(new SocketStreamHandler(), 0, SOCKET_READ_PUMP_MS, TimeUnit.MILLISECONDS);
		} catch(Exception e) { 
			e.printStackTrace();
			AppLog.e(TAG, "Could not start socket read pump - " + e);
		}
    }

    private void startPingPump() {
		try {
			// Create a socket pump if possible, and replace
			// any existing instance
			pingPump = Executors.newSingleThreadScheduledExecutor();
			AppLog.i(TAG, "TaxiLinQ write pump starting");
			pingPump.scheduleWithFixedDelay(new SocketPingPump(), 0, SOCKET_PING_PUMP_MS, TimeUnit.MILLISECONDS);
		} catch(Exception e) { 
			e.printStackTrace();
			AppLog.e(TAG, "Could not start socket write pump - " + e);
		}
    }
  
    private void startModemPoller() {
		try {
			// Create a modem signal poller if possible, and replace
			// any existing instance
			modemPoller = Executors.newSingleThreadScheduledExecutor();
			AppLog.i(TAG, "TaxiLinQ modem poller starting");
			modemPoller.scheduleWithFixedDelay(new ModemSignalPoller(), 0, SOCKET_MODEM_POLLER_MS, TimeUnit.MILLISECONDS);
		} catch(Exception e) { 
			AppLog.e(TAG, "Problem when starting modemSignalPoller - " + e.getMessage());
		}
    }
    
    
    /*
     * These methods are used to communicate with the TaxiLinQ hub
     */
    private void unregisterWithIoHub() throws Exception {
		String msg = TaxiLinqMsg.unregister();
		sendMsgOnSocket(msg);	    		
    }
    
    private void registerWithIoHub() throws Exception {
		String msg = TaxiLinqMsg.register();
		sendMsgOnSocket(msg);	    		
    }
    
    private void unsubscribeEvents() throws Exception {
		String msg = TaxiLinqMsg.unsubcribe();
		sendMsgOnSocket(msg);	    		
    }
    
    private void subscribeEvents() throws Exception {
		String msg = TaxiLinqMsg.subcribe();
		sendMsgOnSocket(msg);	    		
    }
    
    private void getHubMacAddress() throws Exception {
		String msg = TaxiLinqMsg.getHubMacAddr();
		sendMsgOnSocket(msg);	    		
    }
    
    /**
     * shutdownNow interrupts a running task and cancels the schedule. The executor cannot be
     * reused, so each connection creates a new one.
     */
    private void stopWritePump() {
    	try {
    		if (writePump != null) {
    			writePump.shutdownNow();
    			AppLog.d(TAG, "Write pump terminated");	
    		}
    	} catch (Exception e) {
       		AppLog.e(TAG, "Could not stop write pump - " + e);  		
       	}
    }
   
    private void stopReadPump() {
    	try {
    		if (readPump != null) {
    			readPump.shutdownNow();
    			AppLog.d(TAG, "Read pump terminated");	
    		}
    	} catch (Exception e) {
       		AppLog.e(TAG, "Could not stop read pump - " + e);  		
       	}
    }
    
    private void stopPingPump() {
    	try {
    		if (pingPump != null) {
    			pingPump.shutdownNow();
    			AppLog.d(TAG, "Ping pump terminated");	
    		}
    	} catch (Exception e) {
       		AppLog.e(TAG, "Could not stop ping pump - " + e);  		
       	}
    }
    
    private void stopModemPoller() {
    	try {
    		if (modemPoller != null) {
    			modemPoller.shutdownNow();
    			AppLog.d(TAG, "Modem poller terminated");	
    		}
    	} catch (Exception e) {
       		AppLog.e(TAG, "Could not stop modem poller - " + e);  		
       	}
    }
    
    /**
     * This task sends a socket ping message periodically 
     * to ensure the TCP/IP connection is still alive
     * 
     */
    private class SocketPingPump implements Runnable {
    	/**
    	 * Runs at once, then every 10 s after each run ends. Throwable is caught so one failure
    	 * does not cancel later pings.
    	 */
    	public void run() {
	    	try {	
	    		if (client.isConnected()) {
		    		String msg = TaxiLinqMsg.ping();
					sendMsgOnSocket(msg);	    			
	    		}
	    	} catch (Exception e) {
	    		AppLog.e(TAG, "SocketPingPump exception: " + e);
		    } catch (Throwable e) {
	    		AppLog.e(TAG, "SocketPingPump failure: " + e);
		    }
	    }
	}
    
    /**
     * This task sends modem signal message periodically. Replies are returned
     * asynchronously.
     * 
     */
    private class ModemSignalPoller implements Runnable {
    	/**
    	 * Runs at once, then every 15 s; replies come back through the input queue.
    	 */
    	public void run() {
	    	try {
	    		if ( client.isConnected()) {
		    		String msg = TaxiLinqMsg.getModemSignal();
					sendMsgOnSocket(msg);
	    		}
	    	} catch (Exception e) {
	    		AppLog.e(TAG, "ModemPoller exception: " + e);
		    } catch (Throwable e) {
	    		AppLog.e(TAG, "ModemPoller failure: " + e);
		    }
	    }
    }
    
	public static void updateLastUpdateTimeMillis(long timeMillis) {
		SocketClient.lastUpdateTimeMillis = timeMillis;
	}
	
	public static long getLastUpdateTimeMillis() {
		return lastUpdateTimeMillis;
	}
	
	public static void setLastUpdateTimeMillis(long lastUpdateTimeMillis) {
		SocketClient.lastUpdateTimeMillis = lastUpdateTimeMillis;
	}
	
	/**
	 * Returns the live shared queue, not a copy; SocketStreamHandler polls it.
	 */
	public static LinkedBlockingQueue<String> getInputQueue() {
		return inputQueue;
	}

}
