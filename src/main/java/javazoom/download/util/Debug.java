package javazoom.download.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Used to trace application behaviour. Defined log levels are:
 * <ul> <li>PANIC : Only high severity error</li>
 * <li>INFO  : Medium error level + init info</li> <li>DEBUG : Debug info</li>
 * <ul> Debug info are displayed on System.err or Log file if initialized.
 *
 *
 */

public class Debug {

	/**
	 * High severity error level.
	 */
	public static int PANIC = 0;

	/**
	 * Medium severity error level.
	 */
	public static int INFO = 1;

	/**
	 * Debug information level.
	 */
	public static int DEBUG = 2;

	/**
	 * PrintWriter : System.err, System.out or logfile.
	 */
	private PrintWriter writer = null;

	/**
	 * date format for log
	 */
	private SimpleDateFormat dateFormat = null;

	/**
	 * SimpleDateFormat pattern
	 */
	public static String DATEFORMAT = "yyyy/MM/dd HH:mm";

	/**
	 * Log level.
	 */
	private int logLevel = INFO;

	/**
	 * Singleton instance.
	 */
	private static Debug instance = null;

	/**
	 * Private constructor.
	 */
	private Debug()
	{
		// Starts on System.err at level INFO, so DEBUG traces are dropped until the level is
		// raised.
		writer = new PrintWriter(System.err);
		dateFormat = new SimpleDateFormat (DATEFORMAT);
	}

	/**
	 * Flush and close writer.
	 */
	public synchronized void close()
	{
		writer.flush();
		writer.close();
	}
	
	/**
	 * Get singleton instance.
	 * @return
	 */
	public static synchronized Debug getInstance()
	{
		// Created once under the class lock, so concurrent first calls share one instance.
		if (instance == null)
			instance = new Debug();
		return instance;
	}

	/**
	 * Get current debug level.
	 * @return
	 */
	public synchronized int getLogLevel()
	{
		return logLevel;
	}

	/**
	 * Set Writer to an logfile.
	 * @param filename log filename
	 * @throws IOException
	 */
	public synchronized void setFileWriter(String filename) throws IOException
	{
		// Opening truncates an existing file; if it cannot be opened, the exception leaves the
		// current writer in place.
		FileOutputStream fos = new FileOutputStream(filename);
		writer = new PrintWriter(fos);
	}

	/**
	 * Set debug log level.
	 * @param level
	 */
	public synchronized void setLogLevel(int level)
	{
		logLevel = level;
	}

	/**
	 * Set Writer to System.err.
	 */
	public synchronized void setStdErrWriter()
	{
		writer = new PrintWriter(System.err);
	}

	/**
	 * Set Writer to System.out.
	 */
	public synchronized void setStdOutWriter()
	{
		writer = new PrintWriter(System.out);
	}

	/**
	 * Trace message regarding log level.
	 * @param level
	 * @param msg
	 */
	public synchronized void trace(int level, String msg)
	{
		// Lower numbers are more severe: at level INFO (1), PANIC (0) and INFO pass while DEBUG
		// (2) is dropped.
		if (level <= logLevel)
		{
			// trace is synchronized, which also serializes use of the shared SimpleDateFormat, a
			// class that is not thread-safe.
			Date currentDate = new Date();
			if (writer != null)
			{
				writer.println("[" + dateFormat.format(currentDate) + "] " + msg);
				writer.flush();
			}
			else
			{
				System.err.println("[" + dateFormat.format(currentDate) + "] "+ msg);
				System.err.flush();
			}
		}
	}
}
