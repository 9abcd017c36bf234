/*
 * Reads and builds an H2 table of SNOMED-to-ICD map rows and turns each row into a
 * MappingComponent. createICDMapdb runs a bundled SQL script and then bulk-loads a tab-separated
 * file into der2_refset_snomedctmapicd. isMapExists and getMappingSet query that table for one
 * concept, while getDomain pages through a table via DBUtil and fills the icdMappingComponentList
 * field through setMappingComponentList. Every method takes its connection from ConnectionManager,
 * and both read paths parse the effective time with one shared yyyyMMdd formatter.
 */
package in.cdac.medinfo.csnotk.csnolib.icdmap;

import in.cdac.medinfo.csnotk.csnolib.db.ConnectionManager;
import in.cdac.medinfo.csnotk.csnolib.db.DBUtil;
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

import org.h2.tools.RunScript;

/**
 * 
 * Utility class to query and generate ICD databases
 *
 */
class QueryManager {

	/**
	 * Paging start kept for callers through its getter and setter; getDomain takes its offset as a
	 * parameter and does not read this field.
	 */
	private long offset;

	private long numberOfRecords;

	/**
	 * Table-qualified column names handed to DBUtil.retrieveColumns; setMappingComponentList then
	 * reads the rows back by bare labels such as ID and EFFECTIVETIME.
	 */
	private String columnArray[] = { MappingConstants.ID,
			MappingConstants.EFFECTIVE_TIME, MappingConstants.ICD_ACTIVE,
			MappingConstants.MODULE_ID, MappingConstants.REFSET_ID,
			MappingConstants.REFERENCED_COMPONENT_ID,
			MappingConstants.MAP_GROUP, MappingConstants.MAP_PRIORITY,
			MappingConstants.MAP_RULE, MappingConstants.MAP_ADVICE,
			MappingConstants.MAP_TARGET, MappingConstants.CORRELATION_ID,
			MappingConstants.MAPCATEGORY_ID };

	/**
	 * Rebuilt on each getDomain call; setMappingComponentList appends to it, so it must be
	 * assigned before that method runs.
	 */
	private ArrayList<MappingComponent> icdMappingComponentList;
	/**
	 * Static, so one formatter is shared by all instances; it turns eight-digit year-month-day
	 * strings into Date objects.
	 */
	private static SimpleDateFormat simpleDateFormatObject = new SimpleDateFormat(
			"yyyyMMdd", Locale.ENGLISH);

	/**
	 * Gets an offset.
	 * 
	 * @return Returns an offset.
	 */
	long getOffset() {
		return offset;
	}

	/**
	 * Sets an offset.
	 * 
	 * @param offset
	 *            the offset to set.
	 */
	void setOffset(long offset) {
		this.offset = offset;
	}

	/**
	 * Gets number of records.
	 * 
	 * @return Returns the number of records.
	 */
	long getNumberOfRecords() {
		return numberOfRecords;
	}

	/**
	 * Sets the number of records.
	 * 
	 * @param numberOfRecords
	 *            the numberOfRecords to set.
	 */
	void setNumberOfRecords(long numberOfRecords) {
		this.numberOfRecords = numberOfRecords;
	}

	/**
	 * Returns true if map to ICD exists for the given concept, otherwise false.
	 * 
	 * @param conceptId
	 * @return
	 */
	boolean isMapExists(Long conceptId) {
		boolean mapExists = false;
		// A null id returns false without touching the database.
		if (null == conceptId) {
			return mapExists;
		}
		try {
			Connection connection = ConnectionManager.getConnection();
			// Only the existence of a row matters, so the first rs.next() decides the result; the
			// id is a Long, so concatenating it puts a plain number into the query.
			String mapsQuery = "SELECT * FROM " + MappingConstants.ICD_MAP_TABLE
					+ " where " + MappingConstants.REFERENCED_COMPONENT_ID
					+ "=" + conceptId + " and " + MappingConstants.ICD_ACTIVE
					+ "=" + MappingConstants.ACTIVE
					+ " ORDER BY mapGroup, mapPriority";
			try (Statement statement = connection.createStatement();
					ResultSet rs = statement.executeQuery(mapsQuery)) {

				if (null != rs && rs.next() != false) {
					mapExists = true;
				}
			}
		} catch (SQLException e) {
			// Any SQL failure is logged with the class, method and line of the top stack frame,
			// and the method then returns false.
			StackTraceElement stackTraceElement[] = e.getStackTrace();
			MapLogger.logException(e.getClass()
					+ "\r\nClass Name: " + stackTraceElement[0].getClassName()
					+ "\r\nMethod Name: "
					+ stackTraceElement[0].getMethodName() + "\r\nLine Number: "
					+ stackTraceElement[0].getLineNumber() + "\r\nMessage: "
					+ e.getMessage());
		}
		return mapExists;
	}

