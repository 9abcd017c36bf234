/*
 * Builds JAX-RS responses carrying CORS headers whose values come from one shared CORSFilter
 * instance, and checks JSONP callback names.
 */
package in.cdac.medinfo.csnotk.csnoserv.rest;

import in.cdac.medinfo.csnotk.csnoserv.corsfilter.CORSFilter;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;

import java.util.regex.Pattern;

public class CORSHeaderSupport {
	
	static CORSFilter CORSFilter = new CORSFilter();

	/**
	 * Requires dot-separated segments, each starting with a letter, underscore or dollar sign;
	 * "a.b$1" matches, while "1a" and "a..b" do not.
	 */
	private static final Pattern CALLBACK_PATTERN =
			Pattern.compile("^[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*$");

	static boolean isValidCallback(String callback) {
		return CALLBACK_PATTERN.matcher(callback).matches();
	}
	
	/**
	 * Reads the header values from the shared filter on each call.
	 */
	protected static Response addCORSHeader(Status status, String entity) {
		 
		    return Response.status(status).entity(entity)
	                .header("Access-Control-Allow-Methods", CORSFilter.getAccessControlAllowMethods())
				    .header("Access-Control-Allow-Credentials", CORSFilter.getAccessControlAllowCredentials())
				    .header("Access-Control-Allow-Headers", CORSFilter.getAccessControlAllowHeaders())
				    .header("Access-Control-Request-Headers", CORSFilter.getAccessControlRequestHeaders())
			        .build();
 }
}
