/*
 * Rebuilds the rows of one refset in the der2_refset table from a release file, then rebuilds that
 * refset's search index. The run goes in this order: check the configured directory, find the file
 * under Refset/Content, read the refset id from its first data row, delete and bulk-insert the
 * rows in one transaction, and finally delete and recreate the index. Each failure before the
 * index step logs and stops the run.
 */
package in.cdac.medinfo.csnotk.csnolib.db;

import in.cdac.medinfo.csnotk.csnolib.agents.LuceneSearchAgent;
import in.cdac.medinfo.csnotk.csnolib.util.Logger;
import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * RefsetDBCreator is a class to create or update refset database
 * 
 * 
 */
public class RefsetDBCreator {

	/**
	 * RefsetDBCreator is main method
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		String refsetFilePath = null;
		String refsetId = null;
		LuceneSearchAgent luceneSearchAgent = new LuceneSearchAgent();
		PropertyReader.loadSystemProperties();
		// If the refset.directory property points to no existing path, the JVM exits here before
		// any file or database work.
		if (!(new File(PropertyReader.getProperty("refset.directory")).exists())) {
			System.out.println("Wrong directory provided for SNOMED CT release files");
			Logger.logException("Wrong directory provided for SNOMED CT release files");
			System.exit(0);
		}
		// The release file is searched for only in the fixed Refset/Content subfolder below the
		// configured directory.
		File refsetFiles = new File(PropertyReader.getProperty("refset.directory") + File.separator + "Refset" + File.separator + "Content");
		File[] listedFiles = refsetFiles.listFiles();
		// listFiles returns null when the folder is missing, so an empty array is used instead,
		// and the null check below then ends the run.
		for (File f : listedFiles != null ? listedFiles : new File[0]) {
			// When several files match, the last one in listing order is the one used.
			if (f.getName().matches("der2_Refset(.*)")) {
				refsetFilePath = f.getAbsolutePath();
			}
		}
		if (refsetFilePath == null) {
			System.out.println("Wrong directory provided for SNOMED CT release files");
			Logger.logException("Wrong directory provided for SNOMED CT release files");
			System.exit(0);
		}
		try (BufferedReader br = new BufferedReader(new FileReader(refsetFilePath))) {
			br.readLine();
			String line = br.readLine();
			// A file with fewer than two lines makes line null, so split throws; the catch below
			// logs it and the database is never touched.
			String fields[] = line.split("\t");
			// The fifth tab-separated column of the first data row is taken as the refset id for
			// the whole file, and every later step uses it.
			refsetId = fields[4];
			br.close();
		} catch (Exception e) {
			Logger.logException(e);
			return;
		}
		System.out.println("Please wait for refset db creation.");
		Logger.logMessage("Please wait for refset db creation.");
		Connection connection = null;
		try {
			connection = ConnectionManager.getConnection();
			boolean autoCommit = connection.getAutoCommit();
			// Auto-commit is switched off so that the delete and the insert commit together, or
			// are rolled back together if either fails.
			connection.setAutoCommit(false);
			// Deleting only this refset's rows lets the file be loaded again without duplicating
			// rows, while rows of other refsets stay untouched.
			PreparedStatement deleteStmt = connection.prepareStatement("Delete from der2_refset where der2_refset.refsetId = ?");
			deleteStmt.setString(1, refsetId);
			deleteStmt.execute();
			Statement stmt = connection.createStatement();
			// CSVREAD with a null column list takes column names from the file's first row, so the
			// header is not inserted, and the columns are matched to der2_refset by position.
			stmt.execute("insert into der2_refset SELECT * FROM CSVREAD('" + refsetFilePath + "',null," + "'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9));");
			connection.commit();
			connection.setAutoCommit(autoCommit);
			System.out.println("Refset database created successfully.");
			Logger.logMessage("Refset database created successfully.");
		} catch (SQLException e) {
			Logger.logException(e);
			if (connection != null) {
				try {
					connection.rollback();
				} catch (SQLException e1) {
					Logger.logException(e1);
				}
			}
			return;
		}
	
		/*
		 * Delete old refset index and create new refset index for provided
		 * refset
		 */
		luceneSearchAgent.deleteIndex(refsetId);
		// These run only when the database step succeeded.
		luceneSearchAgent.createIndex(refsetId, null, false, false);
	}
}
