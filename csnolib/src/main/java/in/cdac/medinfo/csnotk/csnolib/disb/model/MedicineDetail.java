/*
 * Holds one marketed medicine: ids, name, brand, excipient, license number and status, packaging,
 * version, record status and dates. It links to its Manufacturer, MedicinalProduct and GenericDrug
 * and holds a set of generic names. Every field is a plain value set through its setter. The class
 * computes nothing and does not check the links against one another. toString prints every field
 * and follows each link into the linked object's own toString.
 */
package in.cdac.medinfo.csnotk.csnolib.disb.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * This class represents the information about the medicine pharmaceutical
 * company information such as lic no etc and each object of this class
 * represents a single instance of a product. By means of mapping in this POJO
 * with others a single instance of this POJO provides whole details about an
 * instance of a particular product being sold by a particular pharma manufacturer.
 */

public class MedicineDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	private String medicineId;
	private String medicineSctid;
	private String medicineName;
	/**
	 * Both dates are only stored. No code here fills them, so they are null on a new object.
	 */
	private Date dateOfCreation;

	private String excipient;
	private String excipientSctid;
	private String licenseNumber;
	private String packaging;
	/**
	 * Starts at 0 and changes only through setVersion.
	 */
	private int version;
	/**
	 * Set independently of the licenseStatus string below; nothing here copies one into the other.
	 */
	private MedicineLicenseStatus medicineLicenseStatus;
	private RecordStatus recordStatus;
	private Date dateOfModification;
	/**
	 * Setting this link adds nothing to the Manufacturer object; the caller sets each side.
	 */
	private Manufacturer manufacturer;
	private String licenseStatus;

	private MedicinalProduct medicinalProduct;
	/**
	 * This field holds the name of the generic of a combination drug
	 */
	private Set<String> genericNames;
	
	/**
	 * This field holds the brand name of the medicine 
	 */
	private String brandName; 
	/**
	 * Setting this link does not add this object to the GenericDrug's medicineDetails set. When
	 * both sides are needed, the caller must set both.
	 */
	private GenericDrug genericDrug;

	/**
	 * Leaves every reference null, genericNames included, and version at 0.
	 */
	public MedicineDetail() {

	}

	/**
	 * Sets only medicineId. Every other field keeps the same default as with the no-argument
	 * constructor.
	 */
	public MedicineDetail(String medicineId) {
		this.medicineId = medicineId;
	}

	public String getMedicineId() {
		return medicineId;
	}

	public void setMedicineId(String medicineId) {
		this.medicineId = medicineId;
	}

	

	public String getMedicineName() {
		return medicineName;
	}

	public void setMedicineName(String medicineName) {
		this.medicineName = medicineName;
	}

	public String getMedicineSctid() {
		return medicineSctid;
	}

	public void setMedicineSctid(String medicineSctid) {
		this.medicineSctid = medicineSctid;
	}

	public Date getDateOfCreation() {
		return dateOfCreation;
	}

	public void setDateOfCreation(Date dateOfCreation) {
		this.dateOfCreation = dateOfCreation;
	}

	public String getExcipient() {
		return excipient;
	}

	public void setExcipient(String excipient) {
		this.excipient = excipient;
	}

	public String getExcipientSctid() {
		return excipientSctid;
	}

	public void setExcipientSctid(String excipientSctid) {
		this.excipientSctid = excipientSctid;
	}

	public String getLicenseNumber() {
		return licenseNumber;
	}

	public void setLicenseNumber(String licenseNumber) {
		this.licenseNumber = licenseNumber;
	}

	public String getPackaging() {
		return packaging;
	}

	public void setPackaging(String packaging) {
		this.packaging = packaging;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public MedicineLicenseStatus getMedicineLicenseStatus() {
		return medicineLicenseStatus;
	}

	public void setMedicineLicenseStatus(
			MedicineLicenseStatus medicineLicenseStatus) {
		this.medicineLicenseStatus = medicineLicenseStatus;
	}

	public RecordStatus getRecordStatus() {
		return recordStatus;
	}

	public void setRecordStatus(RecordStatus recordStatus) {
		this.recordStatus = recordStatus;
	}

	public GenericDrug getGenericDrug() {
		return genericDrug;
	}

	public void setGenericDrug(GenericDrug genericDrug) {
		this.genericDrug = genericDrug;
	}

	/**
	 * Returns the stored set itself, or null if it was never set, so callers must check for null
	 * before iterating.
	 */
	public Set<String> getGenericNames() {
		return genericNames;
	}

	public void setGenericNames(Set<String> genericNames) {
		this.genericNames = genericNames;
	}

	public Date getDateOfModification() {
		return dateOfModification;
	}

	public void setDateOfModification(Date dateOfModification) {
		this.dateOfModification = dateOfModification;
	}

	public MedicinalProduct getMedicinalProduct() {
		return medicinalProduct;
	}

	public void setMedicinalProduct(MedicinalProduct medicinalProduct) {
		this.medicinalProduct = medicinalProduct;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public Manufacturer getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(Manufacturer manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getLicenseStatus() {
		return licenseStatus;
	}

	public void setLicenseStatus(String licenseStatus) {
		this.licenseStatus = licenseStatus;
	}

	@Override
	public String toString() {
		// manufacturer prints through Object.toString because Manufacturer does not override it.
		// Since Manufacturer does override hashCode, the printed hex hash comes from country and
		// name. genericDrug prints through GenericDrug.toString, which prints all of that drug's
		// sets in turn.
		return "MedicineDetail [medicineId=" + medicineId + ", medicineName="
				+ medicineName + ", medicineSctid=" + medicineSctid
				+ ", dateOfCreation=" + dateOfCreation + ", medicinalProduct="
				+ medicinalProduct + ", dateOfModification="
				+ dateOfModification + ", brandName=" + brandName
				+ ", manufacturer=" + manufacturer
				+ ", excipient=" + excipient + ", excipientSctid="
				+ excipientSctid + ", licenseNumber=" + licenseNumber
				+ ", licenseStatus=" + licenseStatus + ", packaging="
				+ packaging + ", version=" + version
				+ ", medicineLicenseStatus=" + medicineLicenseStatus
				+ ", recordStatus=" + recordStatus + ", genericNames="
				+ genericNames + ", genericDrug=" + genericDrug + "]";
	}

	

	
}
