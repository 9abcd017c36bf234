/*
 * Talks over HTTP to the deployed server in a fixed order. The add/config form POST imports the
 * release into data and log folders under target and must answer 200 before search/semantic is
 * read, which must return a JSON array. The sample client runs last, against the filled server.
 */
package in.cdac.medinfo.csnotk.csnoserv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import in.cdac.medinfo.csnotk.csnoserv.client.CSnoServClient;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Runs against the war that the build starts in Jetty at http://localhost:8080/csnoserv (see the
 * jetty plugin in the pom): imports the test release, reads it back with the CORS headers of
 * CORSFilter, and runs the sample client.
 */
public class ServerIT {

	private static final String API = "http://localhost:8080/csnoserv/api/";
	private final HttpClient http = HttpClient.newHttpClient();

	@Test
	public void importSearchAndSampleClient() throws Exception {
		// Absolute paths hold characters such as slashes that must be URL-encoded inside a form
		// body.
		String form = "data.directory=" + enc(new java.io.File("target/itdata").getAbsolutePath()) + "&log.directory="
				+ enc(new java.io.File("target/itlog").getAbsolutePath()) + "&filepath=" + enc(TestRelease.path("Snapshot"));
		HttpResponse<String> added = http.send(HttpRequest.newBuilder(URI.create(API + "add/config"))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build(),
				HttpResponse.BodyHandlers.ofString());
		// The response body serves as the failure message, showing why an import was refused.
		assertEquals(added.body(), 200, added.statusCode());

		// The Origin header makes the server answer with CORS headers, and the allowed origin must
		// echo this exact value.
		HttpResponse<String> semantic = http.send(HttpRequest.newBuilder(URI.create(API + "search/semantic"))
				.header("Origin", "http://localhost:3000").build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, semantic.statusCode());
		assertTrue(semantic.body(), semantic.body().startsWith("["));
		assertEquals("http://localhost:3000", semantic.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
		assertNotNull(semantic.headers().firstValue("Access-Control-Allow-Methods").orElse(null));

		CSnoServClient.main(new String[0]);
	}

	private static String enc(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
