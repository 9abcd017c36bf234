/*
 * Reads concepts, descriptions, relationships and reference sets from sct2_ and der2_ tables over
 * JDBC, and bulk-loads those tables from tab-separated files. Each query method takes a connection
 * from ConnectionManager, binds any id parameter, maps rows by column position into model objects
 * made by ComponentFactory (or by SNOMEDAgent for relationship endpoints), and closes its
 * statement. The load methods insert through H2's CSVREAD. createSNOMEDdb first runs a script from
 * the classpath, while the extension, refset, crefset and simple map loaders delete rows for the
 * given modules before appending new ones. createExtensiondb acts only if sct2_concept already
 * holds matching ids, and getAllDescendantConcepts sees only what loadClosureTable inserted.
 * Shared state is a static date formatter used by parseToDate and record counts written to static
 * fields of Constants.
 */
package in.cdac.medinfo.csnotk.csnolib.db;

import in.cdac.medinfo.csnotk.csnolib.agents.SNOMEDAgent;
import in.cdac.medinfo.csnotk.csnolib.commons.Constants;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumAcceptabilityId;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumCaseSignificance;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumCharacteristicType;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumComponent;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDefStatus;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDescType;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDirection;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumLangRefset;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumModifier;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumRelationshipType;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumSemanticTag;
import in.cdac.medinfo.csnotk.csnolib.model.ComponentFactory;
import in.cdac.medinfo.csnotk.csnolib.model.CompositeDescription;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.model.Description;
import in.cdac.medinfo.csnotk.csnolib.model.Relationship;
import in.cdac.medinfo.csnotk.csnolib.util.Logger;
import in.cdac.medinfo.csnotk.csnolib.util.SemanticTagBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.h2.tools.RunScript;

/**
 * Lookups bind the concept or component id as a string parameter, while enum-derived values such
 * as description type, relationship type and refset id are spliced into the SQL text. Every call
 * builds fresh model objects; nothing is cached here.
 */
public class QueryManager {
	
	/**
	 * Used only by getRelationships, to turn the source, destination and type ids of each row into
	 * Concept objects.
	 */
	SNOMEDAgent snomedAgent = new SNOMEDAgent();
	/**
	 * Static, so every instance shares it; parseToDate locks on it because SimpleDateFormat keeps
	 * mutable parsing state. The English locale makes parsing independent of the default locale.
	 */
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
	
	public QueryManager(){
	}
	
	/**
	 * Returns the situation tag value when a fully specified name carries a bracketed tag that
	 * SemanticTagBuilder cannot map (it returns null). Otherwise it returns an empty string.
	 */
	public String getHierarchy(String conceptId,String descTypeId, String term) throws SQLException{
		String hierarchy="";
		String query="";
		// Fast path: when the caller already holds a fully specified name with both brackets, that
		// term is checked directly and no query runs. A fully specified name without brackets, or
		// any other description type, falls through to the database check.
		if(descTypeId.equalsIgnoreCase(EnumDescType.FULLY_SPECIFIED_NAME.getValue()) && term.contains("(") && term.contains(")")  ){
			if (null == SemanticTagBuilder.buildSemanticTagFromString(term)){
				hierarchy = EnumSemanticTag.SITUATION_WITH_EXPLICIT_CONTEXT .getValue();
			}
		}
		else{
			Connection conn=null;
			conn = ConnectionManager.getConnection();
			StringBuilder appendable = new StringBuilder();
			
			// The SQL only narrows the rows to active fully specified names containing ')'. The
			// loop below still requires both brackets before it asks SemanticTagBuilder.
			appendable.append("select sct2_description.term,sct2_description.typeId from sct2_description "+
					" where sct2_description.conceptId=? and "+
					"sct2_description.typeId="+EnumDescType.FULLY_SPECIFIED_NAME.getValue() +" and "+
					"sct2_description.term like '%)%' and "+
					"sct2_description.active=1");
			
			PreparedStatement statement = conn.prepareStatement(appendable.toString());
			statement.setString(1, conceptId);
			ResultSet rs = statement.executeQuery();
			if(rs!=null){
				while(rs.next()){
					String term1=rs.getString(1);
					if(rs.getString(2).equalsIgnoreCase(EnumDescType.FULLY_SPECIFIED_NAME.getValue()) && term1.contains("(") && term1.contains(")")){
						// The first unmappable tag decides the result, so the loop stops there. A
						// concept whose names all map yields an empty string.
						if (null == SemanticTagBuilder.buildSemanticTagFromString(term1)){
							hierarchy = EnumSemanticTag.SITUATION_WITH_EXPLICIT_CONTEXT.getValue();
							break;
						}
					}
				}
			}
			// Under JDBC, closing the statement also closes its result set; the connection itself
			// stays open.
			statement.close();	
		}
		return hierarchy;
	}
	
