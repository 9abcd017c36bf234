/*
 * Keeps one shared static H2 connection whose database file sits under the "data.directory"
 * property. The static block opens it when the class loads, and getConnection returns that same
 * object, reopening it through getConnectionInstance when it is null or closed. Failures are
 * logged, not thrown, so callers may get null or a closed connection.
 */
package in.cdac.medinfo.csnotk.csnolib.db;

import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;
import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Manages a connection used to query the database.
 */
public class ConnectionManager {

	// JDBC driver name

	private static final String jdbcClassName = "org.h2.Driver";

	// DatabaseUtil properties
	private static final String userName = "csno";
	private static final String password = "csno";

	private static Connection conn = null;
	private static final Logger logger = LogManager.getLogger(ConnectionManager.class);

	static {
		// Static initializers run in text order, so logger is already set here; if opening fails,
		// conn stays null and the next getConnection call tries again.
		conn = getConnection();
	}

	private ConnectionManager() {
	}

	/**
	 * Gets the connection.
	 *
	 * @return the connection
	 */
	public static Connection getConnection() {
		if (conn != null) {
			try {
				// If isClosed throws, the catch only logs and the existing conn is returned as is.
				if (conn.isClosed()) {
					conn = getConnectionInstance();
				}
			} catch (SQLException e) {
				logger.error(LoggerUtility.Exception, "Connection object is already closed");
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			}
		} else {
			conn = getConnectionInstance();
		}
		return conn;
	}

	/**
	 * Gets the connection instance.
	 *
	 * @return the connection instance
	 */
	private static Connection getConnectionInstance() {
		try {
			PropertyReader.loadSystemProperties();
			Class.forName(jdbcClassName);
			String s = "snomedct2";
			String DB_URL = "jdbc:h2:" + PropertyReader.getProperty("data.directory") + "/" + s + ";LOG=0;CACHE_SIZE=65536;LOCK_MODE=0;UNDO_LOG=0";
			conn = DriverManager.getConnection(DB_URL, userName, password);

			String dataDir = PropertyReader.getProperty("data.directory");
		} catch (ClassNotFoundException | SQLException e) {
			if (e instanceof SQLException) {
				SQLException e1 = (SQLException) e;
				logger.info(LoggerUtility.CONSOLE, "SQLException: {}", e1.getMessage());
				logger.info(LoggerUtility.CONSOLE, "SQLState: {}", e1.getSQLState());
				logger.info(LoggerUtility.CONSOLE, "VendorError: {}", e1.getErrorCode());
			}
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));

		}
		// When the driver load or connect fails, the earlier conn value (null or closed) is
		// returned unchanged.
		return conn;
	}

}
