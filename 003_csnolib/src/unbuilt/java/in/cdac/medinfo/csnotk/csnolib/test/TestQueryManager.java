/*
 * Exercises the query layer's concept, description and relationship lookups against fixed concept
 * ids, each test building its own query object and printing what comes back. Concepts are filled
 * in place by populateConcept, and then their name, suffix or descriptions are read; relationship
 * lookups return sets whose sizes are checked or printed per relationship type. Each caught
 * exception becomes one message naming its class and the class, method and line at the top of its
 * stack, which is logged and, in one place, passed to Assert.fail.
 */
package in.cdac.medinfo.csnotk.csnolib.test;

import in.cdac.medinfo.csnotk.csnolib.commons.RelationshipTypes;
import in.cdac.medinfo.csnotk.csnolib.db.QueryManager;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.model.Relationship;
import in.cdac.medinfo.csnotk.csnolib.util.CSNOLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Assert;

/**
 * Integration tests that run against the live database, and the concept ids used must exist there.
 * Most SQLExceptions are only logged, so a failed query shows up later as a failed assertion or a
 * NullPointerException rather than as the exception itself.
 */
public class TestQueryManager {

	@org.junit.Test	
	public void testPopulateConcept() {
		// The concept with this id must exist in the database; populateConcept writes into the
		// Concept passed to it, which is read afterwards.
		long conceptId = 22298006L;
		QueryManager qm = new QueryManager();
		Concept c = new Concept();

		try {
			qm.populateConcept(conceptId, c);
		} catch (SQLException e) {
			StackTraceElement[] stackTrace = e.getStackTrace();
			// Only the top stack frame is reported, and every catch block below builds the same
			// message layout.
			String errorMessage = new StringBuilder().append(e.getClass())
					.append("\r\n").append("Class Name: ")
					.append(stackTrace[0].getClassName()).append("\r\n")
					.append("Method Name: ")
					.append(stackTrace[0].getMethodName()).append("\r\n")
					.append("Line Number: ")
					.append(stackTrace[0].getLineNumber()).append("\r\n")
					.append("Message: ").append(e.getMessage()).toString();

			CSNOLogger.logException(errorMessage);
			// Only here does a query failure fail the test at once; the other tests only log it.
			Assert.fail(errorMessage);
		}

		Assert.assertTrue(c != null);

		System.out.println(c.getFullySpecifiedName());

		// test suffix
		try {
			// Any exception from reading the suffix, including one from a null suffix, is only
			// logged, so this part never fails the test.
			System.out.println(c.getSuffix().getValue());
		} catch (Exception e) {
			StackTraceElement[] stackTrace = e.getStackTrace();
			String errorMessage = new StringBuilder().append(e.getClass())
					.append("\r\n").append("Class Name: ")
					.append(stackTrace[0].getClassName()).append("\r\n")
					.append("Method Name: ")
					.append(stackTrace[0].getMethodName()).append("\r\n")
					.append("Line Number: ")
					.append(stackTrace[0].getLineNumber()).append("\r\n")
					.append("Message: ").append(e.getMessage()).toString();

			CSNOLogger.logException(errorMessage);
		}
	}

	@org.junit.Test	
	public void testGetConcepts() {
		// All six ids must exist; a logged query failure leaves stconcept null, so the assertion
		// below is what reports it.
		List<Long> lstConceptids = new ArrayList<Long>();
		lstConceptids.add(231510006L);
		lstConceptids.add(49650001L);
		lstConceptids.add(247409009L);
		lstConceptids.add(279001004L);
		lstConceptids.add(162138001L);
		lstConceptids.add(21522001L);

		QueryManager qm = new QueryManager();

		List<Concept> stconcept = null;

		try {
			stconcept = qm.getConcepts(lstConceptids);
		} catch (SQLException e) {
			StackTraceElement[] stackTrace = e.getStackTrace();
			String errorMessage = new StringBuilder().append(e.getClass())
					.append("\r\n").append("Class Name: ")
					.append(stackTrace[0].getClassName()).append("\r\n")
					.append("Method Name: ")
					.append(stackTrace[0].getMethodName()).append("\r\n")
					.append("Line Number: ")
					.append(stackTrace[0].getLineNumber()).append("\r\n")
					.append("Message: ").append(e.getMessage()).toString();

			CSNOLogger.logException(errorMessage);
		}

		Assert.assertTrue(stconcept != null);

		try {
			// Printing goes through the list's toString, which calls each Concept's toString.
			System.out.println(stconcept);
		} catch (Exception e) {
			StackTraceElement[] stackTrace = e.getStackTrace();
			String errorMessage = new StringBuilder().append(e.getClass())
					.append("\r\n").append("Class Name: ")
					.append(stackTrace[0].getClassName()).append("\r\n")
					.append("Method Name: ")
					.append(stackTrace[0].getMethodName()).append("\r\n")
					.append("Line Number: ")
					.append(stackTrace[0].getLineNumber()).append("\r\n")
					.append("Message: ").append(e.getMessage()).toString();

			CSNOLogger.logException(errorMessage);
		}
	}

