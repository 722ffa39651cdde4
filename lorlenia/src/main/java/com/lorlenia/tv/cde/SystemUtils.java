package com.lorlenia.tv.cde;

import android.os.Build;

public class SystemUtils {

	/** CPU levels: old ARM without NEON, 32-bit armeabi-v7a or x86, 64-bit. */
	private static final int LEVEL_LOW = 0;
	private static final int LEVEL_MIDDLE = 1;
	private static final int LEVEL_HIGH = 2;

	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static int getSupportLevel() {
		// The primary ABI string, for example "arm64-v8a" or "armeabi-v7a".
		String abi = Build.CPU_ABI;
		if (abi == null) {
			return LEVEL_LOW;
		}
		// Tested first because "x86_64" also starts with "x86"; this order rates it HIGH rather
		// than MIDDLE.
		if (abi.contains("64")) {
			return LEVEL_HIGH;
		}
		if (abi.startsWith("armeabi-v7") || abi.startsWith("x86")) {
			return LEVEL_MIDDLE;
		}
		return LEVEL_LOW;
	}

	/**
	 * HLS (m3u8) plays well from Android 4.0 on, on CPUs above the low level; the others get mp4.
	 */
	public static boolean isSupportM3u8() {
		return getSDKVersion() >= 14 && getSupportLevel() > LEVEL_LOW;
	}
}
