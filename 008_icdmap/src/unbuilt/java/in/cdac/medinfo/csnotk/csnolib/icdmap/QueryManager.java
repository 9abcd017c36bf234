/*
 * Reads and loads a SNOMED CT to ICD map table, der2_refset_snomedctmapicd, through connections
 * from ConnectionManager. createICDMapdb runs a bundled H2 script and then bulk-inserts rows from
 * a tab-separated file, so it must run before the queries can find any rows. isMapExists and
 * getMappingSet look up active rows for one referenced component, and getDomain pages through a
 * table via DBUtil. Each row becomes a MappingComponent whose effective time is parsed by one
 * shared static yyyyMMdd formatter. The first three methods log SQL failures through MapLogger and
 * return false or a possibly partial list, while getDomain throws them to its caller.
 */
package in.cdac.medinfo.csnotk.csnolib.icdmap;

import in.cdac.medinfo.csnotk.csnolib.db.ConnectionManager;
import in.cdac.medinfo.csnotk.csnolib.db.DBUtil;
import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.h2.tools.RunScript;

/**
 * Runs the queries against the SNOMED CT to ICD map table.
 */
class QueryManager {
   
    /**
     * Used only through the getters and setters below; getDomain takes its own offset and count
     * arguments instead.
     */
    private long offset;
    private long numberOfRecords;
    /**
     * Thirteen table-qualified columns in table order, handed to DBUtil.retrieveColumns;
     * setMappingComponentList reads them back by their bare names, so each entry must keep the
     * same column name.
     */
    private String[] columnArray = {"der2_refset_snomedctmapicd.ID", "der2_refset_snomedctmapicd.EFFECTIVETIME",
            "der2_refset_snomedctmapicd.ACTIVE",
            "der2_refset_snomedctmapicd.MODULEID", "der2_refset_snomedctmapicd.REFSETID",
            "der2_refset_snomedctmapicd.REFERENCEDCOMPONENTID",
            "der2_refset_snomedctmapicd.MAPGROUP", "der2_refset_snomedctmapicd.MAPPRIORITY",
            "der2_refset_snomedctmapicd.MAPRULE", "der2_refset_snomedctmapicd.MAPADVICE",
            "der2_refset_snomedctmapicd.MAPTARGET", "der2_refset_snomedctmapicd.CORRELATIONID",
            "der2_refset_snomedctmapicd.MAPCATEGORYID"};

    /**
     * Replaced with a new list on each getDomain call, so a list returned earlier is not changed
     * by a later call.
     */
    private ArrayList<MappingComponent> icdMappingComponentList;
    /**
     * Static, so every instance shares it; it expects an eight-digit string of year, month and
     * day.
     */
    private static SimpleDateFormat simpleDateFormatObject = new SimpleDateFormat("yyyyMMdd");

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

    /**
     * Find out whether an active map exists or not.
     * @param referencedComponentId - concept_id
     * @return boolean value
     */
    boolean isMapExists(Long referencedComponentId) {
        // Stays false on a null id, when no row matches, or when the query fails.
        boolean isexists = false;
        if(null == referencedComponentId)
            return isexists;
        try {
            Connection con = ConnectionManager.getConnection();
            String query = "SELECT * FROM der2_refset_snomedctmapicd where "
                    + "der2_refset_snomedctmapicd.REFERENCEDCOMPONENTID" + "=" + referencedComponentId
                    + " and " + "der2_refset_snomedctmapicd.ACTIVE" + "=" + 1
                    + " ORDER BY mapGroup, mapPriority";

            try (Statement stmt = con.createStatement();
                    ResultSet rs = stmt.executeQuery(query)) {
            // One row from next() is enough to prove existence, so the remaining rows are never
            // read.
            if (null != rs) {
                if (false != rs.next())
                    isexists = true;
            }
            }
        } catch (SQLException e) {
            // stack[0] is the frame that raised the exception; the other catch blocks build the
            // same CRLF-separated message.
            StackTraceElement[] stack = e.getStackTrace();
            MapLogger.logException(new StringBuilder().append(e.getClass()).append("\r\n").
                    append("Class Name: ").append(stack[0].getClassName()).append("\r\n").
                    append("Method Name: ").append(stack[0].getMethodName()).append("\r\n").
                    append("Line Number: ").append(stack[0].getLineNumber()).append("\r\n").
                    append("Message: ").append(e.getMessage()).toString());
        }
        return isexists;
    }

