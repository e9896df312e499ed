/*
 * Lists certificate and timestamp slots with codes 0 to 7 that match declaration order, returned
 * by getType, and sends them through a Parcel by name.
 */
package com.obtatec.cloudpos.aidl.kld;

import android.os.Parcel;
import android.os.Parcelable;

public enum SpCerType implements Parcelable {

    SP_CER_ROOT(0), // ROOT证书
    SP_CER_CA_WORK(1), // 工作证书
    SP_CER_CA_KDH(2), // 密钥分发中心证书
    SP_CER_CA_KRD(3),
    SP_CER_CA_UNBIND(4),
    SP_CER_CA_WORK_TIMESTAMP(5), // 工作证书时间戳
    SP_CER_CA_TIMESTAMP(6), // CA证书时间戳
    SP_CER_CA_TIMESTAMP_CRL(7); // CRL时间戳

    int type;

    SpCerType(int t) {
        type = t;
    }

    public static final Creator<SpCerType> CREATOR = new Creator<SpCerType>() {
        @Override
        public SpCerType createFromParcel(Parcel source) {
            String s = source.readString();
            // valueOf needs an exact name match; any name not declared here, including one from
            // KMSCerType, throws IllegalArgumentException.
            return SpCerType.valueOf(s);
        }

        @Override
        public SpCerType[] newArray(int size) {
            return new SpCerType[size];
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
