/*
 * Each test runs one import, through AddController.addConfigDetails or TestRelease.dbconfig, and
 * then reads back what it built through ExploreController or LookupController. Json.ok asserts the
 * 200 on every read. The @BeforeClass import builds the core release first, so the refset,
 * extension, LOINC and simple-map imports all land on an existing database. No test here depends
 * on another test's import.
 */
package in.cdac.medinfo.csnotk.csnoserv.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import in.cdac.medinfo.csnotk.csnoserv.TestRelease;

import jakarta.ws.rs.core.Response;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The add/config and add/dbconfig imports of the test release, each followed by a read of what it
 * built, and the import rules: a Full release is refused, a wrong path answers 400, the same
 * release imports twice, and an extension lands on top of the core.
 */
public class ImportTest {

	@BeforeClass
	public static void importRelease() throws Exception {
		TestRelease.importOnce();
	}

	private static void created(String flag, String filename) throws Exception {
		Response response = TestRelease.dbconfig(flag, filename);
		// The entity is the assertion message, so a refused import reports the server's answer.
		assertEquals(String.valueOf(response.getEntity()), 201, response.getStatus());
	}

	@Test
	public void secondImportOfTheSameRelease() throws Exception {
		// The data and log folders come from TestRelease, the release path is the Snapshot folder,
		// and "true" is passed as the seventh argument; every other argument is null.
		Response response = new AddController().addConfigDetails(TestRelease.DATA.getPath(), TestRelease.LOG.getPath(), null,
				null, null, TestRelease.path("Snapshot"), "true", null, null, null, null, null, null, null, null);
		// Importing a release that is already present must still report success rather than
		// refuse.
		assertTrue(Json.ok(response).startsWith("Database & Index created successfully"));
		// After the second import, the children lookup of 25064002 must still answer a one-element
		// array.
		assertEquals(1, Json.array(Json.ok(new ExploreController().getChildConcepts("25064002", null))).size());
	}

	@Test
	public void fullReleaseIsRefused() throws Exception {
		Response response = new AddController().addConfigDetails(TestRelease.DATA.getPath(), TestRelease.LOG.getPath(), null,
				null, null, TestRelease.path("Full"), "true", null, null, null, null, null, null, null, null);
		assertEquals(400, response.getStatus());
		// The refusal is 400, and its message ends by asking for the Snapshot path.
		assertTrue(String.valueOf(response.getEntity()).endsWith("Please provide the path of Snapshot files"));
	}

	@Test
	public void wrongPathIsRefused() throws Exception {
		// A folder that does not exist answers 400 instead of creating anything.
		assertEquals(400, TestRelease.dbconfig("refsetDB", TestRelease.path("nowhere")).getStatus());
	}

	@Test
	public void refsetFileAndItsRefset() throws Exception {
		created("refsetDB", TestRelease.path("Snapshot/Refset/Content/der2_Refset_SimpleSnapshot_INT_20240101.txt"));
		String refsets = Json.ok(new ExploreController().getAllRefsets(null));
		assertTrue(refsets, Json.ids(refsets).contains("450970008"));
		// The count of 2 matches the two members that releaseRefsetsAndMembers reads for
		// 450970008.
		assertTrue(refsets, refsets.contains("\"count\":\"2\""));
	}

	@Test
	public void releaseRefsetsAndMembers() throws Exception {
		created("snomedrefsetDB", TestRelease.path("Snapshot"));
		String members = Json.ok(new ExploreController().getAllRefsetMembers("450970008", null));
		// Json.ids yields a sorted set, so the comparison ignores the order of the answer.
		assertEquals(Json.set("25064002", "398057008"), Json.ids(members));
	}

	@Test
	public void extensionOnTopOfTheCore() throws Exception {
		created("extensionDB", TestRelease.path("Extension"));
		String extensions = Json.ok(new ExploreController().getAllExtensions(null));
		assertTrue(extensions, Json.ids(extensions).contains("11010000107"));
		// A count of 2 matches the two members that getAllExtensionMembers returns for 11010000107
		// below.
		assertTrue(extensions, extensions.contains("\"count\":\"2\""));
		// the extension concept hangs under the core root, which keeps its own module
		String parents = Json.ok(new ExploreController().getParents("21010000101", null));
		assertEquals(Json.set("138875005"), Json.ids(parents));
		assertTrue(parents, parents.contains("\"moduleId\":\"900000000000207008\""));
		// Loading the extension must leave the core descendants of 25064002 unchanged.
		assertEquals(Json.set("398057008", "431237007"),
				Json.ids(Json.ok(new ExploreController().getAllConceptChilderns("25064002", null, null))));
		assertEquals(Json.set("11010000107", "21010000101"),
				Json.ids(Json.ok(new ExploreController().getAllExtensionMembers("11010000107", "1", null))));
	}

	@Test
	public void loincExtensionAndItsIdentifier() throws Exception {
		created("loincExtensionDB", TestRelease.path("Extension"));
		String concept = Json.ok(new LookupController().getConcept("21010000101", null, null));
		// The LOINC extension attaches the code 2345-7 to concept 21010000101; the LOINC search
		// and map tests look for the same pair.
		assertTrue(concept, concept.contains("\"alternateIdentifier\":\"2345-7\""));
	}

	@Test
	public void simpleMap() throws Exception {
		// Only the 201 is checked here; SearchServiceCallersTest.simplemapGivesTheMapTargets reads
		// the resulting map targets.
		created("simplemapDB", TestRelease.path("Snapshot"));
	}
}
