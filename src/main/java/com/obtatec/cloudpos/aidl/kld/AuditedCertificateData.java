/*
 * Parses a JSON string into four certificate fields for a device, which are then read through
 * getters; there are no setters, so the constructor's single parse fixes every value. If the text
 * is not valid JSON, the raw text goes into errorMsg and every other field keeps its default
 * (null, or 0 for certificateType); otherwise errorMsg stays null. Each key is read in its own try
 * block, so a missing or mistyped key leaves only that field at its default and the remaining keys
 * are still read.
 */
package com.obtatec.cloudpos.aidl.kld;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description  get to check certKey data and Response parameter
 */
public class AuditedCertificateData {
    private String errorMsg;//raw data when it is not valid JSON
    private String deviceId;//device SN value
    private String certificateId;//certificate id
    /**
     * Stays 0 when the key is absent or not numeric; unlike the string fields it has no null to
     * mark that case.
     */
    private int certificateType;//certificate type
    private String certificateValue;//certificate value,value=certificate

    public AuditedCertificateData(String data){

        analysisData(data);
    }

    private void analysisData(String dataJson){
        JSONObject jsonObject;
        try{
            jsonObject = new JSONObject(dataJson);
        }catch (JSONException e){
            // Kept instead of throwing, so a caller can test getErrorMsg() for null to tell a
            // parse failure from a parsed object.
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
            String tmpStr = jsonObject.getString("certificateId");
            certificateId = tmpStr;
        }catch (JSONException e){
            e.printStackTrace();
        }

        try{
            int tmpInt = jsonObject.getInt("certificateType");
            certificateType = tmpInt;
        }catch (JSONException e){
            e.printStackTrace();
        }

        try{
            String tmpStr = jsonObject.getString("certificateValue");
            certificateValue = tmpStr;
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    @Override
    public String toString() {
        return "AuditedCertificateData{" +
                "errorMsg='" + errorMsg + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", certificateId='" + certificateId + '\'' +
                ", certificateType=" + certificateType +
                ", certificateValue='" + certificateValue + '\'' +
                '}';
    }

    /**
     * @return certificate id
     */
    public String getCertificateId() { return certificateId; }

    /**
     * @return device get certificate type
     */
    public int getCertificateType() {
        return certificateType;
    }

    /**
     * @return certificate value
     */
    public String getCertificateValue() {
        return certificateValue;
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
