package in.cdac.medinfo.csnotk.csnolib.api;

import in.cdac.medinfo.csnotk.csnolib.commons.ConceptDetails;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumAcceptability;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDirection;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumLangRefset;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumState;
import in.cdac.medinfo.csnotk.csnolib.model.CompositeDescription;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.model.Refset;
import in.cdac.medinfo.csnotk.csnolib.model.Relationship;
import in.cdac.medinfo.csnotk.csnolib.model.RelationshipTC;
import in.cdac.medinfo.csnotk.csnolib.model.SimpleMapRefsetResult;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * Main entry point of the library. Because it extends Serializable, an implementation can only be
 * serialized if its non-transient fields are serializable too. None of these methods declares a
 * checked exception except the SQLException ones, so implementations must handle any other checked
 * exception internally. getConcept is overloaded for String and List, so a bare null argument does
 * not compile without a cast.
 */
public interface ISNOMEDAgent extends Serializable {
	/**
	 * Return all descriptions of the concept using language refset mentioned,
	 * returns active synonyms as well as fsn.
	 * 
	 * @param conceptId
	 *            given concept id
	 * @param refset
	 *            language reference set
	 * @return List containing all active synonyms and fsn
	 */
	public List<CompositeDescription> getAllDescriptions(String conceptId, EnumLangRefset refset);

	/**
	 * returns all active relationships of the concept.
	 * 
	 * @param conceptId
	 *            given concept id
	 * @return List containing relationships of the concept
	 * @throws SQLException
	 */
	public List<Relationship> getAllRelationships(String conceptId) throws SQLException;

	/**
	 * returns all active children of the concept.
	 * 
	 * @param conceptId
	 *            given concept id
	 * @return Set containing all active children
	 * @throws SQLException
	 */
	public Set<Concept> getChildren(String conceptId) throws SQLException;

	/**
	 * returns all active parents for the concept.
	 * 
	 * @param conceptId
	 *            given concept id
	 * @return Set containing all active parents
	 * @throws SQLException
	 */
	public Set<Concept> getParents(String conceptId) throws SQLException;

	/**
	 * Return the descriptions and details of description for the concept.
	 * 
	 * @param conceptId
	 *            given concept id
	 * @param refset
	 *            language reference set
	 * @return ConceptDetails which contains all active and inactive descriptions as well as details of concept
	 */
	public ConceptDetails getConceptDetails(String conceptId, EnumLangRefset refset);

	/**
	 * returns the concept.
	 * 
	 * @param word
	 *            given concept id
	 * @return Concept
	 */
	public Concept search(String word);

	/**
	 * returns the concepts based on fsn, fsn1.
	 * @param term
	 *            given concept id
	 * @param alanguageRefset
	 *            language reference set
	 * @param isFsn
	 *            if this var is true, result should only include FSN.
	 * @param activeOnly
	 *            if true return only active concept
	 * @return Set containing the Concept
	 */
	public Set<CompositeDescription> search(String term, boolean activeOnly, String sctId, List<String> alanguageRefset,
			boolean isFsn);

	/**
	 * returns the concepts based on fsn, fsn1 and limit.
	 * 
	 * @param term
	 *            given concept id
	 * @param alanguageRefset
	 *            language reference set
	 * @param isFsn
	 *            if this var is true, result should only include FSN.
	 * @param activeOnly
	 *            if true return only active concept
	 * @return Set containing the Concept
	 */
	public Set<CompositeDescription> search(String term, int limit, boolean activeOnly, String sctId,
			List<String> alanguageRefset, boolean isFsn);

	/**
	 * returns the concepts based on state, fsn, fsn1 and limit.
	 * 
	 * @param term
	 *            given concept id
	 * @param alanguageRefset
	 *            language reference set
	 * @param isFsn
	 *            if this var is true, result should only include FSN.
	 * @param activeOnly
	 *            if true return only active concept
	 * @return Set containing the Concept
	 */
	public Set<CompositeDescription> search(String term, EnumState state, int limit, boolean activeOnly, String sctId,
			List<String> alanguageRefset, boolean isFsn);

	/**
	 * returns the concepts based on state, fsn1 and ,type1 and limit.
	 * 
	 * @param term
	 *            given concept id
	 * @param alanguageRefset
	 *            language reference set
	 * @param isFsn
	 *            if this var is true, result should only include FSN.
	 * @param activeOnly
	 *            if true return only active concept
	 * @return Set containing the Concept
	 */
	public Set<CompositeDescription> search(String term, EnumState state, List<String> typeIds, int limit,
			boolean activeOnly, String sctId, List<String> alanguageRefset, boolean isFsn);

