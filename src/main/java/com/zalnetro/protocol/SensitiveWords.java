package com.zalnetro.protocol;

/**
 * The words a signature or a chat line may not hold. The list is not part of this code, so it
 * starts empty; the server still refuses banned names and signatures (ret 502).
 */
public final class SensitiveWords {
	public static String[] words = new String[0];
}