	/**
	 * Fills the caller's Concept in place instead of returning one. When the id has no active
	 * fully specified name, no setter runs and the concept keeps its previous values.
	 */
	public void populateConcept(String conceptId,Concept concept) throws SQLException, ParseException {
		// A null target, or an id containing any non-digit character, ends the call silently. The
		// pattern "[0-9]*" also accepts the empty string, which then matches no rows.
		if(null == concept || !conceptId.matches("[0-9]*")){
			return ;
		}
		Connection conn=null;
		conn = ConnectionManager.getConnection();
		StringBuilder appendable = new StringBuilder();
		
		appendable.append("select sct2_description.term,sct2_concept.active,sct2_concept.definitionStatusId,sct2_concept.effectiveTime,sct2_concept.moduleId from sct2_description,sct2_concept "+
				" where sct2_description.conceptId=sct2_concept.id and sct2_description.conceptId=? and "+
				"sct2_description.typeId="+EnumDescType.FULLY_SPECIFIED_NAME.getValue()+" and "+
				"sct2_description.active=1");
		
		PreparedStatement statement = conn.prepareStatement(appendable.toString());
		statement.setString(1, conceptId);
		ResultSet rs = statement.executeQuery();
		// Only the first joined row is used. If several active fully specified names exist, which
		// one wins depends on the row order the database returns.
		if(null != rs && rs.next()){
			concept.setId(conceptId);
			concept.setFullySpecifiedName(rs.getString(1));
			concept.setActiveStatus(rs.getByte(2));
			concept.setDefinitionStatusId(EnumDefStatus.getEnum(rs.getString(3)));
			// effectiveTime must be an eight-digit yyyyMMdd string; otherwise parseToDate throws
			// ParseException out of this method.
			concept.setTime(parseToDate( rs.getString(4)));
			concept.setModuleId(rs.getString(5));
		}	
		statement.close();	
		return ;	
	}
	
	/**
	 * Returns every synonym row of the concept, active or inactive, because the query has no
	 * active filter. Fully specified names are excluded by the typeId condition.
	 */
	public List<Description> getDescriptions(String conceptId) throws SQLException, ParseException{
		Connection conn=null;
		conn = ConnectionManager.getConnection();
		List<Description>  list = new ArrayList<Description>();;
		StringBuilder appendable = new StringBuilder();
		
		appendable.append("select sct2_description.id,sct2_description.conceptId,"+
				"sct2_description.term,sct2_description.typeId,sct2_description.active,"+
				"sct2_description.languageCode,sct2_description.effectiveTime,sct2_description.moduleId,"+
				"sct2_description.caseSignificanceId "+
				"from sct2_description "+
				"where sct2_description.conceptId=?"+
				" and sct2_description.typeId="+EnumDescType.SYNONYM.getValue());
		
		PreparedStatement statement = conn.prepareStatement(appendable.toString());
		statement.setString(1, conceptId);
		ResultSet resultSet = statement.executeQuery();
		if(null != resultSet){
			while(resultSet.next()){
				// The factory is asked for an empty Description (null id), and each column is
				// copied in by position. The select list order and the setter indexes must
				// therefore change together.
				Description description = (Description) ComponentFactory.getInstance().getComponent(EnumComponent.DESCRIPTION, null);
				description.setId(resultSet.getString(1));
				description.setConceptId(resultSet.getString(2));
				description.setTerm(resultSet.getString(3));
				description.setType(EnumDescType.getEnum(resultSet.getString(4)));
				description.setActiveStatus(resultSet.getByte(5));
				description.setLangCode(resultSet.getString(6));
				description.setTime(parseToDate( resultSet.getString(7)));
				description.setModuleId(resultSet.getString(8));
				description.setCaseSId(EnumCaseSignificance.getEnum( resultSet.getString(9)));
				list.add(description);
			}
		}	
		statement.close();	
		return list;	
	}
	
