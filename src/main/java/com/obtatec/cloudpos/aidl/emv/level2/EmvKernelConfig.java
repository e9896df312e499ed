package com.obtatec.cloudpos.aidl.emv.level2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Configuration flags for the EMV level 2 kernel, held as one byte each and exchanged as a fixed
 * 40-byte block. Bytes 0 to 28 are the flags in declaration order and bytes 29 to 39 are aucRFU.
 * fromBytes and getBytes must use the same offsets, so moving a field in one without the other
 * shifts every later flag on the other side of the exchange.
 */
public class EmvKernelConfig implements Parcelable {

    private byte bPSE;
    private byte bCardHolderConfirm;
    private byte bPreferredDisplayOrder;
    private byte bLanguateSelect;
    private byte bRevocationOfIssuerPublicKey;
    private byte bDefaultDDOL;
    // 密码旁路
    private byte bBypassPINEntry;
    // 子密码旁路
    private byte bSubBypassPINEntry;
    private byte bGetdataForPINTryCounter;
    // 终端最低限额检查
    private byte bFloorLimitCheck;
    private byte bRandomTransSelection;
    private byte bVelocityCheck;
    // 获取交易日志
    private byte bTransactionLog;
    // 例外文件
    private byte bExceptionFile;
    private byte bTerminalActionCode;
    private byte bDefaultActionCodeMethod;
    private byte bTACIACDefaultSkipedWhenUnableToGoOnline;
    private byte bCDAFailureDetectedPriorTerminalActionAnalysis;
    private byte bCDAMethod;
    private byte bForcedOnline;
    private byte bForcedAcceptance;
    private byte bAdvices;
    private byte bIssuerReferral;
    // 批数据采集
    private byte bBatchDataCapture;
    // 联机数据采集
    private byte bOnlineDataCapture;
    private byte bDefaultTDOL;
    // 终端支持账户类型选择
    private byte bTerminalSupportAccountTypeSelection;
    private byte bPCIPINEntry;
    private byte bDisplayPINTryCounter;
    /**
     * Always 11 bytes here, filling offsets 29 to 39 of the block. Replacing it through setAucRFU
     * with a shorter array or null makes getBytes throw.
     */
    private byte[] aucRFU = new byte[11];
    public EmvKernelConfig() {
        super();
    }

    /**
     * If data is null or shorter than 29 bytes, fromBytes returns early, so every flag stays 0 and
     * aucRFU stays all zero bytes.
     */
    public EmvKernelConfig(byte[] data) {
        fromBytes(data);
    }
    /**
     * Reads back exactly what writeToParcel wrote. The array is sized 40 because getBytes always
     * yields 40 bytes, and Parcel.readByteArray throws when the stored length differs from the
     * destination length. Changing the block size means changing both places together.
     */
    protected EmvKernelConfig(Parcel in) {
        byte[] data = new byte[40];
        in.readByteArray(data);
        fromBytes(data);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole 40-byte block instead of one field at a time, so the parcel layout is
        // the same as the byte layout used everywhere else.
        dest.writeByteArray(getBytes());
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, only plain bytes.
        return 0;
    }


