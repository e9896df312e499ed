/*
 * Lists algorithm kinds, each with an int code from 0 to 4 returned by getAlg, and passes through
 * a Parcel as its name.
 */
package com.obtatec.cloudpos.aidl.kld;

import android.os.Parcel;
import android.os.Parcelable;

public enum SecretAlgorithm implements Parcelable {
    SECRET_ALG_NULL(0),
    SECRET_ALG_DES(1),
    SECRET_ALG_AES(2),
    SECRET_ALG_RSA(3),
    SECRET_ALG_ECC(4);

    int alg;

    SecretAlgorithm(int a) {
        alg = a;
    }

    public static final Creator<SecretAlgorithm> CREATOR = new Creator<SecretAlgorithm>() {
        @Override
        public SecretAlgorithm createFromParcel(Parcel source) {
            String s = source.readString();
            // The name read back is looked up with valueOf, so an unknown name throws instead of
            // mapping to SECRET_ALG_NULL.
            return SecretAlgorithm.valueOf(s);
        }

        @Override
        public SecretAlgorithm[] newArray(int size) {
            return new SecretAlgorithm[size];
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


    public int getAlg() {
        return alg;
    }
}