	@org.junit.Test	
	public void testGetDescriptions() {
		long conceptId = 22298006L;
		QueryManager qm = new QueryManager();
		Concept c = new Concept();

		try {
			// Same setup as testPopulateConcept, but a query failure is only logged, so the test
			// goes on with an unfilled Concept.
			qm.populateConcept(conceptId, c);
		} catch (SQLException e) {
			StackTraceElement[] stackTrace = e.getStackTrace();
			String errorMessage = new StringBuilder().append(e.getClass())
					.append("\r\n").append("Class Name: ")
					.append(stackTrace[0].getClassName()).append("\r\n")
					.append("Method Name: ")
					.append(stackTrace[0].getMethodName()).append("\r\n")
					.append("Line Number: ")
					.append(stackTrace[0].getLineNumber()).append("\r\n")
					.append("Message: ").append(e.getMessage()).toString();

			CSNOLogger.logException(errorMessage);
		}

		Assert.assertTrue(c != null);

		System.out.println(c.getFullySpecifiedName());

		// test descriptions
		try {
			// The descriptions are only printed; nothing checks their contents.
			System.out.println(c.getDescriptions());
		} catch (Exception e) {
			StackTraceElement[] stackTrace = e.getStackTrace();
			String errorMessage = new StringBuilder().append(e.getClass())
					.append("\r\n").append("Class Name: ")
					.append(stackTrace[0].getClassName()).append("\r\n")
					.append("Method Name: ")
					.append(stackTrace[0].getMethodName()).append("\r\n")
					.append("Line Number: ")
					.append(stackTrace[0].getLineNumber()).append("\r\n")
					.append("Message: ").append(e.getMessage()).toString();

			CSNOLogger.logException(errorMessage);
		}
	}

	@org.junit.Test
	public void testGetRelationships() {
		long conceptId = 22298006L;
		// IS_A's numeric value is the type id the query takes, and the final true argument is
		// passed the same way in each call below.
		long typeId = RelationshipTypes.IS_A.getValue();

		QueryManager qm = new QueryManager();
		Set<Relationship> relationships = null;

		try {
			relationships = qm.getRelationships(conceptId, typeId, true);
		} catch (SQLException e) {
			StackTraceElement[] stackTrace = e.getStackTrace();
			String errorMessage = new StringBuilder().append(e.getClass())
					.append("\r\n").append("Class Name: ")
					.append(stackTrace[0].getClassName()).append("\r\n")
					.append("Method Name: ")
					.append(stackTrace[0].getMethodName()).append("\r\n")
					.append("Line Number: ")
					.append(stackTrace[0].getLineNumber()).append("\r\n")
					.append("Message: ").append(e.getMessage()).toString();

			CSNOLogger.logException(errorMessage);
		}

		// Check if 0 results is returned when there is no corresponding
		// relationship
		try {
			// 123 is used as a type id expected to match nothing, so an empty set, not null, must
			// come back; if this call throws, relationships keeps the set from the first call and
			// the assertion can fail for that reason.
			relationships = qm.getRelationships(conceptId, 123L, true);
		} catch (SQLException e) {
			StackTraceElement[] stackTrace = e.getStackTrace();
			String errorMessage = new StringBuilder().append(e.getClass())
					.append("\r\n").append("Class Name: ")
					.append(stackTrace[0].getClassName()).append("\r\n")
					.append("Method Name: ")
					.append(stackTrace[0].getMethodName()).append("\r\n")
					.append("Line Number: ")
					.append(stackTrace[0].getLineNumber()).append("\r\n")
					.append("Message: ").append(e.getMessage()).toString();

			CSNOLogger.logException(errorMessage);
		}

		Assert.assertTrue(relationships.size() == 0);

		// Test using correct info
		try {
			// The IS_A lookup is repeated so the size check runs on a fresh result rather than the
			// empty one above.
			relationships = qm.getRelationships(conceptId, typeId, true);
		} catch (SQLException e) {
			StackTraceElement[] stackTrace = e.getStackTrace();
			String errorMessage = new StringBuilder().append(e.getClass())
					.append("\r\n").append("Class Name: ")
					.append(stackTrace[0].getClassName()).append("\r\n")
					.append("Method Name: ")
					.append(stackTrace[0].getMethodName()).append("\r\n")
					.append("Line Number: ")
					.append(stackTrace[0].getLineNumber()).append("\r\n")
					.append("Message: ").append(e.getMessage()).toString();

			CSNOLogger.logException(errorMessage);
		}

		// Expects the concept to have at least one IS_A relationship in the loaded data.
		Assert.assertTrue(relationships.size() > 0);

		System.out.println(relationships.size());
	}

