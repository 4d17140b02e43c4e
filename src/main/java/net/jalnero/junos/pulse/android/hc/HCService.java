/*
 * Runs a bound Android service that drives a host checker started through HttpNar and reached over
 * a local socket. onCreate starts the checker on a thread, and the running flag keeps that to one
 * start. Clients bind and talk through ClientMessageHandler. sendCommand connects to the port read
 * from a file and writes a command line; for "start" it also writes the parameter, user agent,
 * host and cookie lines, then waits for a status reply that sets the DSPREAUTH cookie and fills
 * handshakeResults. The handler and HandshakeTask set url, params, userAgent and host before
 * sendCommand("start") reads them.
 */
package net.jalnero.junos.pulse.android.hc;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

import net.jalnero.hostchecker.nar.http.HttpNar;
import net.jalnero.hostchecker.Util;
import net.jalnero.junos.pulse.android.AppState;
import net.jalnero.junos.pulse.android.core.FileLogger;
import net.jalnero.junos.pulse.android.data.JunosDbAdapter;
import net.jalnero.junos.pulse.android.error.ErrorUtils;

public class HCService extends Service {

	/**
	 * These codes match the literal case values in ClientMessageHandler and the 3 that
	 * HandshakeTask sends; changing one here does not change those.
	 */
	private static int MSG_REGISTER_CLIENT = 1;
	private static int MSG_UNREGISTER_CLIENT = 2;
	private static int MSG_RESULT = 3;
	private static int MSG_STOP_SERVICE = 4;
	private static int statusCode;

	/**
	 * Result codes from sendCommand and waitForHandshake; 0 means success and is set only in
	 * waitForHandshake.
	 */
	private static int RESULT_PENDING = 1;
	private static int RESULT_ERROR = 2;
	private static int RESULT_FAILED = 3;

	private static int TIMEOUT_SECONDS = 60;

	private static final int HTTP_OK = 200;
	private static String PORT_FILE_NAME = "narport.txt";
	public static String LOG_TAG = "HCService";
	/**
	 * Set true when the checker thread starts and false only by ServiceStopTask after stop is
	 * sent; being static, it outlives a service instance.
	 */
	static Boolean running = false;
	public String userAgent;

	private JunosDbAdapter database;

	private final ClientMessageHandler messageHandler = new ClientMessageHandler(
			this);
	private Messenger serviceMessenger = new Messenger(this.messageHandler);
	/**
	 * Reply messenger of the registered client; non-null marks a client as registered, and
	 * HandshakeTask sends its result here.
	 */
	Messenger clientMessenger = null;

	String url = null;
	/**
	 * Key/value pairs from the DeleteSession line; cleared and reused on the next handshake,
	 * nulled by an unregister.
	 */
	Bundle handshakeResults = null;
	String params = null;

	String locale = "en";

	String host = null;

