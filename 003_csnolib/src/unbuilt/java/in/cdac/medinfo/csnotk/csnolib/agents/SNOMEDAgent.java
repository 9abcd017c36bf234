package in.cdac.medinfo.csnotk.csnolib.agents;

import in.cdac.medinfo.csnotk.csnolib.api.ISNOMEDAgent;
import in.cdac.medinfo.csnotk.csnolib.api.ISearchAgent;
import in.cdac.medinfo.csnotk.csnolib.commons.ConceptDetails;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumAcceptability;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumComponent;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDirection;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumLangRefset;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumProperties;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumRelationshipType;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumSemanticTag;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumState;
import in.cdac.medinfo.csnotk.csnolib.db.QueryManager;
import in.cdac.medinfo.csnotk.csnolib.model.ComponentFactory;
import in.cdac.medinfo.csnotk.csnolib.model.CompositeDescription;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.model.Description;
import in.cdac.medinfo.csnotk.csnolib.model.Relationship;
import in.cdac.medinfo.csnotk.csnolib.util.KeyBasedComparator;
import in.cdac.medinfo.csnotk.csnolib.util.Logger;
import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is responsible for searching/retrieving SNOMED CT components by
 * managing Lucene as well as database based searches.
 *
 */
public class SNOMEDAgent implements ISNOMEDAgent {
    /* Serial version UID */

    private static final long serialVersionUID = 1L;
    /* boolean to decide whether semantic tags should be refreshed */
    static boolean updateSematicTag = false;
    /* Static set to hold semantic tags */
    private static Set<String> semanticTagSet = new HashSet<String>();
    /* variable to hold different search agents */
    private ISearchAgent searchAgent;

    /**
     * Every instance searches through a new LuceneSearchAgent. The create methods rely on this
     * concrete type.
     */
    public SNOMEDAgent() {
        super();
        searchAgent = new LuceneSearchAgent();
    }

    /**
     * Returns all the synonyms of the concept.
     *
     * @specenv The application needs to initialize the property files by
     * calling init() method and specify SNOMED CT data path and error log path
     * as well.
     * @param conceptId The concept identifier used to obtain the synonyms
     * @param refset Standard language reference set identifier. Example USISR,
     * GB etc
     *
     * @return List of Composite Description objects. Returns null on error.
     */
    @Override
    public List<CompositeDescription> getAllDescriptions(String conceptId,
            EnumLangRefset refset) {
        // "[0-9]*" also matches the empty string, so "" passes this check. Only null or ids with
        // non-digit characters return null.
        if (null != conceptId && conceptId.matches("[0-9]*")) {
            /* loading properties */
            PropertyReader.loadSystemProperties();
            /* Lucene search parameters */
            HashMap<String, List<String>> searchParameters = new HashMap<String, List<String>>();
            // The concept id is passed to the search agent as the search term, and the language
            // refset narrows the matching descriptions.
            searchParameters.put("SearchTerm", Arrays.asList(conceptId));
            searchParameters.put("MaxRecords", Arrays.asList(PropertyReader.getProperty("search.returnlimit")));
            // This filter key is "der2_refset_lang.refsetId", while the search methods use
            // "refsetId" for the language refset.
            searchParameters.put("der2_refset_lang.refsetId", Arrays.asList(refset.getValue()));
            List<CompositeDescription> synonyms = new ArrayList<CompositeDescription>();
            try {
                // When the search fails, the error is logged and the list is still returned,
                // usually empty, so callers receive an empty list rather than null.
                synonyms.addAll(searchAgent.search(searchParameters));
            } catch (Exception e) {
                // Frame 0 of the stack trace is where the exception was thrown. Its class, method
                // and line are logged together with the exception type and message. The same log
                // format is used in every catch block of this class.
                StackTraceElement[] stackTraceElements = e.getStackTrace();
                Logger.logException(e.getClass()
                        + "\r\nClass Name: " + stackTraceElements[0].getClassName()
                        + "\r\nMethod Name: " + stackTraceElements[0].getMethodName()
                        + "\r\nLine Number: " + stackTraceElements[0].getLineNumber()
                        + "\r\nMessage: " + e.getMessage());
            }
            return synonyms;
        } else {
            return null;
        }
    }

