/*
 * Pairs a count with a set of concepts, both set only by the constructor; the count is stored as
 * given and is not checked against the set's size.
 */
package in.cdac.medinfo.csnotk.csnoserv.dto;

import in.cdac.medinfo.csnotk.csnolib.model.Concept;

import java.util.Set;

/**
 * 
 * class to handle {"total":..., "items":[...]}
 */

public class ConceptTotalDTO {
	
	private int total;
	private Set<Concept> items;
	
	public ConceptTotalDTO(int count, Set<Concept>  conceptsList) {
		total = count;
		items = conceptsList;
	}
}
