/*
 * Parses a JSON string describing a customer secret key into typed fields, set once by the
 * constructor and read through getters. Three numeric codes are mapped to enum constants by
 * comparing the JSON integer with each constant's own getType, getAlg or getLen value, while
 * secretType and storageIndex are kept as raw ints. Invalid JSON stores the raw text in errorMsg
 * and leaves every field at its initial value; otherwise each key is read in its own try block, so
 * one missing or mistyped key affects only its field.
 */
package com.obtatec.cloudpos.aidl.kld;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description  Parsed customer secret key data
 */
public class KDHSecretKey {
    private BDKType bdkType = BDKType.BDK_TYPE_NULL;//bdk type
    private String ksn;//ksn
    private String customerId;//Customer ID
    private String customerName;//Customer Name
    private String deviceModel;//Devices model

    private SecretAlgorithm secretAlgorithm = SecretAlgorithm.SECRET_ALG_NULL;//secret Algorithm
    private String secretEncryptValue;//secret encrypt value
    private String secretIndex;//secret index
    private SecretLen secretLen = SecretLen.SECRET_LEN_NULL;//Secret length
    /**
     * Raw JSON integer, not mapped to an enum; 0 when the key is absent.
     */
    private int secretType;//Secret type
    private String secretValue;//Secret value
    /**
     * 0 when the key is absent, since no other initial value is given.
     */
    private int storageIndex;//Storage index
    /**
     * Null unless the input was not valid JSON.
     */
    private String errorMsg;//raw data when it is not valid JSON

