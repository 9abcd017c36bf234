/*
 * Holds one product's id, name, productSctid, manufacturer and set of medicine details as plain
 * mutable fields, each with a getter and setter, and no checks or derived values.
 */
package in.cdac.medinfo.csnotk.csnolib.disb.model;

import java.io.Serializable;
import java.util.Set;

/**
 * This POJO holds a medicinal product (brand) made by a Manufacturer. Each
 * MedicineDetail is one instance of such a product being sold
 */
public class MedicinalProduct implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String productName;
	/**
	 * Kept as a String with no format check, and left null by the constructor.
	 */
	private String productSctid;
	private Manufacturer manufacturer;
	/**
	 * The setter stores the caller's set itself and the getter returns that same set, so changes
	 * through either reference show in both. It stays null until set.
	 */
	private Set<MedicineDetail> medicineDetails;

	public MedicinalProduct() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductSctid() {
		return productSctid;
	}

	public void setProductSctid(String productSctid) {
		this.productSctid = productSctid;
	}

	public Manufacturer getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(Manufacturer manufacturer) {
		this.manufacturer = manufacturer;
	}

	public Set<MedicineDetail> getMedicineDetails() {
		return medicineDetails;
	}

	public void setMedicineDetails(Set<MedicineDetail> medicineDetails) {
		this.medicineDetails = medicineDetails;
	}

}
