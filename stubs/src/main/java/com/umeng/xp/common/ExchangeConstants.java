/*
 * Stand-in for the Umeng exchange SDK (com.umeng.xp): its settings.
 */
package com.umeng.xp.common;

public class ExchangeConstants {
	public static boolean ONLY_CHINESE = true;
	public static boolean CONTAINER_AUTOEXPANDED = true;
}
