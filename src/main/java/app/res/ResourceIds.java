/*
 * Holds sets of attribute ids as int arrays, plus int constants that give where a given id sits
 * inside one of those sets. A caller pairs an array with an index constant that has the same name
 * prefix. For example, ATTRS_0101000E_7F03042F[ATTRS_0101000E_7F03042F_INDEX_4] reads 2130904100.
 * Nothing is computed at run time: every member is static final, and the only state is the arrays
 * built when the class is initialized. The index constants of different sets are interleaved
 * rather than grouped, so they are found by searching for a prefix.
 */
package app.res;

/**
 * Attribute id sets and, for each set, the position of an attribute within it.
 * A set is named by its first and last attribute id in hex, plus its size where
 * those two alone are shared by another set.
 */
public abstract class ResourceIds {
    /**
     * Index constants are compile-time constants, so javac copies their values into any class that
     * reads them; after one changes, every user must be recompiled or it keeps the old position.
     * Each constant here holds the number that follows INDEX_. For example,
     * ATTRS_7F03003E_7F030564_INDEX_10 is 10 and picks the eleventh id of that 28-id set,
     * 2130903133.
     */
    public static final int ATTRS_7F03003E_7F030564_INDEX_10 = 10;
    public static final int ATTRS_01010034_7F0304FB_INDEX_4 = 4;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_5 = 5;
    public static final int ATTRS_7F03018F_7F030475_INDEX_1 = 1;
    /**
     * The trailing _10 keeps this set apart from ATTRS_0101011F_7F03042F_8: both run from
     * 0x0101011F to 0x7F03042F, and the number is the set's size, ten ids against eight. Mixing
     * the two gives a different attribute even when the index is in range. Position 4 is
     * 2130903122 in the ten-id set but 2130903148 in the eight-id set.
     */
    public static final int ATTRS_0101011F_7F03042F_10_INDEX_0 = 0;
    public static final int ATTRS_0101000E_7F030487_INDEX_7 = 7;
    /**
     * Positions in ATTRS_0101000E_7F030487 run from 0 to 74, because that array holds 75 ids, the
     * most of any set here. INDEX_7 selects 2130903170, the first id at or above 0x7F000000 in
     * that set. INDEX_59 selects 2130904041.
     */
    public static final int ATTRS_0101000E_7F030487_INDEX_59 = 59;
    public static final int ATTRS_7F03003E_7F030564_INDEX_11 = 11;
    public static final int ATTRS_01010034_7F0304FB_INDEX_5 = 5;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_6 = 6;
    /**
     * In a one-id set the first and last ids in the name are the same, here 2130903146, which is
     * 0x7F03006A. So 0 is the only valid position, and any other index into that array throws
     * ArrayIndexOutOfBoundsException. ATTRS_7F03006A_7F03006B starts with the same id and is told
     * apart by its last id rather than by a size suffix.
     */
    public static final int ATTRS_7F03006A_7F03006A_INDEX_0 = 0;
    /**
     * Constants cover positions 0, 2, 4 and 7 of the eight-id ATTRS_0101000E_7F03044E. Read
     * through that array, they give 16842766, 2130903226, 2130904097 and 2130904142.
     */
    public static final int ATTRS_0101000E_7F03044E_INDEX_0 = 0;
    public static final int ATTRS_0101011F_7F03042F_10_INDEX_1 = 1;
    public static final int ATTRS_0101000E_7F030487_INDEX_8 = 8;
    public static final int ATTRS_0101000E_7F030487_INDEX_60 = 60;
    public static final int ATTRS_7F03003E_7F030564_INDEX_12 = 12;
    public static final int ATTRS_01010034_7F0304FB_INDEX_6 = 6;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_7 = 7;
    public static final int ATTRS_0101000E_7F03044E_INDEX_2 = 2;
    public static final int ATTRS_0101011F_7F03042F_10_INDEX_2 = 2;
    public static final int ATTRS_0101000E_7F030487_INDEX_9 = 9;
    public static final int ATTRS_0101000E_7F030487_INDEX_61 = 61;
    public static final int ATTRS_7F03003E_7F030564_INDEX_13 = 13;
    public static final int ATTRS_01010034_7F0304FB_INDEX_7 = 7;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_8 = 8;
    public static final int ATTRS_0101000E_7F03044E_INDEX_4 = 4;
    /**
     * Indices 0 to 4 span the whole five-id ATTRS_010104B6_7F030313. Its id 16844159 also occurs
     * in ATTRS_01010034_7F030313, but at position 2 here and position 1 there, so an index is
     * meaningful only with the set named in its prefix.
     */
    public static final int ATTRS_010104B6_7F030313_INDEX_0 = 0;
    public static final int ATTRS_0101011F_7F03042F_10_INDEX_3 = 3;
    public static final int ATTRS_0101000E_7F030487_INDEX_10 = 10;
    public static final int ATTRS_0101000E_7F030487_INDEX_62 = 62;
    public static final int ATTRS_7F03003E_7F030564_INDEX_14 = 14;
    public static final int ATTRS_01010034_7F0304FB_INDEX_8 = 8;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_9 = 9;
    public static final int ATTRS_0101000E_7F03044E_INDEX_7 = 7;
    public static final int ATTRS_010104B6_7F030313_INDEX_1 = 1;
    public static final int ATTRS_0101011F_7F03042F_10_INDEX_4 = 4;
    public static final int ATTRS_0101000E_7F030487_INDEX_11 = 11;
    public static final int ATTRS_0101000E_7F030487_INDEX_65 = 65;
    public static final int ATTRS_7F03003E_7F030564_INDEX_15 = 15;
    public static final int ATTRS_01010034_7F0304FB_INDEX_9 = 9;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_10 = 10;
    /**
     * The three-id set ATTRS_01010109_7F030243 is fully covered by positions 0, 1 and 2. Its last
     * id, 2130903619, is 0x7F030243.
     */
    public static final int ATTRS_01010109_7F030243_INDEX_0 = 0;
    public static final int ATTRS_010104B6_7F030313_INDEX_2 = 2;
    public static final int ATTRS_0101011F_7F03042F_10_INDEX_5 = 5;
    public static final int ATTRS_0101000E_7F030487_INDEX_12 = 12;
    public static final int ATTRS_0101000E_7F030487_INDEX_66 = 66;
    public static final int ATTRS_7F03003E_7F030564_INDEX_16 = 16;
    public static final int ATTRS_01010034_7F0304FB_INDEX_10 = 10;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_11 = 11;
    public static final int ATTRS_01010109_7F030243_INDEX_1 = 1;
    /**
     * The constants for the eleven-id ATTRS_0101020D_7F030585 start at 1 and skip 6. So position
     * 0, which holds 16843277, and position 6, which holds 2130903999, have no named index.
     */
    public static final int ATTRS_0101020D_7F030585_INDEX_1 = 1;
    public static final int ATTRS_010104B6_7F030313_INDEX_3 = 3;
    public static final int ATTRS_0101011F_7F03042F_10_INDEX_6 = 6;
    public static final int ATTRS_0101000E_7F030487_INDEX_13 = 13;
    public static final int ATTRS_0101000E_7F030487_INDEX_67 = 67;
    public static final int ATTRS_7F03003E_7F030564_INDEX_17 = 17;
    public static final int ATTRS_01010034_7F0304FB_INDEX_11 = 11;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_12 = 12;
    public static final int ATTRS_01010109_7F030243_INDEX_2 = 2;
    public static final int ATTRS_0101020D_7F030585_INDEX_2 = 2;
    public static final int ATTRS_010104B6_7F030313_INDEX_4 = 4;
    public static final int ATTRS_0101011F_7F03042F_10_INDEX_7 = 7;
    public static final int ATTRS_0101000E_7F030487_INDEX_14 = 14;
    public static final int ATTRS_0101000E_7F030487_INDEX_68 = 68;
    public static final int ATTRS_7F03003E_7F030564_INDEX_18 = 18;
    public static final int ATTRS_01010034_7F0304FB_INDEX_12 = 12;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_13 = 13;
    public static final int ATTRS_0101020D_7F030585_INDEX_3 = 3;
    public static final int ATTRS_0101011F_7F03042F_10_INDEX_8 = 8;
    public static final int ATTRS_0101000E_7F030487_INDEX_15 = 15;
    public static final int ATTRS_0101000E_7F030487_INDEX_69 = 69;
    public static final int ATTRS_7F03003E_7F030564_INDEX_19 = 19;
    public static final int ATTRS_01010034_7F0304FB_INDEX_13 = 13;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_14 = 14;
    public static final int ATTRS_0101020D_7F030585_INDEX_4 = 4;
    /**
     * This three-id set ends on the same id as ATTRS_010104B6_7F030313, which is 2130903827 or
     * 0x7F030313. It is told apart by its first id, 0x01010034 or 16842804. Its INDEX_2 reaches
     * that shared last id, which is INDEX_4 in the other set.
     */
    public static final int ATTRS_01010034_7F030313_INDEX_0 = 0;
    public static final int ATTRS_0101011F_7F03042F_10_INDEX_9 = 9;
    public static final int ATTRS_0101000E_7F030487_INDEX_16 = 16;
    public static final int ATTRS_0101000E_7F030487_INDEX_70 = 70;
    public static final int ATTRS_7F03003E_7F030564_INDEX_20 = 20;
    public static final int ATTRS_01010034_7F0304FB_INDEX_14 = 14;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_15 = 15;
    public static final int ATTRS_0101020D_7F030585_INDEX_5 = 5;
    public static final int ATTRS_01010034_7F030313_INDEX_1 = 1;
    public static final int ATTRS_0101000E_7F030487_INDEX_17 = 17;
    public static final int ATTRS_0101000E_7F030487_INDEX_71 = 71;
    public static final int ATTRS_7F03003E_7F030564_INDEX_21 = 21;
    public static final int ATTRS_01010034_7F0304FB_INDEX_15 = 15;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_16 = 16;
    public static final int ATTRS_0101020D_7F030585_INDEX_7 = 7;
    public static final int ATTRS_01010034_7F030313_INDEX_2 = 2;
    /**
     * The one-id set ATTRS_7F030578_7F030578 holds only 2130904440, so 0 is its only position.
     */
    public static final int ATTRS_7F030578_7F030578_INDEX_0 = 0;
    public static final int ATTRS_0101000E_7F030487_INDEX_18 = 18;
    public static final int ATTRS_0101000E_7F030487_INDEX_72 = 72;
    public static final int ATTRS_7F03003E_7F030564_INDEX_22 = 22;
    public static final int ATTRS_01010034_7F0304FB_INDEX_16 = 16;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_17 = 17;
    public static final int ATTRS_0101020D_7F030585_INDEX_8 = 8;
    public static final int ATTRS_0101000E_7F030487_INDEX_19 = 19;
    public static final int ATTRS_0101000E_7F030487_INDEX_73 = 73;
    public static final int ATTRS_7F03003E_7F030564_INDEX_23 = 23;
    public static final int ATTRS_01010034_7F0304FB_INDEX_17 = 17;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_18 = 18;
    public static final int ATTRS_0101020D_7F030585_INDEX_9 = 9;
    public static final int ATTRS_0101000E_7F030487_INDEX_20 = 20;
    public static final int ATTRS_0101000E_7F030487_INDEX_74 = 74;
    public static final int ATTRS_7F03003E_7F030564_INDEX_24 = 24;
    public static final int ATTRS_01010034_7F0304FB_INDEX_18 = 18;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_19 = 19;
    /**
     * Positions 0 to 6 cover the seven-id ATTRS_01010220_7F03044B completely. Its two low ids come
     * first, so INDEX_2 is the first position holding an id from the 0x7F03 range, 2130903482.
     */
    public static final int ATTRS_01010220_7F03044B_INDEX_0 = 0;
    public static final int ATTRS_0101020D_7F030585_INDEX_10 = 10;
    /**
     * The five-id ATTRS_7F030327_7F03051F is covered by positions 0 to 4, with its last id
     * 2130904351 at INDEX_4.
     */
    public static final int ATTRS_7F030327_7F03051F_INDEX_0 = 0;
    public static final int ATTRS_0101000E_7F030487_INDEX_21 = 21;
    public static final int ATTRS_7F03003E_7F030564_INDEX_25 = 25;
    public static final int ATTRS_01010034_7F0304FB_INDEX_19 = 19;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_20 = 20;
    public static final int ATTRS_01010220_7F03044B_INDEX_1 = 1;
    public static final int ATTRS_7F030327_7F03051F_INDEX_1 = 1;
    /**
     * The 27-id ATTRS_7F03048E_7F0304AA is consecutive only up to INDEX_21, which is 2130904227.
     * INDEX_22 reads 2130904229 because 2130904228 is not in the set, and more gaps follow. So an
     * id cannot be worked out as the first id plus the position; read it through the array.
     */
    public static final int ATTRS_7F03048E_7F0304AA_INDEX_0 = 0;
    public static final int ATTRS_0101000E_7F030487_INDEX_22 = 22;
    /**
     * The three-id ATTRS_01010034_7F0301D2 opens with 16842804, like every set named from
     * 0x01010034. Its other two ids are 2130903505 and 2130903506.
     */
    public static final int ATTRS_01010034_7F0301D2_INDEX_0 = 0;
    public static final int ATTRS_7F03003E_7F030564_INDEX_26 = 26;
    public static final int ATTRS_01010034_7F0304FB_INDEX_20 = 20;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_21 = 21;
    public static final int ATTRS_01010220_7F03044B_INDEX_2 = 2;
    /**
     * Positions 0 to 9 cover the ten-id ATTRS_010101B7_7F0302A6. Its first four ids, 16843191 to
     * 16843194, also sit at positions 2 to 5 of ATTRS_010100D4_7F03052E, so the two sets need
     * their own index constants for the same ids.
     */
    public static final int ATTRS_010101B7_7F0302A6_INDEX_0 = 0;
    public static final int ATTRS_7F030327_7F03051F_INDEX_2 = 2;
    public static final int ATTRS_7F03048E_7F0304AA_INDEX_1 = 1;
    public static final int ATTRS_0101000E_7F030487_INDEX_23 = 23;
    public static final int ATTRS_01010034_7F0301D2_INDEX_1 = 1;
    public static final int ATTRS_7F03003E_7F030564_INDEX_27 = 27;
    public static final int ATTRS_01010034_7F0304FB_INDEX_21 = 21;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_22 = 22;
    public static final int ATTRS_01010220_7F03044B_INDEX_3 = 3;
    public static final int ATTRS_010101B7_7F0302A6_INDEX_1 = 1;
    public static final int ATTRS_7F030327_7F03051F_INDEX_3 = 3;
    public static final int ATTRS_7F03048E_7F0304AA_INDEX_2 = 2;
    public static final int ATTRS_0101000E_7F030487_INDEX_24 = 24;
    public static final int ATTRS_01010034_7F0301D2_INDEX_2 = 2;
    public static final int ATTRS_01010034_7F0304FB_INDEX_22 = 22;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_23 = 23;
    public static final int ATTRS_01010220_7F03044B_INDEX_4 = 4;
    public static final int ATTRS_010101B7_7F0302A6_INDEX_2 = 2;
    public static final int ATTRS_7F030327_7F03051F_INDEX_4 = 4;
    public static final int ATTRS_7F03048E_7F0304AA_INDEX_3 = 3;
    public static final int ATTRS_0101000E_7F030487_INDEX_25 = 25;
    public static final int ATTRS_01010034_7F0304FB_INDEX_23 = 23;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_24 = 24;
    public static final int ATTRS_01010220_7F03044B_INDEX_5 = 5;
    public static final int ATTRS_010101B7_7F0302A6_INDEX_3 = 3;
    public static final int ATTRS_7F03048E_7F0304AA_INDEX_4 = 4;
    public static final int ATTRS_0101000E_7F030487_INDEX_26 = 26;
    public static final int ATTRS_01010034_7F0304FB_INDEX_24 = 24;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_25 = 25;
    public static final int ATTRS_01010220_7F03044B_INDEX_6 = 6;
    public static final int ATTRS_010101B7_7F0302A6_INDEX_4 = 4;
    public static final int ATTRS_7F03048E_7F0304AA_INDEX_5 = 5;
    public static final int ATTRS_0101000E_7F030487_INDEX_27 = 27;
    public static final int ATTRS_01010034_7F0304FB_INDEX_25 = 25;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_26 = 26;
    public static final int ATTRS_010101B7_7F0302A6_INDEX_5 = 5;
    public static final int ATTRS_7F03048E_7F0304AA_INDEX_6 = 6;
    public static final int ATTRS_0101000E_7F030487_INDEX_28 = 28;
    /**
     * The 25-id ATTRS_0101011F_7F03043B has constants for positions 0 to 22 and 24. INDEX_24 reads
     * the last id, 2130904123, which is 0x7F03043B.
     */
    public static final int ATTRS_0101011F_7F03043B_INDEX_0 = 0;
    public static final int ATTRS_01010034_7F0304FB_INDEX_26 = 26;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_27 = 27;
    /**
     * Constants for the 24-id ATTRS_010100D4_7F03052E run from 0 to 19 and then 21 to 23. Position
     * 20 has no named index here.
     */
    public static final int ATTRS_010100D4_7F03052E_INDEX_0 = 0;
    public static final int ATTRS_010101B7_7F0302A6_INDEX_6 = 6;
    public static final int ATTRS_7F03048E_7F0304AA_INDEX_7 = 7;
    public static final int ATTRS_0101000E_7F030487_INDEX_29 = 29;
    public static final int ATTRS_0101011F_7F03043B_INDEX_1 = 1;
    public static final int ATTRS_01010034_7F0304FB_INDEX_27 = 27;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_28 = 28;
    public static final int ATTRS_010100D4_7F03052E_INDEX_1 = 1;
    public static final int ATTRS_010101B7_7F0302A6_INDEX_7 = 7;
    public static final int ATTRS_7F03048E_7F0304AA_INDEX_8 = 8;
    public static final int ATTRS_0101000E_7F030487_INDEX_30 = 30;
    public static final int ATTRS_0101011F_7F03043B_INDEX_2 = 2;
    public static final int ATTRS_01010034_7F0304FB_INDEX_28 = 28;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_29 = 29;
    public static final int ATTRS_010100D4_7F03052E_INDEX_2 = 2;
    public static final int ATTRS_010101B7_7F0302A6_INDEX_8 = 8;
    /**
     * The one-id set ATTRS_7F03034E_7F03034E holds 2130903886. The same id is at position 1 of
     * ATTRS_7F0300E4_7F030422.
     */
    public static final int ATTRS_7F03034E_7F03034E_INDEX_0 = 0;
    public static final int ATTRS_7F03048E_7F0304AA_INDEX_9 = 9;
    public static final int ATTRS_0101000E_7F030487_INDEX_31 = 31;
    public static final int ATTRS_0101011F_7F03043B_INDEX_3 = 3;
    public static final int ATTRS_01010034_7F0304FB_INDEX_29 = 29;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_30 = 30;
    public static final int ATTRS_010100D4_7F03052E_INDEX_3 = 3;
    public static final int ATTRS_010101B7_7F0302A6_INDEX_9 = 9;
    public static final int ATTRS_7F03048E_7F0304AA_INDEX_10 = 10;
    public static final int ATTRS_0101000E_7F030487_INDEX_32 = 32;
    public static final int ATTRS_0101011F_7F03043B_INDEX_4 = 4;
    public static final int ATTRS_01010034_7F0304FB_INDEX_30 = 30;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_31 = 31;
    public static final int ATTRS_010100D4_7F03052E_INDEX_4 = 4;
    public static final int ATTRS_7F03048E_7F0304AA_INDEX_11 = 11;
    public static final int ATTRS_0101000E_7F030487_INDEX_33 = 33;
    /**
     * ATTRS_010100D4_7F030473 starts with the same id as ATTRS_010100D4_7F03052E, 16842964, and
     * the two are told apart by their last ids. Positions 0 to 8 cover all nine of its ids.
     */
    public static final int ATTRS_010100D4_7F030473_INDEX_0 = 0;
    public static final int ATTRS_0101011F_7F03043B_INDEX_5 = 5;
    public static final int ATTRS_01010034_7F0304FB_INDEX_31 = 31;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_32 = 32;
    public static final int ATTRS_010100D4_7F03052E_INDEX_5 = 5;
    public static final int ATTRS_7F03048E_7F0304AA_INDEX_12 = 12;
    public static final int ATTRS_0101000E_7F030487_INDEX_34 = 34;
    public static final int ATTRS_010100D4_7F030473_INDEX_1 = 1;
    public static final int ATTRS_0101011F_7F03043B_INDEX_6 = 6;
    public static final int ATTRS_01010034_7F0304FB_INDEX_32 = 32;
    public static final int ATTRS_010100D4_7F03052E_INDEX_6 = 6;
    /**
     * The constants for the eleven-id ATTRS_01010107_7F030561 skip position 5. Its last id,
     * 2130904417, ends three sets: it is INDEX_10 here, INDEX_1 of ATTRS_7F03009E_7F030561, and
     * position 0 of ATTRS_7F030561_7F030561.
     */
    public static final int ATTRS_01010107_7F030561_INDEX_0 = 0;
    /**
     * The one-id set ATTRS_7F030072_7F030072 holds only 2130903154.
     */
    public static final int ATTRS_7F030072_7F030072_INDEX_0 = 0;
    public static final int ATTRS_7F03048E_7F0304AA_INDEX_13 = 13;
    public static final int ATTRS_0101000E_7F030487_INDEX_35 = 35;
    public static final int ATTRS_010100D4_7F030473_INDEX_2 = 2;
    public static final int ATTRS_0101011F_7F03043B_INDEX_7 = 7;
    public static final int ATTRS_01010034_7F0304FB_INDEX_33 = 33;
    /**
     * ATTRS_7F0302BD_7F0302BE holds two consecutive ids, 2130903741 and 2130903742, at positions 0
     * and 1.
     */
    public static final int ATTRS_7F0302BD_7F0302BE_INDEX_0 = 0;
    public static final int ATTRS_010100D4_7F03052E_INDEX_7 = 7;
    public static final int ATTRS_01010107_7F030561_INDEX_1 = 1;
    public static final int ATTRS_7F03048E_7F0304AA_INDEX_14 = 14;
    public static final int ATTRS_0101000E_7F030487_INDEX_36 = 36;
    public static final int ATTRS_010100D4_7F030473_INDEX_3 = 3;
    public static final int ATTRS_0101011F_7F03043B_INDEX_8 = 8;
    public static final int ATTRS_01010034_7F0304FB_INDEX_34 = 34;
    public static final int ATTRS_7F0302BD_7F0302BE_INDEX_1 = 1;
    public static final int ATTRS_010100D4_7F03052E_INDEX_8 = 8;
    public static final int ATTRS_01010107_7F030561_INDEX_2 = 2;
    public static final int ATTRS_7F03048E_7F0304AA_INDEX_15 = 15;
    public static final int ATTRS_0101000E_7F030487_INDEX_37 = 37;
    public static final int ATTRS_010100D4_7F030473_INDEX_4 = 4;
    public static final int ATTRS_0101011F_7F03043B_INDEX_9 = 9;
    public static final int ATTRS_01010034_7F0304FB_INDEX_35 = 35;
    public static final int ATTRS_010100D4_7F03052E_INDEX_9 = 9;
    public static final int ATTRS_01010107_7F030561_INDEX_3 = 3;
    public static final int ATTRS_7F03048E_7F0304AA_INDEX_16 = 16;
    public static final int ATTRS_0101000E_7F030487_INDEX_38 = 38;
    public static final int ATTRS_010100D4_7F030473_INDEX_5 = 5;
    public static final int ATTRS_0101011F_7F03043B_INDEX_10 = 10;
    public static final int ATTRS_01010034_7F0304FB_INDEX_36 = 36;
    public static final int ATTRS_010100D4_7F03052E_INDEX_10 = 10;
    public static final int ATTRS_01010107_7F030561_INDEX_4 = 4;
    /**
     * Positions 0 to 9 cover the ten-id ATTRS_7F03016F_7F030179. INDEX_4 reads 2130903411, and
     * INDEX_5 reads 2130903413 because 2130903412 is not in this set.
     */
    public static final int ATTRS_7F03016F_7F030179_INDEX_0 = 0;
    public static final int ATTRS_7F03048E_7F0304AA_INDEX_17 = 17;
    public static final int ATTRS_0101000E_7F030487_INDEX_39 = 39;
    public static final int ATTRS_010100D4_7F030473_INDEX_6 = 6;
    public static final int ATTRS_0101011F_7F03043B_INDEX_11 = 11;
    public static final int ATTRS_01010034_7F0304FB_INDEX_37 = 37;
    public static final int ATTRS_010100D4_7F03052E_INDEX_11 = 11;
    public static final int ATTRS_01010107_7F030561_INDEX_6 = 6;
    public static final int ATTRS_7F03016F_7F030179_INDEX_1 = 1;
    public static final int ATTRS_7F03048E_7F0304AA_INDEX_18 = 18;
    public static final int ATTRS_0101000E_7F030487_INDEX_40 = 40;
    public static final int ATTRS_010100D4_7F030473_INDEX_7 = 7;
    public static final int ATTRS_0101011F_7F03043B_INDEX_12 = 12;
    public static final int ATTRS_01010034_7F0304FB_INDEX_39 = 39;
    /**
     * ATTRS_7F03006A_7F03006B shares its position-0 id, 2130903146, with the one-id
     * ATTRS_7F03006A_7F03006A.
     */
    public static final int ATTRS_7F03006A_7F03006B_INDEX_0 = 0;
    public static final int ATTRS_010100D4_7F03052E_INDEX_12 = 12;
    public static final int ATTRS_01010107_7F030561_INDEX_7 = 7;
    public static final int ATTRS_7F03016F_7F030179_INDEX_2 = 2;
    public static final int ATTRS_7F03048E_7F0304AA_INDEX_19 = 19;
    public static final int ATTRS_0101000E_7F030487_INDEX_41 = 41;
    public static final int ATTRS_010100D4_7F030473_INDEX_8 = 8;
    public static final int ATTRS_0101011F_7F03043B_INDEX_13 = 13;
    public static final int ATTRS_01010034_7F0304FB_INDEX_40 = 40;
    public static final int ATTRS_7F03006A_7F03006B_INDEX_1 = 1;
    public static final int ATTRS_010100D4_7F03052E_INDEX_13 = 13;
    public static final int ATTRS_01010107_7F030561_INDEX_8 = 8;
    public static final int ATTRS_7F03016F_7F030179_INDEX_3 = 3;
    public static final int ATTRS_7F03048E_7F0304AA_INDEX_20 = 20;
    public static final int ATTRS_0101000E_7F030487_INDEX_42 = 42;
    public static final int ATTRS_0101011F_7F03043B_INDEX_14 = 14;
    public static final int ATTRS_01010034_7F0304FB_INDEX_41 = 41;
    public static final int ATTRS_010100D4_7F03052E_INDEX_14 = 14;
    public static final int ATTRS_01010107_7F030561_INDEX_9 = 9;
    public static final int ATTRS_7F03016F_7F030179_INDEX_4 = 4;
    public static final int ATTRS_7F03048E_7F0304AA_INDEX_21 = 21;
    public static final int ATTRS_0101000E_7F030487_INDEX_43 = 43;
    public static final int ATTRS_0101011F_7F03043B_INDEX_15 = 15;
    /**
     * Five sets are named from 0x0101000E, and each begins with 16842766 at position 0. For the
     * 17-id ATTRS_0101000E_7F03055E, constants cover 0 to 12, 15 and 16. INDEX_16 reads the last
     * id, 2130904414, which is 0x7F03055E.
     */
    public static final int ATTRS_0101000E_7F03055E_INDEX_0 = 0;
    public static final int ATTRS_010100D4_7F03052E_INDEX_15 = 15;
    public static final int ATTRS_01010107_7F030561_INDEX_10 = 10;
    public static final int ATTRS_7F03016F_7F030179_INDEX_5 = 5;
    public static final int ATTRS_7F03048E_7F0304AA_INDEX_22 = 22;
    public static final int ATTRS_0101000E_7F030487_INDEX_44 = 44;
    /**
     * ATTRS_7F03030A_7F03030C holds three consecutive ids, 2130903818 to 2130903820, at positions
     * 0 to 2.
     */
    public static final int ATTRS_7F03030A_7F03030C_INDEX_0 = 0;
    public static final int ATTRS_0101011F_7F03043B_INDEX_16 = 16;
    public static final int ATTRS_0101000E_7F03055E_INDEX_1 = 1;
    public static final int ATTRS_010100D4_7F03052E_INDEX_16 = 16;
    public static final int ATTRS_7F03016F_7F030179_INDEX_6 = 6;
    public static final int ATTRS_7F03048E_7F0304AA_INDEX_23 = 23;
    public static final int ATTRS_0101000E_7F030487_INDEX_45 = 45;
    public static final int ATTRS_7F03030A_7F03030C_INDEX_1 = 1;
    public static final int ATTRS_0101011F_7F03043B_INDEX_17 = 17;
    public static final int ATTRS_0101000E_7F03055E_INDEX_2 = 2;
    public static final int ATTRS_010100D4_7F03052E_INDEX_17 = 17;
    public static final int ATTRS_7F03016F_7F030179_INDEX_7 = 7;
    public static final int ATTRS_7F03048E_7F0304AA_INDEX_24 = 24;
    public static final int ATTRS_0101000E_7F030487_INDEX_46 = 46;
    public static final int ATTRS_7F03030A_7F03030C_INDEX_2 = 2;
    public static final int ATTRS_0101011F_7F03043B_INDEX_18 = 18;
    /**
     * A set name gives bounds, not size. ATTRS_7F0300E3_7F0300E6 spans 0xE3 to 0xE6 but holds only
     * 2130903267 and 2130903270, so its only positions are 0 and 1.
     */
    public static final int ATTRS_7F0300E3_7F0300E6_INDEX_0 = 0;
    public static final int ATTRS_0101000E_7F03055E_INDEX_3 = 3;
    public static final int ATTRS_010100D4_7F03052E_INDEX_18 = 18;
    /**
     * The constants for the five-id ATTRS_7F0301A1_7F0302B4 cover positions 0 to 3. Position 4
     * holds 2130903732.
     */
    public static final int ATTRS_7F0301A1_7F0302B4_INDEX_0 = 0;
    public static final int ATTRS_7F03016F_7F030179_INDEX_8 = 8;
    public static final int ATTRS_7F03048E_7F0304AA_INDEX_25 = 25;
    public static final int ATTRS_0101000E_7F030487_INDEX_47 = 47;
    public static final int ATTRS_0101011F_7F03043B_INDEX_19 = 19;
    public static final int ATTRS_7F0300E3_7F0300E6_INDEX_1 = 1;
    public static final int ATTRS_0101000E_7F03055E_INDEX_4 = 4;
    public static final int ATTRS_010100D4_7F03052E_INDEX_19 = 19;
    public static final int ATTRS_7F0301A1_7F0302B4_INDEX_1 = 1;
    public static final int ATTRS_7F03016F_7F030179_INDEX_9 = 9;
    public static final int ATTRS_7F03048E_7F0304AA_INDEX_26 = 26;
    public static final int ATTRS_0101000E_7F030487_INDEX_48 = 48;
    /**
     * Every position of the 28-id ATTRS_7F03003E_7F030564 has a constant, although they are
     * scattered: 0 to 9 from here on and 10 to 27 earlier. Id 2130903130 is absent from that set,
     * so INDEX_7 reads 2130903129 and INDEX_8 reads 2130903131.
     */
    public static final int ATTRS_7F03003E_7F030564_INDEX_0 = 0;
    public static final int ATTRS_0101011F_7F03043B_INDEX_20 = 20;
    public static final int ATTRS_0101000E_7F03055E_INDEX_5 = 5;
    public static final int ATTRS_010100D4_7F03052E_INDEX_21 = 21;
    public static final int ATTRS_7F0301A1_7F0302B4_INDEX_2 = 2;
    public static final int ATTRS_0101000E_7F030487_INDEX_49 = 49;
    public static final int ATTRS_7F03003E_7F030564_INDEX_1 = 1;
    public static final int ATTRS_0101011F_7F03043B_INDEX_21 = 21;
    /**
     * ATTRS_7F0300E4_7F030422 has three ids: 2130903268, 2130903886 and 2130904098.
     */
    public static final int ATTRS_7F0300E4_7F030422_INDEX_0 = 0;
    public static final int ATTRS_0101000E_7F03055E_INDEX_6 = 6;
    public static final int ATTRS_010100D4_7F03052E_INDEX_22 = 22;
    public static final int ATTRS_7F0301A1_7F0302B4_INDEX_3 = 3;
    /**
     * The one-id set ATTRS_7F0304F1_7F0304F1 holds only 2130904305.
     */
    public static final int ATTRS_7F0304F1_7F0304F1_INDEX_0 = 0;
    public static final int ATTRS_0101000E_7F030487_INDEX_50 = 50;
    public static final int ATTRS_7F03003E_7F030564_INDEX_2 = 2;
    public static final int ATTRS_0101011F_7F03043B_INDEX_22 = 22;
    public static final int ATTRS_7F0300E4_7F030422_INDEX_1 = 1;
    public static final int ATTRS_0101000E_7F03055E_INDEX_7 = 7;
    public static final int ATTRS_010100D4_7F03052E_INDEX_23 = 23;
    /**
     * These constants cover positions 2 to 6 of the eight-id ATTRS_0101011F_7F03042F_8. INDEX_2
     * reads 16843840, the last id below the 0x7F03 range, and INDEX_3 reads 2130903122.
     */
    public static final int ATTRS_0101011F_7F03042F_8_INDEX_2 = 2;
    public static final int ATTRS_0101000E_7F030487_INDEX_51 = 51;
    public static final int ATTRS_7F03003E_7F030564_INDEX_3 = 3;
    public static final int ATTRS_0101011F_7F03043B_INDEX_24 = 24;
    public static final int ATTRS_7F0300E4_7F030422_INDEX_2 = 2;
    public static final int ATTRS_0101000E_7F03055E_INDEX_8 = 8;
    /**
     * ATTRS_7F03009E_7F030561 holds 2130903198 and 2130904417. Both ids also sit in
     * ATTRS_01010107_7F030561, at positions 5 and 10.
     */
    public static final int ATTRS_7F03009E_7F030561_INDEX_0 = 0;
    public static final int ATTRS_0101011F_7F03042F_8_INDEX_3 = 3;
    public static final int ATTRS_0101000E_7F030487_INDEX_0 = 0;
    public static final int ATTRS_0101000E_7F030487_INDEX_52 = 52;
    public static final int ATTRS_7F03003E_7F030564_INDEX_4 = 4;
    public static final int ATTRS_0101000E_7F03055E_INDEX_9 = 9;
    /**
     * Positions 0 to 5 cover the six-id ATTRS_0101000E_7F03042F. INDEX_4 and INDEX_5 read
     * 2130904100 and 2130904111, which are the two ids of ATTRS_7F030424_7F03042F.
     */
    public static final int ATTRS_0101000E_7F03042F_INDEX_0 = 0;
    public static final int ATTRS_7F03009E_7F030561_INDEX_1 = 1;
    public static final int ATTRS_0101011F_7F03042F_8_INDEX_4 = 4;
    public static final int ATTRS_0101000E_7F030487_INDEX_1 = 1;
    public static final int ATTRS_0101000E_7F030487_INDEX_53 = 53;
    public static final int ATTRS_7F03003E_7F030564_INDEX_5 = 5;
    /**
     * ATTRS_7F0300A8_7F0300B2 is eleven consecutive ids, from 0x7F0300A8 to 0x7F0300B2. For this
     * set alone, position n reads 2130903208 plus n.
     */
    public static final int ATTRS_7F0300A8_7F0300B2_INDEX_0 = 0;
    /**
     * All 33 positions of ATTRS_7F0300F3_7F03052F have constants, 0 to 4 from here on and 5 to 32
     * earlier. INDEX_32 reads 2130904367, which is 0x7F03052F.
     */
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_0 = 0;
    public static final int ATTRS_0101000E_7F03055E_INDEX_10 = 10;
    public static final int ATTRS_0101000E_7F03042F_INDEX_1 = 1;
    public static final int ATTRS_0101011F_7F03042F_8_INDEX_5 = 5;
    public static final int ATTRS_0101000E_7F030487_INDEX_2 = 2;
    public static final int ATTRS_0101000E_7F030487_INDEX_54 = 54;
    public static final int ATTRS_7F03003E_7F030564_INDEX_6 = 6;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_1 = 1;
    public static final int ATTRS_0101000E_7F03055E_INDEX_11 = 11;
    public static final int ATTRS_0101000E_7F03042F_INDEX_2 = 2;
    /**
     * The two ids of ATTRS_7F030424_7F03042F, 2130904100 and 2130904111, recur near the end of
     * many larger sets. Each of those sets has its own positions for them.
     */
    public static final int ATTRS_7F030424_7F03042F_INDEX_0 = 0;
    public static final int ATTRS_0101011F_7F03042F_8_INDEX_6 = 6;
    public static final int ATTRS_0101000E_7F030487_INDEX_3 = 3;
    public static final int ATTRS_0101000E_7F030487_INDEX_55 = 55;
    public static final int ATTRS_7F03003E_7F030564_INDEX_7 = 7;
    /**
     * ATTRS_01010034_7F0304FB holds 42 ids, so valid positions run from 0 to 41. Constants exist
     * for all of them except 2 and 38.
     */
    public static final int ATTRS_01010034_7F0304FB_INDEX_0 = 0;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_2 = 2;
    public static final int ATTRS_0101000E_7F03055E_INDEX_12 = 12;
    public static final int ATTRS_0101000E_7F03042F_INDEX_3 = 3;
    public static final int ATTRS_7F030424_7F03042F_INDEX_1 = 1;
    public static final int ATTRS_0101000E_7F030487_INDEX_4 = 4;
    public static final int ATTRS_0101000E_7F030487_INDEX_56 = 56;
    public static final int ATTRS_7F03003E_7F030564_INDEX_8 = 8;
    public static final int ATTRS_01010034_7F0304FB_INDEX_1 = 1;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_3 = 3;
    public static final int ATTRS_0101000E_7F03055E_INDEX_15 = 15;
    public static final int ATTRS_0101000E_7F03042F_INDEX_4 = 4;
    public static final int ATTRS_0101000E_7F030487_INDEX_5 = 5;
    public static final int ATTRS_0101000E_7F030487_INDEX_57 = 57;
    public static final int ATTRS_7F03003E_7F030564_INDEX_9 = 9;
    public static final int ATTRS_01010034_7F0304FB_INDEX_3 = 3;
    public static final int ATTRS_7F0300F3_7F03052F_INDEX_4 = 4;
    public static final int ATTRS_0101000E_7F03055E_INDEX_16 = 16;
    public static final int ATTRS_0101000E_7F03042F_INDEX_5 = 5;
    /**
     * ATTRS_7F03018F_7F030475 has two ids. INDEX_0 reads 2130903439, and INDEX_1, declared near
     * the top, reads 2130904181.
     */
    public static final int ATTRS_7F03018F_7F030475_INDEX_0 = 0;
    public static final int ATTRS_0101000E_7F030487_INDEX_6 = 6;
    public static final int ATTRS_0101000E_7F030487_INDEX_58 = 58;

