/*
 * Packs and unpacks little-endian integers and length-prefixed strings in byte arrays. Each write
 * returns the offset just past what it wrote, so calls can be chained through one buffer, and each
 * read takes an explicit offset. A string is one unsigned length byte followed by at most 255
 * bytes in the platform default charset. A few unrelated helpers test characters, check a file
 * path, XOR text bytes and format the clock.
 */
package com.zalnetro.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ByteUtils {
	
	public static byte readByte(byte[] buf, int offset) {		
		return buf[offset];
	}
	
	/**
	 * Low byte first: bytes {0x34, 0x12} give 0x1234. Masking with 0xff stops a negative byte from
	 * sign-extending over the high bits.
	 */
	public static short readShort(byte[] buf, int offset) {
		short re = 0;		
		//拼接数字
		re |= ((buf[offset + 0]) & 0x00ff);
		re |= ((buf[offset + 1]) & 0x00ff) << 8;
		return re;
	}
	
	/**
	 * Same little-endian order as readShort, so it reads back what writeInt wrote: {0x78, 0x56,
	 * 0x34, 0x12} gives 0x12345678.
	 */
	public static int readInt(byte[] buf, int offset) {
		int re = 0;		
		
		//拼接数字
		re |= ((buf[offset + 0]) & 0x000000ff);
		re |= ((buf[offset + 1]) & 0x000000ff) << 8;
		re |= ((buf[offset + 2]) & 0x000000ff) << 16;
		re |= ((buf[offset + 3]) & 0x000000ff) << 24;
		
		return re;
	}
	
	/**
	 * The mask is a long, so each byte is widened before shifting. With an int mask, the shifts by
	 * 32 and more would wrap around.
	 */
	public static long readLong(byte[] buf, int offset) {
		long re = 0;
		//拼接数字
		re |= ((buf[offset + 0]) & 0x00000000000000ffL);
		re |= ((buf[offset + 1]) & 0x00000000000000ffL) << 8;
		re |= ((buf[offset + 2]) & 0x00000000000000ffL) << 16;
		re |= ((buf[offset + 3]) & 0x00000000000000ffL) << 24;
		re |= ((buf[offset + 4]) & 0x00000000000000ffL) << 32;
		re |= ((buf[offset + 5]) & 0x00000000000000ffL) << 40;
		re |= ((buf[offset + 6]) & 0x00000000000000ffL) << 48;
		re |= ((buf[offset + 7]) & 0x00000000000000ffL) << 56;
		return re;
	}
	
	public static byte[] readBytes(byte[] buf, int offset) {
		// The length byte is read unsigned, so 0xFF means 255, not -1. A buffer holding fewer
		// bytes after it makes arraycopy throw.
		int size = readByte(buf, offset) & 0xff;
		byte[] data = new byte[size];
		System.arraycopy(buf, offset + 1, data, 0, data.length);
		return data;
	}
	
	public static int skipString(byte[] array, int offset, String name) {
		byte[] bytes = readBytes(array, offset + 1);
		String v = new String(bytes);
		return bytes.length + 1;
	}
	
	public static int writeByte(byte[] buf, int offset, byte value) {		
		buf[offset] = value;
		return offset+1;
	}	
	
	public static int writeShort(byte[] buf, int offset, short value) {		
		buf[offset+0] = (byte)(value >> 0);
		buf[offset+1] = (byte)(value >> 8);
		
		return offset+2;
	}
	
	/**
	 * Stores the low byte at offset, mirroring readInt, and returns offset + 4.
	 */
	public static int writeInt(byte[] buf, int offset, int value) {	
		buf[offset+3] = (byte)(value >> 24);
		buf[offset+2] = (byte)(value >> 16);
		buf[offset+1] = (byte)(value >> 8);
		buf[offset+0] = (byte)(value >> 0);
		return offset+4;
	}
	
	public static long writeLong(byte[] buf, int offset, long value) {		
		buf[offset+7] = (byte)(value >> 56);
		buf[offset+6] = (byte)(value >> 48);
		buf[offset+5] = (byte)(value >> 40);
		buf[offset+4] = (byte)(value >> 32);
		buf[offset+3] = (byte)(value >> 24);
		buf[offset+2] = (byte)(value >> 16);
		buf[offset+1] = (byte)(value >> 8);
		buf[offset+0] = (byte)(value >> 0);
		return offset+8;
	}
	
	public static int writeBytes(byte[] buf, int offset, byte[] bytes) {
		return copyBytes(buf, offset, bytes, 0, bytes.length);
	}
	
	public static int copyBytes(byte[] buf, int offset, byte[] data, int offset2, int len) {
		System.arraycopy(data, offset2, buf, offset, len);
		return offset + len;
	}
	
	/**
	 * Null and empty both write a single zero length byte. Longer text is cut to 255 encoded
	 * bytes, possibly inside a multi-byte character.
	 */
	public static int writeString(byte[] buf, int offset, String str) {		
		if (str == null || str.length() == 0) {
			offset = writeByte(buf, offset, (byte)0);
		}
		else {
			byte[] srcBuf = str.getBytes();
			int size = srcBuf.length > 0xff ? 0xff : srcBuf.length;
			writeByte(buf, offset, (byte)size);
			System.arraycopy(srcBuf, 0, buf, offset+1, size);
			offset += 1+size;
		}
		return offset;
	}
	
	public static boolean isChineseChar(char ch) {
		return String.valueOf(ch).matches("[\u4E00-\u9FA5]");
	}
	
	public static boolean isWordChar(char ch) {
		return String.valueOf(ch).matches("[0-9a-zA-Z_]");
	}
	
	public static boolean fileExists(String path) {
		try {
			// A null path throws inside the try and so yields false.
			File tempFile = new File(path);
			if(tempFile.exists()) {
				return true;
			}
		} catch (Exception e) {}
		return false;
	}
	
    public static String xorTransform(String text) {
    	byte[] buf = text.getBytes();
    	for (int i = 0; i < buf.length; i++) {
    		// XOR with the same constant is its own inverse, so ASCII text passed through twice
    		// comes back unchanged.
    		buf[i] = (byte) (buf[i] ^ 13);
    	}
    	
    	return new String(buf);
    }

	public static String currentTimeText() {
		 // HH gives 24-hour time, for example 14:05.
		 SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
		 return sdf.format(new Date(System.currentTimeMillis()));
	}


}
