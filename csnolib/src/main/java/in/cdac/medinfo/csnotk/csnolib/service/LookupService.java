package in.cdac.medinfo.csnotk.csnolib.service;

import in.cdac.medinfo.csnotk.csnolib.commons.ConceptDetails;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumComponent;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumDirection;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumLangRefset;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumRelationshipType;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumSemanticTag;
import in.cdac.medinfo.csnotk.csnolib.luceneindexutils.LookupIndex;
import in.cdac.medinfo.csnotk.csnolib.luceneindexutils.SearchIndex;
import in.cdac.medinfo.csnotk.csnolib.model.ComponentFactory;
import in.cdac.medinfo.csnotk.csnolib.model.CompositeDescription;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.model.Relationship;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;
import in.cdac.medinfo.csnotk.csnolib.util.PropertyReader;

import java.io.IOException;
import java.io.Serializable;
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

/**
 * This class exposes methods for fetching SNOMED Concept and its related details. 
 * 
 * 
 */
public class LookupService implements Serializable{
	private static final long serialVersionUID = 1L;
	/*================== Lookup Service - Indices ==================*/
	private static final String RANGE = "[0-9]*";
	private static final String SNOMED_RT = "snomed rt";
	private SearchIndex searchAgent = new SearchIndex();
	private LookupIndex lookupAgent = new LookupIndex();
	/**
	 * These flags and the two caches below are static, so every LookupService instance shares
	 * them. Setting updateSematicTag makes the next getSemanticTags call reload the tags from the
	 * index.
	 */
	public static boolean updateSematicTag=false;
	public static boolean updateRelationType=false;
	private static Set<String> semanticTagSet=new HashSet<>();
	/**
	 * This list is overwritten whenever getRelationShipType runs, which getRelations and
	 * getConcepts do on every call.
	 */
	private static List<String> relationTypeSet =new ArrayList<>();
	

	/*================== Lookup Service Methods ==================*/
	
