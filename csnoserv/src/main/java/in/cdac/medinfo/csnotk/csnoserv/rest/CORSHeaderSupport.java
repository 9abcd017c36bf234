package in.cdac.medinfo.csnotk.csnoserv.rest;

import in.cdac.medinfo.csnotk.csnoserv.corsfilter.CORSFilter;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;

public class CORSHeaderSupport {
	
	static CORSFilter CORSFilter = new CORSFilter();
	
	protected static Response addCORSHeader(Status status, String entity) {
		 
		    return Response.status(status).entity(entity)
	                .header("Access-Control-Allow-Methods", CORSFilter.getAccessControlAllowMethods())
				    .header("Access-Control-Allow-Credentials", CORSFilter.getAccessControlAllowCredentials())
				    .header("Access-Control-Allow-Headers", CORSFilter.getAccessControlAllowHeaders())
				    .header("Access-Control-Request-Headers", CORSFilter.getAccessControlRequestHeaders())
			        .build();
 }
}