	/**
	 * Returns one CompositeDescription for each description of the concept that has an active
	 * entry in the given language refset, of any type and any description status. Each one also
	 * gets the concept status, the concept's fully specified name and its hierarchy tag.
	 */
	public List<CompositeDescription> getAllDescriptions(String conceptId, EnumLangRefset refsetId) throws SQLException, ParseException{
		Connection conn=null;
		conn = ConnectionManager.getConnection();
		List<CompositeDescription>  list = new ArrayList<CompositeDescription>();;
		StringBuilder appendable = new StringBuilder();
		
		// The refset id goes into the SQL text from the enum; only the concept id is bound. Column
		// 10 is the acceptability, and columns 11 and 12 are the concept's active flag and
		// definition status.
		appendable.append("select sct2_description.id,sct2_description.conceptId,"+
				"sct2_description.term,sct2_description.typeId,sct2_description.active,"+
				"sct2_description.languageCode,sct2_description.effectiveTime,sct2_description.moduleId,"+
				"sct2_description.caseSignificanceId,der2_refset_lang.acceptabilityId,"+
				"sct2_concept.active,sct2_concept.definitionStatusId "+
				"from sct2_description,der2_refset_lang,sct2_concept "+
				"where sct2_description.conceptId=?"+
				" and sct2_description.conceptId=sct2_concept.id"+
				" and sct2_description.id=der2_refset_lang.referencedComponentId"+
				" and der2_refset_lang.refsetId="+refsetId.getId()+ " and der2_refset_lang.active=1");
		
		PreparedStatement statement = conn.prepareStatement(appendable.toString());
		statement.setString(1, conceptId);
		ResultSet resultSet = statement.executeQuery();
		if(null != resultSet){
			while(resultSet.next()){
				CompositeDescription description = new CompositeDescription();
				description.setId(resultSet.getString(1));
				description.setConceptId(resultSet.getString(2));
				description.setTerm(resultSet.getString(3));
				description.setType(EnumDescType.getEnum(resultSet.getString(4)));
				description.setActiveStatus(resultSet.getByte(5));
				description.setLangCode(resultSet.getString(6));
				description.setTime(parseToDate( resultSet.getString(7)));
				description.setModuleId(resultSet.getString(8));
				description.setCaseSId(EnumCaseSignificance.getEnum( resultSet.getString(9)));
				description.setConceptState(resultSet.getString(11));
				description.setDefinitionStatus(resultSet.getString(12));
				ResultSet rs2 = null;
				// This inner lookup depends only on conceptId, so every row receives the same
				// fully specified name and hierarchy. It runs once per row on the same connection
				// while the outer result set is still open.
				String query = "select sct2_description.term,sct2_concept.active,"+
						"sct2_concept.definitionStatusId,sct2_description.moduleId"+
						" from sct2_description,sct2_concept "+
						" where sct2_description.conceptId=sct2_concept.id"+
						" and sct2_description.conceptId=? and "+
						"sct2_description.typeId="+EnumDescType.FULLY_SPECIFIED_NAME.getValue()+" and "+
						"sct2_description.active=1";
				PreparedStatement fsnStatement = conn.prepareStatement(query);
				fsnStatement.setString(1, conceptId);
				rs2 = fsnStatement.executeQuery();
				// If the concept has no active fully specified name, conceptFsn and hierarchy stay
				// unset.
				if(rs2.next()){
					description.setConceptFsn(rs2.getString(1));
					description.setHierarchy(SemanticTagBuilder.buildSemanticTagFromString(rs2.getString(1)));
				}
				fsnStatement.close();
				// A row whose acceptabilityId equals the value of EnumAcceptabilityId.PREFERRED
				// gets "1". Any other acceptability, including null, gets "0".
				if(EnumAcceptabilityId.PREFERRED.getValue().equalsIgnoreCase(resultSet.getString(10))){
					description.setIsPreferredTerm("1");
				}
				else{
					description.setIsPreferredTerm("0");
				}
				list.add(description);
			}
		}	
		statement.close();	
		return list;	
	}

	
	/**
	 * Substring search over all description terms, active or not. It returns only active concepts,
	 * each carrying nothing but its id.
	 */
	public Set<Concept> searchConcepts(String term) throws SQLException{ 
		Connection conn=null;
		conn = ConnectionManager.getConnection();
		Set<Concept>  set = new HashSet<Concept>(); 
		StringBuilder appendable = new StringBuilder();
		
		appendable.append("select * from sct2_concept where sct2_concept.id in (select sct2_description.conceptId from sct2_description where "+
				"sct2_description.term like ?) and sct2_concept.active=1");
		
		PreparedStatement statement = conn.prepareStatement(appendable.toString());
		// The term is wrapped as %term%, so "heart" matches any term containing heart. Any % or _
		// typed by the caller acts as a LIKE wildcard, and case matching follows the database's
		// collation.
		statement.setString(1, "%"+term+"%");
		ResultSet resultSet = statement.executeQuery();
		
		if(null != resultSet ){
			while(resultSet.next()){
				Concept concept = (Concept )ComponentFactory.getInstance().getComponent(EnumComponent.CONCEPT, null);
				concept.setId(resultSet.getString(1));
				// The IN subquery already yields each concept once. Whether the set merges equal
				// ids any further depends on Concept's equals and hashCode.
				set.add(concept);
			}
		}	
		statement.close();	
		return  set;	
	}
 	
