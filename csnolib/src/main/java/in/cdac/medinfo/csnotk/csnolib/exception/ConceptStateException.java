package in.cdac.medinfo.csnotk.csnolib.exception;

/**
 * ConceptStateException is an exception class for concept active status
 * 
 * 
 */
public class ConceptStateException extends Exception {

	/**
	 * ConceptStateException is for exception handling
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * ConceptStateException for exception handling
	 * 
	 * @param message
	 */
	public ConceptStateException(String message) {
		// Checked exception that carries only the message text and no cause.
		super(message);
	}
}