    /**
     * Every set is written in decimal and sorted in ascending order, so the ids in a name are its
     * smallest and largest. For example, 16842964 is 0x010100D4 and 2130904179 is 0x7F030473. The
     * arrays are created when the class is initialized.
     */
    public static final int[] ATTRS_010100D4_7F030473 = {16842964, 16843919, 16844096, 2130903490, 2130903519, 2130903823, 2130903824, 2130903825, 2130904179};
    /**
     * ATTRS_7F03046A_7F030470 holds four of the seven ids in its span: 0x7F03046A, 0x7F03046B,
     * 0x7F03046F and 0x7F030470.
     */
    public static final int[] ATTRS_7F03046A_7F030470 = {2130904170, 2130904171, 2130904175, 2130904176};
    public static final int[] ATTRS_7F03030A_7F03030C = {2130903818, 2130903819, 2130903820};
    /**
     * ATTRS_7F03003E_7F030564 is the 28-id set behind the scattered
     * ATTRS_7F03003E_7F030564_INDEX_0 to _27 constants.
     */
    public static final int[] ATTRS_7F03003E_7F030564 = {2130903102, 2130903114, 2130903124, 2130903125, 2130903126, 2130903127, 2130903128, 2130903129, 2130903131, 2130903132, 2130903133, 2130903134, 2130903135, 2130903136, 2130903137, 2130903138, 2130903139, 2130903140, 2130903141, 2130903648, 2130903649, 2130903730, 2130903914, 2130903918, 2130904000, 2130904002, 2130904419, 2130904420};
    public static final int[] ATTRS_01010139_7F030577 = {16843065, 2130903633, 2130903672, 2130903675, 2130903680, 2130903928, 2130904124, 2130904126, 2130904380, 2130904383, 2130904400, 2130904429, 2130904435, 2130904437, 2130904438, 2130904439};
    public static final int[] ATTRS_7F030029_7F03040B = {2130903081, 2130903122, 2130903490, 2130903553, 2130903554, 2130903555, 2130903556, 2130903557, 2130903558, 2130903559, 2130903637, 2130903924, 2130903993, 2130904015, 2130904017, 2130904018, 2130904075};
    public static final int[] ATTRS_01010140_7F03042F = {16843072, 2130903362, 2130903693, 2130904100, 2130904111};
    /**
     * ATTRS_0101011F_7F03043B begins with three low ids, 16843039, 16843040 and 16843840, followed
     * by 22 ids in the 0x7F03 range.
     */
    public static final int[] ATTRS_0101011F_7F03043B = {16843039, 16843040, 16843840, 2130903122, 2130903148, 2130903149, 2130903150, 2130903151, 2130903152, 2130903153, 2130903155, 2130903156, 2130903157, 2130903158, 2130903622, 2130903852, 2130903853, 2130903854, 2130904015, 2130904017, 2130904018, 2130904022, 2130904100, 2130904111, 2130904123};
    public static final int[] ATTRS_7F0300A8_7F0300B2 = {2130903208, 2130903209, 2130903210, 2130903211, 2130903212, 2130903213, 2130903214, 2130903215, 2130903216, 2130903217, 2130903218};
    /**
     * ATTRS_01010034_7F0304FB has 42 ids: seven low ids, then 35 in the 0x7F03 range up to
     * 2130904315, which is 0x7F0304FB.
     */
    public static final int[] ATTRS_01010034_7F0304FB = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903228, 2130903229, 2130903233, 2130903234, 2130903237, 2130903238, 2130903239, 2130903241, 2130903242, 2130903243, 2130903244, 2130903245, 2130903246, 2130903247, 2130903252, 2130903253, 2130903254, 2130903256, 2130903271, 2130903272, 2130903273, 2130903274, 2130903275, 2130903276, 2130903277, 2130903507, 2130903634, 2130903652, 2130903657, 2130904077, 2130904100, 2130904111, 2130904129, 2130904300, 2130904315};
    public static final int[] ATTRS_7F0300BB_7F03044E = {2130903227, 2130903248, 2130903249, 2130903250, 2130904097, 2130904141, 2130904142};
    public static final int[] ATTRS_7F030277_7F03027F = {2130903671, 2130903674, 2130903676, 2130903678, 2130903679};
    public static final int[] ATTRS_7F0300E3_7F0300E6 = {2130903267, 2130903270};
    public static final int[] ATTRS_7F0300E4_7F030422 = {2130903268, 2130903886, 2130904098};
    public static final int[] ATTRS_7F0300F3_7F03052F = {2130903283, 2130903284, 2130903285, 2130903286, 2130903287, 2130903288, 2130903402, 2130903530, 2130903531, 2130903532, 2130903533, 2130903534, 2130903535, 2130903536, 2130903537, 2130903538, 2130903539, 2130903540, 2130903552, 2130903617, 2130903917, 2130904086, 2130904088, 2130904180, 2130904191, 2130904193, 2130904350, 2130904352, 2130904353, 2130904360, 2130904361, 2130904364, 2130904367};
    public static final int[] ATTRS_7F0302BD_7F0302BE = {2130903741, 2130903742};
    /**
     * 2130903122, which is 0x7F030052, opens three sets and ends ATTRS_7F03004B_7F030052. It also
     * appears inside many other sets, such as at position 4 of ATTRS_0101011F_7F03042F_10.
     */
    public static final int[] ATTRS_7F030052_7F0303D6 = {2130903122, 2130904015, 2130904022};
    public static final int[] ATTRS_7F0300F2_7F030445 = {2130903282, 2130903490, 2130903542, 2130903543, 2130903634, 2130904129, 2130904133};
    public static final int[] ATTRS_7F03006A_7F03006B = {2130903146, 2130903147};
    public static final int[] ATTRS_0101000E_7F03055E = {16842766, 2130903122, 2130903123, 2130903162, 2130903490, 2130903507, 2130903560, 2130903561, 2130903634, 2130903650, 2130903916, 2130904052, 2130904077, 2130904100, 2130904111, 2130904129, 2130904414};
    public static final int[] ATTRS_7F03006A_7F03006A = {2130903146};
    public static final int[] ATTRS_7F030052_7F03032E = {2130903122, 2130903850, 2130903852, 2130903853, 2130903854};
    public static final int[] ATTRS_7F03025D_7F030314 = {2130903645, 2130903828};
    public static final int[] ATTRS_01010109_7F030243 = {16843017, 16843264, 2130903619};
    /**
     * ATTRS_7F03032A_7F0303D6 ends on the same id as ATTRS_7F030052_7F0303D6, which is 2130904022.
     * The two sets differ in their first ids.
     */
    public static final int[] ATTRS_7F03032A_7F0303D6 = {2130903850, 2130903852, 2130903853, 2130903854, 2130904015, 2130904017, 2130904018, 2130904020, 2130904022};
    public static final int[] ATTRS_7F030276_7F03054F = {2130903670, 2130903677, 2130904396, 2130904398, 2130904399};
    public static final int[] ATTRS_7F030149_7F03027F = {2130903369, 2130903370, 2130903385, 2130903675, 2130903679};
    public static final int[] ATTRS_7F03004B_7F030052 = {2130903115, 2130903116, 2130903117, 2130903118, 2130903122};
    public static final int[] ATTRS_7F03032F_7F030334 = {2130903855, 2130903856, 2130903857, 2130903858, 2130903859, 2130903860};
    public static final int[] ATTRS_01010220_7F03044B = {16843296, 16843916, 2130903482, 2130904136, 2130904137, 2130904138, 2130904139};
    public static final int[] ATTRS_010100D4_7F03052E = {16842964, 16843014, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903122, 2130903123, 2130903412, 2130903490, 2130903651, 2130903653, 2130903655, 2130903656, 2130903658, 2130903659, 2130904010, 2130904077, 2130904100, 2130904111, 2130904182, 2130904183, 2130904366};
    public static final int[] ATTRS_0101000E_7F03042F = {16842766, 16843027, 2130903195, 2130903682, 2130904100, 2130904111};
    public static final int[] ATTRS_0101000E_7F03044E = {16842766, 16843027, 2130903226, 2130903682, 2130904097, 2130904100, 2130904111, 2130904142};
    public static final int[] ATTRS_0101020D_7F030585 = {16843277, 2130903122, 2130903440, 2130903441, 2130903442, 2130903443, 2130903999, 2130904062, 2130904451, 2130904452, 2130904453};
    public static final int[] ATTRS_010101B7_7F0302A6 = {16843191, 16843192, 16843193, 16843194, 2130903690, 2130903704, 2130903705, 2130903712, 2130903713, 2130903718};
    public static final int[] ATTRS_010101E5_7F030477 = {16843237, 2130903203, 2130903228, 2130903230, 2130903231, 2130903232, 2130903233, 2130904077, 2130904100, 2130904111, 2130904172, 2130904182, 2130904183};
    public static final int[] ATTRS_01010107_7F030561 = {16843015, 2130903187, 2130903189, 2130903191, 2130903192, 2130903198, 2130903219, 2130903235, 2130903508, 2130903515, 2130904417};
    public static final int[] ATTRS_7F03046D_7F03046E = {2130904173, 2130904174};
    public static final int[] ATTRS_7F0301A1_7F0302B4 = {2130903457, 2130903459, 2130903460, 2130903462, 2130903732};
    public static final int[] ATTRS_7F03009E_7F030561 = {2130903198, 2130904417};
    public static final int[] ATTRS_7F030424_7F03042F = {2130904100, 2130904111};
    public static final int[] ATTRS_7F03018F_7F030475 = {2130903439, 2130904181};
    public static final int[] ATTRS_7F030505_7F030543 = {2130904325, 2130904326, 2130904327, 2130904328, 2130904385, 2130904386, 2130904387};
    public static final int[] ATTRS_010104B6_7F030313 = {16843958, 16844144, 16844159, 2130903615, 2130903827};
    public static final int[] ATTRS_01010034_7F030313 = {16842804, 16844159, 2130903827};
    public static final int[] ATTRS_7F030052_7F0302A9 = {2130903122, 2130903269, 2130903721};
    public static final int[] ATTRS_7F030327_7F03051F = {2130903847, 2130903849, 2130903993, 2130904192, 2130904351};
    public static final int[] ATTRS_01010155_7F030424 = {16843093, 16843097, 16843173, 2130903520, 2130903521, 2130903522, 2130903523, 2130903524, 2130903527, 2130903541, 2130903851, 2130904100};
    public static final int[] ATTRS_7F030027_7F030373 = {2130903079, 2130903122, 2130903490, 2130903646, 2130903647, 2130903654, 2130903688, 2130903689, 2130903691, 2130903694, 2130903696, 2130903697, 2130903701, 2130903702, 2130903703, 2130903715, 2130903716, 2130903717, 2130903718, 2130903725, 2130903726, 2130903729, 2130903921, 2130903923};
    public static final int[] ATTRS_7F0300F1_7F03047D = {2130903281, 2130903394, 2130903519, 2130903526, 2130903528, 2130903529, 2130903626, 2130903627, 2130903699, 2130903711, 2130903925, 2130904015, 2130904020, 2130904022, 2130904089, 2130904100, 2130904111, 2130904189};
    public static final int[] ATTRS_010100B3_7F030537 = {16842931, 16842964, 16842973, 16843039, 2130903165, 2130903459, 2130903460, 2130903480, 2130903490, 2130903504, 2130903626, 2130903689, 2130903692, 2130903695, 2130903696, 2130903697, 2130903698, 2130903703, 2130903704, 2130903705, 2130903706, 2130903707, 2130903708, 2130903709, 2130903710, 2130903714, 2130903716, 2130903718, 2130903719, 2130903923, 2130904100, 2130904111, 2130904168, 2130904185, 2130904186, 2130904187, 2130904188, 2130904375};
    public static final int[] ATTRS_7F03034E_7F03034E = {2130903886};
    public static final int[] ATTRS_7F030379_7F030562 = {2130903929, 2130904418};
    public static final int[] ATTRS_7F030283_7F030283 = {2130903683};
    public static final int[] ATTRS_7F030072_7F030072 = {2130903154};
    public static final int[] ATTRS_01010034_7F03051D = {16842804, 16843039, 16843087, 16843088, 2130903122, 2130903445, 2130903447, 2130903490, 2130903618, 2130903635, 2130903823, 2130903824, 2130903993, 2130904182, 2130904183, 2130904297, 2130904349};
    public static final int[] ATTRS_01010034_7F03056B = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130903092, 2130903093, 2130903105, 2130903112, 2130903122, 2130903271, 2130903361, 2130903446, 2130903623, 2130903626, 2130903635, 2130903660, 2130903733, 2130904058, 2130904059, 2130904090, 2130904091, 2130904092, 2130904190, 2130904200, 2130904416, 2130904427};
    public static final int[] ATTRS_7F03016F_7F030179 = {2130903407, 2130903408, 2130903409, 2130903410, 2130903411, 2130903413, 2130903414, 2130903415, 2130903416, 2130903417};
    public static final int[] ATTRS_7F030163_7F030477 = {2130903395, 2130903396, 2130903397, 2130903398, 2130903399, 2130903400, 2130903401, 2130904100, 2130904111, 2130904182, 2130904183};
    /**
     * The _8 and _10 sets named from 0x0101011F to 0x7F03042F share their first id, 16843039, and
     * their last two ids, 2130904100 and 2130904111. Only the size suffix tells them apart.
     */
    public static final int[] ATTRS_0101011F_7F03042F_8 = {16843039, 16843040, 16843840, 2130903122, 2130903148, 2130903406, 2130904100, 2130904111};
    /**
     * ATTRS_0101000E_7F03054F holds 41 ids. Its last id, 2130904399, is 0x7F03054F.
     */
    public static final int[] ATTRS_0101000E_7F03054F = {16842766, 16842788, 16842948, 16843078, 16843486, 16843487, 2130903220, 2130903624, 2130903625, 2130903724, 2130903727, 2130903930, 2130904322, 2130904323, 2130904324, 2130904329, 2130904330, 2130904331, 2130904335, 2130904336, 2130904337, 2130904338, 2130904339, 2130904343, 2130904344, 2130904345, 2130904346, 2130904380, 2130904381, 2130904382, 2130904384, 2130904388, 2130904389, 2130904390, 2130904391, 2130904392, 2130904393, 2130904394, 2130904395, 2130904397, 2130904399};
    public static final int[] ATTRS_7F030451_7F030453 = {2130904145, 2130904146, 2130904147};
    public static final int[] ATTRS_0101011F_7F03042F_10 = {16843039, 2130903077, 2130903095, 2130903119, 2130903122, 2130903123, 2130903490, 2130903912, 2130904100, 2130904111};
    public static final int[] ATTRS_7F030578_7F030578 = {2130904440};
    public static final int[] ATTRS_7F030561_7F030561 = {2130904417};
    /**
     * ATTRS_01010002_0101014F is the one set here whose ids are all below 0x7F000000. Its three
     * ids are 16842754, 16842994 and 16843087.
     */
    public static final int[] ATTRS_01010002_0101014F = {16842754, 16842994, 16843087};
    public static final int[] ATTRS_7F03048E_7F0304AA = {2130904206, 2130904207, 2130904208, 2130904209, 2130904210, 2130904211, 2130904212, 2130904213, 2130904214, 2130904215, 2130904216, 2130904217, 2130904218, 2130904219, 2130904220, 2130904221, 2130904222, 2130904223, 2130904224, 2130904225, 2130904226, 2130904227, 2130904229, 2130904230, 2130904232, 2130904233, 2130904234};
    public static final int[] ATTRS_7F0304F1_7F0304F1 = {2130904305};
    /**
     * ATTRS_0101000E_7F030487 is the 75-id set that the ATTRS_0101000E_7F030487_INDEX_ constants
     * index into. Index 63 of this set is 2130904100, while the same id is index 4 in
     * ATTRS_0101000E_7F03042F.
     */
    public static final int[] ATTRS_0101000E_7F030487 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130903170, 2130903171, 2130903172, 2130903173, 2130903174, 2130903175, 2130903176, 2130903177, 2130903178, 2130903179, 2130903180, 2130903418, 2130903419, 2130903420, 2130903421, 2130903422, 2130903423, 2130903426, 2130903427, 2130903496, 2130903497, 2130903498, 2130903499, 2130903500, 2130903501, 2130903502, 2130903503, 2130903509, 2130903510, 2130903511, 2130903512, 2130903513, 2130903514, 2130903516, 2130903517, 2130903525, 2130903629, 2130903630, 2130903631, 2130903632, 2130903638, 2130903639, 2130903640, 2130903641, 2130903642, 2130904026, 2130904027, 2130904028, 2130904029, 2130904030, 2130904039, 2130904040, 2130904041, 2130904048, 2130904049, 2130904050, 2130904100, 2130904111, 2130904161, 2130904162, 2130904163, 2130904164, 2130904165, 2130904166, 2130904167, 2130904197, 2130904198, 2130904199};
    public static final int[] ATTRS_01010034_7F0301D2 = {16842804, 2130903505, 2130903506};
    /**
     * The nine-id ATTRS_01010034_7F030440 is one of six sets starting at 16842804, which is
     * 0x01010034. Its last id, 2130904128, is 0x7F030440.
     */
    public static final int[] ATTRS_01010034_7F030440 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130903122, 2130904128};
}