	/**
	 * Returns the active relationships of a concept. The source, destination and type of each one
	 * are expanded into Concept objects through snomedAgent.
	 */
	public List<Relationship> getRelationships(String conceptId, String typeId, EnumDirection direction ) throws SQLException, ParseException{
		Connection conn=null;
		conn = ConnectionManager.getConnection();
		List<Relationship>  list = new ArrayList<Relationship>();;
		StringBuilder appendable = new StringBuilder();
		// Only a case-insensitive match on the ALL value picks this branch. The direction argument
		// is then ignored, and relationships of every type where the concept is the source are
		// returned.
		boolean allTypes = typeId.toLowerCase().equals(EnumRelationshipType.ALL.getValue());
		if(allTypes){
			appendable.append("select * from sct2_relationship"+
					" where sct2_relationship.sourceId=? AND sct2_relationship.active=1");
		}
		else { 
			// With a specific type, DESTINATION finds relationships that point at the concept. Any
			// other direction, including null, searches by source.
			if(direction == EnumDirection.DESTINATION){
				appendable.append("select * from sct2_relationship"+
						" where sct2_relationship.typeId=? AND sct2_relationship."+
						"destinationId=? AND sct2_relationship.active=1");
			}
			else{
				appendable.append("select * from sct2_relationship"+
						" where sct2_relationship.typeId=? AND sct2_relationship."+
						"sourceId=? AND sct2_relationship.active=1");
			}
			
		}
		PreparedStatement statement = conn.prepareStatement(appendable.toString());
		// Placeholder numbering differs by branch: for ALL the concept id is parameter 1;
		// otherwise typeId is parameter 1 and the concept id is parameter 2.
		int index = 1;
		if(!allTypes){
			statement.setString(index++, typeId);
		}
		statement.setString(index, conceptId);
		ResultSet resultSet = statement.executeQuery();
		
		if(null != resultSet ){
			while(resultSet.next()){
				// Columns are read by position from select *: 2 effectiveTime, 3 active, 4 module,
				// 5 source, 6 destination, 7 group, 8 type, 9 characteristic type, 10 modifier.
				// This mapping holds only while sct2_relationship keeps that column order.
				Relationship relationship = (Relationship )ComponentFactory.getInstance().getComponent(EnumComponent.RELATIONSHIP, null);
				// Each row triggers three concept lookups through snomedAgent. The ids are trimmed
				// before lookup, so stored values with padding still resolve.
				relationship.setSourceConcept(snomedAgent.getConcept(resultSet.getString(5).trim()));
				relationship.setDestinationConcept(snomedAgent.getConcept(resultSet.getString(6).trim()));
				relationship.setType(snomedAgent.getConcept(resultSet.getString(8).trim()));
				relationship.setCharacteristicTypeId(EnumCharacteristicType.getEnum(resultSet.getString(9)));
				relationship.setModifierId(EnumModifier.getEnum(resultSet.getString(10)));
				relationship.setActiveStatus(resultSet.getByte(3));
				relationship.setTime(parseToDate( resultSet.getString(2)));
				relationship.setModuleId(resultSet.getString(4));
				relationship.setRelationshipGroup(resultSet.getInt(7));
				list.add(relationship);
			}
		}	
		statement.close();	
		return list;	
	}	
	/**
	 * Parents are the destinations of active IS_A relationships whose source is the given concept.
	 * Each is paired with its active fully specified name, and every matching name produces its
	 * own Concept before the set's equality applies.
	 */
	public Set<Concept> getParents(String conceptId) throws SQLException{ 
		Connection conn=null;
		conn = ConnectionManager.getConnection();
		Set<Concept>  set = new HashSet<Concept>(); 
		StringBuilder appendable = new StringBuilder();
		// The column order here is id, term, active, moduleId, definitionStatusId. getChildren
		// swaps the last two, so the index reads differ between the two methods.
		appendable.append("SELECT sct2_description.conceptId,sct2_description.term,"+
				"sct2_concept.active,sct2_concept.moduleId,sct2_concept.definitionStatusId FROM sct2_description"+
				",sct2_concept,sct2_relationship WHERE sct2_description"+
				".conceptId=sct2_concept.id AND sct2_concept"+
				".id = sct2_relationship.destinationId AND "+
				"sct2_relationship.typeId="+ EnumRelationshipType.IS_A.getId() +
				" AND sct2_relationship.sourceId=? AND "+
				"sct2_relationship.active=1 and "+
				"sct2_description.typeId="+EnumDescType.FULLY_SPECIFIED_NAME.getValue()+" and "+
				"sct2_description.active=1");
		
		PreparedStatement statement = conn.prepareStatement(appendable.toString());
		statement.setString(1, conceptId);
		ResultSet resultSet = statement.executeQuery();
		
		if(resultSet != null){
			while(resultSet.next()){
				Concept concept = (Concept )ComponentFactory.getInstance().getComponent(EnumComponent.CONCEPT, null);
				concept.setId(resultSet.getString(1));
				concept.setFullySpecifiedName(resultSet.getString(2));
				concept.setActiveStatus(resultSet.getByte(3));
				concept.setModuleId(resultSet.getString(4));
				concept.setDefinitionStatusId(EnumDefStatus.getEnum( resultSet.getString(5)));
				set.add(concept);
			}	
		}
		statement.close();	
		return set;
	}
	
	/**
	 * Mirrors getParents: children are the sources of active IS_A relationships whose destination
	 * is the given concept. Note that indexes 4 and 5 are read in the swapped order.
	 */
	public Set<Concept> getChildren(String conceptId) throws SQLException{
		Connection conn=null;
		conn = ConnectionManager.getConnection();
		Set<Concept>  set = new HashSet<Concept>(); 
		StringBuilder appendable = new StringBuilder();
		appendable.append("SELECT sct2_description.conceptId,sct2_description.term,"+
				"sct2_concept.active,sct2_concept.definitionStatusId,sct2_concept.moduleId FROM sct2_description"+
				",sct2_concept,sct2_relationship WHERE sct2_description"+
				".conceptId=sct2_concept.id AND sct2_concept"+
				".id = sct2_relationship.sourceId AND "+
				"sct2_relationship.typeId="+EnumRelationshipType.IS_A.getId() +
				" AND sct2_relationship.destinationId=? AND "+
				"sct2_relationship.active=1 and "+
				"sct2_description.typeId="+EnumDescType.FULLY_SPECIFIED_NAME.getValue()+" and "+
				"sct2_description.active=1");
		
		PreparedStatement statement = conn.prepareStatement(appendable.toString());
		statement.setString(1, conceptId);
		ResultSet resultSet = statement.executeQuery();
		
		if(resultSet != null){
			while(resultSet.next()){
				Concept concept = (Concept )ComponentFactory.getInstance().getComponent(EnumComponent.CONCEPT, null);
				concept.setId(resultSet.getString(1));
				concept.setFullySpecifiedName(resultSet.getString(2));
				concept.setActiveStatus(resultSet.getByte(3));
				concept.setDefinitionStatusId(EnumDefStatus.getEnum( resultSet.getString(4)));
				concept.setModuleId(resultSet.getString(5));
				set.add(concept);
			}
		}
		statement.close();	
		return set;
	}
	