    /**
     * Overwrites the fields in place from a block laid out like getBytes. Input of 29 bytes or
     * more is always read from offset 0. Bytes past offset 39 are ignored.
     */
    public void fromBytes(byte[] data) {
        // Input shorter than the 29 flag bytes is rejected silently. The object keeps all its
        // previous values and no error is reported.
        if (data == null || data.length < 29) {
            return;
        }
        bPSE = data[0];
        bCardHolderConfirm = data[1];
        bPreferredDisplayOrder = data[2];
        bLanguateSelect = data[3];
        bRevocationOfIssuerPublicKey = data[4];
        bDefaultDDOL = data[5];
        bBypassPINEntry = data[6];
        bSubBypassPINEntry = data[7];
        bGetdataForPINTryCounter = data[8];
        bFloorLimitCheck = data[9];
        bRandomTransSelection = data[10];
        bVelocityCheck = data[11];
        bTransactionLog = data[12];
        bExceptionFile = data[13];
        bTerminalActionCode = data[14];
        bDefaultActionCodeMethod = data[15];
        bTACIACDefaultSkipedWhenUnableToGoOnline = data[16];
        bCDAFailureDetectedPriorTerminalActionAnalysis = data[17];
        bCDAMethod = data[18];
        bForcedOnline = data[19];
        bForcedAcceptance = data[20];
        bAdvices = data[21];
        bIssuerReferral = data[22];
        bBatchDataCapture = data[23];
        bOnlineDataCapture = data[24];
        bDefaultTDOL = data[25];
        bTerminalSupportAccountTypeSelection = data[26];
        bPCIPINEntry = data[27];
        bDisplayPINTryCounter = data[28];
        // Copies up to 11 reserved bytes. Input of 29 to 39 bytes fills only the start of aucRFU
        // and leaves the rest at its previous values. For example, a 35-byte input gives length 6,
        // so aucRFU[0..5] is taken from data[29..34] and aucRFU[6..10] is unchanged. A 29-byte
        // input gives length 0 and copies nothing.
        int length = 11;
        if (data.length < 40) {
            length = data.length - 29;
        }
        // Writes into the current aucRFU array. If it was replaced by a shorter array through
        // setAucRFU, this can throw for inputs of 40 bytes or more.
        System.arraycopy(data, 29, aucRFU, 0, length);

    }


    /**
     * Builds a new 40-byte block on each call. Flags go in bytes 0 to 28 in the same order
     * fromBytes reads them, and the first 11 bytes of aucRFU go in 29 to 39. Changing the returned
     * array does not affect this object.
     */
    public byte[] getBytes() {
        byte[] data = new byte[40];
        data[0] = bPSE;
        data[1] = bCardHolderConfirm;
        data[2] = bPreferredDisplayOrder;
        data[3] = bLanguateSelect;
        data[4] = bRevocationOfIssuerPublicKey;
        data[5] = bDefaultDDOL;
        data[6] = bBypassPINEntry;
        data[7] = bSubBypassPINEntry;
        data[8] = bGetdataForPINTryCounter;
        data[9] = bFloorLimitCheck;
        data[10] = bRandomTransSelection;
        data[11] = bVelocityCheck;
        data[12] = bTransactionLog;
        data[13] = bExceptionFile;
        data[14] = bTerminalActionCode;
        data[15] = bDefaultActionCodeMethod;
        data[16] = bTACIACDefaultSkipedWhenUnableToGoOnline;
        data[17] = bCDAFailureDetectedPriorTerminalActionAnalysis;
        data[18] = bCDAMethod;
        data[19] = bForcedOnline;
        data[20] = bForcedAcceptance;
        data[21] = bAdvices;
        data[22] = bIssuerReferral;
        data[23] = bBatchDataCapture;
        data[24] = bOnlineDataCapture;
        data[25] = bDefaultTDOL;
        data[26] = bTerminalSupportAccountTypeSelection;
        data[27] = bPCIPINEntry;
        data[28] = bDisplayPINTryCounter;
        // Needs aucRFU to hold at least 11 bytes. Any bytes beyond the eleventh are not written
        // out.
        System.arraycopy(aucRFU, 0, data, 29, 11);
        return data;
    }

    /**
     * Android looks up this field by name to rebuild the object from a parcel, so it must stay
     * public static final and keep this name.
     */
    public static final Creator<EmvKernelConfig> CREATOR = new Creator<EmvKernelConfig>() {
        @Override
        public EmvKernelConfig createFromParcel(Parcel in) {
            return new EmvKernelConfig(in);
        }

        @Override
        public EmvKernelConfig[] newArray(int size) {
            return new EmvKernelConfig[size];
        }
    };

    /**
     * @return the aucRFU
     */
    public byte[] getAucRFU() {
        // Returns the internal array, not a copy. Writing into it changes what getBytes and
        // writeToParcel produce later.
        return aucRFU;
    }



