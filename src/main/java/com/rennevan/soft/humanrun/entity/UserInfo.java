/*
 * Holds the worker's profile as parsed from server JSON, with every value kept as a String,
 * including ids, flags and counts, so a missing key leaves its field null and callers parse
 * numbers themselves. The fields from id through status have setters, so a screen can edit a
 * profile in place. statusName and the fields after it can only be read, so they reach an instance
 * only through deserialization. Being Serializable lets the whole profile be passed between
 * screens in one piece.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;

/**
 * The user's profile (Intent extra "data"). JSON keys = field
 * names; status is NO_APPLY, WAIT_AUTH, SUCCESS_AUTH, FAIL_AUTH, UPDATE_WAIT_AUTH or UPDATE_FAIL_AUTH.
 */
public class UserInfo implements Serializable {

    /**
     * Fixed, so Java serialization compares this value instead of a hash of the class shape, and
     * adding or removing fields does not by itself break reading a stored instance.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String realName;
    private String sex;
    private String education;
    /**
     * Kept as text so that leading zeros and a letter check character, as in the test's values
     * ending in X, survive unchanged.
     */
    private String idNumber;
    /**
     * This and the three photo fields hold image references as plain strings; nothing here checks
     * their form.
     */
    private String picture;
    private String photoFront;
    private String photoBack;
    private String photoEducation;
    /**
     * Each area level is stored twice, as an id and a display name, and the setters change one
     * without the other, so a caller changing an area sets both to keep the pair consistent.
     */
    private String provinceId;
    private String provinceName;
    private String cityId;
    private String cityName;
    private String districtId;
    private String districtName;
    private String addrExtend;
    /**
     * A flag kept as a string, not a boolean, so a check must match the server's exact text; the
     * two student card fields sit beside it.
     */
    private String student;
    private String studentCard1;
    private String studentCard2;
    private String schoolId;
    private String schoolName;
    /**
     * One of the states listed above; setStatus does not touch statusName, so after a local change
     * the two can disagree until the profile is loaded again.
     */
    private String status;
    private String statusName;
    private String remark;
    private String workQuality;
    private String abilityLevel;
    private String englishName;
    private String riteName;
    private String appearanceName;
    /**
     * A count held as a string: it is null when the key is absent, and callers must parse it
     * before any arithmetic.
     */
    private String passLaborWorkTypeNum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPhotoFront() {
        return photoFront;
    }

    public void setPhotoFront(String photoFront) {
        this.photoFront = photoFront;
    }

    public String getPhotoBack() {
        return photoBack;
    }

    public void setPhotoBack(String photoBack) {
        this.photoBack = photoBack;
    }

    public String getPhotoEducation() {
        return photoEducation;
    }

    public void setPhotoEducation(String photoEducation) {
        this.photoEducation = photoEducation;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getAddrExtend() {
        return addrExtend;
    }

    public void setAddrExtend(String addrExtend) {
        this.addrExtend = addrExtend;
    }

    public String getStudent() {
        return student;
    }

    public void setStudent(String student) {
        this.student = student;
    }

    public String getStudentCard1() {
        return studentCard1;
    }

    public void setStudentCard1(String studentCard1) {
        this.studentCard1 = studentCard1;
    }

    public String getStudentCard2() {
        return studentCard2;
    }

    public void setStudentCard2(String studentCard2) {
        this.studentCard2 = studentCard2;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * No setter exists for this or the fields below, so their values come only from the parsed
     * JSON.
     */
    public String getStatusName() {
        return statusName;
    }

    public String getRemark() {
        return remark;
    }

    public String getWorkQuality() {
        return workQuality;
    }

    public String getAbilityLevel() {
        return abilityLevel;
    }

    public String getEnglishName() {
        return englishName;
    }

    public String getRiteName() {
        return riteName;
    }

    public String getAppearanceName() {
        return appearanceName;
    }

    public String getPassLaborWorkTypeNum() {
        return passLaborWorkTypeNum;
    }
}
