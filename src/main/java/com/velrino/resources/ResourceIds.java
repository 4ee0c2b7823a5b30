/*
 * Holds Android string-resource IDs as compile-time int constants inside the nested Strings class,
 * so code can refer to them without the generated resource class.
 */
package com.velrino.resources;

public final class ResourceIds {
    /**
     * Each field is static final with a constant initializer, so the compiler inlines the number
     * into every caller. Changing a value takes effect only after the callers are recompiled.
     */
    public static final class Strings {
        /**
         * Values rise with the field names in plain string order, and there are gaps between some
         * neighbours, so the IDs are not one unbroken run.
         */
        public static final int blocked_blacklisted = 2131689560;
        public static final int corporate_block = 2131689606;
        public static final int malicious_application = 2131689710;
        public static final int malicious_configuration_profile = 2131689711;
        /**
         * The numeric suffixes are sparse: there are entries for 0, 1 and 3 but none for 2. Code
         * that builds a name from a category number, or maps one to these IDs, must handle numbers
         * with no entry.
         */
        public static final int onp_category_0 = 2131689776;
        public static final int onp_category_1 = 2131689777;
        /**
         * String ordering puts 11 right after 1: onp_category_1 is 2131689777 and onp_category_11
         * is 2131689778, while onp_category_3 does not appear until 2131689790, after
         * onp_category_26.
         */
        public static final int onp_category_11 = 2131689778;
        public static final int onp_category_12 = 2131689779;
        public static final int onp_category_13 = 2131689780;
        public static final int onp_category_14 = 2131689781;
        public static final int onp_category_15 = 2131689782;
        public static final int onp_category_17 = 2131689783;
        public static final int onp_category_18 = 2131689784;
        public static final int onp_category_21 = 2131689785;
        public static final int onp_category_23 = 2131689786;
        public static final int onp_category_24 = 2131689787;
        public static final int onp_category_25 = 2131689788;
        public static final int onp_category_26 = 2131689789;
        public static final int onp_category_3 = 2131689790;
        public static final int onp_category_30 = 2131689791;
        public static final int onp_category_31 = 2131689792;
        public static final int onp_category_32 = 2131689793;
        public static final int onp_category_33 = 2131689794;
        public static final int onp_category_34 = 2131689795;
        public static final int onp_category_35 = 2131689796;
        public static final int onp_category_37 = 2131689797;
        public static final int onp_category_39 = 2131689798;
        public static final int onp_category_41 = 2131689799;
        public static final int onp_category_42 = 2131689800;
        public static final int onp_category_45 = 2131689801;
        public static final int onp_category_47 = 2131689802;
        public static final int onp_category_49 = 2131689803;
        public static final int onp_category_5 = 2131689804;
        /**
         * Long suffixes sort as text as well, so 50000032 falls between 5 and 51 rather than at
         * the end.
         */
        public static final int onp_category_50000032 = 2131689805;
        public static final int onp_category_50000086 = 2131689806;
        public static final int onp_category_51 = 2131689807;
        public static final int onp_category_51000001 = 2131689808;
        public static final int onp_category_51000002 = 2131689809;
        public static final int onp_category_51000003 = 2131689810;
        public static final int onp_category_51000004 = 2131689811;
        public static final int onp_category_51000005 = 2131689812;
        public static final int onp_category_52000038 = 2131689813;
        public static final int onp_category_52000046 = 2131689814;
        public static final int onp_category_52000047 = 2131689815;
        public static final int onp_category_52000051 = 2131689816;
        public static final int onp_category_52000058 = 2131689817;
        public static final int onp_category_52000069 = 2131689818;
        public static final int onp_category_52000130 = 2131689819;
        public static final int onp_category_52000132 = 2131689820;
        public static final int onp_category_52000136 = 2131689821;
        public static final int onp_category_53 = 2131689822;
        public static final int onp_category_54 = 2131689823;
        public static final int onp_category_55 = 2131689824;
        public static final int onp_category_56 = 2131689825;
        public static final int onp_category_58 = 2131689826;
        public static final int onp_category_59 = 2131689827;
        public static final int onp_category_60 = 2131689828;
        public static final int onp_category_61 = 2131689829;
        public static final int onp_category_62 = 2131689830;
        public static final int onp_category_65 = 2131689831;
        public static final int onp_category_66 = 2131689832;
        public static final int onp_category_67 = 2131689833;
        public static final int onp_category_68 = 2131689834;
        public static final int onp_category_69 = 2131689835;
        public static final int onp_category_7 = 2131689836;
        public static final int onp_category_70 = 2131689837;
        public static final int onp_category_71 = 2131689838;
        public static final int onp_category_72 = 2131689839;
        public static final int onp_category_73 = 2131689840;
        public static final int onp_category_74 = 2131689841;
        public static final int onp_category_75 = 2131689842;
        public static final int onp_category_76 = 2131689843;
        public static final int onp_category_77 = 2131689844;
        public static final int onp_category_9 = 2131689845;
        /**
         * This value sits after the whole onp_category block, with a gap between them.
         */
        public static final int ssl_blocked_blacklisted = 2131689942;
    }
}
