/*
 * Holds the patient data that RuleProcessor checks a map rule against. Gender is read as MALE, m,
 * FEMALE or f, birthDate is needed for age rules, and a missing diagnosisDate is replaced with
 * today.
 */
package in.cdac.medinfo.csnotk.csnolib.icdmap;

import java.util.Date;

public class Record {

	

	public long getPrimarySCTID() {
		return primarySCTID;
	}

	public void setPrimarySCTID(long primarySCTID) {
		this.primarySCTID = primarySCTID;
	}

	public String getSecondarySCTID() {
		return secondarySCTID;
	}

	public void setSecondarySCTID(String secondarySCTID) {
		this.secondarySCTID = secondarySCTID;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public Date getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}

	public Date getDiagnosisDate() {
		return diagnosisDate;
	}

	public void setDiagnosisDate(Date diagnosisDate) {
		this.diagnosisDate = diagnosisDate;
	}

	public long getEpisodeNo() {
		return episodeNo;
	}

	public void setEpisodeNo(long episodeNo) {
		this.episodeNo = episodeNo;
	}

	private long primarySCTID;
	/**
	 * A value like "12+34" is split on the plus sign and each piece is parsed as a long, so every
	 * piece must be numeric.
	 */
	private String secondarySCTID;
	private String gender;
	private Date birthDate;
	private Date diagnosisDate;
	private long episodeNo;	

}
