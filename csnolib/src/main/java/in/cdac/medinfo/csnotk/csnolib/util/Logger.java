/*
 * Appends timestamped error text to CSNOErrors.txt in a log directory read once from the
 * log.directory property, falling back to a CSNOLogs folder under the system temp directory. The
 * method is synchronized, so concurrent callers write whole entries one at a time.
 */
package in.cdac.medinfo.csnotk.csnolib.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * The Class Logger.
 * 
 */
public class Logger {

	/** The error log directory. */
	private static String errorLogDir = null;

	/**
	 * Gets the error log directory.
	 *
	 * @return the error log directory
	 */
	public static String getErrorLogDirPath() {
		// Reloads the system properties on each call; logException calls it only while the cached
		// directory is still null.
		return PropertyReader.loadSystemProperties().getProperty("log.directory");
	}

	/**
	 * Log exceptions to file.
	 *
	 * @param stack the text to log
	 */
	public synchronized static void logException(String stack) {
		try {
			if(null == errorLogDir)
			{
				errorLogDir = getErrorLogDirPath();
				if(errorLogDir == null)
				{
					String property = "java.io.tmpdir";
					String tempDir = System.getProperty(property);
					errorLogDir = tempDir + File.separator + "CSNOLogs";
				}
			}
			String str = "";
			File file = new File(errorLogDir);
			if (!file.exists()) {
				// mkdir creates only the last directory level, so a missing parent makes the file
				// creation below fail with an IOException.
				file.mkdir();
			}
			String fileName = errorLogDir + File.separator + "CSNOErrors.txt";
			file = new File(fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			// The size is taken before this entry is written; once it reaches 30000000 bytes, all
			// earlier entries are discarded.
			long length = file.length();
			BufferedWriter bw = null;
			Date d = new Date();
			Timestamp t = new Timestamp(d.getTime());
			str = "---------------------------------------------------------------------\r\n"
					+ t.toString() + "\r\n" + stack + "\r\n";
			str += "---------------------------------------------------------------------\r\n";
			// start a fresh log file once it grows too large
			if (length >= 30000000) {
				file.delete();
				file.createNewFile();
			}
			bw = new BufferedWriter(new FileWriter(file, true));
			try {
				bw.write(str.toString());
			} finally {
				bw.close();
			}
		} catch (IOException ioE) {
			StackTraceElement elem[] = ioE.getStackTrace();
			String errorLog = ioE.getClass() + "\r\n" + "Class Name: "
					+ elem[0].getClassName() + "\r\n" + "Method Name: "
					+ elem[0].getMethodName() + "\r\n" + "Line Number: "
					+ elem[0].getLineNumber() + "\r\n" + "Message: "
					+ ioE.getMessage();
			// An IOException raised while logging is printed to standard output rather than
			// thrown.
			System.out.println(errorLog);
			
		}
	}
}
