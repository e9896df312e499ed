/*
 * A second set of key type codes under the same constant names as SecretType but with different
 * values, for example TMK is 0 here and 1 there; there is no DEK entry.
 */
package com.obtatec.cloudpos.aidl.kld;

import android.os.Parcel;
import android.os.Parcelable;

public enum SecretType2 implements Parcelable {

    SECRET_TYPE_NULL(-1),
    SECRET_TYPE_TMK(0),
    SECRET_TYPE_PEK(1),
    SECRET_TYPE_MAK(2),
    SECRET_TYPE_BDK(23),
    /**
     * Code 23 for BDK comes before 11 for IPEK, so ordinal order does not follow the codes.
     */
    SECRET_TYPE_IPEK(11);
    int type;

    SecretType2(int t) {
        type = t;
    }

    public static final Creator<SecretType2> CREATOR = new Creator<SecretType2>() {
        @Override
        public SecretType2 createFromParcel(Parcel source) {
            String s = source.readString();
            return SecretType2.valueOf(s);
        }

        @Override
        public SecretType2[] newArray(int size) {
            return new SecretType2[size];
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