    /**
     * @return the bDisplayPINTryCounter
     */
    public byte getDisplayPINTryCounter() {
        // Unlike the other getters, this name has no "b" after "get". Callers must use it as
        // spelled.
        return bDisplayPINTryCounter;
    }


    /**
     * @return the bAdvices
     */
    public byte getbAdvices() {
        return bAdvices;
    }

    /**
     * @return the bBatchDataCapture
     */
    public byte getbBatchDataCapture() {
        return bBatchDataCapture;
    }

    /**
     * @return the bBypassPINEntry
     */
    public byte getbBypassPINEntry() {
        return bBypassPINEntry;
    }

    /**
     * @return the bCDAFailureDetectedPriorTerminalActionAnalysis
     */
    public byte getbCDAFailureDetectedPriorTerminalActionAnalysis() {
        return bCDAFailureDetectedPriorTerminalActionAnalysis;
    }

    /**
     * @return the bCDAMethod
     */
    public byte getbCDAMethod() {
        return bCDAMethod;
    }

    /**
     * @return the bCardHolderConfirm
     */
    public byte getbCardHolderConfirm() {
        return bCardHolderConfirm;
    }

    /**
     * @return the bDefaultActionCodeMethod
     */
    public byte getbDefaultActionCodeMethod() {
        return bDefaultActionCodeMethod;
    }

    /**
     * @return the bDefaultDDOL
     */
    public byte getbDefaultDDOL() {
        return bDefaultDDOL;
    }

    /**
     * @return the bDefaultTDOL
     */
    public byte getbDefaultTDOL() {
        return bDefaultTDOL;
    }

    /**
     * @return the bExceptionFile
     */
    public byte getbExceptionFile() {
        return bExceptionFile;
    }

    /**
     * @return the bFloorLimitCheck
     */
    public byte getbFloorLimitCheck() {
        return bFloorLimitCheck;
    }

    /**
     * @return the bForcedAcceptance
     */
    public byte getbForcedAcceptance() {
        return bForcedAcceptance;
    }

    /**
     * @return the bForcedOnline
     */
    public byte getbForcedOnline() {
        return bForcedOnline;
    }

    /**
     * @return the bGetdataForPINTryCounter
     */
    public byte getbGetdataForPINTryCounter() {
        return bGetdataForPINTryCounter;
    }

    /**
     * @return the bIssuerReferral
     */
    public byte getbIssuerReferral() {
        return bIssuerReferral;
    }

    /**
     * @return the bLanguateSelect
     */
    public byte getbLanguateSelect() {
        return bLanguateSelect;
    }

    /**
     * @return the bOnlineDataCapture
     */
    public byte getbOnlineDataCapture() {
        return bOnlineDataCapture;
    }

    /**
     * @return the bPCIPINEntry
     */
    public byte getbPCIPINEntry() {
        return bPCIPINEntry;
    }

    /**
     * @return the bPSE
     */
    public byte getbPSE() {
        return bPSE;
    }

    /**
     * @return the bPreferredDisplayOrder
     */
    public byte getbPreferredDisplayOrder() {
        return bPreferredDisplayOrder;
    }

    /**
     * @return the bRandomTransSelection
     */
    public byte getbRandomTransSelection() {
        return bRandomTransSelection;
    }

    /**
     * @return the bRevocationOfIssuerPublicKey
     */
    public byte getbRevocationOfIssuerPublicKey() {
        return bRevocationOfIssuerPublicKey;
    }

    /**
     * @return the bSubBypassPINEntry
     */
    public byte getbSubBypassPINEntry() {
        return bSubBypassPINEntry;
    }

    /**
     * @return the bTACIACDefaultSkipedWhenUnableToGoOnline
     */
    public byte getbTACIACDefaultSkipedWhenUnableToGoOnline() {
        return bTACIACDefaultSkipedWhenUnableToGoOnline;
    }

    /**
     * @return the bTerminalActionCode
     */
    public byte getbTerminalActionCode() {
        return bTerminalActionCode;
    }

