/*
 * Calls SearchController directly, without HTTP, against the release imported in @BeforeClass. The
 * search helper asserts a 200 and pulls one named field from each description object of the JSON
 * array. The concepts helper reduces that to the set of concept ids, with no limit and no
 * grouping. Two tests import more data (LOINC extension, simple refsets) before they search. One
 * test changes the shared CSnoServResource.prop and restores it in finally.
 */
package in.cdac.medinfo.csnotk.csnoserv.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import in.cdac.medinfo.csnotk.csnoserv.CSnoServResource;
import in.cdac.medinfo.csnotk.csnoserv.TestRelease;
import in.cdac.medinfo.csnotk.csnoserv.corsfilter.CORSFilter;

import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * GET /search/search, /search/suggest and /search/langrefset on the tiny release, and the search
 * rules they rest on: state, acceptability, semantic tag, return limit, grouping, refset and parent.
 */
public class SearchControllerTest {

	/**
	 * A single controller instance serves every test in the class.
	 */
	private static final SearchController search = new SearchController();

	@BeforeClass
	public static void release() throws Exception {
		TestRelease.importOnce();
	}

	/** search/search with the given filters, answered 200; the field values of the answer */
	private static List<String> search(String term, String state, String semantictag, String returnlimit, String acceptability,
			String groupbyconcept, String refsetid, String parentid, String field) {
		// The last three arguments are fixed; false keeps parentid meaning "descendants of", while
		// refsetidAndParentidRestrictTheConcepts passes true to exclude instead.
		Response response = search.searchTerm(term, state, semantictag, returnlimit, acceptability, groupbyconcept, refsetid,
				parentid, null, false, "true");
		assertEquals(String.valueOf(response.getEntity()), 200, response.getStatus());
		List<String> values = new ArrayList<>();
		for (JsonElement description : JsonParser.parseString((String) response.getEntity()).getAsJsonArray())
			values.add(description.getAsJsonObject().get(field).getAsString());
		return values;
	}

	private static Set<String> concepts(String term, String state, String semantictag, String acceptability, String refsetid,
			String parentid) {
		// The limit -1 means no limit, as these tests rely on, and "false" means no grouping;
		// LinkedHashSet drops the repeats when a concept has several matching descriptions, while
		// keeping the order of first appearance.
		return new LinkedHashSet<>(search(term, state, semantictag, "-1", acceptability, "false", refsetid, parentid, "conceptId"));
	}

	@Test
	public void searchFindsConceptsByAWordOfASynonymAndOfAnFsn() {
		// The exact list proves that "Head pain" is the only description containing the word pain.
		assertEquals(Arrays.asList("Head pain"), search("pain", "both", "all", "-1", "all", "false", null, null, "term"));
		// 69536005 Head has the word only in its FSN "Head structure (body structure)"
		assertEquals(Set.of("123037004", "69536005"), concepts("structure", "both", "all", "all", null, null));
	}

	@Test
	public void aLoincCodeAsTermFindsTheConceptMappedToIt() throws Exception {
		assertEquals(201, TestRelease.dbconfig("loincExtensionDB", TestRelease.path("Extension")).getStatus());
		// The extension must be imported first, so that the LOINC code 2345-7 given as the term
		// resolves to its concept.
		assertEquals(Set.of("21010000101"), concepts("2345-7", "both", "all", "all", null, null));
	}

	@Test
	public void suggestGivesDistinctTermsWithinTheLimit() {
		// no returnlimit: topSuggestReturnlimit of system.properties (5)
		List<String> terms = suggest("head", "-1");
		assertEquals(5, terms.size());
		// Suggestions must not repeat a term, even though several descriptions share words.
		assertEquals(terms.size(), new LinkedHashSet<>(terms).size());
		assertTrue(terms.toString(), terms.containsAll(Arrays.asList("Head", "Headache", "Head pain")));
		// An explicit limit of 2 overrides the configured default of 5.
		assertEquals(2, suggest("head", "2").size());
	}

	private static List<String> suggest(String term, String returnlimit) {
		// Suggest answers a JSON array of plain strings, not description objects, so each element
		// is read with getAsString.
		Response response = search.suggestTerm(term, "both", "all", returnlimit, "all", null, null, false, null);
		assertEquals(200, response.getStatus());
		List<String> terms = new ArrayList<>();
		JsonParser.parseString((String) response.getEntity()).getAsJsonArray().forEach(t -> terms.add(t.getAsString()));
		return terms;
	}

