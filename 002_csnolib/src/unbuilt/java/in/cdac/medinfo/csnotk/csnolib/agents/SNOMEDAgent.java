/*
 * Answers SNOMED CT queries and builds the stores behind them. Query methods pack their arguments
 * into a key-to-list params map for the search agent, then narrow the results by parent concept,
 * group them by concept and cut them to a limit read from PropertyReader, where init stores the
 * limits. The create* methods find RF2 files under a release folder, load them through
 * QueryManager, rebuild the closure table with ClosureBuilderAgent and regenerate Lucene indexes.
 * Semantic tags, relationship types and language refset rows are cached in static fields shared by
 * all instances.
 */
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
import in.cdac.medinfo.csnotk.csnolib.ecl.ExpressionConstraintLanguageService;
import in.cdac.medinfo.csnotk.csnolib.ecl.constraint.SConstraint;
import in.cdac.medinfo.csnotk.csnolib.model.ComponentFactory;
import in.cdac.medinfo.csnotk.csnolib.model.CompositeDescription;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.model.Refset;
import in.cdac.medinfo.csnotk.csnolib.model.Relationship;
import in.cdac.medinfo.csnotk.csnolib.model.RelationshipTC;
import in.cdac.medinfo.csnotk.csnolib.model.SimpleMapRefsetResult;
import in.cdac.medinfo.csnotk.csnolib.util.KeyBasedComparator;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;
import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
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
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.snomed.langauges.ecl.ECLException;

public class SNOMEDAgent implements ISNOMEDAgent {
	private static final long serialVersionUID = 1L;
	/**
	 * String.matches needs the whole string to be digits, and a run of zero digits also matches.
	 * The id checks in this class rely on it.
	 */
	private static final String RANGE = "[0-9]*";
	/**
	 * Folder names joined under a release path: the Terminology folder is scanned for sct2 files
	 * and the Refset folder for its Language and Content subfolders.
	 */
	private static final String REFSET = "Refset";
	/**
	 * Lower-case tag that, when given together with "ctv3", is replaced by the single tag "snomed
	 * rt+ctv3" before tags are checked against the known set.
	 */
	private static final String SNOMED_RT = "snomed rt";
	private static final String ENUM_STATE = "enumState :";
	private static final String TERMINOLOGY = "Terminology";
	/**
	 * Matched with String.matches, so it must cover the whole file name: an optional x, der2_ or
	 * rel2_, any run of the letters s, c and i, then "Refset_". For example
	 * "der2_cRefset_LanguageSnapshot" and "der2_Refset_SimpleSnapshot" both match.
	 */
	private static final String DER2_C_REFSET = "x?(der|rel)2_[sci]*Refset_(.*)";
	/**
	 * These prefixes start the last line of the three-line error logged when an overload rejects a
	 * null state, tag list or acceptability; the null value itself follows the prefix.
	 */
	private static final String ENUM_ACCEPTABILITY = "enumAcceptability :";
	private static final String ENUM_SEMANTIC_TAG = "enumSemanticTag :";
	private static final String INVALID_PARAMETER = "INVALID PARAMETER";
	private static final String PLEASE_WAIT_FOR_DB_CREATION = "Please wait for db creation...";
	private static final String DATABASE_CREATED_SUCCESSFULLY = "Database created successfully.";
	private static final String WRONG_PATH_PROVIDED_FOR_REFSET_FILE = "Wrong path provided for refset file :";
	private static final String WRONG_PATH_PROVIDED_FOR_SIMPLE_MAP_REFSET_FILE = "Wrong path provided for Simple Map Refset file :";
	private static final String WRONG_DIRECTORY_PROVIDED_FOR_SNOMED_CT_RELEASE_FILES = "Wrong directory provided for SNOMED CT release files";
	private static final String WRONG_DIRECTORY_PROVIDED_FOR_SNOMED_CT_EXTENSION_RELEASE_FILES = "Wrong directory provided for SNOMED CT Extension release files";
	private static final String ALL_INDEX_GENERATION_FINISHED = "Index generation finished.";

    /**
     * When true, the next getSemanticTags call reloads tags from the search agent and resets this
     * flag.
     */
    static boolean updateSematicTag=false;
    static boolean updateRelationType=false;
	
	/**
	 * Static caches are shared by every instance of this class.
	 */
	private static Set<String> semanticTagSet = new HashSet<String>();
	/**
	 * Replaced with the search agent's list on each getRelations and getConcepts call. Those
	 * callers test it with trimmed, lower-cased input, so a type stored in another case never
	 * matches.
	 */
	private static List<String> relationTypeSet = new ArrayList<String>(); 
	/**
	 * The create* methods cast this field to LuceneSearchAgent, so it must stay that type.
	 */
	private ISearchAgent searchAgent = new LuceneSearchAgent();
	/**
	 * Holds one [id, value] list per EnumLangRefset constant once getLangRefset has filled it;
	 * nothing in this class empties it again.
	 */
	private static List<List<String>> langRefset = new ArrayList<List<String>>();
	/**
	 * Assigned a new set by each getAllAncestorConcepts call and returned from it directly, so a
	 * later call replaces the field instead of changing a set an earlier caller still holds.
	 */
	Set<Concept> ancestorSet= new HashSet<Concept>();


	/**
	 * RF2 files start with a header line, so this is true only when a second line exists. Open or
	 * read failures are logged and count as no records.
	 */
	private boolean RF2FileHasRecords(File RF2File) {
		Logger logger = LogManager.getLogger(SNOMEDAgent.class);
		boolean hasRecords = false;
		try (BufferedReader conceptReader = new BufferedReader(new FileReader(RF2File))) {
			conceptReader.readLine();
			if (conceptReader.readLine()!=null) {
				hasRecords = true;
			}
		} catch (FileNotFoundException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		} catch (IOException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}
		return hasRecords;
	}


