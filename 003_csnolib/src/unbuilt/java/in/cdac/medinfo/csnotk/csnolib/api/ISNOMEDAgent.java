package in.cdac.medinfo.csnotk.csnolib.api;

import in.cdac.medinfo.csnotk.csnolib.commons.ConceptDetails;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumAcceptability;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDirection;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumLangRefset;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumRelationshipType;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumState;
import in.cdac.medinfo.csnotk.csnolib.model.CompositeDescription;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.model.Relationship;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * The Interface ISNOMEDAgent.
 */
public interface ISNOMEDAgent extends Serializable {

    /**
     * Gets the all active descriptions of a concept.
     *
     * @param conceptId the concept id
     * @param langRefset the preference for language refset. Preferred terms
     * retrieved from the specified language refset would be marked different
     * from the rest by setting the flag <code>preferred</code> to true
     * @return the all active descriptions of a concept
     */
    List<CompositeDescription> getAllDescriptions(String conceptId, EnumLangRefset langRefset);

    /**
     * Gets all relationships in the transitive closure that needs the
     * specified concept as the source or destination.
     *
     * @param conceptId the concept id
     * @return the all relationships in the transitive closure needing specified
     * concept as the source or destination
     * @throws SQLException the SQL exception
     */
    List<Relationship> getAllRelationships(String conceptId) throws SQLException;

    /**
     * Gets the immediate children of a CSNO concept.
     *
     * @param conceptId the concept id
     * @return the immediate children of a concept
     * @throws SQLException the SQL exception
     */
    Set<Concept> getChildren(String conceptId) throws SQLException;

    /**
     * Gets the immediate parents of a CSNO concept.
     *
     * @param conceptId the concept id
     * @return the immediate parents of a concept
     * @throws SQLException the SQL exception
     */
    Set<Concept> getParents(String conceptId) throws SQLException;

    /**
     * Gets a concept's details. It includes the FSN and identifier of the
     * concept and the details of all the descriptions and relationships in the
     * database where the component is of the given concept.
     *
     * @param conceptId the concept's SCTID
     * @param langRefset the preference for language refset. Preferred terms
     * retrieved from the specified language refset would be marked different
     * from the rest by setting the flag <code>preferred</code> to true
     * @return a ConceptDetails object containing the details.
     */
    ConceptDetails getConceptDetails(String conceptId, EnumLangRefset langRefset);

    /**
     * Gets similar CSNO concept based on semantic tag and preferred term of the
     * entered query.
     *
     * @param query the query description
     * @return similar CSNO concept based on semantic tag and preferred term
     */
    Concept search(String query);

    /**
     * Search for matches in the <code>term</code> field of the
     * <code>sct2_description</code> table. Returns all active and inactive
     * results irrespective of the semantic tag.
     *
     * @param term the text to search for
     * @return Returns a set of Composite Descriptions. The returned set could
     * be empty
     */
    Set<CompositeDescription> search(String term, boolean isExtn, String ext, List<String> isValid);

    /**
     * Search for matches in the <code>term</code> field of the
     * <code>sct2_description</code> table. Returns all active and inactive
     * results irrespective of the semantic tag.
     *
     * @param term the text to search for
     * @param limit limit the number of concepts per term.
     * @return Returns a set of Composite Descriptions. The returned set could
     * be empty
     */
    Set<CompositeDescription> search(String term, int limit, boolean isExtn, String ext, List<String> isValid);

    /**
     * Search for matches in the <code>term</code> field of the
     * <code>sct2_description</code> table. Returns all active and inactive
     * results.
     *
     * @param term the text to search for
     * @param semantictag the semantictag (e.g. product, disorder, procedure
     * etc. )
     * @param limit limit the number of concepts per term.
     * @return Returns a set of Composite Descriptions. The returned set could
     * be empty
     */
    Set<CompositeDescription> search(String term, EnumState semantictag, int limit, boolean isExtn, String ext, List<String> isValid);

