package in.cdac.medinfo.csnotk.csnolib.disb.api;

import in.cdac.medinfo.csnotk.csnolib.disb.model.GenericDrug;
import in.cdac.medinfo.csnotk.csnolib.disb.model.MedicineDetail;
import in.cdac.medinfo.csnotk.csnolib.disb.model.SubstanceDetail;

import java.io.Serializable;

/**
 * DISBAgent interface will have methods to obtain Drug data from DISB in JSON
 * string and POJO objects form. 
 */
public interface IDISBAgent extends Serializable {

	/**
	 * Returns substance attributes for the given substance concept id
	 * 
	 * @param conceptid
	 *            - substance concept id
	 * @return substance details as a String in JSON format, null if the
	 *         conceptid has no matching substance details
	 */
	String getSubstanceDetail(String conceptid) throws IllegalArgumentException;

	/**
	 * Returns substance attributes for the given substance concept id
	 * 
	 * @param conceptid
	 *            - substance concept id
	 * @return SubstanceDetail object containing Substance details, null if the
	 *         conceptid has no matching substance details
	 */
	SubstanceDetail getSubstanceDetailObj(String conceptid) throws IllegalArgumentException;

	/**
	 * Returns medicine attributes for the given medicine concept id in JSON
	 * format
	 * 
	 * @param conceptid
	 *            - medicine concept id
	 * @return medicine details as a String in JSON format; null if the conceptid
	 *         has no matching medicine details
	 */
	String getMedicineDetail(String conceptid) throws IllegalArgumentException;

	/**
	 * Returns medicine attributes for the given medicine concept id
	 * 
	 * @param conceptid
	 *            - medicine concept id
	 * @return MedicineDetail object containing medicine details; null if the
	 *         conceptid has no matching medicine details
	 */
	MedicineDetail getMedicineDetailObj(String conceptid) throws IllegalArgumentException;

	/**
	 * Returns Generic drug attributes for the given generic concept id
	 * 
	 * @param conceptid
	 *            - generic concept id
	 * @return generic details as a String in JSON format; null if the conceptid
	 *         has no matching generic details
	 */
	String getGenericDetail(String conceptid) throws IllegalArgumentException;

	/**
	 * Returns Generic drug attributes for the given generic concept id
	 * 
	 * @param conceptid
	 *            - generic concept id
	 * @return GenericDrug object containing drug details; null if the conceptid
	 *         has no matching generic details
	 */
	GenericDrug getGenericDetailObj(String conceptid) throws IllegalArgumentException;

	/**
	 * Sets the default DISB connection properties
	 */
	void init();

	/**
	 * Sets custom DISB connection properties
	 * 
	 */
	void init(String protocol, String hostname, Integer port, String context,
			String logDirectory);

	/**
	 * Tests the connection to DISB
	 * 
	 */
	void testDISBConnection() throws IllegalArgumentException;
}
