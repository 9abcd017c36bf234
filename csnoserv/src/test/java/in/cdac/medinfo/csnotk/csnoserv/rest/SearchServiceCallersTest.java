/*
 * Checks the controllers other than search that share its backend, each called directly on
 * concepts of the tiny release. The answers are compared exactly or by their key fragments. The
 * simple-map and LOINC-map tests first import their own refset or extension through
 * TestRelease.dbconfig and expect a 201. The remaining tests use only the release imported in
 * @BeforeClass.
 */
package in.cdac.medinfo.csnotk.csnoserv.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import in.cdac.medinfo.csnotk.csnoserv.TestRelease;

import jakarta.ws.rs.core.Response;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The other jobs that go through SearchService: GET /lookup/relationship, /validate/id,
 * /map/simplemap, /map/loincmap and the id check of /explore/ecl, on the tiny release.
 */
public class SearchServiceCallersTest {

	@BeforeClass
	public static void release() throws Exception {
		TestRelease.importOnce();
	}

	@Test
	public void relationshipGivesParentsOrChildrenAndUnknownIdAnswers404() {
		LookupController lookup = new LookupController();
		// 25064002 Headache is a 404684003 Clinical finding; 398057008 Tension-type headache is a Headache
		String parents = Json.ok(lookup.getRelationship("25064002", "is a", "source", null));
		assertTrue(parents, parents.contains("\"id\":\"404684003\"") && !parents.contains("398057008"));
		String children = Json.ok(lookup.getRelationship("25064002", "is a", "destination", null));
		assertTrue(children, children.contains("\"id\":\"398057008\"") && !children.contains("404684003"));
		// An id that is not in the release answers 404, not an empty list.
		assertEquals(404, lookup.getRelationship("999999003", "is a", "source", null).getStatus());
	}

	@Test
	public void validateIdChecksTheConceptAndItsParent() {
		ValidateController validate = new ValidateController();
		// The whole answer is compared as a string, so its wording and its field order are both
		// fixed.
		assertEquals("{\"name\":\"result\",\"valueString\":\"The concept 398057008 is valid;belongs to parent 25064002\",\"valueBoolean\":true}",
				Json.ok(validate.validateSctId("398057008", "25064002", "")));
		String otherParent = Json.ok(validate.validateSctId("398057008", "123037004", ""));
		assertTrue(otherParent, otherParent.contains("does not belong to parent [123037004]") && otherParent.contains("\"valueBoolean\":false"));
		// An unknown concept still answers 200; only valueBoolean false and the message report the
		// failure.
		String noConcept = Json.ok(validate.validateSctId("999999003", "", ""));
		assertTrue(noConcept, noConcept.contains("The concept 999999003 is not valid") && noConcept.contains("\"valueBoolean\":false"));
	}

	@Test
	public void simplemapGivesTheMapTargets() throws Exception {
		assertEquals(201, TestRelease.dbconfig("simplemapDB", TestRelease.path("Snapshot")).getStatus());
		MapController map = new MapController();
		// The answer is compared exactly, and conceptId is a JSON number here, not a string.
		assertEquals("{\"conceptId\":69536005,\"mapStatus\":\"MAP_FOUND\",\"simpleMapRefsetGroup\":{\"simpleMappedTargetCodes\":[\"mapTarget : C76.0\"]}}",
				Json.ok(map.getSimpleMapTarget("69536005", null)));
		// A concept without a map target answers 200 with NO_MAP_FOUND and no group at all.
		assertEquals("{\"conceptId\":25064002,\"mapStatus\":\"NO_MAP_FOUND\"}", Json.ok(map.getSimpleMapTarget("25064002", null)));
	}

	@Test
	public void loincmapGivesTheIdentifier() throws Exception {
		assertEquals(201, TestRelease.dbconfig("loincExtensionDB", TestRelease.path("Extension")).getStatus());
		MapController map = new MapController();
		String identifier = Json.ok(map.getLOINCsnomedTarget("2345-7", null));
		assertTrue(identifier, identifier.contains("\"alternateIdentifier\":\"2345-7\"") && identifier.contains("\"referencedComponentId\":21010000101"));
		// A LOINC code with no mapped concept gives an empty array, still with 200.
		assertEquals("[]", Json.ok(map.getLOINCsnomedTarget("1111-1", null)));
	}

	@Test
	public void eclNamingAConceptThatIsNotThereAnswers400() {
		// "<< 999999003" is well-formed ECL with a 9-digit id; it is refused only because the
		// concept is missing from the release, and the 400 message lists the missing ids.
		Response response = new ExploreController().executeEcl("<< 999999003", "", false, null);
		assertEquals(400, response.getStatus());
		assertEquals("Concepts in the ECL request do not exist or are inactive : [999999003].", response.getEntity());
	}
}
