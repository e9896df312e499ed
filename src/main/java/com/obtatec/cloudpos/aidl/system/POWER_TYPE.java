/*
 * Lists the power actions a caller can request, each tied to an int code, and sends one across a
 * Parcel as that int.
 */
package com.obtatec.cloudpos.aidl.system;

import android.os.Parcel;
import android.os.Parcelable;

public enum POWER_TYPE implements Parcelable {
    NONE(-1), SHUTDOWN(0), REBOOT(1);
    private int type;

    POWER_TYPE(int type) {
        this.type = type;
    }

    POWER_TYPE(Parcel in) {
        this.type = in.readInt();
    }

    public static final Creator<POWER_TYPE> CREATOR = new Creator<POWER_TYPE>() {
        @Override
        public POWER_TYPE createFromParcel(Parcel in) {
            // Maps 0 to SHUTDOWN and 1 to REBOOT; -1 and any unknown code both come back as NONE,
            // e.g. 7 gives NONE.
            int type= in.readInt();
            if(type==0){
                return SHUTDOWN;
            }else if(type==1){
                return REBOOT;
            }else {
                return NONE;
            }
        }

        @Override
        public POWER_TYPE[] newArray(int size) {
            return new POWER_TYPE[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the int code, so the instance on the receiving side is chosen by
        // createFromParcel.
        dest.writeInt(this.type);
    }
}