    /**
     * Get mapping records set from the ICD map table.
     * @param referencedComponentId - concept_id
     * @return List
     */
    List<MappingComponent> getMappingSet(Long referencedComponentId) {
        // A null id gives null here, while an id with no matching rows gives an empty list.
        if(null == referencedComponentId)
            return null;
        List<MappingComponent> mappingList = new LinkedList<MappingComponent>();
        Connection con = ConnectionManager.getConnection();
        // Keeps only active rows whose mapCategoryId is one of two fixed values, and orders them
        // by mapGroup and then mapPriority, so the returned list keeps that order.
        String query = "SELECT * FROM der2_refset_snomedctmapicd where referencedComponentId = "
                + referencedComponentId + " AND active=" + 1 + " AND (mapCategoryId="
                + "447637006" + " OR mapCategoryId="
                + "447639009" + ") ORDER BY mapGroup, mapPriority";

        // The catch takes any Exception, including ParseException from a bad effective time; rows
        // added before the failure stay in the returned list.
        try (Statement stmt = con.createStatement(); ResultSet rs = stmt.executeQuery(query)) {
            if (null != rs) {
                while (rs.next()) {
                    MappingComponent mapping = new MappingComponent();
                    // Columns are read by position, so this relies on the table keeping the column
                    // order of columnArray, from 1 for ID to 13 for MAPCATEGORYID.
                    mapping.setId(rs.getString(1));
                    mapping.setEffectiveTime(simpleDateFormatObject.parse(rs.getString(2)));
                    mapping.setActive(rs.getByte(3));
                    mapping.setModuleId(rs.getLong(4));
                    mapping.setRefsetId(rs.getLong(5));
                    mapping.setReferencedComponentId(rs.getLong(6));
                    mapping.setMapGroup(rs.getInt(7));
                    mapping.setMapPriority(rs.getInt(8));
                    mapping.setMapRule(rs.getString(9));
                    mapping.setMapAdvice(rs.getString(10));
                    mapping.setMapTarget(rs.getString(11));
                    mapping.setCorrelationId(rs.getLong(12));
                    mapping.setMapCategoryId(rs.getLong(13));
                    mappingList.add(mapping);
                }
            }
        } catch (Exception e) {
            StackTraceElement[] stack = e.getStackTrace();
            MapLogger.logException(new StringBuilder().append(e.getClass()).append("\r\n").
                    append("Class Name: ").append(stack[0].getClassName()).append("\r\n").
                    append("Method Name: ").append(stack[0].getMethodName()).append("\r\n").
                    append("Line Number: ").append(stack[0].getLineNumber()).append("\r\n").
                    append("Message: ").append(e.getMessage()).toString());
        }
        return mappingList;
    }

    /**
    * Create the ICD map database and load it from a tab separated file.
    * @param ICD_FullPathName - Full Path Name
    * @return boolean value
    */
    boolean createICDMapdb(String ICD_FullPathName) {
        // Only the statement is closed by try-with-resources; the connection from
        // ConnectionManager stays open after the method returns.
        Connection dbconnection = ConnectionManager.getConnection();
        try (Statement statement = dbconnection.createStatement()) {
            ClassLoader classLoader = QueryManager.class.getClassLoader();
            // The script is read from the classpath root and run first, so the table exists before
            // the insert below.
            InputStream icdMap_h2 = classLoader.getResourceAsStream("ICDMapH2Script.sql");
            try (Reader reader = new InputStreamReader(icdMap_h2)) {
                RunScript.execute(dbconnection, reader);
            }
            // quotes in the path are doubled so they stay inside the SQL string literal
            String escapedPathName = ICD_FullPathName == null ? null : ICD_FullPathName.replace("'", "''");
            // A null column list makes CSVREAD treat the file's first line as column names, and
            // chr(9) sets the separator to tab; SELECT * then relies on the file having the
            // table's columns in the same order.
            statement.execute("insert into der2_refset_snomedctmapicd"
                    + " SELECT * FROM CSVREAD('" + escapedPathName
                    + "',null,'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9))");
            System.out.println("Database created successfully.");
            // Reached only after both the script and the bulk insert have succeeded.
            return true;
        } catch (SQLException | IOException e) {
            StackTraceElement[] stack = e.getStackTrace();
            MapLogger.logException(new StringBuilder().append(e.getClass()).append("\r\n").
                    append("Class Name: ").append(stack[0].getClassName()).append("\r\n").
                    append("Method Name: ").append(stack[0].getMethodName()).append("\r\n").
                    append("Line Number: ").append(stack[0].getLineNumber()).append("\r\n").
                    append("Message: ").append(e.getMessage()).toString());
        }
        return false;
    }

