/*
 * Holds the raw bytes of an RF card check result together with the mode code that says how to read
 * them, and moves both across a Parcel. The parsing accessors all start from the same buffer:
 * getExistCardData cuts out the check data, whose first byte is a type tag that getCardType,
 * getUID, getATQB and getIDMPpm switch on. getResetData and getATQA read parts that only
 * check-and-reset mode carries. Parse errors are caught inside each accessor rather than thrown to
 * the caller.
 */
package com.obtatec.cloudpos.aidl.rfcard;

import android.os.Parcel;
import android.os.Parcelable;

public class RfCardValue implements Parcelable {

	private int mode;
	private byte[] value;
	private int valueLen;

	public RfCardValue() {
		mode = RfCardCheckMode.MODE_DEFAULT.getMode();
		valueLen = 0;
	}

	public RfCardValue(Parcel parcel) {
		readFromParcel(parcel);
	}

	public static final Parcelable.Creator<RfCardValue> CREATOR = new Parcelable.Creator<RfCardValue>() {

		@Override
		public RfCardValue createFromParcel(Parcel source) {
			return new RfCardValue(source);
		}

		@Override
		public RfCardValue[] newArray(int size) {
			return new RfCardValue[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		// The write order here must match readFromParcel: mode, then length, then the bytes only
		// when the length is positive.
		parcel.writeInt(mode);
		parcel.writeInt(valueLen);
		if (valueLen > 0) {
			parcel.writeByteArray(value);
		}

	}

	public void readFromParcel(Parcel parcel) {
		this.mode = parcel.readInt();
		valueLen = parcel.readInt();
		// With a length of zero nothing more is read, so on a new object value stays null.
		if (valueLen > 0) {
			value = new byte[valueLen];
			parcel.readByteArray(value);
		}
	}

	public void setMode(RfCardCheckMode mode) {
		this.mode = mode.getMode();
	}

	public void setValue(byte[] value) {
		this.value = value;
		this.valueLen = value != null ? value.length : 0;
	}

	public byte[] getExistCardData() {
		if (value == null) {
			return null;
		}
		// Any mode code other than the two known ones leaves the result null.
		byte[] mExistCardData = null;
		try {
			if (mode == RfCardCheckMode.MODE_DEFAULT.getMode()) {
				mExistCardData = value;
			} else if (mode == RfCardCheckMode.MODE_CHECK_AND_RESET.getMode()) {
				// In check-and-reset layout, value[0] is the check-data length and that many bytes
				// follow, so {3,'B',x,y,...} yields {'B',x,y}. A negative or too-large length
				// lands in the catch.
				byte lenCheckData = value[0];
				mExistCardData = new byte[lenCheckData];
				System.arraycopy(value, 1, mExistCardData, 0, lenCheckData);	
			}
		} catch (Exception e) {
			mExistCardData = null; // not the array allocated before a failed copy
		}
		return mExistCardData;
	}

	public int getCardType() {
		try {
			if (value == null) {
				return 0;
			}
			byte[] checkData = getExistCardData();
			int cardType = 0x00;
			// Maps the tag byte to a fixed type code, and unlisted tags give 0. Null or empty
			// check data throws here, is caught, and also gives 0.
			switch (checkData[0]) {
			case 'M':	//0x4D
				cardType = 16;
				break;
			case 'A'://0x41
				cardType = 1;
				break;
			case 'J': //0x4a
				cardType = 112;
				break;
			case 'B': //0x42
				cardType = 2;
				break;
			case 'C'://0x43
				cardType = 3;
				break;
			case 'D'://0x44
				cardType = 16;
				break;
			case 'E'://0x45
				cardType = 32;
				break;
			case 'F'://0x46
				cardType = 64;
				break;
			case 'G'://0x47
				cardType = 80;
				break;
			case 'H'://0x48
				cardType = 81;
				break;
			case 'I'://0x49
				cardType = 96;
				break;
			case 'K'://0x4b
				cardType = 128;
				break;
			case 'L'://0x4c
				cardType = 129;
				break;
			case 'N'://0x4e
				cardType = 130;
				break;
			case 'O': //0x4f
				cardType = 131;
				break;
			default:
				cardType = 0;
				break;
			}
			return cardType;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public byte[] getUID() {
		if (value == null) {
			return null;
		}
		byte[] uid = null;
		byte[] checkData = getExistCardData();
		try {
			// Tag 'B' takes the 4 bytes after the tag and 'C' takes 8; any other tag takes all but
			// the tag and the final byte, so a 10-byte check data gives an 8-byte UID.
			switch (checkData[0]) {
			case 'B':
				uid = new byte[4];
				break;
			case 'C':
				uid = new byte[8];
				break;
			default:
				uid = new byte[checkData.length - 2];
				break;
			}
			System.arraycopy(checkData, 1, uid, 0, uid.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uid;
	}

	public byte[] getATQB() {
		if (value == null) {
			return null;
		}
		byte[] atqb = null;
		byte[] checkData = getExistCardData();
		try {
			// Only tag 'B' carries an ATQB, made of every byte after the tag; other tags return
			// null.
			switch (checkData[0]) {
			case 'B':
				atqb = new byte[checkData.length - 1];
				break;
			default:
				return null;
			}
			System.arraycopy(checkData, 1, atqb, 0, atqb.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return atqb;
	}

	public byte[] getIDMPpm() {
		if (value == null) {
			return null;
		}
		byte[] idmppm = null;
		byte[] checkData = getExistCardData();
		try {
			// Only tag 'C' carries this field, made of every byte after the tag; other tags return
			// null.
			switch (checkData[0]) {
			case 'C':
				idmppm = new byte[checkData.length - 1];
				break;
			default:
				return null;
			}
			System.arraycopy(checkData, 1, idmppm, 0, idmppm.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return idmppm;
	}

	public byte[] getResetData() {
		if (value == null) {
			return null;
		}
		byte[] mResetData = null;
		try {
			if (mode == RfCardCheckMode.MODE_CHECK_AND_RESET.getMode()) {
				byte lenCheckData = value[0];
				// The check data is followed by a length byte and then the reset data. With
				// {3,'B',x,y,2,r1,r2}, lenCheckData 3 points at index 4, so the copy starts at
				// index 5 and gives {r1,r2}.
				byte extendLenCheckData = value[lenCheckData + 1];
				mResetData = new byte[extendLenCheckData];
				System.arraycopy(value, lenCheckData + 2, mResetData, 0, mResetData.length);
			}
			return mResetData;
		} catch (Exception e) {
			return null;
		}
	}

	public byte[] getATQA() {
		if (value == null) {
			return null;
		}
		byte[] mATQA = null;
		try {
			if (mode == RfCardCheckMode.MODE_CHECK_AND_RESET.getMode()) {
				mATQA = new byte[2];
				// Takes the last two bytes of value; a buffer shorter than two bytes makes the
				// copy throw and returns null.
				System.arraycopy(value, value.length - 2, mATQA, 0, mATQA.length);
			}
			return mATQA;
		} catch (Exception e) {
			return null;
		}
	}
	
	public byte[] getValue() {
		return value;
	}
}
