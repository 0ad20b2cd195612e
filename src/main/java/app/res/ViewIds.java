/*
 * Holds forty-one view ids, viewId0 to viewId40, as public static ints in an abstract class, so
 * callers read them as ViewIds.viewIdN. Because the fields are not final, they are not
 * compile-time constants. Java reads them at run time and will not accept them as switch case
 * labels, and any assignment changes the id every later reader gets.
 */
package app.res;

// View resource ids.
abstract public class ViewIds {

	/**
	 * Values rise strictly from viewId0 to viewId40 but leave gaps, such as 2131296306 to
	 * 2131296309 between viewId2 and viewId3.
	 */
	public static int viewId0 = 2131296304;
	public static int viewId1 = 2131296305;
	public static int viewId2 = 2131296306;
	public static int viewId3 = 2131296309;
	public static int viewId4 = 2131296310;
	public static int viewId5 = 2131296312;
	public static int viewId6 = 2131296316;
	public static int viewId7 = 2131296318;
	public static int viewId8 = 2131296319;
	public static int viewId9 = 2131296328;
	public static int viewId10 = 2131296376;
	public static int viewId11 = 2131296400;
	public static int viewId12 = 2131296401;
	public static int viewId13 = 2131296407;
	public static int viewId14 = 2131296408;
	public static int viewId15 = 2131296414;
	public static int viewId16 = 2131296446;
	public static int viewId17 = 2131296482;
	public static int viewId18 = 2131296614;
	public static int viewId19 = 2131296656;
	public static int viewId20 = 2131296657;
	public static int viewId21 = 2131296658;
	public static int viewId22 = 2131296663;
	public static int viewId23 = 2131296664;
	public static int viewId24 = 2131296665;
	public static int viewId25 = 2131296666;
	public static int viewId26 = 2131296667;
	public static int viewId27 = 2131296668;
	public static int viewId28 = 2131296669;
	public static int viewId29 = 2131296683;
	public static int viewId30 = 2131296689;
	public static int viewId31 = 2131296700;
	public static int viewId32 = 2131296705;
	public static int viewId33 = 2131296721;
	public static int viewId34 = 2131296722;
	public static int viewId35 = 2131296745;
	public static int viewId36 = 2131296746;
	public static int viewId37 = 2131296782;
	public static int viewId38 = 2131296783;
	public static int viewId39 = 2131296784;
	public static int viewId40 = 2131296788;
}
