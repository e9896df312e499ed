package com.obtatec.cloudpos.aidl.kld;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description  Data to be authorized for cloud
 */
public class KDHCertValue {
    private String errorMsg;//raw data when it is not valid JSON
    private String certValue;//certificate

    public KDHCertValue(String json){

        analysisData(json);
    }

    /**
     * A non-JSON input sets only errorMsg and leaves certValue null.
     */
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
            // Unlike CACerIssueData, backslashes in certValue are kept as received.
            String tmpStr = jsonObject.getString("certValue");
            certValue = tmpStr;
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "KDHCertValue{" +
                "certValue='" + certValue + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }

    /** @return cloud value */
    public String getCertValue() {
        return certValue;
    }

    /** @return DataResult error message */
    public String getErrorMsg() {
        return errorMsg;
    }
}
