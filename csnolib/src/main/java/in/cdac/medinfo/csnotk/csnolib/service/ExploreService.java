package in.cdac.medinfo.csnotk.csnolib.service;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumAcceptability;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDirection;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumRelationshipType;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumState;
import in.cdac.medinfo.csnotk.csnolib.ecl.ExpressionConstraintLanguageService;
import in.cdac.medinfo.csnotk.csnolib.ecl.constraint.SConstraint;
import in.cdac.medinfo.csnotk.csnolib.luceneindexutils.ExploreIndex;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.model.RelationshipTC;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;
import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.snomed.langauges.ecl.ECLException;

/**
 * This class provides methods to explore different relationships supported by
 * SNOMED Ct.
 * 
 * 
 */
public class ExploreService implements Serializable {
	private static final long serialVersionUID = 1L;
	/*================== Indices ==================*/
	private ExploreIndex exploreAgent = new ExploreIndex();
	/**
	 * matches() requires the whole id to be digits; the star also lets an empty string through.
	 */
	private static final String RANGE = "[0-9]*";
	
	
	/*================== Explore Service Methods ==================*/
	
	/**
	 * This method returns all Descendant Concepts for a given Concept. Each of the descendant
	 * concepts return is an instance of Concept class.
	 *  
	 * @param conceptId
	 * 		SNOMED Id for the target concept whose descendants needs to be fetched. Acceptable regex pattern "[0-9]*".
	 * @return
	 * 		It returns a Set of Concept Objects for a given Target or Source Id.
	 *      An empty set is returned for an invalid Id or on error.
	 */
	public Set<Concept> getAllDescendantConcepts(String conceptId){
		// Every branch that does not reach searchTC yields an empty set.
		Set<Concept> conceptDescendants = null;
		
		Logger logger = LogManager.getLogger(ExploreService.class);
		if(null != conceptId && conceptId.matches(RANGE)){
			
			 try {
				
				conceptDescendants = exploreAgent.searchTC(conceptId); 
				
			} catch (ParseException e) {
				
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
				// Both catch branches give an empty set, so callers such as LookupService can call
				// size() on the result without a null check.
				conceptDescendants = Collections.emptySet();
			} catch (Exception e) {
				
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
				conceptDescendants = Collections.emptySet();
			}
			
			
			
		
		}else{
			conceptDescendants = Collections.emptySet();
		}
		return conceptDescendants;	
	}
	
	
	/**
	 * This method returns a Set of immediate IS_A descendants for a given concept.  
	 * Each of the relationship object has transitive closure related details.
	 * 
	 * @param conceptId
	 * 		SNOMED Id for a target concept whose immediate relations needs to be fetched. Acceptable regex pattern [0-9]*.
	 * 
	 * @return
	 * 		It returns a Set of RelationshipTC Objects for a given Target or Source Id.
	 *      An empty set is returned for an invalid Id.
	 */
	public Set<RelationshipTC> getIsARelationshipsWithCount(String conceptId){
		Logger logger = LogManager.getLogger(ExploreService.class);
		PropertyReader.loadSystemProperties();
		Set<RelationshipTC> descendants = null;
		String sourceId = conceptId;
		if(null != sourceId && sourceId.matches(RANGE)){
			try{
				descendants = exploreAgent.getIsARelationshipsWithCount(sourceId);
			
			}catch(Exception e){
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
				descendants = Collections.emptySet();
			}
		
		}else{
			descendants = Collections.emptySet();
		}
		return descendants;
	}
	
