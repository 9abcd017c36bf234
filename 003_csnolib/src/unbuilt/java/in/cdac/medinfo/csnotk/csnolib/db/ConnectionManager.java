/*
 * Keeps one shared H2 JDBC connection for the library in a static field and hands it out to
 * callers. The field is filled when the class loads. If that first attempt fails, the field stays
 * null and a later getConnection call opens it again, as it also does when the stored connection
 * reports itself closed. Opening reads the data directory from properties, registers the H2 driver
 * and connects to the snomedct2 database in that folder. A failure to open is logged and surfaces
 * as IllegalStateException.
 */
package in.cdac.medinfo.csnotk.csnolib.db;

import in.cdac.medinfo.csnotk.csnolib.util.Logger;
import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/*
 * This class is used to connect H2 database and returns the reference for
 * Connection class
 * 
 */
public class ConnectionManager {

	private static final String jdbcClassName = "org.h2.Driver";
	private static final String userName = "csno";
	private static final String password = "csno";
	private static Connection conn = openAtLoad();

	private static Connection openAtLoad() {
		try {
			// Catching the exception keeps a database failure from breaking class initialization,
			// which would otherwise leave the class unusable for the rest of the run.
			return getConnection();
		} catch (IllegalStateException e) {
			return null;
		}
	}

	private ConnectionManager() {
	}

	/**
	 * Every caller gets the same Connection object, so a caller that closes it closes it for all;
	 * the next call then sees isClosed and reconnects. This may throw IllegalStateException when a
	 * new connection has to be opened and cannot be.
	 */
	public static Connection getConnection() {
		if (conn != null) {
			try {
				if (conn.isClosed()) {
					conn = getConnectionInstance();

				}
			} catch (SQLException e) {
				// If isClosed itself fails, the error is logged and the existing connection is
				// still returned unchanged.
				StackTraceElement[] stackTraceElement = e.getStackTrace();
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append(e.getClass()).append("\r\n");
				stringBuilder.append("Class Name: ");
				stringBuilder.append(stackTraceElement[0].getClassName());
				stringBuilder.append("\r\n");
				stringBuilder.append("Method Name: ");
				stringBuilder.append(stackTraceElement[0].getMethodName());
				stringBuilder.append("\r\n");
				stringBuilder.append("Line Number: ");
				stringBuilder.append(stackTraceElement[0].getLineNumber());
				stringBuilder.append("\r\n");
				stringBuilder.append("Message: ");
				stringBuilder.append(e.getMessage());
				Logger.logException("Connection object is already closed");
				Logger.logException(stringBuilder.toString());
			}
		} else {
			// get new connection
			conn = getConnectionInstance();
		}
		return conn;
	}

	/**
	 * Stores the new connection in conn as well as returning it. If loading the driver or
	 * connecting fails, the error is logged and an IllegalStateException is thrown.
	 */
	private static Connection getConnectionInstance() {
		try {

			// Load system properties
			PropertyReader.loadSystemProperties();

			// Loading this class registers the H2 driver with DriverManager before the URL below
			// is resolved.
			Class.forName(jdbcClassName);

			// If connecting throws, the assignment never happens and conn keeps whatever value it
			// held before.
			conn = DriverManager.getConnection("jdbc:h2:"
					+ PropertyReader.getProperty("data.directory")
					+ "/snomedct2;LOG=0;CACHE_SIZE=65536;LOCK_MODE=0;UNDO_LOG=0", userName,
					password);
			PropertyReader.getProperty("data.directory");

		} catch (ClassNotFoundException | SQLException e) {
			// Only SQLExceptions carry an SQL state and a vendor code, so those extra details are
			// printed for them alone.
			if (e instanceof SQLException) {
				SQLException sqle = (SQLException) e;
				System.out.println("SQLException: " + sqle.getMessage());
				System.out.println("SQLState: " + sqle.getSQLState());
				System.out.println("VendorError: " + sqle.getErrorCode());
			}

			StackTraceElement[] stackTraceElement = e.getStackTrace();

			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(e.getClass()).append("\r\n");
			stringBuilder.append("Class Name: ");
			stringBuilder.append(stackTraceElement[0].getClassName());
			stringBuilder.append("\r\n");
			stringBuilder.append("Method Name: ");
			stringBuilder.append(stackTraceElement[0].getMethodName());
			stringBuilder.append("\r\n");
			stringBuilder.append("Line Number: ");
			stringBuilder.append(stackTraceElement[0].getLineNumber());
			stringBuilder.append("\r\n");
			stringBuilder.append("Message: ");
			stringBuilder.append(e.getMessage());
			Logger.logException(stringBuilder.toString());
			throw new IllegalStateException("Database connection could not be opened", e);
		}
		return conn;
	}

}