	/**
	 * Returns the term of an active synonym marked preferred in an active entry of the given
	 * language refset, or null when there is none. If several rows qualify, the first row returned
	 * is used. The refset id is written as a quoted literal, while the concept id is bound.
	 */
	public String getPreferredName(String conceptId, EnumLangRefset refsetId) throws SQLException{
		String query = "select sct2_description.term from ( sct2_description join der2_refset_lang"+
				" on (sct2_description.id = der2_refset_lang.referencedComponentId ))"+
				" where (( sct2_description.active = 1) and ( sct2_description.typeId= "+EnumDescType.SYNONYM.getValue()+") and ( "+
				"sct2_description.conceptId= ? and der2_refset_lang.refsetId='"+refsetId.getId()+"') and ( "+
				"der2_refset_lang.active = 1) and ( "+
				"der2_refset_lang.acceptabilityId ="+EnumAcceptabilityId.PREFERRED.getValue()+"))";
		PreparedStatement prep= ConnectionManager.getConnection().prepareStatement(query);
		prep.setString(1, conceptId);
		ResultSet rs= prep.executeQuery();
		String result = rs.next() ? rs.getString(1) : null;
		prep.close();
		return result;
	}
	
	
	
	/**
	 * Reads descendants from the precomputed closure table rather than walking relationships, so
	 * the set is empty until loadClosureTable has filled that table. Each Concept is built by the
	 * factory from the child id alone.
	 */
	public Set<Concept> getAllDescendantConcepts(String conceptId) throws SQLException{
		Set<Concept> set = new HashSet<Concept>();
		String query = "select sct2_relationships_tc.childId from sct2_relationships_tc where "+
				"sct2_relationships_tc.parentId=?";
		PreparedStatement prep= ConnectionManager.getConnection().prepareStatement(query);
		prep.setString(1, conceptId);
		ResultSet rs= prep.executeQuery();
		if(null !=rs){
			while(rs.next()){
				set.add((Concept) ComponentFactory.getInstance().getComponent(EnumComponent.CONCEPT, rs.getString(1)));
			}
		}
		prep.close();
		return set;
	
	}
	
	
	/**
	 * Every referenced component of the refset in der2_refset becomes a Concept by id. The query
	 * has no active filter, so inactive member rows are included too.
	 */
	public Set<Concept> getAllRefsetMembers(String refsetId) throws SQLException{
		Set<Concept> set = new HashSet<Concept>();
		String query = "select der2_refset.referencedComponentId from "+
			"der2_refset where der2_refset.refsetId= ?";
		PreparedStatement prep= ConnectionManager.getConnection().prepareStatement(query);
		prep.setString(1, refsetId);
		ResultSet rs= prep.executeQuery();
		
		if(null != rs){
			while(rs.next()){
				set.add((Concept) ComponentFactory.getInstance().getComponent(EnumComponent.CONCEPT, rs.getString(1)));
			}
		}
		prep.close();
		return set;
	}
	
	/**
	 * Lists each distinct refset id in der2_refset as a Concept. Ids present in sct2_concept are
	 * built by the factory from the id; all others get a placeholder with a fixed fully specified
	 * name.
	 */
	public Set<Concept> getAllRefsets() throws SQLException{
		Set<Concept> set = new HashSet<Concept>();
		String query = "select distinct( der2_refset.refsetId) from "+
			"der2_refset";
		Connection connection = ConnectionManager.getConnection();
		PreparedStatement prep= connection.prepareStatement(query);
		ResultSet rs= prep.executeQuery();
		
		if(null != rs){
			ComponentFactory cFactory = null;
			Concept currentRefset = null;
			while(rs.next()){
				cFactory = ComponentFactory.getInstance();
				// Only all-digit ids are looked up in sct2_concept. A numeric id found there is
				// built by the factory; a numeric id that is absent, or an id with any other
				// character, gets the placeholder.
				if(rs.getString(1).matches("[0-9]*")){
					// This lookup opens a second statement on the same connection while the outer
					// result set is still being read, and closes it before the next id.
					PreparedStatement pStatement = connection.prepareStatement("select * from sct2_concept where sct2_concept.id=?");
					pStatement.setString(1, rs.getString(1));
					ResultSet resultSet = pStatement.executeQuery();
					if(resultSet.next())
						currentRefset = (Concept) cFactory.getComponent(EnumComponent.CONCEPT, rs.getString(1));
					else{
						currentRefset = (Concept) cFactory.getComponent(EnumComponent.CONCEPT, null);
						currentRefset.setId(rs.getString(1));
						currentRefset.setFullySpecifiedName("Beta version of the reference set");
					}
					pStatement.close();
				}
				else{
					currentRefset = (Concept) cFactory.getComponent(EnumComponent.CONCEPT, null);
					currentRefset.setId(rs.getString(1));
					currentRefset.setFullySpecifiedName("Beta version of the reference set");
				}
				set.add(currentRefset);
				
			}
		}
		prep.close();
		return set;
	}
	
