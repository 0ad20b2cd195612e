/*
 * Holds two kinds of public static data side by side. The int fields styleable0 to styleable225
 * hold small non-negative indices, and the int arrays styleableArray0 to styleableArray33 hold
 * attribute ids, some of which also appear in AttrIds. An index is only valid against an array
 * longer than it, and nothing here ties a given index field to a given array, so the caller
 * chooses the pairing. Neither the fields nor the arrays are final, so a reassignment or an
 * element write is seen by every later reader.
 */
package app.res;

// Styleable attribute arrays and the indices into them.
abstract public class StyleableIds {

	/**
	 * A static int field with no initializer starts at 0, so styleable0 is 0. From there the
	 * values climb to 28 with gaps, since 4 to 6, 8, 11 and others have no field. An index of 28
	 * needs an array of at least 29 entries, which is exactly what styleableArray0 has.
	 */
	public static int styleable0;
	public static int styleable1 = 1;
	public static int styleable2 = 2;
	public static int styleable3 = 3;
	public static int styleable4 = 7;
	public static int styleable5 = 9;
	public static int styleable6 = 10;
	public static int styleable7 = 12;
	public static int styleable8 = 13;
	public static int styleable9 = 14;
	public static int styleable10 = 15;
	public static int styleable11 = 17;
	public static int styleable12 = 20;
	public static int styleable13 = 22;
	public static int styleable14 = 25;
	public static int styleable15 = 26;
	public static int styleable16 = 27;
	public static int styleable17 = 28;
	/**
	 * styleable18, styleable19 and styleable20 all default to 0. The next values restart at 2, so
	 * index 1 has no field in this stretch.
	 */
	public static int styleable18;
	public static int styleable19;
	public static int styleable20;
	public static int styleable21 = 2;
	public static int styleable22 = 3;
	public static int styleable23 = 4;
	public static int styleable24 = 5;
	/**
	 * This is another restart at 0, followed by an unbroken climb from 1 to 7 in styleable26 to
	 * styleable32.
	 */
	public static int styleable25;
	public static int styleable26 = 1;
	public static int styleable27 = 2;
	public static int styleable28 = 3;
	public static int styleable29 = 4;
	public static int styleable30 = 5;
	public static int styleable31 = 6;
	public static int styleable32 = 7;
	/**
	 * styleable33 to styleable35 carry on at 1, 2 and 3 without a 0 field of their own.
	 */
	public static int styleable33 = 1;
	public static int styleable34 = 2;
	public static int styleable35 = 3;
	public static int styleable36;
	public static int styleable37 = 1;
	public static int styleable38 = 2;
	public static int styleable39 = 3;
	public static int styleable40;
	public static int styleable41 = 1;
	public static int styleable42 = 2;
	public static int styleable43 = 3;
	public static int styleable44 = 4;
	public static int styleable45 = 5;
	public static int styleable46 = 6;
	/**
	 * Values 1 to 15 are contiguous. Then 16 and 17 are skipped, and the stretch ends at 18 and
	 * 19.
	 */
	public static int styleable47 = 1;
	public static int styleable48 = 2;
	public static int styleable49 = 3;
	public static int styleable50 = 4;
	public static int styleable51 = 5;
	public static int styleable52 = 6;
	public static int styleable53 = 7;
	public static int styleable54 = 8;
	public static int styleable55 = 9;
	public static int styleable56 = 10;
	public static int styleable57 = 11;
	public static int styleable58 = 12;
	public static int styleable59 = 13;
	public static int styleable60 = 14;
	public static int styleable61 = 15;
	public static int styleable62 = 18;
	public static int styleable63 = 19;
	/**
	 * styleable64 is 0 and styleable65 is 1, then the values jump to 86 and then run from 116 to
	 * 126. 126 is the largest index in the class and the last slot of the 127-entry
	 * styleableArray12. Used with any other array here, it would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int styleable64;
	public static int styleable65 = 1;
	public static int styleable66 = 86;
	public static int styleable67 = 116;
	public static int styleable68 = 117;
	public static int styleable69 = 118;
	public static int styleable70 = 119;
	public static int styleable71 = 120;
	public static int styleable72 = 121;
	public static int styleable73 = 122;
	public static int styleable74 = 123;
	public static int styleable75 = 124;
	public static int styleable76 = 125;
	public static int styleable77 = 126;
	/**
	 * styleable78 and styleable79 both default to 0 before a short climb to 3.
	 */
	public static int styleable78;
	public static int styleable79;
	public static int styleable80 = 1;
	public static int styleable81 = 2;
	public static int styleable82 = 3;
	public static int styleable83;
	public static int styleable84 = 1;
	public static int styleable85 = 2;
	public static int styleable86 = 3;
	public static int styleable87;
	public static int styleable88 = 1;
	public static int styleable89 = 2;
	public static int styleable90 = 3;
	public static int styleable91 = 4;
	public static int styleable92 = 5;
	public static int styleable93 = 6;
	public static int styleable94 = 7;
	public static int styleable95;
	public static int styleable96 = 1;
	public static int styleable97 = 2;
	public static int styleable98 = 3;
	public static int styleable99 = 4;
	public static int styleable100 = 5;
	public static int styleable101 = 6;
	public static int styleable102 = 7;
	public static int styleable103 = 8;
	/**
	 * This is a two-field stretch of 0 and 1.
	 */
	public static int styleable104;
	public static int styleable105 = 1;
	public static int styleable106;
	public static int styleable107 = 1;
	public static int styleable108 = 2;
	public static int styleable109 = 3;
	public static int styleable110 = 4;
	public static int styleable111 = 5;
	/**
	 * The climb from 0 to 22 has no gaps. Index 22 fits styleableArray21, which has 23 entries,
	 * but not styleableArray11, which has only 22.
	 */
	public static int styleable112;
	public static int styleable113 = 1;
	public static int styleable114 = 2;
	public static int styleable115 = 3;
	public static int styleable116 = 4;
	public static int styleable117 = 5;
	public static int styleable118 = 6;
	public static int styleable119 = 7;
	public static int styleable120 = 8;
	public static int styleable121 = 9;
	public static int styleable122 = 10;
	public static int styleable123 = 11;
	public static int styleable124 = 12;
	public static int styleable125 = 13;
	public static int styleable126 = 14;
	public static int styleable127 = 15;
	public static int styleable128 = 16;
	public static int styleable129 = 17;
	public static int styleable130 = 18;
	public static int styleable131 = 19;
	public static int styleable132 = 20;
	public static int styleable133 = 21;
	public static int styleable134 = 22;
	/**
	 * styleable135 to styleable138 hold 1, 5, 7 and 8, with no 0 field leading them.
	 */
	public static int styleable135 = 1;
	public static int styleable136 = 5;
	public static int styleable137 = 7;
	public static int styleable138 = 8;
	public static int styleable139;
	public static int styleable140 = 2;
	public static int styleable141;
	public static int styleable142 = 1;
	/**
	 * Values rise from 1 to 26 with gaps. Index 26 is the last slot of the 27-entry
	 * styleableArray26.
	 */
	public static int styleable143 = 1;
	public static int styleable144 = 2;
	public static int styleable145 = 5;
	public static int styleable146 = 6;
	public static int styleable147 = 10;
	public static int styleable148 = 11;
	public static int styleable149 = 12;
	public static int styleable150 = 13;
	public static int styleable151 = 16;
	public static int styleable152 = 17;
	public static int styleable153 = 18;
	public static int styleable154 = 19;
	public static int styleable155 = 20;
	public static int styleable156 = 21;
	public static int styleable157 = 23;
	public static int styleable158 = 24;
	public static int styleable159 = 26;
	public static int styleable160;
	public static int styleable161 = 1;
	public static int styleable162 = 2;
	public static int styleable163 = 3;
	public static int styleable164 = 4;
	public static int styleable165;
	public static int styleable166 = 1;
	public static int styleable167 = 2;
	public static int styleable168 = 3;
	public static int styleable169 = 4;
	public static int styleable170 = 5;
	public static int styleable171 = 6;
	public static int styleable172 = 7;
	public static int styleable173 = 8;
	public static int styleable174 = 9;
	public static int styleable175 = 10;
	public static int styleable176 = 11;
	public static int styleable177 = 12;
	public static int styleable178 = 13;
	/**
	 * After 0 to 3 the values skip to 10 through 15, so indices 4 to 9 have no field in this
	 * stretch.
	 */
	public static int styleable179;
	public static int styleable180 = 1;
	public static int styleable181 = 2;
	public static int styleable182 = 3;
	public static int styleable183 = 10;
	public static int styleable184 = 11;
	public static int styleable185 = 12;
	public static int styleable186 = 13;
	public static int styleable187 = 14;
	public static int styleable188 = 15;
	/**
	 * styleable189 is 0, then the values run from 2 to 29 without a gap. 29 is the last slot of
	 * the 30-entry styleableArray30.
	 */
	public static int styleable189;
	public static int styleable190 = 2;
	public static int styleable191 = 3;
	public static int styleable192 = 4;
	public static int styleable193 = 5;
	public static int styleable194 = 6;
	public static int styleable195 = 7;
	public static int styleable196 = 8;
	public static int styleable197 = 9;
	public static int styleable198 = 10;
	public static int styleable199 = 11;
	public static int styleable200 = 12;
	public static int styleable201 = 13;
	public static int styleable202 = 14;
	public static int styleable203 = 15;
	public static int styleable204 = 16;
	public static int styleable205 = 17;
	public static int styleable206 = 18;
	public static int styleable207 = 19;
	public static int styleable208 = 20;
	public static int styleable209 = 21;
	public static int styleable210 = 22;
	public static int styleable211 = 23;
	public static int styleable212 = 24;
	public static int styleable213 = 25;
	public static int styleable214 = 26;
	public static int styleable215 = 27;
	public static int styleable216 = 28;
	public static int styleable217 = 29;
	/**
	 * styleable218 defaults to 0, and styleable219 skips straight to 4.
	 */
	public static int styleable218;
	public static int styleable219 = 4;
	public static int styleable220;
	public static int styleable221 = 1;
	public static int styleable222 = 2;
	/**
	 * The class ends with 0, 1 and 2, the same shape as the stretch just before it.
	 */
	public static int styleable223;
	public static int styleable224 = 1;
	public static int styleable225 = 2;