    /**
     * @return the bTerminalSupportAccountTypeSelection
     */
    public byte getbTerminalSupportAccountTypeSelection() {
        return bTerminalSupportAccountTypeSelection;
    }

    /**
     * @return the bTransactionLog
     */
    public byte getbTransactionLog() {
        return bTransactionLog;
    }

    /**
     * @return the bVelocityCheck
     */
    public byte getbVelocityCheck() {
        return bVelocityCheck;
    }

    /**
     * @param aucRFU the aucRFU to set
     */
    public void setAucRFU(byte[] aucRFU) {
        // Stores the reference as given, with no length check and no copy. Later changes to the
        // caller's array show up in serialization. An array shorter than 11 bytes or null makes
        // getBytes and writeToParcel throw.
        this.aucRFU = aucRFU;
    }



    /**
     * @param disp_pin_try_counter the disp_pin_try_counter to set
     */
    public void setDisplayPINTryCounter(byte disp_pin_try_counter) {
        // Like every setter here, this accepts any byte value with no range check. The value is
        // written out as given at its fixed offset.
        this.bDisplayPINTryCounter = disp_pin_try_counter;
    }

    /**
     * @param bAdvices the bAdvices to set
     */
    public void setbAdvices(byte bAdvices) {
        this.bAdvices = bAdvices;
    }

    /**
     * @param bBatchDataCapture the bBatchDataCapture to set
     */
    public void setbBatchDataCapture(byte bBatchDataCapture) {
        this.bBatchDataCapture = bBatchDataCapture;
    }

    /**
     * @param bBypassPINEntry the bBypassPINEntry to set
     */
    public void setbBypassPINEntry(byte bBypassPINEntry) {
        this.bBypassPINEntry = bBypassPINEntry;
    }

    /**
     * @param bCDAFailureDetectedPriorTerminalActionAnalysis the bCDAFailureDetectedPriorTerminalActionAnalysis to set
     */
    public void setbCDAFailureDetectedPriorTerminalActionAnalysis(
            byte bCDAFailureDetectedPriorTerminalActionAnalysis) {
        this.bCDAFailureDetectedPriorTerminalActionAnalysis = bCDAFailureDetectedPriorTerminalActionAnalysis;
    }

    /**
     * @param bCDAMethod the bCDAMethod to set
     */
    public void setbCDAMethod(byte bCDAMethod) {
        this.bCDAMethod = bCDAMethod;
    }

    /**
     * @param bCardHolderConfirm the bCardHolderConfirm to set
     */
    public void setbCardHolderConfirm(byte bCardHolderConfirm) {
        this.bCardHolderConfirm = bCardHolderConfirm;
    }

    /**
     * @param bDefaultActionCodeMethod the bDefaultActionCodeMethod to set
     */
    public void setbDefaultActionCodeMethod(byte bDefaultActionCodeMethod) {
        this.bDefaultActionCodeMethod = bDefaultActionCodeMethod;
    }

    /**
     * @param bDefaultDDOL the bDefaultDDOL to set
     */
    public void setbDefaultDDOL(byte bDefaultDDOL) {
        this.bDefaultDDOL = bDefaultDDOL;
    }

    /**
     * @param bDefaultTDOL the bDefaultTDOL to set
     */
    public void setbDefaultTDOL(byte bDefaultTDOL) {
        this.bDefaultTDOL = bDefaultTDOL;
    }

    /**
     * @param bExceptionFile the bExceptionFile to set
     */
    public void setbExceptionFile(byte bExceptionFile) {
        this.bExceptionFile = bExceptionFile;
    }

    /**
     * @param bFloorLimitCheck the bFloorLimitCheck to set
     */
    public void setbFloorLimitCheck(byte bFloorLimitCheck) {
        this.bFloorLimitCheck = bFloorLimitCheck;
    }

    /**
     * @param bForcedAcceptance the bForcedAcceptance to set
     */
    public void setbForcedAcceptance(byte bForcedAcceptance) {
        this.bForcedAcceptance = bForcedAcceptance;
    }

