package com.obtatec.cloudpos.aidl.kld;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @description  Cloud secret parameters
 */
public class CustomerSecret implements Parcelable {

    /**
     * Enum fields start at their NULL constants rather than null, so code reading an unset object
     * gets a defined value.
     */
    private BDKType bdkType = BDKType.BDK_TYPE_NULL;
    private String secretValue;//secret value
    private String abbreviation;//Customer Abbreviation
    private String customerId;//Customer ID
    private String customerName;//Customer Name
    private String deviceModel;//Device model
    private String secretKCV;//secret check value
    private SecretAlgorithm secretAlgorithm = SecretAlgorithm.SECRET_ALG_NULL;//secret Algorithm
    private SecretLen secretLen = SecretLen.SECRET_LEN_NULL;//secret length
    private SecretType secretType = SecretType.SECRET_TYPE_NULL;//secret type

    //Storage index value
    private int storageIndex = -1;

    /**
     * @param customerName customer name
     * @param secretValue customer secret
     * @param secretKCV customer secret KCV
     */
    public CustomerSecret(String customerName,String secretValue,String secretKCV) {

        this.customerName = customerName;//customer name
        this.secretValue = secretValue;//secret value
        this.secretKCV = secretKCV;//KCV value
    }

    /**
     * The fields must be read in exactly the order writeToParcel writes them; a change to one
     * method without the other shifts every later field.
     */
    protected CustomerSecret(Parcel in) {
        abbreviation = in.readString();
        // Each enum field is written with writeParcelable, so it is read back with the class
        // loader of its own enum.
        bdkType = in.readParcelable(BDKType.class.getClassLoader());
        customerId = in.readString();
        customerName = in.readString();
        secretKCV = in.readString();
        secretType = in.readParcelable(SecretType.class.getClassLoader());
        secretValue = in.readString();
        deviceModel = in.readString();
        secretAlgorithm = in.readParcelable(SecretAlgorithm.class.getClassLoader());
        secretLen = in.readParcelable(SecretLen.class.getClassLoader());
        storageIndex = in.readInt();
    }

    public static final Creator<CustomerSecret> CREATOR = new Creator<CustomerSecret>() {
        @Override
        public CustomerSecret createFromParcel(Parcel in) {
            return new CustomerSecret(in);
        }

        @Override
        public CustomerSecret[] newArray(int size) {
            return new CustomerSecret[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, abbreviation first and storageIndex last, has to match the Parcel
        // constructor field for field.
        dest.writeString(abbreviation);
        dest.writeParcelable(bdkType,flags);
        dest.writeString(customerId);
        dest.writeString(customerName);
        dest.writeString(secretKCV);
        dest.writeParcelable(secretType,flags);
        dest.writeString(secretValue);
        dest.writeString(deviceModel);
        dest.writeParcelable(secretAlgorithm,flags);
        dest.writeParcelable(secretLen,flags);
        // storageIndex is written last as a plain int, so -1 passes through unchanged.
        dest.writeInt(storageIndex);
    }

    /**
     * @return Customer Abbreviation
     */
    public String getAbbreviation() {
        return abbreviation;
    }

    /**
     * @return secret bdkType
     */
    public BDKType getBdkType() {
        return bdkType;
    }

    /**
     * @return customer ID
     */
    public String getCustomerId() {
        return customerId;
    }

    /**
     * @return customerName
     */
    public String getCustomerName() {
        return customerName;
    }

    /**
     * @return device model
     */
    public String getDeviceModel() {
        return deviceModel;
    }

    /**
     * @return getSecret Algorithm
     */
    public SecretAlgorithm getSecretAlgorithm() {
        return secretAlgorithm;
    }

    /**
     *  @return secret check value
     */
    public String getSecretKCV() {
        return secretKCV;
    }

    /**
     * @return get Secret Len
     */
    public SecretLen getSecretLen() {
        return secretLen;
    }

    /**
     * @return getSecret Type
     */
    public SecretType getSecretType() {
        return secretType;
    }

    /**
     *  @return secretValue
     */
    public String getSecretValue() { return secretValue;}

    /**
     *  @return Storage index value
     */
    public int getStorageIndex() {
        return storageIndex;
    }

    /**
     * @param abbreviation Customer Abbreviation
     */
    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    /**
     * @param bdkType secret bdkType
     */
    public void setBdkType(BDKType bdkType) {
        // No null check here; a null enum is written as a null parcelable and read back as null.
        this.bdkType = bdkType;
    }

    /**
     * @param customerId customer ID
     */
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    /**
     * @param customerName customerName
     */
    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    /**
     * @param deviceModel device model
     */
    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    /**
     * @param secretAlgorithm getSecret Algorithm
     */
    public void setSecretAlgorithm(SecretAlgorithm secretAlgorithm) {
        this.secretAlgorithm = secretAlgorithm;
    }

    /**
     * @param secretKCV secret check value
     */
    public void setSecretKCV(String secretKCV) {
        this.secretKCV = secretKCV;
    }

    /**
     * @param secretLen get Secret Len
     */
    public void setSecretLen(SecretLen secretLen) {
        this.secretLen = secretLen;
    }

    /**
     * @param secretType getSecret Type
     */
    public void setSecretType(SecretType secretType) {
        this.secretType = secretType;
    }

    /**
     *  @param secretValue secretValue
     */
    public void setSecretValue(String secretValue) { this.secretValue = secretValue;}

    /**
     * @param storageIndex Storage index value
     */
    public void setStorageIndex(int storageIndex) {
        this.storageIndex = storageIndex;
    }
}