	/**
	 * Returns the mapping set for the given referencedComponentId
	 * 
	 * @param referencedComponentId
	 * @return
	 */
	List<MappingComponent> getMappingSet(Long referencedComponentId) {
		// Stays null for a null id, so callers must tell null (no id) apart from an empty list (no
		// qualifying rows).
		List<MappingComponent> mappingComponentList = null;
		if (null != referencedComponentId) {
			mappingComponentList = new LinkedList<>();
			Connection connection = ConnectionManager.getConnection();
			// Keeps only active rows whose category is one of the two category constants, ordered
			// by mapGroup and then mapPriority so each group's rows come in priority order.
			String mapsQuery = "SELECT * FROM " + MappingConstants.ICD_MAP_TABLE
					+ " where referencedComponentId = " + referencedComponentId
					+ " AND active=" + MappingConstants.ACTIVE
					+ " AND (mapCategoryId="
					+ MappingConstants.CATAGORY_ID_MAP_SOURCE_PROPERLY_CLASSIFIED
					+ " OR mapCategoryId="
					+ MappingConstants.CATAGORY_ID_MAP_SOURCE_CONTEXT_DEPENDENT
					+ ") ORDER BY mapGroup, mapPriority";
			try (Statement statement = connection.createStatement();
					ResultSet rs = statement.executeQuery(mapsQuery)) {
				if (null != rs) {
					while (rs.next()) {
						MappingComponent icdMappingComponent = new MappingComponent();
						// Columns are read by position 1 to 13, so the table's column order must
						// match this sequence of setters.
						icdMappingComponent.setId(rs.getString(1));
						icdMappingComponent.setEffectiveTime(simpleDateFormatObject
								.parse(rs.getString(2)));
						icdMappingComponent.setActive(rs.getByte(3));
						icdMappingComponent.setModuleId(rs.getLong(4));
						icdMappingComponent.setRefsetId(rs.getLong(5));
						icdMappingComponent.setReferencedComponentId(rs
								.getLong(6));
						icdMappingComponent.setMapGroup(rs.getInt(7));
						icdMappingComponent.setMapPriority(rs.getInt(8));
						icdMappingComponent.setMapRule(rs.getString(9));
						icdMappingComponent.setMapAdvice(rs.getString(10));
						icdMappingComponent.setMapTarget(rs.getString(11));
						icdMappingComponent.setCorrelationId(rs.getLong(12));
						icdMappingComponent.setMapCategoryId(rs.getLong(13));
						mappingComponentList.add(icdMappingComponent);
					}
				}
			} catch (Exception e) {
				// Catching Exception also covers a bad effective-time string; the list then holds
				// the rows read before the failure and is still returned.
				StackTraceElement stackTraceElement[] = e.getStackTrace();
				MapLogger.logException(e.getClass()
						+ "\r\nClass Name: "
						+ stackTraceElement[0].getClassName()
						+ "\r\nMethod Name: "
						+ stackTraceElement[0].getMethodName()
						+ "\r\nLine Number: "
						+ stackTraceElement[0].getLineNumber()
						+ "\r\nMessage: " + e.getMessage());
			}
		}
		return mappingComponentList;
	}