	/**
	 * returns the concepts based on state, fsn1 ,type1, acceptability and limit.
	 * 
	 * @param term
	 *            given concept id
	 * @param alanguageRefset
	 *            language reference set
	 * @param isFsn
	 *            if this var is true, result should only include FSN.
	 * @param activeOnly
	 *            if true return only active concept
	 * @return Set containing the Concept
	 */
	public Set<CompositeDescription> search(String term, EnumState state, List<String> typeIds,
			EnumAcceptability acceptability, int limit, boolean activeOnly, String sctId, List<String> alanguageRefset,
			boolean isFsn);

	/**
	 * returns the concepts based on state, fsn1 ,type1, acceptability, limit and isSynonyms.
	 * 
	 * @param term
	 *            given concept id
	 * @param alanguageRefset
	 *            language reference set
	 * @param isFsn
	 *            if this var is true, result should only include FSN.
	 * @param activeOnly
	 *            if true return only active concept
	 * @param isSynonyms
	 *            flag to check synonyms
	 * @return Set containing the Concept
	 */
	public Set<CompositeDescription> search(String term, EnumState state, List<String> typeIds,
			EnumAcceptability acceptability, int limit, boolean activeOnly, String sctId, List<String> alanguageRefset,
			boolean isFsn, boolean isSynonyms);

	/**
	 * returns the concepts based on state, fsn1 ,type1, limit and isSynonyms.
	 * 
	 * @param term
	 *            given concept id
	 * @param alanguageRefset
	 *            language reference set
	 * @param isFsn
	 *            if this var is true, result should only include FSN.
	 * @param activeOnly
	 *            if true return only active concept
	 * @param isSynonyms
	 *            flag to check synonyms
	 * @return Set containing the Concept
	 */
	public Set<CompositeDescription> search(String term, EnumState state, List<String> typeIds, int limit,
			boolean activeOnly, String sctId, List<String> alanguageRefset, boolean isFsn, boolean isSynonyms);

	/**
	 * return concept.
	 * 
	 * @param conceptId
	 *            given concept id
	 * @return Concept
	 */
	public Concept getConcept(String conceptId);

	/**
	 * return list containing descriptions.
	 * 
	 * @param term
	 *            given concept 
	 * @param alanguageRefset
	 *            language reference set
	 * @param fsns
	 *            flag to check including fsn
	 * @return Set containing descriptions
	 */
	public Set<String> getSuggestions(String term, String sctId, List<String> alanguageRefset, boolean fsns);

	/**
	 * return list containing descriptions.
	 * 
	 * @param term
	 *            given concept 
	 * @param alanguageRefset
	 *            language reference set
	 * @param fsns
	 *            flag to check including fsn
	 * @param limit
	 *            to return the number of desc
	 * @return Set containing descriptions
	 */
	public Set<String> getSuggestions(String term, int limit, String sctId, List<String> alanguageRefset, boolean fsns);

	/**
	 * return list containing descriptions.
	 * 
	 * @param term
	 *            given concept 
	 * @param alanguageRefset
	 *            language reference set
	 * @param fsns
	 *            flag to check including fsn
	 * @param limit
	 *            to return the number of desc
	 * @param state
	 *             ACTIVE,INACTIVE.
	 * @return Set containing descriptions
	 */
	public Set<String> getSuggestions(String term, EnumState state, int limit, String sctId,
			List<String> alanguageRefset, boolean fsns);

	/**
	 * Suggestion variant that adds a list of relationship type ids to the state and limit
	 * overload. The remaining parameters keep the same order.
	 */
	public Set<String> getSuggestions(String term, EnumState state, List<String> typeid, int limit, String sctId,
			List<String> alanguageRefset, boolean fsns);

	/**
	 * Adds an acceptability filter to the type id overload. The limit comes after the
	 * acceptability and before sctId.
	 */
	public Set<String> getSuggestions(String term, EnumState state, List<String> typeid, EnumAcceptability acceptbility,
			int limit, String sctId, List<String> alanguageRefset, boolean fsns);
	/**
	 * returns the AllDescendantConcepts.
	 * 
	 * @param conceptId
	 *            given concept id
	 * @return Set containing the AllDescendantConcepts
	 */
	public Set<Concept> getAllDescendantConcepts(String conceptId);

