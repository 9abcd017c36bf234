// Stand-in for the outside ECL parser library, which no registry here serves.
package org.snomed.langauges.ecl.domain.filter;

/** A {{ C ... }} filter; the parser keeps only its text. */
public class ConceptFilterConstraint {
	private final String text;

	public ConceptFilterConstraint(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
