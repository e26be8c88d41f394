package com.zalnetro.protocol;

import java.util.Calendar;
import java.util.Date;

/**
 * Fixed 5 KB buffer with a single cursor shared by reads and writes. Multi-byte values are
 * little-endian. The integer and byte readers and writers do not check bounds, so running past
 * BUFFER_SIZE throws ArrayIndexOutOfBoundsException.
 */
public class PacketBuffer {
	/** 最大位置值 */
	public static final int MAX_POS = Integer.MAX_VALUE;

	/** 缓冲区大小 */
	public static final int BUFFER_SIZE = 5 * 1024;

	/** 缓冲区字节数组 */
	byte[] buffer = new byte[BUFFER_SIZE];

	/** 读/写游标位置 */
	int position = 0;

	/**
	 * 设置读/写游标的位置
	 * @param pos 位置
	 */
	public void setPosition(int pos) { 
		// A negative position or one past the end is replaced by MAX_POS. Indexed reads and writes
		// then throw, and readBytesOfLength returns empty arrays. A position equal to
		// buffer.length is kept as the end.
		if (pos < 0 || pos > buffer.length) {
			pos = MAX_POS;
		}
		position = pos;
	}

	/**
	 * 获取读/写游标的位置
	 * @return 位置
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * 从缓冲中读取一个字节数据
	 * @return 字节
	 */
	public byte readByte() {
		return buffer[position++];
	}

	/**
	 * 从缓冲中读取一个Int16数据
	 * @return Int16
	 */
	public short readShort() {
		position += 2;
		// The cursor moves first, then the bytes are read back behind it, low byte first. Bytes
		// 0x34, 0x12 give 0x1234.
		return (short)(((buffer[position - 2]) & 0xFF) | ((buffer[position - 1] & 0xFF) << 8));
	}

	/**
	 * 从缓冲中读取一个Int32数据
	 * @return Int32
	 */
	public int readInt() {
		position += 4;
		// Bytes 01 00 00 00 read as 1. Masking with 0xFF stops each byte being sign-extended
		// before the shift.
		return (((buffer[position - 1] & 0xFF) << 8 | (buffer[position - 2] & 0xFF)) << 8 | (buffer[position - 3] & 0xFF)) << 8 | (buffer[position - 4] & 0xFF);
	}

	/**
	 * 从缓冲中读取一个Int64数据
	 * @return Int64
	 */
	public long readLong() {
		position += 8;
		// 0xFFL widens each byte to long without sign extension, so the high bytes cannot smear
		// ones into the result.
		return ((((((((buffer[position - 1] & 0xFFL) << 8 | (buffer[position - 2] & 0xFFL)) << 8 | (buffer[position - 3] & 0xFFL)) << 8 | (buffer[position - 4] & 0xFFL)) << 8 |(buffer[position - 5] & 0xFFL)) << 8| (buffer[position - 6] & 0xFFL)) << 8 | (buffer[position - 7] & 0xFFL)) << 8 | (buffer[position - 8] & 0xFFL));
	}

	/**
	 * 从缓冲中读取一个字节数组,第一个字节为长度
	 * @return 数组
	 */
	public byte[] readByteArray() {
		// The length prefix is one unsigned byte from 0 to 255, so a prefix of 0xFF means 255, not
		// -1.
		return readBytesOfLength(readByte() & 0xFF);
	}
	/**
	 * 从缓冲中读取指定长度的字节数组
	 * @param dataLength 字节数组长度
	 * @return 数组
	 */
	public byte[] readBytesOfLength(int dataLength) {
		// The length is clamped to what remains. With position 5000 and length 300, only 5120 -
		// 5000 = 120 bytes are returned. A negative length gives an empty array.
		int available = buffer.length - position;
		// A position past the end, such as MAX_POS, makes available negative.
		if (available < 0) {
			available = 0;
		}
		if (dataLength < 0) {
			dataLength = 0;
		}
		if (dataLength > available) {
			dataLength = available;
		}
		byte[] arr = new byte[dataLength];
		if (dataLength > 0) {
			System.arraycopy(buffer, position, arr, 0, dataLength);
			position += dataLength;
		}
		return arr;
	}
	/**
	 * 从流中读取一个字符串
	 * @return String
	 */
	 public String readStringByteLen() {
		 // Decodes with the platform default charset.
		 return new String(readByteArray());
	 }

