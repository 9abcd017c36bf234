package in.cdac.medinfo.csnotk.csnoserv.rest;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumDirection;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumLangRefset;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;
import in.cdac.medinfo.csnotk.csnoserv.CSnoServResource;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Response;

import java.net.URLDecoder;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * Implements Restful service.
 * Operations supported: GET
 * Service available show details of Concept and its Relationships.
 * @Path -> specifies the relative path for a resource class or method.
 * @GET -> specifies the HTTP request type of a resource.
 * @Produces -> specifies the response Internet media types
 * @QueryParam -> binds the value(s) of a HTTP query parameter to a resource method
 * parameter.
 */

@Path("/lookup")

public class LookupController {

	/*
	 * Method to show details of a Concept.
	 * Depends on Lookup Service of CSnoServResource class
	 * @param String <b>id</b>
	 * @param String <b>langrefset</b>
	 * @param String <b>callback</b>
	 * @return Response
	 */
	@GET
	@Produces("application/json;charset=utf-8")
	@Path("/concept")
	public Response getConcept(@QueryParam("id") String id,
							   @QueryParam("langrefset") String langRefset,
							   @QueryParam("callback") String callback){

		// This runs before any validation, so it runs even for requests later rejected with 400.
		CSnoServResource.initProperties();
		Logger logger = LogManager.getLogger(LookupController.class);

		// The digits pattern alone would accept "", so the explicit empty test is what rejects an
		// empty id. Values like "12a" or "-5" are rejected.
		if((id == null) || id.equalsIgnoreCase("") || (!id.matches("[0-9]*"))) {

			logger.error(LoggerUtility.Exception, "Invalid Query Parameter Value: id: {}", id); 
			return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST, Response.Status.BAD_REQUEST.toString());  
		}
		String jsonString;
		EnumLangRefset enumLangRefset;
		try {
			if (langRefset == null || langRefset.equalsIgnoreCase("") 
					|| langRefset.equalsIgnoreCase(EnumLangRefset.ALL.getValue()) ) {
				enumLangRefset = EnumLangRefset.ALL;
			} else {
				// Only non-default values are decoded again, so a '+' still in the value becomes a
				// space before the enum lookup. An unknown name answers 400.
				langRefset = URLDecoder.decode(langRefset, "UTF-8");
				enumLangRefset = EnumLangRefset.getEnum(langRefset);
				if (enumLangRefset == null) {
					logger.error(LoggerUtility.Exception, "Invalid Query Parameter Value: LangRefset: {}", langRefset);
					return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST, Response.Status.BAD_REQUEST.toString());  
				}
			}

