/*
 * Builds the byte image of an emulated contactless card and carries it across processes as a
 * Parcelable. The setters fill a fixed 22-byte header with card identification values (ATQA, ATS,
 * UID with its length, SAK, FDT). They also store either a raw payload or arrays of text, URI and
 * MIME strings. getAllData puts the header first, then the raw payload when one is set; otherwise
 * it turns the strings into NDEF messages, each wrapped in a 0x03 TLV. writeToParcel and
 * readFromParcel must keep the same field order.
 */
package com.obtatec.cloudpos.aidl.rfcard;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 模拟卡对象
 */
public class SimulateCard implements Parcelable {

    public static final int STATE_NO_CARD = 0;
    public static final int STATE_CARD_NEARBY = 1;
    public static final int STATE_CARD_ACTIVATE = 2;
    public static final int STATE_CARD_FINISH = 3;
    private static int MAX_SIZE = 872;
    /**
     * Fixed header layout: byte 0 is written by no setter, bytes 1-2 hold ATQA, 3-7 ATS, 8 the UID
     * length, 9-18 the UID, 19-20 SAK and 21 FDT.
     */
    private byte[] data = new byte[22];

    private String[] textNDEF = null;
    private String[] uriNDEF = null;
    private String[] mimeNDEF = null;
    /**
     * Parallel to mimeNDEF: the type at index i is paired with the record at index i, so it needs
     * at least as many entries.
     */
    private String[] mimeTypes = null;
    /**
     * Raw payload; when non-null, getAllData uses it in place of every NDEF string array.
     */
    private byte[] allData;

    /**
     * 设置ATQA（SENS_RES），最多取前2个字节
     *
     * @param atqa ATQA数据
     */
    public void setDataATQA(byte[] atqa) {
        if (atqa != null) {
            // A short array copies only what it has: a 1-byte ATQA fills byte 1 and leaves byte 2
            // unchanged.
            System.arraycopy(atqa, 0, data, 1, Math.min(atqa.length, 2));
        }
    }

    /**
     * 设置ATS，最多取前5个字节
     *
     * @param ats ATS数据
     */
    public void setDataATS(byte[] ats) {
        if (ats != null) {
            System.arraycopy(ats, 0, data, 3, Math.min(ats.length, 5));
        }
    }

    /**
     * 设置NFC UID，最多取前10个字节
     *
     * @param uid UID数据
     */
    public void setDataUID(byte[] uid) {
        if (uid != null) {
            // The stored length also bounds the copy: a 4-byte UID gives data[8]=4 and fills bytes
            // 9-12, while a 12-byte UID is cut to 10 bytes; bytes past the new length keep their
            // earlier contents.
            data[8] = (byte) Math.min(uid.length, 10);
            System.arraycopy(uid, 0, data, 9, data[8]);
        }
    }

    /**
     * 设置SAK卡片信息，最多取前2个字节
     *
     * @param sak SAK数据
     */
    public void setDataSAK(byte[] sak) {
        if (sak != null) {
            System.arraycopy(sak, 0, data, 19, Math.min(sak.length, 2));
        }
    }

    /**
     * 设置FDT字节
     *
     * @param fdt FDT值
     */
    public void setDataFDT(byte fdt) {
        data[21] = fdt;
    }

    /**
     * 设置Text NDEF记录
     *
     * @param textNDEF 文本记录内容
     * @param mimeType Mime NDEF记录所用的MIME类型
     */
    public void setNDEFText(String[] textNDEF, String[] mimeType) {
        this.textNDEF = textNDEF;
        this.mimeTypes = mimeType;
    }

    /**
     * 设置Uri NDEF记录
     *
     * @param uriNDEF Uri记录内容
     */
    public void setNDEFUri(String[] uriNDEF) {
        this.uriNDEF = uriNDEF;
    }

    /**
     * 设置Mime NDEF记录，类型取自setNDEFText传入的MIME类型
     *
     * @param mimeNDEF Mime记录内容
     */
    public void setNDEFMime(String[] mimeNDEF) {
        this.mimeNDEF = mimeNDEF;
    }

    /**
     * Builds one text record per string; a null language makes Android use the default locale's
     * language code. Returns null, not an empty array, when no text was set.
     */
    public NdefRecord[] getNDEFText() {
        if (textNDEF != null) {
            NdefRecord[] ndefRecords = new NdefRecord[textNDEF.length];
            for (int i = 0; i < textNDEF.length; i++) {
                ndefRecords[i] = NdefRecord.createTextRecord(null, textNDEF[i]);
            }
            return ndefRecords;
        }
        return null;
    }

