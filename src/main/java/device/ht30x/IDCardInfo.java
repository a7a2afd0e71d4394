/*
 * Holds the fields decoded from one ID-card read as public mutable state, with getters and setters
 * that only store and return references, without validation or copying. HT303Reader.ReadIDCardInfo
 * returns instances of this type from the backend. Because every field is public, callers can set
 * values directly as well as through the setters, and any field never assigned stays null.
 */
package device.ht30x;

public class IDCardInfo {
    /**
     * A 1024-byte buffer allocated with every instance; it has no accessor, so it is used only
     * through the public field.
     */
    public byte[] arrdata = new byte[1024];
    public String name;
    public String sex;
    public String ethnicity;
    public String birth;
    public String cardNo;
    public String authority;
    public String address;
    public String periodbegin;
    public String periodend;
    public String uuid;
    public String timeTag;
    public String nfcsignature;
    public String photoWLT;
    public String dn;
    public String period;
    public String enname;
    public String certtype;
    public String deptcode;
    public String location;
    public String certversion;
    public String passportno;
    public String checktimes;

    /**
     * A 51200-byte buffer allocated with every instance, so each object carries about 50 KB even
     * when no photo is stored; it has no accessor.
     */
    public byte[] arrTwoIdPhotoJpeg = new byte[51200];
    /**
     * Starts at 0 and no method here updates it, so whatever fills the photo buffer must set it as
     * well.
     */
    public int unTwoIdPhotoJpegLength = 0;

    /**
     * Each getter returns null for a field that was never set.
     */
    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public String getBirth() {
        return birth;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getAuthority() {
        return authority;
    }

    public String getAddress() {
        return address;
    }

    public String getPeriodbegin() {
        return periodbegin;
    }

    public String getPeriodend() {
        return periodend;
    }

    public String getUuid() {
        return uuid;
    }

    public String getTimeTag() {
        return timeTag;
    }

    public String getNfcsignature() {
        return nfcsignature;
    }

    public String getPhotoWLT() {
        return photoWLT;
    }

    public String getDn() {
        return dn;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    /**
     * Same plain assignment as the other setters, written on one line.
     */
    public void setAuthority(String authority) { this.authority = authority; }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPeriodbegin(String periodbegin) {
        this.periodbegin = periodbegin;
    }

    public void setPeriodend(String periodend) {
        this.periodend = periodend;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setTimeTag(String timeTag) {
        this.timeTag = timeTag;
    }

    public void setNfcsignature(String nfcsignature) {
        this.nfcsignature = nfcsignature;
    }

    public void setPhotoWLT(String photoWLT) {
        this.photoWLT = photoWLT;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    /**
     * period has a getter but no setter, so it can only be assigned through the public field.
     */
    public String getPeriod() {
        return period;
    }

    public String getEnname() {
        return enname;
    }

    public String getCerttype() {
        return certtype;
    }

    public String getDeptcode() {
        return deptcode;
    }

    public String getLocation() {
        return location;
    }

    public String getCertversion() {
        return certversion;
    }

    public String getPassportno() {
        return passportno;
    }

    public String getChecktimes() {
        return checktimes;
    }

    /**
     * Fields from enname through checktimes have both setters and getters; none checks its
     * argument.
     */
    public void setEnname(String enname) {
        this.enname = enname;
    }

    public void setCerttype(String certtype) {
        this.certtype = certtype;
    }

    public void setDeptcode(String deptcode) {
        this.deptcode = deptcode;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCertversion(String certversion) {
        this.certversion = certversion;
    }

    public void setPassportno(String passportno) {
        this.passportno = passportno;
    }

    /**
     * Stores the reference as given, so passing null clears the value.
     */
    public void setChecktimes(String checktimes) {
        this.checktimes = checktimes;
    }
}
