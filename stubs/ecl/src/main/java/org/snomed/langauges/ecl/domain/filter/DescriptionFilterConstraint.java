// Stand-in for the outside ECL parser library, which no registry here serves.
package org.snomed.langauges.ecl.domain.filter;

/** A {{ D ... }} filter; the parser keeps only its text. */
public class DescriptionFilterConstraint {
	private final String text;

	public DescriptionFilterConstraint(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
