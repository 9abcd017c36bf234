/*
 * Serves read-only JSON GET endpoints under /explore for browsing concepts: descendants, parents
 * and children of a concept, refsets and extensions with their members, ECL query results, and
 * concepts found by attribute, destination, semantic tag and parent filters. Each handler follows
 * the same path. It calls CSnoServResource.initProperties(), checks its query parameters and
 * answers 400 on bad input, then calls one of the static services held on CSnoServResource
 * (exploreService, refsetService or lookupService). It serializes the result with the shared gson
 * and returns it through CORSHeaderSupport.addCORSHeader. Service failures mostly become 500
 * responses carrying the error message. A valid callback parameter wraps the JSON as a JSONP call.
 */
package in.cdac.medinfo.csnotk.csnoserv.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumDirection;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumRelationshipType;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumSemanticTag;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.model.Refset;
import in.cdac.medinfo.csnotk.csnolib.model.Relationship;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;
import in.cdac.medinfo.csnotk.csnoserv.CSnoServResource;
import in.cdac.medinfo.csnotk.csnoserv.dto.ConceptTotalDTO;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Path("/explore")
public class ExploreController {

	/**
	 * Returns every descendant of a concept, or the service's IS_A-with-count view when count is
	 * true; a null count counts as false.
	 */
	@GET
	@Produces("application/json;charset=utf-8")
	@Path("/alldescendants")
	public Response getAllConceptChilderns(@QueryParam("id") String id, @QueryParam("count") Boolean count, @QueryParam("callback") String callback) {
		// Every handler runs this first, before touching the static services and gson held on
		// CSnoServResource.
		CSnoServResource.initProperties();
		Logger logger = LogManager.getLogger(CSnoServResource.class);
		
		// Only a non-empty, all-digit id passes; an id with spaces such as " 123" fails the regex,
		// so it is rejected here before the trim below is reached.
		if (id == null || id.equalsIgnoreCase("") || !id.matches("[0-9]*")) {
			logger.error(LoggerUtility.Exception, "Invalid Query Parameter Value: id: {}", id);
			return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST, Response.Status.BAD_REQUEST.toString());
		}
		
		String jsonString;
		if(count != null && count){
			try {
				// With count=true the response is whatever getIsARelationshipsWithCount returns,
				// serialized as is; the other branch copies the descendant collection into an
				// ArrayList so it is written as a JSON array.
				jsonString = CSnoServResource.gson.toJson(CSnoServResource.exploreService.getIsARelationshipsWithCount(id.trim()));
			} catch (Exception e) {
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
				return CORSHeaderSupport.addCORSHeader(Response.Status.INTERNAL_SERVER_ERROR, Response.Status.INTERNAL_SERVER_ERROR.toString() + " : " + LoggerUtility.createErrorMessage(e));
			}
		} else {
			try {
				List<Concept> cList = new ArrayList<>();
				cList.addAll(CSnoServResource.exploreService.getAllDescendantConcepts(id.trim()));
				jsonString = CSnoServResource.gson.toJson(cList);
			} catch (Exception e) {
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
				return CORSHeaderSupport.addCORSHeader(Response.Status.INTERNAL_SERVER_ERROR, Response.Status.INTERNAL_SERVER_ERROR.toString() + " : " + LoggerUtility.createErrorMessage(e));
			}
		}
		