    /**
     * Search for matches in the <code>term</code> field of the
     * <code>sct2_description</code> table. Returns all active and inactive
     * results.
     *
     * @param term the text to search for
     * @param semantictag the semantictag (e.g. product, disorder, procedure
     * etc. )
     * @param typeIdList description Type and or description format
     * @param limit limit the number of concepts per term.
     * @return Returns a set of Composite Descriptions. The returned set could
     * be empty
     */
    Set<CompositeDescription> search(String term, EnumState semantictag, List<String> typeIdList, int limit, boolean isExtn, String ext, List<String> isValid);

    /**
     * Search for matches in the <code>term</code> field of the
     * <code>sct2_description</code> table. Returns all active and inactive
     * results.
     *
     * @param term the text to search for
     * @param state the state (e.g. active or inactive)
     * @param typeIdList description type and or description format
     * @param acceptabilityId Acceptability ID
     * @param limit limit the number of concepts per term.
     * @return Returns a set of CSNO Descriptions. The returned set could be
     * empty
     */
    Set<CompositeDescription> search(String term, EnumState state, List<String> typeIdList, EnumAcceptability acceptabilityId, int limit, boolean isExtn, String ext, List<String> isValid);

    /**
     * Retrieve the CSNO concept metadata including actual concept itself,
     * descriptions as well as its attributes.
     *
     * @param conceptId SNOMED ID of the concept.
     * @return the concept
     */
    Concept getConcept(String conceptId);

    /**
     * Search for suggestions matching to the term.
     *
     * @param term the text to search for
     * @return Returns a set of suggestion terms. The returned set could be
     * empty
     */
    Set<String> getSuggestions(String term, String ext, List<String> isValid);

    /**
     * Search for suggestions matching to the term.
     *
     * @param term the text to search for
     * @param limit limit the number of concepts per term.
     * @return Returns a set of suggestion terms. The returned set could be
     * empty
     */
    Set<String> getSuggestions(String term, int limit, String ext, List<String> isValid);

    /**
     * Search for suggestions matching to the semantictag and term.
     *
     * @param term the text to search for
     * @param semantictag the semantictag (e.g. product, disorder, procedure
     * etc. )
     * @param limit maximum number of results to be returned
     * @return Returns a set of suggestion terms. The returned set could be
     * empty
     */
    Set<String> getSuggestions(String term, EnumState semantictag, int limit, String ext, List<String> isValid);

    /**
     * Search for suggestions matching to the semantictag and term.
     *
     * @param term the text to search for
     * @param semantictag the semantictag (e.g. product, disorder, procedure
     * etc. )
     * @param type description type and or description format
     * @param limit maximum number of results to be returned
     * @return Returns a set of suggestion terms. The returned set could be
     * empty
     */
    Set<String> getSuggestions(String term, EnumState semantictag, List<String> type, int limit, String ext, List<String> isValid);

    /**
     * Search for suggestions matching to the semantictag and term.
     *
     * @param term the text to search for
     * @param semantictag the semantictag (e.g. product, disorder, procedure
     * etc. )
     * @param type description type and or description format
     * @param acceptabilityId Acceptability ID
     * @param limit maximum number of results to be returned
     * @return Returns a set of suggestion terms. The returned set could be
     * empty
     */
    Set<String> getSuggestions(String term, EnumState semantictag, List<String> type, EnumAcceptability acceptabilityId,
            int limit, String ext, List<String> isValid);

    /**
     * Gets the all descendant concept ids of a given concept id.
     *
     * @param conceptId the concept id
     * @return the all descendant concept ids
     */
    Set<Concept> getAllDescendantConcepts(String conceptId);

    /**
     * Gets the all refset members starting from top of the subtree being
     * represented by the refset id.
     *
     * @param refsetId the refset id
     * @return the data
     */
    Set<Concept> getAllRefsetMembers(String refsetId);

    /**
     * Gets all refsets including type concept and its member.
     *
     * @return the data
     */
    Set<Concept> getAllRefsets();

    /**
     * This method fetches the top-level parent (ROOT) node when concept id
     * passed. NOTE: this navigation is from Child node to Parent node of the
     * CSNO ontology.
     *
     * @param conceptid ConceptId of any child concept present in CSNO ontology.
     * @param langCode the lang code
     * @param refsetId the refset id
     * @return Returns ROOT node.
     * @throws SQLException the SQL exception
     */
    String getHierarchy(String conceptid, String langCode, String refsetId) throws SQLException;

