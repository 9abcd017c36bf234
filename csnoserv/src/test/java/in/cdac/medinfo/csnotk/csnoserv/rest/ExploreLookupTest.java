/*
 * Imports the core release once, then resets Constants through reflection before any test runs.
 * The lookup, search and explore tests read the controllers' JSON through the Json helpers. They
 * check concepts from the Headache chain, its finding site, and the semantic tags and relationship
 * types of the imported descriptions.
 */
package in.cdac.medinfo.csnotk.csnoserv.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import in.cdac.medinfo.csnotk.csnolib.commons.Constants;
import in.cdac.medinfo.csnotk.csnoserv.TestRelease;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The lookup, search and explore jobs over the imported core release, read as after a restart of
 * the server: the record counters of Constants are put back to the values a new JVM starts with
 * (taken from a freshly loaded copy of the class), so every read runs on indexes built before.
 */
public class ExploreLookupTest {

	private final ExploreController explore = new ExploreController();

	@BeforeClass
	public static void importAndRestart() throws Exception {
		TestRelease.importOnce();
		// A null parent loader means Constants is defined afresh from its own code-source
		// location, so its static initialisers run again instead of the loaded class being reused;
		// the try closes the loader.
		try (URLClassLoader fresh = new URLClassLoader(
				new URL[] { Constants.class.getProtectionDomain().getCodeSource().getLocation() }, null)) {
			Class<?> initial = fresh.loadClass(Constants.class.getName());
			// getFields covers only public fields; final ones cannot be set and are skipped, and
			// every other field takes the value of the same-named field in the fresh copy.
			for (Field counter : Constants.class.getFields())
				if (!Modifier.isFinal(counter.getModifiers()))
					counter.set(null, initial.getField(counter.getName()).get(null));
		}
	}

	@Test
	public void lookupConcept() {
		// The concept carries its fully specified name and the acceptable synonym among its
		// descriptions, and both the is-a parent and the finding-site target among its
		// relationships.
		JsonObject concept = JsonParser.parseString(Json.ok(new LookupController().getConcept("25064002", null, null)))
				.getAsJsonObject();
		assertEquals("Headache (finding)", concept.get("fsn").getAsString());
		assertTrue(concept.toString(), concept.get("descriptions").toString().contains("\"term\":\"Head pain\""));
		String relationships = concept.get("relationships").toString();
		assertTrue(relationships, relationships.contains("\"id\":\"404684003\""));
		assertTrue(relationships, relationships.contains("\"id\":\"69536005\""));
	}

	@Test
	public void semanticTags() {
		String tags = Json.ok(new SearchController().getSemanticTags(null));
		assertTrue(tags, tags.contains("\"finding\"") && tags.contains("\"disorder\"") && tags.contains("\"body structure\""));
	}

	@Test
	public void relationshipTypes() {
		String types = Json.ok(new SearchController().getRelationshipType(null));
		assertTrue(types, types.contains("\"finding site\"") && types.contains("\"is a\""));
	}

	@Test
	public void parentsWithTheirOwnEffectiveTime() {
		// 431237007 has a single parent, and that parent's effective time is its own, not the
		// child's.
		JsonArray parents = Json.array(Json.ok(explore.getParents("431237007", null)));
		assertEquals(1, parents.size());
		JsonObject parent = parents.get(0).getAsJsonObject();
		assertEquals("398057008", parent.get("id").getAsString());
		assertTrue(parent.toString(), parent.get("effectiveTime").getAsString().contains("2003"));
	}

	@Test
	public void children() {
		// Only the direct child is listed; the grandchild 431237007 is left out.
		assertEquals(Json.set("398057008"), Json.ids(Json.ok(explore.getChildConcepts("25064002", null))));
	}

	@Test
	public void allDescendants() {
		// Without the count flag the whole subtree below 25064002 comes back as plain concepts.
		assertEquals(Json.set("398057008", "431237007"), Json.ids(Json.ok(explore.getAllConceptChilderns("25064002", null, null))));
	}

	@Test
	public void allDescendantsWithCount() {
		// With the count flag the result holds one entry per direct child, each wrapping the child
		// and the number of its own children, here 1 for 431237007.
		JsonArray children = Json.array(Json.ok(explore.getAllConceptChilderns("25064002", true, null)));
		assertEquals(1, children.size());
		JsonObject child = children.get(0).getAsJsonObject();
		assertEquals("398057008", child.getAsJsonObject("childConcept").get("id").getAsString());
		assertEquals(1, child.get("countOfChildrens").getAsInt());
	}

	@Test
	public void conceptsWithAnAttribute() {
		// Finds the sources of finding-site relationships that point at 69536005; with "all", no
		// semantic tag limits the result.
		String relationships = Json.ok(explore.getAllConcept("finding site", "69536005", "all", false, "null", false, null));
		assertTrue(relationships, relationships.contains("\"id\":\"25064002\""));
		// the semantic tag is matched in any case
		String findings = Json.ok(explore.getAllConcept("finding site", "69536005", "Finding", false, "null", false, null));
		assertTrue(findings, findings.contains("\"id\":\"25064002\""));
	}
}
