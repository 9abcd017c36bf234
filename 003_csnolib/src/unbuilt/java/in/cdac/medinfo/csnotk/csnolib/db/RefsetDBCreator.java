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
 * Reference Set database creator.
 * Loads a reference set release file into the database and rebuilds its index.
 */

public class RefsetDBCreator {

	/**
	 * Loads the SNOMED CT reference set release file into der2_refset and rebuilds its search
	 * index. Exits with status 0 when the refset directory or the release file cannot be found.
	 */
	public static void main(String args[]) {
		String refsetFilePath=null;
		String refsetId = null;
		LuceneSearchAgent agent=new LuceneSearchAgent();
		// load system properties file 
		PropertyReader.loadSystemProperties();
		File dir=new File(PropertyReader.getProperty("refset.directory"));
		if(!dir.exists())
		{
			System.out.println("Wrong directory provided for SNOMED CT release files");
			Logger.logException("Wrong directory provided for SNOMED CT release files");
			System.exit(0);
		}
		File f=new File(PropertyReader.getProperty("refset.directory")+File.separator+"Refset"+File.separator+"Content");
		File[] files = f.listFiles();
		if(files != null)
		{
			for(File temp: files)
			{
				// If several files match, the last one in listing order is used.
				if(temp.getName().matches("der2_Refset(.*)"))
				{
					refsetFilePath=temp.getAbsolutePath();
				}
			}
		}
		if(refsetFilePath==null)
		{
			System.out.println("Wrong directory provided for SNOMED CT release files");
			Logger.logException("Wrong directory provided for SNOMED CT release files");
			System.exit(0);
		}
		
		// Read part of the file to extract the refset id
		
		try (BufferedReader br =new BufferedReader(new FileReader(refsetFilePath))) {
			// The first line holds column names, so the refset id comes from the first data row.
			br.readLine(); // This reads in the column names/field names
			String line = br.readLine(); // This will read the second line which will contain an actual record from refset file.
			String records[] = line.split("\t");
			// The refset id is the fifth tab-separated column. An empty file or short row fails
			// here; it is logged and loading stops.
			refsetId = records[4];
			br.close();
		} catch (Exception e) {
			StackTraceElement elem[] = e.getStackTrace();
			String errorLog = e.getClass() + "\r\n" + "Class Name: " + elem[0].getClassName() + "\r\n" + "Method Name: " + elem[0].getMethodName() + "\r\n" + "Line Number: " + elem[0].getLineNumber() + "\r\n" + "Message: " + e.getMessage();
			Logger.logException(errorLog);
			return;
		}
		
		System.out.println("Please wait for refset db creation.");
		Connection conn = null;
		try {
			conn = ConnectionManager.getConnection();
			boolean autoCommit = conn.getAutoCommit();
			// The delete and the insert are one transaction, so a failed insert keeps the old rows
			conn.setAutoCommit(false);
			Statement stat = conn.createStatement();
			// Remove any data already present for this refset
			PreparedStatement delete = conn.prepareStatement("Delete from der2_refset where der2_refset.refsetId = ?");
			delete.setString(1, refsetId);
			delete.execute();
			// Single quotes in the path are doubled so it stays inside the SQL string literal.
			// Fields are split on tab, and the empty fieldDelimiter makes quote characters in
			// terms plain text.
			stat.execute("insert into der2_refset "
					+ "SELECT * FROM CSVREAD('"+refsetFilePath.replace("'", "''")+"',null,'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9));");
			conn.commit();
			conn.setAutoCommit(autoCommit);
			System.out.println("Refset database created successfully.");

		} catch (SQLException e) {
			StackTraceElement elem[] = e.getStackTrace();
			String errorLog = e.getClass() + "\r\n" + "Class Name: " + elem[0].getClassName() + "\r\n" + "Method Name: " + elem[0].getMethodName() + "\r\n" + "Line Number: " + elem[0].getLineNumber() + "\r\n" + "Message: " + e.getMessage();
			Logger.logException(errorLog);
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
					Logger.logException(e1.getMessage());
				}
			}
			return;
		}
		// rebuilds the Lucene index for this refset, once its rows are in the database
		agent.deleteIndex(refsetId);
		agent.createIndex(refsetId,null);
	}
}
