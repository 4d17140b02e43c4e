package net.jalnero.hostchecker;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import net.jalnero.hostchecker.api.NarCallbacks;
import net.jalnero.hostchecker.client.TncClient;

public abstract class NarServer implements NarCallbacks {
	private static final String logPrefix = "HttpNAR: ";
	private static int maxRetries = 25;
	private static String portFileName = "narport.txt";
	private static boolean loggingEnabled = false;
	private static String iveHost = null;
	protected org.b.a.a.a_2 client; // TNC client.
	protected String userAgent; // User agent from the parameters.
	private ServerSocket serverSocket = null; // Accepts control connections.
	protected int port = 0; // The port that 'serverSocket' is bound to.
	private String startPath = null; // Start path reported by the subclass.
	protected Vector queue = new Vector();
	protected boolean running = true; // Keeps the accept loop running.
	private int debugLevel = 0; 	 // Log level.
	private int postRetries = 0; // Number of POST retries.
	private String locale = null; // Locale from the parameters.
	protected long processTimeout = 0; // Process timeout.
	private String id = null; // ID from Parameter0.
	private String homeDir = ""; // Home directory.
	private Stoppable stopHandler = null; // Object for platform-specific termination.
	protected SessionHandler handler = null; // Session handler.
	private Scheduler scheduler = new Scheduler();

	/**
	 * Parse name/value pairs from the given argument list.
	 */
	private static Properties parseArgs(String[] args) {
		Properties result = new Properties();
		String name = null;
		for (int i = 0; i < args.length; i++) {
			if (name == null)
				name = args[i];
			else {
				result.setProperty(name, args[i]);
				name = null;
			}
		}

		return result;
	}

	// ===================================================================
	// ====================            TIMER       =======================
	// ===================================================================

	/**
	 * Schedules an event to occur the given number of minutes in the future.
	 */
	public final void scheduleAfterMinutes(long minutes, org.b.a.a.c task) {
		long future = 60L * minutes * 1000L + new Date().getTime();
		scheduler.schedule(future, task);
	}

	/** Open the server socket on a port available from the system and write the port file. */
	private void startServerSocket() throws IOException {
		// Create a server socket on an available port
		serverSocket = new ServerSocket(0);
		port = serverSocket.getLocalPort();
		Util.logInfo(logPrefix + "created a socket on port " + port);

		writePortFile();

		System.out.println("socket opened");
		System.out.flush();
	}

