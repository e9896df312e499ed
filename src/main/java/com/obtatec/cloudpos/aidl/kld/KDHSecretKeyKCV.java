/*
 * Turns a JSON result string into a secret index, an integer verify result and a device id, read
 * back through getters. If the string is not a JSON object, the raw text becomes the error message
 * and the other fields keep their defaults (null, or 0 for the verify result).
 */
package com.obtatec.cloudpos.aidl.kld;

import org.json.JSONException;
import org.json.JSONObject;

public class KDHSecretKeyKCV {
    private String secretIndex;
    private int verifyResult;
    private String deviceId;
    private String errorMsg;


    public KDHSecretKeyKCV(String result) {
        analysisData(result);
    }

    private void analysisData(String result) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            // errorMsg is set only here, so a valid object that lacks every key still yields a
            // null error message.
            errorMsg = result;
            e.printStackTrace();
            return;
        }
        try {
            secretIndex = jsonObject.getString("secretIndex");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // getInt also accepts a numeric string; if the key is missing or not a number,
            // verifyResult stays 0.
            verifyResult = jsonObject.getInt("verifyResult");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            deviceId = jsonObject.getString("deviceId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public String toString() {
        return "KDHSecretKey{" +
                "secretIndex='" + secretIndex + '\'' +
                ", verifyResult=" + verifyResult +
                ", deviceId='" + deviceId + '\'' +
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

    public String getSecretIndex() {
        return secretIndex;
    }

    public int getVerifyResult() {
        return verifyResult;
    }


}
