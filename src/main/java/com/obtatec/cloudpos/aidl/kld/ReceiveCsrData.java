/*
 * Parses a JSON result string into a device id and a certificate id, read through getters. When
 * the string is not a JSON object, the raw text is stored as the error message and both ids stay
 * null; otherwise each key is read in its own try block, so a missing one leaves only that id
 * null.
 */
package com.obtatec.cloudpos.aidl.kld;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveCsrData {
    private String deviceId;
    private String certificateId;
    private String errorMsg;

    public ReceiveCsrData(String result) {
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
            // getString also converts a non-string value, such as a number, to its text.
            certificateId = jsonObject.getString("certificateId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public String toString() {
        return "KDHCertSecret{" +
                ", deviceId='" + deviceId + '\'' +
                ", certificateId='" + certificateId + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }

    public String getCertificateId() {
        return certificateId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    //for error
    public String getErrorMsg() {
        return errorMsg;
    }


}
