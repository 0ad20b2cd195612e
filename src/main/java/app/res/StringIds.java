/*
 * Holds four string ids as non-final public static ints, in ascending order.
 */
package app.res;

// String resource ids.
abstract public class StringIds {
    public static int string0 = 2131951829;
    public static int string1 = 2131952166;
    public static int string2 = 2131952178;
    public static int string3 = 2131952179;

}