	/**
	 * returns the AllRefsetMembers.
	 * 
	 * @param refsetId
	 *            given concept id
	 * @return Set containing the AllRefsetMembers
	 */
	public Set<Concept> getAllRefsetMembers(String refsetId);

	/**
	 * returns the AllRefsets.
	 * 
	 * @return Set containing the AllRefsets.
	 */
	public Set<Concept> getAllRefsets();

	/**
	 * Retrieves the heirarchy details of Source and target id.
	 * 
	 */
	public String getHierarchy(String childId, String name, String conceptId) throws SQLException;

	/**
	 * list of concepts for the given list containing conceptId's
	 *
	 */
	public List<Concept> getConcept(List<String> conceptIds);

	/**
	 * get related concepts for a concept id.
	 * 
	 * @param conceptId
	 *            given concept id
	 * @param relationShipType
	 *            id of relation type
	 * @param direction
	 *            direction of relation
	 * @return Set containing associated concepts.
	 */
	public Set<Concept> getRelations(String conceptId, String relationShipType, EnumDirection direction);

	/**
	 * Search concepts.
	 * 
	 * @return List of associated concepts.
	 */
	public List<Relationship> getConcepts(String filePath);

	/**
	 * Variant of getConcepts(String) that is narrowed by a list of concept ids.
	 */
	public List<Relationship> getConcepts(String filePath, List<String> conceptlist);

	/**
	 * Variant of getConcepts(String) that is narrowed by a search word.
	 */
	public List<Relationship> getConcepts(String filePath, String word);

	/**
	 * Variant of getConcepts(String) that takes both a concept list and a word.
	 */
	public List<Relationship> getConcepts(String filePath, List<String> conceptlist, String word);

	/**
	 * Initialises with explicit server, database, port and connection pool bounds. The counts are
	 * boxed Integer values, unlike the primitive limits elsewhere in this interface.
	 */
	public void init(String server, String dbName, Integer portNo, Integer minPoolCount, Integer maxPoolCount);

	/**
	 * Initialisation form that takes no connection settings.
	 */
	public void init();

	/**
	 * Builds the database from the given RF2 file. The boolean result reports the outcome to the
	 * caller, and atomic is passed through to the implementation.
	 */
	public boolean createSNOMEDdb(String rf2file, boolean atomic);

	/**
	 * creates the SNOMED refset db.
	 * 
	 * @param refsetId
	 *            given concept id
	 */
	public boolean createSNOMEDRefsetdb(String refsetId, boolean atomic);

	/**
	 * creates the refset db.
	 * 
	 * @param refsetId
	 *            given concept id
	 */
	public boolean createRefsetdb(String refsetId, boolean atomic);

	/**
	 * creates the extension db.
	 * @param rf2file
	 *            given release file
	 */
	public boolean createExtensiondb(String rf2file, boolean atomic);

	/**
	 * return set containing SemanticTags.
	 * 
	 * @return Set containing the SemanticTags
	 */
	public Set<String> getSemanticTags();

	/**
	 * returns the RelationShipType.
	 * 
	 * @return List<String> containing the RelationShipType
	 */
	public List<String> getRelationShipType();

	/**
	 * returns the refsets.
	 * 
	 * @return List<List<String>> containing the refsets.
	 */
	public List<List<String>> getLangRefset();

	/**
	 * Creates the simple map database from the given file. isIct is a flag passed to the
	 * implementation.
	 */
	public boolean createSimpleMapdb(String file, boolean isIct);

	/**
	 * Counterpart of ISearchAgent.searchSimpleMap. Unlike that method, it declares no checked
	 * exceptions.
	 */
	public SimpleMapRefsetResult searchSimpleMap(String searchTerm);

	/**
	 * return count of relationshipTypes.
	 * 
	 * @param conceptId
	 *            given concept id
	 * @return Set containing the relationshipTypes.
	 */
	public Set<RelationshipTC> getIsARelationshipsWithCount(String conceptId);

	/**
	 * returns the set of reference sets.
	 * @return Set containing the Refsets.
	 */
	public Set<Refset> getAllRefset();

	/**
	 * returns the list of ReferenceMember.
	 * 
	 * @param term
	 *            given concept id
	 * @return List containing the Concept
	 */
	public List<Concept> getRefsetMember(String term);

	/**
	 * returns the allAncestorConcepts.
	 * 
	 * @param conceptId
	 *            given concept id
	 * @return Set containing the Concept
	 */
	public Set<Concept> getAllAncestorConcepts(String conceptId);

}
