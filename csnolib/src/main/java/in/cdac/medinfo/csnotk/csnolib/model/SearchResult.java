/*
 * Holds a search's concepts keyed by integer, plus for each suffix the list of those integer keys.
 * The setters keep the maps they are given, so later changes to them show through the getters.
 */
package in.cdac.medinfo.csnotk.csnolib.model;

import in.cdac.medinfo.csnotk.csnolib.commons.EnumSuffix;

import java.util.List;
import java.util.Map;

public class SearchResult {

	private Map<Integer,Concept> mapOfConcepts;
	private Map<EnumSuffix,List<Integer>> mapOfSuffixes;
	public void setMapOfConcepts(Map<Integer, Concept> mapOfConcepts) {
		this.mapOfConcepts = mapOfConcepts;
	}
	public Map<Integer, Concept> getMapOfConcepts() {
		return mapOfConcepts;
	}
	public void setMapOfSuffixes(
			Map<EnumSuffix, List<Integer>> mapOfSuffixes) {
		this.mapOfSuffixes = mapOfSuffixes;
	}
	public Map<EnumSuffix, List<Integer>> getMapOfSuffixes() {
		return mapOfSuffixes;
	}
	
	
}
