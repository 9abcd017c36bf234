/*
 * Loads one page of rows from a description or text-definition table joined with a language
 * reference set, from a relationship table, or from a parent/child closure table, and maps each
 * row to model objects. getDomain and getDomainRefset open a connection and statement, run the
 * page query at getOffset(), map the rows, and close the result set and statement in a finally
 * block. Description rows are then enriched one at a time by follow-up lookups on the same
 * statement. The connection, statement, current result set and result lists are instance fields
 * shared by all methods, so one instance should serve one fetch at a time, with setOffset called
 * first.
 */
package in.cdac.medinfo.csnotk.csnolib.util;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumCaseSignificance;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumCharacteristicType;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumComponent;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDescType;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumModifier;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumSemanticTag;
import in.cdac.medinfo.csnotk.csnolib.db.ConnectionManager;
import in.cdac.medinfo.csnotk.csnolib.db.DBUtil;
import in.cdac.medinfo.csnotk.csnolib.model.ComponentFactory;
import in.cdac.medinfo.csnotk.csnolib.model.CompositeDescription;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.model.RefSetMember;
import in.cdac.medinfo.csnotk.csnolib.model.Relationship;
import in.cdac.medinfo.csnotk.csnolib.model.RelationshipTC;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class SnoDomainUtil {

	/**
	 * Shared by every lookup method below; each query replaces the resultSet field with its own
	 * result.
	 */
	Connection connection;
	Statement statement;
	ResultSet resultSet;
	/**
	 * Rebuilt for each description or refset fetch and filled by setDescriptionList; it must be
	 * non-null before that method runs.
	 */
	private List<CompositeDescription> compositeDescriptionList= null;
	private List<RelationshipTC> relationship_tcList= null;
	/**
	 * Order matters: setDescriptionList reads these as result columns 1 to 9 by position, the same
	 * layout as columnArray.
	 */
	private static final String [] definitionColumnArray=	{"sct2_textdefinition.id",
															"sct2_textdefinition.active", 
															"sct2_textdefinition.conceptId", 
															"sct2_textdefinition.typeId",
															"sct2_textdefinition.term",
															"sct2_textdefinition.moduleId",
															"sct2_textdefinition.effectiveTime",
															"sct2_textdefinition.caseSignificanceId",
															"sct2_textdefinition.languageCode"};
	private static final String [] columnArray=	{"sct2_description.id",
														"sct2_description.active", 
														"sct2_description.conceptId", 
														"sct2_description.typeId",
														"sct2_description.term",
														"sct2_description.moduleId",
														"sct2_description.effectiveTime",
														"sct2_description.caseSignificanceId",
														"sct2_description.languageCode"};
	/**
	 * setRelationshipList reads positions 2 to 10 by index; the id at position 1 is never read.
	 */
	private static final String [] relationshipColumnArray=	{"sct2_relationship.id",
															"sct2_relationship.effectiveTime", 
															"sct2_relationship.active", 
															"sct2_relationship.moduleId",
															"sct2_relationship.sourceId",
															"sct2_relationship.destinationId",
															"sct2_relationship.relationshipGroup",
															"sct2_relationship.typeId",
															"sct2_relationship.characteristicTypeId",
															"sct2_relationship.modifierId"};
	/**
	 * Appended after the nine description columns, so these become result columns 10 to 13.
	 */
	private static final String [] refsetLangColoumnArray=	{"der2_refset_lang.referencedComponentId",
															"der2_refset_lang.refsetId", 
															"der2_refset_lang.active", 
															"der2_refset_lang.acceptabilityId"};
	
	/**
	 * Position 1 is read as the parent id and position 2 as the child concept id.
	 */
	private static final String [] relationshipTCColumnArray={ "parentId",
																"childId"};
	/**
	 * Parses effectiveTime values given as eight-digit year, month, day strings; a value in any
	 * other form raises ParseException.
	 */
	private SimpleDateFormat dateFormater=new SimpleDateFormat("yyyyMMdd");

	private static ComponentFactory componentFactory=ComponentFactory.getInstance();
	/**
	 * Used as the query offset by both fetch methods; their offsetValue argument is ignored.
	 */
	private long offset;
	private long numberOfRecords;
	Properties properties=null;
	/**
	 * retrieve the details of description/text definition (joined with the language reference set),
	 * relationship or relationship transitive closure and map the data to objects.
	 * @param domainName description, text definition, relationship or relationship transitive closure table
	 * @param offsetValue not used, the offset is taken from getOffset()
	 * @param recordsPerPage number of records to fetch
	 * @return the list of relationship or description objects, or null for an unknown domain.
	 * @throws SQLException
	 * @throws ParseException 
	 */
	public <T> List<T> getDomain(String domainName,long offsetValue,long recordsPerPage) throws SQLException,ParseException {
	String [] columnNames=null;

	try{
		properties=PropertyReader.loadSystemProperties();
		connection=ConnectionManager.getConnection();
		statement=DBUtil.getStatement(connection);
		
		// The null check binds only to the first comparison, but
		// "sct2_textdefinition".equals(null) is false, so a null name falls through every branch
		// and returns null.
		if ((null!=domainName && "sct2_description".equals(domainName)) || 
			"sct2_textdefinition".equals(domainName)){
		
			String fromClause=null;
			// Sized as 9 + 4 = 13; definitionColumnArray also has 9 entries, so either branch
			// fills the array exactly.
			columnNames=new String[columnArray.length+refsetLangColoumnArray.length];
			int index=0;
			// Only the exact name passes the outer check, so the case-insensitive compare matches
			// only "sct2_textdefinition".
			if(domainName.equalsIgnoreCase("sct2_textdefinition")){
				fromClause="sct2_textdefinition,der2_refset_lang"
						+" where sct2_textdefinition.id=der2_refset_lang.referencedComponentId";
				
				for(String columnName:definitionColumnArray){
					columnNames[index]=columnName;
					index++;
				}
			}else{
				 fromClause="sct2_description,der2_refset_lang"
						+" where sct2_description.id=der2_refset_lang.referencedComponentId";
				
				for(String columnName:columnArray){
					columnNames[index]=columnName;
					index++;
				}
			}
			for(String columnName:refsetLangColoumnArray){
				columnNames[index]=columnName;
				index++;
			}
			// The join condition is passed inside fromClause, so the query filters on the
			// referenced component id.
			resultSet=DBUtil.retrieveColumns(fromClause, columnNames, statement, getOffset(), recordsPerPage);
			compositeDescriptionList =new ArrayList<CompositeDescription>();

			
			if(fromClause!=null){
			setDescriptionList(resultSet);
			// Runs only after every row is mapped, because each enrichment lookup re-executes the
			// shared statement, and under JDBC that closes the page result set still being read.
			setDescriptionListForQuickSearch();

			}
			
			int counter=1;
			if(counter==1 && !compositeDescriptionList.isEmpty()){
				compositeDescriptionList.get(0);
				counter++;
			}
			return (List<T>) compositeDescriptionList;
		}else if (null!=domainName && "sct2_relationship".equals(domainName)){
			resultSet = DBUtil.retrieveColumns(domainName, relationshipColumnArray, statement,getOffset(), recordsPerPage);
			List<Relationship> relationshipList = setRelationshipList(resultSet);
			return (List<T>) relationshipList;
		}else if (null!=domainName && "sct2_relationships_tc".equals(domainName)){
			resultSet = DBUtil.retrieveColumns(domainName, relationshipTCColumnArray, statement,getOffset(), recordsPerPage);
			// Must be created before setRelationships_tcList, which appends to this field.
			relationship_tcList =new ArrayList<RelationshipTC>();
			setRelationships_tcList(resultSet);
			return (List<T>) relationship_tcList;
		}else
			return null;
	}finally{
		// Closes the result set the field holds last, which may be that of the final lookup rather
		// than the page query.
		DBUtil.closeResultSet(resultSet);
		DBUtil.closeStatement(statement);
	}
	}

	/**
	 * The parent stays a plain id string, while the child becomes a Concept built by the factory
	 * from column 2.
	 */
	private void setRelationships_tcList(ResultSet resultSet)throws SQLException{
		Concept concept=null;
		RelationshipTC relationship_tc=null;
		while(resultSet.next()){
			relationship_tc=new RelationshipTC();
			concept=null;
			
			relationship_tc.setParentId(resultSet.getString(1));
			
			concept=(Concept)componentFactory.getComponent(EnumComponent.CONCEPT, resultSet.getString(2));
			relationship_tc.setChildConcept(concept);
			
			relationship_tcList.add(relationship_tc);
		}
	}
	/**
	 * Maps by column position, so the query must return the 13-column layout built in getDomain.
	 * Active status is read as a short for the description and as an int for the language member.
	 */
	private void setDescriptionList(ResultSet resultSet)throws SQLException, ParseException{
		CompositeDescription compositeDescription=null;
		RefSetMember langRefSetMember=null;
		while(resultSet.next()){
			compositeDescription=new CompositeDescription();
			compositeDescription.setId(resultSet.getString(1));
			compositeDescription.setActiveStatus(resultSet.getShort(2));
			compositeDescription.setConceptId(resultSet.getString(3));
			compositeDescription.setType(EnumDescType.getEnum(resultSet.getString(4)));
			compositeDescription.setTerm(resultSet.getString(5));
			compositeDescription.setModuleId(resultSet.getString(6));
			compositeDescription.setTime(dateFormater.parse(resultSet.getString(7)));
			compositeDescription.setCaseSId(EnumCaseSignificance.getEnum(resultSet.getString(8)));
			compositeDescription.setLangCode(resultSet.getString(9));
			
			langRefSetMember=new RefSetMember();
			langRefSetMember.setReferencedComponentId(resultSet.getString(10));
			langRefSetMember.setRefSetId(resultSet.getString(11));
			langRefSetMember.setActiveStatus(resultSet.getInt(12));
			langRefSetMember.setAcceptabilityId(resultSet.getString(13));
			compositeDescription.setRefSetLangMember(langRefSetMember);
			compositeDescriptionList.add(compositeDescription);
		}
	}
	
	/**
	 * Costs up to five extra queries per description, one each for hierarchy, preferred-term flag,
	 * concept state, FSN and definition status; a page of 50 rows can therefore add 250 queries.
	 */
	private void setDescriptionListForQuickSearch()throws SQLException{
		String hieracrhy = null;
		String conceptId=null;
		
		for(CompositeDescription compositeDescription:compositeDescriptionList){
			hieracrhy =getHierarchyByConceptID(compositeDescription.getConceptId(),compositeDescription.getType(),compositeDescription.getTerm(),compositeDescription.getActiveStatus());
			conceptId=compositeDescription.getConceptId();
			compositeDescription.setHierachy(hieracrhy);
			compositeDescription.setIsPreferredTerm(isPreferredTerm(compositeDescription.getId()));	
			compositeDescription.setConceptState(getConceptState(conceptId));
			compositeDescription.setConceptFsn(getConceptFsn(conceptId));
			compositeDescription.setDefinitionStatus(getConceptDefStatus(conceptId));
		}
	}
	
	/**
	 * A null result set yields an empty list. Concept ids are trimmed before the factory looks
	 * them up, so a padded value such as " 123 " becomes "123".
	 */
	private List<Relationship> setRelationshipList(ResultSet resultSet)throws SQLException, ParseException{
		List<Relationship> relationshipList=new ArrayList<Relationship>();
		if(null!=resultSet){
			Relationship relationship=null;
			while (resultSet.next()) {
				relationship = (Relationship) componentFactory.getComponent(EnumComponent.RELATIONSHIP, null);	
				relationship.setTime(dateFormater.parse(resultSet.getString(2))); //Time in relationship
				relationship.setActiveStatus(resultSet.getInt(3));
				relationship.setModuleId(resultSet.getString(4));
				relationship.setSourceConcept((Concept) componentFactory.getComponent(EnumComponent.CONCEPT, resultSet.getString(5).trim()));
				relationship.setDestinationConcept((Concept) componentFactory.getComponent(EnumComponent.CONCEPT, resultSet.getString(6).trim()));
				relationship.setRelationshipGroup(resultSet.getInt(7));
				relationship.setType((Concept) componentFactory.getComponent(EnumComponent.CONCEPT, resultSet.getString(8).trim()));
				relationship.setCharacteristicTypeId(EnumCharacteristicType.getEnum(resultSet.getString(9)));
				relationship.setModifierId(EnumModifier.getEnum(resultSet.getString(10)));
				relationshipList.add(relationship);
			}
		}
		return relationshipList;
	}
	
	// Semantic tag from the term itself for an active FSN, otherwise from the concept's FSN in the database
	public String getHierarchyByConceptID(String conceptId,String descriptionType,String term,int activeStatus) throws SQLException {
		// Returned unchanged when the database branch finds no qualifying FSN row.
		String semanticTagTermString = "";
		
		// Example: an active FSN whose term holds both "(" and ")" takes its tag from the term
		// itself, with no query. An inactive FSN, or a synonym, goes to the database branch.
		if(descriptionType.equalsIgnoreCase(EnumDescType.FULLY_SPECIFIED_NAME.getValue())
				  && (term.contains("(")&&term.contains(")"))
				  && activeStatus==1){
			semanticTagTermString = SemanticTagBuilder.buildSemanticTagFromString(term);
			if(semanticTagTermString == null)
					semanticTagTermString = EnumSemanticTag.SITUATION_WITH_EXPLICIT_CONTEXT.getValue();
		}
		else{
			// Each qualifying row overwrites the result, so the last matching FSN wins. The loop
			// stops early only when the builder returns null and the fallback tag is used.
			resultSet = DBUtil.retrieveFSNforHierachy(conceptId, statement);
			
			while (resultSet.next()) {
				String semanticTagTerm = resultSet.getString(1);
				String semanticTagType = resultSet.getString(2);
				if(semanticTagType.equalsIgnoreCase(EnumDescType.FULLY_SPECIFIED_NAME.getValue())
					&& semanticTagTerm.contains("(")&&semanticTagTerm.contains(")")){
				semanticTagTermString = SemanticTagBuilder.buildSemanticTagFromString(semanticTagTerm);
				if(semanticTagTermString == null){
					semanticTagTermString = EnumSemanticTag.SITUATION_WITH_EXPLICIT_CONTEXT.getValue();
					break;
				}
			}
			}
		}
		return semanticTagTermString;
	}

	/**
	 * Returns "1" if the acceptability query yields at least one row, otherwise "0"; only whether
	 * a row exists is checked, not its value.
	 */
	private String isPreferredTerm(String descriptionId) throws SQLException {
		resultSet = DBUtil.retrieveAcceptabilityId(descriptionId, statement);
		if(resultSet.next()){
			return "1";
		}
		else{
			return "0";
		}
	}
	
	/**
	 * Column 1 of the concept-details row is the FSN. getConceptDefStatus repeats the same query
	 * and reads column 3.
	 */
	private String getConceptFsn(String conceptId) throws SQLException{
		resultSet=DBUtil.retrieveConceptDetails(conceptId, statement);
		if(resultSet.next()){
			return resultSet.getString(1);
		}else
			return null;
	}
	
	private String getConceptDefStatus(String conceptId) throws SQLException{
		resultSet=DBUtil.retrieveConceptDetails(conceptId, statement);
		if(resultSet.next()){
			return resultSet.getString(3);
		}else
			return null;
	}
	
	/**
	 * Gives the first column of the first row, or null when the concept has no state row.
	 */
	private String getConceptState(String conceptId)throws SQLException{
		resultSet = DBUtil.retrieveConceptState(conceptId, statement);
		if(resultSet.next()){
			return resultSet.getString(1);
		}else
			return null;
	}
	
	public long getOffset() {
		return offset;
	}

	/**
	 * Must be set before getDomain or getDomainRefset, which read the offset through getOffset().
	 */
	public void setOffset( long offset) {
		this.offset = offset;
	}

	/**
	 * Only stored and returned here; no fetch method reads it.
	 */
	public long getNumberOfRecords() {
		return numberOfRecords;
	}

	public void setNumberOfRecords(long numberOfRecords) {
		this.numberOfRecords = numberOfRecords;
	}
	
	/**
	 * Follows the description path of getDomain, but the rows come from retrieveRefsetColumns, so
	 * that query must return the same 13-column layout setDescriptionList reads. offsetValue is
	 * ignored in favour of getOffset().
	 */
	public List<CompositeDescription> getDomainRefset(String domainName,long offsetValue,long recordsPerPage) throws SQLException,ParseException {
		try{
		properties=PropertyReader.loadSystemProperties();
		connection=ConnectionManager.getConnection();
		statement=DBUtil.getStatement(connection);
		resultSet = DBUtil.retrieveRefsetColumns(domainName, statement, getOffset(), recordsPerPage);
		compositeDescriptionList =new ArrayList<CompositeDescription>();
		setDescriptionList(resultSet);
		setDescriptionListForQuickSearch();
		}finally{
		DBUtil.closeResultSet(resultSet);
		DBUtil.closeStatement(statement);
		}
			
		// Returned after the finally block has closed the statement; the list holds mapped
		// objects, so it stays usable, and it is empty when no rows match.
		return compositeDescriptionList;
	}

}
