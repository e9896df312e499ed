/*
 * Parses a JSON string holding a device id and a certificate value into two fields, set once by
 * the constructor and read through getters. Invalid JSON puts the raw text into errorMsg and
 * leaves both fields null; a missing key leaves only its own field null.
 */
package com.obtatec.cloudpos.aidl.kld;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description  Data to be authorized for cloud
 */
public class CACerIssueData {
    private String errorMsg;//raw data when it is not valid JSON
    private String deviceId;//device SN
    private String certValue;//certificate

    public CACerIssueData(String json){

        analysisData(json);
    }

    private void analysisData(String dataJson){
        JSONObject jsonObject;
        try{
            jsonObject = new JSONObject(dataJson);
        }catch (JSONException e){
            errorMsg = dataJson;
            e.printStackTrace();
            return;
        }

        try{
            String tmpStr = jsonObject.getString("deviceId");
            deviceId = tmpStr;
        }catch (JSONException e){
            e.printStackTrace();
        }

        try{
            String tmpStr = jsonObject.getString("certValue");
            // Removes every backslash left in the decoded value, so a value decoded as ab\cd is
            // stored as abcd; other characters, such as real newlines, are kept.
            tmpStr = tmpStr.replace("\\","");
            certValue = tmpStr;
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    @Override
    public String toString() {
        return "KDHCertSecret{" +
                ", deviceId='" + deviceId + '\'' +
                ", certValue='" + certValue + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }

    /** @return cloud value */
    public String getCertValue() {
        return certValue;
    }

    /** @return device SN  */
    public String getDeviceId() {
        return deviceId;
    }

    /** @return DataResult error message */
    public String getErrorMsg() {
        return errorMsg;
    }
}
