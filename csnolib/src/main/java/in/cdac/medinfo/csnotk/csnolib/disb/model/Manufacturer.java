/*
 * Holds one manufacturer: id, sctid, country, name, the set of MedicinalProduct objects it makes,
 * and version, status and dates. Equality and hashing look only at country and name. Two records
 * with different ids but the same name and country therefore count as one in a HashSet.
 */
package in.cdac.medinfo.csnotk.csnolib.disb.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * This POJO holds the information of a manufacturer such as name , country etc
 * of manufacturer who manufactures a particular medicine
 */

public class Manufacturer implements Serializable {

	private static final long serialVersionUID = 1L;

	
	/**
	 * This field holds the unique id for a Manufacturer
	 */
	private String id;
	
	/**
	 * Holds the SCTID of the Manufacturer
	 */
	private String manufacturerSctId;
	
	/**
	 * Holds the country where the Manufacturer is present
	 */
	private String country;
	
	/**
	 * Holds the name of the Manufacturer
	 */
	private String manufacturerName;

	/**
	 * Holds the list of MedicinalProduct manufactured by the Manufacturer
	 */
	private Set<MedicinalProduct> medicinalProducts = new HashSet<MedicinalProduct>();
	/**
	 * version starts at 0 and the dates start null; no code here updates them.
	 */
	private int version;
	private RecordStatus recordStatus;
	private Date dateOfCreation;
	private Date dateOfModification;
	
	
	public Manufacturer() {
		super();
	}

	public Manufacturer(String id) {
		super();
		this.id = id;
	}
	
	/**
	 * Leaves country null, so two objects built this way with the same name are equal whatever
	 * their sctids.
	 */
	public Manufacturer(String name, String sctId) {
		this.manufacturerName = name;
		this.manufacturerSctId = sctId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getManufacturerSctId() {
		return manufacturerSctId;
	}

	public void setManufacturerSctId(String manufacturerSctId) {
		this.manufacturerSctId = manufacturerSctId;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getManufacturerName() {
		return manufacturerName;
	}

	public void setManufacturerName(String manufacturerName) {
		this.manufacturerName = manufacturerName;
	}

	public Set<MedicinalProduct> getMedicinalProducts() {
		return medicinalProducts;
	}

	public void setMedicinalProducts(Set<MedicinalProduct> medicinalProducts) {
		this.medicinalProducts = medicinalProducts;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public RecordStatus getRecordStatus() {
		return recordStatus;
	}

	public void setRecordStatus(RecordStatus recordStatus) {
		this.recordStatus = recordStatus;
	}

	public Date getDateOfCreation() {
		return dateOfCreation;
	}

	public void setDateOfCreation(Date dateOfCreation) {
		this.dateOfCreation = dateOfCreation;
	}

	public Date getDateOfModification() {
		return dateOfModification;
	}

	public void setDateOfModification(Date dateOfModification) {
		this.dateOfModification = dateOfModification;
	}

	@Override
	public int hashCode() {
		// Combines the two fields with multiplier 31, using 0 for null. With both null the result
		// is 31 * (31 * 1 + 0) + 0 = 961. Changing country or name after the object is in a
		// HashSet alters its hash, and the set can no longer find it.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((country == null) ? 0 : country.hashCode());
		result = prime * result + ((manufacturerName == null) ? 0 : manufacturerName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Using getClass rather than instanceof means an instance of a subclass never equals a
		// plain Manufacturer, even when their fields match.
		if (getClass() != obj.getClass())
			return false;
		Manufacturer other = (Manufacturer) obj;
		// Two nulls match each other; a null on one side only makes the objects unequal.
		if (country == null) {
			if (other.country != null)
				return false;
		} else if (!country.equals(other.country))
			return false;
		if (manufacturerName == null) {
			if (other.manufacturerName != null)
				return false;
		} else if (!manufacturerName.equals(other.manufacturerName))
			return false;
		return true;
	}	
	
}
