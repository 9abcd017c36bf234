/*
 * Decides whether one map rule string applies to a patient Record. processRule classifies the rule
 * with checkPattern. TRUE rules always pass, and finding or disorder rules pass on a gender match
 * or when a secondary code equals the rule's concept or one of its descendants from
 * ExploreService. Every other rule goes to the age check, which measures the span from birth date
 * to diagnosis date against the rule's comparison. splitRule separates a conjunction of two single
 * rules, and no state is kept between calls.
 */
package in.cdac.medinfo.csnotk.csnolib.icdmap;

import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.service.ExploreService;
import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class RuleProcessor {

    /**
     * Classification codes returned by checkPattern and switched on in processRule.
     */
    private static final int PATTERN_TRUE = 1;
    private static final int PATTERN_FINDING_DISORDER = 2;
    private static final int PATTERN_OBSERVATION = 3;

    private int checkPattern(String rule) {

        // The whole string must be "TRUE" or "OTHERWISE TRUE".
        if (rule.matches("(OTHERWISE )?TRUE"))
            return PATTERN_TRUE;
        // Any rule that matches neither form is classed as observation, including text in an
        // unknown form.
        if (rule.matches("IFA (\\d+) [|] (.)*\\((disorder|finding)\\) [|]"))
            return PATTERN_FINDING_DISORDER;
        else
            return PATTERN_OBSERVATION;

    }

    List<String> splitRule(String rule) {

        List<String> singleRuleList = new ArrayList<>();

        // Each alternative matches one single rule: a finding or disorder rule ending at its
        // closing pipe, or an observable entity rule with its comparison text up to the next " AND
        // IFA " or the end of the string.
        String SingleRulePattern = "("
                + "IFA (\\d+) [|] ([^|])*\\((disorder|finding)\\) [|]"
                + "|"
                + "IFA (\\d+) [|] ([^|])*\\((observable entity)\\) [|] (<|>|=)*(.)*?(?= AND IFA |$)"
                + ")";

        // A rule is split only if it consists of exactly two single rules joined by " AND "; a
        // single rule or a longer chain is returned whole as one element.
        if (rule.matches(SingleRulePattern + " AND " + SingleRulePattern)) {
            Matcher m = Pattern.compile(SingleRulePattern).matcher(rule);

            while (m.find())
                singleRuleList.add(m.group(0));
        } else
            singleRuleList.add(rule);

        return singleRuleList;

    }

    private String getSCTIdFromRule(String rule) {

        // Takes the first run of digits, which is the concept id after IFA. When the rule has no
        // digits this returns null, and the Long.parseLong calls in processRule and processAgeRule
        // then throw NumberFormatException.
        Matcher m = Pattern.compile("(\\d+)").matcher(rule);
        if (m.find()) {
            return m.group(0);
        } else
            return null;
    }

    /**
     * The day count uses whole days, cut down from the millisecond gap. Months use 30 days and
     * years use 360 days, so a gap of 400 days gives 13.33 months and 1.11 years, and "< 2 years"
     * passes.
     */
    private boolean processDateRule(String rule, Date oldDate, Date recentDate) {

        //Number of days difference
        Double noOfDays = (int) ((recentDate.getTime() - oldDate.getTime()) / (1000 * 60 * 60 * 24)) / 1.0;

        //Number of months difference
        Double noOfMonths = noOfDays / 30.0;

        //Number of years difference
        Double noOfYears = noOfMonths / 12.0;

        // Group 1 is the operator, group 2 the number and group 3 the unit. Only the first match
        // is used, and a rule without one returns false.
        Matcher m = Pattern.compile("([<>=]+) ([0-9.]+) (days|day|months|month|years|year)").matcher(rule);

        if (m.find()) {

            if (m.group(3).trim().equalsIgnoreCase("days") || m.group(3).trim().equalsIgnoreCase("day"))
                return operate(noOfDays, m.group(1).trim(), Double.parseDouble(m.group(2).trim()));
            else if (m.group(3).trim().equalsIgnoreCase("months") || m.group(3).trim().equalsIgnoreCase("month"))
                return operate(noOfMonths, m.group(1).trim(), Double.parseDouble(m.group(2).trim()));
            else if (m.group(3).trim().equalsIgnoreCase("years") || m.group(3).trim().equalsIgnoreCase("year"))
                return operate(noOfYears, m.group(1).trim(), Double.parseDouble(m.group(2).trim()));
            else
                return false;
        } else
            return false;

    }

    /**
     * "=" compares the doubles exactly, so 13.33 months never equals 13. An operator string such
     * as "=<" or "<>" is allowed by the regex but falls through to false.
     */
    private boolean operate(Double oldValue, String op, Double refDate) {

        if (op.equalsIgnoreCase("<"))
            return oldValue < refDate;
        else if (op.equalsIgnoreCase(">"))
            return oldValue > refDate;
        else if (op.equalsIgnoreCase("="))
            return oldValue.equals(refDate);
        else if (op.equalsIgnoreCase("<="))
            return oldValue <= refDate;
        else if (op.equalsIgnoreCase(">="))
            return oldValue >= refDate;
        else
            return false;

    }

    boolean processRule(Record record, String rule) {

        int rulePattern = checkPattern(rule);

        switch (rulePattern) {

            case PATTERN_TRUE:
                //Rule is always TRUE
                return true;

            case PATTERN_FINDING_DISORDER:

                // The gender check runs first, and a match returns true before any descendant
                // lookup.
                Long ruleSCTID = Long.parseLong(getSCTIdFromRule(rule), 10);

                //Process Gender rule
                if (processGenderRule(record.getGender(), ruleSCTID))
                    return true;

                //Primary Rule Processing
                ExploreService exploreService = new ExploreService();
                //Getting all descendants for a given concept.
                Set<Concept> descendants = exploreService.getAllDescendantConcepts(ruleSCTID.toString());

                //Splitting the secondary codes
                String secondarySCTID = record.getSecondarySCTID();
                String[] codes = null;


                // With no secondary codes, a finding or disorder rule fails unless the gender
                // check matched.
                if (null != secondarySCTID && !secondarySCTID.equalsIgnoreCase("")) {

                    // Codes are joined by '+', so "123+456" becomes two codes. Each code is parsed
                    // with Long.parseLong, so a non-numeric code throws NumberFormatException.
                    codes = secondarySCTID.split("\\+");

                    if (null != descendants) {
                        for (Concept concept : descendants) {
                            for (int i = 0; i < codes.length; i++) {
                                if (Long.parseLong(codes[i], 10) == ruleSCTID || Long.parseLong(codes[i], 10) == Long.valueOf(concept.getId())) {
                                    return true;
                                }
                            }
                        }
                    } else {
                        // When ExploreService returns no descendant set, a code matches only if it
                        // equals the rule's own concept id.
                        for (int i = 0; i < codes.length; i++) {
                            if (Long.parseLong(codes[i], 10) == ruleSCTID) {
                                return true;
                            }
                        }
                    }
                }

                return false;

            // The observation rule's outcome depends entirely on the age rule.
            case PATTERN_OBSERVATION:
                //Process date based rule
                return processAgeRule(record, rule);
        }
        return false;
    }

    /**
     * Returns true only for a male gender with the fixed id paired with male, or a female gender
     * with the fixed id paired with female. A null or other gender returns false, and processRule
     * then goes on to the code check.
     */
    private boolean processGenderRule(String gender, Long ruleSCTID) {

        if (null != gender) {

            if (gender.equalsIgnoreCase("MALE") || gender.equalsIgnoreCase("m")) {
                if (ruleSCTID == 248153007L) {
                    return true;
                }
            } else if (gender.equalsIgnoreCase("FEMALE") || gender.equalsIgnoreCase("f")) {
                if (ruleSCTID == 248152002L) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean processAgeRule(Record record, String rule) {

        Logger logger = LogManager.getLogger(RuleProcessor.class);

        boolean condition=false;
        Long ruleSCTID = Long.parseLong(getSCTIdFromRule(rule), 10);
        // Only these two fixed rule ids trigger the date comparison; any other observation rule
        // returns false.
        if (ruleSCTID == 424144002L || ruleSCTID == 445518008L) {
            Date oldDate = record.getBirthDate();

            //If no birthDate then directly return False (No mapping)
            if (null == oldDate)
                return false;

            Date recentDate = record.getDiagnosisDate();
            // A missing diagnosis date falls back to today. Formatting and reparsing with
            // MM-dd-yyyy cuts off the time of day, so the span counts whole days up to midnight.
            // If parsing fails, the error is logged and the current time is kept.
            if (null == recentDate || recentDate.toString().equals("")) {
                recentDate = new Date();
                try {
                    DateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
                    recentDate = sdf.parse(sdf.format(recentDate));
                } catch (ParseException exception) {
                    logger.error(LoggerUtility.MapICDException, LoggerUtility.createErrorMessage(exception));
                }
            }

            //Process Date/Time based rules
            condition = processDateRule(rule, oldDate, recentDate);
        }
        return condition;
    }
}
