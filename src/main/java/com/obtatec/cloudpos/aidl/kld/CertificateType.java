package com.obtatec.cloudpos.aidl.kld;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @description cloud certificate Type
 */
public enum CertificateType implements Parcelable {
    /**
     * No certificate type
     */
    CER_TYPE_NULL  (0),
    /**
     * Root cert
     */
    CER_TYPE_ROOT  (1),
    /**
     * Working CA cert
     */
    CER_TYPE_WORKING_CA(2),
    /**
     * KDH CA cert
     */
    CER_TYPE_KDH_CA (3),
    /**
     * KDH cert
     */
    CER_TYPE_KDH  (4),
    /**
     * KDH CRL
     */
    CER_TYPE_KDH_CRL  (5),
    /**
     * KRD CA cert
     */
    CER_TYPE_KRD_CA  (6),
    /**
     * KRD POS cert
     */
    CER_TYPE_KRD_POS  (7),
    /**
     * KLD cert
     */
    CER_TYPE_KLD  (8),
    /**
     * KRD Init cert
     */
    CER_TYPE_KRD_INIT  (9),
    /**
     * Unbind CA cert
     */
    CER_TYPE_UNBIND_CA   (10),
    /**
     * The lone semicolon closes the constant list so a new constant can be added after the
     * trailing comma.
     */
    ;

    int type;

    CertificateType(int type){
        this.type = type;
    }

    public static final Creator<CertificateType> CREATOR = new Creator<CertificateType>() {
        @Override
        public CertificateType createFromParcel(Parcel source) {
            // Parcelled by name, so renaming a constant breaks reading on a receiver built with
            // the old name; valueOf throws on an unknown name.
            return valueOf(source.readString());
        }

        @Override
        public CertificateType[] newArray(int size) {
            return new CertificateType[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The number matches the certificateType integer read from JSON, for example 4 for
     * CER_TYPE_KDH.
     */
    public int getType(){
        return type;
    }

}
