/*
 * Collects the settings for a PIN entry dialog and packs them into a Bundle in getParam. These
 * cover the key slot and types, PAN, timeout, length limits, keypad layout, and the look of four
 * buttons. Every setter returns this, so calls chain, for example new
 * PinParam(...).setTimeOut(30).showTop(true).getParam(). Fields not passed to the constructor keep
 * their defaults until a setter changes them: algType 13, timeOut -1, both length limits 6,
 * refresh true, the three flags false, and random, buttonNum and keyLayout null. getParam reads
 * the current values, so it must be called last.
 */
package com.obtatec.cloudpos.aidl.pinpad;

import android.os.Bundle;

/**
 * PinDialog的输入参数
 *
 */
public class PinParam {
    private int keyIndex;
    private int pinType;
    private String panBlock;
    private byte[] random = null;
    private int keyType;
    private int algType = 13;
    private int timeOut = -1;
    private boolean isUseSm4 = false;
    private String inputPinMode;
    private byte[] buttonNum = null;
    private byte[] keyLayout = null;
    private boolean refresh = true;
    private int keyMinLength = 6;
    private int keyMaxLength = 6;
    private String[] pinButtonBackground;
    private String[] pinButtonTextColor;
    private String[] pinButtonText;
    private int[] pinButtonTextSize;
    private boolean showTop = false;
    private String topText;
    private boolean pinKeySoundEnable = false;


    /**
     * The declaration order matches the array index the button setters use: TEXT 0, DELETE 1,
     * CLEAR 2, ENTER 3.
     */
    public enum PinButton{
        PIN_BUTTON_TEXT,
        PIN_BUTTON_DELETE,
        PIN_BUTTON_CLEAR,
        PIN_BUTTON_ENTER
    }
    /**
     * Each per-button array gets one slot per PinButton constant. A slot that is never set reaches
     * the Bundle as null for the string arrays, or as 0 for the text-size array.
     */
    public PinParam(int keyIndex, int pinType, String panBlock, int keyType, String inputPinMode) {
        pinButtonBackground = new String[4];
        pinButtonTextColor = new String[4];
        pinButtonText = new String[4];
        pinButtonTextSize = new int[4];

        this.keyIndex = keyIndex;
        this.pinType = pinType;
        this.panBlock = panBlock;
        this.keyType = keyType;
        this.inputPinMode = inputPinMode;
    }


    /**
     * A null pinButton matches no branch, so nothing changes, but this is still returned. The
     * three setters below follow the same pattern.
     */
    public PinParam setPinButtonBackground(PinButton pinButton, String color) {
        if (pinButton == PinButton.PIN_BUTTON_TEXT) {
            this.pinButtonBackground[0] = color;
        } else if (pinButton == PinButton.PIN_BUTTON_DELETE) {
            this.pinButtonBackground[1] = color;
        } else if (pinButton == PinButton.PIN_BUTTON_CLEAR) {
            this.pinButtonBackground[2] = color;
        } else if (pinButton == PinButton.PIN_BUTTON_ENTER) {
            this.pinButtonBackground[3] = color;
        }
        return this;
    }

    public PinParam setPinButtonTextColor(PinButton pinButton, String color) {
        if (pinButton == PinButton.PIN_BUTTON_TEXT) {
            this.pinButtonTextColor[0] = color;
        } else if (pinButton == PinButton.PIN_BUTTON_DELETE) {
            this.pinButtonTextColor[1] = color;
        } else if (pinButton == PinButton.PIN_BUTTON_CLEAR) {
            this.pinButtonTextColor[2] = color;
        } else if (pinButton == PinButton.PIN_BUTTON_ENTER) {
            this.pinButtonTextColor[3] = color;
        }
        return this;
    }

    /**
     * For example, setPinButtonTextSize(PinButton.PIN_BUTTON_ENTER, 24) writes 24 into
     * pinButtonTextSize[3] and leaves the other three sizes at 0.
     */
    public PinParam setPinButtonTextSize(PinButton pinButton, int size) {
        if (pinButton == PinButton.PIN_BUTTON_TEXT) {
            this.pinButtonTextSize[0] = size;
        } else if (pinButton == PinButton.PIN_BUTTON_DELETE) {
            this.pinButtonTextSize[1] = size;
        } else if (pinButton == PinButton.PIN_BUTTON_CLEAR) {
            this.pinButtonTextSize[2] = size;
        } else if (pinButton == PinButton.PIN_BUTTON_ENTER) {
            this.pinButtonTextSize[3] = size;
        }
        return this;
    }