	/**
	 * This method is for fetching All descriptions for a specified Concept with respect to the Language refset specified. 
	 * 
	 * @param conceptId
	 * 		An unique id in SNOMED ontology to specify a particular Concept whose descriptions are to be fetched.Acceptable  regex pattern [0-9]*.
	 *      
	 * @param refset 
	 * 		The language refset for which the descriptions are to be shown.
	 * 		Example language tag: EN_US (LangRefset.EN_US), EN_GB(LangRefset.EN_GB) etc.
	 * @return returns a List of Descriptions which belong to the specified Concept in the given language refset. 
	 */
	public List<CompositeDescription> getAllDescriptions(String conceptId, EnumLangRefset refset){
		Logger logger = LogManager.getLogger(LookupService.class);
		
		if(null != conceptId && conceptId.matches(RANGE)){
			PropertyReader.loadSystemProperties();
			HashMap<String, List<String>> parameters = new HashMap<>();
			parameters.put("SearchTerm", Arrays.asList(conceptId));
			// The search.returnlimit property is read only after loadSystemProperties has run just
			// above.
			parameters.put("MaxRecords", Arrays.asList(PropertyReader.getProperty("search.returnlimit")));
			// refset is dereferenced outside the try, so a null refset throws instead of returning
			// an empty list.
			parameters.put("der2_refset_lang.refsetId", Arrays.asList(refset.getValue()));
			List<CompositeDescription> list = new ArrayList<>();
			
			
			// A failed search is logged and leaves the list empty rather than throwing.
			try {
				list.addAll(searchAgent.search(parameters, true));
			
			} catch (Exception e) {
				
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			
			}
			return list;
		
		}else{
			return Collections.emptyList();
		}
	}
	
			
	/**
	 * 
	 * @param sourceId SNOMED identifier to specify a particular Concept as source whose details needs to be fetched
	 *                 Value must be passed is not empty.Accepted regular expression [0-9]*.
	 * @param relationType Is a semantic value to denote the relationship type in SNOMED Ontology. Value must be passed is not empty.
	 * @param direction The type of the relationship SOURCE or DESTINATION
	 * 		
	 * @return
	 * 		It returns a Set of related Concepts for a given Target or Source Id.
	 *      An empty set is returned for an invalid relationship type. 
	 */
	public Set<Concept> getRelations(String sourceId,String relationType, EnumDirection direction){
		Logger logger = LogManager.getLogger(LookupService.class);
		PropertyReader.loadSystemProperties();
		List<Relationship> descendants = null;
		Set<Concept> descendantConcept = new HashSet<>();
		
		relationTypeSet = getRelationShipType();
		// relationType must not be null. It is trimmed and lowered before checking the index list,
		// but it is compared untrimmed with the ALL and IS_A values.
		if(relationTypeSet.contains(relationType.trim().toLowerCase()) || relationType.toLowerCase().equals(EnumRelationshipType.ALL.getValue()) ||relationType.toLowerCase().equals(EnumRelationshipType.IS_A.getValue())){
			try{
				// The direction picks which end of each relationship is returned: DESTINATION
				// yields source concepts and SOURCE yields destination concepts. Any other
				// direction gives an empty set.
				if(direction == EnumDirection.DESTINATION){
					
					descendants = lookupAgent.getRelationships(sourceId, relationType, direction);
					for(Relationship rs:descendants){
						descendantConcept.add(rs.getSourceConcept());
					}
				}else if(direction == EnumDirection.SOURCE){
					descendants = lookupAgent.getRelationships(sourceId, relationType, direction);
					for(Relationship rs:descendants){
						descendantConcept.add(rs.getDestinationConcept());
					}
				}
			
			}catch(Exception e){
				// Concepts gathered before the exception are kept and returned.
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			
			}
		
		}else{
			logger.error(LoggerUtility.Exception, "Invalid relationship type : {}", relationType);
			return Collections.emptySet();
		}
		return descendantConcept;
	}
	
	
	/**
	 * This method is for fetching all details for a specified Concept.
	 * @param conceptId 
	 * 			SNOMED identifier to specify a particular Concept whose details needs to be fetched.
	 * 			Accepted regular expression [0-9]*.
	 * @param refset
	 * 			The language refset for which the details are to be shown.
	 * 		Example language tag: EN_US (LangRefset.EN_US), EN_GB(LangRefset.EN_GB) etc.
	 * @return
	*   Detailed content for a given Concept Id, or null if the concept is not found.
	 */
	public ConceptDetails getConceptDetails(String conceptId, EnumLangRefset refset){
		
		Logger logger = LogManager.getLogger(LookupService.class);
		
		if(null != conceptId && conceptId.matches(RANGE)){
			
			ConceptDetails conceptDetails = null;
			Concept concept = null;
			List<CompositeDescription> descriptions = new ArrayList<>();
			List<Relationship> relationships = new ArrayList<>();
			
			
			List conceptId__exactTxtId = null;
			try {				
				descriptions.addAll(getAllDescriptions(conceptId, refset));
			
				// Relationships of all types are fetched in the source direction.
				relationships = lookupAgent.getRelationships(conceptId, "all" , EnumDirection.getEnum("source"));
				conceptId__exactTxtId = searchAgent.searchAlternateIdentifiers(conceptId, null);
				
				// Add concept active status
				boolean activestatus=false;
				// With no such relationships the concept is searched for directly; otherwise the
				// source concept of the first relationship is used.
				if(relationships.isEmpty()){
				
					concept=searchAgent.search(conceptId);
				
				}else if(relationships.get(0)!=null){
					concept=relationships.get(0).getSourceConcept();
				
				}
				// Only an active status of exactly 1 counts as active.
				if(concept!= null && 1==concept.getActiveStatus()){
					activestatus=true;
				}
				
				if(null != concept){
					conceptDetails = new ConceptDetails(new ArrayList<>(descriptions),relationships,conceptId__exactTxtId,concept.getFullySpecifiedName(),conceptId,concept.getDefinitionStatusId(),activestatus,concept.getTime(),concept.getModuleId());
					
				}else{
					
					// A missing concept gives null. An exception also ends in null, because
					// conceptDetails is assigned only as the last step.
					return null;
				}
				
			
			} catch (Exception e) {
				
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
				
			}
			return conceptDetails;
		}else{
			
			return null;
		}
		
		
		
		
	}
	
	
	/**
	 * 
	 * @param attributeType
	 * @return
	 */
	public List<Relationship> getConcepts(String attributeType){
		List<Relationship> relationships = new ArrayList<>();
		// The four short overloads all pass includeDescendants false, no subDescendantId and
		// reverse false.
		relationships = getConcepts(attributeType, null, null, false , null, false);
		return relationships;
	}
	
	
	/**
	 * 
	 * @param attributeType
	 * @param semantictag
	 * @return
	 */
	public List<Relationship> getConcepts(String attributeType, List<String> semantictag){
		
		List<Relationship> relationships = new ArrayList<>();
		relationships = getConcepts(attributeType, semantictag, null, false , null, false);
		
		return relationships;
			
	}
	
	
	/**
	 * 
	 * @param attributeType
	 * @param destinationId
	 * @return
	 */
	public List<Relationship> getConcepts(String attributeType, String destinationId){
		List<Relationship> relationships = new ArrayList<>();
		relationships = getConcepts(attributeType, null, destinationId, false , null, false);
		return relationships;
	}
	
	
	/**
	 * 
	 * @param attributeType
	 * @param semantictag
	 * @param destinationId
	 * @return
	 */
	public List<Relationship> getConcepts(String attributeType, List<String> semantictag, String destinationId){
		
		List<Relationship> relationships = new ArrayList<>();
		relationships = getConcepts(attributeType, semantictag, destinationId, false , null, false);
		
		return relationships;
			
	}
	
	
	/**
	 * 
	 * @param attributeType
	 * @param semantictag
	 * @param destinationId
	 * @param includeDescendants
	 * @param subDescendantId
	 * @param reverse
	 * @return
	 */
	public List<Relationship> getConcepts(String attributeType, List<String> semantictag, String destinationId, boolean includeDescendants, List<String> subDescendantId, boolean reverse){
		
		Logger logger = LogManager.getLogger(LookupService.class);
		List<Relationship> relationships = null;
		PropertyReader.loadSystemProperties();
		
		relationTypeSet = getRelationShipType();
		// Every validation failure and every exception is logged and turned into an empty list, so
		// IllegalArgumentException never reaches the caller.
		try{
			if(attributeType != null){
				
				HashMap<String, List<String>> parameters = new HashMap<>();
				// The type is trimmed and lowered before all checks, so "Finding Site " and
				// "finding site" are treated the same.
				attributeType = attributeType.trim().toLowerCase();
				if(attributeType.isEmpty()){
					throw new IllegalArgumentException("Attribute type can't be empty");
				}else if(!attributeType.matches("^[A-Za-z\\s\\-]*$")){
					throw new IllegalArgumentException("Invalid attribute type: " + attributeType);
				}else if(!relationTypeSet.contains(attributeType.trim().toLowerCase()) && !attributeType.toLowerCase().equals(EnumRelationshipType.IS_A.getValue())){
					throw new IllegalArgumentException("Invalid attribute type: " + attributeType);
				}
				
				parameters.put("typeconceptId",Arrays.asList(attributeType));
				
				// The caller's list is changed in place: empty tags are removed and the pair below
				// may be merged. The list must therefore support remove and add.
				if(null != semantictag){
					Iterator<String> strItr = semantictag.iterator();
					String temp = null;
					while(strItr.hasNext()){
						if(strItr.next().isEmpty()){
							strItr.remove();
						} else {
							temp = strItr.toString().trim().toLowerCase();
						}
					}
	
					semanticTagSet = getSemanticTags();
					// "snomed rt" and "ctv3" together are replaced by the single tag "snomed
					// rt+ctv3"; either one alone is kept as given.
					if(semantictag.contains("snomed rt") && semantictag.contains("ctv3")){
						semantictag.remove("snomed rt");
						semantictag.remove("ctv3");
						semantictag.add("snomed rt+ctv3");
					}
					// Every remaining tag must be in the index tag set or equal the ALL value, and
					// the first failing tag is named in the message. Tags are compared as given,
					// not lowered.
					if(!semanticTagSet.containsAll(semantictag)) {
						for(String tag : semantictag) {
							if(!semanticTagSet.contains(tag) && !tag.equalsIgnoreCase(EnumSemanticTag.ALL.getValue())) {
								throw new IllegalArgumentException("Invalid semantic tag: " + tag);
							}
						}
					}
					
					
	
					parameters.put("semantictag",semantictag);
				}
				
				if(destinationId != null){
					if(destinationId.isEmpty()){
						throw new IllegalArgumentException("ERROR:Destination id can't be empty");
					}else if(!destinationId.matches("^[\\d]*$") || destinationId.length()>16 || destinationId.charAt(destinationId.length()-2)!='0'){
						throw new IllegalArgumentException("ERROR:Invalid Destination id");
					}
					
					
					parameters.put("destinationconceptId", Arrays.asList(destinationId));
					relationships= lookupAgent.getConcepts(parameters);
					// Each descendant is queried separately by overwriting destinationconceptId in
					// the same map, which costs one index query per descendant; the results are
					// appended.
					if(includeDescendants){
						ExploreService service = new ExploreService();
						Set<Concept> descendants = service.getAllDescendantConcepts(destinationId);
						
						if(descendants.size()>0){
							for(Concept d : descendants){
								parameters.put("destinationconceptId", Arrays.asList(d.getId()));
								relationships.addAll(lookupAgent.getConcepts(parameters));
							}
						}
					}
				}else{
					relationships= lookupAgent.getConcepts(parameters);
				}
				// This filter runs last, so it covers direct and descendant results alike.
				if(subDescendantId!=null && !subDescendantId.isEmpty()){
					relationships = processForParentIdSearchForRelationship(relationships, subDescendantId, reverse);
				}
				
			}else {
				throw new IllegalArgumentException("Attribute type can't be null");
			}
		}catch(ParseException | IOException | IllegalArgumentException e ){
			if(e instanceof IllegalArgumentException) {
				logger.info(LoggerUtility.CONSOLE,"Error: {}", e.getMessage());
			}
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return Collections.emptyList();
		}catch(Exception e){
			
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return Collections.emptyList();
		}
		return relationships;
	
	}
	
	
	/**
	 * 
	 * @param descendants
	 * @param subDescendantId
	 * @param reverse
	 * @return
	 */
	private List<Relationship> processForParentIdSearchForRelationship(List<Relationship> descendants,List<String> subDescendantId,boolean reverse){
		
		// The list passed in is pruned in place and returned. With reverse false it keeps only
		// relationships whose source concept is a descendant of one of subDescendantId; with
		// reverse true it drops exactly those.
		ExploreService es = new ExploreService();
		
		if(subDescendantId != null && !subDescendantId.isEmpty()){
			Set<Concept> tempcon = new LinkedHashSet<>();
			for(String s : subDescendantId){
				tempcon.addAll(es.getAllDescendantConcepts(s));
			}
			
			
			Set<String> conceptID = new LinkedHashSet<>();
			for(Concept c : tempcon){
				conceptID.add(c.getId());
			}
			
			// Removal goes through the iterator so the list can be changed while it is being
			// walked.
			Iterator<Relationship> sItr = descendants.iterator();
			
			while(sItr.hasNext()){
				Concept con = sItr.next().getSourceConcept();
				String conId = con.getId();
				if(!conceptID.contains(conId) && !reverse){
					sItr.remove();
				}else if(conceptID.contains(conId) && reverse){
					sItr.remove();
				}
			}
			
			return descendants;
			
		}else{
			
			return Collections.emptyList();
		}
	}
	
	
	
