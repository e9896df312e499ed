/*
 * Pairs a package name with a battery usage amount kept as a BigDecimal, and passes both across a
 * Parcel as two strings, the amount in plain decimal form so the reading constructor parses it
 * back.
 */
package com.obtatec.cloudpos.aidl.system;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class AppUsageBattery implements Parcelable {

    public String packageName;
    public BigDecimal batteryUsage;

    public AppUsageBattery() {
        packageName = "";
        batteryUsage = new BigDecimal("0.0");
    }

    public AppUsageBattery(String packageName, String batteryUsage) {
        this.packageName = packageName;
        // Throws NumberFormatException when the text is not a decimal number, e.g. "12.5%".
        this.batteryUsage = new BigDecimal(batteryUsage);
    }

    protected AppUsageBattery(Parcel in) {
        packageName = in.readString();
        batteryUsage = new BigDecimal(in.readString());
    }

    public static final Creator<AppUsageBattery> CREATOR = new Creator<AppUsageBattery>() {
        @Override
        public AppUsageBattery createFromParcel(Parcel in) {
            return new AppUsageBattery(in);
        }

        @Override
        public AppUsageBattery[] newArray(int size) {
            return new AppUsageBattery[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        // toPlainString never uses exponent notation; a value built from "1E+3" travels as "1000".
        dest.writeString(batteryUsage.toPlainString());
    }

}
