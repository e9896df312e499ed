/*
 * Lists four card types, each with a numeric code from 1 to 4 returned by getType, and sends them
 * across processes by constant name rather than by code.
 */
package com.obtatec.cloudpos.aidl.rfcard;

import android.os.Parcel;
import android.os.Parcelable;

public enum SimulateCardType implements Parcelable {

    TYPE_1(0x01),
    TYPE_2(0x02),
    TYPE_3(0x03),
    TYPE_4(0x04);

    int type;

    SimulateCardType(int type) {
        this.type = type;
    }

    public static final Parcelable.Creator<SimulateCardType> CREATOR = new Creator<SimulateCardType>() {


        @Override
        public SimulateCardType createFromParcel(Parcel source) {

            // valueOf throws if the string read is not one of the constant names written by
            // writeToParcel.
            return SimulateCardType.valueOf(source.readString());
        }

        @Override
        public SimulateCardType[] newArray(int size) {

            return new SimulateCardType[size];
        }

    };


    @Override
    public int describeContents() {

        return 0;
    }


    public int getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name());

    }


}
