package in.cdac.medinfo.csnotk.csnoserv;

import static org.junit.Assert.assertEquals;

import in.cdac.medinfo.csnotk.csnolib.service.ImportService;
import in.cdac.medinfo.csnotk.csnoserv.rest.AddController;

import jakarta.ws.rs.core.Response;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Test helper: lays system.properties and icd.properties where CSnoServResource reads them and
 * imports the tiny RF2 release under src/test/resources/rf2 once per JVM through AddController.
 * <p>
 * The release (test data; well-known SNOMED CT ids for the concepts, made-up ids elsewhere):
 * <ul>
 * <li>{@code rf2/Snapshot}: core module 900000000000207008, en-US language refset
 * 900000000000509007, all is-a rows inferred. Concepts (is-a parent): 138875005 root; 404684003
 * Clinical finding (root); 25064002 Headache (finding), synonyms "Headache" (preferred) and
 * "Head pain" (acceptable), effective 20020131 (404684003); 398057008 Tension-type headache
 * (disorder), 20030731 (25064002); 431237007 Chronic tension-type headache (disorder), 20090131
 * (398057008); 123037004 Body structure (root); 69536005 Head structure (body structure), synonym
 * "Head", 20040131 (123037004); 246061005 Attribute (root); 363698007 Finding site and 116680003
 * Is a (246061005); 900000000000207008 core module and 450970008 General Practice / Family
 * Practice reference set (root). One finding-site row: 25064002 -363698007-> 69536005. Empty
 * text-definition file. Refset/Content: simple refset 450970008 with members 25064002 and
 * 398057008. Refset/Map: simple map refset 446608001, 69536005 -> "C76.0".</li>
 * <li>{@code rf2/Extension}: module 11010000107 (the LOINC module SearchIndex names), effective
 * 20240401, concepts 11010000107 "LOINC Extension module" and 21010000101 "Glucose mass
 * concentration in serum or plasma (observable entity)" / "Serum glucose", both is-a 138875005;
 * its own en-US language refset rows; identifier row LOINC "2345-7" (scheme 705114005) ->
 * 21010000101; a header-only simple refset under Refset/Content.</li>
 * <li>{@code rf2/Full}: header-only Full files, for the refusal of a Full release.</li>
 * </ul>
 */
public final class TestRelease {

	public static final File DATA = new File("target/csnodata").getAbsoluteFile();
	public static final File LOG = new File("target/csnolog").getAbsoluteFile();
	private static boolean imported;

	private TestRelease() {
	}

	/** absolute path of a folder or file under src/test/resources/rf2 */
	public static String path(String relative) {
		return new File("src/test/resources/rf2", relative).getAbsolutePath();
	}

	public static synchronized void importOnce() throws Exception {
		if (imported)
			return;
		File conf = new File(ImportService.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath())
				.getParentFile().getParentFile().getParentFile();
		for (String name : new String[] { "system.properties", "icd.properties" })
			Files.copy(new File("src/main/webapp", name).toPath(), new File(conf, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		Response response = new AddController().addConfigDetails(DATA.getPath(), LOG.getPath(), null, null, null,
				path("Snapshot"), "true", null, null, null, null, null, null, null, null);
		assertEquals(String.valueOf(response.getEntity()), 200, response.getStatus());
		imported = true;
	}

	/** POST /add/dbconfig with one import flag set to true and the given filename */
	public static Response dbconfig(String flag, String filename) throws Exception {
		importOnce();
		AddController add = new AddController();
		return add.addDBConfigDetails(null, null, "icdmapDB".equals(flag) ? "true" : null,
				"refsetDB".equals(flag) ? "true" : null, "loincExtensionDB".equals(flag) ? "true" : null,
				"extensionDB".equals(flag) ? "true" : null, filename, "simplemapDB".equals(flag) ? "true" : null,
				"snomedrefsetDB".equals(flag) ? "true" : null, null, null, null, null, null);
	}
}