	@Test
	public void anEmptyTermAnswers400() {
		// An empty term is refused with 400 by both search and suggest, whatever the other filters
		// are.
		assertEquals(400, search.searchTerm("", "both", "all", "-1", "all", "false", null, null, null, false, "true").getStatus());
		assertEquals(400, search.suggestTerm("", "both", "all", "-1", "all", null, null, false, null).getStatus());
	}

	@Test
	public void langrefsetListsTheLanguageRefsets() {
		Response response = search.getLangRefset(null);
		assertEquals(200, response.getStatus());
		// The CORS headers arrive on the controller's own response, so they can be checked without
		// a servlet filter chain.
		assertEquals("GET,POST,OPTIONS", response.getHeaderString("Access-Control-Allow-Methods"));
		String entity = (String) response.getEntity();
		// Each language refset appears as an [id, short name] pair.
		assertTrue(entity, entity.contains("[\"900000000000509007\",\"us\"]") && entity.contains("[\"900000000000508004\",\"uk\"]"));
	}

	@Test
	public void anyOriginIsNotAllowedCredentials() throws Exception {
		// no accessControlAllowOrigin is configured, so every requesting origin is echoed back
		CSnoServResource.prop.setProperty("accessControlAllowCredentials", "true");
		try {
			// init re-reads CSnoServResource.prop, so the credentials setting takes effect; even
			// with it true, echoing any origin must still yield false.
			new CORSFilter().init(null);
			assertEquals("false", search.getLangRefset(null).getHeaderString("Access-Control-Allow-Credentials"));
		} finally {
			// Removing the property again keeps the credentials setting from leaking into tests
			// that run later.
			CSnoServResource.prop.remove("accessControlAllowCredentials");
		}
	}

	@Test
	public void stateKeepsActiveOrInactiveDescriptions() {
		// every description of the release is active
		assertEquals(concepts("headache", "both", "all", "all", null, null), concepts("headache", "active", "all", "all", null, null));
		// Because the release holds no inactive descriptions, the inactive filter finds nothing.
		assertTrue(concepts("headache", "inactive", "all", "all", null, null).isEmpty());
	}

	@Test
	public void acceptabilitySplitsPreferredFromAcceptableTerms() {
		// "Head pain" is the one acceptable synonym of the language refset
		assertEquals(Arrays.asList("Head pain"), search("head", "both", "all", "-1", "acceptable", "false", null, null, "term"));
		// The preferred filter must leave out the one acceptable term.
		assertTrue(!search("head", "both", "all", "-1", "preferred", "false", null, null, "term").contains("Head pain"));
		// With "synonyms", every returned description has the same type id, so the set of types
		// has exactly one member.
		assertEquals(Set.of("900000000000013009"), new LinkedHashSet<>(search("head", "both", "all", "-1", "synonyms", "false", null, null, "type")));
	}

	@Test
	public void semantictagKeepsThatHierarchy() {
		// The disorder tag leaves out 25064002 and 69536005, which also match "head".
		assertEquals(Set.of("398057008", "431237007"), concepts("head", "both", "disorder", "all", null, null));
	}

	@Test
	public void returnlimitAndGroupbyconceptCutTheAnswer() {
		// A limit of 1 cuts the answer to one description, however many match.
		assertEquals(1, search("head", "active", "all", "1", "all", "false", null, null, "term").size());
		List<String> grouped = search("headache", "active", "all", "-1", "all", "true", null, null, "conceptId");
		// Grouping gives one row per concept, so the conceptId list has no repeats, unlike the
		// ungrouped search.
		assertEquals(grouped.size(), new LinkedHashSet<>(grouped).size());
		assertEquals(Set.of("25064002", "398057008", "431237007"), new LinkedHashSet<>(grouped));
	}

	@Test
	public void refsetidAndParentidRestrictTheConcepts() throws Exception {
		// The simple refsets must be imported first, otherwise refsetid has no members to filter
		// by.
		assertEquals(201, TestRelease.dbconfig("snomedrefsetDB", TestRelease.path("Snapshot")).getStatus());
		// members of the simple refset 450970008
		assertEquals(Set.of("25064002", "398057008"), concepts("head", "both", "all", "all", "450970008", null));
		// descendants of 25064002 Headache, not the parent itself
		assertEquals(Set.of("398057008", "431237007"), concepts("head", "active", "all", "all", null, "25064002"));
		// excludeparentconcept keeps the concepts outside 404684003 Clinical finding
		String outside = Json.ok(search.searchTerm("head", "both", "all", "-1", "all", "false", null, "404684003", null, true, "true"));
		// With the tenth argument true, parentid becomes an exclusion: the body-structure concept
		// stays and Headache is dropped.
		assertTrue(outside, outside.contains("\"conceptId\":\"69536005\"") && !outside.contains("\"conceptId\":\"25064002\""));
	}
}
