/*
 * Sample client that sends two GET requests to a locally running service, one to suggest and one
 * to search, each with a single term parameter, and logs the JSON bodies as strings.
 */
package in.cdac.medinfo.csnotk.csnoserv.client;

import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.UriBuilder;

import java.net.URI;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.jersey.client.ClientConfig;

/**
 * 
 * sample client for testing
 */


public class CSnoServClient {

	public static void main(String[] args) {
		final Logger logger = LogManager.getLogger(CSnoServClient.class);
		final ClientConfig config = new ClientConfig();
		final Client client = ClientBuilder.newClient(config);
		// Paths below are relative to the base URI, which already holds the context path.
		// get(String.class) throws for a non-success status, so a failed first call stops the
		// second.
		final WebTarget service = client.target(getBaseURI());

		// Invoke SnomedCT search services and log the responses
		logger.info(LoggerUtility.CONSOLE, service.path("api/search/suggest").queryParam("term", "head pain").request(MediaType.APPLICATION_JSON).get(String.class));
		
		logger.info( LoggerUtility.CONSOLE, service.path("api/search/search").queryParam("term", "headache").request(MediaType.APPLICATION_JSON).get(String.class));
		
	}

	private static URI getBaseURI() {
		//the context path is included as part of base URL
		return UriBuilder.fromUri("http://localhost:8080/csnoserv").build();
	}
}