	/**
	 * Waits through HttpNar.waitFor, passing the timeout in milliseconds, then checks ready()
	 * once. It reads a status line, a line it skips, the DSPREAUTH value and an optional
	 * DeleteSession line. Returns 0 on status 200, RESULT_FAILED on another code, RESULT_PENDING
	 * if nothing is ready or the wait is interrupted, and RESULT_ERROR on any exception, such as a
	 * missing or non-numeric status line.
	 */
	private int waitForHandshake(InputStream inS, long toSeconds) {
		boolean receivedStatus = false;
		int result = RESULT_PENDING;
		try {
			BufferedReader bR = new BufferedReader(new InputStreamReader(inS));
			try {
				HttpNar.waitFor(1000L * toSeconds);
				if (bR.ready()) {
					String respCode = bR.readLine();
					int rCode = Integer.parseInt(respCode);
					if (HTTP_OK == rCode) {
						receivedStatus = true;
						// The line after the status is read only to move past it.
						String line = bR.readLine();
						String dspRpl = bR.readLine();
						FileLogger.debug("HCService: setting DSPREAUTH cookie ");
						CookieManager cookieManager = CookieManager
								.getInstance();
						// The cookie is scoped to /dana-na/ on the client URL; the next "start"
						// reads it back through getCookies.
						cookieManager.setCookie(url, "DSPREAUTH=" + dspRpl
								+ "; path=/dana-na/; Secure");
						line = bR.readLine();
						// A DeleteSession line replaces any earlier results with its ";"-separated
						// key=value pairs. A token without "=" throws, and the
						// call then returns RESULT_ERROR.
						if (line != null && line.startsWith("DeleteSession")) {
							if (handshakeResults != null) {
								handshakeResults.clear();
							} else {
								handshakeResults = new Bundle();
							}
							for (String token : line.split(";")) {
								String[] values = token.split("=");
								handshakeResults.putString(values[0].trim(),
										values[1].trim());
							}
						}
						FileLogger.debug("HCService: getHandshakeResults done");
						ErrorUtils.saveStatus("HCService: Handshake is done", 0,
								getApplicationContext(),
								(AppState) getApplicationContext());
						// 0 means the handshake succeeded
						result = 0;
					} else {
						ErrorUtils.saveStatus(
								"HCService: TNCC returned with bad response code: "
										+ rCode, 0, getApplicationContext(),
								(AppState) getApplicationContext());
						FileLogger.debug("HCService: TNCC returned with bad response code: "
								+ rCode);
						result = RESULT_FAILED;
						receivedStatus = true;
					}
				} else {
					FileLogger.debug("HCService: No handshake results yet; waiting for TNCC to respond");
				}
			} catch (InterruptedException e) {
				FileLogger.errorLog(e.toString());
				ErrorUtils.saveStatus(
						"HCService: Wait for handshake results intruppted", 0,
						getApplicationContext(),
						(AppState) getApplicationContext());
			}
			// Covers both the not-ready case and the interrupted wait.
			if (receivedStatus == false) {
				FileLogger.debug("HCService: TNCC did not respond in "
						+ toSeconds + " seconds; giving up");
				result = RESULT_PENDING;
			}
		} catch (Exception e) {
			result = RESULT_ERROR;
		}
		return result;
	}

	/**
	 * Returns the cookie string the WebView CookieManager holds for url, or null if there is none
	 * or the lookup throws; a throw also saves a status.
	 */
	private String getCookies(String url) {
		String DSPreauth = null;
		try {
			CookieManager cookieManager = CookieManager.getInstance();
			DSPreauth = cookieManager.getCookie(url);
		} catch (Exception e) {
			ErrorUtils.saveStatus("Getcookies failed", 1,
					getApplicationContext(), (AppState) getApplicationContext());
		}
		return DSPreauth;
	}

	/**
	 * Each call opens its own socket to the checker. For "start" it returns the handshake code;
	 * for any other command it returns 0 once the line is written, and close flushes it. Any
	 * exception returns RESULT_ERROR.
	 */
	final int sendCommand(String cmd) {
		int result = 0;
		Socket sock = null;
		try {
			sock = connectToNarSocket();
			PrintWriter writer = new PrintWriter(sock.getOutputStream());
			writer.println(cmd);
			if (cmd.equals("start")) {
				String host = this.host;
				String key = "url_default";
				String value = null;
				String DSPreauth = getCookies(url);
				if (null != DSPreauth) {
					String[] cookieArray = DSPreauth.split(";");
					// Walks the cookies from last to first, so a name that appears twice keeps its
					// earliest value: "DSPREAUTH=x; DSPREAUTH=y" gives x.
					for (int index = cookieArray.length; index > 0; index--) {
						String temp = cookieArray[index - 1].trim();
						// The value is cut by the length of the name, taking the cookie to start
						// with it: "DSPREAUTH=abc" gives "abc".
						if (temp.contains("DSPREAUTH")) {
							value = new String(temp.substring("DSPREAUTH=".length()));
						}
						if (temp.contains("DSSIGNIN")) {
							key = new String(temp.substring("DSSIGNIN=".length()));
						}
					}
				}
				// Without a DSPREAUTH value the Cookie line is sent empty; key stays "url_default"
				// unless a DSSIGNIN cookie was found.
				if (DSPreauth == null || value == null) {
					DSPreauth = new String("");;
				} else {
					DSPreauth = value;
				}

				// A null value prints as "null" after its prefix, because of the string
				// concatenation.
				writer.println("Parameter0" + singleLine(this.params));
				
				writer.println("User-Agent:"+singleLine(userAgent));
				writer.println("IC=" + singleLine(host));
				writer.println("Cookie=" + singleLine(DSPreauth));
				writer.println("DSSIGNIN=" + singleLine(key));
				writer.flush();

				// process_timeout is read as minutes and one more is added: process_timeout=2
				// gives (2+1)*60 = 180 seconds.
				String toSecsStr = Util.parseProperties(this.params)
						.getProperty("process_timeout");
				long timeoutSeconds = (Util.parseLongOrDefault(toSecsStr,
						"process_timeout") + 1L) * 60L;
 
				FileLogger.debug("Sending Start command");
				result = waitForHandshake(sock.getInputStream(),
						timeoutSeconds);

			} else if (cmd.equals("stop")) {
				FileLogger.debug("Stopping HC...");
			}
			writer.close();
			sock.close();
		} catch (Exception e) {
			ErrorUtils.saveStatus("SendAction caught Exception " + e.toString(),
					1, getApplicationContext(),
					(AppState) getApplicationContext());
			// On failure only the socket is closed, so the method does not leave the connection
			// open.
			if (sock != null) {
				try {
					sock.close();
				} catch (IOException ignored) {
				}
			}
			result = RESULT_ERROR;
		}
		return result;
	}