		// JSONP wrapping: a callback of two or more characters that
		// CORSHeaderSupport.isValidCallback accepts turns the body into callback(json); for
		// example callback=show gives show([...]);. A one-character or rejected callback silently
		// falls back to plain JSON.
		if (callback != null && callback.length() > 1 && CORSHeaderSupport.isValidCallback(callback)) {
			return CORSHeaderSupport.addCORSHeader(Response.Status.OK, callback + "(" + jsonString + ");");
		} else {
			return CORSHeaderSupport.addCORSHeader(Response.Status.OK, jsonString);
		}
	}

	/**
	 * Lists each refset's concept and adds a count field taken from the matching Refset.
	 */
	@GET
	@Produces("application/json;charset=utf-8")
	@Path("/refset")
	public Response getAllRefsets(@QueryParam("callback") String callback) {
		CSnoServResource.initProperties();
		Logger logger = LogManager.getLogger(CSnoServResource.class);
		String jsonString = "";
		try {
			Set<Refset> refsetList = null;
			List<Concept> refset = new ArrayList<>();
			refsetList = CSnoServResource.refsetService.getAllRefset();
			

			for (Refset r : refsetList) {
				refset.add(r.getRefsetConcept());
			}
			jsonString = CSnoServResource.gson.toJson(refset);
			
			// The concepts are serialized and then parsed back into a JsonArray so that a count
			// property, which Concept itself does not carry, can be attached to each element
			// before the final serialization.
			JsonArray jsonarr = (JsonArray)CSnoServResource.gson.fromJson(jsonString, JsonArray.class);
			for (int i = 0; i < jsonarr.size(); i++) {
				JsonObject jsnObj = (JsonObject) jsonarr.get(i);
				// For a string id, toString() yields the JSON text with quotes, e.g. "\"123\"",
				// which the next line turns into 123.
				String jsnConceptId = jsnObj.get("id").toString();
				// strip the surrounding quotes of the serialized id
				String jsonConceptId = jsnConceptId.substring(1, jsnConceptId.length() - 1);

				// Each JSON element is compared with every refset, so the work grows with the
				// square of the refset count; if several refsets share an id, the last one's count
				// overwrites earlier ones.
				for (Refset r : refsetList) {
					String refsetid = r.getRefsetConcept().getId();
					if (refsetid.equalsIgnoreCase(jsonConceptId))
						jsnObj.addProperty("count", r.getRefsetCount());
				}
			}
			jsonString = CSnoServResource.gson.toJson(jsonarr);
		} catch (Exception ex) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(ex));
			return CORSHeaderSupport.addCORSHeader(Response.Status.INTERNAL_SERVER_ERROR, Response.Status.INTERNAL_SERVER_ERROR.toString() + " : " + LoggerUtility.createErrorMessage(ex));
		}
		if (callback != null && callback.length() > 1 && CORSHeaderSupport.isValidCallback(callback)) {
			return CORSHeaderSupport.addCORSHeader(Response.Status.OK, callback + "(" + jsonString + ");");
		} else {
			return CORSHeaderSupport.addCORSHeader(Response.Status.OK, jsonString);
		}
	}

	/**
	 * Same flow as the refset listing above, but the source set comes from getAllExtension.
	 */
	@GET
	@Produces("application/json;charset=utf-8")
	@Path("/extension")
	public Response getAllExtensions(@QueryParam("callback") String callback) {
		CSnoServResource.initProperties();
		Logger logger = LogManager.getLogger(CSnoServResource.class);
		String jsonString = "";
		try {
			Set<Refset> refsetList = null;
			List<Concept> refset = new ArrayList<>();
			// Each Refset here supplies both the concept that is emitted and, through
			// getRefsetCount, the count that is attached below.
			refsetList = CSnoServResource.refsetService.getAllExtension();

			for (Refset r : refsetList) {
				refset.add(r.getRefsetConcept());
			}
			jsonString = CSnoServResource.gson.toJson(refset);
		
			JsonArray jsonarr = (JsonArray)CSnoServResource.gson.fromJson(jsonString, JsonArray.class);
			for (int i = 0; i < jsonarr.size(); i++) {
				JsonObject jsnObj = (JsonObject) jsonarr.get(i);
				String jsnConceptId = jsnObj.get("id").toString();
				// strip the surrounding quotes of the serialized id
				String jsonConceptId = jsnConceptId.substring(1, jsnConceptId.length() - 1);

				for (Refset r : refsetList) {
					String refsetid = r.getRefsetConcept().getId();
					if (refsetid.equalsIgnoreCase(jsonConceptId))
						jsnObj.addProperty("count", r.getRefsetCount());
				}
			}
			jsonString = CSnoServResource.gson.toJson(jsonarr);
		} catch (Exception ex) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(ex));
			return CORSHeaderSupport.addCORSHeader(Response.Status.INTERNAL_SERVER_ERROR, Response.Status.INTERNAL_SERVER_ERROR.toString() + " : " + LoggerUtility.createErrorMessage(ex));
		}
		if (callback != null && callback.length() > 1 && CORSHeaderSupport.isValidCallback(callback)) {
			return CORSHeaderSupport.addCORSHeader(Response.Status.OK, callback + "(" + jsonString + ");");
		} else {
			return CORSHeaderSupport.addCORSHeader(Response.Status.OK, jsonString);
		}
	}

	/**
	 * Returns the member concepts of one refset; unlike the id endpoints, refsetid is not limited
	 * to digits.
	 */
	@GET
	@Produces("application/json;charset=utf-8")
	@Path("/refset/members")
	public Response getAllRefsetMembers(@QueryParam("refsetid") String refsetid, @QueryParam("callback") String callback) {
		CSnoServResource.initProperties();
		Logger logger = LogManager.getLogger(CSnoServResource.class);
		
		if (refsetid == null || refsetid.equalsIgnoreCase("")) {
			logger.error(LoggerUtility.Exception, "Invalid Query Parameter Value: refsetid: {}", refsetid);
			return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST, Response.Status.BAD_REQUEST.toString());
		}

		String jsonString;
		try {
			// URLDecoder throws IllegalArgumentException on a malformed % escape; the generic
			// catch below turns that into a 500 rather than a 400.
			refsetid = URLDecoder.decode(refsetid, "UTF-8");
			Set<Concept> list = CSnoServResource.refsetService.getRefsetMember(refsetid);
			jsonString = CSnoServResource.gson.toJson(list);
		} catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return CORSHeaderSupport.addCORSHeader(Response.Status.INTERNAL_SERVER_ERROR, Response.Status.INTERNAL_SERVER_ERROR.toString() + " : " + LoggerUtility.createErrorMessage(e));
		}
		if (callback != null && callback.length() > 1 && CORSHeaderSupport.isValidCallback(callback)) {
			return CORSHeaderSupport.addCORSHeader(Response.Status.OK, callback + "(" + jsonString + ");");
		} else {
			return CORSHeaderSupport.addCORSHeader(Response.Status.OK, jsonString);
		}
	}
	/**
	 * Returns one page of members for an extension module; page defaults to "1".
	 */
	@GET
	@Produces("application/json;charset=utf-8")
	@Path("/extension/members")
	public Response getAllExtensionMembers(@QueryParam("moduleid") String moduleId, @DefaultValue("1") @QueryParam("page") String pageNumber, @QueryParam("callback") String callback) {
		CSnoServResource.initProperties();
		Logger logger = LogManager.getLogger(CSnoServResource.class);
		
		if (moduleId == null || moduleId.equalsIgnoreCase("") || !moduleId.matches("[0-9]*")) {
			logger.error(LoggerUtility.Exception, "Invalid Query Parameter Value: moduleId: {}", moduleId);
			return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST, Response.Status.BAD_REQUEST.toString());
		}
		// An empty page value passes this regex and then fails in Integer.parseInt below, as does
		// a digit string too large for an int; either NumberFormatException ends in the 500
		// branch.
		if (!pageNumber.matches("[0-9]*")) {
			logger.error(LoggerUtility.Exception, "Invalid Query Parameter Value: page: {}", pageNumber);
			return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST, Response.Status.BAD_REQUEST.toString());
		}
		String jsonString;
		try {
			// moduleId has already passed the digits-only check, so decoding cannot change it
			// here.
			moduleId = URLDecoder.decode(moduleId, "UTF-8");
			Set<Concept> list = CSnoServResource.refsetService.getExtensionMember(moduleId, Integer.parseInt(pageNumber));
			jsonString = CSnoServResource.gson.toJson(list);
		} catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return CORSHeaderSupport.addCORSHeader(Response.Status.INTERNAL_SERVER_ERROR, Response.Status.INTERNAL_SERVER_ERROR.toString() + " : " + LoggerUtility.createErrorMessage(e));
		}
		
		if (callback != null && callback.length() > 1 && CORSHeaderSupport.isValidCallback(callback)) {
			return CORSHeaderSupport.addCORSHeader(Response.Status.OK, callback + "(" + jsonString + ");");
		} else {
			return CORSHeaderSupport.addCORSHeader(Response.Status.OK, jsonString);
		}
	}

	/**
	 * Returns the IS_A relations of the id looked up with EnumDirection.SOURCE.
	 */
	@GET
	@Produces("application/json;charset=utf-8")
	@Path("/parents")
	public Response getParents(@QueryParam("id") String id, @QueryParam("callback") String callback) {
		CSnoServResource.initProperties();
		Logger logger = LogManager.getLogger(CSnoServResource.class);
		
		if (id == null || id.equalsIgnoreCase("") || !id.matches("[0-9]*")) {
			logger.error(LoggerUtility.Exception, "Invalid Query Parameter Value: id: {}", id);
			return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST, Response.Status.BAD_REQUEST.toString());
		}

		String jsonString;
		try {
			// The result is whatever lookupService.getRelations returns for IS_A with direction
			// SOURCE; the /children route uses the same call with DESTINATION.
			jsonString = CSnoServResource.gson.toJson(CSnoServResource.lookupService.getRelations(id.trim(), EnumRelationshipType.IS_A.getValue(), EnumDirection.SOURCE));
		} catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return CORSHeaderSupport.addCORSHeader(Response.Status.INTERNAL_SERVER_ERROR, Response.Status.INTERNAL_SERVER_ERROR.toString() + " : " + LoggerUtility.createErrorMessage(e));
		}
		if (callback != null && callback.length() > 1 && CORSHeaderSupport.isValidCallback(callback)) {
			return CORSHeaderSupport.addCORSHeader(Response.Status.OK, callback + "(" + jsonString + ");");
		} else {
			return CORSHeaderSupport.addCORSHeader(Response.Status.OK, jsonString);
		}
	}

	/**
	 * Returns the IS_A relations of the id looked up with EnumDirection.DESTINATION.
	 */
	@GET
	@Produces("application/json;charset=utf-8")
	@Path("/children")
	public Response getChildConcepts(@QueryParam("id") String id, @QueryParam("callback") String callback) {
		CSnoServResource.initProperties();
		Logger logger = LogManager.getLogger(CSnoServResource.class);
		
		if (id == null || id.equalsIgnoreCase("") || !id.matches("[0-9]*")) {
			logger.error(LoggerUtility.Exception, "Invalid Query Parameter Value: id: {}", id);
			return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST, Response.Status.BAD_REQUEST.toString());
		}
				
		String jsonString;
		try {
			jsonString = CSnoServResource.gson.toJson(CSnoServResource.lookupService.getRelations(id.trim(), EnumRelationshipType.IS_A.getValue(), EnumDirection.DESTINATION));
		} catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return CORSHeaderSupport.addCORSHeader(Response.Status.INTERNAL_SERVER_ERROR, Response.Status.INTERNAL_SERVER_ERROR.toString() + " : " + LoggerUtility.createErrorMessage(e));
		}
		if (callback != null && callback.length() > 1 && CORSHeaderSupport.isValidCallback(callback)) {
			return CORSHeaderSupport.addCORSHeader(Response.Status.OK, callback + "(" + jsonString + ");");
		} else {
			return CORSHeaderSupport.addCORSHeader(Response.Status.OK, jsonString);
		}
	}
	
	/**
	 * Runs an ECL query, optionally narrowed by term, and returns a ConceptTotalDTO holding the
	 * total hit count and at most 100 concepts unless returnAll is true.
	 */
	@GET
	@Produces("application/json;charset=utf-8")
	@Consumes("application/x-www-form-urlencoded")
	@Path("/ecl")
	public Response executeEcl(@QueryParam("query") String query,
			@DefaultValue("") @QueryParam("term") String term,
			@DefaultValue("false") @QueryParam("returnAll") boolean returnAll,
			@QueryParam("callback") String callback) {
		CSnoServResource.initProperties();
		
		int defaultRowCount = 100;
		String jsonString = "";
		int totalConcepts = 0;
		try {
			// Copying into a HashSet removes results that are equal under Concept's equals and
			// hashCode, so the total counts distinct concepts.
			Set<Concept> eclQueryResponseConcepts = new HashSet<>(
			          CSnoServResource.exploreService.executeEcl(query, term));
			
			// The total is taken before truncation: with 250 results and returnAll=false, the
			// response holds 100 concepts and a total of 250.
			totalConcepts = eclQueryResponseConcepts.size();
			if (returnAll || totalConcepts <= defaultRowCount) {
				// the full result is returned
			} else {
				// Which 100 concepts survive depends on the set's iteration order, not on any
				// ranking from executeEcl.
				eclQueryResponseConcepts = eclQueryResponseConcepts.stream()
						.limit(defaultRowCount)
						.collect(Collectors.toSet());
			}
			ConceptTotalDTO eclResponse = new ConceptTotalDTO(totalConcepts, eclQueryResponseConcepts);
			
			jsonString = CSnoServResource.gson.toJson(eclResponse);
		} catch (Exception e) {
			// Any failure, including a malformed ECL query, answers 400 with the exception's own
			// message and is not logged, unlike the other handlers.
			return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST, e.getMessage());
		}
		
		if (callback != null && callback.length() > 1 && CORSHeaderSupport.isValidCallback(callback)) {
			return CORSHeaderSupport.addCORSHeader(Response.Status.OK, callback + "(" + jsonString + ");");
		} else {
			return CORSHeaderSupport.addCORSHeader(Response.Status.OK, jsonString);
		}
	}
		
	/**
	 * Finds relationships by attribute type and destination concept, filtered by semantic tags and
	 * parent ids; several tags or parent ids are packed into one parameter separated by two
	 * whitespace characters.
	 */
	@GET
	@Produces("application/json;charset=utf-8")
	@Consumes("application/x-www-form-urlencoded")
	@Path("/concept")
	public Response getAllConcept(@QueryParam("attribute") String attributename, @DefaultValue("0") @QueryParam("destinationid") String destinationId, @DefaultValue("all") @QueryParam("semantictag") String semantictag,
			@DefaultValue("false") @QueryParam("subsumption") boolean subsumption,
			@DefaultValue("null") @QueryParam("parentid") String parentId,
			@DefaultValue("false") @QueryParam("excludeparentconcept") boolean excludeparentconcept,
			@QueryParam("callback") String callback) {
		CSnoServResource.initProperties();
		Logger logger = LogManager.getLogger(CSnoServResource.class);
		String jsonString;
		List<String> semanticTagList = null;
		
		// The attribute is accepted if its trimmed, lower-cased form is one of the lookup
		// service's relationship types, or if its lower-cased form equals the IS_A value; a null
		// attribute is rejected.
		List<String> relationTypeSet = CSnoServResource.lookupService.getRelationShipType();
		if (attributename == null || (!relationTypeSet.contains(attributename.trim().toLowerCase()) &&
				!attributename.toLowerCase().equals(EnumRelationshipType.IS_A.getValue()))) {
			logger.error(LoggerUtility.Exception, "Invalid Query Parameter Value: attributeName: {}", attributename);
			return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST, Response.Status.BAD_REQUEST.toString());
		}
		
		// destinationId defaults to "0", which passes this check; that default is rejected further
		// down as a missing destinationid.
		if (!destinationId.matches("[0-9]*")) {
			logger.error(LoggerUtility.Exception, "Invalid Query Parameter Value: id: {}", destinationId);
			return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST, Response.Status.BAD_REQUEST.toString());
		}
		
		// semantictag defaults to "all", so this block runs whenever the parameter is absent or
		// present.
		if (semantictag != null) {
			try {
				semantictag = URLDecoder.decode(semantictag, "UTF-8");
				// multiple semantic tags are separated by two whitespace characters
				semanticTagList = new ArrayList<String>(Arrays.asList(semantictag.split("\\s{2}")));
				// Each piece is trimmed and lower-cased and blank pieces are removed; "Disorder
				// Finding" splits into "Disorder" and " Finding" and ends as [disorder, finding].
				for (ListIterator<String> semanticTagIterator = semanticTagList.listIterator(); semanticTagIterator.hasNext(); ) {
				    String semanticTagValue = semanticTagIterator.next();
				    if (semanticTagValue.trim().isEmpty()) {
				    	semanticTagIterator.remove();
				    } else {
				    	semanticTagIterator.set(semanticTagValue.trim().toLowerCase());
				    }
				}
				
				semanticTagList = new ArrayList<String>(semanticTagList);
				Set<String> semanticTagSet = CSnoServResource.lookupService.getSemanticTags();
				// URLDecoder turns '+' into a space, so a tag written as snomed rt+ctv3 arrives as
				// snomed rt ctv3; it is mapped back to the '+' form before being compared with the
				// known tags.
				if(semanticTagList.contains("snomed rt ctv3")) {
					semanticTagList.remove("snomed rt ctv3");
					semanticTagList.add("snomed rt+ctv3");
				}
				// Fast path when every tag is known; otherwise each tag must be a known tag or the
				// ALL value, and the first tag that is neither raises IllegalArgumentException.
				if (!semanticTagSet.containsAll(semanticTagList)) {
					boolean flag = false;
					for (String semanticTag : semanticTagList) {
						if(semanticTagSet.contains(semanticTag) || semanticTag.equalsIgnoreCase(EnumSemanticTag.ALL.getValue())) {
							flag = false;
						} else {
							flag = true;
							break;
						}	
					}
					if(flag) {
						throw new IllegalArgumentException();
					}
				}
			} catch (IllegalArgumentException e) {
				logger.error(LoggerUtility.Exception, "Invalid Query Parameter Value: semanticTagList: {}", semanticTagList);
				return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST, Response.Status.BAD_REQUEST.toString());
			} catch (UnsupportedEncodingException e) {
				logger.error(LoggerUtility.Exception, "Invalid Query Parameter Value: semanticTagList: {}", semanticTagList);
				return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST, Response.Status.BAD_REQUEST.toString());
			}
		}

		// parentid defaults to the literal string "null", which in any letter case means no parent
		// filter: both parentIdList and parentId become null before getConcepts is called.
		List<String> parentIdList = new ArrayList<String>();
		try {
			if (parentId != null) {
				parentId = URLDecoder.decode(parentId, "UTF-8");
				// "123  456" yields [123, 456]; Arrays.asList gives a fixed-size list, which is
				// only read below.
				parentIdList = Arrays.asList(parentId.split("\\s{2}"));
				if (parentId.equalsIgnoreCase("null")) {
					parentIdList = null;
					parentId = null;
				}
				if (parentId != null) {
					for (String pId : parentIdList) {
						// An empty piece matches "[0-9]*" and passes, for example from a trailing
						// double space.
						if (!pId.matches("[0-9]*")) {
							logger.error(LoggerUtility.Exception, "Invalid Query Parameter Value: parentId: {}", parentId);
							return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST, Response.Status.BAD_REQUEST.toString());
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST, Response.Status.BAD_REQUEST.toString());
		}
		
		// This check runs only after the semantic tags and parent ids have been parsed, so those
		// errors are reported before a missing destination.
		if(destinationId.equals("0")) {
			return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST, Response.Status.BAD_REQUEST.toString() + " : " + "destinationid is required");
		}
		try {
			// semanticTagList and parentIdList reach the service already normalized; parentIdList
			// may be null, meaning no parent filter.
			List<Relationship> lstAttribute = CSnoServResource.lookupService.getConcepts(attributename, semanticTagList, destinationId, subsumption, parentIdList, excludeparentconcept);
			// A null service result is answered as an empty JSON array rather than null.
			if (lstAttribute != null) {
				jsonString = CSnoServResource.gson.toJson(lstAttribute);
			} else {
				jsonString = CSnoServResource.gson.toJson(Collections.emptyList());
			}
		} catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return CORSHeaderSupport.addCORSHeader(Response.Status.INTERNAL_SERVER_ERROR, Response.Status.INTERNAL_SERVER_ERROR.toString() + " : " + LoggerUtility.createErrorMessage(e));
		}
		if (callback != null && callback.length() > 1 && CORSHeaderSupport.isValidCallback(callback)) {
			return CORSHeaderSupport.addCORSHeader(Response.Status.OK, callback + "(" + jsonString + ");");
		} else {
			return CORSHeaderSupport.addCORSHeader(Response.Status.OK, jsonString);
		}
		
	}


