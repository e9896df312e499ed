/*
 * Holds the inputs for one MAC computation and flattens them into an Android Bundle under fixed
 * string keys through getParam. The constructor sets the key type, key slot, algorithm and data,
 * and each setter can overwrite one of these afterwards. The SM4 flag and padding mode stay at
 * false and 0 unless set. getParam reads the fields at call time, so every setter call must come
 * before it.
 */
package com.obtatec.cloudpos.aidl.pinpad;

import android.os.Bundle;

import com.obtatec.cloudpos.aidl.keymanager.MacPaddingMode;

/**
 * MAC计算的输入参数
 *
 */
public class MacParam {
    private int keyType;
    private int keyIndex;
    private int algType;
    private byte[] macData;
    private boolean isUseSm4 = false;
    private int paddingMode = 0;

    /**
     * @param keyType 密钥类型
     * @param keyId wkey密钥ID
     * @param macMode mac算法类型
     * @param macData mac原始数据
     */
    public MacParam(int keyType, int keyId, int macMode, byte[] macData) {
        this.keyType = keyType;
        this.keyIndex = keyId;
        this.algType = macMode;
        this.macData = macData;
    }

    /**
     * Only the int returned by getMode() is kept, and a null argument throws NullPointerException.
     */
    public void setPaddingMode(MacPaddingMode paddingMode) {
        this.paddingMode = paddingMode.getMode();
    }

    public Bundle getParam() {
        Bundle mBundle = new Bundle();
        // The key slot goes out under "wkeyid", the same value the constructor receives as keyId.
        mBundle.putInt("wkeyid", keyIndex);
        mBundle.putInt("key_type", keyType);
        mBundle.putInt("type", algType);
        mBundle.putBoolean("is_use_sm4", isUseSm4);
        mBundle.putByteArray("data", macData);
        mBundle.putInt("paddingMode", paddingMode);
        return mBundle;
    }

    /**
     * 设置加密算法
     */
    public void setAlgType(int algType) {
        this.algType = algType;
    }

    /**
     * 设置密钥索引号
     */
    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }

    /**
     * 设置密钥类别
     */
    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    /**
     * 设置mac原始数据
     */
    public void setMacData(byte[] macData) {
        this.macData = macData;
    }

    /**
     * 设置是否使用sm4算法
     */
    public void setUseSm4(boolean use_sm4) {
        this.isUseSm4 = use_sm4;
    }
}