	/**
	 * Appends the rows of a tab-separated closure file to sct2_relationships_tc without clearing
	 * the table first, so existing rows stay.
	 */
	public void loadClosureTable(File closureFilePath) throws SQLException, IOException{
		// The canonical path has backslashes turned into forward slashes before it is placed in
		// CSVREAD's quoted file argument. A null column list makes CSVREAD take the header from
		// the file's first line. The options set UTF-8, an empty field delimiter and a tab
		// (chr(9)) as separator. Because of SELECT *, the file's columns must line up with the
		// table's column order.
		String query = "insert into sct2_relationships_tc SELECT * FROM CSVREAD('"+
				closureFilePath.getCanonicalPath().replace("\\", "/")+"',null,'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9))"; 
		PreparedStatement prep= ConnectionManager.getConnection().prepareStatement(query);
		prep.executeUpdate();
		prep.close();
		
	}
	
	/**
	 * Returns the acceptability of the first language refset row found for the component, across
	 * all refsets and active states, or null if there is no row.
	 */
	public String getAcceptabilityId(String referencedComponentId) throws SQLException{
		String query = "select der2_refset_lang.acceptabilityId from "+
		 " der2_refset_lang  where der2_refset_lang.referencedComponentId= ?";
		PreparedStatement prep= ConnectionManager.getConnection().prepareStatement(query);
		prep.setString(1, referencedComponentId);
		ResultSet rs= prep.executeQuery();
		String acceptabilityId  = rs.next() ? rs.getString(1) : null;
		prep.close();
		return acceptabilityId;
	}
	
