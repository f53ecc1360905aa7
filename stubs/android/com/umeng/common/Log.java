// Stand-in for Umeng's common Log switch.
package com.umeng.common;

public class Log {

	public static boolean LOG = false;
}