    public PinParam setPinButtonText(PinButton pinButton, String text) {
        if (pinButton == PinButton.PIN_BUTTON_TEXT) {
            this.pinButtonText[0] = text;
        } else if (pinButton == PinButton.PIN_BUTTON_DELETE) {
            this.pinButtonText[1] = text;
        } else if (pinButton == PinButton.PIN_BUTTON_CLEAR) {
            this.pinButtonText[2] = text;
        } else if (pinButton == PinButton.PIN_BUTTON_ENTER) {
            this.pinButtonText[3] = text;
        }
        return this;
    }

    public Bundle getParam() {
        Bundle mBundle = new Bundle();
        mBundle.putInt("wkeyid", keyIndex);
        // pinType goes out under "keytype", while keyType goes out under "key_type" three lines
        // below. The two keys differ only by the underscore and carry different fields.
        mBundle.putInt("keytype", pinType);
        mBundle.putString("pan", panBlock);
        // random stays null unless setRandom is called, and the null is put into the Bundle as is.
        mBundle.putByteArray("random", random);
        mBundle.putInt("key_type", keyType);
        mBundle.putInt("algorithm", algType);
        mBundle.putBoolean("is_use_sm4", isUseSm4);
        // Unless setTimeOut is called, the default -1 is sent under "timeout".
        mBundle.putInt("timeout", timeOut);
        mBundle.putString("input_pin_mode", inputPinMode);
        mBundle.putByteArray("pin_button_num", buttonNum);
        mBundle.putByteArray("pin_key_layout", keyLayout);
        mBundle.putBoolean("pin_refresh", refresh);
        // The minimum and maximum lengths are sent as given, without being checked against each
        // other.
        mBundle.putInt("minlength", keyMinLength);
        mBundle.putInt("maxlength", keyMaxLength);
        // The four per-button arrays go in under capitalised keys, unlike the lowercase keys
        // above.
        mBundle.putStringArray("PinButtonBackground", pinButtonBackground);
        mBundle.putStringArray("PinButtonTextColor", pinButtonTextColor);
        mBundle.putIntArray("PinButtonTextSize", pinButtonTextSize);
        mBundle.putStringArray("PinButtonText", pinButtonText);
        mBundle.putBoolean("PinShowTop", showTop);
        mBundle.putString("PinTopText", topText);
        mBundle.putBoolean("pin_key_sound", pinKeySoundEnable);
        return mBundle;
    }

    public PinParam setAlgType(int algType) {
        this.algType = algType;
        return this;
    }

    public PinParam setButtonNum(byte[] buttonNum) {
        this.buttonNum = buttonNum;
        return this;
    }

    public PinParam setInputPinMode(String inputPinMode) {
        this.inputPinMode = inputPinMode;
        return this;
    }

    public PinParam setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
        return this;
    }

    public PinParam setKeyLayout(byte[] keyLayout) {
        this.keyLayout = keyLayout;
        return this;
    }

    /**
     * setKeyMaxLength and setKeyMinLength are independent, so a caller changing the PIN length
     * range usually needs to set both.
     */
    public PinParam setKeyMaxLength(int keyMaxLength) {
        this.keyMaxLength = keyMaxLength;
        return this;
    }

    public PinParam setKeyMinLength(int keyMinLength) {
        this.keyMinLength = keyMinLength;
        return this;
    }

    /**
     * This replaces the keyType given to the constructor, which reaches the Bundle as "key_type".
     */
    public PinParam setKeyType(int keyType) {
        this.keyType = keyType;
        return this;
    }

    public PinParam setPanBlock(String panBlock) {
        this.panBlock = panBlock;
        return this;
    }

    public PinParam setPinKeySoundEnable(boolean pinKeySound) {
        this.pinKeySoundEnable = pinKeySound;
        return this;
    }

    /**
     * This replaces the pinType given to the constructor, which reaches the Bundle as "keytype".
     */
    public PinParam setPinType(int pinType) {
        this.pinType = pinType;
        return this;
    }

    public PinParam setRandom(byte[] random) {
        this.random = random;
        return this;
    }

    public PinParam setRefresh(boolean refresh) {
        this.refresh = refresh;
        return this;
    }

    public PinParam setTimeOut(int timeOut) {
        this.timeOut = timeOut;
        return this;
    }

    /**
     * The text is sent as "PinTopText" whether or not showTop(true) is called, because getParam
     * always writes both values.
     */
    public PinParam setTopText(String text) {
        this.topText = text;
        return this;
    }

    public PinParam setUseSm4(boolean use_sm4) {
        this.isUseSm4 = use_sm4;
        return this;
    }

    /**
     * The flag is sent under "PinShowTop" and pairs with the text set by setTopText.
     */
    public PinParam showTop(boolean showTop) {
        this.showTop = showTop;
        return this;
    }
}
