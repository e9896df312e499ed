/*
 * Builds secret index entries from JSON: a static method walks a JSON array, and each element is
 * parsed as an object holding a secret index and an integer type. An entry that fails to parse
 * keeps null and 0.
 */
package com.obtatec.cloudpos.aidl.kld;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecretIndexData {

    private String secretIndex;
    private int secretType;//参照密钥类型标识

    public SecretIndexData(String str) {
        analysisData(str);
    }

    /**
     * Returns an empty list for input that is not a JSON array; if element i fails, earlier
     * elements are kept and the rest dropped, since any exception ends the loop.
     */
    public static ArrayList<SecretIndexData> analysisSecretIndexData(String strData) {
        ArrayList<SecretIndexData> secretIndexDataArrayList = new ArrayList<>();

        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(strData);
            int length = jsonArray.length();
            String tempStr;
            for (int i = 0; i < length; i++) {
                // getString converts each element to text, so an array of objects yields their
                // JSON text for the constructor to parse.
                tempStr = jsonArray.getString(i);
                Log.v("SecretIndexData","str : "+tempStr);
                secretIndexDataArrayList.add(new SecretIndexData(tempStr));
            }
        } catch (Exception e) {
        }
        return secretIndexDataArrayList;
    }

    private void analysisData(String result) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        try {
            secretIndex = jsonObject.getString("secretIndex");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            secretType = jsonObject.getInt("secretType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public String getSecretIndex() {
        return secretIndex;
    }

    public int getSecretType() {
        return secretType;
    }
}
