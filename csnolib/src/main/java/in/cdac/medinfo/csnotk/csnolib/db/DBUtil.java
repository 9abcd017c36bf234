/*
 * Static JDBC helpers that build SQL over the release tables and return rows, counts or term maps,
 * always working through a Statement owned by the caller. Queries that take arguments go through
 * query, which prepares a fresh PreparedStatement on that statement's connection. Queries without
 * arguments run on the given Statement itself, so running another query on it closes the previous
 * ResultSet. Count and map methods close their own ResultSet in finally, while the retrieve
 * methods return an open ResultSet that the caller must close.
 */
package in.cdac.medinfo.csnotk.csnolib.db;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumAcceptabilityId;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDescType;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumRefset;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Set;

public class DBUtil {

	public static Statement getStatement(Connection connection) throws SQLException {
		return connection.createStatement();
	} 

	/**
	 * Binds each param as a string starting at placeholder 1, so params must match the ? marks in
	 * number and order; query(st, "...conceptId=? and languageCode=?", id, lang) binds id to 1 and
	 * lang to 2. closeOnCompletion makes closing the returned ResultSet close the otherwise
	 * unreferenced PreparedStatement. If binding or execution throws, the statement is closed here
	 * instead, before the exception is rethrown.
	 */
	private static ResultSet query(Statement statement, String sql, String... params) throws SQLException {
		PreparedStatement preparedStatement = statement.getConnection().prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				preparedStatement.setString(i + 1, params[i]);
			}
			preparedStatement.closeOnCompletion();
			return preparedStatement.executeQuery();
		} catch (SQLException e) {
			preparedStatement.close();
			throw e;
		}
	}

	/**
	 * The table name is concatenated rather than bound, because a placeholder can stand only for a
	 * value, not for a table name.
	 */
	public static ResultSet retrieveAll(String tableName,Statement statement) throws SQLException{
		ResultSet res=statement.executeQuery("Select * from "+tableName+";");
		return res;
	}

	/**
	 * Builds "select c1, c2 from table Limit ..." from colName. For example, colName
	 * {"id","term"}, skipRows 100, maxrecord 50 and moduleId true give "select id, term from t
	 * Limit 100, 50;", which returns rows 101 to 150 in whatever order the database uses. With
	 * moduleId false, skipRows is ignored and only the first 50 rows come back. colName must not
	 * be empty, or the comma removal cuts the last letter of "select".
	 */
	public static ResultSet retrieveColumns(String tableName,String[] colName,Statement statement,long skipRows,long maxrecord,boolean moduleId) throws SQLException{ 
		StringBuilder columns = new StringBuilder("select");
		for(String col:colName){
			columns.append(" "+col+",");
		}
		// drop the trailing comma
		columns.replace(0, columns.length(), columns.substring(0, columns.length()-1));
		if(moduleId){
			columns.append(" from "+tableName+" Limit "+skipRows+", "+maxrecord+";");
		}else{

			columns.append(" from "+tableName+" Limit "+maxrecord+";");

		}
		return statement.executeQuery(columns.toString());
	}

	/**
	 * Selects the active fully specified names of one concept in one language. The type id from
	 * EnumDescType is written into the SQL text, while the concept id and the language are bound.
	 * More than one row is possible.
	 */
	public static ResultSet retrieveFSNforHierachy(String conceptId,Statement statement,String languageSelected) throws SQLException{
		StringBuilder colStr = new StringBuilder("select sct2_description.term,sct2_description.typeId from sct2_description where sct2_description.conceptId=? and sct2_description.typeId="+EnumDescType.FULLY_SPECIFIED_NAME.getValue()+" and sct2_description.languageCode=? and sct2_description.active =1;");
		return query(statement, colStr.toString(), conceptId, languageSelected);
	}
	/**
	 * Joins each matching description to its concept row, so one row carries the term, the
	 * concept's active flag and definition status, and the description's module.
	 */
	public static ResultSet retrieveConceptDetails(String conceptId,String languageSelected,Statement statement) throws SQLException{	
		StringBuilder colStr = new StringBuilder("select sct2_description.term,sct2_concept.active,sct2_concept.definitionStatusId,sct2_description.moduleId from sct2_description,sct2_concept "
				+ " where sct2_description.conceptId=sct2_concept.id and sct2_description.conceptId=? and sct2_description.typeId="+EnumDescType.FULLY_SPECIFIED_NAME.getValue()+" and sct2_description.languageCode=? and sct2_description.active=1;");
		return query(statement, colStr.toString(), conceptId, languageSelected);
	}
	/**
	 * The same join without the language filter, so a concept that has fully specified names in
	 * several languages yields one row per name.
	 */
	public static ResultSet retrieveConceptDetails(String conceptId,Statement statement) throws SQLException{
		StringBuilder colStr = new StringBuilder("select sct2_description.term,sct2_concept.active,sct2_concept.definitionStatusId,sct2_description.moduleId from sct2_description,sct2_concept "
				+" where sct2_description.conceptId=sct2_concept.id and sct2_description.conceptId=? and sct2_description.typeId="+EnumDescType.FULLY_SPECIFIED_NAME.getValue()+" and sct2_description.active=1;");
		return query(statement, colStr.toString(), conceptId);
	}
	/**
	 * Returns rows only when the description has a preferred entry in some language refset. The
	 * refset itself is not checked, so a non-empty result means "preferred in at least one
	 * language".
	 */
	public static ResultSet retrieveAcceptabilityId(String descreptionId,Statement statement) throws SQLException{
		StringBuilder colStr = new StringBuilder("select der2_refset_lang.acceptabilityId from der2_refset_lang WHERE der2_refset_lang.referencedComponentId = ? AND der2_refset_lang.acceptabilityId = "+EnumAcceptabilityId.PREFERRED.getValue()+";");
		return query(statement, colStr.toString(), descreptionId);
	}
	public static ResultSet retrieveConceptState(String conceptId,Statement statement) throws SQLException{
		StringBuilder colStr = new StringBuilder("select sct2_concept.active from sct2_concept WHERE sct2_concept.id = ?;");
		return query(statement, colStr.toString(), conceptId);
	}
	/**
	 * These closers skip null, so finally blocks can pass references that were never assigned
	 * because an earlier step threw.
	 */
	public static void closeConnection(Connection connection) throws SQLException{
		if(null!=connection){
			connection.close();
		}

	}
	public static void closeStatement(Statement statement) throws SQLException{
		if(null!=statement){
			statement.close();
		}
	}
	public static void closeResultSet(ResultSet resultSet) throws SQLException{
		if(null!=resultSet){
			resultSet.close();
		}
	}
	/**
	 * Counts rows in one of four ways. Descriptions and text definitions are counted joined to
	 * der2_refset_lang, so one with two language entries counts twice, and of these two only
	 * descriptions apply moduleId. The closure table is counted per module only when a module is
	 * given. Any other table, and the closure table without a module, gets a plain count(*).
	 */
	public static long getTotalRows(String tableName,Statement statement,String moduleId) throws SQLException{
		ResultSet resultSet=null;
		long rowCount = 0;
		try {
			// An empty moduleId becomes null, so "" means "no module" rather than a filter that
			// matches nothing. For example, "sct2_relationships_tc" with "" falls through to the
			// plain count.
			if(moduleId!=null && moduleId.isEmpty()){
				moduleId=null;
			}
			if(tableName!=null && "sct2_description".equals(tableName)){
				String sql="sct2_description,der2_refset_lang where sct2_description.id=der2_refset_lang.referencedComponentId";
				if(moduleId!=null){
					sql=sql+" AND sct2_description.moduleId=?";
				}
				StringBuilder colStr = new StringBuilder("select count(*) from "+sql+";");
				if(moduleId!=null){
					resultSet = query(statement, colStr.toString(), moduleId);
				}else{
					resultSet = statement.executeQuery(colStr.toString());
				}
			}else if(tableName!=null && "sct2_textdefinition".equals(tableName)){
				String sql="sct2_textdefinition,der2_refset_lang where sct2_textdefinition.id=der2_refset_lang.referencedComponentId";
				StringBuilder colStr = new StringBuilder("select count(*) from "+sql+";");
				resultSet = statement.executeQuery(colStr.toString());
			}else if(tableName!=null && moduleId!=null && "sct2_relationships_tc".equals(tableName)){
				// A closure row is counted when its child concept belongs to the module. The
				// columns listed inside exists do not affect the result.
				StringBuilder colStr = new StringBuilder("select count(*) from sct2_relationships_tc tc where exists (select tc.parentId, tc.childId from sct2_concept co where tc.childid =co.id and co.moduleid =?)"); 
				resultSet = query(statement, colStr.toString(), moduleId);
			}
			else{
				StringBuilder colStr = new StringBuilder("select count(*) from "+tableName+";");  
				resultSet = statement.executeQuery(colStr.toString());
			}
			if(resultSet.next()){
				rowCount= resultSet.getLong(1);
			}   
		}finally{
			closeResultSet(resultSet);
		}

		return rowCount;
	}

	/**
	 * The tableName argument is bound as der2_refset.refsetId. Each returned row is an active
	 * description of a concept that has an active membership in that refset, paired with each of
	 * the description's language rows.
	 */
	public static ResultSet retrieveRefsetColumns(String tableName,Statement statement,long skipRows,long maxrecord) throws SQLException{
		StringBuilder columns = new StringBuilder("select sct2_description.id, sct2_description.active, sct2_description.conceptId, sct2_description.typeId, sct2_description.term, sct2_description.moduleId, sct2_description.effectiveTime, sct2_description.caseSignificanceId, sct2_description.languageCode, der2_refset_lang.referencedComponentId, der2_refset_lang.refsetId, der2_refset_lang.active, der2_refset_lang.acceptabilityId, der2_refset.refsetId ,der2_refset.moduleId , der2_refset.active from sct2_description,der2_refset,der2_refset_lang  where der2_refset.refsetId=? AND sct2_description.conceptId=der2_refset.referencedComponentId and sct2_description.id=der2_refset_lang.referencedComponentId and sct2_description.active=1 and der2_refset.active=1;");
		return query(statement, columns.toString(), tableName);
	}

	/**
	 * With refsets true, the query is a union of one select per EnumRefset constant, over crefset
	 * rows whose referenced component is the description itself. With refsets false and tableName
	 * "cRefset", it pages through crefset members of the given modules, excluding every EnumRefset
	 * id. tableName "Refset" replaces either query with the simple refset query.
	 */
	public static ResultSet retrievecRefsetColumns(String tableName,Statement statement,long skipRows,long maxrecord,Set<String> moduleIds,boolean refsets) throws SQLException{
		String query="";
		String moduleParam=null;
		StringBuilder columns = new StringBuilder();
		if(refsets){
			EnumRefset[] refsetTypes=EnumRefset.values();
			for(int i=0 ;i<refsetTypes.length;i++){
				if(refsetTypes[i].getValue().equals("association type") || refsetTypes[i].getValue().equals("attribute type")  ){
					query=query+"select sct2_description.id, sct2_description.active, sct2_description.conceptId, sct2_description.typeId, sct2_description.term, sct2_description.moduleId, sct2_description.effectiveTime, sct2_description.caseSignificanceId, sct2_description.languageCode, der2_crefset.refsetId , der2_crefset.moduleId , der2_crefset.targetId , der2_crefset.active from sct2_description,der2_crefset"
							+ "  where sct2_description.id=der2_crefset.referencedComponentId and der2_crefset.refsetId='"+refsetTypes[i].getId()+"'";
				}
				// The separator is added whether or not the check above matched, so the union is
				// valid only while every constant passes that check. The last constant gets no
				// separator, and the semicolon after the loop ends the statement.
				if(i!=refsetTypes.length-1){
					query=query+" union ";
				}
				columns.append(" and der2_crefset.refsetId!='"+refsetTypes[i].getId()+"'");
			}
			query=query + ";";
		}else{
			for(EnumRefset refsetType : EnumRefset.values()){
				columns.append(" and der2_crefset.refsetId!='"+refsetType.getId()+"'");
			}
		}
		StringBuilder moduleIdMarks = new StringBuilder();
		// Builds one ? per module id, comma-separated, so three ids give "?,?,?". Each id is then
		// bound in the IN list instead of being spliced into the text.
		for(int j=0;j<moduleIds.size();j++){
			moduleIdMarks.append(j==0 ? "?" : ",?");
		}
		// Each pass assigns the same text, so the loop acts as a single assignment. moduleParam
		// only records that a placeholder query was chosen, which tells the code below to bind the
		// ids.
		for(String moduleId : moduleIds){
			if(tableName.equalsIgnoreCase("cRefset") && !refsets){
				query = "select sct2_description.id, sct2_description.active, sct2_description.conceptId, sct2_description.typeId, sct2_description.term, sct2_description.moduleId, sct2_description.effectiveTime, sct2_description.caseSignificanceId, sct2_description.languageCode, der2_refset_lang.referencedComponentId, der2_refset_lang.refsetId, der2_refset_lang.active, der2_refset_lang.acceptabilityId, der2_crefset.refsetId , der2_crefset.moduleId , der2_crefset.targetId , der2_crefset.active from sct2_description,der2_crefset,der2_refset_lang  where der2_crefset.moduleId in ("+moduleIdMarks+") AND sct2_description.conceptId=der2_crefset.referencedComponentId and sct2_description.id=der2_refset_lang.referencedComponentId"+columns.toString()+" Limit "+skipRows+", "+maxrecord+";";
				moduleParam = moduleId;
			}
			if(tableName.equalsIgnoreCase("Refset") ){
				query = "select sct2_description.id, sct2_description.active, sct2_description.conceptId, sct2_description.typeId, sct2_description.term, sct2_description.moduleId, sct2_description.effectiveTime, sct2_description.caseSignificanceId, sct2_description.languageCode, der2_refset_lang.referencedComponentId, der2_refset_lang.refsetId, der2_refset_lang.active, der2_refset_lang.acceptabilityId, der2_refset.refsetId , der2_refset.moduleId , der2_refset.active from sct2_description,der2_refset,der2_refset_lang  where der2_refset.moduleId in ("+moduleIdMarks+") AND sct2_description.conceptId=der2_refset.referencedComponentId and sct2_description.id=der2_refset_lang.referencedComponentId Limit "+skipRows+", "+maxrecord+";";
				moduleParam = moduleId;
			}
		}
		if(moduleParam!=null){
			return query(statement, query, moduleIds.toArray(new String[0]));
		}
		return statement.executeQuery(query);
	}

	/**
	 * Maps each refset id to its fully specified name. With refsetId null it covers every refset
	 * in the module that has an active name; otherwise it covers only the given refset. If that
	 * query finds nothing, a second lookup by refsetId maps an existing refset to a fixed label.
	 * With refsetId null, that fallback binds null, and = NULL matches no row, so the map stays
	 * empty.
	 */
	public static HashMap<String,String> getDistinctRefsetId(String moduleId,String refsetId,Statement statement) throws SQLException{
		StringBuilder colStr = null;
		ResultSet resultSet=null;
		HashMap<String,String> terms=new HashMap<>();
		String refsetIdFSN = null;
		try {
			String param;
			if(refsetId==null){
				colStr=new StringBuilder("select distinct(der2_refset.refsetId),sct2_description.term from der2_refset,sct2_description where der2_refset.moduleId=? and der2_refset.refsetId = sct2_description.conceptId and sct2_description.active=1 and sct2_description.typeId="+EnumDescType.FULLY_SPECIFIED_NAME.getValue()+";");
				param=moduleId;
			}else{
				colStr=new StringBuilder("select der2_refset.refsetId , sct2_description.term from der2_refset , sct2_description where der2_refset.refsetId=? and sct2_description.conceptId=der2_refset.refsetId and sct2_description.typeId="+EnumDescType.FULLY_SPECIFIED_NAME.getValue()+" and sct2_description.active=1 ;");
				param=refsetId;
			}
			resultSet =  query(statement, colStr.toString(), param);
			// The check consumes the first row, so the branch below reads with do-while to keep
			// that row.
			if(!resultSet.next()){
				// no FSN found: fall back to the bare refset id
				closeResultSet(resultSet);
				colStr=new StringBuilder("select der2_refset.refsetId from der2_refset where der2_refset.refsetId=? limit 1;");
				resultSet =  query(statement, colStr.toString(), refsetId);
				while(resultSet.next()){
					refsetIdFSN="Beta version of the reference set";
					terms.put(resultSet.getString(1), refsetIdFSN);
				}
			}else{

				// A refset with names in several languages repeats its id, and put keeps the term
				// from the last row.
				do{
					refsetIdFSN=resultSet.getString(2);
					terms.put(resultSet.getString(1), refsetIdFSN);
				}while(resultSet.next());
			}
		} finally{
			closeResultSet(resultSet);
		}
		return terms;
	} 
	/**
	 * There is no fallback here: a crefset whose refset concept lacks an active fully specified
	 * name is left out of the map.
	 */
	public static HashMap<String,String> getDistinctcRefsetId(String moduleId,Statement statement) throws SQLException{
		StringBuilder colStr = null;
		ResultSet resultSet = null;
		HashMap<String,String> terms=new HashMap<>();
		try {
			colStr=new StringBuilder("select distinct(der2_crefset.refsetId),sct2_description.term from der2_crefset,sct2_description where der2_crefset.moduleId=? and der2_crefset.refsetId = sct2_description.conceptId and sct2_description.active=1 and sct2_description.typeId="+EnumDescType.FULLY_SPECIFIED_NAME.getValue()+";");
			resultSet = query(statement, colStr.toString(), moduleId);
			while(resultSet.next()){
				terms.put(resultSet.getString(1), resultSet.getString(2));
			}
		} finally{
			closeResultSet(resultSet);
		}
		return terms;
	}

	/**
	 * The argument is either a table name or a refset id. "der2_refset" and "der2_crefset", in any
	 * letter case, count description rows joined with their language rows. Any other value is
	 * bound as a refset id and counts active descriptions of active members, without the language
	 * join. A null argument throws NullPointerException.
	 */
	public static long getTotalRefsetRows(String refsetId,Statement statement) throws SQLException{ 
		long rowCount = 0;
		ResultSet resultSet=null;
		StringBuilder colStr = null;
		String[] params = {};
		try {    
			if(refsetId.equalsIgnoreCase("der2_refset")){
				colStr = new StringBuilder("select count(*) from sct2_description,der2_refset,der2_refset_lang  where sct2_description.conceptId=der2_refset.referencedComponentId and sct2_description.id=der2_refset_lang.referencedComponentId;");
			}else if(refsetId.equalsIgnoreCase("der2_crefset")){
				colStr = new StringBuilder("select count(*) from sct2_description,der2_crefset,der2_refset_lang  where sct2_description.conceptId=der2_crefset.referencedComponentId and sct2_description.active=1 and sct2_description.id=der2_refset_lang.referencedComponentId;");
			}
			else{
				colStr = new StringBuilder("select count(*) from sct2_description,der2_refset  where der2_refset.refsetId=? AND sct2_description.conceptId=der2_refset.referencedComponentId and sct2_description.active=1 and der2_refset.active=1;");
				params = new String[]{refsetId};
			}
			resultSet =  query(statement, colStr.toString(), params);
			if(resultSet.next()){
				rowCount= resultSet.getLong(1);
			}   
		}finally{
			closeResultSet(resultSet);
		}

		return rowCount;
	}

	/**
	 * Counts active members in der2_crefset first and, only when that count is 0, in der2_refset.
	 * An id that has only inactive rows in both tables yields 0.
	 */
	public static long getTotalRefsetCount(String refsetId,Statement statement) throws SQLException{ 
		ResultSet resultSet = null;
		StringBuilder colStr = null;
		long total = 0;
		try {    
			colStr = new StringBuilder("select count(*) from der2_crefset "
					+ " where der2_crefset.refsetId=? and der2_crefset.active=1 ;");
			resultSet = query(statement, colStr.toString(), refsetId);
			if(resultSet.next()){
				total= resultSet.getLong(1);
			} 
			if(total==0){
				closeResultSet(resultSet);
				colStr = new StringBuilder("select count(*) from der2_refset "
						+ " where der2_refset.active=1 and der2_refset.refsetId=? ;");
				resultSet = query(statement, colStr.toString(), refsetId);
				if(resultSet.next()){
					total= resultSet.getLong(1);
				}
			}
		} finally{
			closeResultSet(resultSet);
		}
		return total;
	}

	/**
	 * Counts the module's concepts regardless of their active flag.
	 */
	public static long getTotalExtensionCount(String moduleId,Statement statement) throws SQLException{ 
		ResultSet resultSet = null;
		StringBuilder colStr = null;
		long total = 0;
		try {    
			colStr = new StringBuilder("select count(*) from sct2_concept where sct2_concept.moduleId=? ;");
			resultSet = query(statement, colStr.toString(), moduleId);
			if(resultSet.next()){
				total= resultSet.getLong(1);
			} 
		} finally{
			closeResultSet(resultSet);
		}
		return total;
	}


	/**
	 * Filters only by type and concept, not by active flag or language, so the first row may be an
	 * inactive name or a name in another language. Returns null when the concept has none.
	 */
	public static String getConceptFSN(String conceptId,Statement statement) throws SQLException{
		StringBuilder colStr =null;
		ResultSet resultSet=null;
		String conceptIdFSN = null;
		try {    
			colStr=new StringBuilder("select term from sct2_description where sct2_description.typeId="+EnumDescType.FULLY_SPECIFIED_NAME.getValue()+" and sct2_description.conceptId=? ;");
			resultSet = query(statement, colStr.toString(), conceptId);
			if(resultSet.next()){
				conceptIdFSN=resultSet.getString(1);
			}  
		} finally{
			closeResultSet(resultSet);
		}
		return conceptIdFSN;
	}
}
