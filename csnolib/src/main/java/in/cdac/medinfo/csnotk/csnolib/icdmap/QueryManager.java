/*
 * Loads the SNOMED-to-ICD map table from a tab-separated RF2 file and answers lookups on it.
 * createICDMapdb runs a bundled H2 script and then bulk-inserts the file with CSVREAD; it is the
 * only method here that writes rows, so the query methods find rows only after it has run.
 * isMapExists and getMappingSet query by referenced component id, and getDomain pages through rows
 * by column via DBUtil. All methods share the connection from ConnectionManager, and every row
 * becomes a MappingComponent whose effective time is parsed by one static formatter.
 */
package in.cdac.medinfo.csnotk.csnolib.icdmap;

import in.cdac.medinfo.csnotk.csnolib.db.ConnectionManager;
import in.cdac.medinfo.csnotk.csnolib.db.DBUtil;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;
import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.h2.tools.RunScript;

/**
 * Reads and loads the SNOMED-to-ICD map table der2_refset_snomedctmapicd through the connection
 * from ConnectionManager. offset and numberOfRecords hold the paging state that callers set.
 */
class QueryManager {

    /**
     * getDomain takes its own offset and limit arguments and reads neither this field nor
     * numberOfRecords.
     */
    private long offset;

    private long numberOfRecords;

    /**
     * Column names passed to DBUtil.retrieveColumns in getDomain, listed in the same order as the
     * thirteen positional reads in getMappingSet.
     */
    private String[] columnArray =  {"der2_refset_snomedctmapicd.ID",
            "der2_refset_snomedctmapicd.EFFECTIVETIME",
            "der2_refset_snomedctmapicd.ACTIVE",
            "der2_refset_snomedctmapicd.MODULEID",
            "der2_refset_snomedctmapicd.REFSETID",
            "der2_refset_snomedctmapicd.REFERENCEDCOMPONENTID",
            "der2_refset_snomedctmapicd.MAPGROUP",
            "der2_refset_snomedctmapicd.MAPPRIORITY",
            "der2_refset_snomedctmapicd.MAPRULE",
            "der2_refset_snomedctmapicd.MAPADVICE",
            "der2_refset_snomedctmapicd.MAPTARGET",
            "der2_refset_snomedctmapicd.CORRELATIONID",
            "der2_refset_snomedctmapicd.MAPCATEGORYID"};

    /**
     * Replaced by a new list on every getDomain call and filled by setMappingComponentList, so a
     * list returned earlier keeps its rows and is not cleared by a later call.
     */
    private ArrayList<MappingComponent> icdMappingComponentList;

    private static SimpleDateFormat simpleDateFormatObject;

    static {
        // Parses eight-digit year-month-day strings; the one static instance is shared by all
        // QueryManager objects.
        simpleDateFormatObject = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    }

    private static final Logger logger = LogManager.getLogger(QueryManager.class);

    long getOffset() {
        return offset;
    }

    void setOffset(long offset) {
        this.offset = offset;
    }

    long getNumberOfRecords() {
        return numberOfRecords;
    }

    void setNumberOfRecords(long numberOfRecords) {
        this.numberOfRecords = numberOfRecords;
    }

    /*
        @param referencedComponentId
        @return boolean
        This function returns true if ICD map for SNOMED PT already exists
        else returns false
         */
    boolean isMapExists(Long referencedComponentId){

        // The default of false covers a null id, a query failure and a lookup with no rows alike.
        boolean isMapExists = false;

        // A null id returns false without opening a statement.
        if(null == referencedComponentId) {
            return isMapExists;
        }

        try {
            Connection connection = ConnectionManager.getConnection();

            // Only active rows count; ORDER BY has no effect on the answer because only the
            // presence of a first row is tested.
            String queryString = "SELECT * FROM " + "der2_refset_snomedctmapicd"
                    + " where "
                    + "der2_refset_snomedctmapicd"
                    + ".REFERENCEDCOMPONENTID"
                    + "="
                    + referencedComponentId
                    + " and "
                    + "der2_refset_snomedctmapicd"
                    + ".ACTIVE=1"
                    + " ORDER BY mapGroup, mapPriority";

            try (Statement statement = connection.createStatement()) {

            ResultSet resultSet = statement.executeQuery(queryString);
            if (null != resultSet) {
                // A single row is enough, so the loop stops after the first next() call.
                if (false != resultSet.next()) {
                    isMapExists = true;
                }
            }
			/*Closing database resources*/
            }
        } catch (SQLException sqlException) {
            // The exception is logged and swallowed, so callers see false exactly as when no map
            // exists.
            logger.error(LoggerUtility.MapICDException, LoggerUtility.createErrorMessage(sqlException));
        }

        return isMapExists;
    }

