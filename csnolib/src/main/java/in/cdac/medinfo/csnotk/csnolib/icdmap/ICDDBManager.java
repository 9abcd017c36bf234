/*
 * Loads a JDBC driver class from a named jar in the directory that holds this library's own code,
 * registers it with DriverManager and opens one connection and statement shared statically by
 * every instance. getICDTerm then runs a configured query against that connection to fetch the
 * first column of the first row for a code. setupICDDB must succeed before lookups, and the status
 * flag tells callers such as ICDMapAgent whether to try them.
 */
package in.cdac.medinfo.csnotk.csnolib.icdmap;

import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;
import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is implemented to add the functionality of fetch preferred term of
 * ICD code which is available through the ICD database. This class exposes the
 * APIs to setup connection to the database instance where the ICD DB is
 * installed.
 * 
 * This class exposes 3 APIs
 * 
 * 1. void setupICDDB() 2. boolean getICDDBSatus() 3. String getICDTerm(String)
 * 
 */
class ICDDBManager {

    private static Connection conn = null;
    private static Statement stmt = null;
    private static URL jarURL;

    /**
     * Stays false until a setup call completes fully, and goes back to false whenever a later
     * setup call fails.
     */
    private static boolean ICDDBStatus = false;

    static class queryConstants {
        public static final String ICDUSERNAME = "icd.db.username";
        public static final String ICDPASSWORD = "icd.db.password";
        public static final String JDBC_URL_ICD = "jdbc_url_icd";
        public static final String ICDDRIVERNAME = "icd.jdbc.driver.class";
        public static final String ICDJARNAME = "icd.jar.name";
        public static final String ICDQUERY = "icd.query";
    }

    /*********************************************************************************
      * <p>
      * Sets up the DB connection to ICD database
      * <p>
      * 
      * 
      * @return void
      *********************************************************************************
    */
    public static void setupICDDB() {

        Logger Logger = LogManager.getLogger(ICDDBManager.class);
        try {
            PropertyReader.loadSystemProperties();

            Driver driver = null;
            final String driverName = PropertyReader.getProperty(queryConstants.ICDDRIVERNAME);

            // Resolves the jar or directory this class was loaded from and takes its parent. For
            // example, code loaded from /opt/app/lib.jar with jar name "drv" gives the URL
            // jar:file:/opt/app/drv.jar!/.
            File jarDir = new File(ICDDBManager.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath());
            String path = jarDir.getParentFile().getPath();
            String jarName = PropertyReader.getProperty(queryConstants.ICDJARNAME);
            jarURL = new URL("jar:file:" + path + File.separator + jarName + ".jar!/");
            Class<?> driver_class = null;

            // The driver comes from a separate URLClassLoader, so the driver jar need not be on
            // the application class path.
            driver_class = Class.forName(driverName, true, new URLClassLoader(new URL[] { jarURL }));
            driver = (Driver) driver_class.getDeclaredConstructor().newInstance();

            // DriverManager hands out only drivers whose class is visible to the caller's class
            // loader, so the driver from the separate loader is registered through the DriverWrap
            // class rather than directly.
            DriverManager.registerDriver(new DriverWrap(driver));

            // A repeated setup closes the previous statement and connection first so they are not
            // left open; close errors are ignored.
            if (stmt != null) {
                try { stmt.close(); } catch (Exception ignore) { }
                stmt = null;
            }
            if (conn != null) {
                try { conn.close(); } catch (Exception ignore) { }
                conn = null;
            }

            conn = DriverManager.getConnection(PropertyReader.getProperty(queryConstants.JDBC_URL_ICD),
                    PropertyReader.getProperty(queryConstants.ICDUSERNAME)
                    ,PropertyReader.getProperty(queryConstants.ICDPASSWORD));

            stmt = conn.createStatement();
            // Set only after both the connection and the statement exist, so a failure at any
            // earlier step leaves the status false.
            ICDDBStatus = true;
        } catch (ClassNotFoundException cnf) {

            Logger.error(LoggerUtility.MapICDException ,LoggerUtility.createErrorMessage(cnf));
            ICDDBStatus = false;
        } catch (Exception e) {
           
            Logger.error(LoggerUtility.MapICDException ,LoggerUtility.createErrorMessage(e));
            ICDDBStatus = false;
        }

    }
    /*********************************************************************************
       * <p>
       * returns true if the db connection is successful
       * <p>
       * 
       * @return boolean 
       *********************************************************************************
     */

    public boolean getICDDBSatus() {
        return ICDDBStatus;
    }

    /*********************************************************************************
       * <p>
       * return the preferred term of icdcode passed to the function
       * <p>
       * 
       * @param icdCode
       * @return String
       *********************************************************************************
     */

    public String getICDTerm(String icdCode) {

        Logger Logger = LogManager.getLogger(ICDDBManager.class);
        String ICDquery1 = PropertyReader.getProperty(queryConstants.ICDQUERY);

        try (PreparedStatement ps = conn.prepareStatement(ICDquery1)) {
            // Counts '?' placeholders by the length lost when they are removed. For example, "...
            // WHERE a = ? OR b = ?" gives 2, and both are bound to the same code.
            int paramCount = ICDquery1.length() - ICDquery1.replace("?", "").length();
            for (int i = 1; i <= paramCount; i++) {
                ps.setString(i, icdCode);
            }

            try (ResultSet rs = ps.executeQuery()) {
                if (null != rs) {
                    // Only the first row's first column is used; any further rows are ignored.
                    if (rs.next()) {
                        String term = rs.getString(1);
                        return term;
                    }
                }
            }
        } catch (Exception e) {
           
            Logger.error(LoggerUtility.MapICDException ,LoggerUtility.createErrorMessage(e));
        }

        // Reached when the query returns no row or any step throws, including a lookup made before
        // a connection exists.
        return null;
    }

   
}
