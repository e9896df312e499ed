/*
 * Enumerates certificate type codes, each carrying an int returned by getType, and crosses Parcel
 * boundaries by name rather than by code.
 */
package com.obtatec.cloudpos.aidl.kld;

import android.os.Parcel;
import android.os.Parcelable;

public enum KMSCerType implements Parcelable {
    KMS_CER_TYPE_NULL(-1),
    KMS_CER_TYPE_ALL(0),
    KMS_CER_TYPE_ROOT(1),
    KMS_CER_TYPE_CA_WORK(2),	// KMS工作证书
    KMS_CER_TYPE_CA_KDH(3),		// KDH证书
    KMS_CER_TYPE_CA_KRD(4),
    KMS_CER_TYPE_KDH(5),
    KMS_CER_TYPE_KRD(6),
    KMS_CER_TYPE_KRD_PUB(7),
    KMS_CER_TYPE_KRD_PRI(8);

    int type;

    KMSCerType(int t) {
        type = t;
    }

    public static final Creator<KMSCerType> CREATOR = new Creator<KMSCerType>() {
        @Override
        public KMSCerType createFromParcel(Parcel source) {
            String s = source.readString();
            // valueOf throws IllegalArgumentException for a name not declared in this enum, so
            // both sides of the parcel must share the same constants; a null string throws
            // NullPointerException.
            return KMSCerType.valueOf(s);
        }

        @Override
        public KMSCerType[] newArray(int size) {
            return new KMSCerType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name());
    }

    public int getType() {
        return type;
    }
}