	/**
	 * Create the ICD Map H2 database
	 * 
	 * @param csvFile
	 *            Path of CSV file
	 * @return true if database created otherwise false
	 */
	boolean createICDMapdb(String csvFile) {

		Connection connection = ConnectionManager.getConnection();

		try (Statement statement = connection.createStatement();
				InputStreamReader scriptReader = new InputStreamReader(
						QueryManager.class.getClassLoader().getResourceAsStream(
								"ICDMapH2Script.sql"))) {

			// The bundled script runs before the insert that fills der2_refset_snomedctmapicd;
			// H2's CSVREAD reads the file as UTF-8, with the field separator set to a tab by
			// appending chr(9) inside the SQL.
			RunScript.execute(connection, scriptReader);
			// Quotes in the path are doubled so it stays a single SQL string literal
			statement
					.execute("insert into der2_refset_snomedctmapicd SELECT * FROM CSVREAD('"
							+ String.valueOf(csvFile).replace("'", "''")
							+ "',null,'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9))");

			System.out.println("Database created successfully.");
		} catch (SQLException | IOException e) {
			StackTraceElement stackTraceElement[] = e.getStackTrace();
			MapLogger.logException(e.getClass()
					+ "\r\nClass Name: " + stackTraceElement[0].getClassName()
					+ "\r\nMethod Name: "
					+ stackTraceElement[0].getMethodName() + "\r\nLine Number: "
					+ stackTraceElement[0].getLineNumber() + "\r\nMessage: "
					+ e.getMessage());
			// SQL and I/O failures are logged and reported as false; true comes back only when
			// both the script and the insert completed.
			return false;
		}

		return true;
	}

	/**
	 * 
	 * @param tableName
	 * @param offset
	 * @param numberOfRecords
	 * @return
	 * @throws SQLException
	 * @throws ParseException
	 */
	List<MappingComponent> getDomain(String tableName, long offset,
			long numberOfRecords) throws SQLException, ParseException {

		// System properties are loaded before a connection is requested; offset and
		// numberOfRecords are passed on to DBUtil.retrieveColumns together with columnArray.
		PropertyReader.loadSystemProperties();

		Connection connection = ConnectionManager.getConnection();
		Statement statement = DBUtil.getStatement(connection);
		ResultSet resultSet = null;
		resultSet = DBUtil.retrieveColumns(tableName, columnArray, statement,
				offset, numberOfRecords, true);
		try {
			// Each call assigns a new list, so a list returned earlier is not changed by a later
			// call; a null tableName yields this empty list.
			icdMappingComponentList = new ArrayList<>();
			if (tableName != null) {

				setMappingComponentList(resultSet);

			}
		} finally {
			// The result set and statement are closed even when parsing throws; the exception then
			// reaches the caller.
			DBUtil.closeResultSet(resultSet);
			DBUtil.closeStatement(statement);
		}
		return icdMappingComponentList;
	}

	/**
	 * Unlike getMappingSet, nothing is caught here. A malformed date raises ParseException, and
	 * non-numeric text in a numeric column raises NumberFormatException, which ends the loop with
	 * only the rows read so far in the list.
	 */
	private void setMappingComponentList(ResultSet resultSet)
			throws SQLException, ParseException {

		while (resultSet.next()) {
			MappingComponent icdMappingComponent = new MappingComponent();
			icdMappingComponent.setId(resultSet.getString("ID"));
			icdMappingComponent.setEffectiveTime(simpleDateFormatObject
					.parse(resultSet.getString("EFFECTIVETIME")));
			icdMappingComponent.setActive(Byte.parseByte(resultSet
					.getString("ACTIVE")));
			icdMappingComponent.setModuleId(Long.parseLong(resultSet
					.getString("MODULEID")));
			icdMappingComponent.setRefsetId(Long.parseLong(resultSet
					.getString("REFSETID")));
			icdMappingComponent
					.setReferencedComponentId(Long.parseLong(resultSet
							.getString("REFERENCEDCOMPONENTID")));
			icdMappingComponent.setMapGroup(Integer.parseInt(resultSet
					.getString("MAPGROUP")));
			icdMappingComponent.setMapPriority(Integer.parseInt(resultSet
					.getString("MAPPRIORITY")));
			icdMappingComponent.setMapRule(resultSet.getString("MAPRULE"));
			icdMappingComponent.setMapAdvice(resultSet.getString("MAPADVICE"));
			icdMappingComponent.setMapTarget(resultSet.getString("MAPTARGET"));
			icdMappingComponent.setCorrelationId(Long.parseLong(resultSet
					.getString("CORRELATIONID")));
			icdMappingComponent.setMapCategoryId(Long.parseLong(resultSet
					.getString("MAPCATEGORYID")));
			icdMappingComponentList.add(icdMappingComponent);
		}
	}
}
