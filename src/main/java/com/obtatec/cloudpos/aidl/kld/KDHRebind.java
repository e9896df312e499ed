package com.obtatec.cloudpos.aidl.kld;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description  get to check certKey data and Response parameter
 */
public class KDHRebind {
    private String errorMsg;//raw data when it is not valid JSON
    private String deviceId;//device SN value
    private String rebindToken;//device token

    public KDHRebind(String json){
        analysisData(json);
    }

    /**
     * Non-JSON input sets only errorMsg; deviceId and rebindToken then stay null.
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
            String tmpStr = jsonObject.getString("deviceId");
            deviceId = tmpStr;
        }catch (JSONException e){
            e.printStackTrace();
        }

        try{
            String tmpStr = jsonObject.getString("rebindToken");
            // All backslashes are removed from the token, for example "x\/y" becomes "x/y".
            tmpStr = tmpStr.replace("\\","");
            rebindToken = tmpStr;
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    @Override
    public String toString() {
        // The label reads KDHCertSecret and starts with a comma though this is KDHRebind.
        return "KDHCertSecret{" +
                ", deviceId='" + deviceId + '\'' +
                ", rebindToken='" + rebindToken + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }

    /** @return device SN  */
    public String getDeviceId() {
        return deviceId;
    }

    /** @return DataResult error message */
    public String getErrorMsg() {
        return errorMsg;
    }

    /** @return device token */
    public String getRebindToken() { return rebindToken; }
}
