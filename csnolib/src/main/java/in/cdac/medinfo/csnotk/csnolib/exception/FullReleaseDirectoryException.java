/*
 * Checked exception for a rejected release directory that adds a request for the Snapshot files
 * path to its message. Building it also logs that same text at error level, even if a caller later
 * catches it.
 */
package in.cdac.medinfo.csnotk.csnolib.exception;

import in.cdac.medinfo.csnotk.csnolib.util.LoggerUtility;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FullReleaseDirectoryException extends Exception {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(FullReleaseDirectoryException.class);
	
	public FullReleaseDirectoryException(String errorMsg)
	{
		super(errorMsg + ". Please provide the path of Snapshot files");
		logger.error(LoggerUtility.Exception, errorMsg + ". Please provide the path of Snapshot files");
	}
}