			// Gson writes a null result as the text "null", and the check below treats that as an
			// unknown concept.
			jsonString = CSnoServResource.gson.toJson(CSnoServResource.lookupService.getConceptDetails(id, enumLangRefset));
			/*
			 * If Search results is returning null , print log message
			 * and return an empty json array
			 * */
			if(null == jsonString || jsonString.equals("null"))
			{
				logger.error(LoggerUtility.Exception, "\nInvalid Concept ID : {}", id);
				// An unknown id answers 200 with "[]" rather than 404. This early return also
				// skips the callback wrapping, even when a callback was given.
				jsonString = "[]";
				return CORSHeaderSupport.addCORSHeader(Response.Status.OK, jsonString);
			}
		} catch (Exception e) {
			// Any other failure, including one thrown by the lookup service, becomes a 500 whose
			// body carries the error message.
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return CORSHeaderSupport.addCORSHeader(Response.Status.INTERNAL_SERVER_ERROR, Response.Status.INTERNAL_SERVER_ERROR.toString() + " : " +  LoggerUtility.createErrorMessage(e));
		}

		// A missing or one-character callback yields plain JSON. Only longer values are validated
		// and wrapped.
		if (callback == null || callback.length() <= 1) {
			return CORSHeaderSupport.addCORSHeader(Response.Status.OK, jsonString);
		}
		if (!CORSHeaderSupport.isValidCallback(callback)) {
			logger.error(LoggerUtility.Exception, "Invalid Query Parameter Value: callback: {}", callback);
			return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST, Response.Status.BAD_REQUEST.toString());
		}
		return CORSHeaderSupport.addCORSHeader(Response.Status.OK, "/**/"+callback+"("+jsonString+");");
	}

	/*
	 * Method to list Relationships of a Concept.
	 * Depends on Search Service and Lookup Service of CSnoServResource class
	 * @param String <b>id</b>
	 * @param String <b>relation</b>
	 * @param String <b>direction</b>
	 * @param String <b>callback</b>
	 * @return Response
	 */

	@GET
	@Produces("application/json;charset=utf-8")
	@Path("/relationship")
	public Response getRelationship(@QueryParam("id") String id, 
			@QueryParam("relation") String relation,
			@QueryParam("direction") String direction,
			@QueryParam("callback") String callback){

		CSnoServResource.initProperties();
		Logger logger = LogManager.getLogger(LookupController.class);

		/*
		 * Input Parameters Validation
		 * SCT ID, direction, relation Or whether string is not empty
		 * return response status 
		 * */    
		if(id == null || id.equalsIgnoreCase("null") || id.equalsIgnoreCase("") || (!id.matches("[0-9]*")))
		{
			// The literal text "null", in any case, is rejected like a missing value here, and for
			// direction and relation below.
			logger.error(LoggerUtility.Exception, "Invalid Query Parameter Value: id: {}", id);
			return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST, Response.Status.BAD_REQUEST.toString());
		}
		else if(direction == null || direction.equalsIgnoreCase("null") || (direction.trim().equalsIgnoreCase("")))  {

			// Blankness is tested after trimming, but the value test below does not trim, so "
			// source" is rejected with 400.
			logger.error(LoggerUtility.Exception, "Invalid Query Parameter Value: direction: {}", direction); 
			return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST, Response.Status.BAD_REQUEST.toString());  
		} 
		else if(!direction.equalsIgnoreCase("source") && !direction.equalsIgnoreCase("destination")) {
			
			logger.error(LoggerUtility.Exception, "Invalid Query Parameter Value: direction: {}", direction);

			return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST, Response.Status.BAD_REQUEST.toString()); 
		}
		else if(relation == null || relation.equalsIgnoreCase("null") || relation.equalsIgnoreCase("") )
		{
			// Relation is only checked for presence. Its value reaches getRelations unchanged.
			logger.error(LoggerUtility.Exception, "Invalid Query Parameter Value: relation: {}", relation);
			return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST, Response.Status.BAD_REQUEST.toString());
		}
		String jsonString;
		try {
			Concept objConcept = CSnoServResource.searchService.search( id.trim());
			// An unknown concept answers 404 here, unlike getConcept, and the relation lookup is
			// skipped.
			if(objConcept==null)
				return CORSHeaderSupport.addCORSHeader(Response.Status.NOT_FOUND, Response.Status.NOT_FOUND.toString());

			// Direction is already "source" or "destination" in some case, and lowercasing hands
			// getEnum a single form.
			Set<Concept> relConcepts = CSnoServResource.lookupService.getRelations(id, relation, EnumDirection.getEnum(direction.toLowerCase().trim()));
			jsonString = CSnoServResource.gson.toJson(relConcepts);
		} catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return CORSHeaderSupport.addCORSHeader(Response.Status.INTERNAL_SERVER_ERROR, Response.Status.INTERNAL_SERVER_ERROR.toString() + " : " +  LoggerUtility.createErrorMessage(e));
		}

		if (callback == null || callback.length() <= 1) {
			return CORSHeaderSupport.addCORSHeader(Response.Status.OK, jsonString);
		}
		if (!CORSHeaderSupport.isValidCallback(callback)) {
			logger.error(LoggerUtility.Exception, "Invalid Query Parameter Value: callback: {}", callback);
			return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST, Response.Status.BAD_REQUEST.toString());
		}
		return CORSHeaderSupport.addCORSHeader(Response.Status.OK, "/**/"+callback+"("+jsonString+");");
	}
	
}