    public NdefRecord[] getNDEFUri() {
        if (uriNDEF != null) {
            NdefRecord[] ndefRecords = new NdefRecord[uriNDEF.length];
            for (int i = 0; i < uriNDEF.length; i++) {
                ndefRecords[i] = NdefRecord.createUri(uriNDEF[i]);
            }
            return ndefRecords;
        }
        return null;
    }

    public NdefRecord[] getNDEFMime() {
        if (mimeNDEF != null) {
            NdefRecord[] ndefRecords = new NdefRecord[mimeNDEF.length];
            for (int i = 0; i < mimeNDEF.length; i++) {
                // Each body is encoded as UTF-8 and typed by mimeTypes at the same index, so the
                // MIME types passed to setNDEFText must line up with these strings.
                ndefRecords[i] = NdefRecord.createMime(mimeTypes[i], mimeNDEF[i].getBytes(StandardCharsets.UTF_8));
            }
            return ndefRecords;
        }
        return null;
    }

    public void setAllData(byte[] allData) {
        this.allData = allData;
    }

    /**
     * Returns a new array on each call: the 22 header bytes, then either the raw payload or the
     * NDEF TLVs. Returns null when there is no raw data and no string array yields records.
     */
    public byte[] getAllData() {
        if (allData != null) {
            byte[] output = new byte[22 + allData.length];
            System.arraycopy(data, 0, output, 0, 22);
            // Marks the raw-payload form in the copy only; the stored header's byte 0 is not
            // changed.
            output[0] = 0x01;
            System.arraycopy(allData, 0, output, 22, allData.length);
            return output;
        }
        NdefRecord[] ndefRecordsText = getNDEFText();
        NdefRecord[] ndefRecordsUri = getNDEFUri();
        NdefRecord[] ndefRecordsMime = getNDEFMime();

        // A null array and an empty array both count as zero records, so empty arrays are skipped
        // like unset ones.
        int textNum = ndefRecordsText == null ? 0 : ndefRecordsText.length;
        int uriNum = ndefRecordsUri == null ? 0 : ndefRecordsUri.length;
        int mimeNum = ndefRecordsMime == null ? 0 : ndefRecordsMime.length;
        if (textNum == 0 && uriNum == 0 && mimeNum == 0) {
            return null;
        }
        // 每条消息以 0x03 + 长度 开头
        byte[] retText = null;
        if (textNum != 0) {
            byte[] temp = (new NdefMessage(ndefRecordsText)).toByteArray();
            // Lengths of 255 bytes or more take the three-byte form: 0xFF, then two bytes.
            byte[] len = tlvLength(temp.length);
            // Example: a 20-byte message gives len {0x14} and a 22-byte TLV of 0x03, 0x14 and the
            // message; a 300-byte message gives 0x03 0xFF 0x01 0x2C and 304 bytes in all.
            retText = new byte[temp.length + 1 + len.length];
            retText[0] = 0x03;
            System.arraycopy(len, 0, retText, 1, len.length);
            System.arraycopy(temp, 0, retText, 1 + len.length, temp.length);
        }


        byte[] retUri = null;
        if (uriNum != 0) {
            byte[] temp = (new NdefMessage(ndefRecordsUri)).toByteArray();
            byte[] len = tlvLength(temp.length);
            retUri = new byte[temp.length + 1 + len.length];
            retUri[0] = 0x03;
            System.arraycopy(len, 0, retUri, 1, len.length);
            System.arraycopy(temp, 0, retUri, 1 + len.length, temp.length);
        }


        byte[] retMime = null;
        if (mimeNum != 0) {
            byte[] temp = (new NdefMessage(ndefRecordsMime)).toByteArray();
            byte[] len = tlvLength(temp.length);
            retMime = new byte[temp.length + 1 + len.length];
            retMime[0] = 0x03;
            System.arraycopy(len, 0, retMime, 1, len.length);
            System.arraycopy(temp, 0, retMime, 1 + len.length, temp.length);
        }


        // Concatenates the TLVs in the fixed order text, URI, MIME, skipping absent ones.
        byte[] message = mergeNullableArrays(retText, retUri, retMime);
        if (message == null) {
            return null;
        }

        // With the 20-byte text example alone, the output is 22 + 22 = 44 bytes.
        byte[] output = new byte[22 + message.length];

        System.arraycopy(data, 0, output, 0, 22);
        System.arraycopy(message, 0, output, 22, message.length);

        return output;
    }