	/**
	 * 从缓冲中读取字节数组读取为指定长度的字符串
	 * @param dataLength 字节数组长度
	 * @return 数组
	 */
	public String readStringOfLength(int dataLength) {
		return new String(readBytesOfLength(dataLength));
	}

	/**
	 * 从流中读取一个字符串
	 * @return String
	 */
	 public String readStringShortLen() {
		 // The length is a two-byte little-endian unsigned value from 0 to 65535.
		 int bytesLen = readShort() & 0xFFFF;
		 return new String(readBytesOfLength(bytesLen));
	 }

	/**
	 * 将一个字节写入流中
	 * @param dataVal 字节
	 */
	public void writeByte(byte dataVal) {
		buffer[position++] = dataVal;
	}

	/**
	 * 将一个Int16写入流中
	 * @param dataVal Int16
	 */
	public void writeShort(short dataVal) {
		// Low byte first, matching readShort.
		buffer[position++] = (byte) dataVal;
		buffer[position++] = (byte) (dataVal >> 8);
	}

	/**
	 * 将一个Int32写入流中
	 * @param dataVal Int32
	 */
	public void writeInt(int dataVal) {
		buffer[position++] = (byte) dataVal;
		buffer[position++] = (byte) (dataVal >> 8);
		buffer[position++] = (byte) (dataVal >> 16);
		buffer[position++] = (byte) (dataVal >> 24);
	}

	/**
	 * 将一个Int64写入流中
	 * @param dataVal Int64
	 */
	public void writeLong(long dataVal) {
		buffer[position++] = (byte) dataVal;
		buffer[position++] = (byte) (dataVal >> 8);
		buffer[position++] = (byte) (dataVal >> 16);
		buffer[position++] = (byte) (dataVal >> 24);
	
		buffer[position++] = (byte) (dataVal >> 32);
		buffer[position++] = (byte) (dataVal >> 40);
		buffer[position++] = (byte) (dataVal >> 48);
		buffer[position++] = (byte) (dataVal >> 56);
	}

	/**
	 * 将一个字节数组写入流中,最多写入255个字节
	 * @param arr 数组
	 */
	public void writeBytes(byte[] arr) {
		// No length byte is written. Arrays longer than 255 bytes are cut to 255.
		writeBytesCapped(arr, 0, arr.length);
	}
	/**
	 * 将一个字节数组中一定范围的字节数据写入流中,最多写入255个字节
	 * @param arr 数组
	 */
	public void writeBytesCapped(byte[] arr, int offset, int length) {
		// Invalid ranges write nothing. A length that runs past the array end is shortened to the
		// remainder.
		if (arr == null || offset < 0 || length < 0 || offset > arr.length) {
			return;
		}
		if (length > arr.length - offset) {
			length = arr.length - offset;
		}
		// 300 bytes from offset 0 copy 255 and advance position by 255.
		int writeLen = length > 255 ? 255 : length;
		System.arraycopy(arr, offset, buffer, position, writeLen);
		position += writeLen;
	}
	/**
	 * 将一个字节数组中一定范围的字节数据无前导字节写入流中
	 * @param arr 数组
	 */
	public void writeBytesRange(byte[] arr, int offset, int length) {
		// There is no 255-byte cap here, and a length of 0 writes nothing.
		if (arr == null || offset < 0 || length <= 0 || offset > arr.length) {
			return;
		}
		if (length > arr.length - offset) {
			length = arr.length - offset;
		}
		System.arraycopy(arr, offset, buffer, position, length);
		position += length;
	}
	/**
	 * 将一个字符串的字节写入流中(最多255个字节),空字符串写入一个0字节
	 * @param str 字符串
	 */
	public void writeStringRaw(String str) {
		// Null and empty both write a single 0 byte, which readByteArray reads as an empty array.
		if (str == null || str.length() == 0) {
			writeByte((byte)0);
			return;
		}
		// Encoded with the platform default charset.
		writeBytes(str.getBytes());
	}
	/**
	 * 将一个字符串第一个短字节为长度写入流中
	 * @param str 字符串
	 */
	public void writeString(String str) {
		if (str == null || str.length() == 0) {
			// Null and empty both write length 0, which readStringShortLen returns as an empty
			// string.
			writeShort((short)0);
			return;
		}
		// The length counts encoded bytes, not characters, and is read back by readStringShortLen.
		byte[] strData = str.getBytes();
		writeShort((short)strData.length);
		writeBytesRange(strData, 0, strData.length);
	}
	
