package in.cdac.medinfo.csnotk.csnolib.exception;

/**
 * ConceptFSNException is an exception class for invalid FSN in description
 *
 * 
 */
public class ConceptFSNException extends Exception {

	/**
	 * ConceptFSNException is for Exception handling
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * ConceptFSNException for Exception handling
	 * 
	 * @param message
	 */
	public ConceptFSNException(String message) {
		// Checked exception that keeps only the message. Callers must catch or declare it.
		super(message);
	}
}
