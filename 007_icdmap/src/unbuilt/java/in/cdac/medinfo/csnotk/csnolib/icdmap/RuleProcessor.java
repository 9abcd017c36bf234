/*
 * Decides whether one ICD map rule applies to a patient Record. splitRule breaks a two-part AND
 * rule into atomic rules. processRule classifies each atomic rule with checkPattern and then takes
 * one of three paths: it accepts the rule outright, or it matches the rule's concept id against
 * the patient's gender and secondary ids (including descendants found through SNOMEDAgent), or it
 * compares the patient's age at diagnosis with a threshold in the rule. Age comes from the birth
 * and diagnosis dates, using 30-day months and 12-month years.
 */
package in.cdac.medinfo.csnotk.csnolib.icdmap;

import in.cdac.medinfo.csnotk.csnolib.agents.SNOMEDAgent;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * Process all types of MAPRules
 *
 */
class RuleProcessor {

	/**
	 * Pattern codes
	 */
	private static final int PATTERN_TRUE = 1;
	private static final int PATTERN_FINDING_DISORDER = 2;
	private static final int PATTERN_OBSERVATION = 3;

	/**
	 * Check for the given MAPRule pattern
	 * 
	 * @param rule
	 * @return pattern
	 */
	private int checkPattern(String rule) {
		// matches() needs the whole rule to fit, so TRUE and OTHERWISE TRUE take the first case;
		// any rule fitting neither regex, not only an age rule, falls to PATTERN_OBSERVATION.
		if (rule.matches("(OTHERWISE )?TRUE")) {
			return PATTERN_TRUE;
		} else if (rule.matches("IFA (\\d+) [|] (.)*\\((disorder|finding)\\) [|]")) {
			return PATTERN_FINDING_DISORDER;
		} else {
			return PATTERN_OBSERVATION;
		}

	}

	/**
	 * Splits the rule into atomic rules
	 * 
	 * @param rule
	 *            combined rule string
	 * @return list of atomic rules
	 */
	List<String> splitRule(String rule) {
		List<String> splittedRules = new ArrayList<>();
		String patternString = "("
				+ "IFA (\\d+) [|] ([^|])*\\((disorder|finding)\\) [|]"
				+ "|"
				+ "IFA (\\d+) [|] ([^|])*\\((observable entity)\\) [|] (<|>|=)*(.)*?(?= AND IFA|$)"
				+ ")";
		// Splitting happens only when the entire rule is two atomic rules joined by AND. For
		// example, "IFA 12 | X (finding) | AND IFA 34 | Y (observable entity) | < 5 years" yields
		// both halves, each found in turn by find(); any other shape comes back as a one-element
		// list.
		if (rule.matches(patternString + " AND " + patternString)) {

			Pattern pattern = Pattern.compile(patternString);
			Matcher matcher = pattern.matcher(rule);

			while (matcher.find()) {
				splittedRules.add(matcher.group(0));
			}

		} else {
			splittedRules.add(rule);
		}
		return splittedRules;
	}

	/**
	 * Extracts the SCTID from the atomic rule
	 * 
	 * @param rule
	 *            atomic rule
	 * @return SCTID from the rule
	 */
	private String getSCTIdFromRule(String rule) {
		// Returns the first run of digits, which in an IFA rule is the concept id after IFA;
		// returns null when the rule has no digits.
		final Pattern patternSCTID = Pattern.compile("(\\d+)");
		final Matcher matcherSCTId = patternSCTID.matcher(rule);
		if (matcherSCTId.find()) {
			return matcherSCTId.group(0);
		}
		return null;
	}

	/**
	 * Process atomic rules related to date
	 * 
	 * @param rule
	 *            atomic rule
	 * @param birthDate
	 *            Date of birth
	 * @param diagnosisDate
	 *            Date of diagnosis
	 * @return
	 */
	private boolean processDateRule(String rule, Date birthDate,
			Date diagnosisDate) {
		boolean isMap = false;

		// Counts whole days between the dates, truncated by the int cast. Months divide the days
		// by 30 and years divide the months by 12, so 45 days gives 1.5 months and 0.125 years.
		int age_in_days = (int) ((diagnosisDate.getTime() - birthDate.getTime()) / (1000 * 60 * 60 * 24));
		final Double age_in_days_double = age_in_days / 1.00;
		final Double age_in_months = age_in_days_double / 30;
		final Double age_in_years = age_in_months / 12;

		final Pattern pattern = Pattern
				.compile("([<>=]+) ([0-9.]+) (days|day|months|month|years|year)");
		final Matcher matcher = pattern.matcher(rule);

		if (matcher.find()) {

			if (matcher.group(3).trim().equalsIgnoreCase("days")
					|| matcher.group(3).trim().equalsIgnoreCase("day")) {
				isMap = operate(age_in_days_double, matcher.group(1).trim(),
						Double.parseDouble(matcher.group(2).trim()));
			} else if (matcher.group(3).trim().equalsIgnoreCase("months")
					|| matcher.group(3).trim().equalsIgnoreCase("month")) {
				isMap = operate(age_in_months, matcher.group(1).trim(),
						Double.parseDouble(matcher.group(2).trim()));
			} else if (matcher.group(3).trim().equalsIgnoreCase("years")
					|| matcher.group(3).trim().equalsIgnoreCase("year")) {
				isMap = operate(age_in_years, matcher.group(1).trim(),
						Double.parseDouble(matcher.group(2).trim()));
			}

		}

		return isMap;
	}

