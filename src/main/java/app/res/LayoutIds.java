/*
 * Holds nineteen layout ids as non-final public static ints. They are not compile-time constants,
 * so Java reads them at run time and will not accept them as switch case labels.
 */
package app.res;

// Layout resource ids.
abstract public class LayoutIds {

	public static int layout0 = 2131492864;
	public static int layout1 = 2131492866;
	public static int layout2 = 2131492867;
	public static int layout3 = 2131492869;
	public static int layout4 = 2131492875;
	public static int layout5 = 2131492876;
	public static int layout6 = 2131492877;
	public static int layout7 = 2131492878;
	public static int layout8 = 2131492879;
	public static int layout9 = 2131492880;
	public static int layout10 = 2131492881;
	public static int layout11 = 2131492882;
	public static int layout12 = 2131492883;
	public static int layout13 = 2131492885;
	public static int layout14 = 2131492886;
	public static int layout15 = 2131492887;
	public static int layout16 = 2131492888;
	public static int layout17 = 2131492889;
	/**
	 * Values rise strictly. layout0 to layout17 lie within 25 of each other, while layout18 is 121
	 * above layout17.
	 */
	public static int layout18 = 2131493010;
}
