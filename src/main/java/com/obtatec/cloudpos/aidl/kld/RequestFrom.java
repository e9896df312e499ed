/*
 * Names the source of a request, each constant carrying an int from 0 to 3 returned by getRequest.
 */
package com.obtatec.cloudpos.aidl.kld;

import android.os.Parcel;
import android.os.Parcelable;

public enum RequestFrom implements Parcelable {

    REQUEST_FROM_NULL(0),
    REQUEST_FROM_POI(1),
    REQUEST_FROM_KLD(2),
    REQUEST_FROM_KDH(3);

    int request;

    RequestFrom(int r) {
        request = r;
    }

    public static final Creator<RequestFrom> CREATOR = new Creator<RequestFrom>() {
        @Override
        public RequestFrom createFromParcel(Parcel source) {
            String s = source.readString();
            return RequestFrom.valueOf(s);
        }

        @Override
        public RequestFrom[] newArray(int size) {
            return new RequestFrom[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the constant name is written, so the int code is not sent, and renaming a constant
        // breaks reading it back on the other side through valueOf.
        dest.writeString(this.name());
    }

    public int getRequest() {
        return request;
    }

}
