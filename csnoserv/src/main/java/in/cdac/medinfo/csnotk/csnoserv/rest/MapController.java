/*
 * Serves three GET endpoints under /map that return concept mappings as JSON, optionally wrapped
 * as JSONP. Each handler first calls the CSnoServResource initializers, then checks the id
 * parameter, then queries a service held in static CSnoServResource fields (mapAgent or
 * searchService) and serializes the result with the shared gson instance. Every outcome, errors
 * included, leaves through CORSHeaderSupport.addCORSHeader with a status and a string body. The
 * callback handling is repeated in each method: a short or missing callback returns plain JSON,
 * while a longer one must pass CORSHeaderSupport.isValidCallback.
 */
package in.cdac.medinfo.csnotk.csnoserv.rest;

import in.cdac.medinfo.csnotk.csnolib.icdmap.MapResult;
import in.cdac.medinfo.csnotk.csnolib.icdmap.Record;
import in.cdac.medinfo.csnotk.csnolib.model.Identifier;
import in.cdac.medinfo.csnotk.csnolib.model.SimpleMapRefsetResult;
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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * Implements Restful service.
 * Operations supported: GET
 * Service available show ICD, Simple Map and LOINC mappings of Concepts.
 * @Path -> specifies the relative path for a resource class or method.
 * @GET -> specifies the HTTP request type of a resource.
 * @Produces -> specifies the response Internet media types
 * @QueryParam -> binds the value(s) of a HTTP query parameter to a resource method
 * parameter.
 */
@Path("/map")
public class MapController {

	
	/*
	 * Method to list ICD Mapping.
	 * Depends on MapAgent of CSnoServResource class
	 * @param String <b>id</b>
	 * @param String <b>callback</b>
	 * @param String <b>gender</b>
	 * @param String <b>birthdate</b>
	 * @param String <b>diagnosisdate</b>
	 * @param String <b>secondary</b>
	 * @return Response
	 */
	@GET
	@Produces("application/json;charset=utf-8")
	@Path("/icdmap")
	public Response mapTerm(@QueryParam("id") String id,
			@DefaultValue("") @QueryParam("gender") String gender,
			@DefaultValue("") @QueryParam("birthdate") String birthdate,
			@DefaultValue("") @QueryParam("diagnosisdate") String diagnosisdate,
			@DefaultValue("") @QueryParam("secondary") String secondary,
			@QueryParam("callback") String callback){
		
		// Both initializers run on every request, before mapAgent and gson are touched; the ICD
		// endpoint is the only one here that also calls initICDProperties.
		CSnoServResource.initICDProperties();
		CSnoServResource.initProperties();
		Logger logger = LogManager.getLogger(MapController.class);

		// The regex accepts any number of digits, so a very long id passes here but makes
		// Long.parseLong throw NumberFormatException, which the generic catch turns into a 500.
		if((id == null) || id.equalsIgnoreCase("") || (!id.matches("[0-9]*"))) {
			logger.error(LoggerUtility.MapICDException, "Invalid Query Parameter Value: id: {}", id); 
			return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST, Response.Status.BAD_REQUEST.toString());  
		}

