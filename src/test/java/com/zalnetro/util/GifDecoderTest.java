/*
 * Checks GifDecoder in two ways. An animation written with the JDK's ImageIO GIF writer must
 * decode pixel for pixel, and every GIF asset under bh and chat must decode into several frames.
 * The second test also steps a GifPlayer with a fixed clock to find exactly when a single round
 * finishes and hides it.
 */
package com.zalnetro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnetro.AppTest;
import com.zalnetro.ui.GifPlayer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;

public class GifDecoderTest extends AppTest {
	/**
	 * The exact pixel comparison relies on each of these five opaque colours surviving the GIF
	 * palette unchanged.
	 */
	static final int[] COLOURS = {0xff000000, 0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff};

	/** Frame k of a 61x37 animation: diagonal stripes k+1 pixels wide in five colours. */
	static int colour(int k, int x, int y) {
		// For example, frame 1 at (3, 2) gives (3 + 4) / 2 + 1 = 4, the last colour, 0xffffffff.
		return COLOURS[((x + 2 * y) / (k + 1) + k) % COLOURS.length];
	}

	@Test
	public void everyFrameOfAnAnimationIsDecoded() throws Exception {
		ByteArrayOutputStream gif = new ByteArrayOutputStream();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(gif)) {
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			for (int k = 0; k < 3; k++) {
				BufferedImage frame = new BufferedImage(61, 37, BufferedImage.TYPE_INT_RGB);
				for (int y = 0; y < 37; y++) {
					for (int x = 0; x < 61; x++) {
						frame.setRGB(x, y, colour(k, x, y));
					}
				}
				writer.writeToSequence(new IIOImage(frame, null, null), null);
			}
			writer.endWriteSequence();
		}
		GifDecoder decoder = new GifDecoder();
		// read returning 0 is taken as success.
		assertEquals(0, decoder.read(new ByteArrayInputStream(gif.toByteArray())));
		assertEquals(3, decoder.getFrameCount());
		for (int k = 0; k < 3; k++) {
			for (int y = 0; y < 37; y++) {
				for (int x = 0; x < 61; x++) {
					assertEquals("frame " + k + " at " + x + "," + y, colour(k, x, y), decoder.getFrame(k).getPixel(x, y));
				}
			}
		}
	}

	@Test
	public void theAppsGifsDecodeAndOnePlaysItsRoundsThenHides() throws Exception {
		launch();
		for (String dir : new String[] {"bh", "chat"}) {
			for (String name : activity.getAssets().list(dir)) {
				if (name.endsWith(".gif")) {
					GifDecoder decoder = new GifDecoder();
					assertEquals(name, 0, decoder.read(activity.getAssets().open(dir + "/" + name)));
					assertTrue(name, decoder.getFrameCount() > 1);
				}
			}
		}
		GifPlayer kick = new GifPlayer("bh/kick.gif", 1);
		assertEquals(100, kick.getWidth2());
		int frames = ((java.util.Vector<?>) field(kick, "frames")).size();
		assertTrue(frames > 1);
		long t = 1000;
		// Each update is 150 ms after the last, starting from t = 1000. 2 × frames − 1 updates
		// leave the play running and the next one ends it; with 4 frames, the 8th update finishes
		// it.
		for (int i = 0; i < 2 * frames - 1; i++) {
			kick.update(t += 150);
		}
		assertFalse(kick.isFinished());
		kick.update(t += 150);
		assertTrue(kick.isFinished());
		assertFalse(kick.isVisible());
	}
}
