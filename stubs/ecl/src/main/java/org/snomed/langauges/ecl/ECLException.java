// Stand-in for the outside ECL parser library, which no registry here serves.
package org.snomed.langauges.ecl;

public class ECLException extends RuntimeException {
	public ECLException(String message) {
		super(message);
	}
}