	/**
	 * This method returns all IS_A ancestors of a given Concept, excluding the root concept.
	 * 
	 * @param conceptId
	 * 		SNOMED Id for the target concept whose ancestors needs to be fetched. Acceptable regex pattern [0-9]*.
	 * 
	 * @return
	 * 		It returns a Set of Concept Objects for a given Target or Source Id.
	 *      An empty set is returned for an invalid Id.
	 */
	public Set<Concept> getAllAncestorConcepts(String conceptId){
		
		Logger logger = LogManager.getLogger(ExploreService.class);
		LookupService lookUpService = new LookupService();
		Set<Concept> concepts = new HashSet<>();
		Set<Concept> temp = new HashSet<>();
		Set<Concept> next = new HashSet<>();
		// check turns false once 138875005 appears in a level, and the walk ends after that level.
		boolean check = true;
		
		if(null != conceptId && conceptId.matches(RANGE)){
				
				try {
					
					// concepts was just created, so this always holds; the first level is the
					// direct IS_A parents, because the SOURCE direction yields destination
					// concepts.
					if(concepts.isEmpty()){
					  concepts = lookUpService.getRelations(conceptId, EnumRelationshipType.IS_A.getValue(), EnumDirection.SOURCE);
					  temp.addAll(concepts);
					}
					
					if(!temp.isEmpty()){
						
						// Walk up level by level until the root concept is reached
						while (next != null) {
							for (Concept c : temp) {
								// Parents of every concept in the current level are gathered into
								// next, while concepts accumulates all levels seen so far.
								next.addAll(lookUpService.getRelations(c.getId(), EnumRelationshipType.IS_A.getValue(), EnumDirection.SOURCE));
								concepts.addAll(next);
							}
							// temp now shares the same set as next, so next is replaced by a new
							// set below rather than cleared; clearing it would also empty the
							// level just read.
							temp = next;
							for (Concept con:next){
								 
								// contains is a substring test on the id.
								if(con.getId().contains("138875005")){
									check = false;
									next  = null;
									break;
								}
							}
							
							// The walk also stops when a level has no parents, so a chain that
							// never reaches 138875005 still ends.
							if(check && !next.isEmpty()){
								next = new HashSet<>();
							}else{
								next = null;
							}
						}
	}
					
				} catch (Exception e) {
					
					logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
				}
			 // The break right after remove means the iterator is never advanced after the change,
			 // so no ConcurrentModificationException arises.
			 for(Concept c : concepts){
				 if(c.getId().equals("138875005")){
					 concepts.remove(c);
					 break;
					 
				 }
			 }
		}else{
			
			concepts = Collections.emptySet();
			
		}
		
		return concepts;
	}
	
	
	/**
	 * Check ECL request for non-existing or inactive concept IDs.
	 *
	 * @param eclRequest the ECL constraint
	 */
	private void validateConceptIds(SConstraint eclRequest) {
		// Every id is checked before anything is thrown, so the message lists all failing ids
		// together, e.g. "[123, 456]".
		SearchService searchService = new SearchService();
		Set<String> ids = eclRequest.getConceptIds();
		List<String> invalidIds = new ArrayList<>();

		for (String id : ids) {
			// Search for the id among active components
			if (searchService.search(id, EnumState.getEnum("active"),
					Arrays.asList("all"), EnumAcceptability.getEnum("all"), -1, false, null,
					null, Boolean.parseBoolean("true"), false).isEmpty()) {
				invalidIds.add(id);
			}
		}

		if (!invalidIds.isEmpty()) {
			throw new IllegalArgumentException(
					String.format("Concepts in the ECL request do not exist or are inactive : %s.", invalidIds));
		}
	}

	/**
	 * Filters the provided {@code eclResult} by the given {@code term}. It will
	 * exclude Concept(s) which don't have a preferredName, fsn or id matching the
	 * provided {@code term} from the eclResult.
	 *
	 * @param eclResult
	 *            The initial ECL result
	 * @param term
	 *            The "term=xxx" field
	 *
	 * @return The filtered Set of Concept(s)
	 */
	private Set<Concept> filterEclResultByTerm(Set<Concept> eclResult, String term) {
		// The term is lowered once; names are lowered per concept and the id comparison ignores
		// case. For example, the term "Fever" keeps a concept whose preferred name is "Fever with
		// chills".
		Set<Concept> filteredEclResult = new HashSet<>();
		String updatedUserInputTermString = term.toLowerCase();

		for (Concept resultConcept : eclResult) {
			// full match on the concept id
			if (resultConcept.getId().equalsIgnoreCase(updatedUserInputTermString)) {
				filteredEclResult.add(resultConcept);
			} else if (resultConcept.getPreferredName().toLowerCase().contains(updatedUserInputTermString)
					|| resultConcept.getFullySpecifiedName().toLowerCase().contains(updatedUserInputTermString)) {
				filteredEclResult.add(resultConcept);
			}
		}

		return filteredEclResult;
	}

	/**
	 * Executes an ECL constraint query against Concept data store.
	 *
	 * @param eclConstraint ECL query statement
	 * @param partialMatch filter search results on terms
	 * @return set of concepts that match the query constraint
	 */
	public Set<Concept> executeEcl(String eclConstraint, String partialMatch){

		ExpressionConstraintLanguageService eclService = new ExpressionConstraintLanguageService();

		// Validate concept id(s) provided in the ECL constraint.
		try {
			// Parsing and id validation run before the query. A syntax error, or an unknown or
			// inactive id, therefore fails with IllegalArgumentException and no query is run.
			SConstraint eclRequest = eclService.doGetConstraint(eclConstraint);
			validateConceptIds(eclRequest);
		} catch (ECLException e) {
			throw new IllegalArgumentException(String.format("ECL syntax error. %s", e.getMessage()));
		}
		Set<Concept> result = null;
			result = eclService.getEclConstraints(eclConstraint);

		String term = partialMatch;
		// A null or blank term leaves the ECL result unfiltered; otherwise the trimmed term is
		// used.
		if (term != null && !term.trim().equalsIgnoreCase("")) {
			result = filterEclResultByTerm(result, term.trim());
		}

		return result;
	}
}
