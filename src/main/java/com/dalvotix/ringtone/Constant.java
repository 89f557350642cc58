package com.dalvotix.ringtone;

/**
 * Shared constants.
 */
public class Constant {
	/** Row backgrounds of the lists, used in turn. */
	public static final int[] BGCOLORS = new int[] { 0xFFFFFFFF, 0xFFEEF3F7 };
}
