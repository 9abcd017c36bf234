/*
 * Checks RuleProcessor against records built by patient, which parses month-first dates and leaves
 * absent fields null. processRule is asked whether one map-rule string holds for a record,
 * covering the always-true forms, gender conditions and age conditions. splitRule is checked on
 * its own for cutting a compound rule at AND.
 */
package in.cdac.medinfo.csnotk.csnolib.icdmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.Test;

/** The map rule kinds the ICD-10 map rests on: TRUE, gender and age rules, and AND-joined rules. */
public class RuleProcessorTest {

	private static final String UNDER_18 = "IFA 445518008 | Age at onset of clinical finding (observable entity) | < 18.0 years";
	private final RuleProcessor rules = new RuleProcessor();

	/**
	 * Null birth or diagnosis strings stay null dates, so tests can build records that lack either
	 * field.
	 */
	private static Record patient(String gender, String birth, String diagnosis) throws Exception {
		SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy");
		Record record = new Record();
		record.setGender(gender);
		record.setBirthDate(birth == null ? null : df.parse(birth));
		record.setDiagnosisDate(diagnosis == null ? null : df.parse(diagnosis));
		return record;
	}

	@Test
	public void trueRulesAlwaysHold() throws Exception {
		// Both TRUE forms hold even on a record whose gender and dates are all null.
		assertTrue(rules.processRule(patient(null, null, null), "TRUE"));
		assertTrue(rules.processRule(patient(null, null, null), "OTHERWISE TRUE"));
	}

	@Test
	public void genderRuleMatchesTheRecordGender() throws Exception {
		// Gender matching accepts both a lower-case initial and an upper-case full word.
		assertTrue(rules.processRule(patient("f", null, null), "IFA 248152002 | Female (finding) |"));
		assertTrue(rules.processRule(patient("MALE", null, null), "IFA 248153007 | Male (finding) |"));
	}

	@Test
	public void ageRuleComparesAgeAtDiagnosis() throws Exception {
		// Birth falls ten years before diagnosis, giving age 10, which is under 18; the next
		// record gives 40, so the rule fails.
		assertTrue(rules.processRule(patient(null, "01-01-2010", "01-01-2020"), UNDER_18));
		assertFalse(rules.processRule(patient(null, "01-01-1980", "01-01-2020"), UNDER_18));
		// without a diagnosis date the age is taken today
		assertTrue(rules.processRule(patient(null, "01-01-2020", null), UNDER_18.replace("< 18.0", ">= 5")));
		// without a birth date no age rule holds
		assertFalse(rules.processRule(patient(null, null, "01-01-2020"), UNDER_18));
	}

	@Test
	public void ageRuleUnitsAndOperators() throws Exception {
		// In the MM-dd-yyyy pattern the diagnosis comes 61 days after birth, so the record passes
		// >= 60 days while staying under 3 months.
		Record record = patient(null, "01-01-2020", "03-02-2020");
		assertTrue(rules.processRule(record, "IFA 424144002 | Current chronological age (observable entity) | >= 60 days"));
		assertTrue(rules.processRule(record, "IFA 424144002 | Current chronological age (observable entity) | < 3 months"));
		// an observable entity other than the two age concepts is never met
		assertFalse(rules.processRule(record, "IFA 363787002 | Observable entity (observable entity) | >= 1 days"));
	}

	@Test
	public void splitRuleSplitsOnlyTwoConditionsJoinedByAnd() {
		String female = "IFA 248152002 | Female (finding) |";
		// The parts come back in their written order, with the joining AND and its surrounding
		// spaces removed; a rule without AND comes back as a one-element list.
		assertEquals(Arrays.asList(female, UNDER_18), rules.splitRule(female + " AND " + UNDER_18));
		String over5 = UNDER_18.replace("< 18.0", ">= 5.0");
		assertEquals(Arrays.asList(over5, UNDER_18), rules.splitRule(over5 + " AND " + UNDER_18));
		assertEquals(Arrays.asList("OTHERWISE TRUE"), rules.splitRule("OTHERWISE TRUE"));
	}
}