	/**
	 * For fetching details with respect to a valid Concept-Id.
	 * @param conceptId 
	 * 		SNOMED identifier to specify a particular Concept whose details needs to be fetched.
	 * 		Accepted regular expression [0-9]*.
	 * @return
	 *		A Concept object is fetched providing details for a specific Concept-Id, or null for an invalid Id.
	 */
	public Concept getConcept(String conceptId){
		
		// A non-digit id gives null without touching the factory; null is also returned when
		// building the Concept fails.
		if(null != conceptId && conceptId.matches(RANGE)){
			ComponentFactory compFactory = ComponentFactory.getInstance();
			Concept concept = null;			
			concept = (Concept) compFactory.getComponent(EnumComponent.CONCEPT, conceptId);
			
			return concept;
		}else{
			
			return null;
		}
		
	}
	
	
	/**
	 * For fetching details with respect to a list of Concept-Ids.
	 * @param conceptIds 
	 * 		List of SNOMED identifiers to specify the Concepts whose details needs to be fetched.
	 * @return
	 *		A List<Concept> object is fetched providing details for each Concept-Id 
	 */
	public List<Concept> getConcept(List<String> conceptIds){
		List<Concept> concepts = new ArrayList<>();
		if(null == conceptIds){
			
			return Collections.emptyList();
		}
		// Each id adds one entry, in order, and an id the factory cannot build adds null. The
		// result size therefore equals the input size.
		for(String s : conceptIds){
			ComponentFactory compFactory = ComponentFactory.getInstance();
			Concept concept = null;			
			concept = (Concept) compFactory.getComponent(EnumComponent.CONCEPT, s);
			concepts.add(concept);
		}
		return concepts;
	}
	
