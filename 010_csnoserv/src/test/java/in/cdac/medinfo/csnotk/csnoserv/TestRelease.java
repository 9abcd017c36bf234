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
