/*
 * read() is the only entry point: it buffers the stream into data, and decode() walks it with the
 * cursor pos. Every low-level read past the end returns 0 and sets truncated, so loops end instead
 * of throwing. Each image goes through readImage, which LZW-decodes indices with decodeLzw and
 * paints them onto the shared canvas. Graphic Control Extension values from readExtension apply to
 * the next image only and are reset after it. Frames stay in frames until the next read(), while
 * the working buffers are dropped when read() ends.
 */
package com.zalnetro.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;

import com.zalnetro.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The project's GIF decoder (GIF87a/GIF89a), written from the GIF89a specification. read() takes
 * the whole stream, LZW-decodes every image and composites it onto the logical screen with its
 * transparency, interlacing and disposal method, so each frame is a full-canvas ARGB_8888 Bitmap.
 * Truncated or corrupt data stops decoding and keeps the frames decoded so far.
 */
public class GifDecoder {
	private static final String TAG = "GifDecoder";
	private static final int STATUS_OK = 0;
	private static final int STATUS_FORMAT_ERROR = 1;
	private static final int STATUS_READ_ERROR = 2;
	/**
	 * 12-bit code space, so LZW codes never exceed 4095.
	 */
	private static final int MAX_CODES = 4096;
	/** Largest canvas or image accepted, in pixels. */
	private static final int MAX_PIXELS = 1 << 24;
	/** First row and row step of the four interlace passes. */
	private static final int[] PASS_START = {0, 4, 2, 1};
	private static final int[] PASS_STEP = {8, 8, 4, 2};

	/** Logical screen size. */
	public int width;
	public int height;

	private final List<Bitmap> frames = new ArrayList<Bitmap>();

	/**
	 * The whole input while read() runs; null between calls.
	 */
	private byte[] data;
	private int pos;
	/**
	 * Set by any read past the end of data; checked after each block so decoding stops.
	 */
	private boolean truncated;
	/**
	 * A sub-block holds at most 255 bytes, because its length is a single byte.
	 */
	private final byte[] block = new byte[256];

	/**
	 * Global palette as 256 opaque ARGB entries, or null when the header has no global table.
	 */
	private int[] globalTable;
	/**
	 * Logical screen as width * height ARGB values, row-major, that every image is composited
	 * onto; it starts fully transparent (0).
	 */
	private int[] canvas;
	/**
	 * Copy of the canvas taken just before a disposal-3 image is drawn, then restored before the
	 * next image.
	 */
	private int[] saved;
	/**
	 * Disposal method and rectangle of the previous image, applied when the next image arrives.
	 */
	private int lastDispose;
	private int lastX, lastY, lastW, lastH;

	// Graphic Control Extension, applies to the next image only
	private int dispose;
	private boolean transparent;
	private int transIndex;

	// LZW string table: each entry is its prefix code plus one suffix byte
	private final short[] prefix = new short[MAX_CODES];
	private final byte[] suffix = new byte[MAX_CODES];
	private final byte[] first = new byte[MAX_CODES];
	/**
	 * One longer than the table, so the extra first(old) byte pushed for a code equal to avail
	 * still fits.
	 */
	private final byte[] stack = new byte[MAX_CODES + 1];

	public GifDecoder() {
	}