	/**
	 * This method is used to get the list of relationship type from the lookup index and store into the relationTypeSet list  
	 * @return
	 *          return list of relationship type
	 */

	public List<String> getRelationShipType(){
		
		// Reloads from the index on every call, with no caching. On error it returns an empty list
		// and leaves the static list as it was.
		Logger logger = LogManager.getLogger(SearchService.class);
		try {
				relationTypeSet = lookupAgent.getRelationType();
		} catch (IOException | org.apache.lucene.queryparser.classic.ParseException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return Collections.emptyList();
		}
		return relationTypeSet;
	}
	
	/**
	 * This method is used to get the list of semantic tags from the lookup index and stored in semanticTagSet
	 * @return
	 * 			return result in set form
	 */
	public Set<String> getSemanticTags(){
		Logger logger = LogManager.getLogger(SearchService.class);
		// Reloads when flagged, and then clears the flag, or when the cache is null or empty;
		// otherwise the cached set is returned as is.
		try {
			if(updateSematicTag){
				semanticTagSet = lookupAgent.getSemanticTags();
				updateSematicTag=false;
			}else if(null == semanticTagSet || semanticTagSet.isEmpty()){
				semanticTagSet = lookupAgent.getSemanticTags();
			}
		} catch (IOException | org.apache.lucene.queryparser.classic.ParseException e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return Collections.emptySet();
		} catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return Collections.emptySet();
		}
		return semanticTagSet;
	}

}