    /**
    * Get Mapping Component.
    * @param tableName - Table Name
    * @param offset - Offset
    * @param noOfRecords - No Of Records
    * @return List - Mapping Components
    * @throws SQLException - Sql exception
    * @throws ParseException - Parse exception
    */
    List<MappingComponent> getDomain(String tableName, long offset, long noOfRecords)
            throws SQLException, ParseException {
        // System properties are reloaded on every call, before the connection is fetched.
        PropertyReader.loadSystemProperties();
        Connection connection = ConnectionManager.getConnection();
        Statement statement = DBUtil.getStatement(connection);
        // offset and noOfRecords pass straight to DBUtil, which limits which rows the result set
        // holds.
        ResultSet resultSet = DBUtil.retrieveColumns(tableName, columnArray, statement,
                offset, noOfRecords);
        icdMappingComponentList = new ArrayList<>();
        try {
            // A null tableName leaves the list empty, but the result set and statement are still
            // closed below.
            if (tableName != null) {
                setMappingComponentList(resultSet);
            }
        } finally {
            DBUtil.closeResultSet(resultSet);
            DBUtil.closeStatement(statement);
        }
        return icdMappingComponentList;
    }

    /**
    * Set Mapping Component List.
    * @param resultSet - Result Set
    * @throws SQLException - Sql exception
    * @throws ParseException - Parse exception
    */
    private void setMappingComponentList(ResultSet resultSet) throws SQLException, ParseException {
        // Each column is read as a string and parsed, so ACTIVE "1" becomes byte 1; a null or
        // non-numeric value throws NumberFormatException, which leaves getDomain, while a bad date
        // throws ParseException.
        while (resultSet.next()) {
            MappingComponent mappingComponent = new MappingComponent();
            mappingComponent.setId(resultSet.getString("ID"));
            mappingComponent.setEffectiveTime(simpleDateFormatObject.
                    parse(resultSet.getString("EFFECTIVETIME")));
            mappingComponent.setActive(Byte.parseByte(resultSet.getString("ACTIVE")));
            mappingComponent.setModuleId(Long.parseLong(resultSet.getString("MODULEID")));
            mappingComponent.setRefsetId(Long.parseLong(resultSet.getString("REFSETID")));
            mappingComponent.setReferencedComponentId(Long.parseLong(resultSet
                    .getString("REFERENCEDCOMPONENTID")));
            mappingComponent.setMapGroup(Integer.parseInt(resultSet.getString("MAPGROUP")));
            mappingComponent.setMapPriority(Integer.parseInt(resultSet.getString("MAPPRIORITY")));
            mappingComponent.setMapRule(resultSet.getString("MAPRULE"));
            mappingComponent.setMapAdvice(resultSet.getString("MAPADVICE"));
            mappingComponent.setMapTarget(resultSet.getString("MAPTARGET"));
            mappingComponent.setCorrelationId(Long.parseLong(resultSet.getString("CORRELATIONID")));
            mappingComponent.setMapCategoryId(Long.parseLong(resultSet.getString("MAPCATEGORYID")));
            icdMappingComponentList.add(mappingComponent);
        }
    }
}
