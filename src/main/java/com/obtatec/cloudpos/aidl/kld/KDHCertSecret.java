/*
 * Parses a JSON string with a device certificate, device id and private key, and derives a public
 * key string from the certificate. deviceCert is read first and then passed to
 * loadPublicKeyByCertValue, which wraps the text in PEM markers via addNewlinesEvery64Chars, turns
 * it into a stream with stringToInputStream, reads it as an X.509 certificate, checks its validity
 * dates and Base64-encodes the public key. Invalid JSON sets errorMsg to the raw text and leaves
 * the other fields null; a missing key or unreadable certificate leaves only the matching field
 * null.
 */
package com.obtatec.cloudpos.aidl.kld;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description  get to check certKey data and Response parameter
 */
public class KDHCertSecret {
    private String errorMsg;//raw data when it is not valid JSON
    private String deviceCert;//device certificate
    private String deviceId;//device SN value
    private String publicKey;//public key
    private String privateKey;//private key

    public KDHCertSecret(String json){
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
            String tmpStr = jsonObject.getString("deviceCert");
            deviceCert = tmpStr;
        }catch (JSONException e){
            e.printStackTrace();
        }

        try{
            String tmpStr = jsonObject.getString("deviceId");
            deviceId = tmpStr;
        }catch (JSONException e){
            e.printStackTrace();
        }

        try{
            // Uses deviceCert, so it must come after that key is read; any exception from the
            // certificate chain is caught here and leaves publicKey null.
            String tmpStr = loadPublicKeyByCertValue(deviceCert);
            publicKey = tmpStr;
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            String tmpStr = jsonObject.getString("privateKey");
            privateKey = tmpStr;
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    @Override
    public String toString() {
        // The private key is masked, so logging this string does not log the key.
        return "KDHCertSecret{" +
                "deviceCert='" + deviceCert + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", publicKey='" + publicKey + '\'' +
                ", privateKey='" + (privateKey == null ? null : "***") + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }

    //String格式转换成BEGIN CERTIFICATE END CERTIFICATE格式
    public static final String BEGIN_CERTIFICATE = "-----BEGIN CERTIFICATE-----\n";
    public static final String END_CERTIFICATE = "\n-----END CERTIFICATE-----";

    public static String loadPublicKeyByCertValue(String certValue) throws Exception {
        InputStream inputStream = null;
        try {
            String keyStr;
            // Puts header, line breaks and footer around the bare Base64 body so the X.509 factory
            // gets PEM text; input of 64 characters or fewer passes through unchanged.
            certValue = addNewlinesEvery64Chars(certValue);
            inputStream = stringToInputStream(certValue);

            //获取证书信息
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            Certificate certificate = certificateFactory.generateCertificate(inputStream);
            //判断证书是否为X509格式
            if(!(certificate instanceof X509Certificate)){
                // A certificate that is not X.509 yields null rather than an exception.
                return null;
            }
            // Throws CertificateExpiredException / CertificateNotYetValidException, caught below: null.
            ((X509Certificate)certificate).checkValidity();
            //获取string格式的公钥
            PublicKey publicKey = ((X509Certificate)certificate).getPublicKey();
            keyStr = Base64.encodeToString(publicKey.getEncoded(), Base64.DEFAULT);
            // Drops the first 32 characters of the Base64 text and returns the rest, including any
            // line breaks the encoder added.
            return keyStr.substring(32,keyStr.length());
        } catch (CertificateExpiredException e) {
            e.printStackTrace();
        } catch (CertificateNotYetValidException e) {
            e.printStackTrace();
        } finally {
            if (null != inputStream) {
                inputStream.close();
            }
        }
        // Reached only after an expired or not-yet-valid certificate; other exceptions, such as a
        // parse error from generateCertificate, reach the caller after the finally block closes
        // the stream.
        return null;
    }

    /**
     * 将字符串转换为InputStream
     * @param str 要转换的字符串
     * @return 返回对应的InputStream
     */
    public static InputStream stringToInputStream(String str) {
        InputStream in = null;
        try {
            byte[] bytes = null;
            // Any failure here, including a null str, is printed and turned into a null return
            // instead of an exception.
            bytes = str.getBytes("UTF-8");
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            output.write(bytes);
            in = new ByteArrayInputStream(output.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return in;
    }

    /**
     * Add new lines of \n for every 64 characters
     *
     * @param cert certificate body
     * @return PEM text, or cert unchanged when it is null or not longer than 64 characters
     */
    public static String addNewlinesEvery64Chars(String cert) {
        // Example: a 130-character body gives the header, 64 characters, a newline, 64 more, a
        // newline, the last 2 characters and the footer; a body of exactly 128 ends with a newline
        // followed by the footer's own leading newline.
        if (cert != null && cert.length() > 64) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(BEGIN_CERTIFICATE);

            char[] chars = cert.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                stringBuilder.append(chars[i]);

                int index = i + 1;
                // Uses i + 1 so the break falls after the 64th, 128th and later characters, not
                // before the first one.
                if (index % 64 == 0) {
                    stringBuilder.append("\n");
                }
            }

            stringBuilder.append(END_CERTIFICATE);
            return stringBuilder.toString();
        }
        return cert;
    }

    /** @return device certificate */
    public String getDeviceCert() {
        return deviceCert;
    }

    /** @return device id */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Null unless the constructor got text that is not valid JSON, in which case it holds that
     * text.
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    /** @return private key */
    public String getPrivateKey() {
        return privateKey;
    }

    /** @return public key */
    public String getPublicKey() {
        return publicKey;
    }

}
