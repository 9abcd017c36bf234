/*
 * Contract for the ECL nodes here: evaluate to concepts, and report the concept ids the node
 * references.
 */
package in.cdac.medinfo.csnotk.csnolib.ecl.constraint;

import in.cdac.medinfo.csnotk.csnolib.model.Concept;

import java.util.Set;

public interface SConstraint {
	public Set<Concept> addQuery();
	public Set<String> getConceptIds();
}
