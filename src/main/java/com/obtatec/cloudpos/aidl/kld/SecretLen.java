/*
 * Lists key length choices with codes grouped by family: 1 and 2 for DES, 11 to 13 for AES, 21 and
 * 22 for RSA, returned by getLen.
 */
package com.obtatec.cloudpos.aidl.kld;

import android.os.Parcel;
import android.os.Parcelable;

public enum SecretLen implements Parcelable {
    SECRET_LEN_NULL(0),
    SECRET_LEN_DES_DOUBLE(1),
    SECRET_LEN_DES_TRIPLE(2),
    SECRET_LEN_AES_128(11),
    SECRET_LEN_AES_192(12),
    SECRET_LEN_AES_256(13),
    SECRET_LEN_RSA_2048(21),
    SECRET_LEN_RSA_4096(22);

    int len;
    SecretLen(int l) {
        len = l;
    }

    public static final Creator<SecretLen> CREATOR = new Creator<SecretLen>() {
        @Override
        public SecretLen createFromParcel(Parcel source) {
            String s = source.readString();
            return SecretLen.valueOf(s);
        }

        @Override
        public SecretLen[] newArray(int size) {
            return new SecretLen[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the name is written, so the receiver recovers the constant by name and the code
        // never crosses the Parcel.
        dest.writeString(this.name());
    }


    public int getLen() {
        return len;
    }
}
