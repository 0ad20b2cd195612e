/*
 * Holds forty-one attribute ids, attr0 to attr40, as public static ints in an abstract class, so
 * callers read them as AttrIds.attrN. Because they are not final, they can be reassigned, and a
 * new value would no longer match the copy of the same id held in StyleableIds.styleableArray12.
 */
package app.res;

// Attribute resource ids.
abstract public class AttrIds {

    /**
     * Values rise strictly from attr0 to attr40. This one equals styleableArray12[4].
     */
    public static int attr0 = 2130968578;
    public static int attr1 = 2130968579;
    public static int attr2 = 2130968581;
    public static int attr3 = 2130968585;
    public static int attr4 = 2130968586;
    public static int attr5 = 2130968600;
    public static int attr6 = 2130968604;
    public static int attr7 = 2130968607;
    public static int attr8 = 2130968608;
    public static int attr9 = 2130968621;
    public static int attr10 = 2130968622;
    public static int attr11 = 2130968623;
    public static int attr12 = 2130968643;
    public static int attr13 = 2130968726;
    public static int attr14 = 2130968751;
    public static int attr15 = 2130968762;
    public static int attr16 = 2130968812;
    public static int attr17 = 2130968814;
    public static int attr18 = 2130968816;
    public static int attr19 = 2130968817;
    public static int attr20 = 2130968818;
    public static int attr21 = 2130968844;
    public static int attr22 = 2130968868;
    public static int attr23 = 2130968949;
    /**
     * attr24 is the only field here whose value does not appear in styleableArray12.
     */
    public static int attr24 = 2130968974;
    public static int attr25 = 2130968977;
    public static int attr26 = 2130968985;
    public static int attr27 = 2130969124;
    public static int attr28 = 2130969141;
    public static int attr29 = 2130969279;
    public static int attr30 = 2130969280;
    public static int attr31 = 2130969440;
    public static int attr32 = 2130969487;
    public static int attr33 = 2130969489;
    public static int attr34 = 2130969510;
    public static int attr35 = 2130969515;
    public static int attr36 = 2130969563;
    public static int attr37 = 2130969615;
    public static int attr38 = 2130969691;
    public static int attr39 = 2130969745;
    public static int attr40 = 2130969746;

}
