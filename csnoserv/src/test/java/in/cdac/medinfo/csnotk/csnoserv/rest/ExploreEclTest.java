/*
 * Imports the release and, before any query, loads the simple refset file through dbconfig,
 * because the ^ 450970008 queries need its members 25064002 and 398057008. Each query goes through
 * ExploreController.executeEcl, and the ids of the returned items are compared as sets.
 */
package in.cdac.medinfo.csnotk.csnoserv.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import in.cdac.medinfo.csnotk.csnoserv.TestRelease;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import jakarta.ws.rs.core.Response;

import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/** GET /explore/ecl on the test release: 404684003 Clinical finding > 25064002 Headache > 398057008 > 431237007. */
public class ExploreEclTest {

	@BeforeClass
	public static void importRelease() throws Exception {
		TestRelease.importOnce();
		Response refset = TestRelease.dbconfig("refsetDB",
				TestRelease.path("Snapshot/Refset/Content/der2_Refset_SimpleSnapshot_INT_20240101.txt"));
		// 201 confirms the refset file was accepted before any query runs.
		assertEquals(String.valueOf(refset.getEntity()), 201, refset.getStatus());
	}

	private static Response ecl(String query, String term) {
		return new ExploreController().executeEcl(query, term, false, null);
	}

	private static Set<String> ids(String query, String term) {
		Response response = ecl(query, term);
		assertEquals(query + ": " + response.getEntity(), 200, response.getStatus());
		// A TreeSet makes the comparison independent of item order and of duplicates.
		Set<String> ids = new TreeSet<>();
		for (JsonElement item : JsonParser.parseString((String) response.getEntity()).getAsJsonObject().getAsJsonArray("items"))
			ids.add(item.getAsJsonObject().get("id").getAsString());
		return ids;
	}

	@Test
	public void ecl() {
		// << includes the focus concept itself, < leaves it out, and > gives the ancestors of
		// 398057008.
		assertEquals(Set.of("404684003", "25064002", "398057008", "431237007"), ids("<< 404684003 |Clinical finding|", ""));
		assertEquals(Set.of("25064002", "398057008", "431237007"), ids("< 404684003", ""));
		assertEquals(Set.of("25064002", "404684003"), ids("> 398057008", ""));
		assertEquals(Set.of("25064002", "398057008"), ids("^ 450970008", ""));
		// only Headache has a finding site (69536005 Head, a body structure)
		assertEquals(Set.of("25064002"), ids("<< 404684003 : 363698007 |Finding site| = << 123037004", ""));
		// < 363698007 names no attribute: Finding site has no subtypes
		assertEquals(Set.of(), ids("<< 404684003 : < 363698007 = *", ""));
		// left {25064002, 398057008, 69536005} minus right {398057008}
		assertEquals(Set.of("25064002", "69536005"), ids("(^ 450970008 OR 69536005) MINUS (< 25064002 AND ^ 450970008)", ""));
		// A non-empty term narrows the result to concepts whose terms match it, here the two
		// tension-type headaches.
		assertEquals(Set.of("398057008", "431237007"), ids("<< 404684003", "tension"));

		// A description filter is refused with 400 and a "not supported" message rather than
		// ignored.
		Response filter = ecl("<< 404684003 {{ D term = \"head\" }}", "");
		assertEquals(400, filter.getStatus());
		assertTrue(String.valueOf(filter.getEntity()), String.valueOf(filter.getEntity()).contains("not supported"));
		// A dangling AND fails parsing and yields 400 with an "ECL syntax error" message.
		Response malformed = ecl("<< 404684003 AND", "");
		assertEquals(400, malformed.getStatus());
		assertTrue(String.valueOf(malformed.getEntity()), String.valueOf(malformed.getEntity()).startsWith("ECL syntax error"));
	}
}