    public KDHSecretKey(String json){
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
            int tmpInt = jsonObject.getInt("bdkType");
            // Checks codes 1 to 5 in turn; a code of 0 or any other unmatched number leaves
            // bdkType at BDK_TYPE_NULL. Example: a bdkType of 3 fails the first two tests and sets
            // BDK_TYPE_3.
            if(tmpInt == BDKType.BDK_TYPE_1.getType()){
                bdkType = BDKType.BDK_TYPE_1;
            }else if(tmpInt == BDKType.BDK_TYPE_2.getType()){
                bdkType = BDKType.BDK_TYPE_2;
            }else if(tmpInt == BDKType.BDK_TYPE_3.getType()){
                bdkType = BDKType.BDK_TYPE_3;
            }else if(tmpInt == BDKType.BDK_TYPE_4.getType()){
                bdkType = BDKType.BDK_TYPE_4;
            }else if(tmpInt == BDKType.BDK_TYPE_5.getType()){
                bdkType = BDKType.BDK_TYPE_5;
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        try{
            String tmpStr = jsonObject.getString("customerId");
            customerId = tmpStr;
        }catch (JSONException e){
            e.printStackTrace();
        }

        try{
            String tmpStr = jsonObject.getString("ksn");
            ksn = tmpStr;
        }catch (JSONException e){
            e.printStackTrace();
        }

        try{
            String tmpStr = jsonObject.getString("customerName");
            customerName = tmpStr;
        }catch (JSONException e){
            e.printStackTrace();
        }

        try{
            String tmpStr = jsonObject.getString("deviceModel");
            deviceModel = tmpStr;
        }catch (JSONException e){
            e.printStackTrace();
        }


        try{
            int tmpInt = jsonObject.getInt("secretAlgorithm");
            // Only the DES, AES, RSA and ECC constants are checked; an unmatched code leaves
            // secretAlgorithm at SECRET_ALG_NULL.
            if(tmpInt == SecretAlgorithm.SECRET_ALG_DES.getAlg()){
                secretAlgorithm = SecretAlgorithm.SECRET_ALG_DES;
            }else if(tmpInt == SecretAlgorithm.SECRET_ALG_AES.getAlg()){
                secretAlgorithm = SecretAlgorithm.SECRET_ALG_AES;
            }else if(tmpInt == SecretAlgorithm.SECRET_ALG_RSA.getAlg()){
                secretAlgorithm = SecretAlgorithm.SECRET_ALG_RSA;
            }else if(tmpInt == SecretAlgorithm.SECRET_ALG_ECC.getAlg()){
                secretAlgorithm = SecretAlgorithm.SECRET_ALG_ECC;
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        try{
            String tmpStr = jsonObject.getString("secretEncryptValue");
            secretEncryptValue = tmpStr;
        }catch (JSONException e){
            e.printStackTrace();
        }

        try{
            String tmpStr = jsonObject.getString("secretIndex");
            secretIndex = tmpStr;
        }catch (JSONException e){
            e.printStackTrace();
        }

        try {
            int tmpInt = jsonObject.getInt("secretLen");
            // The DES pair is an if/else chain, but each later test is a separate if, so every
            // test runs; if two constants report the same length, the last one that matches is
            // kept, and no match leaves SECRET_LEN_NULL.
            if(tmpInt == SecretLen.SECRET_LEN_DES_DOUBLE.getLen()){
                secretLen = SecretLen.SECRET_LEN_DES_DOUBLE;
            }else if(tmpInt == SecretLen.SECRET_LEN_DES_TRIPLE.getLen()){
                secretLen = SecretLen.SECRET_LEN_DES_TRIPLE;
            }

            if(tmpInt == SecretLen.SECRET_LEN_AES_128.getLen()){
                secretLen = SecretLen.SECRET_LEN_AES_128;
            }

            if(tmpInt == SecretLen.SECRET_LEN_AES_192.getLen()){
                secretLen = SecretLen.SECRET_LEN_AES_192;
            }

            if(tmpInt == SecretLen.SECRET_LEN_AES_256.getLen()){
                secretLen = SecretLen.SECRET_LEN_AES_256;
            }

            if(tmpInt == SecretLen.SECRET_LEN_RSA_2048.getLen()){
                secretLen = SecretLen.SECRET_LEN_RSA_2048;
            }

            if(tmpInt == SecretLen.SECRET_LEN_RSA_4096.getLen()){
                secretLen = SecretLen.SECRET_LEN_RSA_4096;
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        try{
            int tmpInt = jsonObject.getInt("secretType");
            secretType = tmpInt;
        }catch (JSONException e){
            e.printStackTrace();
        }

        try{
            String tmpStr = jsonObject.getString("secretValue");
            secretValue = tmpStr;
        }catch (JSONException e){
            e.printStackTrace();
        }

        try{
            // A missing key leaves storageIndex at 0, so 0 cannot be told apart from an absent
            // value.
            int tmpInt = jsonObject.getInt("storageIndex");
            storageIndex = tmpInt;
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    @Override
    public String toString() {
        // bdkType prints as its constant name, so an unmatched code shows as BDK_TYPE_NULL rather
        // than the number received.
        return "KDHSecretKey{" +
                "bdkType=" + bdkType +
                ", ksn='" + ksn + '\'' +
                ", customerId='" + customerId + '\'' +
                ", customerName='" + customerName + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", secretAlgorithm=" + secretAlgorithm +
                ", secretEncryptValue='" + secretEncryptValue + '\'' +
                ", secretIndex='" + secretIndex + '\'' +
                ", secretLen=" + secretLen +
                ", secretType=" + secretType +
                ", secretValue='" + secretValue + '\'' +
                ", storageIndex=" + storageIndex +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }

    /** @return bdk type */
    public BDKType getBdkType() {
        return bdkType;
    }

    /** @return Customer ID */
    public String getCustomerId() {
        return customerId;
    }

    /** @return Customer Name */
    public String getCustomerName() {
        return customerName;
    }

    /** @return Devices model*/
    public String getDeviceModel() {
        return deviceModel;
    }

    /** @return DataResult error message */
    public String getErrorMsg() {
        return errorMsg;
    }

    /** @return ksn */
    public String getKsn() { return ksn; }

    /** @return secret Algorithm */
    public SecretAlgorithm getSecretAlgorithm() {
        // Never null: the field starts at SECRET_ALG_NULL and is only reassigned to a listed
        // constant.
        return secretAlgorithm;
    }

    /** @return Secret encrypt value */
    public String getSecretEncryptValue() {
        return secretEncryptValue;
    }

    /** @return Secret index */
    public String getSecretIndex() {
        return secretIndex;
    }

    /** @return Secret length*/
    public SecretLen getSecretLen() {
        // One of the listed constants or SECRET_LEN_NULL, never the raw number from the JSON.
        return secretLen;
    }

    /** @return Secret type*/
    public int getSecretType() {
        // Unlike the other codes, returned as the raw number read from the JSON.
        return secretType;
    }

     /** @return Secret value */
     public String getSecretValue() {
        return secretValue;
    }

    /** @return Storage index */
    public int getStorageIndex() {
        return storageIndex;
    }
}