    /** The NDEF TLV length field: one byte below 255, else 0xFF and the length in two bytes. */
    private static byte[] tlvLength(int length) {
        if (length < 0xFF) {
            return new byte[]{(byte) length};
        }
        return new byte[]{(byte) 0xFF, (byte) (length >> 8), (byte) length};
    }

    /**
     * Treats null as empty and concatenates a, b and c in order; returns null only if a stream
     * write throws, which getAllData passes on as null.
     */
    private static byte[] mergeNullableArrays(byte[] a, byte[] b, byte[] c) {
        if (a == null) {
            a = new byte[0];
        }
        if (b == null) {
            b = new byte[0];
        }
        if (c == null) {
            c = new byte[0];
        }
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            out.write(a);
            out.write(b);
            out.write(c);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Android uses this to rebuild instances on the receiving side through the Parcel constructor.
     */
    public static final Parcelable.Creator<SimulateCard> CREATOR = new Creator<SimulateCard>() {
        @Override
        public SimulateCard createFromParcel(Parcel source) {
            return new SimulateCard(source);
        }

        @Override
        public SimulateCard[] newArray(int size) {
            return new SimulateCard[size];
        }

    };


    public SimulateCard() {
    }

    public SimulateCard(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Must read in the exact order writeToParcel writes: the header, then count-and-array pairs
     * for text, URI, MIME and MIME types, then the raw payload's count and bytes. readByteArray
     * needs the incoming length to equal the array size, so the header must have been written as
     * 22 bytes. A count of 0 leaves that field unchanged, which is null for a new object.
     */
    public void readFromParcel(Parcel parcel) {
        data = new byte[22];
        parcel.readByteArray(data);
        int textNDEFLen = parcel.readInt();
        if (textNDEFLen > 0) {
            textNDEF = new String[textNDEFLen];
            parcel.readStringArray(textNDEF);
        }

        int uriNDEFLen = parcel.readInt();
        if (uriNDEFLen > 0) {
            uriNDEF = new String[uriNDEFLen];
            parcel.readStringArray(uriNDEF);
        }

        int mimeNDEFLen = parcel.readInt();
        if (mimeNDEFLen > 0) {
            mimeNDEF = new String[mimeNDEFLen];
            parcel.readStringArray(mimeNDEF);
        }

        int mimeTypesLen = parcel.readInt();
        if (mimeTypesLen > 0) {
            mimeTypes = new String[mimeTypesLen];
            parcel.readStringArray(mimeTypes);
        }

        int allDataLen = parcel.readInt();
        if (allDataLen > 0) {
            allData = new byte[allDataLen];
            parcel.readByteArray(allData);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each array is preceded by its own count, 0 for null, so readFromParcel can size the
        // array before reading it; null and empty arrays both come back as null.
        parcel.writeByteArray(data);
        if (textNDEF != null) {
            parcel.writeInt(textNDEF.length);
            parcel.writeStringArray(textNDEF);
        } else {
            parcel.writeInt(0);
        }

        if (uriNDEF != null) {
            parcel.writeInt(uriNDEF.length);
            parcel.writeStringArray(uriNDEF);
        } else {
            parcel.writeInt(0);
        }

        if (mimeNDEF != null) {
            parcel.writeInt(mimeNDEF.length);
            parcel.writeStringArray(mimeNDEF);
        } else {
            parcel.writeInt(0);
        }

        if (mimeTypes != null) {
            parcel.writeInt(mimeTypes.length);
            parcel.writeStringArray(mimeTypes);
        } else {
            parcel.writeInt(0);
        }

        int allDataLen = allData != null ? allData.length : 0;
        parcel.writeInt(allDataLen);
        // An empty raw payload is not written, so it is read back as null and getAllData falls
        // back to the NDEF strings.
        if (allDataLen > 0) {
            parcel.writeByteArray(allData);
        }
    }


    /**
     * Turns each byte into two hex digits, high nibble first, and upper-cases them: {0x1A, 0x05}
     * gives "1A05", and null gives an empty string.
     */
    private static String bcd2str(byte[] bytes) {
        if (bytes == null) return "";
        char[] temp = "0123456789abcdef".toCharArray();
        byte[] buf = new byte[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            buf[i * 2] = (byte) ((bytes[i] >> 4) & 0x0f);
            buf[i * 2 + 1] = (byte) (bytes[i] & 0x0f);
        }

        StringBuffer sb = new StringBuffer();
        for (byte b : buf) {
            sb.append(temp[b]);
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Returns the header array itself, so writes by the caller change what getAllData and
     * writeToParcel produce.
     */
    public byte[] getData() {
        return data;
    }
}
