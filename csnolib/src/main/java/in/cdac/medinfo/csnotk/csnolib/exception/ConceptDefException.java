package in.cdac.medinfo.csnotk.csnolib.exception;

/**
 * ConceptDefException is an exception class for invalid concept definition details
 * 
 * 
 */
public class ConceptDefException extends Exception {

	/**
	 * ConceptDefException is for exception handling
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * ConceptDefException for exception handling
	 * 
	 * @param message
	 */
	public ConceptDefException(String message) {
		// Checked exception that keeps only a message and no underlying cause.
		super(message);
	}
}