	/**
	 * Implements relational operations
	 * 
	 * @param left
	 *            First operand
	 * @param operand
	 *            Operand relation
	 * @param right
	 *            Second operand
	 * @return
	 */
	private boolean operate(Double left, String operand, Double right) {
		// An operator other than the five handled here, such as =>, returns false; = compares
		// exactly, so = 2 years holds only at exactly 720 days.
		boolean doMap = false;
		if (operand.equalsIgnoreCase("<") && (left < right)) {
			doMap = true;
		} else if (operand.equalsIgnoreCase(">") && (left > right)) {
			doMap = true;
		} else if (operand.equalsIgnoreCase("=") && (left.equals(right))) {
			doMap = true;
		} else if (operand.equalsIgnoreCase("<=") && (left <= right)) {
			doMap = true;
		} else if (operand.equalsIgnoreCase(">=") && (left >= right)) {
			doMap = true;
		}
		return doMap;
	}

	/**
	 * Processes the MAPRule
	 * 
	 * @param record
	 *            Object containing required parameters
	 * @param rule
	 *            Atomic rule
	 * @return
	 */
	boolean processRule(Record record, String rule) {
		boolean isMap = false;
		switch (checkPattern(rule)) {
		case PATTERN_TRUE:
			isMap = true;
			break;
		case PATTERN_FINDING_DISORDER:
			// The finding/disorder regex requires digits after IFA, so this parse always has
			// input.
			Long sctId = Long.parseLong(getSCTIdFromRule(rule), 10);

			// check for gender
			if (processGenderRule(record.getGender(), sctId)) {
				isMap = true;
				break;
			}

			SNOMEDAgent snomedAgent = new SNOMEDAgent();
			Set<Concept> setOfDescendantConcepts = snomedAgent
					.getAllDescendantConcepts(sctId.toString());
			String secondarySCTID = record.getSecondarySCTID();
			if (null != secondarySCTID
					&& !secondarySCTID.equalsIgnoreCase("")) {
				// Secondary ids are separated by plus signs, so "12+34" gives 12 and 34. The rule
				// is accepted if any of them equals the rule's id or, when a descendant set is
				// returned, the id of one of those descendants.
				String[] sctIDArray = secondarySCTID.split("\\+");

				if (null != setOfDescendantConcepts) {
					for (Concept row : setOfDescendantConcepts) {
						for (int i = 0; i < sctIDArray.length; i++) {

							if (Long.parseLong(sctIDArray[i], 10) == sctId
									|| Long.parseLong(sctIDArray[i], 10) == Long
											.valueOf(row.getId())) {
								return true;
							}
						}
					}
				} else {
					// Without a descendant set, only a direct match on the rule's own id counts.
					for (int i = 0; i < sctIDArray.length; i++) {

						if (Long.parseLong(sctIDArray[i], 10) == sctId) {
							isMap = true;
							break;
						}
					}
				}

			}
			break;
		case PATTERN_OBSERVATION:
			isMap = processAgeRule(record, rule);
			break;
		}

		return isMap;
	}

	/**
	 * Process gender related rules
	 * 
	 * @param stringGender
	 *            Gender of the patient in string
	 * @param sctId
	 *            Concept for gender
	 * @return
	 */
	private boolean processGenderRule(String stringGender, Long sctId) {
		boolean isGender = false;
		// Gender is matched case-insensitively as MALE or m, and as FEMALE or f, each paired with
		// one fixed concept id; a null or any other gender gives false.
		if (null != stringGender) {
			if (stringGender.equalsIgnoreCase("MALE")
					|| stringGender.equalsIgnoreCase("m")) {
				if (sctId == 248153007l) {
					isGender = true;
				}
			} else if (stringGender.equalsIgnoreCase("FEMALE")
					|| stringGender.equalsIgnoreCase("f")) {
				if (sctId == 248152002l) {
					isGender = true;
				}
			}
		}
		return isGender;
	}

	/**
	 * Process age related rules
	 * 
	 * @param record
	 *            Object containing required parameters
	 * @param rule
	 *            Atomic rule
	 * @return
	 */
	private boolean processAgeRule(Record record, String rule) {
		boolean isMap = false;
		final Long sctId = Long.parseLong(getSCTIdFromRule(rule), 10);
		// Age rules are evaluated only for these two concept ids; any other observable rule
		// returns false, as does a missing birth date.
		if (sctId == 424144002l || sctId == 445518008l) {

			Date birthDate = record.getBirthDate();
			if (null == birthDate) {
				return isMap;
			}

			Date diagnosisDate = record.getDiagnosisDate();
			// A missing diagnosis date becomes today. Formatting and reparsing with MM-dd-yyyy
			// drops the time of day, so age is counted to midnight; if the reparse fails, the
			// current moment is kept.
			if (null == diagnosisDate || diagnosisDate.toString().equals("")) {
				diagnosisDate = new Date();
				try {
					DateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
					String currentDate = dateFormat.format(diagnosisDate);
					diagnosisDate = dateFormat.parse(currentDate);

				} catch (ParseException e) {
					StackTraceElement stackTraceElement[] = e.getStackTrace();
					MapLogger.logException(e.getClass() + "\r\nClass Name: "
							+ stackTraceElement[0].getClassName()
							+ "\r\nMethod Name: "
							+ stackTraceElement[0].getMethodName()
							+ "\r\nLine Number: "
							+ stackTraceElement[0].getLineNumber()
							+ "\r\nMessage: " + e.getMessage());
				}

			}
			isMap = processDateRule(rule, birthDate, diagnosisDate);
		}
		return isMap;
	}
}
