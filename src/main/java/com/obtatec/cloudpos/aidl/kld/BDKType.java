package com.obtatec.cloudpos.aidl.kld;

import android.os.Parcel;
import android.os.Parcelable;

public enum BDKType implements Parcelable {
    /**
     * No BDK type
     */
    BDK_TYPE_NULL  (0),
    /**
     * Secrets issued to customers must be based on BDK1
     */
    BDK_TYPE_1     (1),
    /**
     * Secrets issued to customers must be based on BDK2
     */
    BDK_TYPE_2     (2),
    /**
     * Secrets issued to customers must be based on BDK3
     */
    BDK_TYPE_3     (3),
    /**
     * Secrets issued to customers must be based on BDK4
     */
    BDK_TYPE_4     (4),
    /**
     * Secrets issued to customers must be based on BDK5
     */
    BDK_TYPE_5     (5);

    int type;

    BDKType(int type){
        this.type = type;
    }

    public static final Creator<BDKType> CREATOR = new Creator<BDKType>() {
        @Override
        public BDKType createFromParcel(Parcel source) {
            // The enum is parcelled by name, not by number, so renaming a constant breaks reading
            // on a receiver that still has the old name; valueOf throws on an unknown name.
            return valueOf(source.readString());
        }

        @Override
        public BDKType[] newArray(int size) {
            return new BDKType[size];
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
     * The number is for matching values from JSON, for example bdkType 3 maps to BDK_TYPE_3; it is
     * not what goes into a Parcel.
     */
    public int getType(){
        return type;
    }

}
