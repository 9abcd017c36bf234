/*
 * Unchecked exception that Spring turns into an HTTP 404 response when a request handler lets it
 * escape.
 */
package in.cdac.medinfo.loinc.exceptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.NOT_FOUND)
public class CodeNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(CodeNotFoundException.class);
	
	public CodeNotFoundException(String message) {
		super(message);
		// Logs at construction, so each instance is logged even if it is never thrown.
		logger.error(message);
	}
}