    /*
        @param referencedComponentId
        @return List<MappingComponent>
        returns ICD map for given referencedComponentId
         */
    List<MappingComponent> getMappingSet(Long referencedComponentId){

        // Unlike isMapExists, a null id yields null rather than an empty result, so callers must
        // check for null.
        if(null == referencedComponentId) {
            return null;
        }

        List<MappingComponent> mappingComponentList = new LinkedList<>();

        Connection connection = ConnectionManager.getConnection();
        // Active rows are kept only if their mapCategoryId is one of the two fixed values; other
        // active rows are excluded. Ordering by mapGroup, then mapPriority, gives the list its
        // order.
        String queryString = "SELECT * FROM " + "der2_refset_snomedctmapicd"
                + " where "
                + "referencedComponentId"
                + " = "
                + referencedComponentId
                + " AND active=1"
                + " AND (mapCategoryId=447637006"
                + " OR mapCategoryId=447639009"
                + ") ORDER BY mapGroup, mapPriority";
        // querying result set of 13 columns. Taking the columns of each row and storing them in a MappingComponent type object
        try (Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery(queryString)) {
            if (null != resultSet) {
                while (resultSet.next()) {

                    MappingComponent mappingComponentObject
                            = new MappingComponent();
                    mappingComponentObject.setId(resultSet.getString(1));
                    // A value that is not in the eight-digit form throws ParseException, which the
                    // general catch below handles.
                    mappingComponentObject.setEffectiveTime(
                            simpleDateFormatObject.parse(resultSet.getString(2)));
                    mappingComponentObject.setActive(resultSet.getByte(3));
                    mappingComponentObject.setModuleId(resultSet.getLong(4));
                    mappingComponentObject.setRefsetId(resultSet.getLong(5));
                    mappingComponentObject.setReferencedComponentId(resultSet.getLong(6));
                    mappingComponentObject.setMapGroup(resultSet.getInt(7));
                    mappingComponentObject.setMapPriority(resultSet.getInt(8));
                    mappingComponentObject.setMapRule(resultSet.getString(9));
                    mappingComponentObject.setMapAdvice(resultSet.getString(10));
                    mappingComponentObject.setMapTarget(resultSet.getString(11));
                    mappingComponentObject.setCorrelationId(resultSet.getLong(12));
                    mappingComponentObject.setMapCategoryId(resultSet.getLong(13));

                    mappingComponentList.add(mappingComponentObject);
                }
            }
        } catch(Exception e) {
            // Any failure during the loop is logged and the rows added before it are still
            // returned, so the list may be partial rather than empty.
            logger.error(LoggerUtility.MapICDException, LoggerUtility.createErrorMessage(e));
        }

        // returns the list of active mapping rows
        return mappingComponentList;
    }


