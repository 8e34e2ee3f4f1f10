package com.mirator.mes.common;

/**
 * The store this build is for: 0 Google Play, 1 T store.
 */
public class Market {
	/**
	 * Fixed to 0 here, which makes this the Google Play build.
	 */
	public static final int _MARKET = 0;
}
