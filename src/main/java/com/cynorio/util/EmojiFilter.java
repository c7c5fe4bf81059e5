/*
 * Scans the string one UTF-16 char at a time and returns true at the first char in a listed BMP
 * range or value (U+263B excepted), at a char followed by U+20E3, or at a surrogate pair whose
 * combined code point lies in 0x1D000 to 0x1F77F.
 */
package com.cynorio.util;

/**
 * 表情字符串过滤类
 */
public class EmojiFilter {

	/**
	 * 检测是否有emoji字符, 一旦含有就返回true
	 */
	public static boolean containsEmoji(String source) {
		// source must be non-null.
		int len = source.length();

		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);

			if (!(codePoint >= '\uD800' && codePoint <= '\uDBFF')) {
				if (codePoint >= '\u2100' && codePoint <= '\u27FF') {
					if(!(codePoint == '\u263b')){
						return true;
					}
				}

				if (codePoint >= '\u2B05' && codePoint <= '\u2B07') {
					return true;
				}

				if (codePoint >= '\u2934' && codePoint <= '\u2935') {
					return true;
				}

				if (codePoint >= '\u3297' && codePoint <= '\u3299') {
					return true;
				}

				if (codePoint == '\u00a9' || codePoint == '\u00ae'
						|| codePoint == '\u303d' || codePoint == '\u3030'
						|| codePoint == '\u2b55' || codePoint == '\u2b1c'
						|| codePoint == '\u2b1b' || codePoint == '\u2b50'
						|| codePoint == '\u231a') {
					return true;
				}
				// 后跟组合用键帽符号
				if (len > 1 && i < len - 1 && source.charAt(i + 1) == '\u20e3') {
					return true;
				}

			} else {
				// A high surrogate that is the last char has no partner and is skipped.
				if (i < len - 1) {
					char highSurrogate = codePoint;
					char lowSurrogate = source.charAt(i + 1);
					// For example, the pair D83D DE00 gives 0x10000 + 0x3D * 0x400 + 0x200 =
					// 0x1F600, inside the range.
					int codePoint2 = 0x10000 + (highSurrogate - 0xD800) * 0x400
							+ (lowSurrogate - 0xDC00);
					if (codePoint2 >= 0x1d000 && codePoint2 <= 0x1f77f) {
						return true;
					}
				}
			}
		}
		return false;
	}

}
