/*
 * Mutable certificate record: every field has a setter, so a screen can fill in the number and
 * photo URLs and store the object back on its QualificationInfo through setHealthCertificate.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;

/**
 * The health certificate inside a
 * QualificationInfo, JSON {"certificateNumber","photoFront","photoBack","photo"} (photos are full URLs).
 */
public class HealthCertificate implements Serializable {

    private static final long serialVersionUID = 1L;

    private String certificateNumber;
    private String photoFront;
    private String photoBack;
    /**
     * photo sits beside photoFront and photoBack; the three are independent strings, and none is
     * derived from another.
     */
    private String photo;

    public String getCertificateNumber() {
        return certificateNumber;
    }

    public void setCertificateNumber(String certificateNumber) {
        this.certificateNumber = certificateNumber;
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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