	/**
	 * styleableArray0 has 29 entries, so its valid indices are 0 to 28. Every non-empty array in
	 * the class keeps its values in strictly increasing order, which java.util.Arrays.binarySearch
	 * requires. An id inserted out of order would break such a lookup.
	 */
	public static int[] styleableArray0 = {2130968651, 2130968658, 2130968659, 2130968882, 2130968883, 2130968884, 2130968885,
			2130968886, 2130968887, 2130968926, 2130968952, 2130968953, 2130968986, 2130969110, 2130969118, 2130969124,
			2130969125, 2130969129, 2130969143, 2130969167, 2130969289, 2130969411, 2130969463, 2130969482, 2130969483,
			2130969599, 2130969603, 2130969728, 2130969742};
	/**
	 * 16842931 appears both here and as the first entry of styleableArray18. Likewise 16842804
	 * opens styleableArray10, styleableArray11 and styleableArray26, so one id can sit at
	 * different indices in different arrays.
	 */
	public static int[] styleableArray1 = {16842931};
	public static int[] styleableArray2 = {16843071};
	/**
	 * styleableArray3 has length 0, so any index, even 0, throws ArrayIndexOutOfBoundsException.
	 */
	public static int[] styleableArray3 = new int[0];
	public static int[] styleableArray4 = {2130968651, 2130968658, 2130968799, 2130969110, 2130969603, 2130969742};
	public static int[] styleableArray5 = {2130969017, 2130969149};
	public static int[] styleableArray6 = {16842994, 2130968721, 2130968724, 2130969277, 2130969278, 2130969407, 2130969543,
			2130969551};
	/**
	 * Also empty, with the same consequence as styleableArray3.
	 */
	public static int[] styleableArray7 = new int[0];
	public static int[] styleableArray8 = {16843033, 2130969569, 2130969725, 2130969726};
	public static int[] styleableArray9 = {16843074, 2130969719, 2130969720, 2130969721};
	public static int[] styleableArray10 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
	public static int[] styleableArray11 = {16842804, 2130968645, 2130968646, 2130968647, 2130968648, 2130968649, 2130968965,
			2130968966, 2130968967, 2130968968, 2130968970, 2130968971, 2130968972, 2130968973, 2130968990, 2130969052,
			2130969088, 2130969097, 2130969194, 2130969270, 2130969652, 2130969701};
	/**
	 * This is the largest array, with 127 entries. Every AttrIds field except attr24 has its value
	 * somewhere in it. For example, attr0 is the entry at index 4, after the two smaller ids and
	 * then 2130968576 and 2130968577.
	 */
	public static int[] styleableArray12 = {16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580,
			2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590,
			2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599,
			2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
			2130968613, 2130968620, 2130968621, 2130968622, 2130968623, 2130968643, 2130968694, 2130968713, 2130968714,
			2130968715, 2130968716, 2130968717, 2130968726, 2130968727, 2130968751, 2130968762, 2130968812, 2130968813,
			2130968814, 2130968816, 2130968817, 2130968818, 2130968819, 2130968844, 2130968846, 2130968868, 2130968897,
			2130968943, 2130968948, 2130968949, 2130968955, 2130968960, 2130968977, 2130968978, 2130968982, 2130968983,
			2130968985, 2130969124, 2130969141, 2130969273, 2130969274, 2130969275, 2130969276, 2130969279, 2130969280,
			2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969439, 2130969440,
			2130969441, 2130969462, 2130969464, 2130969487, 2130969489, 2130969490, 2130969491, 2130969510, 2130969515,
			2130969517, 2130969518, 2130969562, 2130969563, 2130969615, 2130969675, 2130969677, 2130969678, 2130969679,
			2130969681, 2130969682, 2130969683, 2130969684, 2130969690, 2130969691, 2130969745, 2130969746, 2130969748,
			2130969749, 2130969794, 2130969804, 2130969805, 2130969806, 2130969807, 2130969808, 2130969809, 2130969810,
			2130969811, 2130969812, 2130969813};
	/**
	 * A single entry, so only index 0 is valid.
	 */
	public static int[] styleableArray13 = {2130968627};
	public static int[] styleableArray14 = {16843016, 2130968748, 2130968749, 2130968750};
	public static int[] styleableArray15 = {16843015, 2130968718, 2130968728, 2130968729};
	public static int[] styleableArray16 = {2130968640, 2130968641, 2130968677, 2130968811, 2130968969, 2130969104, 2130969561,
			2130969704};
	public static int[] styleableArray17 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968953, 2130968958, 2130969353,
			2130969538};
	public static int[] styleableArray18 = {16842931, 16842996, 16842997, 16843137};
	public static int[] styleableArray19 = {16843436, 16843437};
	public static int[] styleableArray20 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
	/**
	 * Holds 23 entries, 13 smaller ids followed by 10 larger ones.
	 */
	public static int[] styleableArray21 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
			16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968611, 2130968629, 2130968881,
			2130969136, 2130969137, 2130969419, 2130969536, 2130969751};
	public static int[] styleableArray22 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969479,
			2130969593};
	public static int[] styleableArray23 = {16843126, 16843465, 2130969429};
	public static int[] styleableArray24 = {2130969579};
	public static int[] styleableArray25 = {2130969431, 2130969437};
	/**
	 * Holds 27 entries, so its indices run from 0 to 26.
	 */
	public static int[] styleableArray26 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968633,
			2130968634, 2130968644, 2130968792, 2130968873, 2130968935, 2130969106, 2130969109, 2130969117, 2130969138,
			2130969200, 2130969484, 2130969485, 2130969507, 2130969508, 2130969509, 2130969598, 2130969607, 2130969787,
			2130969796};
	public static int[] styleableArray27 = {16842930, 16843126, 16843131, 16843362, 2130969463};
	public static int[] styleableArray28 = {16843044, 16843045, 16843074, 2130969542, 2130969568, 2130969611, 2130969612, 2130969616,
			2130969713, 2130969714, 2130969715, 2130969756, 2130969766, 2130969767};
	public static int[] styleableArray29 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
			16843108, 16843692, 16844165, 2130969088, 2130969097, 2130969652, 2130969701};
	/**
	 * Holds 30 entries, the second-largest array, so its indices run from 0 to 29.
	 */
	public static int[] styleableArray30 = {16842927, 16843072, 2130968719, 2130968800, 2130968801, 2130968882, 2130968883,
			2130968884, 2130968885, 2130968886, 2130968887, 2130969289, 2130969291, 2130969346, 2130969354, 2130969408,
			2130969409, 2130969463, 2130969599, 2130969601, 2130969602, 2130969728, 2130969732, 2130969733, 2130969734,
			2130969735, 2130969736, 2130969737, 2130969739, 2130969740};
	public static int[] styleableArray31 = {16842752, 16842970, 2130969433, 2130969436, 2130969703};
	public static int[] styleableArray32 = {16842964, 2130968660, 2130968661};
	/**
	 * Three entries, so its indices run from 0 to 2.
	 */
	public static int[] styleableArray33 = {16842960, 16842994, 16842995};

    }
