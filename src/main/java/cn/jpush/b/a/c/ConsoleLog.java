/*
 * Prints messages to standard output, each line prefixed with "[JPush] - ", with no state or level
 * filtering.
 */
package cn.jpush.b.a.c;

public final class ConsoleLog {

	/**
	 * Both methods print the same way to standard output with a JPush prefix.
	 */
	public static void log(String msg) {
		System.out.println("[" + "JPush" + "]" + " - " + msg);
	}

	public static void print(String msg) {
		System.out.println("[" + "JPush" + "]" + " - " + msg);
	}
}