	/** Accept loopback connections on the server socket and dispatch the action
	 * read from each connection to this class or to the derived classes.
	 */
	private void acceptConnections() throws IOException {
		while (running) {
			Util.logInfo(logPrefix + "wait for connection to port " + port);
			int count = 0; // Number of rejected connections.
			Socket s = null;
			InetSocketAddress address = null;
			while (count < maxRetries) {
				s = serverSocket.accept();
				address = (InetSocketAddress) s.getRemoteSocketAddress();
				if (address != null && address.getAddress().isLoopbackAddress()) // Ignore outsiders.
					break;
				s.close();
				Util.logWarning(logPrefix + "incoming non-loopback connection from " + address.toString() + "; rejected");
				count++;
			}

			// Break if we exceed the limit.
			if (count >= 25) {
				Util.logWarning(logPrefix + "exceeded max socket retries (" + maxRetries + "; shutting down");
				running = false;
			} else {
				// Read the action passed via the local connection and dispatch it.
				BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream()));
				String action = reader.readLine();
				if (action != null)
					Util.logInfo(logPrefix + "read action `" + action + "' from " + address.toString());
				else
					continue; // The peer closed the connection without an action.

				if (action.equals("stop")) {
					handleStop();
				} else if (action.equals("FinishHS")) {
					finishHandshake();
				} else if (action.equals("start")) {
					onStart(s, reader);
				} else if (action.equals("setcookie")) {
					Util.logInfo(logPrefix + "read DSPREAUTH cookie from " + address.toString());
					if (handler != null)
						handler.handleSetCookie(reader);
				} else if (action.equals("tryagain")) {
					if (handler != null)
						handler.handleTryAgain(s.getOutputStream());
				} else if (action.equals("hideremedpage")) {
					if (handler != null)
						handler.setRemedPageVisible(false);
				} else if (action.equals("showremedpage")) {
					if (handler != null)
						handler.setRemedPageVisible(true);
				} else
					Util.logWarning(logPrefix + "read unknown action " + action + " from " + address.toString() + "; ignored");
			}
		}
	}

	// ===================================================================
	// ====================         MAIN ROUTINES  =======================
	// ===================================================================

	/**	Install an SSL context for the platform's protocol with the default trust managers.
	 */
	private void installTrustAll() throws KeyManagementException, NoSuchAlgorithmException {
		SSLContext cx = SSLContext.getInstance(Util.getSslProtocol());
		cx.init(null, null, new java.security.SecureRandom());
		HttpsURLConnection.setDefaultSSLSocketFactory(cx.getSocketFactory());
	}

	/**	Install a hostname verifier that accepts any host name.
	 */
	private void installHostnameVerifier() {
		HostnameVerifier hv = new AcceptAllHostnameVerifier(this);
		HttpsURLConnection.setDefaultHostnameVerifier(hv);
	}

	/** Read the parameters, set up proxy and SSL handling, and start the client and the scheduler.
	 * @param args	The arguments passed to the process.
	 */
	public final void start(String args[]) throws KeyManagementException, NoSuchAlgorithmException, org.b.a.a_2 {
		Properties params = new Properties();
		String name = null;
		for (int i = 0; i < args.length; i++) {
			if (name == null) {
				name = args[i];
			} else {
				params.setProperty(name, args[i]);
				name = null;
			}
		}

		// Set class members from the parsed parameters.
		NarServer.iveHost = params.getProperty("ivehost");
		this.locale = params.getProperty("locale");
		this.userAgent = params.getProperty("user_agent");
		String logLevel = params.getProperty("log_level");
		this.postRetries =
			Util.parseIntOrDefault(params.getProperty("postRetries"), "postRetries", 1);
		String origParam0 = params.getProperty("Parameter0");

		this.homeDir = params.getProperty("home_dir");

		Properties paramZero = Util.parseProperties(origParam0);
		this.processTimeout =
			Util.parseLongOrDefault(paramZero.getProperty("process_timeout"), "process_timeout");
		/* Read but not used. */
		String param0URL = paramZero.getProperty("failurl");
		String param0_HashKey = paramZero.getProperty("hashkey");

		String proxyHost = params.getProperty("dsProxyHost");
		String proxyPort = params.getProperty("dsProxyPort");

		this.id = paramZero.getProperty("id");
		loggingEnabled = (Util.parseIntOrDefault(paramZero.getProperty("logging"), "logging", 0 ) == 1);

		if (Util.isBlank(homeDir)) {
			/* Fall back to the user's home directory. */
			homeDir = System.getProperty("user.home");
		}

		if (loggingEnabled) {
			debugLevel = 0;
			Util.logInfo("=====================================================");
			Util.logInfo(logPrefix + "starting");
			Util.logInfo(logPrefix + "ivehost     = " + NarServer.iveHost);
			Util.logInfo(logPrefix + "locale      = " + this.locale);
			Util.logInfo(logPrefix + "home_dir    = " + this.homeDir);
			Util.logInfo(logPrefix + "user_agent  = " + this.userAgent);
			Util.logInfo(logPrefix + "log_level   = " + logLevel);
			Util.logInfo(logPrefix + "postRetries = " + this.postRetries);
			Util.logInfo(logPrefix + "Proxy = " + proxyHost + ":" + proxyPort);
			Util.logInfo(logPrefix + "Parameter0  = " + origParam0);
		}

		Util.logInfo(logPrefix +
			"Running as `" + System.getProperty("user.name") + 
			"', home dir `" + System.getProperty("user.home") + "'");
		Util.logInfo(logPrefix + "running on " + Util.getPlatform());

		this.startPath = this.getStartPath();

		// Use the dsProxy settings only when no https proxy is configured.
		String httpsProxyHost = System.getProperty("https.proxyHost");
		String httpsProxyPort = System.getProperty("https.proxyPort");

		this.stopHandler = Util.getStopHandler();
		if (Util.isBlank(httpsProxyHost) && Util.isBlank(httpsProxyPort)) {
			if (Util.isBlank(proxyHost) && Util.isBlank(proxyPort)) {
				Util.logInfo(logPrefix + "will connect to IVE directly");
			} else { 
				Util.logInfo("dsProxyHost=" + proxyHost + ", dsProxyPort=" + proxyPort);

				if (proxyHost != null)
					System.setProperty("https.proxyHost", proxyHost);
				if (proxyPort != null)
					System.setProperty("https.proxyPort", proxyPort);
			}
		} else {
			Util.logInfo(logPrefix + 
				"will connect to IVE through a proxy at " + 
				httpsProxyHost + ":" + httpsProxyPort );
		}

		client = new TncClient();
		client.a(this);
		initServices();

		scheduler.start();

		// Use the platform's SSL protocol with the default certificate checks.
		final SSLContext cx = SSLContext.getInstance(Util.getSslProtocol());
		cx.init(null, null, new java.security.SecureRandom());
		HttpsURLConnection.setDefaultSSLSocketFactory(cx.getSocketFactory());
	}

	/**	Cleanly halt this server.
	 */
	protected final void shutdown() throws org.b.a.a_2 {
		if (client != null) {
			client.a();
			client = null;

			scheduler.cancelAll();
		}

		try { Thread.sleep(1000); } catch(InterruptedException e) { }
		Util.logInfo(logPrefix + "stopped");

		try {
			cleanup();
		} catch(Exception e) { }
	}



	/////////////////////////////////////////////////////////////////////
	//                                                                 //	
	//                        LOCAL UTILITIES                          //
	//                                                                 //
	/////////////////////////////////////////////////////////////////////

	/**	Initialize any platform-specific services needed by the server loop.	
	 */	
	protected abstract void initServices();

	protected abstract void writePortFile() throws FileNotFoundException;

	/////////////////////////////////////////////////////////////////////
	//                                                                 //	
	//                        UTILITY FUNCTIONS                        //
	//                                                                 //
	/////////////////////////////////////////////////////////////////////

	/**	Quitting.
	 */
	protected abstract void cleanup();

	@Override
	public final void logWarning(String s) { Util.logWarning(s); }
	@Override
	public final void logNotice(String s) { Util.logInfo(s); }
	@Override
	public final void logInfo(String s) { Util.logInfo(s); }
	@Override
	public final void logDebug(String s) { Util.logInfo(s); }
	@Override
	public final void logTrace(String s) { Util.logInfo(s); }
	@Override
	public final void onDelays(long[] ms) {}
	@Override
	public final void onDelay(long ms) {}

	@Override
	public abstract ClassLoader getClassLoader();

	/** Handle the "start" action read from the given connection.
	 */
	protected abstract void onStart(Socket s, BufferedReader r) throws IOException;

	/** @return	The start path, stored during start().
	 */
	protected abstract String getStartPath();

	/** Handle the "stop" action.
	 */
	protected abstract void handleStop();

	/**	Connect to the local control port and send the stop action.
	 */
	public final void sendStopSignal() {
		try {
			// Open the socket.			
			InetSocketAddress address = new InetSocketAddress("localhost", port);
			Util.logInfo(logPrefix + "connecting to " + address.toString());
			Socket s = new Socket();
			s.connect(address);
			// Now write to the socket with the "stop" message.
			Util.logInfo(logPrefix + "writing stop action to connection");
			PrintWriter writer = new PrintWriter(s.getOutputStream());
			writer.println("stop");
			writer.close();
			// Close the socket.
			s.close();
		} catch(Exception e) {
			Util.logException(e);
		}
	}

	/** Open the control socket, write the port file and serve connections.
	 */
	public final void runServer() {
		try {
			serverSocket = new ServerSocket(0);
			port = serverSocket.getLocalPort();
			Util.logInfo(logPrefix + "created a socket on port " + port);

			writePortFile();

			System.out.println("socket opened");
			System.out.flush();
			// Listen for connections.
			acceptConnections();
		} catch(Exception e) {
			e.printStackTrace();
			Util.logException(e);
		}
	}
	protected abstract boolean isDelayNeeded();
	protected abstract void finishHandshake();
}