	@org.junit.Test
	public void testGetInwardRelationships() {
		long targetConceptId = 22298006L;

		QueryManager qm = new QueryManager();
		Set<Relationship> relationships = null;

		// Test using correct info
		try {
			// The id goes in as the target concept id; a logged failure leaves relationships null,
			// so the size call below throws a NullPointerException instead of failing an
			// assertion.
			relationships = qm.getInwardRelationships(targetConceptId,
					RelationshipTypes.IS_A.getValue());
		} catch (SQLException e) {
			StackTraceElement[] stackTrace = e.getStackTrace();
			String errorMessage = new StringBuilder().append(e.getClass())
					.append("\r\n").append("Class Name: ")
					.append(stackTrace[0].getClassName()).append("\r\n")
					.append("Method Name: ")
					.append(stackTrace[0].getMethodName()).append("\r\n")
					.append("Line Number: ")
					.append(stackTrace[0].getLineNumber()).append("\r\n")
					.append("Message: ").append(e.getMessage()).toString();

			CSNOLogger.logException(errorMessage);
		}

		Assert.assertTrue(relationships.size() > 0);

		System.out.println(relationships.size());
	}

	@org.junit.Test
	public void testGetOutwardRelationships() {
		long sourceConceptId = 22298006L;

		QueryManager qm = new QueryManager();
		Set<Relationship> relationships = null;

		// One lookup per relationship type; nothing is asserted, so the test passes unless
		// something other than an SQLException escapes, such as a null result reaching size().
		for (RelationshipTypes type : RelationshipTypes.values()) {
			// Test using correct info
			try {
				relationships = qm.getOutwardRelationships(sourceConceptId,
						type.getValue());

				System.out.println("There are " + relationships.size()
						+ " outward relations of the type " + type.name()
						+ " for concept " + sourceConceptId);
			} catch (SQLException e) {
				StackTraceElement[] stackTrace = e.getStackTrace();
				String errorMessage = new StringBuilder()
						.append(e.getClass())
						.append("\r\n")
						.append("Class Name: ")
						.append(stackTrace[0].getClassName())
						.append("\r\n")
						.append("Method Name: ")
						.append(stackTrace[0].getMethodName())
						.append("\r\n")
						.append("Line Number: ")
						.append(stackTrace[0].getLineNumber())
						.append("\r\n")
						.append("Message: ").append(e.getMessage())
						.toString();

				CSNOLogger.logException(errorMessage);
			}

			// blank relationships
			relationships = null;
		}
	}
	
	@org.junit.Test
	public void testGetAllRelationships() {
		// A different concept from the other tests, which must also exist in the database.
		long conceptId = 80146002L;

		QueryManager qm = new QueryManager();
		Set<Relationship> relationships = null;

		for (RelationshipTypes type : RelationshipTypes.values()) {
			// Test using correct info
			try {
				// Same per-type loop as testGetOutwardRelationships but through getRelationships
				// with true, which the printed text labels as inward and outward together; again
				// nothing is asserted.
				relationships = qm.getRelationships(conceptId, type.getValue(), true);

				System.out.println("There are " + relationships.size()
						+ " relations (inward/outward) of the type " + type.name()
						+ " for concept " + conceptId);
			} catch (SQLException e) {
				StackTraceElement[] stackTrace = e.getStackTrace();
				String errorMessage = new StringBuilder()
						.append(e.getClass())
						.append("\r\n")
						.append("Class Name: ")
						.append(stackTrace[0].getClassName())
						.append("\r\n")
						.append("Method Name: ")
						.append(stackTrace[0].getMethodName())
						.append("\r\n")
						.append("Line Number: ")
						.append(stackTrace[0].getLineNumber())
						.append("\r\n")
						.append("Message: ").append(e.getMessage())
						.toString();

				CSNOLogger.logException(errorMessage);
			}

			// blank
			relationships = null;
		}
	}
}