		Record record = new Record();
		String jsonString = "";
		try {
			record.setPrimarySCTID(Long.parseLong(id));
			record.setGender(gender);
			// A date is set on the record only when the parameter is non-empty, so a missing date
			// leaves that field unset rather than failing.
			if (birthdate != null && !birthdate.equalsIgnoreCase("")) {
				// SimpleDateFormat keeps mutable state, so a fresh instance per request keeps
				// concurrent requests from sharing one; it is lenient by default, so "13-01-2020"
				// rolls over to January 2021 instead of throwing.
				DateFormat df = new SimpleDateFormat("MM-dd-yyyy");
				Date birthDate = df.parse(birthdate);
				record.setBirthDate(birthDate);
			}
			if (diagnosisdate != null && !diagnosisdate.equalsIgnoreCase("")) {
				DateFormat df = new SimpleDateFormat("MM-dd-yyyy");
				Date diagnosisDate = df.parse(diagnosisdate);
				record.setDiagnosisDate(diagnosisDate);
			}
			// DefaultValue makes secondary at least "", so decode never sees null; decoding turns
			// '+' into a space, which is then put back, e.g. "123+456" becomes "123 456" and then
			// "123+456" again.
			secondary  = URLDecoder.decode(secondary, "UTF-8").trim().replaceAll(" ", "+");
			if (secondary != null && !secondary.equalsIgnoreCase("")) {
				// A secondary id must be seven or more digits: "1234567" passes, "123456" is too
				// short, and "123+456" fails the digit regex, each giving a 400.
				if (secondary.length() <= 6 || !secondary.matches("[0-9]*")){
					logger.error(LoggerUtility.MapICDException, "Invalid Query Parameter Value: secondary: {}, it is not SCTID", secondary);
					return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST, Response.Status.BAD_REQUEST.toString());
				}
				record.setSecondarySCTID(secondary);
			}
			// The record passed on holds the primary id, the gender as given (possibly empty) and
			// whichever optional dates and secondary id were set above.
			MapResult mapResult = CSnoServResource.mapAgent.map(record);
			jsonString = CSnoServResource.gson.toJson(mapResult);
		} catch (ParseException e) {
			logger.error(LoggerUtility.MapICDException, "Invalid Query Parameter Value: birthdate or diagnosisdate: {} or {}", birthdate, diagnosisdate);
			return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST, Response.Status.BAD_REQUEST.toString());
		} catch (Exception e) {
			// Any other failure, from id parsing or from mapAgent, returns 500 with the error
			// message appended to the body.
			logger.error(LoggerUtility.MapICDException, LoggerUtility.createErrorMessage(e));
			return CORSHeaderSupport.addCORSHeader(Response.Status.INTERNAL_SERVER_ERROR, Response.Status.INTERNAL_SERVER_ERROR.toString() + " : " +  LoggerUtility.createErrorMessage(e));
		}

		// A missing or one-character callback yields plain JSON. Longer values must match
		// CORSHeaderSupport.isValidCallback.
		if (callback == null || callback.length() <= 1) {
			return CORSHeaderSupport.addCORSHeader(Response.Status.OK, jsonString);
		}
		if (!CORSHeaderSupport.isValidCallback(callback)) {
			logger.error(LoggerUtility.MapICDException, "Invalid Query Parameter Value: callback: {}", callback);
			return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST, Response.Status.BAD_REQUEST.toString());
		}
		return CORSHeaderSupport.addCORSHeader(Response.Status.OK, "/**/"+callback+"("+jsonString+");");
	}
	
	/*
	 * Method to list Simple Map.
	 * Depends on SearchService 
	 * @param String <b>id</b>
	 * @param String <b>callback</b>
	 * @return Response
	 */

	@GET
	@Produces("application/json;charset=utf-8")
	@Consumes("application/x-www-form-urlencoded")
	@Path("/simplemap")
	public Response getSimpleMapTarget(@QueryParam("id") String id,
			@QueryParam("callback") String callback){

		CSnoServResource.initProperties();
		Logger logger = LogManager.getLogger(MapController.class);
		
		String jsonString = "";
		// Same id rule as the ICD endpoint: non-empty and digits only.
		if((id == null) || id.equalsIgnoreCase("") || (!id.matches("[0-9]*"))) {
			logger.error(LoggerUtility.Exception, "Invalid Query Parameter Value: id: {}", id); 
			return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST, Response.Status.BAD_REQUEST.toString());  
		}

		try {
			SimpleMapRefsetResult simplemap = CSnoServResource.searchService.searchSimpleMap(id);
			// A null result is serialized from an empty list, so the client gets 200 with "[]"
			// rather than a not-found status.
			if(simplemap!=null)
				jsonString = CSnoServResource.gson.toJson(simplemap);
			else
				jsonString = CSnoServResource.gson.toJson(Collections.emptyList());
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
	
	/*
	 * Method to list LOINC SNOMED Mapping.
	 * Depends on SearchService 
	 * @param String <b>id</b>
	 * @param String <b>callback</b>
	 * @return Response
	 */

	@GET
	@Produces("application/json;charset=utf-8")
	@Consumes("application/x-www-form-urlencoded")
	@Path("/loincmap")
	public Response getLOINCsnomedTarget(@QueryParam("id") String id,
			@QueryParam("callback") String callback){

		CSnoServResource.initProperties();

		Logger logger = LogManager.getLogger(MapController.class);
		
		String jsonString = "";
		// Unlike the other two endpoints, any non-empty id is accepted here without a digit check
		// and passed unchanged to searchLOINC.
		if((id == null) || id.equalsIgnoreCase("")) {
			logger.error(LoggerUtility.Exception, "Invalid Query Parameter Value: id: {}", id); 
			return CORSHeaderSupport.addCORSHeader(Response.Status.BAD_REQUEST, Response.Status.BAD_REQUEST.toString());  
		}

		try {
			Identifier loincSNOMEDmap = CSnoServResource.searchService.searchLOINC(id);
			// As in the simple map endpoint, no match yields 200 with "[]".
			if(loincSNOMEDmap!=null)
				jsonString = CSnoServResource.gson.toJson(loincSNOMEDmap);
			else
				jsonString = CSnoServResource.gson.toJson(Collections.emptyList());
		} catch (Exception e) {
			logger.error(LoggerUtility.Exception, LoggerUtility.createErrorMessage(e));
			return CORSHeaderSupport.addCORSHeader(Response.Status.INTERNAL_SERVER_ERROR, Response.Status.INTERNAL_SERVER_ERROR.toString() + " : " +  LoggerUtility.createErrorMessage(e));
		}

		// The callback rules match the other endpoints: null or one character means plain JSON.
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
