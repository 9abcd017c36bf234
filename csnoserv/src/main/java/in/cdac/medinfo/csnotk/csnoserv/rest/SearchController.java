package in.cdac.medinfo.csnotk.csnoserv.rest;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumAcceptability;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumState;
import in.cdac.medinfo.csnotk.csnolib.model.CompositeDescription;
import in.cdac.medinfo.csnotk.csnolib.model.Identifier;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;
import in.cdac.medinfo.csnotk.csnoserv.CSnoServResource;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Path("/search")
public class SearchController {

	@GET
	@Produces({ "application/json;charset=utf-8" })
	@Consumes({ "application/x-www-form-urlencoded" })
	@Path("/suggest")
	public Response suggestTerm(
			@QueryParam("term") String term,
			@DefaultValue("both") @QueryParam("state") String state,
			@DefaultValue("all") @QueryParam("semantictag") String semantictag,
			@DefaultValue("-1") @QueryParam("returnlimit") String returnLimit,
			@DefaultValue("all") @QueryParam("acceptability") String acceptability,
			@QueryParam("refsetid") String refsetId,
			@QueryParam("parentid") String parentId,
			@QueryParam("excludeparentconcept") boolean excludeparentconcept,
			@QueryParam("callback") String callback) {

		CSnoServResource.initProperties();
		Logger logger = LogManager.getLogger(SearchController.class);

		if (term != null && !term.equalsIgnoreCase("")) {
			String jsonString;
			try {
				// encoding string to remove all noise value present in query
				// arguments at server side.
				String encodedTerm = URLEncoder.encode(term, "UTF-8");
				term = URLDecoder.decode(encodedTerm, "UTF-8");

				if (state != null) {
					state = URLDecoder.decode(state, "UTF-8");
					EnumState enumState = EnumState.getEnum(state);
					if (enumState == null) {
						logger.error(LoggerUtility.Exception, "Invalid Query Parameter Value: state: {}", state);
						return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST,
								Response.Status.BAD_REQUEST.toString());
					}
				}

				List<String> semanticTagList = new ArrayList<>();
				if (semantictag != null) {
					semantictag = URLDecoder.decode(semantictag, "UTF-8");
					semanticTagList = Arrays.asList(semantictag.split("\\s{2}"));

					for (int i = 0; i < semanticTagList.size(); i++) {
						semanticTagList.set(i, semanticTagList.get(i).toLowerCase());
					}
					semanticTagList = new ArrayList<>(semanticTagList);
				}

				if (acceptability != null) {
					acceptability = URLDecoder.decode(acceptability, "UTF-8");
					EnumAcceptability enumAcceptability = EnumAcceptability.getEnum(acceptability);
					if (enumAcceptability == null) {
						logger.error(LoggerUtility.Exception,
								"Invalid Query Parameter Value: acceptability: {}", acceptability);
						return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST,
								Response.Status.BAD_REQUEST.toString());
					}
				}

				List<String> parentIdList = new ArrayList<>();
				if (parentId != null) {
					parentId = URLDecoder.decode(parentId, "UTF-8");
					parentIdList = Arrays.asList(parentId.split("\\s{2}"));

					if (parentId.equalsIgnoreCase("null")) {
						parentIdList = null;
						parentId = null;
					}
					if (parentId != null) {
						for (String pId : parentIdList) {
							if (!pId.matches("[0-9]*")) {
								logger.error(LoggerUtility.Exception,
										"Invalid Query Parameter Value: parentId: {}", parentId);
								return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST,
										Response.Status.BAD_REQUEST.toString());
							}
						}
					}
				}

