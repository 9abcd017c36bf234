/*
 * Starts a DISBStubServer on a free port from a data file, then before each test points the static
 * CSnoServResource properties at it. The look-up tests expect 200 with JSON for known ids and "{}"
 * for an unknown one, and idCheck expects refusals. dbconfigDisb checks AddController against a
 * live port and a closed one, and detailObjects reads typed objects through
 * CSnoServResource.disbAgent.
 */
package in.cdac.medinfo.csnotk.csnoserv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import in.cdac.medinfo.csnotk.csnolib.disb.model.GenericDrug;
import in.cdac.medinfo.csnotk.csnolib.disb.model.MedicineDetail;
import in.cdac.medinfo.csnotk.csnolib.disb.model.SubstanceDetail;
import in.cdac.medinfo.csnotk.csnoserv.rest.AddController;
import in.cdac.medinfo.csnotk.csnoserv.rest.DISBController;
import in.cdac.medinfo.csnotk.disbstub.DISBStubServer;

import jakarta.ws.rs.core.Response;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** DISB look-ups through DISBController, AddController and IDISBAgent against the DISB stand-in in stubs/disb */
public class DisbTest {

	private static DISBStubServer stub;
	private final DISBController disb = new DISBController();

	@BeforeClass
	public static void startStub() throws Exception {
		// Port 0 lets the stub take any free port; getPort reports that port to pointAtStub.
		stub = new DISBStubServer(0, new File("../stubs/disb/disb-data.txt").toPath());
		stub.start();
		File conf = new File(CSnoServResource.confPath);
		// An existing config file is kept; the webapp copy is laid down only when none is there.
		if (!conf.exists())
			Files.copy(new File("src/main/webapp/system.properties").toPath(), conf.toPath());
	}

	@AfterClass
	public static void stopStub() {
		stub.stop();
	}

	@Before
	public void pointAtStub() {
		// The properties are static, so they are set again before every test rather than once for
		// the class.
		CSnoServResource.prop.setProperty("disb.protocol", "http");
		CSnoServResource.prop.setProperty("disb.hostname", "localhost");
		CSnoServResource.prop.setProperty("disb.port", String.valueOf(stub.getPort()));
		CSnoServResource.prop.setProperty("disb.context", "disb");
		CSnoServResource.prop.setProperty("log.directory", TestRelease.LOG.getPath());
	}

	/**
	 * Fails unless the status is 200, then hands back the entity as a String for content checks.
	 */
	private static String body(Response response) {
		assertEquals(200, response.getStatus());
		return (String) response.getEntity();
	}

	@Test
	public void substanceInfo() {
		assertTrue(body(disb.getSubstanceInfo("387517004", null)).contains("\"substanceName\":\"Paracetamol\""));
		// An id the stub holds no substance for still answers 200, with an empty JSON object.
		assertEquals("{}", body(disb.getSubstanceInfo("372687004", null)));
	}

	@Test
	public void genericInfo() {
		assertTrue(body(disb.getGenericInfo("322236009", null)).contains("\"genericSctid\":\"322236009\""));
		assertEquals("{}", body(disb.getGenericInfo("372687004", null)));
	}

	@Test
	public void medicineInfo() {
		assertTrue(body(disb.getMedicineInfo("67801000131103", null)).contains("\"brandName\":\"Feverol 500\""));
		assertEquals("{}", body(disb.getMedicineInfo("372687004", null)));
	}

	/** DISBAgent refuses ids that are no SCTID (length, partition digit); the controller itself refuses letters */
	@Test(timeout = 10000)
	public void idCheck() {
		// Five digits fails the length check; 387517014 has the right length, but its partition
		// digits 01 mark a description, not a concept.
		Response shortId = disb.getSubstanceInfo("38751", null);
		assertEquals(500, shortId.getStatus());
		assertTrue(String.valueOf(shortId.getEntity()).contains("is not valid"));
		assertEquals(500, disb.getGenericInfo("387517014", null).getStatus());
		assertEquals(400, disb.getMedicineInfo("38751700x", null).getStatus());
	}

	@Test
	public void dbconfigDisb() throws Exception {
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			// The port is bound and released at once, so nothing listens on it and a DISB check
			// aimed there cannot connect.
			closed = socket.getLocalPort();
		}
		AddController add = new AddController();
		// Against the stub's port the settings are accepted with 201; against the closed port the
		// same call answers 503.
		assertEquals(201, add.addDBConfigDetails(null, null, null, null, null, null, null, null, null, "true", "http", "localhost",
				String.valueOf(stub.getPort()), "disb").getStatus());
		assertEquals(503, add.addDBConfigDetails(null, null, null, null, null, null, null, null, null, "true", "http", "localhost",
				String.valueOf(closed), "disb").getStatus());
	}

	@Test
	public void detailObjects() {
		// Runs first, so disbAgent is used only after the DISB properties set in pointAtStub have
		// been initialised.
		CSnoServResource.initDISBProperties();
		SubstanceDetail substance = CSnoServResource.disbAgent.getSubstanceDetailObj("387517004");
		assertEquals(2, substance.getSubstanceDescriptions().size());
		assertEquals("SMILES", substance.getChemicalRepresentations().iterator().next().getChemicalRepresentationSystem().getSystemName());
		GenericDrug generic = CSnoServResource.disbAgent.getGenericDetailObj("68001000131105");
		assertEquals(2, generic.getComposition().size());
		assertEquals("Active", generic.getRecordStatus().getStatus());
		MedicineDetail medicine = CSnoServResource.disbAgent.getMedicineDetailObj("67801000131103");
		assertEquals("Feverol 500", medicine.getMedicinalProduct().getProductName());
		assertEquals("Valid", medicine.getMedicineLicenseStatus().getLicenseStatus());
		assertEquals("Example Pharma Ltd", medicine.getManufacturer().getManufacturerName());
	}
}