	// Each value is sent to the host checker as one protocol line.
	private static String singleLine(String value) {
		// Null passes through unchanged, so callers print it as "null".
		if (value == null) {
			return null;
		}
		return value.replace("\r", "").replace("\n", "");
	}

	/**
	 * Reached from both onCreate and a client registration; running makes the second call do
	 * nothing.
	 */
	final void startHcThread() {
		if (!running) {
			Thread hcThread = new Thread(new NarStartTask(this));
			hcThread.start();
			running = true;
		}
	}

	// Reads the local port of the host checker from the port file and connects to it.
	private Socket connectToNarSocket() throws IOException, InterruptedException {
		Socket s;
		try {
			// Blocks until HttpNar reports the port file, then takes its first line as the port.
			HttpNar.waitForPortFile();
			BufferedReader br = null;
			FileInputStream fIS = getApplicationContext().openFileInput(
					PORT_FILE_NAME);
			br = new BufferedReader(new InputStreamReader(fIS));
			String portStr = br.readLine();
			br.close();
			// A missing or non-numeric first line throws NumberFormatException, which sendCommand
			// turns into RESULT_ERROR.
			int port = Integer.parseInt(portStr);
			InetSocketAddress addr = new InetSocketAddress("localhost", port);

			s = new Socket();
			s.connect(addr);
		} catch (InterruptedException e) {
			FileLogger.debug("Wait for port file intrupted");
			throw e;
		} catch (FileNotFoundException e) {
			FileLogger.debug("File not found " + "wait for" + 1000 * 60 + "times");
			throw e;
		}
		return s;
	}

	@Override
	public IBinder onBind(Intent intent) {

		FileLogger.debug("On bind");
		// Clients reach the service only through this messenger; their messages go to
		// ClientMessageHandler.
		return this.serviceMessenger.getBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.database = new JunosDbAdapter(this);
		// Starting here means a later client registration finds running already set.
		this.startHcThread();
		FileLogger.debug("onCreate");
		ErrorUtils.saveStatus("HC Service Created", 0, getApplicationContext(),
				(AppState) getApplicationContext());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stop needs socket I/O, so it is sent on a new thread, which also clears running.
		new Thread(new ServiceStopTask(this)).start();
		ErrorUtils.saveStatus("HC Service Terminated", 0,
				getApplicationContext(), (AppState) getApplicationContext());
		FileLogger.debug("onDestroy");
	}

	@Override
	public void onStart(Intent intent, int startId) {

		FileLogger.debug("onStart");
		ErrorUtils.saveStatus("HC Service Started", 0, getApplicationContext(),
				(AppState) getApplicationContext());
	}
}