    /**
     * @param bForcedOnline the bForcedOnline to set
     */
    public void setbForcedOnline(byte bForcedOnline) {
        this.bForcedOnline = bForcedOnline;
    }

    /**
     * @param bGetdataForPINTryCounter the bGetdataForPINTryCounter to set
     */
    public void setbGetdataForPINTryCounter(byte bGetdataForPINTryCounter) {
        this.bGetdataForPINTryCounter = bGetdataForPINTryCounter;
    }

    /**
     * @param bIssuerReferral the bIssuerReferral to set
     */
    public void setbIssuerReferral(byte bIssuerReferral) {
        this.bIssuerReferral = bIssuerReferral;
    }

    /**
     * @param bLanguateSelect the bLanguateSelect to set
     */
    public void setbLanguateSelect(byte bLanguateSelect) {
        this.bLanguateSelect = bLanguateSelect;
    }

    /**
     * @param bOnlineDataCapture the bOnlineDataCapture to set
     */
    public void setbOnlineDataCapture(byte bOnlineDataCapture) {
        this.bOnlineDataCapture = bOnlineDataCapture;
    }

    /**
     * @param bPCIPINEntry the bPCIPINEntry to set
     */
    public void setbPCIPINEntry(byte bPCIPINEntry) {
        this.bPCIPINEntry = bPCIPINEntry;
    }

    /**
     * @param bPSE the bPSE to set
     */
    public void setbPSE(byte bPSE) {
        this.bPSE = bPSE;
    }

    /**
     * @param bPreferredDisplayOrder the bPreferredDisplayOrder to set
     */
    public void setbPreferredDisplayOrder(byte bPreferredDisplayOrder) {
        this.bPreferredDisplayOrder = bPreferredDisplayOrder;
    }

    /**
     * @param bRandomTransSelection the bRandomTransSelection to set
     */
    public void setbRandomTransSelection(byte bRandomTransSelection) {
        this.bRandomTransSelection = bRandomTransSelection;
    }

    /**
     * @param bRevocationOfIssuerPublicKey the bRevocationOfIssuerPublicKey to set
     */
    public void setbRevocationOfIssuerPublicKey(byte bRevocationOfIssuerPublicKey) {
        this.bRevocationOfIssuerPublicKey = bRevocationOfIssuerPublicKey;
    }

    /**
     * @param bSubBypassPINEntry the bSubBypassPINEntry to set
     */
    public void setbSubBypassPINEntry(byte bSubBypassPINEntry) {
        this.bSubBypassPINEntry = bSubBypassPINEntry;
    }

    /**
     * @param bTACIACDefaultSkipedWhenUnableToGoOnline the bTACIACDefaultSkipedWhenUnableToGoOnline to set
     */
    public void setbTACIACDefaultSkipedWhenUnableToGoOnline(
            byte bTACIACDefaultSkipedWhenUnableToGoOnline) {
        this.bTACIACDefaultSkipedWhenUnableToGoOnline = bTACIACDefaultSkipedWhenUnableToGoOnline;
    }

    /**
     * @param bTerminalActionCode the bTerminalActionCode to set
     */
    public void setbTerminalActionCode(byte bTerminalActionCode) {
        this.bTerminalActionCode = bTerminalActionCode;
    }

    /**
     * @param bTerminalSupportAccountTypeSelection the bTerminalSupportAccountTypeSelection to set
     */
    public void setbTerminalSupportAccountTypeSelection(byte bTerminalSupportAccountTypeSelection) {
        this.bTerminalSupportAccountTypeSelection = bTerminalSupportAccountTypeSelection;
    }

    /**
     * @param bTransactionLog the bTransactionLog to set
     */
    public void setbTransactionLog(byte bTransactionLog) {
        this.bTransactionLog = bTransactionLog;
    }

    /**
     * @param bVelocityCheck the bVelocityCheck to set
     */
    public void setbVelocityCheck(byte bVelocityCheck) {
        this.bVelocityCheck = bVelocityCheck;
    }

}
