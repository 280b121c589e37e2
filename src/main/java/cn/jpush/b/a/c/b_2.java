package cn.jpush.b.a.c;

public final class b_2 {

	/**
	 * Both methods print the same way to standard output with a JPush prefix.
	 */
	public static void a(String msg) {
		System.out.println("[" + "JPush" + "]" + " - " + msg);
	}

	public static void b(String msg) {
		System.out.println("[" + "JPush" + "]" + " - " + msg);
	}
}
