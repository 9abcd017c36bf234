/*
 * Adds CORS response headers to requests under the search, lookup, add, explore, map and disb API
 * paths, then passes each request down the chain. init reads CSnoServResource.prop once to set the
 * credentials flag, the allowed origin and extra allowed header names. It stores them in static
 * fields that doFilter reads on every request. Because the fields are static, every instance of
 * the filter shares one configuration, and reading prop first triggers CSnoServResource's static
 * loading.
 */
package in.cdac.medinfo.csnotk.csnoserv.corsfilter;

import in.cdac.medinfo.csnotk.csnoserv.CSnoServResource;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.annotation.WebFilter;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * This filter adds the CORS headers to the api responses; when no allowed origin
 * is configured, the request origin is used and credentials are not allowed
 *
 */
@WebFilter(urlPatterns = { "/api/search/*", "/api/lookup/*", "/api/add/*", "/api/explore/*", "/api/map/*", "/api/disb/*" })
public class CORSFilter implements Filter {
	
	// Fixed value with no setter.
	private static final String accessControlAllowMethods = "GET,POST,OPTIONS";
	
	/**
	 * Access-Control-Allow-Credentials is false by default
	 */
	private static String accessControlAllowCredentials = "false";
	
	/**
	 * Access-Control-Allow-Headers, extended in init from the configuration
	 */
	private static String accessControlAllowHeaders = "access-control-allow-origin";
	
	private static final String accessControlRequestHeaders = "access-control-allow-origin";
	
	// Empty means no fixed origin, in which case doFilter echoes the request's Origin header.
	private static String accessControlAllowOrigin = "";
	
	private static String authorization="authorization";
	private static String xRequestedWith="X-Requested-With";
	private static String origin="origin";
	
	
	public String getAccessControlAllowMethods() {
		return accessControlAllowMethods;
	}

	public String getAccessControlAllowCredentials() {
		 return accessControlAllowCredentials;
	}
	
	/**the argument is allowed to true or false only,
	 * anything other than true will be converted to false
	 * @param allowCredentials
	 */
	public void setAccessControlAllowCredentials(String allowCredentials){
		// Keeps the argument's own casing, so TRUE is stored as TRUE. A null argument would throw
		// NullPointerException, and init never passes one.
		if(allowCredentials.equalsIgnoreCase("true")){
			accessControlAllowCredentials=allowCredentials;
		}else{
			accessControlAllowCredentials="false";
		}
	}

	public String getAccessControlAllowHeaders() {
		return accessControlAllowHeaders;
	}
	
	public String getAccessControlRequestHeaders() {
		return accessControlRequestHeaders;
	}

	public String getAccessControlAllowOrigin() {
		 return accessControlAllowOrigin;
	}
	
	public static void setAccessControlAllowHeaders(String accessControlAllowHeaders) {
		CORSFilter.accessControlAllowHeaders = accessControlAllowHeaders;
	}

	public static String getAuthorization() {
		return authorization;
	}

	public static String getxRequestedWith() {
		return xRequestedWith;
	}

	public static String getOrigin() {
		return origin;
	}

	/**
	 * 
	 * @param accessControlAllowOrigin
	 * if the argument is null or empty it will be ignored
	 */
	public void setAccessControlAllowOrigin(String accessControlAllowOrigin){
		if(accessControlAllowOrigin!=null && !accessControlAllowOrigin.isEmpty())
			CORSFilter.accessControlAllowOrigin = accessControlAllowOrigin;
	}
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain Chain) throws IOException, ServletException {
		HttpServletRequest httpServletRequest = (HttpServletRequest)request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		String allowOrigin = getAccessControlAllowOrigin();
		// && binds tighter than ||, so the request Origin is echoed either when the property is
		// present but empty or when init stored no origin. Example: with nothing configured, a
		// request whose Origin is some site gets that same value back; without an Origin header,
		// an empty string is sent.
		if(CSnoServResource.prop.getProperty("accessControlAllowOrigin")!=null && CSnoServResource.prop.getProperty("accessControlAllowOrigin").isEmpty() || getAccessControlAllowOrigin().isEmpty()) {
			String requestOrigin = httpServletRequest.getHeader("Origin");
			if(requestOrigin!=null && !requestOrigin.isEmpty())
				allowOrigin = requestOrigin;
		}
		// addHeader appends rather than replaces, so any same-named header set earlier also stays
		// on the response.
		httpResponse.addHeader("Access-Control-Allow-Origin",allowOrigin);	
		httpResponse.addHeader("Access-Control-Allow-Credentials",getAccessControlAllowCredentials());
		httpResponse.addHeader("Access-Control-Allow-Methods",getAccessControlAllowMethods());
		httpResponse.addHeader("Access-Control-Allow-Headers",getAccessControlAllowHeaders());
		httpResponse.addHeader("Access-Control-Request-Headers",getAccessControlRequestHeaders());
		// Headers are added before the chain runs, so they are present whatever the resource
		// writes. OPTIONS requests are also passed on rather than answered here.
		Chain.doFilter(request, response);
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		/*Calling getters and setters for getting and changing default values or configuration*/		
		/**Access-Control-Allow-Credentials should be true or false*/
		if(CSnoServResource.prop.getProperty("accessControlAllowCredentials")==null){
			// With no setting, the current value is applied again, which keeps false unless it was
			// changed earlier.
			setAccessControlAllowCredentials(getAccessControlAllowCredentials());
		}else{
			setAccessControlAllowCredentials(CSnoServResource.prop.getProperty("accessControlAllowCredentials"));
		}
	
		if(CSnoServResource.prop.getProperty("accessControlAllowOrigin")==null){
			setAccessControlAllowOrigin(getAccessControlAllowOrigin());
		}else{
			setAccessControlAllowOrigin(CSnoServResource.prop.getProperty("accessControlAllowOrigin"));
		}	
		// This runs after the credentials step above, so an empty origin overrides a configured
		// true.
		if(getAccessControlAllowOrigin().isEmpty()){
			setAccessControlAllowCredentials("false");
		}
		
		/**
		 * Simply updating Access-Control-Allow-Headers
		 */
		if ("true".equalsIgnoreCase(CSnoServResource.prop.getProperty("authorization"))) {
			// Each flag must equal true, ignoring case, and names are appended in this order. For
			// example, authorization and ContentType both true give
			// access-control-allow-origin,authorization,Content-Type.
			setAccessControlAllowHeaders(getAccessControlAllowHeaders() + "," + authorization);
		}

		if ("true".equalsIgnoreCase(CSnoServResource.prop.getProperty("xRequestedWith"))) {
			// Appends the literal x-Requested-With built here, not the xRequestedWith field.
			setAccessControlAllowHeaders(getAccessControlAllowHeaders() + "," + "x" +"-Requested-With");
		}

		if ("true".equalsIgnoreCase(CSnoServResource.prop.getProperty("origin"))) {
			setAccessControlAllowHeaders(getAccessControlAllowHeaders() + "," + origin);
		}
		
		if ("true".equalsIgnoreCase(CSnoServResource.prop.getProperty("ContentType"))) {
			setAccessControlAllowHeaders(getAccessControlAllowHeaders() + "," + "Content-Type");
		}
	}
	
	@Override
	public void destroy() {
		// Nothing to release, and the static settings stay in place.
		return;
	}
	
	

}