    /**
     * Returns all the relationships for the given concept identifier.
     *
     * @specenv The application needs to initialize the database by
     * calling createSNOMEDdb() method
     * @param conceptId The concept identifier used to obtain the relationships
     *
     * @return List of Relationship objects. Returns null on error.
     */
    @Override
    public List<Relationship> getAllRelationships(String conceptId) throws SQLException {
        if (null != conceptId && conceptId.matches("[0-9]*")) {
            try {
                QueryManager queryManager = new QueryManager();
                // The "all" type and "source" direction fetch every relationship that leaves the
                // given concept.
                List<Relationship> relationships = queryManager.getRelationships(conceptId, EnumRelationshipType.getEnumForValue("all"), EnumDirection.getEnum("source"));
                return relationships;
            } catch (Exception e) {
                StackTraceElement[] stackTraceElements = e.getStackTrace();
                Logger.logException(e.getClass()
                        + "\r\nClass Name: " + stackTraceElements[0].getClassName()
                        + "\r\nMethod Name: " + stackTraceElements[0].getMethodName()
                        + "\r\nLine Number: " + stackTraceElements[0].getLineNumber()
                        + "\r\nMessage: " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Returns all the concepts which have a relationship type of A with given
     * concept X which is having relationship direction of B. What is the
     * direction of relationship, is it going from X --> A or A --> X.
     *
     * @specenv The application requires an index created by calling
     * createIndex()
     * @param destId The concept identifier used to obtain other concepts which
     * are having a relationship connected with this concept X.
     * @param type Type of the relationship A
     * @param direction Direction of the relationships. Destination, Source, All
     *
     * @return Set of Concept objects.
     */
    @Override
    public Set<Concept> getRelations(String destId, EnumRelationshipType type,
            EnumDirection direction) throws IOException {
        /* returns set of destination/source concepts having type->destinationId */
        /* sourceId --> destinationId */
        /* loading properties */
        PropertyReader.loadSystemProperties();
        List<Relationship> listRelationships = null;
        Set<Concept> listConcepts = new HashSet<Concept>();
        try {
            // DESTINATION returns the source ends of relationships that point at destId. SOURCE
            // returns the destination ends of relationships leaving destId. Any other direction,
            // including ALL, yields an empty set.
            if (direction == EnumDirection.DESTINATION) {
                listRelationships = searchAgent.getRelationships(destId, type, direction);
                for (Relationship relationship : listRelationships) {
                    listConcepts.add(relationship.getSourceConcept());
                }
            } else if (direction == EnumDirection.SOURCE) {
                listRelationships = searchAgent.getRelationships(destId, type, direction);
                for (Relationship relationship : listRelationships) {
                    listConcepts.add((relationship.getDestinationConcept()));
                }
            }
        } catch (Exception e) {
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            Logger.logException(e.getClass()
                    + "\r\nClass Name: " + stackTraceElements[0].getClassName()
                    + "\r\nMethod Name: " + stackTraceElements[0].getMethodName()
                    + "\r\nLine Number: " + stackTraceElements[0].getLineNumber()
                    + "\r\nMessage: " + e.getMessage());
        }
        return listConcepts;
    }

    /**
     * Returns only the direct children of the given concept identifier.
     *
     * @specenv The application needs to initialize the database by
     * calling createSNOMEDdb() method
     * @param conceptId The concept identifier used to obtain the list of
     * children
     *
     * @return Set of Concept objects. Returns null on error.
     */
    @Override
    public Set<Concept> getChildren(String conceptId) throws SQLException {
        if (null != conceptId && conceptId.matches("[0-9]*")) {
            Set<Concept> listChildren = null;
            try {
                QueryManager queryManager = new QueryManager();
                listChildren = queryManager.getChildren(conceptId);
                // Whatever QueryManager returns is passed through. Any exception is logged and
                // gives null, the same as invalid input.
                return listChildren;
            } catch (SQLException e) {
                StackTraceElement[] stackTraceElements = e.getStackTrace();
                Logger.logException(e.getClass()
                        + "\r\nClass Name: " + stackTraceElements[0].getClassName()
                        + "\r\nMethod Name: " + stackTraceElements[0].getMethodName()
                        + "\r\nLine Number: " + stackTraceElements[0].getLineNumber()
                        + "\r\nMessage: " + e.getMessage());
            } catch (Exception e) {
                StackTraceElement[] stackTraceElements = e.getStackTrace();
                Logger.logException(e.getClass()
                        + "\r\nClass Name: " + stackTraceElements[0].getClassName()
                        + "\r\nMethod Name: " + stackTraceElements[0].getMethodName()
                        + "\r\nLine Number: " + stackTraceElements[0].getLineNumber()
                        + "\r\nMessage: " + e.getMessage());
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Returns the parents of the given concept identifier.
     *
     * @specenv The application needs to initialize the database by
     * calling createSNOMEDdb() method
     * @param conceptId The concept identifier used to obtain the list of
     * parents
     *
     * @return Set of Concept objects. Returns null on error.
     */
    @Override
    public Set<Concept> getParents(String conceptId) throws SQLException {
        if (null != conceptId && conceptId.matches("[0-9]*")) {
            Set<Concept> listParents = null;
            try {
                QueryManager queryManager = new QueryManager();
                listParents = queryManager.getParents(conceptId);
                // Whatever QueryManager returns is passed through. Any exception is logged and
                // gives null, the same as invalid input.
                return listParents;
            } catch (SQLException e) {
                StackTraceElement[] stackTraceElements = e.getStackTrace();
                Logger.logException(e.getClass()
                        + "\r\nClass Name: " + stackTraceElements[0].getClassName()
                        + "\r\nMethod Name: " + stackTraceElements[0].getMethodName()
                        + "\r\nLine Number: " + stackTraceElements[0].getLineNumber()
                        + "\r\nMessage: " + e.getMessage());
            } catch (Exception e) {
                StackTraceElement[] stackTraceElements = e.getStackTrace();
                Logger.logException(e.getClass()
                        + "\r\nClass Name: " + stackTraceElements[0].getClassName()
                        + "\r\nMethod Name: " + stackTraceElements[0].getMethodName()
                        + "\r\nLine Number: " + stackTraceElements[0].getLineNumber()
                        + "\r\nMessage: " + e.getMessage());
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Returns matching concept for the given concept name.
     *
     * @specenv The application requires an index created by calling
     * createIndex()
     * @param conceptName The concept name used to obtain the matching concept
     *
     * @return Concept object. Returns null on error.
     */
    @Override
    public Concept search(String conceptName) {
        if (conceptName != null) {
            try {
                // Both caught branches only log and return null, so callers cannot tell a parse
                // error from a missing match.
                return searchAgent.search(conceptName);
            } catch (ParseException | IOException e) {
                StackTraceElement[] stackTraceElements = e.getStackTrace();
                Logger.logException(e.getClass()
                        + "\r\nClass Name: " + stackTraceElements[0].getClassName()
                        + "\r\nMethod Name: " + stackTraceElements[0].getMethodName()
                        + "\r\nLine Number: " + stackTraceElements[0].getLineNumber()
                        + "\r\nMessage: " + e.getMessage());
                return null;
            } catch (Exception e) {
                StackTraceElement[] stackTraceElements = e.getStackTrace();
                Logger.logException(e.getClass()
                        + "\r\nClass Name: " + stackTraceElements[0].getClassName()
                        + "\r\nMethod Name: " + stackTraceElements[0].getMethodName()
                        + "\r\nLine Number: " + stackTraceElements[0].getLineNumber()
                        + "\r\nMessage: " + e.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * Returns set of composite descriptions after searching with the search
     * term. Supports language reference set ID and sub tree.
     *
     * @specenv The application requires an index created by calling
     * createIndex()
     * @param searchTerm The String search term using which the composite
     * descriptions will be obtained
     * @param groupByConcept True if results should be grouped by concept else
     * false.
     * @param languageRefsetId Language Reference set id for the filter. Must be
     * a valid language refset id
     * @param parentIds Sets of snomed ids as filter to search candidate
     * concepts falling under the sub tree of these ids. Example: 404684003
     * (SNOMED CT clinical finding), 123037004 (SNOMED CT body structure) etc
     *
     * @return Set of composite descriptions.
     */
    @Override
    public Set<CompositeDescription> search(String searchTerm, boolean groupByConcept, String languageRefsetId, List<String> parentIds) {
        // Properties are loaded before every read of search.returnlimit, so a change made by init
        // is seen on the next call.
        PropertyReader.loadSystemProperties();
        HashMap<String, List<String>> searchParameters = new HashMap<String, List<String>>();
        searchParameters.put("SearchTerm", Arrays.asList(searchTerm));
        searchParameters.put("MaxRecords", Arrays.asList(PropertyReader.getProperty("search.returnlimit")));
        searchParameters.put("refsetId", Arrays.asList(languageRefsetId));
        Set<CompositeDescription> listSearch = searchAgent.search(searchParameters);
        // A first pass that finds nothing is retried once with MaxRecords set to "0", keeping all
        // other parameters. Any effect of that value comes from the search agent, not this class.
        if (listSearch.size() == 0) {
            searchParameters.put("MaxRecords", Arrays.asList("0"));
            listSearch = searchAgent.search(searchParameters);
        }
        // The parent id filter runs before grouping, so grouping only sees descriptions that lie
        // inside the requested subtrees.
        if (parentIds != null && parentIds.size() != 0) {
            listSearch = processForParentIdSearch(listSearch, parentIds);
        }
        Set<CompositeDescription> listSortConcept;
        if (groupByConcept) {
            listSortConcept = processForGroupByConcept(listSearch, searchTerm);
            return listSortConcept;
        }
        return listSearch;
    }

    /**
     * Returns set of composite descriptions after searching with the search
     * term. Supports language reference set ID and sub tree.
     *
     * @specenv The application requires an index created by calling
     * createIndex()
     * @param searchTerm The String search term using which the composite
     * descriptions will be obtained
     * @param returnLimit The maximum number of records to be returned
     * @param groupByConcept True if results should be grouped by concept else
     * false.
     * @param languageRefsetId Language Reference set id for the filter. Must be
     * a valid language refset id
     * @param parentIds Sets of snomed ids as filter to search candidate
     * concepts falling under the sub tree of these ids. Example: 404684003
     * (SNOMED CT clinical finding), 123037004 (SNOMED CT body structure) etc
     *
     * @return Set of composite descriptions.
     */
    @Override
    public Set<CompositeDescription> search(String searchTerm, int returnLimit,
            boolean groupByConcept, String languageRefsetId, List<String> parentIds) {
        Set<CompositeDescription> listComplete;
        Set<CompositeDescription> listSearchReturnLimit = new LinkedHashSet<CompositeDescription>();
        int count = -1;
        PropertyReader.loadSystemProperties();
        int maxSearchCount = Integer.parseInt(PropertyReader.getProperty("search.returnlimit"));
        // The delegated search has already applied the parent id filter and grouping. The results
        // arrive in the order the search produced them.
        listComplete = search(searchTerm, groupByConcept, languageRefsetId, parentIds);
        // Truncation applies only when 0 <= returnLimit < search.returnlimit. For example, with
        // search.returnlimit 100 a returnLimit of 20 keeps the first 20 results. Values of 100 or
        // more, or negative values, return the full set.
        if (-1 < returnLimit && maxSearchCount > returnLimit) {
            if (null != listComplete) {
                for (CompositeDescription cd : listComplete) {
                    if (listSearchReturnLimit.size() >= returnLimit) {
                        break;
                    }
                    listSearchReturnLimit.add(cd);
                }
            }
            if (parentIds != null && parentIds.size() != 0) {
                listComplete = processForParentIdSearch(listComplete, parentIds);
            }
            if (groupByConcept) {
                return processForGroupByConcept(listSearchReturnLimit, searchTerm);
            }
            return listSearchReturnLimit;
        }
        return listComplete;
    }

    /**
     * Returns set of composite descriptions after searching with the search
     * term. Supports language reference set ID, sub tree and state.
     *
     * @specenv The application requires an index created by calling
     * createIndex()
     * @param searchTerm The String search term using which the composite
     * descriptions will be obtained
     * @param enumState Defines the state of the component whether active or
     * inactive
     * @param returnLimit The maximum number of records to be returned
     * @param groupByConcept True if results should be grouped by concept else
     * false.
     * @param languageRefsetId Language Reference set id for the filter. Must be
     * a valid language refset id
     * @param parentIds Sets of snomed ids as filter to search candidate
     * concepts falling under the sub tree of these ids. Example: 404684003
     * (SNOMED CT clinical finding), 123037004 (SNOMED CT body structure) etc
     *
     * @return Set of composite descriptions. Returns an empty set on invalid
     * input.
     */
    @Override
    public Set<CompositeDescription> search(String searchTerm,
            EnumState enumState, int returnLimit, boolean groupByConcept,
            String languageRefsetId, List<String> parentIds) {
        Set<CompositeDescription> listSearch;
        Set<CompositeDescription> compositeNarrative = new LinkedHashSet<CompositeDescription>();
        if (enumState == null) {
            Logger.logException("INVALID PARAMETER"
                    + "\r\nClass Name: " + this.getClass().getName()
                    + "\r\n" + "enumState :" + enumState);
            return compositeNarrative;
        }
        // BOTH delegates to the overload that has no state filter, so no "State" parameter is
        // sent.
        if (EnumState.BOTH == enumState) {
            return search(searchTerm, returnLimit, groupByConcept, languageRefsetId, parentIds);
        }
        int listSearchReturnLimit = -1;
        PropertyReader.loadSystemProperties();
        int maxSearchCount = Integer.parseInt(PropertyReader.getProperty("search.returnlimit"));
        HashMap<String, List<String>> searchParameters = new HashMap<String, List<String>>();
        searchParameters.put("SearchTerm", Arrays.asList(searchTerm));
        searchParameters.put("State", Arrays.asList(enumState.name()));
        searchParameters.put("MaxRecords", Arrays.asList(PropertyReader.getProperty("search.returnlimit")));
        searchParameters.put("refsetId", Arrays.asList(languageRefsetId));
        listSearch = searchAgent.search(searchParameters);
        if (parentIds != null && parentIds.size() != 0) {
            listSearch = processForParentIdSearch(listSearch, parentIds);
        }
        if (groupByConcept) {
            listSearch = processForGroupByConcept(listSearch, searchTerm);
        }
        // Same window as the other overloads: only 0 <= returnLimit < search.returnlimit
        // truncates, keeping the first returnLimit results in iteration order. Filtering by parent
        // id and grouping run before the cut, so the limit counts final results.
        if (-1 < returnLimit && maxSearchCount > returnLimit) {
            if (null != listSearch) {
                for (CompositeDescription compositeDescription : listSearch) {
                    if (compositeNarrative.size() >= returnLimit) {
                        break;
                    }
                    compositeNarrative.add(compositeDescription);
                }
                return compositeNarrative;
            } else {
                return compositeNarrative;
            }
        }
        return listSearch;
    }

    /**
     * Returns set of composite descriptions after searching with the search
     * term. Supports language reference set ID, sub tree and state.
     *
     * @specenv The application requires an index created by calling
     * createIndex()
     * @param searchTerm The String search term using which the composite
     * descriptions will be obtained
     * @param enumState Defines the state of the component whether active or
     * inactive
     * @param listSemanticTag Semantic tag list. User can specify multiple
     * semantic tags.
     * @param returnLimit The maximum number of records to be returned
     * @param groupByConcept True if results should be grouped by concept else
     * false.
     * @param languageRefsetId Language Reference set id for the filter. Must be
     * a valid language refset id
     * @param parentIds Sets of snomed ids as filter to search candidate
     * concepts falling under the sub tree of these ids. Example: 404684003
     * (SNOMED CT clinical finding), 123037004 (SNOMED CT body structure) etc
     *
     * @return Set of composite descriptions. Returns an empty set on invalid
     * input.
     */
    @Override
    public Set<CompositeDescription> search(String searchTerm, EnumState enumState,
            List<String> listSemanticTag, int returnLimit, boolean groupByConcept,
            String languageRefsetId, List<String> parentIds) {
        Set<CompositeDescription> listSearch;
        Set<CompositeDescription> compositeNarrative = new LinkedHashSet<CompositeDescription>();
        if (enumState == null) {
            Logger.logException("INVALID PARAMETER"
                    + "\r\nClass Name: " + this.getClass().getName()
                    + "\r\n" + "enumState :" + enumState);
            return compositeNarrative;
        }
        if (listSemanticTag == null) {
            Logger.logException("INVALID PARAMETER"
                    + "\r\nClass Name: " + this.getClass().getName()
                    + "\r\n" + "enumSemanticTag :" + listSemanticTag);
            return compositeNarrative;
        }
        // Only "all" or "ALL" here drops the semantic tag filter. Other casings such as "All" pass
        // validation but are then sent to the search as a tag.
        if (listSemanticTag.contains("all") || listSemanticTag.contains("ALL")) {
            return search(searchTerm, enumState, returnLimit, groupByConcept, languageRefsetId, parentIds);
        }
        int listSearchReturnLimit = -1;
        PropertyReader.loadSystemProperties();
        int maxSearchCount = Integer.parseInt(PropertyReader.getProperty("search.returnlimit"));
        // Validation may edit the caller's list. A null result means an unknown tag was found and
        // already logged.
        listSemanticTag = validateSemanticTag(listSemanticTag);
        if (listSemanticTag == null) {
            return compositeNarrative;
        }
        HashMap<String, List<String>> searchParameters = new HashMap<String, List<String>>();
        searchParameters.put("SearchTerm", Arrays.asList(searchTerm));
        searchParameters.put("State", Arrays.asList(enumState.name()));
        searchParameters.put("semanticTag", listSemanticTag);
        searchParameters.put("MaxRecords", Arrays.asList(PropertyReader.getProperty("search.returnlimit")));
        searchParameters.put("refsetId", Arrays.asList(languageRefsetId));
        listSearch = searchAgent.search(searchParameters);
        if (parentIds != null && parentIds.size() != 0) {
            listSearch = processForParentIdSearch(listSearch, parentIds);
        }
        if (groupByConcept) {
            listSearch = processForGroupByConcept(listSearch, searchTerm);
        }
        if (-1 < returnLimit && maxSearchCount > returnLimit) {
            if (null != listSearch) {
                for (CompositeDescription compositeDescription : listSearch) {
                    if (compositeNarrative.size() >= returnLimit) {
                        break;
                    }
                    compositeNarrative.add(compositeDescription);
                }
                return compositeNarrative;
            } else {
                return compositeNarrative;
            }
        }
        return listSearch;
    }

    /**
     * Returns set of composite descriptions after searching with the search
     * term. Supports language reference set ID, sub tree, acceptability and
     * state.
     *
     * @specenv The application requires an index created by calling
     * createIndex()
     * @param searchTerm The String search term using which the composite
     * descriptions will be obtained
     * @param enumState Defines the state of the component whether active or
     * inactive
     * @param listSemanticTag Semantic tag list. User can specify multiple
     * semantic tags.
     * @param enumAcceptability Acceptability of the component as per the
     * language reference set ID specified
     * @param returnLimit The maximum number of records to be returned
     * @param groupByConcept True if results should be grouped by concept else
     * false.
     * @param languageRefsetId Language Reference set id for the filter. Must be
     * a valid language refset id
     * @param parentIds Sets of snomed ids as filter to search candidate
     * concepts falling under the sub tree of these ids. Example: 404684003
     * (SNOMED CT clinical finding), 123037004 (SNOMED CT body structure) etc
     *
     * @return Set of composite descriptions. Returns an empty set on invalid
     * input.
     */
    @Override
    public Set<CompositeDescription> search(String searchTerm, EnumState enumState,
            List<String> listSemanticTag, EnumAcceptability enumAcceptability,
            int returnLimit, boolean groupByConcept, String languageRefsetId, List<String> parentIds) {
        Set<CompositeDescription> listSearch;
        Set<CompositeDescription> compositeNarrative = new LinkedHashSet<CompositeDescription>();
        if (enumState == null) {
            Logger.logException("INVALID PARAMETER"
                    + "\r\nClass Name: " + this.getClass().getName()
                    + "\r\n" + "enumState :" + enumState);
            return compositeNarrative;
        }
        if (listSemanticTag == null) {
            Logger.logException("INVALID PARAMETER"
                    + "\r\nClass Name: " + this.getClass().getName()
                    + "\r\n" + "enumSemanticTag :" + listSemanticTag);
            return compositeNarrative;
        }
        if (enumAcceptability == null) {
            Logger.logException("INVALID PARAMETER"
                    + "\r\nClass Name: " + this.getClass().getName()
                    + "\r\n" + "enumAcceptability :" + enumAcceptability);
            return compositeNarrative;
        }
        // ALL acceptability delegates to the overload without the "Acceptability" parameter. The
        // semantic tags are validated there instead.
        if (EnumAcceptability.ALL == enumAcceptability) {
            return search(searchTerm, enumState, listSemanticTag, returnLimit, groupByConcept, languageRefsetId, parentIds);
        }
        PropertyReader.loadSystemProperties();
        int listSearchReturnLimit = -1;
        listSemanticTag = validateSemanticTag(listSemanticTag);
        if (listSemanticTag == null) {
            return compositeNarrative;
        }
        int maxSearchCount = Integer.parseInt(PropertyReader.getProperty("search.returnlimit"));
        HashMap<String, List<String>> searchParameters = new HashMap<String, List<String>>();
        searchParameters.put("SearchTerm", Arrays.asList(searchTerm));
        searchParameters.put("State", Arrays.asList(enumState.name()));
        searchParameters.put("semanticTag", listSemanticTag);
        // The acceptability filter is sent as the enum constant name, next to the state and the
        // validated tags.
        searchParameters.put("Acceptability", Arrays.asList(enumAcceptability.name()));
        searchParameters.put("MaxRecords", Arrays.asList(PropertyReader.getProperty("search.returnlimit")));
        searchParameters.put("refsetId", Arrays.asList(languageRefsetId));
        listSearch = searchAgent.search(searchParameters);
        if (parentIds != null && parentIds.size() != 0) {
            listSearch = processForParentIdSearch(listSearch, parentIds);
        }
        if (groupByConcept) {
            listSearch = processForGroupByConcept(listSearch, searchTerm);
        }
        if (-1 < returnLimit && maxSearchCount > returnLimit) {
            if (null != listSearch) {
                for (CompositeDescription compositeDescription : listSearch) {
                    if (compositeNarrative.size() >= returnLimit) {
                        break;
                    }
                    compositeNarrative.add(compositeDescription);
                }
                return compositeNarrative;
            } else {
                return compositeNarrative;
            }
        }
        return listSearch;
    }

    /**
     * Returns details of the concept. It is a composite of different
     * components of SNOMED CT like concept, descriptions, definition
     * statements, relationships etc
     *
     * @specenv The application needs to initialize the database by
     * calling createSNOMEDdb() method
     * @param conceptId The concept identifier used to obtain the details of the
     * concept.
     * @param languageRefsetId Language Reference set id for the filter. Must be
     * a valid language refset id
     *
     * @return Concept Details object. Returns null on error.
     */
    @Override
    public ConceptDetails getConceptDetails(String conceptId, EnumLangRefset languageRefsetId) {
        if (null != conceptId && conceptId.matches("[0-9]*")) {
            ConceptDetails conceptDetails = null;
            List<CompositeDescription> listDescriptions;
            List<Relationship> listRelationships;
            Concept result = null;
            try {
                // A defensive copy is made because getAllDescriptions can return null. Any
                // exception inside this block leaves conceptDetails null.
                listDescriptions = new ArrayList<CompositeDescription>(getAllDescriptions(conceptId, languageRefsetId));
                listRelationships = searchAgent.getRelationships(conceptId, EnumRelationshipType.getEnumForValue("all"), EnumDirection.getEnum("source"));
                boolean status = false;
                // Without outgoing relationships the concept is looked up by using its id as a
                // search term. Otherwise the source concept of the first relationship is used,
                // which is the requested concept since the relationships are fetched in the source
                // direction.
                if (listRelationships.isEmpty()) {
                    result = searchAgent.search(conceptId);
                } else if (listRelationships.get(0) != null) {
                    result = listRelationships.get(0).getSourceConcept();
                }
                // An active status of 1 is read as active, and any other value as inactive.
                if (result.getActiveStatus() == 1) {
                    status = true;
                }
                // A concept whose id is null counts as not found, and null is returned even though
                // descriptions were loaded.
                if (null == result.getId()) {
                    return null;
                }
                conceptDetails = new ConceptDetails(listDescriptions, listRelationships, result.getFullySpecifiedName(),
                        conceptId, result.getDefinitionStatusId(), status, result.getTime(), result.getModuleId());
            } catch (Exception e) {
                StackTraceElement[] stackTraceElements = e.getStackTrace();
                Logger.logException(e.getClass()
                        + "\r\nClass Name: " + stackTraceElements[0].getClassName()
                        + "\r\nMethod Name: " + stackTraceElements[0].getMethodName()
                        + "\r\nLine Number: " + stackTraceElements[0].getLineNumber()
                        + "\r\nMessage: " + e.getMessage());
            }
            return conceptDetails;
        } else {
            return null;
        }
    }

    /**
     * Returns concepts filtered by the give attribute/relationship name.
     *
     * @specenv The application requires an index created by calling
     * createIndex()
     * @param attributeName Name of the relationship / attribute
     *
     * @return List of relationship objects. Returns null on error.
     */
    @Override
    public List<Relationship> getConcepts(String attributeName) {
        return getConcepts(attributeName, null, null);
    }

    /**
     * Returns concepts filtered by the give attribute/relationship name and
     * semantic tag
     *
     * @specenv The application requires an index created by calling
     * createIndex()
     * @param attributeName Name of the relationship / attribute
     * @param listSemanticTag Semantic tag list. User can specify multiple
     * semantic tags.
     *
     * @return List of relationship objects. Returns null on error.
     */
    @Override
    public List<Relationship> getConcepts(String attributeName, List<String> listSemanticTag) {
        return getConcepts(attributeName, listSemanticTag, null);
    }

    /**
     * Returns concepts filtered by the give attribute/relationship name and
     * destination ID
     *
     * @specenv The application requires an index created by calling
     * createIndex()
     * @param attributeName Name of the relationship / attribute
     * @param destinationId The destination concept ID
     *
     * @return List of relationship objects. Returns null on error.
     */
    @Override
    public List<Relationship> getConcepts(String attributeName, String destinationId) {
        return getConcepts(attributeName, null, destinationId);
    }

    /**
     * Returns concepts filtered by the give attribute/relationship name,
     * semantic tag and destination ID
     *
     * @specenv The application requires an index created by calling
     * createIndex()
     * @param attributeName Name of the relationship / attribute
     * @param listSemanticTag Semantic tag list. User can specify multiple
     * semantic tags.
     * @param destinationId The destination concept ID
     *
     * @return List of relationship objects. Returns null on error.
     */
    @Override
    public List<Relationship> getConcepts(String attributeName, List<String> listSemanticTag, String destinationId) {
        List<Relationship> relationGroup = null;
        PropertyReader.loadSystemProperties();
        try {
            if (attributeName != null) {
                HashMap<String, List<String>> searchParameters = new HashMap<String, List<String>>();
                // The name is trimmed and lowercased before matching. Only letters and whitespace
                // pass, and the name must map to an EnumRelationshipType. The lowercased name, not
                // the enum value, is what goes to the search agent.
                attributeName = attributeName.trim().toLowerCase();
                if (!attributeName.isEmpty()) {
                    Pattern attributeNameRegex = Pattern.compile("^[A-Za-z\\s]*$");
                    Matcher attributeNameMatcher = attributeNameRegex.matcher(attributeName);
                    if (attributeNameMatcher.matches()) {
                        EnumRelationshipType relationshipType = EnumRelationshipType.getEnumForValue(attributeName);
                        if (null != relationshipType) {
                            searchParameters.put("typeconceptId", Arrays.asList(attributeName));
                        } else {
                            throw new IllegalArgumentException("Invalid attribute type: " + attributeName);
                        }
                    } else {
                        throw new IllegalArgumentException("Invalid attribute type: " + attributeName);
                    }
                } else {
                    throw new IllegalArgumentException("Attribute type can't be empty");
                }
                if (null != listSemanticTag) {
                    // The caller's list is edited in place: empty tags are removed and the merged
                    // tag is added. The list must therefore be mutable, because an unmodifiable
                    // list throws on remove or add, and that exception ends in the generic catch
                    // with a null result.
                    Iterator<String> iterator = listSemanticTag.iterator();
                    while (iterator.hasNext()) {
                        String semanticTag = iterator.next();
                        if (semanticTag.isEmpty()) {
                            iterator.remove();
                            continue;
                        }
                        semanticTag = semanticTag.toString();
                        semanticTag = semanticTag.trim().toLowerCase();
                    }
                    // This reassigns the shared static cache with whatever getSemanticTags
                    // returns, so a failed load leaves it null.
                    semanticTagSet = getSemanticTags();
                    // Same merge rule as in validateSemanticTag: only when both "snomed rt" and
                    // "ctv3" are given are they replaced by "snomed rt+ctv3".
                    if (listSemanticTag.contains("snomed rt") && listSemanticTag.contains("ctv3")) {
                        listSemanticTag.remove("snomed rt");
                        listSemanticTag.remove("ctv3");
                        listSemanticTag.add("snomed rt+ctv3");
                    }
                    if (!semanticTagSet.containsAll(listSemanticTag)) {
                        for (String semanticTag : listSemanticTag) {
                            if (!semanticTagSet.contains(semanticTag) && !semanticTag.equalsIgnoreCase(EnumSemanticTag.ALL.getValue())) {
                                throw new IllegalArgumentException("Invalid semantic tag: " + semanticTag);
                            }
                        }
                    }
                    searchParameters.put("semanticTag", listSemanticTag);
                }
                if (destinationId != null) {
                    // An empty destination id is an error here, while a null one simply means no
                    // destination filter.
                    if (!destinationId.isEmpty()) {
                        Pattern destinationIdRegex = Pattern.compile("^[\\d]*$");
                        Matcher destinationIdMatcher = destinationIdRegex.matcher(destinationId);
                        if (destinationIdMatcher.matches()) {
                            // The digit before the last is the second digit of the SNOMED CT
                            // partition identifier, where '0' marks a concept id. Only ids of at
                            // most 18 digits with that digit are accepted as destination ids. For
                            // example, "404684003" passes because its second-to-last character is
                            // '0'.
                            if (destinationId.length() <= 18 && destinationId.charAt(destinationId.length() - 2) == '0') {
                                searchParameters.put("destinationconceptId", Arrays.asList(destinationId));
                            } else {
                                throw new IllegalArgumentException("ERROR:Invalid Destination id");
                            }
                        } else {
                            throw new IllegalArgumentException("ERROR:Invalid Destination id");
                        }
                    } else {
                        throw new IllegalArgumentException("ERROR:Destination id can't be empty");
                    }
                }
                relationGroup = searchAgent.getConcepts(searchParameters);
                return relationGroup;
            } else {
                throw new IllegalArgumentException("Attribute type can't be null");
            }
        } catch (ParseException | IOException | IllegalArgumentException e) {
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            String exception = e.getClass()
                    + "\r\nClass Name: " + stackTraceElements[0].getClassName()
                    + "\r\nMethod Name: " + stackTraceElements[0].getMethodName()
                    + "\r\nLine Number: " + stackTraceElements[0].getLineNumber()
                    + "\r\nMessage: " + e.getMessage();
            if (e instanceof IllegalArgumentException) {
                System.out.println("Error: " + e.getMessage());
            }
            Logger.logException(exception);
        } catch (Exception e) {
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            Logger.logException(e.getClass()
                    + "\r\nClass Name: " + stackTraceElements[0].getClassName()
                    + "\r\nMethod Name: " + stackTraceElements[0].getMethodName()
                    + "\r\nLine Number: " + stackTraceElements[0].getLineNumber()
                    + "\r\nMessage: " + e.getMessage());
        }
        return null;
    }

    /**
     * Returns concept for the given concept ID.
     *
     * @specenv The application needs to initialize the database by
     * calling createSNOMEDdb() method
     * @param conceptId Concept ID for which the concept need to be retrieved
     *
     * @return Concept object. Returns null on error.
     */
    @Override
    public Concept getConcept(String conceptId) {
        // Unlike most lookups here, this one uses ComponentFactory rather than QueryManager or the
        // search agent.
        if (null != conceptId && conceptId.matches("[0-9]*")) {
            ComponentFactory factory = ComponentFactory.getInstance();
            Concept concept = null;
            concept = (Concept) factory.getComponent(EnumComponent.CONCEPT, conceptId);
            return concept;
        } else {
            return null;
        }
    }

    /**
     * Returns concepts for the given concept IDs.
     *
     * @specenv The application needs to initialize the database by
     * calling createSNOMEDdb() method
     * @param listConcepts List of Concept IDs for which the concepts need to be
     * returned
     *
     * @return List of Concept objects. Returns null on error.
     */
    @Override
    public List<Concept> getConcept(List<String> listConcepts) {
        ComponentFactory factory;
        Concept concept;
        List<Concept> conceptList = new ArrayList<Concept>();
        if (null == listConcepts) {
            return null;
        }
        // Ids are passed to the factory without the digit check used by the single-id version.
        // Whatever the factory returns, including null, is added, so the result keeps the input's
        // size and order.
        for (String conceptId : listConcepts) {
            factory = ComponentFactory.getInstance();
            concept = null;
            concept = (Concept) factory.getComponent(EnumComponent.CONCEPT, conceptId);
            conceptList.add(concept);
        }
        return conceptList;
    }

    /**
     * Returns set of list of matching terms for the given search term. It
     * supports language reference set ID and sub tree.
     *
     * @specenv The application requires an index created by calling
     * createIndex()
     * @param fullText The search term for which matching terms need to be
     * retrieved
     * @param languageRefsetId Language Reference set id for the filter. Must be
     * a valid language refset id
     * @param parentIds Sets of snomed ids as filter to search candidate
     * concepts falling under the sub tree of these ids. Example: 404684003
     * (SNOMED CT clinical finding), 123037004 (SNOMED CT body structure) etc
     *
     * @return Set of list of matching terms. Returns an empty set for a
     * numeric search term.
     */
    @Override
    public Set<String> getSuggestions(String fullText, String languageRefsetId,
            List<String> parentIds) {
        Set<CompositeDescription> listSearch;
        Set<String> listSuggestion = new LinkedHashSet<String>();
        try {
            if (null != fullText) {
                fullText = fullText.trim();
                if (!fullText.isEmpty()) {
                    // Numeric detection by parsing. A term that parses as a long, such as
                    // "22298006", "-5" or "+5", returns an empty set. A text term throws
                    // NumberFormatException, which is logged on every call and then searching
                    // continues. A run of 20 or more digits overflows a long, so it is searched as
                    // text.
                    Long.parseLong(fullText);
                    return listSuggestion;
                }
            }
        } catch (NumberFormatException e) {
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            Logger.logException(e.getClass()
                    + "\r\nClass Name: " + stackTraceElements[0].getClassName()
                    + "\r\nMethod Name: " + stackTraceElements[0].getMethodName()
                    + "\r\nLine Number: " + stackTraceElements[0].getLineNumber()
                    + "\r\nMessage: " + e.getMessage());
        }
        int listSuggestionReturnLimit = -1;
        PropertyReader.loadSystemProperties();
        int maxSuggestionCount = Integer.parseInt(PropertyReader.getProperty("top.suggest.returnlimit"));
        HashMap<String, List<String>> searchParameters = new HashMap<String, List<String>>();
        searchParameters.put("SearchTerm", Arrays.asList(fullText));
        searchParameters.put("MaxRecords", Arrays.asList(PropertyReader.getProperty("suggest.returnlimit")));
        searchParameters.put("refsetId", Arrays.asList(languageRefsetId));
        listSearch = searchAgent.search(searchParameters);
        if (parentIds != null && parentIds.size() != 0) {
            listSearch = processForParentIdSearch(listSearch, parentIds);
        }
        List<CompositeDescription> listSearchList = new ArrayList<CompositeDescription>();
        listSearchList.addAll(listSearch);
        // Candidates are ranked by KeyBasedComparator against the term before they are cut. The
        // LinkedHashSet keeps this order. Equal terms from different descriptions collapse, so
        // fewer than the limit may come back.
        Collections.sort(listSearchList, new KeyBasedComparator(fullText));
        if (null != listSearchList) {
            for (Description cd : listSearchList) {
                // The cap here is always top.suggest.returnlimit, because this overload has no
                // returnLimit parameter.
                if (listSuggestion.size() >= maxSuggestionCount) {
                    break;
                }
                listSuggestion.add(cd.getTerm());
            }
            return listSuggestion;
        } else {
            return listSuggestion;
        }
    }

    /**
     * Returns set of list of matching terms for the given search term. It
     * supports language reference set ID and sub tree.
     *
     * @specenv The application requires an index created by calling
     * createIndex()
     * @param fullText The search term for which matching terms need to be
     * retrieved
     * @param returnLimit The maximum number of records to be returned
     * @param languageRefsetId Language Reference set id for the filter. Must be
     * a valid language refset id
     * @param parentIds Sets of snomed ids as filter to search candidate
     * concepts falling under the sub tree of these ids. Example: 404684003
     * (SNOMED CT clinical finding), 123037004 (SNOMED CT body structure) etc
     *
     * @return Set of list of matching terms. Returns an empty set for a
     * numeric search term.
     */
    @Override
    public Set<String> getSuggestions(String fullText, int returnLimit,
            String languageRefsetId, List<String> parentIds) {
        Set<CompositeDescription> cd;
        Set<String> listSuggestion = new LinkedHashSet<String>();
        try {
            if (null != fullText) {
                fullText = fullText.trim();
                if (!fullText.isEmpty()) {
                    Long.parseLong(fullText);
                    return listSuggestion;
                }
            }
        } catch (NumberFormatException e) {
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            Logger.logException(e.getClass()
                    + "\r\nClass Name: " + stackTraceElements[0].getClassName()
                    + "\r\nMethod Name: " + stackTraceElements[0].getMethodName()
                    + "\r\nLine Number: " + stackTraceElements[0].getLineNumber()
                    + "\r\nMessage: " + e.getMessage());
        }
        int suggestionReturnCount = -1;
        int maxSuggestionCount = 10;
        PropertyReader.loadSystemProperties();
        maxSuggestionCount = Integer.parseInt(PropertyReader.getProperty("top.suggest.returnlimit"));
        int listSuggestionReturnLimit = Integer.parseInt(PropertyReader.getProperty("suggest.returnlimit"));
        // The candidate pool goes through search() with suggest.returnlimit as the limit. It is
        // cut there only if that value is below search.returnlimit.
        cd = search(fullText, listSuggestionReturnLimit, false, languageRefsetId, parentIds);
        List<CompositeDescription> listSearchList = new ArrayList<CompositeDescription>();
        listSearchList.addAll(cd);
        Collections.sort(listSearchList, new KeyBasedComparator(fullText));
        // The result size is returnLimit when 0 <= returnLimit <= top.suggest.returnlimit,
        // otherwise top.suggest.returnlimit. For example, with a top limit of 10: returnLimit 5
        // gives 5, 20 gives 10, and -1 gives 10.
        if (-1 < returnLimit && maxSuggestionCount >= returnLimit) {
            suggestionReturnCount = returnLimit;
        } else {
            suggestionReturnCount = maxSuggestionCount;
        }
        if (null != listSearchList) {
            for (Description ccd : listSearchList) {
                if (listSuggestion.size() >= suggestionReturnCount) {
                    break;
                }
                listSuggestion.add(ccd.getTerm());
            }
            return listSuggestion;
        } else {
            return listSuggestion;
        }
    }

    /**
     * Returns set of list of matching terms for the given search term. It
     * supports language reference set ID, sub tree and state.
     *
     * @specenv The application requires an index created by calling
     * createIndex()
     * @param fullText The search term for which matching terms need to be
     * retrieved
     * @param enumState Defines the state of the component whether active or
     * inactive
     * @param returnLimit The maximum number of records to be returned
     * @param languageRefsetId Language Reference set id for the filter. Must be
     * a valid language refset id
     * @param parentIds Sets of snomed ids as filter to search candidate
     * concepts falling under the sub tree of these ids. Example: 404684003
     * (SNOMED CT clinical finding), 123037004 (SNOMED CT body structure) etc
     *
     * @return Set of list of matching terms. Returns an empty set on invalid
     * input.
     */
    @Override
    public Set<String> getSuggestions(String fullText, EnumState enumState,
            int returnLimit, String languageRefsetId, List<String> parentIds) {
        Set<CompositeDescription> listSearch;
        Set<String> listSuggestion = new LinkedHashSet<String>();
        if (enumState == null) {
            Logger.logException("INVALID PARAMETER"
                    + "\r\nClass Name: " + this.getClass().getName()
                    + "\r\n" + "enumState :" + enumState);
            return listSuggestion;
        }
        // BOTH drops the state filter by delegating to the overload that has no state parameter.
        if (EnumState.BOTH == enumState) {
            return getSuggestions(fullText, returnLimit, languageRefsetId, parentIds);
        }
        try {
            if (null != fullText) {
                fullText = fullText.trim();
                if (!fullText.isEmpty()) {
                    Long.parseLong(fullText);
                    return listSuggestion;
                }
            }
        } catch (NumberFormatException e) {
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            Logger.logException(e.getClass()
                    + "\r\nClass Name: " + stackTraceElements[0].getClassName()
                    + "\r\nMethod Name: " + stackTraceElements[0].getMethodName()
                    + "\r\nLine Number: " + stackTraceElements[0].getLineNumber()
                    + "\r\nMessage: " + e.getMessage());
        }
        int suggestionReturnCount = 10;
        int maxSuggestionCount;
        PropertyReader.loadSystemProperties();
        maxSuggestionCount = Integer.parseInt(PropertyReader.getProperty("top.suggest.returnlimit"));
        HashMap<String, List<String>> searchParameters = new HashMap<String, List<String>>();
        searchParameters.put("SearchTerm", Arrays.asList(fullText));
        searchParameters.put("State", Arrays.asList(enumState.name()));
        searchParameters.put("MaxRecords", Arrays.asList(PropertyReader.getProperty("suggest.returnlimit")));
        searchParameters.put("refsetId", Arrays.asList(languageRefsetId));
        // The state is sent as the enum constant name, the same way as in the search overloads.
        listSearch = searchAgent.search(searchParameters);
        if (parentIds != null && parentIds.size() != 0) {
            listSearch = processForParentIdSearch(listSearch, parentIds);
        }
        List<CompositeDescription> listSearchList = new ArrayList<CompositeDescription>();
        listSearchList.addAll(listSearch);
        Collections.sort(listSearchList, new KeyBasedComparator(fullText));
        // Same rule for picking the size as the returnLimit overload: returnLimit within
        // 0..top.suggest.returnlimit, otherwise the top limit.
        if (-1 < returnLimit && maxSuggestionCount >= returnLimit) {
            suggestionReturnCount = returnLimit;
        } else {
            suggestionReturnCount = maxSuggestionCount;
        }
        if (null != listSearchList) {
            for (CompositeDescription cd : listSearchList) {
                if (listSuggestion.size() >= suggestionReturnCount) {
                    break;
                }
                listSuggestion.add(cd.getTerm());
            }
            return listSuggestion;
        } else {
            return listSuggestion;
        }
    }

    /**
     * Returns set of list of matching terms for the given search term. It
     * supports language reference set ID, sub tree and semantic tags.
     *
     * @specenv The application requires an index created by calling
     * createIndex()
     * @param fullText The search term for which matching terms need to be
     * retrieved
     * @param enumState Defines the state of the component whether active or
     * inactive
     * @param listSemanticTag Semantic tag list. User can specify multiple
     * semantic tags.
     * @param returnLimit The maximum number of records to be returned
     * @param languageRefsetId Language Reference set id for the filter. Must be
     * a valid language refset id
     * @param parentIds Sets of snomed ids as filter to search candidate
     * concepts falling under the sub tree of these ids. Example: 404684003
     * (SNOMED CT clinical finding), 123037004 (SNOMED CT body structure) etc
     *
     * @return Set of list of matching terms. Returns an empty set on invalid
     * input.
     */
    @Override
    public Set<String> getSuggestions(String fullText, EnumState enumState,
            List<String> listSemanticTag, int returnLimit, String languageRefsetId, List<String> parentIds) {
        Set<CompositeDescription> listSearch;
        Set<String> listSuggestion = new LinkedHashSet<String>();
        if (enumState == null) {
            Logger.logException("INVALID PARAMETER"
                    + "\r\nClass Name: " + this.getClass().getName()
                    + "\r\n" + "enumState :" + enumState);
            return listSuggestion;
        }
        if (listSemanticTag == null) {
            Logger.logException("INVALID PARAMETER"
                    + "\r\nClass Name: " + this.getClass().getName()
                    + "\r\n" + "enumSemanticTag :" + listSemanticTag);
            return listSuggestion;
        }
        // Tag validation runs before the numeric check, so an unknown tag returns an empty set
        // even for text terms.
        listSemanticTag = validateSemanticTag(listSemanticTag);
        if (listSemanticTag == null) {
            return listSuggestion;
        }
        try {
            if (null != fullText) {
                fullText = fullText.trim();
                if (!fullText.isEmpty()) {
                    Long.parseLong(fullText);
                    return listSuggestion;
                }
            }
        } catch (NumberFormatException e) {
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            Logger.logException(e.getClass()
                    + "\r\nClass Name: " + stackTraceElements[0].getClassName()
                    + "\r\nMethod Name: " + stackTraceElements[0].getMethodName()
                    + "\r\nLine Number: " + stackTraceElements[0].getLineNumber()
                    + "\r\nMessage: " + e.getMessage());
        }
        int suggestionReturnCount = 10;
        int maxSuggestionCount;
        PropertyReader.loadSystemProperties();
        maxSuggestionCount = Integer.parseInt(PropertyReader.getProperty("top.suggest.returnlimit"));
        HashMap<String, List<String>> searchParameters = new HashMap<String, List<String>>();
        searchParameters.put("SearchTerm", Arrays.asList(fullText));
        searchParameters.put("State", Arrays.asList(enumState.name()));
        // If the list holds the ALL tag value, the semantic tag filter is left out entirely rather
        // than being sent as a tag.
        if (!listSemanticTag.contains(EnumSemanticTag.ALL.getValue())) {
            searchParameters.put("semanticTag", listSemanticTag);
        }
        searchParameters.put("MaxRecords", Arrays.asList(PropertyReader.getProperty("suggest.returnlimit")));
        searchParameters.put("refsetId", Arrays.asList(languageRefsetId));
        listSearch = searchAgent.search(searchParameters);
        if (parentIds != null && parentIds.size() != 0) {
            listSearch = processForParentIdSearch(listSearch, parentIds);
        }
        List<CompositeDescription> listSearchList = new ArrayList<CompositeDescription>();
        listSearchList.addAll(listSearch);
        Collections.sort(listSearchList, new KeyBasedComparator(fullText));
        if (-1 < returnLimit && maxSuggestionCount >= returnLimit) {
            suggestionReturnCount = returnLimit;
        } else {
            suggestionReturnCount = maxSuggestionCount;
        }
        if (null != listSearchList) {
            for (Description cd : listSearchList) {
                if (listSuggestion.size() >= suggestionReturnCount) {
                    break;
                }
                listSuggestion.add(cd.getTerm());
            }
            return listSuggestion;
        } else {
            return listSuggestion;
        }
    }

    /**
     * Returns set of list of matching terms for the given search term. It
     * supports language reference set ID, sub tree, state, semantic tag and
     * acceptability.
     *
     * @specenv The application requires an index created by calling
     * createIndex()
     * @param fullText The search term for which matching terms need to be
     * retrieved
     * @param enumState Defines the state of the component whether active or
     * inactive
     * @param listSemanticTag Semantic tag list. User can specify multiple
     * semantic tags.
     * @param enumAcceptability Acceptability of the component as per the
     * language reference set ID specified
     * @param returnLimit The maximum number of records to be returned
     * @param languageRefsetId Language Reference set id for the filter. Must be
     * a valid language refset id
     * @param parentIds Sets of snomed ids as filter to search candidate
     * concepts falling under the sub tree of these ids. Example: 404684003
     * (SNOMED CT clinical finding), 123037004 (SNOMED CT body structure) etc
     *
     * @return Set of list of matching terms. Returns an empty set on invalid
     * input.
     */
    @Override
    public Set<String> getSuggestions(String fullText, EnumState enumState,
            List<String> listSemanticTag, EnumAcceptability enumAcceptability,
            int returnLimit, String languageRefsetId, List<String> parentIds) {
        Set<CompositeDescription> listSearch;
        Set<String> listSuggestion = new LinkedHashSet<String>();
        if (enumState == null) {
            Logger.logException("INVALID PARAMETER"
                    + "\r\nClass Name: " + this.getClass().getName()
                    + "\r\n" + "enumState :" + enumState);
            return listSuggestion;
        }
        if (listSemanticTag == null) {
            Logger.logException("INVALID PARAMETER"
                    + "\r\nClass Name: " + this.getClass().getName()
                    + "\r\n" + "enumSemanticTag :" + listSemanticTag);
            return listSuggestion;
        }
        if (enumAcceptability == null) {
            Logger.logException("INVALID PARAMETER"
                    + "\r\nClass Name: " + this.getClass().getName()
                    + "\r\n" + "enumAcceptability :" + enumAcceptability);
            return listSuggestion;
        }
        // ALL acceptability delegates to the overload without an acceptability filter, which
        // validates the tags itself.
        if (EnumAcceptability.ALL == enumAcceptability) {
            return getSuggestions(fullText, enumState, listSemanticTag, returnLimit, languageRefsetId, parentIds);
        }
        listSemanticTag = validateSemanticTag(listSemanticTag);
        if (listSemanticTag == null) {
            return listSuggestion;
        }
        // This overload detects numbers with a regex instead of Long.parseLong. Digit-only text
        // returns an empty set, and since "[0-9]*" also matches the empty string, an empty term
        // does too. A signed value like "-5" is searched as text.
        if (fullText.matches("[0-9]*")) {
            return listSuggestion;
        }
        int suggestionReturnCount = 10;
        int maxSuggestionCount;
        PropertyReader.loadSystemProperties();
        maxSuggestionCount = Integer.parseInt(PropertyReader.getProperty("top.suggest.returnlimit"));
        HashMap<String, List<String>> searchParameters = new HashMap<String, List<String>>();
        searchParameters.put("SearchTerm", Arrays.asList(fullText));
        searchParameters.put("State", Arrays.asList(enumState.name()));
        if (!listSemanticTag.contains(EnumSemanticTag.ALL.getValue())) {
            searchParameters.put("semanticTag", listSemanticTag);
        }
        searchParameters.put("Acceptability", Arrays.asList(enumAcceptability.name()));
        searchParameters.put("MaxRecords", Arrays.asList(PropertyReader.getProperty("suggest.returnlimit")));
        searchParameters.put("refsetId", Arrays.asList(languageRefsetId));
        listSearch = searchAgent.search(searchParameters);
        if (parentIds != null && parentIds.size() != 0) {
            listSearch = processForParentIdSearch(listSearch, parentIds);
        }
        List<CompositeDescription> listSearchList = new ArrayList<CompositeDescription>();
        listSearchList.addAll(listSearch);
        Collections.sort(listSearchList, new KeyBasedComparator(fullText));
        if (-1 < returnLimit && maxSuggestionCount >= returnLimit) {
            suggestionReturnCount = returnLimit;
        } else {
            suggestionReturnCount = maxSuggestionCount;
        }
        if (null != listSearchList) {
            for (Description cd : listSearchList) {
                if (listSuggestion.size() >= suggestionReturnCount) {
                    break;
                }
                listSuggestion.add(cd.getTerm());
            }
            return listSuggestion;
        } else {
            return listSuggestion;
        }
    }

    /**
     * Returns the hierarchy of the concept.
     *
     * @specenv The application needs to initialize the database by
     * calling createSNOMEDdb() method
     * @param conceptId Concept ID for which hierarchical attribute needs tobe
     * returned
     * @param orderColumn Order column for the hierarchical attribute.
     * @param orderType Order type for the hierarchical attribute.
     *
     * @return Hierarchical attributes. Returns null on error.
     */
    @Override
    public String getHierarchy(String conceptId, String orderColumn, String orderType) throws SQLException {
        // Only null is rejected; the id is not checked for digits. The order column and order type
        // are passed to QueryManager unchanged.
        if (null == conceptId) {
            return null;
        }
        try {
            QueryManager queryManager = new QueryManager();
            return queryManager.getHierarchy(conceptId, orderColumn, orderType);
        } catch (SQLException e) {
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            Logger.logException(e.getClass()
                    + "\r\nClass Name: " + stackTraceElements[0].getClassName()
                    + "\r\nMethod Name: " + stackTraceElements[0].getMethodName()
                    + "\r\nLine Number: " + stackTraceElements[0].getLineNumber()
                    + "\r\nMessage: " + e.getMessage());
        } catch (Exception e) {
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            Logger.logException(e.getClass()
                    + "\r\nClass Name: " + stackTraceElements[0].getClassName()
                    + "\r\nMethod Name: " + stackTraceElements[0].getMethodName()
                    + "\r\nLine Number: " + stackTraceElements[0].getLineNumber()
                    + "\r\nMessage: " + e.getMessage());
        }
        return null;
    }

    /**
     * Returns all the descendant concepts of the given source concept.
     *
     * @specenv The application requires an index created by calling
     * createIndex()
     * @param conceptId Concept ID for which descendants need to be returned
     *
     * @return Set of descendant concepts. Returns null on error.
     */
    @Override
    public Set<Concept> getAllDescendantConcepts(String conceptId) {
        // Descendants come from the transitive closure index, not the database. A non-numeric id
        // returns null.
        if (null != conceptId && conceptId.matches("[0-9]*")) {
            try {
                return searchAgent.searchTC(conceptId);
            } catch (ParseException e) {
                StackTraceElement[] stackTraceElements = e.getStackTrace();
                Logger.logException(e.getClass()
                        + "\r\nClass Name: " + stackTraceElements[0].getClassName()
                        + "\r\nMethod Name: " + stackTraceElements[0].getMethodName()
                        + "\r\nLine Number: " + stackTraceElements[0].getLineNumber()
                        + "\r\nMessage: " + e.getMessage());
            } catch (Exception e) {
                StackTraceElement[] stackTraceElements = e.getStackTrace();
                Logger.logException(e.getClass()
                        + "\r\nClass Name: " + stackTraceElements[0].getClassName()
                        + "\r\nMethod Name: " + stackTraceElements[0].getMethodName()
                        + "\r\nLine Number: " + stackTraceElements[0].getLineNumber()
                        + "\r\nMessage: " + e.getMessage());
            }
            return null;
        } else {
            return null;
        }
    }

    @Override
    public Set<Concept> getAllRefsetMembers(String refsetId) {
        // The refset id is passed on without validation. Only SQLException is caught here, so
        // other runtime exceptions reach the caller.
        try {
            QueryManager queryManager = new QueryManager();
            return queryManager.getAllRefsetMembers(refsetId);
        } catch (SQLException e) {
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            Logger.logException(e.getClass()
                    + "\r\nClass Name: " + stackTraceElements[0].getClassName()
                    + "\r\nMethod Name: " + stackTraceElements[0].getMethodName()
                    + "\r\nLine Number: " + stackTraceElements[0].getLineNumber()
                    + "\r\nMessage: " + e.getMessage());
        }
        return null;
    }

    @Override
    public Set<Concept> getAllRefsets() {
        // Only SQLException is logged and turned into null; other exceptions propagate.
        try {
            QueryManager queryManager = new QueryManager();
            return queryManager.getAllRefsets();
        } catch (SQLException e) {
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            Logger.logException(e.getClass()
                    + "\r\nClass Name: " + stackTraceElements[0].getClassName()
                    + "\r\nMethod Name: " + stackTraceElements[0].getMethodName()
                    + "\r\nLine Number: " + stackTraceElements[0].getLineNumber()
                    + "\r\nMessage: " + e.getMessage());
        }
        return null;
    }

    /**
     * Groups the given set of Composite description results by concept: keeps
     * the first result of each concept and later results of that concept only
     * when they belong to a different hierarchy.
     *
     * @param listSearch Unprocessed set of Composite description results.
     * @param fullText The search term (not used).
     *
     * @return Set of grouped composite descriptions.
     */
    private Set<CompositeDescription> processForGroupByConcept(Set<CompositeDescription> listSearch, String fullText) {
        Set<CompositeDescription> listSortConcept = new LinkedHashSet<CompositeDescription>();
        ArrayList<String> listConcepts = new ArrayList<String>();
        HashMap<String, CompositeDescription> listCompositeDescription = new HashMap<String, CompositeDescription>();
        // Iteration follows the order of the input set, so the input's order decides which
        // description becomes each concept's reference.
        for (CompositeDescription cd : listSearch) {
            // The first description seen for a concept becomes its reference. A later description
            // of the same concept is kept only if its hierarchy differs, ignoring case, from that
            // first one. Each later one is compared only with the first, never with other kept
            // ones. For example, hierarchies A, B, B for one concept keep all three, while A, A
            // keep one.
            if (!listConcepts.contains(cd.getConceptId())) {
                listSortConcept.add(cd);
                listConcepts.add(cd.getConceptId());
                listCompositeDescription.put(cd.getConceptId(), cd);
            } else {
                CompositeDescription compositeDescription = listCompositeDescription.get(cd.getConceptId());
                String hierarchyCD_1 = cd.getHierachy();
                String hierarchyCD_2 = compositeDescription.getHierachy();
                if (!hierarchyCD_1.equalsIgnoreCase(hierarchyCD_2)) {
                    listSortConcept.add(cd);
                }
            }
        }
        return listSortConcept;
    }

    /**
     * Filters only the composite descriptions which are having parentId as the
     * subsumption. It is similar to ECL expressions : << (parentid)
     *
     * @param listSearch Unprocessed set of Composite description results.
     * @param parentIds Sets of snomed ids as filter to search candidate
     * concepts falling under the sub tree of these ids. Example: 404684003
     * (SNOMED CT clinical finding), 123037004 (SNOMED CT body structure) etc
     *
     * @return The filtered set. Returns null when no parent ids are given.
     */
    private Set<CompositeDescription> processForParentIdSearch(Set<CompositeDescription> listSearch, List<String> parentIds) {
        // Callers check for a non-empty list before calling, so the null branch is not reached
        // from this class.
        if (parentIds != null && parentIds.size() != 0) {
            Set<Concept> listTCDescendant = new LinkedHashSet<Concept>();
            // The allowed concept ids are the union of the descendant closures of every parent id.
            // A description survives if its concept is in any one of the subtrees.
            for (String parentId : parentIds) {
                listTCDescendant.addAll(getAllDescendantConcepts(parentId));
            }
            Set<String> listParentIds = new LinkedHashSet<String>();
            for (Concept concept : listTCDescendant) {
                listParentIds.add(concept.getId());
            }
            // Filtering is done in place on the set passed in through its iterator. The returned
            // set is the same object as the input.
            Iterator<CompositeDescription> iterator = listSearch.iterator();
            while (iterator.hasNext()) {
                CompositeDescription compositeDescription = iterator.next();
                if (!listParentIds.contains(compositeDescription.getConceptId())) {
                    iterator.remove();
                }
            }
            return listSearch;
        } else {
            return null;
        }
    }

    @Override
    public void init() {
        // Every setting comes from the EnumProperties defaults, so this behaves like calling the
        // full init with nulls.
        init(EnumProperties.DATA_PATH.getValue(), EnumProperties.ERROR_LOG_PATH.getValue(),
                Integer.parseInt(EnumProperties.SEARCH_RETURNLIMIT_VAL.getValue()),
                Integer.parseInt(EnumProperties.SUGGEST_RETURNLIMIT_VAL.getValue()),
                Integer.parseInt(EnumProperties.TOP_SUGGEST_RETURNLIMIT_VAL.getValue()));
    }

    @Override
    public void init(String snomedCTDataPath, String snomedCTErrorLogPath,
            Integer searchReturnLimitValue, Integer suggestReturnLimitValue,
            Integer topSuggestReturnLimitValue) {
        // Properties are loaded first so that the values set below override whatever was loaded.
        PropertyReader.loadSystemProperties();
        if (null == snomedCTDataPath) {
            snomedCTDataPath = EnumProperties.DATA_PATH.getValue();
        }
        // A path that does not exist is replaced by its absolute form, resolved against the
        // working directory. Existing paths are stored as given.
        File snomedCTDataPathFile = new File(snomedCTDataPath);
        if (!snomedCTDataPathFile.exists()) {
            snomedCTDataPath = snomedCTDataPathFile.getAbsolutePath();
        }
        PropertyReader.setProperty("data.directory", snomedCTDataPath);
        if (null == snomedCTErrorLogPath) {
            snomedCTErrorLogPath = EnumProperties.ERROR_LOG_PATH.getValue();
        }
        File snomedCTErrorLogPathFile = new File(snomedCTErrorLogPath);
        if (!snomedCTErrorLogPathFile.exists()) {
            snomedCTErrorLogPath = snomedCTErrorLogPathFile.getAbsolutePath();
        }
        PropertyReader.setProperty("log.directory", snomedCTErrorLogPath);
        // A null limit falls back to the default from EnumProperties, so all three limit
        // properties are always set after init.
        if (null == searchReturnLimitValue) {
            PropertyReader.setProperty("search.returnlimit", EnumProperties.SEARCH_RETURNLIMIT_VAL.getValue());
        } else {
            PropertyReader.setProperty("search.returnlimit", Integer.toString(searchReturnLimitValue));
        }
        if (null == suggestReturnLimitValue) {
            PropertyReader.setProperty("suggest.returnlimit", EnumProperties.SUGGEST_RETURNLIMIT_VAL.getValue());
        } else {
            PropertyReader.setProperty("suggest.returnlimit", Integer.toString(suggestReturnLimitValue));
        }
        if (null == topSuggestReturnLimitValue) {
            PropertyReader.setProperty("top.suggest.returnlimit", EnumProperties.TOP_SUGGEST_RETURNLIMIT_VAL.getValue());
        } else {
            PropertyReader.setProperty("top.suggest.returnlimit", Integer.toString(topSuggestReturnLimitValue));
        }
    }

    @Override
    public boolean createSNOMEDdb(String snomedCTFilePath, boolean createSnomedDb) {
        if (!createSnomedDb) {
            return false;
        }
        // The constructor always assigns a LuceneSearchAgent, so this cast holds. It gives access
        // to the index operations that are not part of ISearchAgent.
        LuceneSearchAgent searchAgent = (LuceneSearchAgent) this.searchAgent;
        String conceptFile = null;
        String descriptionFile = null;
        String relationFile = null;
        String langFile = null;
        String definitionFile = null;
        PropertyReader.loadSystemProperties();
        File fTerminology = new File(snomedCTFilePath);
        if (!fTerminology.exists()) {
            System.out.println("Wrong directory provided for SNOMED CT release files");
            Logger.logException("Wrong directory provided for SNOMED CT release files");
            return false;
        }
        File fTerminologyDir = new File(snomedCTFilePath + File.separator + "Terminology");
        File[] terminologyList = fTerminologyDir.listFiles();
        if (terminologyList == null) {
            System.out.println("Wrong directory provided for SNOMED CT release files");
            Logger.logException("Wrong directory provided for SNOMED CT release files");
            return false;
        }
        // If more than one file matches a prefix, the last one in listFiles order wins, and that
        // order is not defined. The text definition file is optional; the other four are required.
        for (File file : terminologyList) {
            if (file.getName().matches("sct2_Concept(.*)")) {
                conceptFile = file.getAbsolutePath();
            }
            if (file.getName().matches("sct2_Description(.*)")) {
                descriptionFile = file.getAbsolutePath();
            }
            if (file.getName().matches("sct2_Relationship(.*)")) {
                relationFile = file.getAbsolutePath();
            }
            if (file.getName().matches("sct2_TextDefinition(.*)")) {
                definitionFile = file.getAbsolutePath();
            }
        }
        File fLanguageDir = new File(snomedCTFilePath + File.separator + "Refset" + File.separator + "Language");
        File[] languageList = fLanguageDir.listFiles();
        if (languageList == null) {
            System.out.println("Wrong directory provided for SNOMED CT release files");
            Logger.logException("Wrong directory provided for SNOMED CT release files");
            return false;
        }
        for (File file : languageList) {
            if (file.getName().matches("der2_cRefset_Language(.*)")) {
                langFile = file.getAbsolutePath();
            }
        }
        if (conceptFile == null || descriptionFile == null || relationFile == null || langFile == null) {
            System.out.println("Wrong directory provided for SNOMED CT release files");
            Logger.logException("Wrong directory provided for SNOMED CT release files");
            return false;
        }
        // Database creation can take long, so progress is printed to standard output as well as
        // logged on failure.
        System.out.println("Please wait for db creation...");
        QueryManager queryManager = new QueryManager();
        try {
            // Order matters: the database is loaded first, the closure table is then built from
            // the same relationship file, and the index is rebuilt last. If deleting the data
            // directory fails, false is returned while the database already exists.
            queryManager.createSNOMEDdb(conceptFile, descriptionFile, relationFile, langFile, definitionFile);
            ClosureBuilderAgent closureBuilderAgent = new ClosureBuilderAgent();
            closureBuilderAgent.setrelFile(relationFile);
            closureBuilderAgent.buildClosureTable();
            System.out.println("Database created successfully.");
            // The data directory is cleared so that createIndex starts from an empty directory
            // instead of adding to an old index.
            if (!searchAgent.deleteDataDirectory(PropertyReader.getProperty("data.directory"))) {
                return false;
            }
            return searchAgent.createIndex(null, null);
        } catch (SecurityException e) {
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            Logger.logException(e.getClass()
                    + "\r\nClass Name: " + stackTraceElements[0].getClassName()
                    + "\r\nMethod Name: " + stackTraceElements[0].getMethodName()
                    + "\r\nLine Number: " + stackTraceElements[0].getLineNumber()
                    + "\r\nMessage: " + e.getMessage());
            return false;
        } catch (Exception e) {
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            Logger.logException(e.getClass()
                    + "\r\nClass Name: " + stackTraceElements[0].getClassName()
                    + "\r\nMethod Name: " + stackTraceElements[0].getMethodName()
                    + "\r\nLine Number: " + stackTraceElements[0].getLineNumber()
                    + "\r\nMessage: " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean createRefsetdb(String refsetFilePath, boolean createRefsetDb) {
        if (!createRefsetDb) {
            return false;
        }
        LuceneSearchAgent searchAgent = (LuceneSearchAgent) this.searchAgent;
        File f = null;
        f = new File(refsetFilePath);
        if (!f.exists()) {
            System.out.println("Wrong path provided for refset file :" + refsetFilePath);
            Logger.logException("Wrong path provided for refset file :" + refsetFilePath);
            return false;
        }
        QueryManager queryManager = new QueryManager();
        try {
            String str;
            String langId;
            try (BufferedReader br = new BufferedReader(new FileReader(f))) {
                // The header line is skipped.
                br.readLine();
                str = br.readLine();
                // The first line of an RF2 refset file is the header, so the id is taken from the
                // fifth tab-separated column of the first data row, which is the refsetId column. That
                // value becomes the language id used for the database, the index deletion and the
                // index rebuild.
                langId = str.split("\t")[4];
                br.close();
            }
            System.out.println("Please wait for refset db creation : " + langId);
            queryManager.createRefsetdb(langId, f.getAbsolutePath());
            System.out.println("Refset database created successfully.");
            // The index for this language is deleted before being rebuilt, so a repeated load does
            // not leave stale entries. Failure to delete stops the load and returns false.
            if (!searchAgent.deleteIndex(langId)) {
                return false;
            }
            return searchAgent.createIndex(langId, null);
        } catch (Exception e) {
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            Logger.logException(e.getClass()
                    + "\r\nClass Name: " + stackTraceElements[0].getClassName()
                    + "\r\nMethod Name: " + stackTraceElements[0].getMethodName()
                    + "\r\nLine Number: " + stackTraceElements[0].getLineNumber()
                    + "\r\nMessage: " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean createExtensiondb(String extensionFilePath, boolean createDb) {
        if (!createDb) {
            return false;
        }
        LuceneSearchAgent searchAgent = (LuceneSearchAgent) this.searchAgent;
        File f = null;
        String conceptFile = null;
        String descriptionFile = null;
        String relationFile = null;
        String langFile = null;
        String str;
        String moduleId;
        PropertyReader.loadSystemProperties();
        f = new File(extensionFilePath);
        if (!f.exists()) {
            System.out.println("Wrong directory provided for SNOMED CT Extension release files");
            Logger.logException("Wrong directory provided for SNOMED CT Extension release files");
            return false;
        }
        f = new File(extensionFilePath + File.separator + "Terminology");
        File fArr[] = f.listFiles();
        if (fArr == null) {
            System.out.println("Wrong directory provided for SNOMED CT Extension release files");
            Logger.logException("Wrong directory provided for SNOMED CT Extension release files");
            return false;
        }
        for (File file : fArr) {
            // Extension files may carry a prefix before the standard RF2 name, so these patterns
            // allow any leading text. No text definition file is read for extensions.
            if (file.getName().matches(".*sct2_Concept(.*)")) {
                conceptFile = file.getAbsolutePath();
            }
            if (file.getName().matches(".*sct2_Description(.*)")) {
                descriptionFile = file.getAbsolutePath();
            }
            if (file.getName().matches(".*sct2_Relationship(.*)")) {
                relationFile = file.getAbsolutePath();
            }
        }
        f = new File(extensionFilePath + File.separator + "Refset" + File.separator + "Language");
        fArr = f.listFiles();
        if (fArr == null) {
            System.out.println("Wrong directory provided for SNOMED CT Extension release files");
            Logger.logException("Wrong directory provided for SNOMED CT Extension release files");
            return false;
        }
        for (File file : fArr) {
            if (file.getName().matches(".*der2_cRefset_Language(.*)")) {
                langFile = file.getAbsolutePath();
            }
        }
        if (conceptFile == null || descriptionFile == null || relationFile == null || langFile == null) {
            System.out.println("Wrong directory provided for SNOMED CT Extension release files");
            Logger.logException("Wrong directory provided for SNOMED CT Extension release files");
            return false;
        }
        try (BufferedReader br = new BufferedReader(new FileReader(descriptionFile))) {
            br.readLine();
            str = br.readLine();
            // The first data row of the extension description file supplies the module id from its
            // fourth column (id, effectiveTime, active, moduleId). The whole extension is then
            // loaded and indexed under that single module id.
            moduleId = str.split("\t")[3];
            br.close();
        } catch (Exception e) {
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            Logger.logException(e.getClass()
                    + "\r\nClass Name: " + stackTraceElements[0].getClassName()
                    + "\r\nMethod Name: " + stackTraceElements[0].getMethodName()
                    + "\r\nLine Number: " + stackTraceElements[0].getLineNumber()
                    + "\r\nMessage: " + e.getMessage());
            return false;
        }
        System.out.println("Please wait for db creation...");
        QueryManager queryManager = new QueryManager();
        try {
            queryManager.createExtensiondb(moduleId, conceptFile, descriptionFile, relationFile, langFile);
            ClosureBuilderAgent closureBuilderAgent = new ClosureBuilderAgent();
            closureBuilderAgent.setrelFile(relationFile);
            closureBuilderAgent.buildClosureTable();
            System.out.println("Database created successfully.");
            // All three base indexes must exist before the extension is indexed under its module
            // id. If any one is missing, false is returned after the database has already been
            // loaded.
            if (!searchAgent.checkIndex("SnoIndex")) {
                return false;
            }
            if (!searchAgent.checkIndex("RelIndex")) {
                return false;
            }
            if (!searchAgent.checkIndex("TCIndex")) {
                return false;
            }
            return searchAgent.createIndex(null, moduleId);
        } catch (Exception e) {
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            Logger.logException(e.getClass()
                    + "\r\nClass Name: " + stackTraceElements[0].getClassName()
                    + "\r\nMethod Name: " + stackTraceElements[0].getMethodName()
                    + "\r\nLine Number: " + stackTraceElements[0].getLineNumber()
                    + "\r\nMessage: " + e.getMessage());
            return false;
        }
    }

    @Override
    public Set<String> getSemanticTags() {
        try {
            // The semantic tag set is static and shared by every instance. Setting
            // updateSematicTag forces one reload from the search agent and then clears the flag.
            // Otherwise a reload happens only while the cached set is null or empty.
            if (updateSematicTag) {
                semanticTagSet = searchAgent.getSemanticTags();
                updateSematicTag = false;
            } else if (null == semanticTagSet || semanticTagSet.isEmpty()) {
                semanticTagSet = searchAgent.getSemanticTags();
            }
        } catch (IOException | org.apache.lucene.queryparser.classic.ParseException e) {
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            Logger.logException(e.getClass()
                    + "\r\nClass Name: " + stackTraceElements[0].getClassName()
                    + "\r\nMethod Name: " + stackTraceElements[0].getMethodName()
                    + "\r\nLine Number: " + stackTraceElements[0].getLineNumber()
                    + "\r\nMessage: " + e.getMessage());
            return null;
        } catch (Exception e) {
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            Logger.logException(e.getClass()
                    + "\r\nClass Name: " + stackTraceElements[0].getClassName()
                    + "\r\nMethod Name: " + stackTraceElements[0].getMethodName()
                    + "\r\nLine Number: " + stackTraceElements[0].getLineNumber()
                    + "\r\nMessage: " + e.getMessage());
            return null;
        }
        return semanticTagSet;
    }

    private List<String> validateSemanticTag(List<String> listSemanticTag) {
        PropertyReader.loadSystemProperties();
        // The list passed in is edited in place: empty entries are removed and "snomed rt"/"ctv3"
        // may be merged. The caller's list must be mutable and will differ after the call.
        Iterator<String> iterator = listSemanticTag.iterator();
        while (iterator.hasNext()) {
            String semanticTag = iterator.next();
            if (semanticTag.isEmpty()) {
                iterator.remove();
                continue;
            }
            semanticTag = semanticTag.toString();
            semanticTag = semanticTag.trim().toLowerCase();
        }
        Set<String> semanticTags;
        semanticTags = getSemanticTags();
        // The tags "snomed rt" and "ctv3" are merged into the single tag "snomed rt+ctv3" only
        // when both are present. A list holding just one of them is left as is and must then exist
        // on its own in the index tag set.
        if (listSemanticTag.contains("snomed rt") && listSemanticTag.contains("ctv3")) {
            listSemanticTag.remove("snomed rt");
            listSemanticTag.remove("ctv3");
            listSemanticTag.add("snomed rt+ctv3");
        }
        // Tags are matched exactly as given against the set from the index. "all" in any letter
        // case is the only tag accepted without being in that set. The first unknown tag is logged
        // and turns the whole result into null, so callers return an empty set.
        if (!semanticTags.containsAll(listSemanticTag)) {
            for (String semanticTag : listSemanticTag) {
                if (!semanticTags.contains(semanticTag) && !semanticTag.equalsIgnoreCase("all")) {
                    Logger.logException("INVALID PARAMETER"
                            + "\r\nClass Name: " + this.getClass().getName()
                            + "\r\n" + "semantictag:" + semanticTag);
                    return null;
                }
            }
        }
        return listSemanticTag;
    }
}
