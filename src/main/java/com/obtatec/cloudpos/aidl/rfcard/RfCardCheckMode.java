/*
 * Two RF card check modes, each carrying an int code that RfCardValue stores and compares. Across
 * a Parcel a constant travels by its name, not by that code.
 */
package com.obtatec.cloudpos.aidl.rfcard;

import android.os.Parcel;
import android.os.Parcelable;

public enum RfCardCheckMode implements Parcelable {

	MODE_DEFAULT(0), 
	MODE_CHECK_AND_RESET(1); 

	 int mode;

	private RfCardCheckMode(int mode) {
		this.mode = mode;
	}

	public static final Parcelable.Creator<RfCardCheckMode> CREATOR = new Parcelable.Creator<RfCardCheckMode>() {

		@Override
		public RfCardCheckMode createFromParcel(Parcel source) {
			// Reads the name that writeToParcel wrote; valueOf throws on a name that matches no
			// constant.
			return RfCardCheckMode.valueOf(source.readString());
		}

		@Override
		public RfCardCheckMode[] newArray(int size) {
			return new RfCardCheckMode[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		parcel.writeString(this.name());
	}

	public int getMode() {
		return this.mode;
	}
}