/**
 * Returns a concept's ancestors; both count branches call getAllAncestorConcepts, and the
 * non-count branch copies the result into an ArrayList before serializing.
 */
public Response getAllConceptParent(@QueryParam("id") String id, @QueryParam("count") Boolean count, @QueryParam("callback") String callback) {
		CSnoServResource.initProperties();
		Logger logger = LogManager.getLogger(CSnoServResource.class);
		// Logs an info line with the CONSOLE marker on every call, before validation.
		logger.info(LoggerUtility.CONSOLE , "get called");
		if (id == null || id.equalsIgnoreCase("") || !id.matches("[0-9]*")) {
			logger.error(LoggerUtility.Exception, "Invalid Query Parameter Value: id: {}", id);
			return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST, Response.Status.BAD_REQUEST.toString());
		}
		String jsonString;
		if(count != null && count){
			try {
				jsonString = CSnoServResource.gson.toJson(CSnoServResource.exploreService.getAllAncestorConcepts(id.trim()));
			} catch (Exception e) {
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
				return CORSHeaderSupport.addCORSHeader(Response.Status.INTERNAL_SERVER_ERROR, Response.Status.INTERNAL_SERVER_ERROR.toString() + " : " + LoggerUtility.createErrorMessage(e));
			}
		} else {
			try {
				List<Concept> cList = new ArrayList<>();
				cList.addAll(CSnoServResource.exploreService.getAllAncestorConcepts(id.trim()));
				jsonString = CSnoServResource.gson.toJson(cList);
			} catch (Exception e) {
				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
				return CORSHeaderSupport.addCORSHeader(Response.Status.INTERNAL_SERVER_ERROR, Response.Status.INTERNAL_SERVER_ERROR.toString() + " : " + LoggerUtility.createErrorMessage(e));
			}
		}
		
		if (callback != null && callback.length() > 1 && CORSHeaderSupport.isValidCallback(callback)) {
			return CORSHeaderSupport.addCORSHeader(Response.Status.OK, callback + "(" + jsonString + ");");
		} else {
			return CORSHeaderSupport.addCORSHeader(Response.Status.OK, jsonString);
		}
	}

}
