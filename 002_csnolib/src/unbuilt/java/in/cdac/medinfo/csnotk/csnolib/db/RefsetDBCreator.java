/*
 * Command-line loader for one refset release file. After loading system properties, it looks under
 * refset.directory/Refset/Content for a file named der2_Refset and reads the refsetId from the
 * fifth column of its first data row. It then replaces that refset's rows in der2_refset and
 * rebuilds the Lucene index named after the refset. A bad directory, a missing file or an
 * unreadable id ends the process through System.exit(0).
 */
package in.cdac.medinfo.csnotk.csnolib.db;

import in.cdac.medinfo.csnotk.csnolib.agents.LuceneSearchAgent;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;
import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RefsetDBCreator {
	private static final Logger logger = LogManager.getLogger(RefsetDBCreator.class);

	public static void main(String[] args) {
		String refsetFilePath = null;
		String refsetTableName = null;
		LuceneSearchAgent lsa = new LuceneSearchAgent();
		PropertyReader.loadSystemProperties();
		if (!new File(PropertyReader.getProperty("refset.directory")).exists()) {
			logger.error(LoggerUtility.ConsoleWithException, "Wrong directory provided for SNOMED CT release files");
			System.exit(0);
		} else {
			File refsetDir = new File(PropertyReader.getProperty("refset.directory") + File.separator + "Refset" + File.separator + "Content");
			File[] rfiles = refsetDir.listFiles();
			// listFiles returns null for an unreadable or missing directory, which becomes an
			// empty array. If several files match, the last one listed is used.
			for (File file : rfiles == null ? new File[0] : rfiles) {
				if (file.getName().matches("der2_Refset(.*)"))
					refsetFilePath = file.getAbsolutePath();
			}
		}
		if (refsetFilePath == null) {
			logger.error(LoggerUtility.ConsoleWithException, "Wrong directory provided for SNOMED CT release files");
			System.exit(0);
		} else {
			BufferedReader refsetBR = null;
			try {
				refsetBR = new BufferedReader(new FileReader(refsetFilePath));
				refsetBR.readLine();// Ignore header
				// Index 4 is the fifth tab-separated field. If the file has only a header,
				// readLine returns null, the exception is caught, and the id stays null, which
				// leads to the exit below.
				refsetTableName = refsetBR.readLine().split("\t")[4];
				refsetBR.close();
			} catch (Exception e) {
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			} finally {
				if (refsetBR != null) {
					try {
						refsetBR.close();
					} catch (Exception e) {
						logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
					}
				}
			}
			if (refsetTableName == null) {
				logger.error(LoggerUtility.ConsoleWithException, "Could not read the refsetId from the refset file");
				System.exit(0);
			}
			logger.info(LoggerUtility.ConsoleWithLog, "Please wait for refset db creation.");
			Connection connection = null;
			try {
				connection = ConnectionManager.getConnection();
				boolean autoCommit = connection.getAutoCommit();
				// The delete and the insert are one transaction, so a failed insert keeps the old rows
				connection.setAutoCommit(false);
				PreparedStatement deleteStatement = connection.prepareStatement("Delete from der2_refset where der2_refset.refsetId = ?");
				try {
					deleteStatement.setString(1, refsetTableName);
					deleteStatement.execute();
				} finally {
					deleteStatement.close();
				}
				Statement statement = connection.createStatement();
				try {
					// The path is placed into the SQL literal as it is.
					statement.execute(
							"insert into der2_refset SELECT * FROM CSVREAD('" + refsetFilePath + "',null,'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9));");
				} finally {
					statement.close();
				}
				connection.commit();
				connection.setAutoCommit(autoCommit);
				logger.info(LoggerUtility.ConsoleWithLog, "Refset database created successfully.");

			} catch (SQLException sql) {
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(sql));
				if (connection != null) {
					try {
						connection.rollback();
					} catch (SQLException e) {
						logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
					}
				}
				// Returning here skips the index rebuild after a failed database step.
				return;
			}
			// The index is rebuilt only after the database step succeeded.
			lsa.deleteIndex(refsetTableName);
			lsa.createIndex(refsetTableName, null, false, false);
		}
	}
}