    /**
     * 获取缓冲区数据
     * @return 缓冲数据
     */
    public byte[] getBuffer() {
		// Returns the backing array itself, so changes made through it show in this buffer.
		return buffer;
	}

	/**
     * 读取一个布尔型
     * @return 布尔型
     */
    public boolean readBoolean() {
        byte b = readByte();
        // Any nonzero byte reads as true, while writeBoolean writes only 0 or 1.
        boolean bol = (b != 0) ? true : false;
        return (bol);
    }

    /**
     * 写入一个布尔型
     * @param dataVal 布尔型
     */
    public void writeBoolean(boolean dataVal) {
        byte b = (byte) (dataVal ? 1 : 0);
        writeByte(b);
    }

	/**
	 * 写入一个DateTime到包中
	 * @param date 日期时间
	 */
	
	public void writeCalendar(Calendar date) {
		// Packs fields as decimal digits, from high to low: year, month (1 to 12), day, hour (0 to
		// 23), minute, two-digit second and three-digit millisecond. 5 s and 6 ms end the number in
		// ...05006.
		// Null writes 0.
		long dateVal = (date == null)?0 : ( date.get(Calendar.MILLISECOND)
										+ date.get(Calendar.SECOND) * 1000L
										+ date.get(Calendar.MINUTE) * 100000L
										+ date.get(Calendar.HOUR_OF_DAY) * 10000000L 
										+ date.get(Calendar.DATE) * 1000000000L 
										+ (date.get(Calendar.MONTH) + 1) * 100000000000L  
										+ date.get(Calendar.YEAR) * 10000000000000L );
		writeLong(dateVal);
	}
	/**
	 * 写入一个Date到包中(不含毫秒)
	 * @param date 日期时间
	 */
	public void writeDate(Date date) {
		// Same digit layout as writeCalendar with the millisecond digits left at 0. getMonth is
		// zero-based, so one is added, and getYear counts from 1900.
		long dateVal = (date == null)?0: ( date.getSeconds() * 1000L
										 + date.getMinutes() * 100000L
										 + date.getHours() * 10000000L 
										 + date.getDate() * 1000000000L
										 + (date.getMonth() + 1) * 100000000000L  
										 + (date.getYear() + 1900) * 10000000000000L );
		writeLong(dateVal);
	}
	/**
	 * 从流中读取一个DateTime
	 * @return DateTime
	 */
	public Date readDate() {
		// Drops the three millisecond digits, then takes two decimal digits per field. The year
		// keeps four digits.
		long dateVal = readLong();
		Date date = null;
        int second = 0, minute = 0, hour = 0, day = 0, month = 0, year = 0;
        try {
        	dateVal /= 1000;
    		second = (int)(dateVal % 100); dateVal /= 100;
    		minute = (int)(dateVal % 100); dateVal /= 100;
    		hour = (int)(dateVal % 100); dateVal /= 100;
    		day = (int)(dateVal % 100); dateVal /= 100;
    		month = (int)(dateVal % 100); dateVal /= 100;
    		year = (int)(dateVal % 10000);            		
    		// The stored month is treated as 1-based. Date takes year minus 1900 and a zero-based
    		// month.
    		date = new Date((year - 1900), (month - 1), day, hour, minute, second);        	
        } catch(Exception e){
        	// On any exception, returns a fixed Date built from year offset 0, month 0, day 1.
        	date = new Date(0, 0, 1, 0, 0, 0);
        }
    	return date;
	}
}