	@Override
	public List<CompositeDescription> getAllDescriptions(String conceptId,EnumLangRefset languageRefset) {
		Logger logger = LogManager.getLogger(SNOMEDAgent.class);

		// A null id, or one with any non-digit character, returns an empty list without loading
		// properties or searching.
		if (conceptId == null || !conceptId.matches(RANGE)) {
			return Collections.emptyList();
		}
		// Properties are loaded before search.returnlimit is read, because the params map needs
		// its value.
		PropertyReader.loadSystemProperties();

		Map<String,List<String>> params = new HashMap<String,List<String>>();

		params.put("SearchTerm", Arrays.asList(conceptId));
		params.put("MaxRecords", Arrays.asList(PropertyReader.getProperty("search.returnlimit")));
		// languageRefset must not be null, since getValue is called on it unchecked. The filter
		// key here is der2_refset_lang.refsetId, not the plain refsetId key that the search
		// overloads send.
		params.put("der2_refset_lang.refsetId",Arrays.asList(languageRefset.getValue()));
		

		List<CompositeDescription> compList = new ArrayList<CompositeDescription>();
		
		try {
			// The set from the search agent is copied into the list in its iteration order. Any
			// exception is logged and leaves the list empty.
			compList.addAll(searchAgent.search(params,true));
		} catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}
		return compList;
	}	// getAllDescriptions END

	@Override
	public Set<Concept> getRelations(String conceptId, String relName, EnumDirection direction) {
		Logger logger = LogManager.getLogger(SNOMEDAgent.class);
		PropertyReader.loadSystemProperties();
		CompositeDescription searchTmCompDesc = null;
		List<Relationship> relMstrArray = new ArrayList<Relationship>();
		Set<Concept> relArray = new HashSet<Concept>();
		// Reloads the shared static type list on every call.
		relationTypeSet = getRelationShipType();
		// relName must not be null. It passes when its trimmed lower-case form is among the loaded
		// types, or when its lower-case form without trimming equals the ALL or IS_A value;
		// otherwise the failure is logged and an immutable empty set comes back.
		if (relationTypeSet.contains(relName.trim().toLowerCase()) 
				|| relName.toLowerCase().equals(EnumRelationshipType.ALL.getValue()) 
				|| relName.toLowerCase().equals(EnumRelationshipType.IS_A.getValue())){

			try {
				
				// DESTINATION collects the source concept of each returned relationship and SOURCE
				// the destination concept. Any other direction, null included, skips both branches
				// and returns the empty HashSet. Duplicates collapse through Concept's equals and
				// hashCode.
				if (direction == EnumDirection.DESTINATION) {
					relMstrArray = searchAgent.getRelationships(conceptId, relName, direction); 
					for (Relationship um : relMstrArray) {
						relArray.add(um.getSourceConcept());
					}
				}else if (direction == EnumDirection.SOURCE){
					relMstrArray = searchAgent.getRelationships(conceptId, relName, direction);
					for (Relationship um : relMstrArray) {
						relArray.add(um.getDestinationConcept());
					}
				}					
			} catch (Exception e) {
				// A failure part-way through the loop leaves the concepts added before it in the
				// returned set.
				logger.error(LoggerUtility.Exception,LoggerUtility.createErrorMessage(e));
			}
			return relArray;
		}
		else{  
			logger.error(LoggerUtility.Exception, "Invalid relationship type : {}", relName );
			return Collections.emptySet();
		}
		
	}	// getRelations END

	@Override
	public Concept search(String rtId) {
		Logger logger = LogManager.getLogger(SNOMEDAgent.class);

		 Concept searchTmCompDesc = null;
		 // A null id skips the lookup. Failures of every kind are logged, so the caller gets null
		 // both for a null id and for any error.
		 if (rtId!=null) {
			try {
				searchTmCompDesc = searchAgent.search(rtId);
			} catch (ParseException | IOException e) {
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			} catch (Exception e) {
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			} 

		} 
		 
		return searchTmCompDesc;
	} 	// search END

	@Override
	public Set<CompositeDescription> search(String searchTerm, boolean searchFlag, String refsetId,List<String> parentId,boolean includeDescendants) {

		PropertyReader.loadSystemProperties();
		Map<String, List<String>> params = new HashMap<String, List<String>>();
		
		// searchTerm and refsetId go in as one-element lists even when they are null; what a null
		// element means is left to the search agent.
		params.put("SearchTerm", Arrays.asList(searchTerm));
		params.put("MaxRecords", Arrays.asList(PropertyReader.getProperty("search.returnlimit")));
		params.put("refsetId", Arrays.asList(refsetId));
		
		Set<CompositeDescription> combinedResults = searchAgent.search(params,true);
		// When the limited query finds nothing it is sent again on the same map with MaxRecords
		// replaced by "0", so one call can reach the search agent twice.
		if (combinedResults.isEmpty()) {
			//fetches all descriptions
			params.put("MaxRecords", Arrays.asList("0"));
			combinedResults = searchAgent.search(params,true);
		}

		// Parent filtering runs before grouping, so grouping only sees descriptions that survived
		// it. The filter removes entries from the set the search agent returned, which must
		// therefore be mutable.
		if (parentId != null && !parentId.isEmpty()) {
			combinedResults = processForParentIdSearch(combinedResults,parentId,includeDescendants);
		}

		if (searchFlag) {
			combinedResults = processForGroupByConcept(combinedResults);
		}
		
		return combinedResults;
	}	// search END

	@Override
	public Set<CompositeDescription> search(String searchTerm, int returnLimit, boolean searchFlag, String refsetId, List<String> parentId, boolean includeDescendants) {

		Set<CompositeDescription> limitedCompDescSet = new LinkedHashSet<CompositeDescription>();
		final int DEFAULT_LIMIT = -1;

		PropertyReader.loadSystemProperties();

		// search.returnlimit must be set to an integer, as init does. Otherwise parseInt throws
		// and nothing here catches it.
		final int TOP_SEARCH_RETURN_LIMIT = Integer.parseInt(PropertyReader.getProperty("search.returnlimit"));
		// The inner overload has already applied the parent filter and grouping, so when parentId
		// is given the filter below runs a second time on its output.
		Set<CompositeDescription> allCompDescSet = search(searchTerm, searchFlag, refsetId, parentId, includeDescendants);
		// Cuts only when 0 <= returnLimit < search.returnlimit. With search.returnlimit 100,
		// returnLimit 5 keeps the first 5 entries, while -1 or 100 returns the inner result
		// untouched. The limited copy is taken before the later filtering, and when searchFlag is
		// true the grouped full set is returned in place of that copy.
		if (DEFAULT_LIMIT < returnLimit && TOP_SEARCH_RETURN_LIMIT > returnLimit) {
			// CompositeDescription - matching with the search term
			if (null != allCompDescSet) {
				for (CompositeDescription compDesc : allCompDescSet) {
					if (limitedCompDescSet.size() >= returnLimit)
						break;
					limitedCompDescSet.add(compDesc);
				}
			}
			// If parentId present, return subset of allCompDescSet
			if (parentId != null && !parentId.isEmpty() && allCompDescSet != null) {
				allCompDescSet = processForParentIdSearch(allCompDescSet,parentId,includeDescendants);
			}

			// Send Groupby searchFlag rather than limitedCompDescSet
			if (searchFlag) {
				return processForGroupByConcept(allCompDescSet);
			}
			return limitedCompDescSet;
		} else
			return allCompDescSet;
	}	// search END

	@Override
	public Set<CompositeDescription> search(String searchTerm, EnumState enumState, int returnLimit, boolean searchFlag, String refsetId, List<String> parentId, boolean includeDescendants) {
		Logger logger = LogManager.getLogger(SNOMEDAgent.class);
		Set<CompositeDescription> limitedCompDescSet = new LinkedHashSet<CompositeDescription>();
		
		if (enumState == null) {
			String message = INVALID_PARAMETER + "\r\n";
			message += "Class Name: " + this.getClass().getName() + "\r\n";
			message += ENUM_STATE + enumState;
			logger.error(LoggerUtility.Exception, message);
			return limitedCompDescSet;
		}
		
		else if (EnumState.BOTH == enumState) {
			// BOTH is handled by leaving out the State key: the limit overload sends no state
			// filter.
			return search(searchTerm, returnLimit, searchFlag, refsetId, parentId, includeDescendants);
		}

		final int DEFAULT_LIMIT = -1;
		PropertyReader.loadSystemProperties();
		final int TOP_SEARCH_RETURN_LIMIT = Integer.parseInt(PropertyReader.getProperty("search.returnlimit"));

		Map<String, List<String>> params = new HashMap<String, List<String>>();
		
		params.put("SearchTerm", Arrays.asList(searchTerm));
		params.put("State", Arrays.asList(enumState.name()));
		params.put("MaxRecords", Arrays.asList(PropertyReader.getProperty("search.returnlimit")));
		params.put("refsetId", Arrays.asList(refsetId));
		
		// Here filtering and grouping come before the cut, unlike the limit overload, so
		// returnLimit counts the entries left after them. Example: 30 hits, 10 of them outside the
		// parents, and returnLimit 5 give the first 5 of the remaining 20.
		Set<CompositeDescription> allCompDescSet = searchAgent.search(params,true);

		// If parentId present, return subset of allCompDescSet
		if (parentId != null && !parentId.isEmpty()) {
			allCompDescSet = processForParentIdSearch(allCompDescSet,parentId,includeDescendants);
		}

		// Send Groupby searchFlag rather than limitedCompDescSet
		if (searchFlag) {
			allCompDescSet = processForGroupByConcept(allCompDescSet);
		}
		// LinkedHashSet keeps the search agent's order, so the limit keeps its leading results.
		if (DEFAULT_LIMIT < returnLimit && TOP_SEARCH_RETURN_LIMIT > returnLimit) {
			// CompositeDescription - matching with the search term
			if (null != allCompDescSet) {
				for (CompositeDescription compDesc : allCompDescSet) {
					if (limitedCompDescSet.size() < returnLimit) {
						limitedCompDescSet.add(compDesc);
					} else
						break;
				}
			} 
		}
		else
			return allCompDescSet;
		return limitedCompDescSet;
	}	// search END

	@Override
	public Set<CompositeDescription> search(String searchTerm, EnumState enumState, List<String> semanticTag, int returnLimit, 
			boolean searchFlag, String refsetId,List<String> parentId,boolean includeDescendants) {

		Logger logger = LogManager.getLogger(SNOMEDAgent.class);
		Set<CompositeDescription> limitedCompDescSet = new LinkedHashSet<CompositeDescription>();

		if (enumState == null) {
			String message = INVALID_PARAMETER + "\r\n";
			message += "Class Name: " + this.getClass().getName() + "\r\n";
			message += ENUM_STATE + enumState;
			logger.error(LoggerUtility.Exception, message);
			return limitedCompDescSet;
		}

		if (semanticTag == null) {
			String message = INVALID_PARAMETER + "\r\n";
			message += "Class Name: " + this.getClass().getName() + "\r\n";
			message += ENUM_SEMANTIC_TAG + semanticTag;
			logger.error(LoggerUtility.Exception, message);
			return limitedCompDescSet;
		}

		// Only the exact strings "all" and "ALL" drop the tag filter here; "All" goes on to
		// validation, which accepts it, and is then sent as a tag value.
		if (semanticTag.contains("all") || semanticTag.contains("ALL"))
			return search(searchTerm, enumState, returnLimit, searchFlag, refsetId, parentId, includeDescendants);

		Set<CompositeDescription> allCompDescSet;
		final int DEFAULT_LIMIT = -1;
		PropertyReader.loadSystemProperties();

		final int TOP_SEARCH_RETURN_LIMIT = Integer.parseInt(PropertyReader.getProperty("search.returnlimit"));
		// Validation edits the caller's list in place. An unknown tag makes it return an empty
		// list rather than null, and that empty list is then sent as the semantictag value.
		semanticTag = validateSemanticTag(semanticTag);
		if (semanticTag == null)
			return limitedCompDescSet;

		Map<String, List<String>> params = new HashMap<String, List<String>>();
		
		params.put("SearchTerm", Arrays.asList(searchTerm));
		params.put("State", Arrays.asList(enumState.name()));
		params.put("semantictag", semanticTag);
		params.put("MaxRecords", Arrays.asList(PropertyReader.getProperty("search.returnlimit")));
		params.put("refsetId", Arrays.asList(refsetId));
		

		// The second argument is fixed at true here; the overload taking searchFlag_followEclState
		// passes that flag instead.
		allCompDescSet = searchAgent.search(params,true);

		// If parentId present, return subset of allCompDescSet
		if (parentId != null && !parentId.isEmpty()) {
			allCompDescSet = processForParentIdSearch(allCompDescSet,parentId,includeDescendants);
		}

		// Send Groupby searchFlag rather than limitedCompDescSet
		if (searchFlag) {
			allCompDescSet = processForGroupByConcept(allCompDescSet);
		}
		// Same cut rule as the state overload: 0 <= returnLimit < search.returnlimit keeps that
		// many leading entries, and anything else returns the whole set.
		if (DEFAULT_LIMIT < returnLimit && TOP_SEARCH_RETURN_LIMIT > returnLimit) {
			// CompositeDescription - matching with the search term
			if (null != allCompDescSet) {
				for (CompositeDescription compDesc : allCompDescSet) {
					if (limitedCompDescSet.size() < returnLimit) {
						limitedCompDescSet.add(compDesc);
					} else
						break;
				}
			} else
				return limitedCompDescSet;

		} else
			return allCompDescSet;

		return limitedCompDescSet;
	}	// search END
	

	@Override	// passes its own flag to the search agent
	public Set<CompositeDescription> search(String searchTerm, EnumState enumState, List<String> semanticTag, int returnLimit, 
			boolean searchFlag, String refsetId,List<String> parentId,boolean searchFlag_followEclState,boolean includeDescendants) {
		
		Logger logger = LogManager.getLogger(SNOMEDAgent.class);
		Set<CompositeDescription> limitedCompDescSet = new LinkedHashSet<CompositeDescription>();
		if (enumState == null) {
			String message = INVALID_PARAMETER + "\r\n";
			message += "Class Name: " + this.getClass().getName() + "\r\n";
			message += ENUM_STATE + enumState;
			logger.error(LoggerUtility.Exception, message);
			return limitedCompDescSet;
		}
		if (semanticTag == null) {
			String message = INVALID_PARAMETER + "\r\n";
			message += "Class Name: " + this.getClass().getName() + "\r\n";
			message += ENUM_SEMANTIC_TAG + semanticTag;
			logger.error(LoggerUtility.Exception, message);
			return limitedCompDescSet;
		}
		// For the case,semantictag = ALL, call search without semantic tag filter
		if (semanticTag.contains("all") || semanticTag.contains("ALL")) {
			// The delegated overload fixes the search agent's flag at true, so
			// searchFlag_followEclState has no effect when the tag list holds "all" or "ALL".
			return search(searchTerm, enumState, returnLimit, searchFlag, refsetId, parentId, includeDescendants);
		}

		Set<CompositeDescription> allCompDescSet;
		final int DEFAULT_LIMIT = -1;
		PropertyReader.loadSystemProperties();

		final int TOP_SEARCH_RETURN_LIMIT = Integer.parseInt(PropertyReader.getProperty("search.returnlimit"));
		
		// Validation runs after the "all" check, so an "all" list is never edited here; other
		// lists lose empty strings and may have the snomed rt and ctv3 pair merged.
		semanticTag = validateSemanticTag(semanticTag);
		if (semanticTag == null)
			return limitedCompDescSet;

		Map<String, List<String>> params = new HashMap<String, List<String>>();
		
		params.put("SearchTerm", Arrays.asList(searchTerm));
		params.put("State", Arrays.asList(enumState.name()));
		params.put("semantictag", semanticTag);
		params.put("MaxRecords", Arrays.asList(PropertyReader.getProperty("search.returnlimit")));
		params.put("refsetId", Arrays.asList(refsetId));
		

		allCompDescSet = searchAgent.search(params,searchFlag_followEclState);

		// If parentId present, return subset of allCompDescSet
		if (parentId != null && !parentId.isEmpty()) {
			allCompDescSet = processForParentIdSearch(allCompDescSet,parentId,includeDescendants);
		}

		// Send Groupby searchFlag rather than limitedCompDescSet
		if (searchFlag) {
			allCompDescSet = processForGroupByConcept(allCompDescSet);
		}
		if (DEFAULT_LIMIT < returnLimit && TOP_SEARCH_RETURN_LIMIT > returnLimit) {
			// CompositeDescription - matching with the search term
			if (null != allCompDescSet) {
				for (CompositeDescription compDesc : allCompDescSet) {
					if (limitedCompDescSet.size() < returnLimit) {
						limitedCompDescSet.add(compDesc);
					} else
						break;
				}
			} else
				return limitedCompDescSet;
		} else
			return allCompDescSet;

		return limitedCompDescSet;
	}	// search END


	@Override	// STATE, SEMANTIC TAG, ACCEPTABILITY
	public Set<CompositeDescription> search(String searchTerm, EnumState enumState, List<String> semanticTag, 
			EnumAcceptability enumAcceptability, int returnLimit, boolean searchFlag,String refsetId,List<String> parentId,boolean includeDescendants) {

		Logger logger = LogManager.getLogger(SNOMEDAgent.class);
		Set<CompositeDescription> limitedCompDescSet = new LinkedHashSet<CompositeDescription>();
		if (enumState == null) {
			String message = INVALID_PARAMETER + "\r\n";
			message += "Class Name: " + this.getClass().getName() + "\r\n";
			message += ENUM_STATE + enumState;
			logger.error(LoggerUtility.Exception, message);
			return limitedCompDescSet;
		}
		if (semanticTag == null) {
			String message = INVALID_PARAMETER + "\r\n";
			message += "Class Name: " + this.getClass().getName() + "\r\n";
			message += ENUM_SEMANTIC_TAG + semanticTag;
			logger.error(LoggerUtility.Exception, message);
			return limitedCompDescSet;
		}
		if (enumAcceptability == null) {
			String message = INVALID_PARAMETER + "\r\n";
			message += "Class Name: " + this.getClass().getName() + "\r\n";
			message += ENUM_ACCEPTABILITY + enumAcceptability;
			logger.error(LoggerUtility.Exception, message);
			return limitedCompDescSet;
		}
		// For the case,Acceptability = ALL, call search without acceptability filter
		if (EnumAcceptability.ALL == enumAcceptability)
			return search(searchTerm, enumState, semanticTag, returnLimit, searchFlag, refsetId, parentId, includeDescendants);

		PropertyReader.loadSystemProperties();
		final int DEFAULT_LIMIT = -1;

		// Validation may rewrite the caller's list, and the rewritten list is what goes under
		// semantictag. The ALL acceptability case above keeps the tag list and limit but drops the
		// Acceptability key.
		semanticTag = validateSemanticTag(semanticTag);
		if (semanticTag == null)
			return limitedCompDescSet;

		final int TOP_SEARCH_RETURN_LIMIT = Integer.parseInt(PropertyReader.getProperty("search.returnlimit"));

		Map<String, List<String>> params = new HashMap<String, List<String>>();
		
		params.put("SearchTerm", Arrays.asList(searchTerm));
		params.put("State", Arrays.asList(enumState.name()));
		params.put("semantictag", semanticTag);
		
		// Acceptability is sent as the enum constant's name; ALL never gets this far because it
		// was delegated above.
		params.put("Acceptability", Arrays.asList(enumAcceptability.name()));
		params.put("MaxRecords", Arrays.asList(PropertyReader.getProperty("search.returnlimit")));
		params.put("refsetId", Arrays.asList(refsetId));
		

		Set<CompositeDescription> allCompDescSet = searchAgent.search(params,true);

		// Descendants
		// If parentId present, return subset of allCompDescSet
		if (parentId != null && !parentId.isEmpty()) {
			allCompDescSet = processForParentIdSearch(allCompDescSet,parentId,includeDescendants);
		}
		
		// Send Groupby searchFlag rather than limitedCompDescSet
		if (searchFlag) {
			allCompDescSet = processForGroupByConcept(allCompDescSet);
		}
		
		if (DEFAULT_LIMIT < returnLimit && TOP_SEARCH_RETURN_LIMIT > returnLimit) {
			// CompositeDescription - matching with the search term
			if (null != allCompDescSet) {
				for (CompositeDescription compDesc : allCompDescSet) {
					if (limitedCompDescSet.size() < returnLimit) {
						limitedCompDescSet.add(compDesc);
					} else
						break;
				}
			} else
				return limitedCompDescSet;

		} else
			return allCompDescSet;

		return limitedCompDescSet;
	}	// search END

	@Override	
	public ConceptDetails getConceptDetails(String rtId,EnumLangRefset languageRefset) {
		Logger logger = LogManager.getLogger(SNOMEDAgent.class);

		// Ids that are null or not all digits return null before any lookup.
		if (rtId==null || !rtId.matches(RANGE)) {
			return null;
		}

		ConceptDetails conceptDetails = null;
		Concept searchTm = null;
		List<Relationship> relArrayList = new ArrayList<Relationship>();
		List<CompositeDescription> descriptionI = new ArrayList<CompositeDescription>();

		try {
			// Descriptions come from getAllDescriptions, so they are capped by search.returnlimit
			// and filtered by the given language refset.
			descriptionI.addAll(getAllDescriptions(rtId,languageRefset));
			// Every relationship with rtId as source is fetched. When there are some, the concept
			// is taken from the first one's source end instead of a separate search; only an empty
			// list triggers the direct search.
			relArrayList = searchAgent.getRelationships(rtId, "all", EnumDirection.getEnum("source"));
			boolean isActive = false;

			if(relArrayList.isEmpty()){
				searchTm = searchAgent.search(rtId);
			}
			else if(relArrayList.get(0)!=null){
				searchTm = relArrayList.get(0).getSourceConcept();
			}
			// Active means getActiveStatus is exactly 1; any other value gives false.
			if (searchTm != null && 1 == searchTm.getActiveStatus()) {
				isActive = true;
			}

			if (null == searchTm)
				return null;

			// The details combine the descriptions, all source relationships and fields read from
			// the found concept; rtId itself is passed as the id.
			conceptDetails = new ConceptDetails(descriptionI, relArrayList, searchTm.getFullySpecifiedName(), rtId, searchTm.getDefinitionStatusId(),
					isActive, searchTm.getTime(),searchTm.getModuleId());

		} catch (Exception e) {
			// Any failure leaves conceptDetails null, so errors and unknown concepts both come
			// back as null.
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}
		return conceptDetails;

	}	// getConceptDetails END

	@Override
	public List<Relationship> getConcepts(String attributeId) {
		// The shorter overloads pass null for missing tags, destination and parents and false for
		// both flags, so only the attribute type filters the query.
		return getConcepts(attributeId, null, null, false, null, false);
	}

	@Override
	public List<Relationship> getConcepts(String attributeId, List<String> semantictags) {
		return getConcepts(attributeId, semantictags, null, false, null, false);
	}

	@Override
	public List<Relationship> getConcepts(String attributeId, String destinationId) {
		return getConcepts(attributeId, null, destinationId, false, null,false);
	}

	@Override
	public List<Relationship> getConcepts(String attributeId, List<String> semantictags, String destinationId) {
		return getConcepts(attributeId, semantictags, destinationId, false, null, false);
	}

	
	@Override
	public List<Relationship> getConcepts(String attributeId, List<String> semantictags, String destinationId,boolean includeDescendants, List<String> parentConceptId, boolean searchFlag) {
		
		Logger logger = LogManager.getLogger(SNOMEDAgent.class);
		List<Relationship> conceptList = null;
		PropertyReader.loadSystemProperties();
		// Types are reloaded on every call and stored in the shared static field before the
		// attribute is checked against them.
		relationTypeSet = getRelationShipType();

		try {				
			if(attributeId != null){
				Map<String, List<String>> params = new HashMap<String, List<String>>();
				// The attribute is trimmed and lower-cased before the checks: empty is rejected,
				// and so is any character other than letters, whitespace or hyphens. Example: "
				// Finding site " becomes "finding site" and passes the pattern, while "site2" is
				// rejected. Each rejection is an IllegalArgumentException caught below.
				String searchTermLowerCase = attributeId.trim().toLowerCase();
				if (searchTermLowerCase.isEmpty()) {
					throw new IllegalArgumentException("Attribute type can't be empty");
				} else if (!searchTermLowerCase.matches("^[A-Za-z\\s\\-]*$")) {
					throw new IllegalArgumentException("Invalid attribute type: " + searchTermLowerCase);
				}else if(relationTypeSet.contains(searchTermLowerCase.trim().toLowerCase()) || searchTermLowerCase.toLowerCase().equals(EnumRelationshipType.IS_A.getValue())){
					
					// The query key holds the lower-cased type name itself, not an id.
					params.put("typeconceptId", Arrays.asList(searchTermLowerCase));
					
					// The caller's tag list is edited in place: empty tags are removed and "snomed
					// rt" + "ctv3" is merged into "snomed rt+ctv3". It must therefore be a
					// modifiable list.
					if (semantictags != null) {
						for (Iterator<String> iter = semantictags.iterator(); iter.hasNext(); ) {
						    String tag = iter.next();
						    if (tag.isEmpty()) {
						        iter.remove();
						    } else {
						        String tagName = tag.toString().trim().toLowerCase();
						    }
						}
						// Tags are checked against the cached known set only after empty entries
						// are removed and the snomed rt and ctv3 pair is merged.
						semanticTagSet = getSemanticTags();
						if ((semantictags.contains(SNOMED_RT) && semantictags.contains("ctv3"))) {
							semantictags.remove(SNOMED_RT);
							semantictags.remove("ctv3");
							semantictags.add("snomed rt+ctv3");
						}
						// A tag outside the known set, other than the EnumSemanticTag.ALL value in
						// any case, ends the call with an empty list through the catch below.
						if (!semanticTagSet.containsAll(semantictags)) {
							for (String tagName : semantictags) {
								if (!semanticTagSet.contains(tagName) && !tagName.equalsIgnoreCase(EnumSemanticTag.ALL.getValue())) {
									throw new IllegalArgumentException("Invalid semantic tag: " + tagName);
								}
							}
						}
						params.put("semantictag", semantictags);
					}	

					if(destinationId != null){
						// A destination must be all digits, at most 16 characters, with '0' as its
						// second-to-last character; for example "12345601" passes and "12345611"
						// does not. A one-character id makes charAt(-1) throw, and the generic
						// catch turns that into an empty list.
						if (destinationId.isEmpty()) {
							throw new IllegalArgumentException("ERROR:Destination id can't be empty");
						} else if (!destinationId.matches("^[\\d]*$") || destinationId.length() > 16 || destinationId.charAt(destinationId.length() - 2) != '0') {
							throw new IllegalArgumentException("ERROR:Invalid Destination id");
						} 
						params.put("destinationconceptId", Arrays.asList(destinationId));
						// The returned list must accept addAll and later iterator removal, since
						// descendant results are appended to it and the parent filter edits it in
						// place.
						conceptList = searchAgent.getConcepts(params);
					
						// Queries again once per descendant of the destination, overwriting
						// destinationconceptId in the same params map, and appends each result.
						// Example: a destination with two descendants gives three queries. A
						// relationship reached by more than one query appears more than once.
						if(includeDescendants){
							
							Set<Concept> descendantList = getAllDescendantConcepts(destinationId);
								
							if(descendantList.size()>0){
								for (Iterator iterator = descendantList.iterator(); iterator.hasNext();) {
									Concept concept = (Concept) iterator.next();
								
								params.put("destinationconceptId", Arrays.asList(concept.getId()));
								conceptList.addAll(searchAgent.getConcepts(params));
								}	
						}
						}
				} else {
					// Without a destination only the type and tag keys are sent.
					conceptList = searchAgent.getConcepts(params);
				}
				if (parentConceptId != null && !parentConceptId.isEmpty()) {
					// searchFlag is passed as the helper's includeDescendants argument.
					conceptList = processForParentIdSearchForRelationship(conceptList,parentConceptId,searchFlag);
				}
				return conceptList;
				}else { 
					// Reached when the attribute passes the character pattern but is neither a
					// loaded type nor the IS_A value.
					throw new IllegalArgumentException("Invalid attribute type: " + searchTermLowerCase);
				}
						
			} else { 
				throw new IllegalArgumentException("Attribute type can't be null");
			}		
		} catch (ParseException | IOException | IllegalArgumentException e) {
			// Argument errors are also echoed to the console channel with their message; every
			// caught failure ends in an immutable empty list.
			if(e instanceof IllegalArgumentException){
				logger.info(LoggerUtility.CONSOLE,"Error: {}",e.getMessage());
			}
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		} catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}
		return Collections.emptyList();
		}	// getConcepts END

	@Override	// search on concept id
	public Concept getConcept(String conceptId) {
		
		// Unlike the list overload, a single id must be digits only; otherwise null is returned
		// without asking the factory.
		if (conceptId == null || !conceptId.matches(RANGE)) {
			return null;
		}
		ComponentFactory compyFactory = ComponentFactory.getInstance();
		Concept concept = null;
		
		// The factory's component for the id is cast to Concept, so anything other than a Concept
		// or null for CONCEPT would throw ClassCastException.
		concept = (Concept) compyFactory.getComponent(EnumComponent.CONCEPT,conceptId);
		return concept;
	}	// getConcept (search on concept id) END

	@Override	// search on MULTIPLE concept id
	public List<Concept> getConcept(List<String> conceptIdList) {

		List<Concept> conceptList = new ArrayList<Concept>();
		
		if (null == conceptIdList) {
			return Collections.emptyList();
		}
		// Ids are not checked against RANGE here, and each factory result, null included, is
		// appended in input order, so the output has one entry per input id.
		for (String conceptId : conceptIdList) {
			Concept concept = null;
			ComponentFactory compyFactory = ComponentFactory.getInstance();
			concept = (Concept) compyFactory.getComponent(EnumComponent.CONCEPT,conceptId);
			conceptList.add(concept);
		}
		return conceptList;
	}	// getConcept (search on MULTIPLE concept id) END

	@Override
	public Set<String> getSuggestions(String searchTerm, String refsetId,List<String> parentId,boolean includeDescendants) {
		Logger logger = LogManager.getLogger(SNOMEDAgent.class);

		Set<String> suggestions = new LinkedHashSet<>();
		Set<CompositeDescription> allCompDescSet = null;
		List<CompositeDescription> allCompDescSet2 = new ArrayList<CompositeDescription>();
		try {
			// A trimmed term that parses as a long gives no suggestions. Any other non-empty term
			// throws NumberFormatException, which is logged and then ignored, so ordinary text
			// goes on to the search in its trimmed form. Null and blank terms skip the check.
			if (null != searchTerm) {
				searchTerm = searchTerm.trim();
				if (!searchTerm.isEmpty()) {
					Long.parseLong(searchTerm);				
					return suggestions;
				}
			}
		} catch (NumberFormatException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}		
		
		final int DEFAULT_LIMIT = -1;

		PropertyReader.loadSystemProperties();
		final int TOP_SUGGESTION_RETURN_LIMIT = Integer
				.parseInt(PropertyReader.getProperty("top.suggest.returnlimit"));

		Map<String, List<String>> params = new HashMap<String, List<String>>();
		
		params.put("SearchTerm", Arrays.asList(searchTerm));
		// Two properties apply: suggest.returnlimit caps the search agent's result, and
		// top.suggest.returnlimit caps how many distinct terms come back.
		params.put("MaxRecords", Arrays.asList(PropertyReader.getProperty("suggest.returnlimit")));
		params.put("refsetId", Arrays.asList(refsetId));
		

		allCompDescSet = searchAgent.search(params,true);

		// If parentId present, return subset of allCompDescSet
		if (parentId != null && !parentId.isEmpty()) {
			allCompDescSet = processForParentIdSearch(allCompDescSet,parentId,includeDescendants);
		}	

		// Copied into a list because Collections.sort needs one; a null set from the search agent
		// would throw here.
		allCompDescSet2.addAll(allCompDescSet);

		// Results are ranked against the term before the cut, so the top.suggest.returnlimit
		// strings kept are the best ranked. Equal terms count once because suggestions is a Set.
		Collections.sort(allCompDescSet2, new KeyBasedComparator(searchTerm));

		
		if (null != allCompDescSet2) {
			for (CompositeDescription compDesc : allCompDescSet2) {
				if (suggestions.size() < TOP_SUGGESTION_RETURN_LIMIT) {
					suggestions.add(compDesc.getTerm());
				} else
					break;
			}
		} else
			return suggestions;

		return suggestions;
	}	// getSuggestions END

	@Override	// LIMI, refsetID, parent,descendant
	public Set<String> getSuggestions(String searchTerm, int returnLimit,String refsetId, List<String> parentId, boolean includeDescendants) {

		Logger logger = LogManager.getLogger(SNOMEDAgent.class);
		Set<String> limitedSearchStrings = new LinkedHashSet<String>();
		final int DEFAULT_LIMIT = -1;
		final int DEFAULT_LIMITVAL_FORTOP = 10;

		Set<CompositeDescription> allCompDescSet;
		List<CompositeDescription> allCompDescSet2;

		try {
			if (null != searchTerm) {
				searchTerm = searchTerm.trim();
				if (!searchTerm.isEmpty()) {
					Long.parseLong(searchTerm);				
					return limitedSearchStrings;
				}
			}

		} catch (NumberFormatException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}

		PropertyReader.loadSystemProperties();
		final int TOP_SUGGESTION_RETURN_LIMIT = Integer
				.parseInt(PropertyReader.getProperty("top.suggest.returnlimit"));
		
		// suggest.returnlimit is passed as this overload's returnLimit. If it is not below
		// search.returnlimit, the full result set comes back.
		allCompDescSet = search(searchTerm, Integer.parseInt(PropertyReader.getProperty("suggest.returnlimit")), false, refsetId, parentId, includeDescendants);
		allCompDescSet2 = new ArrayList<CompositeDescription>();
		allCompDescSet2.addAll(allCompDescSet);

		Collections.sort(allCompDescSet2, new KeyBasedComparator(searchTerm));

		// Out-of-range limits fall back to top.suggest.returnlimit. With that set to 10,
		// returnLimit -1 or 25 becomes 10, 4 stays 4, and 0 stays 0, which returns an empty set.
		if (DEFAULT_LIMIT >= returnLimit || TOP_SUGGESTION_RETURN_LIMIT < returnLimit) {
			returnLimit = TOP_SUGGESTION_RETURN_LIMIT;
		}
		if (null != allCompDescSet2) {
			for (CompositeDescription compDesc : allCompDescSet2) {
				if (limitedSearchStrings.size() < returnLimit) {
					limitedSearchStrings.add(compDesc.getTerm());
				} else
					break;
			}
		} else
			return limitedSearchStrings;

		return limitedSearchStrings;
	}	// getSuggestions END

	@Override
	public Set<String> getSuggestions(String searchTerm, EnumState enumState, int returnLimit, String refsetId,List<String> parentId,boolean includeDescendants) {

		Logger logger = LogManager.getLogger(SNOMEDAgent.class);
		Set<String> limitedSearchStrings = new LinkedHashSet<String>();
		if (enumState == null) {
			String message = INVALID_PARAMETER + "\r\n";
			message += "Class Name: " + this.getClass().getName() + "\r\n";
			message += ENUM_STATE + enumState;
			logger.error(LoggerUtility.Exception, message);
			return limitedSearchStrings;
		}

		// BOTH delegates to the state-free overload before the numeric check here; the delegate
		// runs its own check.
		if (EnumState.BOTH == enumState) {
			return getSuggestions(searchTerm, returnLimit, refsetId, parentId, includeDescendants);
			
			}

		try {
			if (null != searchTerm) {
				searchTerm = searchTerm.trim();
				if (!searchTerm.isEmpty()) {
					Long.parseLong(searchTerm);			
					
					return limitedSearchStrings;
				}
			}
		} catch (NumberFormatException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}

		Set<CompositeDescription> allCompDescSet = null;
		List<CompositeDescription> allCompDescSet2 = new ArrayList<CompositeDescription>();

		final int DEFAULT_LIMIT = -1;
		final int DEFAULT_LIMITVAL_FORTOP = 10;

		PropertyReader.loadSystemProperties();
		final int TOP_SUGGESTION_RETURN_LIMIT = Integer
				.parseInt(PropertyReader.getProperty("top.suggest.returnlimit"));

		Map<String, List<String>> params = new HashMap<String, List<String>>();
		
		params.put("SearchTerm", Arrays.asList(searchTerm));
		// Unlike the state-free suggestion overload, this one queries the search agent directly
		// instead of going through search, so the search.returnlimit cut never applies.
		params.put("State", Arrays.asList(enumState.name()));
		params.put("MaxRecords", Arrays.asList(PropertyReader.getProperty("suggest.returnlimit")));
		params.put("refsetId", Arrays.asList(refsetId));
		

		allCompDescSet = searchAgent.search(params,true);

		// If parentId present, return subset of allCompDescSet
		if (parentId != null && !parentId.isEmpty()) {
			allCompDescSet = processForParentIdSearch(allCompDescSet,parentId,includeDescendants);
		}

		allCompDescSet2.addAll(allCompDescSet);

		Collections.sort(allCompDescSet2, new KeyBasedComparator(searchTerm));

		if (DEFAULT_LIMIT >= returnLimit || TOP_SUGGESTION_RETURN_LIMIT < returnLimit) {
			returnLimit = TOP_SUGGESTION_RETURN_LIMIT;
		}
		// CompositeDescription - matching with the search term
		if (null != allCompDescSet2) {
			for (CompositeDescription compDesc : allCompDescSet2) {
				if (limitedSearchStrings.size() < returnLimit) {
					limitedSearchStrings.add(compDesc.getTerm());
				} else
					break;
			}
		} else
			return limitedSearchStrings;

		return limitedSearchStrings;
	}	// getSuggestions END

	@Override
	public Set<String> getSuggestions(String searchTerm, EnumState enumState, List<String> semanticTag, int returnLimit,String refsetId,List<String> parentId,boolean includeDescendants) {

		Logger logger = LogManager.getLogger(SNOMEDAgent.class);
		Set<String> limitedSearchStrings = new LinkedHashSet<String>();
		if (enumState == null) {
			String message = INVALID_PARAMETER + "\r\n";
			message += "Class Name: " + this.getClass().getName() + "\r\n";
			message += ENUM_STATE + enumState;
			logger.error(LoggerUtility.Exception, message);
			return limitedSearchStrings;
		}

		if (semanticTag == null) {
			String message = INVALID_PARAMETER + "\r\n";
			message += "Class Name: " + this.getClass().getName() + "\r\n";
			message += ENUM_SEMANTIC_TAG + semanticTag;
			logger.error(LoggerUtility.Exception, message);
			return limitedSearchStrings;
		}

		// Tags are validated before the numeric term check, so a digits-only term still has its
		// tag list edited in place. An unknown tag gives an empty list, which passes the null
		// check.
		semanticTag = validateSemanticTag(semanticTag);
		if (semanticTag == null)
			return limitedSearchStrings;

		try {
			if (null != searchTerm) {
				searchTerm = searchTerm.trim();
				if (!searchTerm.isEmpty()) {
					Long.parseLong(searchTerm);				
					
					return limitedSearchStrings;
				}
			}
		} catch (NumberFormatException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}

		Set<CompositeDescription> allCompDescSet = null;
		List<CompositeDescription> allCompDescSet2 = new ArrayList<CompositeDescription>();

		final int DEFAULT_LIMIT = -1;
		final int DEFAULT_LIMITVAL_FORTOP = 10;

		PropertyReader.loadSystemProperties();
		final int TOP_SUGGESTION_RETURN_LIMIT = Integer
				.parseInt(PropertyReader.getProperty("top.suggest.returnlimit"));

		Map<String, List<String>> params = new HashMap<String, List<String>>();
		
		params.put("SearchTerm", Arrays.asList(searchTerm));
		params.put("State", Arrays.asList(enumState.name()));
		// A list holding the EnumSemanticTag.ALL value, compared case-sensitively, sends no tag
		// filter; unlike the search overloads there is no early delegation for it.
		if (!semanticTag.contains(EnumSemanticTag.ALL.getValue()))
			params.put("semantictag", semanticTag);
		params.put("MaxRecords", Arrays.asList(PropertyReader.getProperty("suggest.returnlimit")));
		params.put("refsetId", Arrays.asList(refsetId));
		

		allCompDescSet = searchAgent.search(params,true);

		// If parentId present, return subset of allCompDescSet
		if (parentId != null && !parentId.isEmpty()) {
			allCompDescSet = processForParentIdSearch(allCompDescSet,parentId,includeDescendants);
		}

		allCompDescSet2.addAll(allCompDescSet);

		Collections.sort(allCompDescSet2, new KeyBasedComparator(searchTerm));

		if (DEFAULT_LIMIT >= returnLimit || TOP_SUGGESTION_RETURN_LIMIT < returnLimit) {
			returnLimit = TOP_SUGGESTION_RETURN_LIMIT;
		}
		if (null != allCompDescSet2) {
			for (CompositeDescription compDesc : allCompDescSet2) {
				if (limitedSearchStrings.size() < returnLimit) {
					limitedSearchStrings.add(compDesc.getTerm());
				} else
					break;
			}
		} else
			return limitedSearchStrings;

		return limitedSearchStrings;
	}	// getSuggestions END

	@Override
	public Set<String> getSuggestions(String searchTerm, EnumState enumState, List<String> semanticTag, EnumAcceptability enumAcceptability, int returnLimit,String refsetId,List<String> parentId,boolean includeDescendants) {

		Logger logger = LogManager.getLogger(SNOMEDAgent.class);
		Set<String> limitedSearchStrings = new LinkedHashSet<String>();
		if (enumState == null) {
			String message = INVALID_PARAMETER + "\r\n";
			message += "Class Name: " + this.getClass().getName() + "\r\n";
			message += ENUM_STATE + enumState;
			logger.error(LoggerUtility.Exception, message);
			return limitedSearchStrings;
		}

		if (semanticTag == null) {
			String message = INVALID_PARAMETER + "\r\n";
			message += "Class Name: " + this.getClass().getName() + "\r\n";
			message += ENUM_SEMANTIC_TAG + semanticTag;
			logger.error(LoggerUtility.Exception, message);
			return limitedSearchStrings;
		}
		if (enumAcceptability == null) {
			String message = INVALID_PARAMETER + "\r\n";
			message += "Class Name: " + this.getClass().getName() + "\r\n";
			message += ENUM_ACCEPTABILITY + enumAcceptability;
			logger.error(LoggerUtility.Exception, message);
			return limitedSearchStrings;
		}
		// ALL drops the Acceptability key by delegating to the tag overload with the same limit
		// and filters.
		if (EnumAcceptability.ALL == enumAcceptability) {
			return getSuggestions(searchTerm, enumState, semanticTag, returnLimit, refsetId,parentId,includeDescendants);
		}

		semanticTag = validateSemanticTag(semanticTag);
		if (semanticTag == null)
			return limitedSearchStrings;

		// Unlike the other overloads, the term is not trimmed and must not be null before this
		// digits-only check.
		if (searchTerm.matches(RANGE)) {
			return limitedSearchStrings;
		}

		Set<CompositeDescription> allCompDescSet = null;
		List<CompositeDescription> allCompDescSet2 = new ArrayList<CompositeDescription>();

		final int DEFAULT_LIMIT = -1;
		final int DEFAULT_LIMITVAL_FORTOP = 10;

		PropertyReader.loadSystemProperties();
		final int TOP_SUGGESTION_RETURN_LIMIT = Integer
				.parseInt(PropertyReader.getProperty("top.suggest.returnlimit"));

		Map<String, List<String>> params = new HashMap<String, List<String>>();
		
		params.put("SearchTerm", Arrays.asList(searchTerm));
		params.put("State", Arrays.asList(enumState.name()));
		if (!semanticTag.contains(EnumSemanticTag.ALL.getValue()))
			params.put("semantictag", semanticTag);
		
		// Acceptability is sent by enum name; the sorting and cut below follow the same rules as
		// the other suggestion overloads.
		params.put("Acceptability", Arrays.asList(enumAcceptability.name()));
		params.put("MaxRecords", Arrays.asList(PropertyReader.getProperty("suggest.returnlimit")));
		params.put("refsetId", Arrays.asList(refsetId));
		

		allCompDescSet = searchAgent.search(params,true);

		// If parentId present, return subset of allCompDescSet
		if (parentId != null && !parentId.isEmpty()) {
			allCompDescSet = processForParentIdSearch(allCompDescSet,parentId,includeDescendants);
		}

		allCompDescSet2.addAll(allCompDescSet);

		Collections.sort(allCompDescSet2, new KeyBasedComparator(searchTerm));

		if (DEFAULT_LIMIT >= returnLimit || TOP_SUGGESTION_RETURN_LIMIT < returnLimit) {
			returnLimit = TOP_SUGGESTION_RETURN_LIMIT;
		}

		// CompositeDescription - matching with the search term
		if (null != allCompDescSet2) {
			for (CompositeDescription compDesc : allCompDescSet2) {
				if (limitedSearchStrings.size() < returnLimit) {
					limitedSearchStrings.add(compDesc.getTerm());
				} else
					break;
			}
		} else
			return limitedSearchStrings;

		return limitedSearchStrings;
	}	// getSuggestions END

	@Override
	public String getHierarchy(String sourceUMLSId, String relationId, String destUMLSId) throws SQLException {
		Logger logger = LogManager.getLogger(SNOMEDAgent.class);
		
		// A null source id returns null without touching the database; relationId and destUMLSId
		// are passed on unchecked.
		if (null == sourceUMLSId) {
			return null;
		}
		String tmClinicalCode = null;
		try {
			// A QueryManager is created per call. Every failure, SQLException included, is logged
			// and turns into null, so the SQLException in the signature is not raised from here.
			QueryManager queryManager = new QueryManager();
			tmClinicalCode = queryManager.getHierarchy(sourceUMLSId, relationId, destUMLSId);
		} catch (SQLException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		} catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}

		return tmClinicalCode;
	}	// getHierarchy END

	@Override
	public Set<Concept> getAllDescendantConcepts(String rtId) {
		
		Logger logger = LogManager.getLogger(SNOMEDAgent.class);
		 
		// Null or non-digit ids return an immutable empty set without a lookup.
		if (rtId == null || !rtId.matches(RANGE)) {
			return Collections.emptySet();
		}
		
		// Starts as the immutable empty set, which is what a failed lookup returns; callers in
		// this class only read the result.
		Set<Concept> descArray = Collections.emptySet();
		try {
				descArray = searchAgent.searchTC(rtId);		
		
		} catch (ParseException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		} catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}
		return descArray;
	}

	/**
	 * Keeps the first description of each concept in iteration order. Later descriptions of the
	 * same concept are kept only when their hierarchy differs, ignoring case, from that first
	 * one's. Example: a concept with descriptions in "disorder", "disorder" and "finding" yields
	 * two entries. Every description's hierarchy must be non-null.
	 */
	private Set<CompositeDescription> processForGroupByConcept(Set<CompositeDescription> allCompDescSet) {

		Set<CompositeDescription> updatedAllCompDescSet = new LinkedHashSet<CompositeDescription>();
		// The list records concept ids already seen, in first-seen order; the map keeps each
		// concept's first description so later ones can be compared by hierarchy.
		ArrayList<String> conceptIdList = new ArrayList<String>();
		Map<String,CompositeDescription> groupByConceptMap = new HashMap<String,CompositeDescription>();	

		for (CompositeDescription desc : allCompDescSet) {
			
				if (!conceptIdList.contains(desc.getConceptId())) {
					updatedAllCompDescSet.add(desc);
					conceptIdList.add(desc.getConceptId());
					groupByConceptMap.put(desc.getConceptId(),desc);
				}
				else{
					if(!desc.getHierarchy().equalsIgnoreCase(groupByConceptMap.get(desc.getConceptId()).getHierarchy()))
					updatedAllCompDescSet.add(desc);
				}
		}
		return updatedAllCompDescSet;
	}	// processForGroupByConcept END

	/**
	 * Removes entries from the given set through its iterator and returns that same set. The
	 * caller's set is changed, and it must be mutable. Descendants of all listed parents are
	 * merged into one id set first. An empty or null parent list returns an immutable empty set,
	 * not the input.
	 */
	private Set<CompositeDescription> processForParentIdSearch(Set<CompositeDescription> allCompDescSet, List<String> parentId, boolean includeDescendants) {
		if (parentId != null && !parentId.isEmpty()) {
			// Get the descendants
			Set<Concept> descendantSet = new LinkedHashSet<Concept>();
			for (String conceptId : parentId) {
				// Each parent is expanded through getAllDescendantConcepts, so a non-digit parent
				// id contributes nothing, and descendants shared by several parents merge in the
				// set.
				descendantSet.addAll(getAllDescendantConcepts(conceptId));
			}
			Set<String> descendantIdSet = new LinkedHashSet<String>();
			for (Concept descendant : descendantSet) {
				descendantIdSet.add(descendant.getId());
			}
			for (Iterator<CompositeDescription> descIter = allCompDescSet.iterator(); descIter.hasNext();) {
				CompositeDescription compDesc = descIter.next();
				String conceptId = compDesc.getConceptId();
				// includeDescendants false keeps only descriptions whose concept is a descendant;
				// true removes those and keeps the rest. Example: descendants {A, B} and results
				// for A and C: false leaves A, true leaves C.
				if (!descendantIdSet.contains(conceptId) &&  !includeDescendants)
					descIter.remove();
				else if (descendantIdSet.contains(conceptId) && includeDescendants)
					descIter.remove();
			}
			return allCompDescSet;
		} else
			return Collections.emptySet();
	}	// processForParentIdSearch END
	
	/**
	 * Same in-place filtering as processForParentIdSearch, applied to relationships by their
	 * source concept id. Every relationship needs a non-null source concept.
	 */
	private List<Relationship> processForParentIdSearchForRelationship(List<Relationship> allCompDescSet, List<String> parentId, boolean includeDescendants) {
		if (parentId != null && !parentId.isEmpty()) {
			// Get the descendants
			Set<Concept> descendantSet = new LinkedHashSet<Concept>();
			for (String conceptId : parentId) {
				descendantSet.addAll(getAllDescendantConcepts(conceptId));
			}
			      
			Set<String> descendantIdSet = new LinkedHashSet<String>();

			for (Concept descendant : descendantSet) {
				descendantIdSet.add(descendant.getId());
			}
			
			// The list must allow iterator removal; an immutable list would make the first removal
			// throw UnsupportedOperationException.
			for (Iterator<Relationship> descIter = allCompDescSet.iterator(); descIter.hasNext();) {
				Relationship compDesc = descIter.next();
					String conceptId = compDesc.getSourceConcept().getId();
					
					if (!descendantIdSet.contains(conceptId) &&  !includeDescendants){
						
						descIter.remove();
					}	
					else if (descendantIdSet.contains(conceptId) && includeDescendants){
						
						descIter.remove();
					}	
				
			}
			return allCompDescSet;
		} else
			return Collections.emptyList();
	}

	
	
	@Override
	public void init() {
		// Defaults come from EnumProperties; each limit default must parse as an integer, or this
		// call throws NumberFormatException before any property is written.
		init(EnumProperties.DATA_PATH.getValue(), EnumProperties.ERROR_LOG_PATH.getValue(), Integer.parseInt(EnumProperties.SEARCH_RETURNLIMIT_VAL.getValue()),
				Integer.parseInt(EnumProperties.SUGGEST_RETURNLIMIT_VAL.getValue()),
				Integer.parseInt(EnumProperties.TOP_SUGGEST_RETURNLIMIT_VAL.getValue()));
	} // init END

	@Override
	public void init(String datafilepath, String configfilepath, Integer returnlimit, Integer suggestreturnlimit,
			Integer topsuggestreturnlimit) {

		PropertyReader.loadSystemProperties();
		if (null == datafilepath)
			datafilepath = EnumProperties.DATA_PATH.getValue();
		File dataDir = new File(datafilepath);
		// A path that does not exist is stored in its absolute form; an existing path is stored as
		// given, which may be relative. The folder is not created here.
		if (!dataDir.exists())
			datafilepath = dataDir.getAbsolutePath();
		PropertyReader.setProperty("data.directory", datafilepath);

		if (null == configfilepath)
			configfilepath = EnumProperties.ERROR_LOG_PATH.getValue();
		File configuration = new File(configfilepath);
		if (!configuration.exists())
			configfilepath = configuration.getAbsolutePath();
		PropertyReader.setProperty("log.directory", configfilepath);
		// The log folder is also exported as the JVM system property error_log_dir.
		System.setProperty("error_log_dir", configfilepath);

		// These three keys are the ones the search and suggestion methods parse with
		// Integer.parseInt; a null argument writes the EnumProperties default instead.
		if (null == returnlimit)
			PropertyReader.setProperty("search.returnlimit", EnumProperties.SEARCH_RETURNLIMIT_VAL.getValue());
		else
			PropertyReader.setProperty("search.returnlimit", Integer.toString(returnlimit));

		if (null == suggestreturnlimit)
			PropertyReader.setProperty("suggest.returnlimit", EnumProperties.SUGGEST_RETURNLIMIT_VAL.getValue());
		else
			PropertyReader.setProperty("suggest.returnlimit", Integer.toString(suggestreturnlimit));

		if (null == topsuggestreturnlimit)
			PropertyReader.setProperty("top.suggest.returnlimit", EnumProperties.TOP_SUGGEST_RETURNLIMIT_VAL.getValue());
		else
			PropertyReader.setProperty("top.suggest.returnlimit", Integer.toString(topsuggestreturnlimit));
	} // init END


	@Override
	public boolean createSNOMEDdb(String snomedPath, boolean index) {
		Logger logger = LogManager.getLogger(SNOMEDAgent.class);
		// With index false nothing is read or built and false is returned.
		if (!index) {
			return false;
		}

		LuceneSearchAgent luceneSearchAgent = ((LuceneSearchAgent) searchAgent);
		String conceptFile = null;
		String descriptionFile = null;
		String crelFile = null;
		String refsetFile = null;
		String textDescript=null;
		String concreteRelSntFile = null;
        
		PropertyReader.loadSystemProperties();

		File snomedFolder = new File(snomedPath);
		if (!snomedFolder.exists()) {
			logger.error(LoggerUtility.ConsoleWithException, WRONG_DIRECTORY_PROVIDED_FOR_SNOMED_CT_RELEASE_FILES);
			return false;
		}
		// Files are found by name inside the Terminology subfolder; a missing subfolder gives null
		// and fails the call.
		File[] terminologyList = new File(snomedPath + File.separator + TERMINOLOGY).listFiles();
		if (terminologyList == null) {
			logger.error(LoggerUtility.ConsoleWithException, WRONG_DIRECTORY_PROVIDED_FOR_SNOMED_CT_RELEASE_FILES);
			return false;
		}
		for (File terminologyFile : terminologyList) {
			// Names must match from their first character, so prefixed names are not found here,
			// unlike in createExtensiondb. If several files match a pattern the last one listed
			// wins, and listFiles gives no set order.
			if (terminologyFile.getName().matches("sct2_Concept(.*)")) {
				conceptFile = terminologyFile.getAbsolutePath();
			}
			if (terminologyFile.getName().matches("sct2_Description(.*)")) {
				descriptionFile = terminologyFile.getAbsolutePath();
			}
			// A RelationshipConcreteValues file would also match "sct2_Relationship(.*)". The else
			// keeps it from being taken as the relationship file, and it is used only when it has
			// at least one data row.
			if (terminologyFile.getName().matches("sct2_RelationshipConcreteValues(.*)")) {
				if (RF2FileHasRecords(terminologyFile)) {
					concreteRelSntFile = terminologyFile.getAbsolutePath();
				
			}
			} else {
				if (terminologyFile.getName().matches("sct2_Relationship(.*)")) {
					crelFile = terminologyFile.getAbsolutePath();
				}
				if (terminologyFile.getName().matches("sct2_TextDefinition(.*)")) {
					textDescript = terminologyFile.getAbsolutePath();
				}
				
			}
				
			
		}
		File[] LngRefSetList = new File(
				snomedPath + File.separator + REFSET + File.separator + "Language").listFiles();
		// Refset/Language must exist, since listFiles returns null for a missing directory and
		// this loop would then throw.
		for (File file : LngRefSetList) {
			if (file.getName().matches(DER2_C_REFSET)) {
				refsetFile = file.getAbsolutePath();
			}
		}
		// Text definitions and concrete values are optional and may stay null; the other four
		// files are required.
		if (conceptFile == null || descriptionFile == null || crelFile == null || refsetFile == null) {
			logger.error(LoggerUtility.ConsoleWithException, WRONG_DIRECTORY_PROVIDED_FOR_SNOMED_CT_RELEASE_FILES);
			return false;
		}
		logger.info(LoggerUtility.ConsoleWithLog, PLEASE_WAIT_FOR_DB_CREATION);
		QueryManager queryManager = new QueryManager();
		try {
			// The steps run in order: load the tables, build the closure table from the same
			// relationship file, delete the data directory, then rebuild the Lucene index. A
			// failed delete returns false with the database already loaded.
			queryManager.createSNOMEDdb(conceptFile, descriptionFile, crelFile, refsetFile,textDescript, concreteRelSntFile);
			ClosureBuilderAgent closureBuilderAgent = new ClosureBuilderAgent();
			closureBuilderAgent.setrelFile(crelFile);
			closureBuilderAgent.buildClosureTable(false);
			logger.info(LoggerUtility.ConsoleWithLog, DATABASE_CREATED_SUCCESSFULLY);
			boolean detSts = luceneSearchAgent.deleteDataDirectory(PropertyReader.getProperty("data.directory"));
			if(!detSts) return false;

			boolean isSnomedDb = true;
			// The last createIndex argument is true only when a concrete-values file with data
			// rows was found.
			if(concreteRelSntFile==null) {
				// The index call gets no refset id and no module set; its third argument is the
				// literal true.
				isSnomedDb = luceneSearchAgent.createIndex(null, null, isSnomedDb, false);
			}else {
				isSnomedDb = luceneSearchAgent.createIndex(null, null, isSnomedDb, true);
				
			}
			if (isSnomedDb) {
				logger.info(LoggerUtility.ConsoleWithLog, ALL_INDEX_GENERATION_FINISHED);
			}
			return isSnomedDb;

		} catch (SecurityException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		} catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}
		return false;
	} // createSNOMEDdb END

	@Override
	public boolean createRefsetdb(String refsetPath, boolean index) {
		Logger logger = LogManager.getLogger(SNOMEDAgent.class);
		if (!index) {
			return false;
		}

		String mappedConcept = null;
		String time = null;
		Set<String> moduleSet = new LinkedHashSet<>();
		LuceneSearchAgent luceneSearchAgent = ((LuceneSearchAgent) searchAgent);

		File refsetFile = new File(refsetPath);
		if (!refsetFile.exists()) {
			logger.error(LoggerUtility.ConsoleWithException, "{}{}", WRONG_PATH_PROVIDED_FOR_REFSET_FILE, refsetPath);
			return false;
		}
		// A name that does not match DER2_C_REFSET returns false without a log message.
		if (!refsetFile.getName().matches(DER2_C_REFSET)) {
			return false;
		}

		QueryManager queryManager = new QueryManager();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(refsetFile));
			reader.readLine();
			// A file with no data row makes readLine return null and split throw; the catch below
			// turns that into false.
			String[] readValue = reader.readLine().split("\t");
			String refsetId = readValue[4];
			String line = null;
			
			// The first data row was consumed for the refset id, so this loop samples column index
			// 3 from data rows 2 to 16 only; a file with one data row leaves moduleSet empty.
			for (int i = 0; i < 15; i++) {
				line = reader.readLine();
				if(line ==null) 
					break;
				readValue = line.split("\t");
				time = readValue[3];
				moduleSet.add(time);
			}
			reader.close();
			
			logger.info(LoggerUtility.ConsoleWithLog, "Please wait for refset db creation : {}", refsetId);
			queryManager.createRefsetdb(refsetId, refsetFile.getAbsolutePath(), moduleSet);
			logger.info(LoggerUtility.ConsoleWithLog, "Refset database created successfully.");

			luceneSearchAgent.checkIndex(refsetId);
			// The assignments inside the call only supply the literals true and false as
			// arguments. The variable ends up holding whatever createIndex returns.
			boolean isRefsetIndex = luceneSearchAgent.createIndex(refsetId, null, isRefsetIndex = true,
					isRefsetIndex = false);
			if (isRefsetIndex) {
				logger.info(LoggerUtility.ConsoleWithLog, ALL_INDEX_GENERATION_FINISHED);
			}
			return isRefsetIndex;

		} catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
				}
			}
		}
		return false;
	}
	
	/**
	 * Module ids are sampled only from the first file: up to 15 rows after the header, column
	 * index 3. They go into the caller's set, which later feeds createIndex. Each file's refset id
	 * comes from its first data row, column index 4. The first missing or unreadable file returns
	 * false, and files loaded before it stay loaded. An empty list returns false.
	 */
	private boolean createRefsetdbAndModuleSet(List<String> refsetFileList,Set<String> moduleSet,boolean isCRefset) {
		Logger logger = LogManager.getLogger(SNOMEDAgent.class);
		String line = null;
		String time = null;
		String[] readValue;
		BufferedReader reader;
		QueryManager queryManager = new QueryManager();
		
		if (refsetFileList.isEmpty()) return false;

		try {
			// The first file is opened before the existence checks in the loop below, so a missing
			// first file fails here through the catch.
			reader = new BufferedReader(new FileReader(refsetFileList.get(0)));
			reader.readLine();
			for (int i = 0; i < 15; i++) {
               	line = reader.readLine();
                if (line == null) 
                     break;
                readValue = line.split("\t");
                time = readValue[3];
                moduleSet.add(time);
			}
			reader.close();
		}catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return false;
		}

		for (String refsetPath : refsetFileList) {
			File refsetFile = new File(refsetPath);
			if (!refsetFile.exists()) {
				logger.error(LoggerUtility.ConsoleWithException, "{}{}", WRONG_PATH_PROVIDED_FOR_REFSET_FILE, refsetPath);
				return false;
			}
			try {
				reader = new BufferedReader(new FileReader(refsetFile));
				reader.readLine();
				readValue = reader.readLine().split("\t");
				String refsetId = readValue[4];
				reader.close();

				// isCRefset picks the QueryManager method, and every file in one list goes to the
				// same one.
				if (!isCRefset) {
					queryManager.createRefsetdb(refsetId, refsetFile.getAbsolutePath(), moduleSet);
				}else {
					queryManager.createcRefsetdb(refsetId, refsetFile.getAbsolutePath(), moduleSet);
				}


			} catch (Exception e) {
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
				return false;
			}
		}
		return true;

	}

	
	
	@Override
	public boolean createExtensiondb(String extensionPath, boolean index) {
		Logger logger = LogManager.getLogger(SNOMEDAgent.class);
		if (!index) {
			return false;
		}

		LuceneSearchAgent luceneSearchAgent = ((LuceneSearchAgent) searchAgent);
		Set<String> moduleSet = new LinkedHashSet<String>();
		String conceptFile = null;
		String descriptionFile = null;
		String cRelConcreteFile = null;
		String relationshipFile = null;
		String activeRefsetFile = null;
		String line = null;

		PropertyReader.loadSystemProperties();

		if (!new File(extensionPath).exists()) {
			logger.error(LoggerUtility.ConsoleWithException, WRONG_DIRECTORY_PROVIDED_FOR_SNOMED_CT_EXTENSION_RELEASE_FILES);
			return false;
		}
		File[] terminologyList = new File(extensionPath + File.separator + TERMINOLOGY).listFiles();
		if (terminologyList == null) {
			logger.error(LoggerUtility.ConsoleWithException, WRONG_DIRECTORY_PROVIDED_FOR_SNOMED_CT_EXTENSION_RELEASE_FILES);
			return false;
		}
		for (File file : terminologyList) {
			// The leading ".*" lets names with any prefix match; as elsewhere, the last matching
			// file listed wins.
			if (file.getName().matches(".*sct2_Concept(.*)")) {
				conceptFile = file.getAbsolutePath();
			}
			if (file.getName().matches(".*sct2_Description(.*)")) {
				descriptionFile = file.getAbsolutePath();
			}
			// As in createSNOMEDdb, the else keeps the concrete-values file from being picked as
			// the relationship file. The leading ".*" lets prefixed extension file names match.
			if (file.getName().matches(".*sct2_RelationshipConcreteValues(.*)")) {
				if (RF2FileHasRecords(file)) {
					cRelConcreteFile = file.getAbsolutePath();
				
			}
			} else {
				if (file.getName().matches(".*sct2_Relationship(.*)")) {
					relationshipFile = file.getAbsolutePath();
				
			}
				
		}}
		// As in createSNOMEDdb, Refset/Language must exist, because a null listing makes the loop
		// throw outside any try.
		File[] LngRefSetList = new File(
				extensionPath + File.separator + REFSET + File.separator + "Language").listFiles();
		for (File file : LngRefSetList) {
			if (file.getName().matches(DER2_C_REFSET)) {
				activeRefsetFile = file.getAbsolutePath();
			}
		}
		// Unlike createSNOMEDdb, no text definition file is looked for, and the concrete values
		// file is optional.
		if (conceptFile == null || descriptionFile == null || relationshipFile == null || activeRefsetFile == null) {
			logger.error(LoggerUtility.ConsoleWithException, WRONG_DIRECTORY_PROVIDED_FOR_SNOMED_CT_EXTENSION_RELEASE_FILES);
			return false;
		}
		
		//The set of moduleids in the Extension is collected.
		BufferedReader reader;
		try {
			// Module ids are sampled from up to 15 concept rows after the header, column index 3.
			// The same set goes to createExtensiondb, to the base createIndex call and to
			// addExtensionDetailsForIndexing.
			reader = new BufferedReader(new FileReader(conceptFile));
			reader.readLine();
			for (int i = 0; i < 15; i++) {
				line = reader.readLine();
				if(line ==null) break;
				moduleSet.add(line.split("\t")[3]);
			}
			reader.close();
		}catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return false;
		}
		
		
		logger.info(LoggerUtility.ConsoleWithLog, PLEASE_WAIT_FOR_DB_CREATION);
		QueryManager queryManager = new QueryManager();
		try {
			queryManager.createExtensiondb(moduleSet, conceptFile, descriptionFile, relationshipFile, activeRefsetFile, cRelConcreteFile);
		} catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return false;
		}

		List<String> refsetPathList = new ArrayList<String>();
		List<String> cRefsetPathList = new ArrayList<String>();
		List<String> skipRefsetPathList = new ArrayList<String>();
		LinkedHashSet<String> refsetmoduleSet = new LinkedHashSet<>();
		LinkedHashSet<String> cRefsetmoduleSet = new LinkedHashSet<>();
		// Refset/Content must exist: a null listing makes the loop below throw inside the try, and
		// the call returns false after the extension tables were loaded.
		File[] contentFiles = new File(extensionPath + File.separator + REFSET + File.separator + "Content").listFiles();
		try {
			for (File file : contentFiles) {
				// Plain der2_Refset_ files must be tested first. DER2_C_REFSET also matches them
				// because [sci]* may be empty, so swapping the branches would file every simple
				// refset as a c-refset.
				if (file.getName().matches(".*der2_Refset_(.*)")) {
					// refsets
					if(RF2FileHasRecords(file)) {
						refsetPathList.add(file.getAbsolutePath());
					}else skipRefsetPathList.add(file.getName());
				} else if (file.getName().matches(DER2_C_REFSET)) {
					// c-refsets
					if(RF2FileHasRecords(file)) {
						cRefsetPathList.add(file.getAbsolutePath());
					}else skipRefsetPathList.add(file.getName());
				} 
			}
			if(skipRefsetPathList != null)
				for (String pathName : skipRefsetPathList) {	
					logger.info(LoggerUtility.ConsoleWithLog, "Skipped RefestFile : {}", pathName);
				}
			if( (!refsetPathList.isEmpty()) && (refsetPathList != null)) {
				// Plain refsets are loaded before c-refsets here. Each kind keeps its own module
				// set, filled from its own first file and passed to its own createIndex call.
				if (!createRefsetdbAndModuleSet(refsetPathList,refsetmoduleSet,false)) {
					return false;
				}
			}
			if(!cRefsetPathList.isEmpty()) {
				if (!createRefsetdbAndModuleSet(cRefsetPathList,cRefsetmoduleSet,true)) {
					return false;
				}
			}
//----TCRelationship Deleting---
			ClosureBuilderAgent closureBuilderAgent = new ClosureBuilderAgent();
			String relTmpTableName = queryManager.exportRelationshipTableAndDeleteTCTable();
			// "Error" is the sentinel the export returns on failure. Without this check the
			// closure builder would be pointed at that string as a file name.
			if(relTmpTableName.equals("Error")) {
				logger.error(LoggerUtility.Exception, "Error creating temporary file");
				return false;
			}
			// The closure table is rebuilt from the exported relationship rows, so it covers base
			// and extension together. The temporary export is removed afterwards.
			closureBuilderAgent.setrelFile(relTmpTableName);
			closureBuilderAgent.buildClosureTable(true);
			queryManager.deleteRelationshipTempFile(relTmpTableName);
			logger.info(LoggerUtility.ConsoleWithLog, DATABASE_CREATED_SUCCESSFULLY);
//----TCRelationship Deleting END---
			
		} catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return false;
		}

		// The index step runs only when checkIndex reports true for all three base indexes.
		// Otherwise the database work above stays done but false is returned.
		if (luceneSearchAgent.checkIndex("SnoIndex") && luceneSearchAgent.checkIndex("RelIndex") && luceneSearchAgent.checkIndex("TCIndex")) {
			boolean isExtensionIndex = true;
			if(cRelConcreteFile==null) {
				// The module set sampled from the concept file goes to createIndex here; the last
				// argument again flags a concrete values file with data rows.
				isExtensionIndex = luceneSearchAgent.createIndex(null, moduleSet, isExtensionIndex, false);
			}else {
				isExtensionIndex = luceneSearchAgent.createIndex(null, moduleSet, isExtensionIndex, true);
				
			}
			
			if ((!cRefsetPathList.isEmpty())) {
				// The && short-circuits, so once one index step has failed the later createIndex
				// calls are not made at all.
				isExtensionIndex = (isExtensionIndex && luceneSearchAgent.createIndex("der2_crefset", cRefsetmoduleSet, false, false));
			}
			if ((!refsetPathList.isEmpty())) {
				isExtensionIndex = (isExtensionIndex && luceneSearchAgent.createIndex("der2_refset", refsetmoduleSet, false, false));
			}

			if (isExtensionIndex) {
				// Module ids are recorded only after every index step has succeeded.
				luceneSearchAgent.addExtensionDetailsForIndexing(moduleSet);
				logger.info(LoggerUtility.ConsoleWithLog, ALL_INDEX_GENERATION_FINISHED);
			}
			return isExtensionIndex;
		}
		return false;
	} // createExtensiondb END

	@Override
	public Set<String> getSemanticTags() {
		Logger logger = LogManager.getLogger(SNOMEDAgent.class);

		// The flag is read once: when set, tags are reloaded and the flag cleared; otherwise the
		// shared cache is used unless it is empty. A failure returns an immutable empty set and
		// leaves the cache as it was.
		boolean flagval = updateSematicTag;
		try {
			if (flagval) {
				semanticTagSet = searchAgent.getSemanticTags();
			    updateSematicTag = false;
			} else if (null == semanticTagSet || semanticTagSet.isEmpty()) {
				semanticTagSet = searchAgent.getSemanticTags();
			}
		} catch (IOException | org.apache.lucene.queryparser.classic.ParseException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return Collections.emptySet();
		}catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return Collections.emptySet();
		}
		return semanticTagSet;
	} // getSemanticTags END
	
	@Override
	public List<String> getRelationShipType() {
		Logger logger = LogManager.getLogger(SNOMEDAgent.class);

		try {
			// Nothing is cached here: every call asks the search agent. On failure an empty list
			// is returned, and getRelations and getConcepts store it in the static field, so no
			// loaded type matches until a later call succeeds.
			relationTypeSet = searchAgent.getRelationType();
		} catch (IOException | org.apache.lucene.queryparser.classic.ParseException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return Collections.emptyList();
		}
		return relationTypeSet;
	} // getRelationType END

	/**
	 * Edits the caller's list in place: empty strings are removed, and the pair "snomed rt" +
	 * "ctv3" is merged into one "snomed rt+ctv3" entry. When an edit is needed the list must
	 * support remove and add, which a list from Arrays.asList does not. A null element throws at
	 * isEmpty. Any tag not in the known set, other than "all" in any case, is logged and an empty
	 * list is returned. Example: ["disorder", "", "snomed rt", "ctv3"] becomes ["disorder",
	 * "snomed rt+ctv3"].
	 */
	private List<String> validateSemanticTag(List<String> semanticTag) {
		Logger logger = LogManager.getLogger(SNOMEDAgent.class);
		PropertyReader.loadSystemProperties();

		for (Iterator<String> iter = semanticTag.iterator(); iter.hasNext(); ) {
		    String tag = iter.next();
		    if (tag.isEmpty()) {
		        iter.remove();
		    } else {
		        String tagName = tag.toString().trim().toLowerCase();
		    }
		}
		Set<String> semTag = getSemanticTags();
		// The merge runs before the membership check, so the pair is checked as the combined tag,
		// not as two separate tags.
		if ((semanticTag.contains(SNOMED_RT) && semanticTag.contains("ctv3"))) {
			semanticTag.remove(SNOMED_RT);
			semanticTag.remove("ctv3");
			semanticTag.add("snomed rt+ctv3");
		}
		if (!semTag.containsAll(semanticTag)) {
			for (String tagName : semanticTag) {
				if (!semTag.contains(tagName) && !tagName.equalsIgnoreCase("all")) {
					String message = INVALID_PARAMETER + "\r\n";
					message += "Class Name: " + this.getClass().getName() + "\r\n";
					message += "semantictag:" + tagName;
					logger.error(LoggerUtility.Exception, message);
					return Collections.emptyList();
				}
			}
		}
		return semanticTag;
	}

	@Override
	public List<List<String>> getLangRefset() {

		// Filled only when empty, in EnumLangRefset declaration order. The shared static list
		// itself is returned, so every caller sees, and can change, the same object.
		if (langRefset.isEmpty()) {
			List<String> langRefsetdetails = null;
			for (EnumLangRefset list : EnumLangRefset.values()) {
				langRefsetdetails = new ArrayList<String>();
				langRefsetdetails.add(list.getId());
				langRefsetdetails.add(list.getValue());
				langRefset.add(langRefsetdetails);
			}
		}
		return langRefset;
	}
	@Override
	public boolean createSimpleMapdb(String simpleMapPath, boolean index)  {

		Logger logger = LogManager.getLogger(SNOMEDAgent.class);
		if (!index) {
			return false;
		}

		String refsetFile = null;
		Set<String> moduleSet = new LinkedHashSet<>();
		String time = null;
		LuceneSearchAgent luceneSearchAgent = ((LuceneSearchAgent) searchAgent);

		File refsetFolder = new File(simpleMapPath);
		if (!refsetFolder.exists()) {
			logger.error(LoggerUtility.ConsoleWithException, "{}{}", WRONG_PATH_PROVIDED_FOR_SIMPLE_MAP_REFSET_FILE, simpleMapPath);
			return false;
		}

		// A folder is searched under Refset/Map for the last matching SimpleMap file; a file path
		// is accepted directly if its own name matches.
		if (refsetFolder.isDirectory()) {
			File[] refsetfileList = new File(
					refsetFolder + File.separator + "Refset" + File.separator + "Map").listFiles();
			if (refsetfileList==null) {
				logger.error(LoggerUtility.ConsoleWithException, "{}{}", WRONG_PATH_PROVIDED_FOR_SIMPLE_MAP_REFSET_FILE, simpleMapPath);
				return false;
			}
			for (File refsetFiles : refsetfileList) {
				if (refsetFiles.getName().matches(".*der2_sRefset_SimpleMap(.*)")) {
					refsetFile = refsetFiles.getAbsolutePath();
				}
			}
		} else if (refsetFolder.isFile()) {
			if (refsetFolder.getName().matches(".*der2_sRefset_SimpleMap(.*)")) {
				refsetFile = refsetFolder.getAbsolutePath();
			}
		}
		QueryManager queryManager = new QueryManager();
		try {
			if (null == refsetFile) {
				logger.error(LoggerUtility.ConsoleWithException, "{}{}", WRONG_PATH_PROVIDED_FOR_SIMPLE_MAP_REFSET_FILE, simpleMapPath);
				return false;
			}
			String refsetId=null;
			BufferedReader reader=null;
			try {
				reader = new BufferedReader(new FileReader(refsetFile));
				reader.readLine();
				// Only the first data row is read; its column index 3 becomes the single module id
				// passed to createIndex later.
				String line = reader.readLine();
				reader.close();
				if (line == null) {
					logger.error(LoggerUtility.ConsoleWithException, "Simple Map Refset file is empty");
					return false;
				}
				time = line.split("\t")[3];
				moduleSet.add(time);
				refsetId = line.split("\t")[3];
			}catch (Exception e) {
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
				return false;
			}
			
			logger.info(LoggerUtility.ConsoleWithLog, "Please wait for simple map db creation... ");
			boolean sts = queryManager.createSimpleMapdb(refsetId, refsetFile);
			if(!sts) {
				// Looks up a name for the error message: the term (column index 7) of the first
				// description whose concept id (column index 4) equals refsetId. The thrown
				// exception is caught below, so the method still returns false.
				String extnSnoID = null;
				// When simpleMapPath names a file, this listing is null and the loop throws; the
				// outer catch still ends the call with false.
				File[] terminologyList = new File(refsetFolder + File.separator + TERMINOLOGY).listFiles();
				for (File terminologyFile : terminologyList) {
					if (terminologyFile.getName().matches("sct2_Description(.*)")) {
						extnSnoID = terminologyFile.getAbsolutePath();
					}
				}
				String extnSnoName= null;
				if(extnSnoID !=null) {
					try {
						reader = new BufferedReader(new FileReader(extnSnoID));
						reader.readLine();
						String line = null;
						while ((line = reader.readLine()) != null) {
							if (line.split("\t")[4].equals(refsetId)) {
								extnSnoName = line.split("\t")[7];
							break;}
						}
						reader.close();

					}catch (Exception e) {
						logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
					}
				}
				String message="SNOMED CT Extension database was not being created, please configure respective Extension then configure SimpleMapRefset "
						+ (extnSnoName!=null?", Extension name to be configure : "+extnSnoName:"") ;
				logger.error(LoggerUtility.ConsoleWithException, message);
				throw new Exception(message);
			}
			
			logger.info(LoggerUtility.ConsoleWithLog, "simple map database created successfully.");
			luceneSearchAgent.checkIndex("SimpleMapIndex");
			// The index is built from the one-entry module set; its third argument is true here,
			// unlike the refset indexes in createExtensiondb.
			boolean isSimpleMapRefsetIndex = luceneSearchAgent.createIndex("der2_refset_simplemap", moduleSet, true, false);
			if (isSimpleMapRefsetIndex) {
				logger.info(LoggerUtility.ConsoleWithLog, ALL_INDEX_GENERATION_FINISHED);
			}
			return isSimpleMapRefsetIndex;
		} catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}
		return false;
	}

	@Override
	public SimpleMapRefsetResult searchSimpleMap(String refsetConceptId)  {

		Logger logger = LogManager.getLogger(SNOMEDAgent.class);
		if (refsetConceptId != null) {
			try {
				SimpleMapRefsetResult result = searchAgent.searchSimpleMap(refsetConceptId);
				// A missing or NO_MAP_FOUND result, in any case, is replaced by a fresh
				// NO_MAP_FOUND result carrying the parsed id; a non-numeric id makes parseLong
				// throw, and the catch returns null.
				if (result == null || "NO_MAP_FOUND".equalsIgnoreCase(result.getMapStatus())) {
					SimpleMapRefsetResult simpleMapRefsetResult = new SimpleMapRefsetResult();
					simpleMapRefsetResult.setConceptId(Long.parseLong(refsetConceptId));
					simpleMapRefsetResult.setMapStatus("NO_MAP_FOUND");
					return simpleMapRefsetResult;

				}
				return result;
			} catch (ParseException | IOException e) {
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			} catch (Exception e) {
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			}
		}
		return null;
	}

	@Override
	public Set<RelationshipTC> getIsARelationshipsWithCount(String relId) {
		Logger logger = LogManager.getLogger(SNOMEDAgent.class);
		PropertyReader.loadSystemProperties();

		Set<RelationshipTC> relationshipSet = null;

		// A bad id gives an immutable empty set, while a lookup failure gives null, so callers
		// must handle both.
		if (relId == null || !relId.matches(RANGE)) {
			return Collections.emptySet();
		}
		try {
			relationshipSet = searchAgent.getIsARelationshipsWithCount(relId);
		} catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}
		return relationshipSet;
	}
	
	@Override
	public Set<Refset> getAllRefset() {

		Logger logger = LogManager.getLogger(SNOMEDAgent.class);
		try {
			// Only the listed checked exceptions are caught and turned into an empty set; runtime
			// exceptions reach the caller.
			return searchAgent.getAllRefset();
		} catch (ParseException | IOException | org.apache.lucene.queryparser.classic.ParseException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}
		return Collections.emptySet();
	}

	@Override
	public Set<Refset> getAllExtension() {

		Logger logger = LogManager.getLogger(SNOMEDAgent.class);
		try {
			return searchAgent.getAllExtension();
		} catch (ParseException | IOException | org.apache.lucene.queryparser.classic.ParseException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
		}
		return Collections.emptySet();
	}

	@Override
	public Set<Concept> getRefsetMember(String refsetId) {
		Logger logger = LogManager.getLogger(SNOMEDAgent.class);
		try {
			return searchAgent.getRefsetMember(refsetId);
		} catch (org.apache.lucene.queryparser.classic.ParseException | IOException | ParseException e) {
			logger.error(LoggerUtility.Exception, "{}{}", LoggerUtility.createErrorMessage(e), e.getMessage());
		}
		return Collections.emptySet();
	}

	@Override
	public Set<Concept> getExtensionMember(String refsetId, int rowNo) {
		Logger logger = LogManager.getLogger(SNOMEDAgent.class);
		try {
			return searchAgent.getExtensionMember(refsetId, rowNo);
		} catch (org.apache.lucene.queryparser.classic.ParseException | IOException | ParseException e) {
			logger.error(LoggerUtility.Exception, "{}{}", LoggerUtility.createErrorMessage(e), e.getMessage());
		}
		return Collections.emptySet();
	}
	
	@Override
	public Set<CompositeDescription> search(String searchTerm, EnumState enumState,List<String> semanticTag, EnumAcceptability enumAcceptability,int returnLimit, boolean searchFlag,String refsetId,List<String> parentId,boolean searchFlag_followEclState,boolean includeDescendants) {
		
		Logger logger = LogManager.getLogger(SNOMEDAgent.class);
		Set<CompositeDescription> limitedCompDescSet = new LinkedHashSet<CompositeDescription>();
		
		if (enumState == null) {
			String message = INVALID_PARAMETER + "\r\n";
			message += "Class Name: " + this.getClass().getName() + "\r\n";
			message += ENUM_STATE + enumState;
			logger.error(LoggerUtility.Exception, message);
			return limitedCompDescSet;
		}
		if (semanticTag == null) {
			String message = INVALID_PARAMETER + "\r\n";
			message += "Class Name: " + this.getClass().getName() + "\r\n";
			message += ENUM_SEMANTIC_TAG + semanticTag;
			logger.error(LoggerUtility.Exception, message);
			return limitedCompDescSet;
		}
		if (enumAcceptability == null) {
			String message = INVALID_PARAMETER + "\r\n";
			message += "Class Name: " + this.getClass().getName() + "\r\n";
			message += ENUM_ACCEPTABILITY + enumAcceptability;
			logger.error(LoggerUtility.Exception, message);
			return limitedCompDescSet;
		}
		// For the case,Acceptability = ALL, call search without acceptability filter
		if (EnumAcceptability.ALL == enumAcceptability) {
			// Delegating to the tag overload fixes the search agent's flag at true, so
			// searchFlag_followEclState is dropped when acceptability is ALL.
			return search(searchTerm, enumState, semanticTag, returnLimit, searchFlag, refsetId, parentId, includeDescendants);
		}

		Set<CompositeDescription> allCompDescSet;
		PropertyReader.loadSystemProperties();

		final int DEFAULT_LIMIT = -1;
		semanticTag = validateSemanticTag(semanticTag);
		if (semanticTag == null)
			return limitedCompDescSet;

		final int TOP_SEARCH_RETURN_LIMIT = Integer.parseInt((PropertyReader.getProperty("search.returnlimit")));

		Map<String, List<String>> params = new HashMap<String, List<String>>();
		
		params.put("SearchTerm", Arrays.asList(searchTerm));
		params.put("State", Arrays.asList(enumState.name()));
		params.put("semantictag", semanticTag);
		
		params.put("Acceptability", Arrays.asList(enumAcceptability.name()));
		params.put("MaxRecords", Arrays.asList(PropertyReader.getProperty("search.returnlimit")));
		params.put("refsetId", Arrays.asList(refsetId));
		

		// Unlike the acceptability overload without it, the flag given here is passed straight to
		// the search agent.
		allCompDescSet = searchAgent.search(params,searchFlag_followEclState);

		// If parentId present, return subset of allCompDescSet
		if (parentId != null && !parentId.isEmpty()) {
			allCompDescSet = processForParentIdSearch(allCompDescSet,parentId,includeDescendants);
		}	

		if (searchFlag) {
			allCompDescSet = processForGroupByConcept(allCompDescSet);
		}
		
		if (DEFAULT_LIMIT < returnLimit && TOP_SEARCH_RETURN_LIMIT > returnLimit) {
			if (null != allCompDescSet) {
				for (CompositeDescription desc : allCompDescSet) {
					if (limitedCompDescSet.size() < returnLimit) {
						limitedCompDescSet.add(desc);
					} else
						break;
				}
			} else
				return limitedCompDescSet;
		} else
			return allCompDescSet;
		return limitedCompDescSet;
	}

	@Override
	public boolean createSNOMEDRefsetdb(String snomedPath, boolean index) {
		Logger logger = LogManager.getLogger(SNOMEDAgent.class);
		if (!index) {
			return false;
		}
		LuceneSearchAgent luceneSearchAgent = ((LuceneSearchAgent) searchAgent);
        
		PropertyReader.loadSystemProperties();

		File snomedFolder = new File(snomedPath);
		if (!snomedFolder.exists()) {
			logger.error(LoggerUtility.ConsoleWithException, WRONG_DIRECTORY_PROVIDED_FOR_SNOMED_CT_RELEASE_FILES);
			return false;
		}
		
		List<String> refsetFileList = new ArrayList<String>();
		List<String> cRefsetFileList = new ArrayList<String>();
		List<String> refsetSkipFileList = new ArrayList<String>();
		LinkedHashSet<String> refsetmoduleSet = new LinkedHashSet<>();
		LinkedHashSet<String> cRefsetmoduleSet = new LinkedHashSet<>();
		// No terminology or language files are read here; the index step below runs only if the
		// three base indexes already pass checkIndex.
		File[] contentFiles = new File(snomedPath + File.separator + REFSET + File.separator + "Content").listFiles();
		if (contentFiles == null) {
			logger.error(LoggerUtility.ConsoleWithException, WRONG_DIRECTORY_PROVIDED_FOR_SNOMED_CT_RELEASE_FILES);
			return false;
		}
		
			for (File file : contentFiles) {
				// Same order as in createExtensiondb: the plain der2_Refset_ test must come before
				// DER2_C_REFSET, which would match these names too.
				if (file.getName().matches(".*der2_Refset_(.*)")) {
					if(RF2FileHasRecords(file))
						refsetFileList.add(file.getAbsolutePath());
					else refsetSkipFileList.add(file.getName());
				} else if (file.getName().matches(DER2_C_REFSET)) {
					if(RF2FileHasRecords(file))
						cRefsetFileList.add(file.getAbsolutePath());
					else refsetSkipFileList.add(file.getName());
				} 
			}
			if(refsetSkipFileList != null)
				for (String pathName : refsetSkipFileList) {	
					logger.info(LoggerUtility.ConsoleWithLog, "Skipped RefestFile : {}", pathName);
				}
			try {
				// c-refsets are loaded before plain refsets here, the reverse of
				// createExtensiondb, and each list fills its own module set.
				if(cRefsetFileList != null && !cRefsetFileList.isEmpty()) {
					logger.info(LoggerUtility.ConsoleWithLog, "Creating cRefset table");
					createRefsetdbAndModuleSet(cRefsetFileList,cRefsetmoduleSet,true);
				}
				if(!refsetFileList.isEmpty()) {
					logger.info(LoggerUtility.ConsoleWithLog, "Creating Refset table");
					createRefsetdbAndModuleSet(refsetFileList,refsetmoduleSet,false);
				}
			
				// When any base index check fails, the refset tables stay loaded but no index is
				// built and false is returned.
				if (luceneSearchAgent.checkIndex("SnoIndex") && luceneSearchAgent.checkIndex("RelIndex") && luceneSearchAgent.checkIndex("TCIndex")) {
					boolean isRefsetSno = true;
					if ((cRefsetFileList != null && !cRefsetFileList.isEmpty())) {
						// Short-circuit as in createExtensiondb: after a failed index build the
						// plain refset index is not attempted.
						isRefsetSno = (isRefsetSno && luceneSearchAgent.createIndex("der2_crefset", cRefsetmoduleSet, false, false));
					}
					if ((!refsetFileList.isEmpty())) {
						isRefsetSno = (isRefsetSno && luceneSearchAgent.createIndex("der2_refset", refsetmoduleSet, false, false));
					}
		
					if (isRefsetSno) {
						logger.info(LoggerUtility.ConsoleWithLog, ALL_INDEX_GENERATION_FINISHED);
					}
					return isRefsetSno;
				}
			} catch (SecurityException e) {
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			} catch (Exception e) {
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			}
		
		return false;
	}

	@Override
	public Set<Concept> getAllAncestorConcepts(String rtId) {
		Logger logger = LogManager.getLogger(SNOMEDAgent.class);
		Boolean searchAgain=true;
		 if (rtId != null && rtId.matches(RANGE)) {
			Set<Concept> allChildren= new HashSet<Concept>();
			Set<Concept> newChildren=new HashSet<Concept>();

			try {
				// The field is replaced with a fresh set on every call, so the following isEmpty
				// check always passes and the first level of IS_A targets is always fetched.
				ancestorSet = new HashSet<Concept>();
				if(ancestorSet.isEmpty()) {
					ancestorSet = getRelations(rtId,EnumRelationshipType.IS_A.getValue(),EnumDirection.SOURCE);
					allChildren.addAll(ancestorSet);
				}
				if(!allChildren.isEmpty()) {
					// Walks upward one level per pass: the IS_A targets of every concept in the
					// current level form the next level and are added to the result. The walk
					// stops when a level is empty or holds an id containing 138875005. Example: X
					// has target P and P has target 138875005; the first level is {P}, the next
					// {138875005}, the walk stops, and the final removal leaves {P}.
					while(newChildren!=null) {
						for (Iterator iterator = allChildren.iterator(); iterator.hasNext();) {
							Concept concept = (Concept) iterator.next();
							newChildren.addAll(getRelations(concept.getId(),EnumRelationshipType.IS_A.getValue(),EnumDirection.SOURCE));
							ancestorSet.addAll(newChildren);
						}
						allChildren=newChildren;

						for (Iterator iterator = newChildren.iterator(); iterator.hasNext();) {
							Concept concept = (Concept) iterator.next();
							if(concept.getId().contains("138875005")) {
								searchAgain=false;
								newChildren=null;
								break;
							};
						}
						if(searchAgain) {
							// stop once no further parents are found
							newChildren = newChildren.isEmpty() ? null : new HashSet<Concept>();
						}}
				}} catch (Exception e) {
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			}
			
			// Only an id equal to 138875005 is removed, and only one entry, while the walk above
			// stopped on any id containing it.
			for (Iterator<Concept> iterator = ancestorSet.iterator(); iterator.hasNext();) {
				Concept concept = (Concept) iterator.next();
				if(concept.getId().equals("138875005")) {
					// The break right after remove stops the iterator from being advanced over a
					// changed set, which would throw ConcurrentModificationException.
					ancestorSet.remove(concept);
					break;
				};
			}	return ancestorSet;
		}
		return Collections.emptySet();
	}
	
	/**
	 * Each concept id named in the constraint is searched as an active term with no tag or
	 * acceptability filter and no limit (-1). Ids with no match are collected and all of them are
	 * reported in one exception, not just the first.
	 */
	private void validateConceptIds(SConstraint res) {
		Set<String> conceptIds = res.getConceptIds();
		List<String> inActiOrNoExist = new ArrayList<String>();
		for (String conIds : conceptIds) {
			Set<CompositeDescription> allCompDescSet = search(conIds, EnumState.getEnum("active"), Arrays.asList("all"),
					EnumAcceptability.getEnum("all"), -1, Boolean.parseBoolean("false"), null, null,
					Boolean.parseBoolean("true"), false);
			
			if (allCompDescSet.isEmpty())
				inActiOrNoExist.add(conIds);
		}
		if (!inActiOrNoExist.isEmpty()) {
			throw new IllegalArgumentException(
					String.format("Concepts in the ECL request do not exist or are inactive : %s.",
							inActiOrNoExist));
		}
	}
	
	/**
	 * Keeps concepts whose id equals the term, or whose preferred name or fully specified name
	 * contains it, ignoring case. Both names must be non-null.
	 */
	private Set<Concept> filterEclResultByTerm(Set<Concept> eclResult, String term) {
		// Results go into a fresh HashSet, so the iteration order of eclResult is not kept.
		Set<Concept> filteredResult = new HashSet<Concept>();
		term = term.toLowerCase();
		
		for (Concept con : eclResult) {
			if(con.getId().equalsIgnoreCase(term) ||
					con.getPreferredName().toLowerCase().contains(term) ||
					con.getFullySpecifiedName().toLowerCase().contains(term)	)
				filteredResult.add(con);
		}
		
		return filteredResult;		
	}

	@Override
	public Set<Concept> executeEcl(String ecl, String term) {
		ExpressionConstraintLanguageService expressionConstraintLanguageService = new ExpressionConstraintLanguageService();
		try {
			// Parse errors come back as IllegalArgumentException carrying the parser's message;
			// unknown or inactive ids raise IllegalArgumentException from validateConceptIds,
			// which is not caught here and also reaches the caller.
			SConstraint res = expressionConstraintLanguageService.doGetConstraint(ecl);
			validateConceptIds(res);
			
		} catch (ECLException e) {
			throw new IllegalArgumentException(String.format("ECL syntax error. %s",e.getMessage()));
		}
		
		Set<Concept> eclResult = null;
		// The expression is evaluated again here. The constraint parsed above is used only for
		// checking its concept ids.
		eclResult = expressionConstraintLanguageService.getEclConstraints(ecl);
		// A null or blank term returns the full result; otherwise the term is trimmed before
		// filtering.
		if (term != null)
			term = term.trim();
		if(term != null && !(term.equalsIgnoreCase(""))) {
			eclResult = filterEclResultByTerm(eclResult, term);
		}
		return eclResult;
		
	
	}
	}
