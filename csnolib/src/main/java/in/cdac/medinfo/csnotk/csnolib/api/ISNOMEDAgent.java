/*
 * Declares the operations a client uses against the SNOMED CT store: setting up connections and
 * databases, fetching concepts and descriptions by code, term search and suggestion lookup,
 * following relationships and the hierarchy, and querying refsets, extensions, simple maps and ECL
 * expressions. Most lookups come as overload families, where each longer signature adds filters to
 * a shorter one. Because the interface extends Serializable, every implementation is serializable
 * too.
 */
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
 * This is the interface which consist of all the methods that are called by the client to interact with the Snomed server.
 * It has method to initialize the agent, and methods to retrieve concepts and their relationships.
 *
 */
public interface ISNOMEDAgent extends Serializable{
	
	/**
	 * Takes the language reference set as an EnumLangRefset, while the getConcepts overloads
	 * further down take refset ids as strings.
	 */
	public List<CompositeDescription> getAllDescriptions(String code, EnumLangRefset langRefset);
	
	public ConceptDetails getConceptDetails(String conceptId, EnumLangRefset langRefset);
	
	public Concept search(String code);
	
	/**
	 * The term search overloads grow step by step: the next one adds a result limit, then an
	 * EnumState, then refset ids, then an acceptability, and the longest adds a fuzzySearch flag.
	 * Every form returns a Set of descriptions.
	 */
	public Set<CompositeDescription> search(String term, boolean include_fsn_flag, String defaultLanguageCode, List<String> semanticTags, boolean searchForActiveOnly );
	
	public Set<CompositeDescription> search(String term, int no_of_result, boolean include_fsn_flag, String defaultLanguageCode, List<String> semanticTags, boolean searchForActiveOnly );
	
	public Set<CompositeDescription> search(String term, EnumState state, int no_of_result, boolean include_fsn_flag, String defaultLanguageCode, List<String> semanticTags, boolean searchForActiveOnly );

	public Set<CompositeDescription> search(String term, EnumState state,List<String> refsetIds, int no_of_result, boolean include_fsn_flag, String defaultLanguageCode, List<String> semanticTags, boolean searchForActiveOnly );

	public Set<CompositeDescription> search(String term, EnumState state,List<String> refsetIds, EnumAcceptability acceptability, int no_of_result, boolean include_fsn_flag, String defaultLanguageCode, List<String> semanticTags, boolean searchForActiveOnly );

	public Set<CompositeDescription> search(String term, EnumState state,List<String> refsetIds, EnumAcceptability acceptability, int no_of_result, boolean include_fsn_flag, String defaultLanguageCode, List<String> semanticTags, boolean searchForActiveOnly, boolean fuzzySearch );
	
	/**
	 * Has the same parameters as the refset-id overload above plus fuzzySearch, so it is the full
	 * form without an acceptability filter.
	 */
	public Set<CompositeDescription> search(String term, EnumState state,List<String> refsetIds, int no_of_result,
			boolean include_fsn_flag, String defaultLanguageCode, List<String> semanticTags,
			boolean searchForActiveOnly, boolean fuzzySearch);

	/**
	 * Takes the same single code as search(String) and also returns one Concept.
	 */
	public Concept getConcept(String code);
	
	/**
	 * The suggestion overloads follow the search ladder without include_fsn_flag or fuzzySearch,
	 * and they return plain strings rather than descriptions.
	 */
	public Set<String> getSuggestions(String term, String defaultLanguageCode, List<String> semanticTags, boolean searchForActiveOnly );
	
	public Set<String> getSuggestions(String term, int no_of_result, String defaultLanguageCode, List<String> semanticTags, boolean searchForActiveOnly );
	
	public Set<String> getSuggestions(String term, EnumState state, int no_of_result, String defaultLanguageCode, List<String> semanticTags, boolean searchForActiveOnly );

	public Set<String> getSuggestions(String term, EnumState state, List<String> refsetIds, int no_of_result, String defaultLanguageCode, List<String> semanticTags, boolean searchForActiveOnly );

	public Set<String> getSuggestions(String term, EnumState state, List<String> refsetIds, EnumAcceptability acceptability, int no_of_result, String defaultLanguageCode, List<String> semanticTags, boolean searchForActiveOnly );
	
	public Set<Concept> getAllDescendantConcepts(String code);
	
	/**
	 * This is the only method in this interface that declares a checked exception, so callers must
	 * handle SQLException.
	 */
	public String getHierarchy(String code, String conceptType, String fsnString)throws SQLException;
	
	public List<Concept> getConcept(List<String> code);

	/**
	 * relationshipKey and direction select which relations of the code are followed, and
	 * EnumDirection limits the allowed directions.
	 */
	public Set<Concept> getRelations(String code, String relationshipKey, EnumDirection direction );
	
	/**
	 * The getConcepts overloads take the language refset either as one string or as a list. The
	 * longest form adds an active-only flag, a list of relationship type ids and a publishedOnly
	 * flag.
	 */
	public List<Relationship> getConcepts(String con); 

	public List<Relationship> getConcepts(String conceptId,List<String> languageRefset); 

	public List<Relationship> getConcepts(String conceptId, String lang_refset_id, String run_mode);
	
	public List<Relationship> getConcepts(String conceptId, List<String> lang_refset_id, String run_mode);
	
	public List<Relationship> getConcepts(String conceptId, List<String> lang_refset_id,String run_mode, boolean searchForActiveOnly, List<String> type_id, boolean publishedOnly);
	
	/**
	 * Takes explicit connection settings: the pool's minimum and maximum connection counts and a
	 * timeout, all as boxed Integers. The no-argument form below takes none.
	 */
	public void init(String conn_url , String db_name, Integer min_conn, Integer max_conn, Integer time_out);
	
	public void init();
	
	/**
	 * Each create method takes a database name and a drop flag and reports the outcome as a
	 * boolean.
	 */
	public boolean createSNOMEDdb(String dbname, boolean drop);

	public boolean createSNOMEDRefsetdb(String dbname, boolean drop);

	public boolean createRefsetdb(String dbname, boolean drop);
	
	public boolean createExtensiondb(String dbname, boolean drop);

	public Set<String> getSemanticTags();
		
	public List<String> getRelationShipType();
	
	public List<List<String>> getLangRefset();
	
	public boolean createSimpleMapdb(String dbname, boolean drop);
	
	public  SimpleMapRefsetResult searchSimpleMap(String message);

	public Set<RelationshipTC> getIsARelationshipsWithCount(String conceptId);
	
	public Set<Refset> getAllRefset();
	
	public Set<Refset> getAllExtension();
	
	public Set<Concept> getRefsetMember(String refsetId);
	
	public Set<Concept> getExtensionMember(String extensionId, int skip);

	public Set<Concept> getAllAncestorConcepts(String code);

	/**
	 * Evaluates an ECL query string, with languageCode passed alongside it.
	 */
	public Set<Concept> executeEcl(String query, String languageCode);

}
