package net.jalnero.hostchecker.nar.http;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Properties;

import net.jalnero.hostchecker.Logger;
import net.jalnero.hostchecker.NarServer;
import net.jalnero.hostchecker.SessionHandler;
import net.jalnero.hostchecker.Stoppable;
import net.jalnero.hostchecker.Util;

/** The host checker of the app: runs a NarServer on a loopback control port recorded in
 * files/narport.txt, and lets the app wait for that file and for the replies to "start".
 */
public final class HttpNar
{
	private static final String logPrefix = "HttpNar: ";
	private static final String PORT_FILE_NAME = "narport.txt";
	private static final long PORT_FILE_WAIT_MS = 60L * 1000L;

	/** Application context; set before start(). */
	public static Context context;

	private static final Object lock = new Object();
	private static int replies = 0; // Replies to "start" written and not yet waited for.

	private HttpNar() { }

	/** Run the host checker with the given name/value arguments until it is stopped. */
	public static void start(String[] args)
	{
		final Server server = new Server();
		Util.logger = new Logger(new Stoppable() {
			public void stop() { server.sendStopSignal(); }
		});
		try {
			server.start(args);
			server.runServer();
		} catch (Exception e) {
			Util.logException(e);
		}
		Util.logInfo(logPrefix + "ended");
	}

	/** Wait until a reply to "start" has been written, at most the given time. */
	public static void waitFor(long ms) throws InterruptedException
	{
		long end = System.currentTimeMillis() + ms;
		synchronized (lock) {
			long left = ms;
			while (replies == 0 && left > 0) {
				lock.wait(left);
				left = end - System.currentTimeMillis();
			}
			if (replies > 0)
				replies--;
		}
	}

	/** Wait until the port file of the running host checker exists, at most a minute. */
	public static void waitForPortFile() throws InterruptedException
	{
		long end = System.currentTimeMillis() + PORT_FILE_WAIT_MS;
		synchronized (lock) {
			// A new command is sent: replies left by a start whose wait ran out are dropped.
			replies = 0;
			long left = PORT_FILE_WAIT_MS;
			while (!portFile().exists() && left > 0) {
				lock.wait(Math.min(left, 500L));
				left = end - System.currentTimeMillis();
			}
		}
	}

	private static File portFile()
	{
		Context c = context;
		return c == null ? new File(PORT_FILE_NAME + ".none") : c.getFileStreamPath(PORT_FILE_NAME);
	}

	/** The NarServer of the app. */
	private static final class Server extends NarServer
	{
		protected final void initServices()
		{
			Util.logInfo(logPrefix + "files in " + getStartPath());
		}

		/** Write the control port to files/narport.txt (whole, by renaming a temporary file). */
		protected final void writePortFile() throws FileNotFoundException
		{
			File tmp = context.getFileStreamPath(PORT_FILE_NAME + ".tmp");
			PrintWriter writer = new PrintWriter(context.openFileOutput(tmp.getName(), Context.MODE_PRIVATE));
			writer.println(port);
			writer.close();
			if (!tmp.renameTo(context.getFileStreamPath(PORT_FILE_NAME)))
				throw new FileNotFoundException(PORT_FILE_NAME);
			synchronized (lock) {
				lock.notifyAll();
			}
		}

		protected final void cleanup()
		{
			if (handler != null)
				handler.cancelLoginTimeout();
			handler = null;
		}

		/** Read the start lines (Parameter0, User-Agent:, IC=, Cookie=, DSSIGNIN=), run the
		 * handshake and reply on the same connection.
		 */
		protected final void onStart(Socket s, BufferedReader r) throws IOException
		{
			String params = value(r.readLine(), "Parameter0");
			userAgent = value(r.readLine(), "User-Agent:");
			String host = value(r.readLine(), "IC=");
			String preauth = value(r.readLine(), "Cookie=");
			String signin = value(r.readLine(), "DSSIGNIN=");

			Properties paramZero = Util.parseProperties(params);
			processTimeout = Util.parseLongOrDefault(paramZero.getProperty("process_timeout"), "process_timeout");

			if (handler != null)
				handler.cancelLoginTimeout();
			handler = new SessionHandler(this, host, preauth, userAgent, signin, processTimeout);
			try {
				handler.handleTryAgain(s.getOutputStream());
			} finally {
				s.close();
				synchronized (lock) {
					replies++;
					lock.notifyAll();
				}
			}
		}

		private static String value(String line, String prefix)
		{
			if (line == null)
				return "";
			return line.startsWith(prefix) ? line.substring(prefix.length()) : line;
		}

		protected final String getStartPath()
		{
			return context.getFilesDir().getPath();
		}

		protected final void handleStop()
		{
			running = false;
			try {
				shutdown();
			} catch (org.b.a.a_2 e) {
				Util.logException(e);
			}
		}

		protected final void finishHandshake()
		{
			Util.logInfo(logPrefix + "the app has taken the handshake result");
		}

		protected final boolean isDelayNeeded()
		{
			return false;
		}

		public final ClassLoader getClassLoader()
		{
			return HttpNar.class.getClassLoader();
		}
	}
}
