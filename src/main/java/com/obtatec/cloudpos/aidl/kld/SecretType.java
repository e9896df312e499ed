/*
 * Lists key types with int codes returned by getType; the codes jump from 4 to 11, so they do not
 * follow declaration order one to one.
 */
package com.obtatec.cloudpos.aidl.kld;

import android.os.Parcel;
import android.os.Parcelable;

public enum SecretType implements Parcelable {

    SECRET_TYPE_NULL(0),
    SECRET_TYPE_TMK(1),
    SECRET_TYPE_PEK(2),
    SECRET_TYPE_MAK(3),
    SECRET_TYPE_DEK(4),
    SECRET_TYPE_BDK(11),
    SECRET_TYPE_IPEK(12);

    int type;

    SecretType(int t) {
        type = t;
    }

    public static final Creator<SecretType> CREATOR = new Creator<SecretType>() {
        @Override
        public SecretType createFromParcel(Parcel source) {
            String s = source.readString();
            // A name written by SecretType2, such as SECRET_TYPE_PEK, also resolves here, though
            // its code differs (1 there, 2 here).
            return SecretType.valueOf(s);
        }

        @Override
        public SecretType[] newArray(int size) {
            return new SecretType[size];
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