	/**
	 * DB Creation Queries
	 */
	/**
	 * 
	 * @param conceptFile
	 * @param descriptionFile
	 * @param relationshipFile
	 * @param languageFile
	 * @param textDefinitionFile
	 * @param relConcreteFile
	 * @throws SQLException
	 */
	public void createSNOMEDdb(String conceptFile, String descriptionFile, String relationshipFile,String languageFile, String textDefinitionFile, String relConcreteFile)
			throws SQLException {
		Connection connection = null;
		Statement st = null;
		try {
			// Takes a connection, runs the SNOMEDDBH2Script.sql resource on it, then bulk-inserts
			// each release file. Unlike the query methods, this method closes the connection in
			// its finally block.
			connection = ConnectionManager.getConnection();
			st = connection.createStatement();
			InputStreamReader scriptReader = new InputStreamReader(QueryManager.class.getClassLoader()
					.getResourceAsStream("SNOMEDDBH2Script.sql"));
			// The script runs before any insert. The reader is closed whatever happens, and a
			// failure while closing it is ignored.
			try {
				RunScript.execute(connection, scriptReader);
			} finally {
				try {
					scriptReader.close();
				} catch (IOException e) {
				}
			}
			System.out.println("Creating sct2_concept table");
			Logger.logMessage("Creating sct2_concept table");
			// Each insert here uses H2's SORTED hint, which declares that the selected rows arrive
			// in key order. CSVREAD reads each file with the same UTF-8, tab-separated options as
			// loadClosureTable.
			st
					.execute("insert into sct2_concept"
							+ " SORTED SELECT * FROM CSVREAD('"
							+ conceptFile
							+ "',null,'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9))");
			System.out.println("Creating sct2_description table");
			Logger.logMessage("Creating sct2_description table");
			st
					.execute("insert into sct2_description"
							+ " SORTED SELECT * FROM CSVREAD('"
							+ descriptionFile
							+ "',null,'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9))");
			System.out.println("Creating sct2_relationship table");
			Logger.logMessage("Creating sct2_relationship table");
			st
					.execute("insert into sct2_relationship"
							+ " SORTED SELECT * FROM CSVREAD('"
							+ relationshipFile
							+ "',null,'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9))");
			
			// The concrete relationship file is optional: null skips that table, while every other
			// file argument is loaded unconditionally.
			if(relConcreteFile != null) {
				System.out.println("Creating sct2_concrete_relationship table");
				Logger.logMessage("Creating sct2_concrete_relationship table");
				st
						.execute("insert into sct2_concrete_relationship"
								+ " SORTED SELECT * FROM CSVREAD('"
								+ relConcreteFile
								+ "',null,'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9))");
			}
			
			// The tables are filled in a fixed sequence. An exception from any insert stops the
			// remaining loads, and the finally block still closes the statement and the
			// connection.
			System.out.println("Creating der2_refset_lang table");
			Logger.logMessage("Creating der2_refset_lang table");
			st
					.execute("insert into der2_refset_lang"
							+ " SORTED SELECT * FROM CSVREAD('"
							+ languageFile
							+ "',null,'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9))");
			System.out.println("Creating sct2_textdefinition table");
			Logger.logMessage("Creating sct2_textdefinition table");
			st
					.execute("insert into sct2_textdefinition"
							+ " SORTED SELECT * FROM CSVREAD('"
							+ textDefinitionFile
							+ "',null,'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9))");
		} finally {
			if (st != null)
				st.close();
			if (connection != null)
				connection.close();
		}
	}
	
	
	/**
	 * Replaces the rows of the given modules with the rows of the extension files, but only when
	 * sct2_concept already has an id matching '%00_'; otherwise nothing changes. Text definitions
	 * are not touched here.
	 */
	public void createExtensiondb(Set<String> moduleList, String conceptFile, String descriptionFile,
			String relationshipFile,String langRefsetFile, String relConcreteFile) throws SQLException{
		
		Connection connection = null;
		Statement st = null ;
		try {
			connection = ConnectionManager.getConnection();
			st = connection.createStatement();
			
			// The LIKE pattern matches ids whose second- and third-to-last characters are both 0,
			// with any final character.
			ResultSet rs = st.executeQuery("select count(*) from sct2_concept Where sct2_concept.id like '%00_'");
			if ( rs.next () && rs.getInt (1) > 0){
				// Builds one placeholder per module, so three modules give "?,?,?". An empty set
				// gives the literal null instead: each IN (null) then matches nothing, and
				// executeForModules binds no parameters.
				StringBuilder placeholders = new StringBuilder();
				for(int count = 0; count < moduleList.size(); count++){
					if ( count > 0)
						placeholders.append(",");
					placeholders.append("?");
				}
				String list = placeholders.length() == 0 ? "null" : placeholders.toString();
				
				// Closure rows are found by joining to sct2_concept on moduleid, so they must be
				// removed before the concepts are. Deleting the concepts first would leave those
				// closure rows unmatched and in place.
				executeForModules(connection, "delete from sct2_relationships_tc tc where exists (select tc.parentId, tc.childId from sct2_concept co "+
						"where tc.childid =co.id and co.moduleid in ("+list+"))", moduleList);
				
				
				executeForModules(connection, "delete from sct2_concept where sct2_concept.moduleId in ("+list+")", moduleList);
				executeForModules(connection, "delete from sct2_description where sct2_description.moduleId in ("+list+")", moduleList);
				executeForModules(connection, "delete from sct2_relationship where sct2_relationship.moduleId in ("+list+")", moduleList);
				// The concrete table is cleared only when a replacement file is supplied, just as
				// it is only reloaded then.
				if(relConcreteFile != null) {
					executeForModules(connection, "delete from sct2_concrete_relationship where sct2_concrete_relationship.moduleId in ("+list+")", moduleList);
				}
				executeForModules(connection, "delete from der2_refset_lang where der2_refset_lang.moduleId in ("+list+")", moduleList);
					
				
				System.out.println("Creating sct2_concept table");
				Logger.logMessage("Creating sct2_concept table");
				// These inserts run without the SORTED hint and append to whatever rows remain
				// after the deletes.
				st.execute("insert into sct2_concept SELECT * FROM CSVREAD('"+conceptFile+
						"',null,'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9))");
				System.out.println("Creating sct2_description table");
				Logger.logMessage("Creating sct2_description table");
				st.executeUpdate("insert into sct2_description SELECT * FROM CSVREAD('"+descriptionFile+
						"',null,'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9))");
				
				
				
				System.out.println("Creating sct2_relationship table");
				Logger.logMessage("Creating sct2_relationship table");
				// The number of relationship rows inserted is published through a static field in
				// Constants. It is updated only when this branch runs.
				Constants.RELATIONSHIP_EXTENSION_RECORDS_COUNT = st.executeUpdate("insert into sct2_relationship SELECT * FROM CSVREAD('"+relationshipFile+
						"',null,'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9))");
				
				if(relConcreteFile != null) {
					System.out.println("Creating sct2_concrete_relationship table");
					Logger.logMessage("Creating sct2_concrete_relationship table");
					// When no concrete file is given, this count keeps its previous value.
					Constants.CONCRETE_RELATIONSHIP_EXTENSION_RECORDS_COUNT = st.executeUpdate("insert into sct2_concrete_relationship SELECT * FROM CSVREAD('"+relConcreteFile+
						"',null,'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9))");
				}
				
				System.out.println("Creating der2_refset_lang table");
				Logger.logMessage("Creating der2_refset_lang table");
				st.executeUpdate("insert into der2_refset_lang SELECT * FROM CSVREAD('"+langRefsetFile+
						"',null,'charset=UTF-8 fieldDelimiter= fieldSeparator='||chr(9))");
				
			}
		} finally {
			if (st != null)
				st.close();
			if (connection != null)
				connection.close();
		}
	}
	