    /**
     * Get concept details of a list of concepts from the Concept table. It does
     * not retrieve details of its associated description, etc.
     *
     * @param conceptId SNOMED Concept id of the Concept.
     * @return Concepts metadata.
     */
    List<Concept> getConcept(List<String> conceptId);

    /**
     * Gets the relations.
     *
     * @param conceptId the concept id
     * @param relationshipType the relationship type
     * @param direction the direction of the relationship
     * @return the relations
     * @throws IOException the IO exception
     */
    Set<Concept> getRelations(String conceptId, EnumRelationshipType relationshipType, EnumDirection direction) throws IOException;

    /**
     * Retrieve a list of concept's, positioned as source and associated target
     * concept's details. Example if the concept Id 100000 is positioned as a
     * source in the Relationship table and is pointing to some target concept
     * Example is present 10 times throughout the table, we would be returning a
     * list of Concept details from 10 rows where concept Id 100000 is the
     * source.
     *
     * @param conceptId SNOMED Concept ID
     * @return Relationship details
     */
    List<Relationship> getConcepts(String conceptId);

    /**
     * Retrieve a list of concept's associated its target sct_conceptid's and
     * type of relationship between the source and destination. Example if the
     * concept Id 100000 is positioned as a source in the Relationship table and
     * is pointing to some target concept, we would be returning all those
     * target concept's and its type. Example is present 10 times throughout the
     * table, we would be returning a list of concept details from 10 rows where
     * concept Id 100000 is the source.
     *
     * @param conceptId the concept id
     * @param typeIdList e.g. 4567(contains), 5345(contains etc.)
     * @return Relationship details
     */
    List<Relationship> getConcepts(String conceptId, List<String> typeIdList);

    /**
     * Retrieve a list of concept's associated its target sct_conceptid's and
     * type of relationship between the source and destination. Example if the
     * concept Id 100000 is positioned as a source in the Relationship table and
     * is pointing to some target concept, we would be returning all those
     * target concept's and its type. Example is present 10 times throughout the
     * table, we would be returning a list of concept details from 10 rows where
     * concept Id 100000 is the source.
     *
     * @param conceptId the concept id
     * @param moduleId e.g. FR en
     * @return Relationship details
     */
    List<Relationship> getConcepts(String conceptId, String moduleId);

    /**
     * Retrieve a list of concept's associated its target sct_conceptid's and
     * type of relationship between the source and destination. Example if the
     * concept Id 100000 is positioned as a source in the Relationship table and
     * is pointing to some target concept, we would be returning all those
     * target concept's and its type. Example is present 10 times throughout the
     * table, we would be returning a list of concept details from 10 rows where
     * concept Id 100000 is the source.
     *
     * @param conceptId the concept id
     * @param typeIdList e.g. 4567(contains), 5345(contains etc.)
     * @param moduleId e.g. FR en
     * @return Relationship details
     */
    List<Relationship> getConcepts(String conceptId, List<String> typeIdList, String moduleId);

    /**
     * Initializes the object with the given parameters.
     */
    void init(String dbName, String dbHost, Integer dbUser, Integer dbPassword, Integer val);

    /**
     * Initializes a default instance of the obejct, which uses the database
     * information used for building the database.
     */
    void init();

    /**
     * Build database for the given version string provided.
     *
     * @param snomedVersion Name for version to be built.
     * @return true, if it has been built successfully else false
     */
    boolean createSNOMEDdb(String snomedVersion, boolean semantic) ;

    /**
     * Like createSNOMEDdb, this takes a version string and a flag and returns a boolean. The flag
     * is named refset here, rather than semantic.
     */
    boolean createRefsetdb(String snomedVersion,boolean refset);

    boolean createExtensiondb(String snomedVersion,boolean semantic);

    /**
     * Declares no checked exceptions, unlike the ISearchAgent method of the same name.
     */
    Set<String> getSemanticTags();

}