	/** Decodes the whole stream. Returns 0 when it is a complete GIF, nonzero otherwise. */
	public int read(InputStream is) {
		frames.clear();
		// Frames and size from an earlier read() are dropped even when this call fails at once.
		width = height = 0;
		if (is == null) {
			return STATUS_READ_ERROR;
		}
		int status = STATUS_OK;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			byte[] chunk = new byte[8192];
			int n;
			while ((n = is.read(chunk)) != -1) {
				buf.write(chunk, 0, n);
			}
		} catch (IOException e) {
			Logger.error(e);
			status = STATUS_READ_ERROR;
		}
		data = buf.toByteArray();
		pos = 0;
		truncated = false;
		lastDispose = 0;
		resetControl();
		// decode runs even after an IOException, on whatever bytes arrived, and the read error
		// then stays as the status.
		if (!decode() && status == STATUS_OK) {
			Logger.log(TAG, "GIF format error" + (truncated ? " (truncated)" : "") + ", frames: " + frames.size());
			status = STATUS_FORMAT_ERROR;
		}
		// Only the frames outlive the call; the buffers are released so the decoder holds no more
		// than its Bitmaps.
		data = null;
		globalTable = null;
		canvas = null;
		saved = null;
		return status;
	}

	public int getFrameCount() {
		return frames.size();
	}

	public Bitmap getFrame(int n) {
		// An index out of range gives null instead of throwing.
		return n >= 0 && n < frames.size() ? frames.get(n) : null;
	}

	/** Parses the header and the block sequence; false on a format error or truncation. */
	private boolean decode() {
		StringBuilder sig = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			// Six bytes; a short stream pads with 0 from read(), which fails the comparison.
			sig.append((char) read());
		}
		if (!"GIF87a".equals(sig.toString()) && !"GIF89a".equals(sig.toString())) {
			return false;
		}
		// Header fields are little-endian 16-bit values, read through readShort.
		width = readShort();
		height = readShort();
		int packed = read();
		read(); // background colour index: disposal 2 restores to transparent instead
		read(); // pixel aspect ratio
		if ((packed & 0x80) != 0) {
			// The low 3 bits give the table size as 2 to the power bits+1: 2 << 7 = 256 entries, 2
			// << 0 = 2.
			globalTable = readColorTable(2 << (packed & 7));
		}
		// The long product keeps, for example, 65535 × 65535 from overflowing int before it is
		// compared with the limit of 16,777,216.
		if (truncated || width <= 0 || height <= 0 || (long) width * height > MAX_PIXELS) {
			return false;
		}
		canvas = new int[width * height];
		while (true) {
			// 0x2C starts an image descriptor, 0x21 an extension and 0x3B the trailer; any other
			// byte is a format error.
			int code = read();
			if (truncated) {
				return false;
			}
			if (code == 0x2C) {
				if (!readImage()) {
					return false;
				}
			} else if (code == 0x21) {
				readExtension();
			} else if (code == 0x3B) {
				return true;
			} else {
				return false;
			}
		}
	}

	private void readExtension() {
		int label = read();
		if (label == 0xF9) {
			// A Graphic Control Extension's first sub-block holds the packed flags, the two delay
			// bytes (not used here) and the transparent index.
			int n = readBlock();
			if (n >= 4) {
				int packed = block[0] & 0xFF;
				// Bits 2 to 4 of the packed byte are the disposal method, and bit 0 is the
				// transparency flag.
				dispose = (packed >> 2) & 7;
				transparent = (packed & 1) != 0;
				transIndex = block[3] & 0xFF;
			}
		}
		// application, comment and plain-text extensions are skipped
		while (readBlock() > 0) {
		}
	}

	/** Reads one image, composites it and adds the frame; false if it could not be read. */
	private boolean readImage() {
		// Position and size are unsigned 16-bit values, never negative; they may reach past the
		// canvas and are clipped when painted.
		int ix = readShort();
		int iy = readShort();
		int iw = readShort();
		int ih = readShort();
		int packed = read();
		int[] table = globalTable;
		// A local table overrides the global one for this image only.
		if ((packed & 0x80) != 0) {
			table = readColorTable(2 << (packed & 7));
		}
		if (table == null) {
			// With neither table, readColorTable(0) reads no bytes and gives 256 opaque black
			// entries.
			table = readColorTable(0);
		}
		boolean interlace = (packed & 0x40) != 0;
		// LZW minimum code size; decodeLzw accepts only 2 to 11 and decodes nothing otherwise.
		int minSize = read();
		// truncated here means the descriptor or palette was cut off; an oversized image is
		// refused before its index buffer is allocated.
		if (truncated || (long) iw * ih > MAX_PIXELS) {
			return false;
		}
		ByteArrayOutputStream lzw = new ByteArrayOutputStream();
		int n;
		// Joins all data sub-blocks; a zero-length block or truncation ends the data.
		while ((n = readBlock()) > 0) {
			lzw.write(block, 0, n);
		}
		byte[] pixels = new byte[iw * ih];
		int count = decodeLzw(minSize, lzw.toByteArray(), pixels);
		// A truncated image with at least one decoded pixel still becomes a frame, and the false
		// comes after it is added.
		if (truncated && count == 0) {
			return false;
		}

		// undo the previous frame as its disposal method asks, then save the canvas if needed
		if (lastDispose == 2) {
			// The previous image's rectangle is cleared to 0, fully transparent, and clipped to
			// the canvas.
			fill(lastX, lastY, lastW, lastH);
		} else if (lastDispose == 3 && saved != null) {
			System.arraycopy(saved, 0, canvas, 0, canvas.length);
		}
		// The save comes after the previous disposal, so restoring later gives the canvas as it
		// was just before this image.
		if (dispose == 3) {
			if (saved == null) {
				saved = new int[canvas.length];
			}
			System.arraycopy(canvas, 0, saved, 0, canvas.length);
		}

		int pass = 0;
		int line = 0;
		for (int i = 0; i < ih; i++) {
			int row = i;
			if (interlace) {
				// A loop, since a short image can skip whole passes: with ih 2, pass 1 (start 4)
				// and pass 2 (start 2) both fall outside.
				while (line >= ih) {
					pass++;
					line = PASS_START[pass];
				}
				row = line;
				line += PASS_STEP[pass];
			}
			int y = iy + row;
			// Rows below the canvas are skipped, but i still advances, so decode order stays
			// aligned.
			if (y >= height) {
				continue;
			}
			// k indexes pixels in decode order from i * iw; pixels at or past count, the decoded
			// length, leave the canvas as it was.
			for (int x = 0, k = i * iw; x < iw && ix + x < width && k < count; x++, k++) {
				int index = pixels[k] & 0xFF;
				// The transparent index leaves the canvas pixel untouched, so earlier frames show
				// through.
				if (!transparent || index != transIndex) {
					canvas[y * width + ix + x] = table[index];
				}
			}
		}
		frames.add(Bitmap.createBitmap(canvas, width, height, Config.ARGB_8888));
		// The disposal and rectangle are kept for the next image, which applies them before it
		// draws.
		lastDispose = dispose;
		lastX = ix;
		lastY = iy;
		lastW = iw;
		lastH = ih;
		// Cleared so this image's extension does not carry over to an image without one.
		resetControl();
		// False still keeps the frame just added but makes decode stop.
		return !truncated;
	}

	/**
	 * Decompresses variable-length LZW codes (LSB first) into colour indices. Returns how many
	 * pixels were written; corrupt or short data just ends the output early.
	 */
	private int decodeLzw(int minSize, byte[] in, byte[] out) {
		// Outside 2 to 11 there is no room left for the codes in the 12-bit space, and nothing is
		// decoded.
		if (minSize < 2 || minSize > 11) {
			return 0;
		}
		// For minSize 8: clear is 256, end is 257, the first free code is 258, and codes start 9
		// bits wide.
		int clear = 1 << minSize;
		int end = clear + 1;
		for (int i = 0; i < clear; i++) {
			// Root codes have no prefix and stand for their own byte.
			prefix[i] = -1;
			suffix[i] = (byte) i;
			first[i] = (byte) i;
		}
		int size = minSize + 1;
		int avail = clear + 2;
		int old = -1;
		int acc = 0, bits = 0, inPos = 0, n = 0;
		while (n < out.length) {
			while (bits < size) {
				if (inPos >= in.length) {
					return n;
				}
				// Bits are packed LSB first: each new byte sits above the bits still held in acc.
				acc |= (in[inPos++] & 0xFF) << bits;
				bits += 8;
			}
			int code = acc & ((1 << size) - 1);
			acc >>>= size;
			bits -= size;
			// A clear code resets the width and the next free code; the table entries are simply
			// overwritten later.
			if (code == clear) {
				size = minSize + 1;
				avail = clear + 2;
				old = -1;
				continue;
			}
			// An end code, a first code that is not a literal, or a code beyond the next free one
			// stops decoding, and the pixels so far are kept.
			if (code == end || (old == -1 && code >= clear) || code > avail) {
				break;
			}
			// The first code after a clear is a literal that only emits itself and adds no entry.
			if (old == -1) {
				out[n++] = (byte) code;
				old = code;
				continue;
			}
			// push the string for code in reverse; the code not yet in the table is old + first(old)
			int sp = 0;
			int c = code;
			// For example, when old stands for "ab", a code equal to avail stands for "aba".
			if (code == avail) {
				stack[sp++] = first[old];
				c = old;
			}
			// Walks the prefix chain from the last byte back to the root, so the stack holds the
			// string reversed.
			while (c >= clear) {
				stack[sp++] = suffix[c];
				c = prefix[c];
			}
			stack[sp++] = (byte) c;
			// Once the table is full at 4096 entries, codes are still decoded but no more are
			// added, and the width stays at 12.
			if (avail < MAX_CODES) {
				prefix[avail] = (short) old;
				suffix[avail] = (byte) c;
				first[avail] = first[old];
				avail++;
				// The width grows when the next free code needs another bit: with minSize 2, codes
				// start at 3 bits and become 4 once avail reaches 8.
				if (avail == 1 << size && size < 12) {
					size++;
				}
			}
			old = code;
			// Output is cut at out.length, so extra data never overruns the image.
			while (sp > 0 && n < out.length) {
				out[n++] = stack[--sp];
			}
		}
		return n;
	}

	/** Clears a rectangle of the canvas to transparent (disposal 2). */
	private void fill(int x, int y, int w, int h) {
		// Both loops stop at the canvas edge, since the previous image may reach past it.
		for (int r = y; r < y + h && r < height; r++) {
			for (int c = x; c < x + w && c < width; c++) {
				canvas[r * width + c] = 0;
			}
		}
	}

	/** Reads n RGB entries; indices past the table are opaque black. */
	private int[] readColorTable(int n) {
		int[] table = new int[256];
		for (int i = 0; i < 256; i++) {
			// Each entry is opaque: 0xFF alpha with R, G and B read in that order.
			table[i] = i < n ? 0xFF000000 | read() << 16 | read() << 8 | read() : 0xFF000000;
		}
		return table;
	}

	private void resetControl() {
		dispose = 0;
		transparent = false;
		transIndex = 0;
	}

	/** Reads one data sub-block into block and returns its length; 0 ends the sequence. */
	private int readBlock() {
		int n = read();
		// Copies no more than the bytes left, so a cut block is shortened and flagged instead of
		// throwing.
		int avail = Math.min(n, data.length - pos);
		System.arraycopy(data, pos, block, 0, avail);
		pos += avail;
		if (avail < n) {
			truncated = true;
		}
		return avail;
	}

	private int readShort() {
		// Little-endian: the low byte comes first.
		return read() | read() << 8;
	}

	private int read() {
		if (pos >= data.length) {
			truncated = true;
			return 0;
		}
		return data[pos++] & 0xFF;
	}
}
