/*
 * Runs a search through the agent, turns the matching descriptions into a set of distinct concept
 * ids, loads those concepts and prints how many fall under each suffix.
 */
package in.cdac.medinfo.csnotk.csnolib.test;

import in.cdac.medinfo.csnotk.csnolib.agents.SNOMEDAgent;
import in.cdac.medinfo.csnotk.csnolib.api.ISNOMEDAgent;
import in.cdac.medinfo.csnotk.csnolib.commons.EnumSuffix;
import in.cdac.medinfo.csnotk.csnolib.model.Concept;
import in.cdac.medinfo.csnotk.csnolib.model.Description;
import in.cdac.medinfo.csnotk.csnolib.util.CSNOLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SuffixList {

	public static void main(String args[]) {
		
		ISNOMEDAgent agent = new SNOMEDAgent();

		Set descriptions = agent.search("M\u00e9ni\u00e8re");
		
		Set<String> listOfConceptIds = new HashSet<>(descriptions.size());
		// Several descriptions can belong to one concept, so the ids go into a set and each
		// concept is fetched once; they are turned into strings because getConcepts here takes a
		// list of strings.
		for (Object object : descriptions) {
			Description desc = (Description) object;
			listOfConceptIds.add(String.valueOf(desc.getConceptId()));
		}
		
		List<Concept> concepts = agent.getConcepts(new ArrayList<String>(listOfConceptIds));
		
		// count the concepts per suffix
		Map<EnumSuffix, List<Concept>> map = new HashMap();
		for (Concept concept : concepts) {
			
			// If getSuffix throws, the error is logged and suffix stays null, so that concept is
			// counted under the null key, which HashMap accepts and which prints as "null".
			EnumSuffix suffix = null;
			try {
				suffix = concept.getSuffix();
			} catch (Exception e) {
				StackTraceElement[] stackTrace = e.getStackTrace();
				CSNOLogger.logException(new StringBuilder().append(e.getClass())
					.append("\r\n").append("Class Name: ")
					.append(stackTrace[0].getClassName()).append("\r\n")
					.append("Method Name: ")
					.append(stackTrace[0].getMethodName()).append("\r\n")
					.append("Line Number: ")
					.append(stackTrace[0].getLineNumber()).append("\r\n")
					.append("Message: ").append(e.getMessage()).toString());
			}
			

			if (!map.containsKey(suffix)) {
				List<Concept> listOfConcepts = new ArrayList<Concept>();
				listOfConcepts.add(concept);
				map.put(suffix, listOfConcepts);
			} else {
				List<Concept> listOfConcepts = map.get(suffix);
				listOfConcepts.add(concept);
			}
		}
		
		// HashMap keeps no order, so the suffix lines come out in no fixed order.
		for (Map.Entry<EnumSuffix, List<Concept>> entry : map.entrySet()) {
			System.out.println(entry.getKey() + " --> " + entry.getValue().size());
		}
		
	}
}
