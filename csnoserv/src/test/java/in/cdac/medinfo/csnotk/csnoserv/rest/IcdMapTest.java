/*
 * Loads the ICD-10 term tables into the database named by propICD, then imports the test release's
 * Snapshot with icdmapDB before any test runs. After that, each test calls MapController.mapTerm
 * directly. The map helper asserts the 200 and parses the answer. The code helper insists on
 * MAP_FOUND and reads mappedICDCode from the first map group. The four concept ids cover an
 * unconditional map, an age-dependent map, a gender-dependent map and a concept with no map.
 */
package in.cdac.medinfo.csnotk.csnoserv.rest;

import static org.junit.Assert.assertEquals;

import in.cdac.medinfo.csnotk.csnoserv.CSnoServResource;
import in.cdac.medinfo.csnotk.csnoserv.TestRelease;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jakarta.ws.rs.core.Response;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.h2.tools.RunScript;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * POST /add/dbconfig icdmapDB=true on the test release, then GET /map/icdmap over its extended map
 * with the ICD-10 terms from the stand-in ICD-10 database (stubs/icd10).
 */
public class IcdMapTest {

	private static final String TRUE_CONCEPT = "25064002";
	private static final String AGE_CONCEPT = "398057008";
	private static final String GENDER_CONCEPT = "431237007";
	private static final String UNMAPPED_CONCEPT = "138875005";

	@BeforeClass
	public static void importMap() throws Exception {
		TestRelease.importOnce();
		Properties icd = CSnoServResource.propICD;
		// The script path is relative, so the tests must run with the csnoserv folder as the
		// working directory; continueOnError is false, so any failing SQL statement throws and
		// stops the class.
		RunScript.execute(icd.getProperty("jdbc_url_icd"), icd.getProperty("icd.db.username"),
				icd.getProperty("icd.db.password"), "../stubs/icd10/icd10.sql", StandardCharsets.UTF_8, false);
		Response response = TestRelease.dbconfig("icdmapDB", TestRelease.path("Snapshot"));
		// The answer entity serves as the assertion message, so a failed import shows the server's
		// own reason.
		assertEquals(String.valueOf(response.getEntity()), 201, response.getStatus());
	}

	@Test
	public void dbconfigRefusesFullRelease() throws Exception {
		// Even after the Snapshot import has succeeded, pointing icdmapDB at the Full folder must
		// still answer 400.
		assertEquals(400, TestRelease.dbconfig("icdmapDB", TestRelease.path("Full")).getStatus());
	}

	private static JsonObject map(String id, String gender, String birthdate) {
		// Every call passes the same 01-01-2020 in the fourth place, so the target varies only
		// with id, gender and birthdate.
		Response response = new MapController().mapTerm(id, gender, birthdate, "01-01-2020", "", null);
		assertEquals(String.valueOf(response.getEntity()), 200, response.getStatus());
		return JsonParser.parseString((String) response.getEntity()).getAsJsonObject();
	}

	private static String code(JsonObject result) {
		assertEquals("MAP_FOUND", result.get("mapStatus").getAsString());
		return result.getAsJsonArray("mapGroup").get(0).getAsJsonObject().get("mappedICDCode").getAsString();
	}

	@Test
	public void mapAppliesTheRulesAndNamesTheTarget() {
		JsonObject result = map(TRUE_CONCEPT, "", "");
		// The advice of the first group must name the same target, R51, together with its ICD-10
		// term.
		assertEquals("R51", code(result));
		JsonObject advice = result.getAsJsonArray("mapGroup").get(0).getAsJsonObject().getAsJsonArray("mapAdvices").get(0)
				.getAsJsonObject();
		assertEquals("R51", advice.get("target").getAsString());
		assertEquals("Headache", advice.get("term").getAsString());

		// The same concept maps to different codes for birthdates of 2010 and 1980, and the next
		// pair changes its code with gender F or M.
		assertEquals("G44.8", code(map(AGE_CONCEPT, "", "01-01-2010")));
		assertEquals("G44.2", code(map(AGE_CONCEPT, "", "01-01-1980")));
		assertEquals("N94.3", code(map(GENDER_CONCEPT, "F", "")));
		assertEquals("G44.2", code(map(GENDER_CONCEPT, "M", "")));
		// A concept without a map still answers 200; only mapStatus tells it apart.
		assertEquals("NO_MAP_FOUND", map(UNMAPPED_CONCEPT, "", "").get("mapStatus").getAsString());
	}

	@Test
	public void mapRefusesBadIdOrDate() {
		// An id with a non-digit and a birthdate that is not a date are both refused with 400
		// before any mapping.
		assertEquals(400, new MapController().mapTerm("12x", "", "", "", "", null).getStatus());
		assertEquals(400, new MapController().mapTerm(TRUE_CONCEPT, "", "not-a-date", "", "", null).getStatus());
	}
}
