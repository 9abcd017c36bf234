/*
 * Appends timestamped error entries to CSNOMapICDErrors.txt in a log directory. logException
 * resolves the directory once from the log.directory property, falling back to CSNOLogs under the
 * system temp directory, and keeps it in a static field. The method is synchronized, so entries
 * from different threads are written one at a time.
 */
package in.cdac.medinfo.csnotk.csnolib.icdmap;

import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

public class MapLogger {

	private static String errorLogDir = null;

	public static final String ERROR_LOG_FILE_NAME_MAP = "CSNOMapICDErrors.txt";

	public static String getErrorLogDirPath() {

		String strLogDirPath = null;

		strLogDirPath = PropertyReader.loadSystemProperties().getProperty("log.directory");

		return strLogDirPath;
	}

	/**
	 * Appends the given message with a timestamp to the ICD map error log.
	 * 
	 * @param reason_for_failure
	 *            message to be logged
	 */
	public static synchronized void logException(String reason_for_failure) {

		BufferedWriter bw = null;
		Date dNow = null;

		try {

			// Resolved on the first call only; a later change to log.directory is not picked up.
			if (null == errorLogDir) {
				errorLogDir = getErrorLogDirPath();
				if (null == errorLogDir) {
					errorLogDir = System.getProperty("java.io.tmpdir") + File.separator + "CSNOLogs";
				}
			}

			File errorDir = new File(errorLogDir);
			// mkdir creates only the last folder, so its parent must already exist.
			if (!errorDir.exists()) {
				errorDir.mkdir();
			}

			String stErrorLogPath = errorLogDir + File.separator + ERROR_LOG_FILE_NAME_MAP;
			File fError = new File(stErrorLogPath);
			if (!fError.exists()) {
				fError.createNewFile();
			}
			// The size is read before the new entry is written, so the 30,000,000-byte check
			// applies to the existing content.
			long lFileLen = fError.length();

			StringBuilder sb = null;
			Timestamp currentTimeStamp = null;
			dNow = new Date();
			currentTimeStamp = new Timestamp(dNow.getTime());

			sb = new StringBuilder(
					"---------------------------------------------------------------------\r\n");
			sb.append(currentTimeStamp.toString() + "\r\n");
			sb.append(reason_for_failure + "\r\n");
			sb.append("---------------------------------------------------------------------\r\n");

			// Past 30,000,000 bytes the file is deleted and created again empty, so this entry
			// starts a new file.
			if (lFileLen >= 30000000) {
				fError.delete();
				fError.createNewFile();
			}
			// FileWriter opens in append mode, so earlier entries are kept.
			bw = new BufferedWriter(new FileWriter(fError, true));
			bw.write(sb.toString());
			bw.close();

		} catch (IOException ie) {

			StackTraceElement ste[] = ie.getStackTrace();

			StringBuilder builder = new StringBuilder(
					ie.getClass() + "\r\n" + "Class Name: " + ste[0].getClassName() + "\r\n"
							+ "Method Name: " + ste[0].getMethodName() + "\r\n"
							+ "Line Number: " + ste[0].getLineNumber() + "\r\n"
							+ "Message: " + ie.getMessage());

			// An IOException while logging is printed to the console and not rethrown, so callers
			// carry on.
			System.out.println(builder.toString());

		}

	}

}
