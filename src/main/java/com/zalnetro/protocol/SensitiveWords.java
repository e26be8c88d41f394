/*
 * Public, mutable static array of blocked words that other code checks text against; it can be
 * edited or reassigned at run time.
 */
package com.zalnetro.protocol;

/**
 * The words a signature or a chat line may not hold; the server still refuses banned names and
 * signatures (ret 502).
 */
public final class SensitiveWords {
	public static String[] words = {"admin", "system", "客服", "管理员", "系统", "fuck"};
}
