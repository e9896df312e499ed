/*
 * Parses a JSON result string into a device id and an unbind token, read through getters.
 * Unparseable input is kept whole as the error message and both fields stay null; otherwise each
 * key is read on its own, so a missing one leaves only its field null.
 */
package com.obtatec.cloudpos.aidl.kld;

import org.json.JSONException;
import org.json.JSONObject;

public class KDHUnbind {
    private String deviceId;
    private String unbindToken;
    private String errorMsg;

    public KDHUnbind(String result) {
        analysisData(result);
    }

    private void analysisData(String result) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            errorMsg = result;
            e.printStackTrace();
            return;
        }
        try {
            deviceId = jsonObject.getString("deviceId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            unbindToken = jsonObject.getString("unbindToken");
            // Removes every backslash left in the parsed value, so a\/b becomes a/b; this runs
            // only when the key was found.
            unbindToken = unbindToken.replace("\\", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "KDHCertSecret{" +
                ", deviceId='" + deviceId + '\'' +
                ", unbindToken='" + unbindToken + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }

    public String getDeviceId() {
        return deviceId;
    }

    //for error
    public String getErrorMsg() {
        return errorMsg;
    }

    public String getUnbindToken() {
        return unbindToken;
    }

}