    /**
     * Returns true once the table is created and loaded, and false on any SQLException or IOException.
     */
    boolean createICDMapdb(String sctIcdMapRf2File){

        // The script must run before the insert because the insert targets the table the script
        // prepares.
        Connection connection = ConnectionManager.getConnection();

        // The script is read from the classpath and the RF2 file is read by H2 itself as UTF-8
        // with chr(9) as the field separator; both statement and reader are closed when the block
        // exits.
        try( Statement statement = connection.createStatement();
             InputStreamReader scriptReader = new InputStreamReader(QueryManager.class.getClassLoader().getResourceAsStream("ICDMapH2Script.sql")) ){
            /*Run the bundled H2 script to prepare the map table*/
            RunScript.execute(connection, scriptReader);

            /*Inserting records from rf2 file to database table.
             * Single quotes in the path are doubled for the SQL string literal.*/
            statement.execute("insert into der2_refset_snomedctmapicd SELECT * FROM "
                    + "CSVREAD('"+ sctIcdMapRf2File.replace("'", "''") + "',null,'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9))");

            logger.info(LoggerUtility.ConsoleWithLog, "Database created successfully.");
            // True is returned only after both the script and the insert have completed without an
            // exception.
            return true;
        } catch (SQLException | IOException exception) {
            logger.error(LoggerUtility.MapICDException, LoggerUtility.createErrorMessage(exception));
            // A failure in either step returns false, so callers cannot tell whether the script or
            // the insert failed.
            return false;
        }
    }

    /**
     * Paging starts at offset, and limit bounds the number of rows.
     */
    List<MappingComponent> getDomain(String columnName,long offset,long limit) throws SQLException, ParseException {

        // System properties are reloaded on every call before the connection is taken.
        PropertyReader.loadSystemProperties();
        Connection connection = ConnectionManager.getConnection();
        Statement statement = DBUtil.getStatement(connection);
        // DBUtil runs the query before columnName is checked, so it is called even when columnName
        // is null.
        ResultSet resultSet = DBUtil.retrieveColumns(columnName, columnArray,
                statement, offset, limit, true);
        icdMappingComponentList = new ArrayList<>();
        try {
            // A null columnName skips row mapping, and the caller gets an empty list.
            if(null != columnName){
                setMappingComponentList(resultSet);
            }
        } finally {
            // The result set and statement are closed even when parsing throws, and the exception
            // then propagates out of getDomain.
            DBUtil.closeResultSet(resultSet);
            DBUtil.closeStatement(statement);
        }
        return icdMappingComponentList;
    }

    /**
     * Reads each column by label as a string and parses the numeric ones, so a non-numeric value
     * throws NumberFormatException and a bad date throws ParseException. Either exception stops
     * the loop and leaves the rows added so far in icdMappingComponentList.
     */
    private void setMappingComponentList(ResultSet resultSet) throws SQLException, ParseException {

        while (resultSet.next()) {
            MappingComponent mappingComponentObject
                    = new MappingComponent();
            mappingComponentObject.setId(resultSet.getString("ID"));
            mappingComponentObject.setEffectiveTime(simpleDateFormatObject.parse(resultSet.getString("EFFECTIVETIME")));
            // An ACTIVE value of "1" is parsed to the byte 1.
            mappingComponentObject.setActive(Byte.parseByte(resultSet.getString("ACTIVE")));
            mappingComponentObject.setModuleId(Long.parseLong(resultSet.getString("MODULEID")));
            mappingComponentObject.setRefsetId(Long.parseLong(resultSet.getString("REFSETID")));
            mappingComponentObject.setReferencedComponentId(Long.parseLong(resultSet.getString("REFERENCEDCOMPONENTID")));
            mappingComponentObject.setMapGroup(Integer.parseInt(resultSet.getString("MAPGROUP")));
            mappingComponentObject.setMapPriority(Integer.parseInt(resultSet.getString("MAPPRIORITY")));
            mappingComponentObject.setMapRule(resultSet.getString("MAPRULE"));
            mappingComponentObject.setMapAdvice(resultSet.getString("MAPADVICE"));
            mappingComponentObject.setMapTarget(resultSet.getString("MAPTARGET"));
            mappingComponentObject.setCorrelationId(Long.parseLong(resultSet.getString("CORRELATIONID")));
            mappingComponentObject.setMapCategoryId(Long.parseLong(resultSet.getString("MAPCATEGORYID")));
            icdMappingComponentList.add(mappingComponentObject);
        }
    }
}
