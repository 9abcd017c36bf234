/*
 * Serves three JSON lookups by numeric id, for substance, generic and medicine details, each
 * fetched through CSnoServResource.disbAgent. Every handler follows the same steps: reload the
 * DISB connection settings, check that the id is all digits, fetch the detail string, use "{}"
 * when the result is null, and optionally wrap the JSON in a JSONP callback. Every reply, whether
 * an error or a success, goes through CORSHeaderSupport.addCORSHeader.
 */
package in.cdac.medinfo.csnotk.csnoserv.rest;

import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;
import in.cdac.medinfo.csnotk.csnoserv.CSnoServResource;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Path("/disb")
public class DISBController {
	
	@GET
	@Produces({ MediaType.APPLICATION_JSON + ";charset=utf-8" })
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Path("/substanceinfo")
	public Response getSubstanceInfo(@QueryParam("id") String id, @QueryParam("callback") String callback) {

		// Reloading the settings on every request means a host changed through AddController's
		// "/dbconfig" applies to the next lookup.
		CSnoServResource.initDISBProperties();
        final Logger logger = LogManager.getLogger(DISBController.class);
        // Together with the empty-string check, the pattern requires one or more digits. For
        // example, "1234" passes, while "12a", "-5" or " 12" are answered with 400 before the
        // agent is called.
        if (id == null || id.equalsIgnoreCase("") || !id.matches("[0-9]*")) {
            logger.error(LoggerUtility.DISBException, "Invalid Query Parameter Value: id: {}", id);
            return CORSHeaderSupport.addCORSHeader(Status.BAD_REQUEST, Status.BAD_REQUEST.toString());
        }
        try {
			String jsonString = CSnoServResource.disbAgent.getSubstanceDetail(id.trim());
			// A null result still produces a 200 response, with an empty JSON object as the body.
			if (jsonString == null) {
				jsonString = "{}";
			}
			// JSONP wrapping applies only to callback names longer than one character that pass
			// isValidCallback. For example, "cb" with {"a":1} gives cb({"a":1}); while "f" or
			// "a(b)" gets the plain JSON.
			if (callback != null && callback.length() > 1 && CORSHeaderSupport.isValidCallback(callback)) {
				String jsonCallBack = callback + "(" + jsonString + ");";
				return CORSHeaderSupport.addCORSHeader(Status.OK, jsonCallBack);
			}
			return CORSHeaderSupport.addCORSHeader(Status.OK, jsonString);
		} catch (final Exception e) {
			logger.error(LoggerUtility.DISBException, LoggerUtility.createErrorMessage(e));
			return CORSHeaderSupport.addCORSHeader(Status.INTERNAL_SERVER_ERROR,
					Status.INTERNAL_SERVER_ERROR.toString() + " : " + e.getMessage());
		}

	}
	
	@GET
	@Produces({ MediaType.APPLICATION_JSON + ";charset=utf-8" })
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Path("/genericinfo")
	public Response getGenericInfo(@QueryParam("id") String id, @QueryParam("callback") String callback) {

		// Same validation, null handling and JSONP wrapping as the substance lookup; only the
		// agent method differs.
		CSnoServResource.initDISBProperties();
        final Logger logger = LogManager.getLogger(DISBController.class);
        if (id == null || id.equalsIgnoreCase("") || !id.matches("[0-9]*")) {
            logger.error(LoggerUtility.DISBException, "Invalid Query Parameter Value: id: {}", id);
            return CORSHeaderSupport.addCORSHeader(Status.BAD_REQUEST, Status.BAD_REQUEST.toString());
        }
        try {
			String jsonString = CSnoServResource.disbAgent.getGenericDetail(id.trim());
			if (jsonString == null) {
				jsonString = "{}";
			}
			if (callback != null && callback.length() > 1 && CORSHeaderSupport.isValidCallback(callback)) {
				String jsonCallBack = callback + "(" + jsonString + ");";
				return CORSHeaderSupport.addCORSHeader(Status.OK, jsonCallBack);
			}
			return CORSHeaderSupport.addCORSHeader(Status.OK, jsonString);
		} catch (final Exception e) {
			logger.error(LoggerUtility.DISBException, LoggerUtility.createErrorMessage(e));
			return CORSHeaderSupport.addCORSHeader(Status.INTERNAL_SERVER_ERROR, Status.INTERNAL_SERVER_ERROR.toString()+" : " + e.getMessage());
		}

	}
	
	@GET
	@Produces({ MediaType.APPLICATION_JSON + ";charset=utf-8" })
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Path("/medicineinfo")
	public Response getMedicineInfo(@QueryParam("id") String id, @QueryParam("callback") String callback) {

		// Same validation, null handling and JSONP wrapping as the substance lookup, here fetching
		// medicine details.
		CSnoServResource.initDISBProperties();
        final Logger logger = LogManager.getLogger(DISBController.class);
        if (id == null || id.equalsIgnoreCase("") || !id.matches("[0-9]*")) {
            logger.error(LoggerUtility.DISBException, "Invalid Query Parameter Value: id: {}", id);
            return CORSHeaderSupport.addCORSHeader(Status.BAD_REQUEST, Status.BAD_REQUEST.toString());
        }
        try {
			String jsonString = CSnoServResource.disbAgent.getMedicineDetail(id.trim());
			if (jsonString == null) {
				jsonString = "{}";
			}
			if (callback != null && callback.length() > 1 && CORSHeaderSupport.isValidCallback(callback)) {
				String jsonCallBack = callback + "(" + jsonString + ");";
				return CORSHeaderSupport.addCORSHeader(Status.OK, jsonCallBack);
			}
			return CORSHeaderSupport.addCORSHeader(Status.OK, jsonString);
		} catch (final Exception e) {
			logger.error(LoggerUtility.DISBException, LoggerUtility.createErrorMessage(e));
			return CORSHeaderSupport.addCORSHeader(Status.INTERNAL_SERVER_ERROR,
					Status.INTERNAL_SERVER_ERROR.toString() + " : " + e.getMessage());
		}

	}
}