				returnLimit = URLDecoder.decode(returnLimit, "UTF-8");
				Integer iReturnLimit = -1;
				try {
					iReturnLimit = Integer.parseInt(returnLimit);
				} catch (NumberFormatException e) {
					logger.error(LoggerUtility.Exception,
							"Invalid Query Parameter Value: returnLimit: {}", returnLimit);
					return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST,
							Response.Status.BAD_REQUEST.toString());
				}

				if (refsetId != null) {
					refsetId = URLDecoder.decode(refsetId, "UTF-8");
					if (refsetId.equalsIgnoreCase("null")) {
						refsetId = null;
					}
					if (refsetId != null && refsetId.equalsIgnoreCase("")) {
						logger.error(LoggerUtility.Exception, "Invalid Query Parameter Value: refsetId: {}",
								refsetId);
						return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST,
								Response.Status.BAD_REQUEST.toString());
					}
				}

				Set<String> indexedSemanticTags = CSnoServResource.lookupService.getSemanticTags();

				if (indexedSemanticTags == null) {
					throw new Exception("Sematic tag indexed not present, please verify..!!!");
				}
				if (semanticTagList.contains("snomed rt ctv3")) {
					semanticTagList.remove("snomed rt ctv3");
					semanticTagList.add("snomed rt+ctv3");
				}

				for (String strSemanticTag : semanticTagList) {
					if (!(indexedSemanticTags.contains(strSemanticTag) || strSemanticTag
							.equalsIgnoreCase("all"))) {
						logger.error(LoggerUtility.Exception,
								"Invalid Query Parameter Value: semantictag: {}", strSemanticTag);
						return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST,
								Response.Status.BAD_REQUEST.toString());
					}
				}

				if (parentId != null && refsetId != null) {
					logger.error(
							LoggerUtility.Exception,
							"Invalid Query Parameter Value: refsetid: {} and parentid: {}. Only one parameter should be passed for refsetid and parentid at a time",
							refsetId, parentId);
					return CORSHeaderSupport
							.addCORSHeader(
									Response.Status.BAD_REQUEST,
									"Logical Error : Only one parameter should be passed for refsetid and parentid at a time");
				}

				Set<String> suggestedterms = CSnoServResource.searchService.getSuggestions(term,
						EnumState.getEnum(state), semanticTagList, EnumAcceptability.getEnum(acceptability),
						iReturnLimit, refsetId, parentIdList, excludeparentconcept);
				jsonString = CSnoServResource.gson.toJson(suggestedterms);
			} catch (Exception e) {

				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
				return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST,
						Response.Status.BAD_REQUEST.toString());
			}
			if (callback != null && callback.length() > 1 && CORSHeaderSupport.isValidCallback(callback)) {
				return Response.ok(callback + "(" + jsonString + ");").build();
			} else {
				return CORSHeaderSupport.addCORSHeader(Response.Status.OK, jsonString);
			}
		} else {

			logger.error(LoggerUtility.Exception, "Invalid Query Parameter Value: term: {}", term);
			return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST,
					Response.Status.BAD_REQUEST.toString());
		}
	}

	/**
	 * This web method is provide language reference set code and its associated
	 * name as JSON output.
	 * <p>
	 * Method type: GET <br/>
	 * Access type: Public<br/>
	 * 
	 * @return JSON language reference set code and its associated name
	 */

	@GET
	@Produces({ "application/json;charset=utf-8" })
	@Consumes({ "application/x-www-form-urlencoded" })
	@Path("/langrefset")
	public Response getLangRefset(@QueryParam("callback") String callback) {

		CSnoServResource.initProperties();
		List<List<String>> langRefset = CSnoServResource.searchService.getLangRefset();
		String jsonString = "";
		if (langRefset.isEmpty()) {
			return CORSHeaderSupport.addCORSHeader(Response.Status.INTERNAL_SERVER_ERROR,
					Response.Status.INTERNAL_SERVER_ERROR.toString() + " : Semantic index is not created");
		}
		jsonString = CSnoServResource.gson.toJson(langRefset);
		if (callback != null && callback.length() > 1 && CORSHeaderSupport.isValidCallback(callback)) {

			return CORSHeaderSupport.addCORSHeader(Response.Status.OK, callback + "(" + jsonString + ");");
		} else {
			return CORSHeaderSupport.addCORSHeader(Response.Status.OK, jsonString);
		}
	}

	/**
	 * This web method is used for to search the given term(s) in Snomed CT
	 * description table or in LOINC to Snomed CT Map.
	 * <p>
	 * Method type: GET <br/>
	 * Access type: Public<br/>
	 * 
	 * @param term
	 *            term passed from user. This is the mandatory parameter for
	 *            search method.
	 * @param state
	 *            The default value of state is "both". If user want to
	 *            re-strict the search based on state passed state parameter
	 *            value as "active" or "inactive"
	 * @param semanticTag
	 *            The default value of semantictag is "all" which means no
	 *            re-striction based on semantic tag. User can re-strict the
	 *            search by providing the exact semantic tag.
	 * @param returnLimit
	 *            The bigger the value of returnLimit, the bigger the return data
	 *            set will be. The default value is -1.
	 * @param acceptability
	 *            The default value is "all" which means no re-striction based on
	 *            preferred or acceptable. The value of semantic can be
	 *            "preferred" or "acceptable"
	 * @param groupbyconcepts
	 *            "true" or "false", the default value of this parameter is
	 *            false; true groups the search result by concept.
	 * @param refsetId
	 *            optional, re-strict the term match in description table of
	 *            refsetid's concepts. Cannot be combined with parentId.
	 * @param parentId
	 *            contain the parentId of concept
	 * @param callback
	 *            optional JSONP callback name
	 * @param excludeparentconcept
	 *            true or false if true it will not show the parent in returned
	 *            concept
	 * @param fullConcept
	 *            "true" or "false", any other value is taken as "true"
	 * 
	 * @return JSON List Array of CompositeDescription model object.
	 */

	@GET
	@Produces({ "application/json;charset=utf-8" })
	@Consumes({ "application/x-www-form-urlencoded" })
	@Path("/search")
	public Response searchTerm(@QueryParam("term") String term,
			@DefaultValue("both") @QueryParam("state") String state,
			@DefaultValue("all") @QueryParam("semantictag") String semanticTag,
			@DefaultValue("-1") @QueryParam("returnlimit") String returnLimit,
			@DefaultValue("all") @QueryParam("acceptability") String acceptability,
			@DefaultValue("false") @QueryParam("groupbyconcept") String groupbyconcepts,
			@QueryParam("refsetid") String refsetId,
			@QueryParam("parentid") String parentId,
			@QueryParam("callback") String callback,
			@DefaultValue("false") @QueryParam("excludeparentconcept") boolean excludeparentconcept,
			@DefaultValue("true") @QueryParam("fullconcept") String fullConcept) {

		CSnoServResource.initProperties();
		Logger logger = LogManager.getLogger(SearchController.class);

		if (!groupbyconcepts.equalsIgnoreCase("true")
				&& !groupbyconcepts.equalsIgnoreCase("false")) {
			logger.error(LoggerUtility.Exception, "Invalid Query Parameter Value: groupbyconcept: {}",
					groupbyconcepts);
			return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST,
					Response.Status.BAD_REQUEST.toString());
		}
		Boolean groupbyconcept = Boolean.valueOf(groupbyconcepts);

		if (fullConcept == null) {
			fullConcept = "true";
		}
		
		if (!fullConcept.equalsIgnoreCase("true")
				&& !fullConcept.equalsIgnoreCase("false")) {
			fullConcept = "true";
		}

		if (term != null && !term.equalsIgnoreCase("")) {
			Set<CompositeDescription> descriptions = null;
			try {
				// encoding string to remove all noise value present in query
				// arguments at server side.
				String encodedTerm = URLEncoder.encode(term, "UTF-8");
				term = URLDecoder.decode(encodedTerm, "UTF-8");

				if (state != null) {
					state = URLDecoder.decode(state, "UTF-8");
					EnumState enumState = EnumState.getEnum(state);
					if (enumState == null) {
						logger.error(LoggerUtility.Exception, "Invalid Query Parameter Value: state: {}", state);
						return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST,
								Response.Status.BAD_REQUEST.toString());
					}
				}

				List<String> semanticTagList = null;
				if (semanticTag != null) {

					try {
						semanticTag = URLDecoder.decode(semanticTag, "UTF-8");
						semanticTagList = Arrays.asList(semanticTag.split("\\s{2}"));

						for (int i = 0; i < semanticTagList.size(); i++) {
							semanticTagList.set(i, semanticTagList.get(i).toLowerCase());
						}
					} catch (IllegalArgumentException e) {
						logger.error(LoggerUtility.Exception,
								"Invalid Query Parameter Value: semanticTagList: {}", semanticTagList);
						return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST,
								Response.Status.BAD_REQUEST.toString());
					}

					semanticTagList = new ArrayList<>(semanticTagList);
				}

				if (acceptability != null) {
					acceptability = URLDecoder.decode(acceptability, "UTF-8");
					EnumAcceptability enumAcceptability = EnumAcceptability.getEnum(acceptability);
					if (enumAcceptability == null) {
						logger.error(LoggerUtility.Exception,
								"Invalid Query Parameter Value: acceptability: {}", acceptability);
						return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST,
								Response.Status.BAD_REQUEST.toString());
					}
				}
				
				
				List<String> parentIdList = new ArrayList<>();
				if (parentId != null) {
					parentId = URLDecoder.decode(parentId, "UTF-8");
					
					parentIdList = Arrays.asList(parentId.split("\\s{2}"));

					if (parentId.equalsIgnoreCase("null")) {
						parentIdList = null;
						parentId = null;
					}
					if (parentId != null) {
						for (String pId : parentIdList) {
							if (!pId.matches("[0-9]*")) {
								logger.error(LoggerUtility.Exception,
										"Invalid Query Parameter Value: parentId: {}", parentId);
								return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST,
										Response.Status.BAD_REQUEST.toString());
							}
						}
					}
				}				

				returnLimit = URLDecoder.decode(returnLimit, "UTF-8");
				Integer iReturnLimit = -1;
				try {
					iReturnLimit = Integer.parseInt(returnLimit);
				} catch (NumberFormatException e) {
					logger.error(LoggerUtility.Exception,
							"Invalid Query Parameter Value: returnLimit: {}", returnLimit);
					return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST,
							Response.Status.BAD_REQUEST.toString());
				}

				if (refsetId != null) {
					refsetId = URLDecoder.decode(refsetId, "UTF-8");
					if (refsetId.equalsIgnoreCase("null")) {
						refsetId = null;
					}
					if (refsetId != null && refsetId.equalsIgnoreCase("")) {
						logger.error(LoggerUtility.Exception, "Invalid Query Parameter Value: refsetId: {}",
								refsetId);
						return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST,
								Response.Status.BAD_REQUEST.toString());
					}
				}

				Set<String> indexedSemanticTags = CSnoServResource.lookupService.getSemanticTags();

				if (indexedSemanticTags == null) {
					throw new Exception("Sematic tag indexed not present, please verify..!!!");
				}
				if (semanticTagList.contains("snomed rt ctv3")) {
					semanticTagList.remove("snomed rt ctv3");
					semanticTagList.add("snomed rt+ctv3");
				}

				for (String strSemanticTag : semanticTagList) {
					if (!(indexedSemanticTags.contains(strSemanticTag) || strSemanticTag
							.equalsIgnoreCase("all"))) {
						logger.error(LoggerUtility.Exception,
								"Invalid Query Parameter Value: semantictag: {}", strSemanticTag);
						return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST,
								Response.Status.BAD_REQUEST.toString());
					}
				}
				
				if (parentId != null && refsetId != null) {
					logger.error(
							LoggerUtility.Exception,
							"Invalid Query Parameter Value: refsetid: {} and parentid: {}. Only one parameter should be passed for refsetid and parentid at a time",
							refsetId, parentId);
					return CORSHeaderSupport
							.addCORSHeader(
									Response.Status.BAD_REQUEST,
									"Logical Error : Only one parameter should be passed for refsetid and parentid at a time");
				}
				
				if (term.contains("-"))// a term of digits and '-' is looked up
										// as a LOINC code
				{
					String numberCheck = term.replaceAll("-", "");
					if (numberCheck.matches("[0-9]*")) {
						Identifier loincSNOMEDmap = CSnoServResource.searchService.searchLOINC(term);
						if (loincSNOMEDmap != null) {
							term = "" + loincSNOMEDmap.getReferencedComponentId();
						}
					}
				}
				descriptions = CSnoServResource.searchService.search(term, EnumState.getEnum(state),
						semanticTagList, EnumAcceptability.getEnum(acceptability), iReturnLimit,
						groupbyconcept, refsetId, parentIdList, Boolean.parseBoolean(fullConcept), excludeparentconcept);
			} catch (Exception e) {

				logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
				return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST,
						Response.Status.BAD_REQUEST.toString());
			}

			String jsonString = CSnoServResource.gson.toJson(descriptions);
			if (callback != null && callback.length() > 1 && CORSHeaderSupport.isValidCallback(callback)) {
				return CORSHeaderSupport.addCORSHeader(Response.Status.OK, callback + "(" + jsonString + ");");
			} else {
				return CORSHeaderSupport.addCORSHeader(Response.Status.OK, jsonString);
			}
		} else {
			logger.error(LoggerUtility.Exception, "Invalid Query Parameter Value: term: {}", term);
			return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST,
					Response.Status.BAD_REQUEST.toString());
		}
	}

	/**
	 * This web method is used to provide Snomed CT Semantic Tags defined
	 * Snomed-CT.
	 * <p>
	 * Method type: GET <br/>
	 * Access type: Public<br/>
	 * 
	 * @return JSON Array of String consisting of Snomed CT Semantic Tags
	 */

	@GET
	@Produces({ "application/json;charset=utf-8" })
	@Consumes({ "application/x-www-form-urlencoded" })
	@Path("/semantic")
	public Response getSemanticTags(@QueryParam("callback") String callback) {

		CSnoServResource.initProperties();
		Set<String> semanticTags = CSnoServResource.lookupService.getSemanticTags();
		String jsonString = "";
		if (semanticTags == null) {
			return CORSHeaderSupport.addCORSHeader(Response.Status.INTERNAL_SERVER_ERROR,
					Response.Status.INTERNAL_SERVER_ERROR.toString() + " : Semantic index is not created");
		}
		jsonString = CSnoServResource.gson.toJson(semanticTags);
		if (callback != null && callback.length() > 1 && CORSHeaderSupport.isValidCallback(callback)) {
			return CORSHeaderSupport.addCORSHeader(Response.Status.OK, callback + "(" + jsonString + ");");
		} else {
			return CORSHeaderSupport.addCORSHeader(Response.Status.OK, jsonString);
		}
	}

	/**
	 * This web method is used to provide the Snomed CT relationship types.
	 * <p>
	 * Method type: GET <br/>
	 * Access type: Public<br/>
	 * 
	 * @return JSON Array of String consisting of Snomed CT relationship types
	 */

	@GET
	@Produces({ "application/json;charset=utf-8" })
	@Consumes({ "application/x-www-form-urlencoded" })
	@Path("/relationshiptype")
	public Response getRelationshipType(@QueryParam("callback") String callback) {

		CSnoServResource.initProperties();
		List<String> relationshiptype = CSnoServResource.lookupService.getRelationShipType();
		String jsonString = "";
		if (relationshiptype == null) {
			return CORSHeaderSupport.addCORSHeader(Response.Status.INTERNAL_SERVER_ERROR,
					Response.Status.INTERNAL_SERVER_ERROR.toString() + " : RelType index is not created");
		}
		jsonString = CSnoServResource.gson.toJson(relationshiptype);
		if (callback != null && callback.length() > 1 && CORSHeaderSupport.isValidCallback(callback)) {
			return CORSHeaderSupport.addCORSHeader(Response.Status.OK, callback + "(" + jsonString + ");");
		} else {
			return CORSHeaderSupport.addCORSHeader(Response.Status.OK, jsonString);
		}
	}
}