	/**
	 * Clears this refset's rows for each listed module, then appends every row of the refset file.
	 * With an empty module set nothing is deleted and the file is only appended.
	 */
	public void createRefsetdb(String refsetId, String refsetFile, Set<String> moduleIds) throws SQLException {
		Connection connection = null;
		Statement stmt = null;
		try{
			connection = ConnectionManager.getConnection();
			stmt = connection.createStatement();
			
			System.out.println("Creating " + refsetId + " table");
			Logger.logMessage("Creating " + refsetId + " table");
			
			// One prepared delete is reused: the refset id is rebound with each module. The
			// statement is closed even if a delete fails.
			PreparedStatement delete = connection.prepareStatement("delete from der2_refset where der2_refset.refsetId = ? and" +
					" der2_refset.moduleId = ?");
			try {
				for(String str : moduleIds ) {
					delete.setString(1, refsetId);
					delete.setString(2, str);
					delete.execute();
				}
			} finally {
				delete.close();
			}
			
			// Rows in the file from modules outside moduleIds, or from other refsets, are appended
			// regardless of the deletes above.
			stmt.execute("insert into der2_refset " +
					"SELECT * FROM CSVREAD('" + refsetFile + "',null,'charset=UTF-8" +
					" fieldDelimiter= fieldSeparator='||chr(9));");
			
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (connection != null ) {
				connection.close();
			}
		}
	}
	
	
	/**
	 * Follows the same delete-then-append pattern as createRefsetdb, but for der2_crefset, and
	 * treats one module id differently. Only the statement is closed, not the connection.
	 */
	public void createcRefsetdb(String refsetId, String refsetFile, Set<String> moduleIds) throws SQLException {
		Statement stmt = ConnectionManager.getConnection().createStatement();
		try {
		
		for(String str : moduleIds ) {
			// For every other module, rows of this refset and module are deleted. The refset id is
			// bound to both refsetId conditions, parameters 1 and 3.
			if(!str.equalsIgnoreCase("900000000000207008")) {
				PreparedStatement delete = stmt.getConnection().prepareStatement("delete from der2_crefset where der2_crefset.refsetId = ? and" +
						" der2_crefset.moduleId = ? and der2_crefset.refsetId = ?");
				try {
					delete.setString(1, refsetId);
					delete.setString(2, str);
					delete.setString(3, refsetId);
					delete.execute();
				} finally {
					delete.close();
				}
			}else{
				// For that module, a refset id of "0" empties the whole der2_crefset table; any
				// other refset id deletes nothing for it.
				if(refsetId.equalsIgnoreCase("0")){
					stmt.execute("delete from der2_crefset;");
				}
			}
		}
		
		// The append runs whatever the deletes did, including when moduleIds is empty.
		stmt.execute("insert into der2_crefset " +
				"SELECT * FROM CSVREAD('" + refsetFile + "',null,'charset=UTF-8" +
				" fieldDelimiter= fieldSeparator='||chr(9));");
		} finally {
			stmt.close();
		}
	}

	/**
	 * Returns false and changes nothing when moduleId is not a concept id in sct2_concept.
	 * Otherwise it replaces that module's simple map rows with the file's rows and returns true.
	 */
	public boolean createSimpleMapdb(String moduleId, String simpleMapFile) throws SQLException {
		Connection connection = null;
		Statement st = null ;
		try{
			connection = ConnectionManager.getConnection();
			st = connection.createStatement();	
			System.out.println("Creating simple map table");
			Logger.logMessage("Creating simple map table");
			String query = "SELECT * FROM sct2_concept where sct2_concept.id = ?";
			PreparedStatement conceptQuery = connection.prepareStatement(query);
			conceptQuery.setString(1, moduleId);
			ResultSet rs = conceptQuery.executeQuery();
			boolean moduleExists = rs.next();
			conceptQuery.close();
			// The existence check's statement is already closed at this point, so only the delete
			// and insert statements remain to manage.
			if(moduleExists) {
				PreparedStatement delete = connection.prepareStatement("delete from der2_refset_simplemap where der2_refset_simplemap.moduleId= ?");
				delete.setString(1, moduleId);
				delete.execute();
				delete.close();
				// The row count of the insert is stored in Constants for other code to read.
				Constants.SIMPLEMAP_RECORDS_COUNT = st.executeUpdate("insert into der2_refset_simplemap " +
						"SELECT * FROM CSVREAD('" + simpleMapFile + "',null,'charset=UTF-8" +
						" fieldDelimiter= fieldSeparator='||chr(9));");
			}else {
				return false;
			}
		}finally {
			if (st != null)
				st.close();
			if (connection != null)
				connection.close();
		}
		return true;
	}
	
	/**
	 * Binds each module to placeholders 1..n in the set's iteration order, so sql must contain
	 * exactly as many ? as the set has elements. createExtensiondb builds its IN lists to match,
	 * and order does not matter inside IN.
	 */
	private static void executeForModules(Connection connection, String sql, Set<String> moduleList) throws SQLException {
		PreparedStatement prep = connection.prepareStatement(sql);
		try {
			int index = 1;
			for (String module : moduleList) {
				prep.setString(index++, module);
			}
			prep.execute();
		} finally {
			prep.close();
		}
	}
	
	/**
	 * Parses an eight-digit yyyyMMdd string through the shared formatter. Holding its lock
	 * serialises callers across all instances, and a value in any other form surfaces as
	 * ParseException in the query methods.
	 */
	private Date parseToDate(String string) throws ParseException {
		Date date;
		synchronized (simpleDateFormat) {
			date = simpleDateFormat.parse(string);
		}

		return date;
	}
	
}
