/*
 * Holds 182 public static int fields whose values all have the form 0x7f08xxxx, equal the
 * hexadecimal suffixes of their names, and run from 0x7f080093 to 0x7f080405. The fields are plain
 * mutable statics rather than compile-time constants, so the compiler copies none of them into
 * other classes. Every read goes through this class, triggers its initialization first and sees
 * whatever value was last assigned. Each initializer is a literal, so the order of declaration
 * affects no value.
 */
package com.elnovio.lover;

public final class R$drawable {
    /**
     * The first 78 fields come in groups of three. Values rise within a group (here 0x14d, 0x213,
     * 0x2d4), and each position also rises from one group to the next, so the first positions read
     * 0x14d, 0x14e, 0x15d and so on up to 0x1d7.
     */
    public static int drawable_7f08014d = 2131231053;
    /**
     * The middle positions count up from 0x213 to 0x21f without a gap, then continue with 0x221,
     * 0x222 and 0x225.
     */
    public static int drawable_7f080213 = 2131231251;
    /**
     * 0x2d4 is 724, so the value is 2131230720 + 724 = 2131231444, where the base 2131230720 is
     * 0x7f080000.
     */
    public static int drawable_7f0802d4 = 2131231444;
    public static int drawable_7f08014e = 2131231054;
    public static int drawable_7f080214 = 2131231252;
    public static int drawable_7f0802d8 = 2131231448;
    public static int drawable_7f08015d = 2131231069;
    public static int drawable_7f080215 = 2131231253;
    public static int drawable_7f0802d9 = 2131231449;
    public static int drawable_7f08015e = 2131231070;
    public static int drawable_7f080216 = 2131231254;
    public static int drawable_7f0802da = 2131231450;
    public static int drawable_7f08015f = 2131231071;
    public static int drawable_7f080217 = 2131231255;
    public static int drawable_7f0802db = 2131231451;
    public static int drawable_7f080160 = 2131231072;
    public static int drawable_7f080218 = 2131231256;
    public static int drawable_7f0802dc = 2131231452;
    public static int drawable_7f080163 = 2131231075;
    public static int drawable_7f080219 = 2131231257;
    public static int drawable_7f0802de = 2131231454;
    public static int drawable_7f08016f = 2131231087;
    public static int drawable_7f08021a = 2131231258;
    public static int drawable_7f0802df = 2131231455;
    /**
     * 0x177 is 375, giving 2131230720 + 375 = 2131231095.
     */
    public static int drawable_7f080177 = 2131231095;
    public static int drawable_7f08021b = 2131231259;
    public static int drawable_7f0802fa = 2131231482;
    public static int drawable_7f08017f = 2131231103;
    public static int drawable_7f08021c = 2131231260;
    public static int drawable_7f0802fb = 2131231483;
    public static int drawable_7f080180 = 2131231104;
    public static int drawable_7f08021d = 2131231261;
    public static int drawable_7f0802fc = 2131231484;
    public static int drawable_7f080184 = 2131231108;
    public static int drawable_7f08021e = 2131231262;
    public static int drawable_7f0802fd = 2131231485;
    public static int drawable_7f080189 = 2131231113;
    public static int drawable_7f08021f = 2131231263;
    public static int drawable_7f08030c = 2131231500;
    public static int drawable_7f08018d = 2131231117;
    public static int drawable_7f080221 = 2131231265;
    public static int drawable_7f08030d = 2131231501;
    public static int drawable_7f0801c3 = 2131231171;
    public static int drawable_7f080222 = 2131231266;
    public static int drawable_7f080310 = 2131231504;
    public static int drawable_7f0801c4 = 2131231172;
    public static int drawable_7f080225 = 2131231269;
    public static int drawable_7f080312 = 2131231506;
    public static int drawable_7f0801c6 = 2131231174;
    public static int drawable_7f080226 = 2131231270;
    public static int drawable_7f080317 = 2131231511;
    public static int drawable_7f0801c7 = 2131231175;
    public static int drawable_7f08022d = 2131231277;
    public static int drawable_7f08031d = 2131231517;
    public static int drawable_7f0801c8 = 2131231176;
    public static int drawable_7f08022e = 2131231278;
    public static int drawable_7f08031e = 2131231518;
    public static int drawable_7f0801cb = 2131231179;
    public static int drawable_7f080230 = 2131231280;
    public static int drawable_7f08031f = 2131231519;
    public static int drawable_7f0801cf = 2131231183;
    public static int drawable_7f08024e = 2131231310;
    public static int drawable_7f080320 = 2131231520;
    public static int drawable_7f0801d0 = 2131231184;
    public static int drawable_7f08024f = 2131231311;
    public static int drawable_7f08032f = 2131231535;
    public static int drawable_7f0801d4 = 2131231188;
    public static int drawable_7f080250 = 2131231312;
    public static int drawable_7f080330 = 2131231536;
    public static int drawable_7f0801d5 = 2131231189;
    public static int drawable_7f080251 = 2131231313;
    public static int drawable_7f080331 = 2131231537;
    public static int drawable_7f0801d6 = 2131231190;
    public static int drawable_7f080260 = 2131231328;
    public static int drawable_7f080332 = 2131231538;
    /**
     * This is the last group of three. Its values 0x1d7, 0x261 and 0x333 each lie just below
     * 0x1d8, 0x262 and 0x336, which open the second, third and fourth positions of the groups of
     * four below.
     */
    public static int drawable_7f0801d7 = 2131231191;
    public static int drawable_7f080261 = 2131231329;
    public static int drawable_7f080333 = 2131231539;
    /**
     * Groups of four start here, and their first positions carry the smallest values. 0x93 is 147,
     * so this field holds 2131230720 + 147 = 2131230867, the minimum for the class.
     */
    public static int drawable_7f080093 = 2131230867;
    public static int drawable_7f0801d8 = 2131231192;
    public static int drawable_7f080262 = 2131231330;
    /**
     * The fourth positions hold values above every group of three, starting at 0x336, which is 822
     * and gives 2131231542, and ending at 0x405.
     */
    public static int drawable_7f080336 = 2131231542;
    public static int drawable_7f080094 = 2131230868;
    public static int drawable_7f0801d9 = 2131231193;
    public static int drawable_7f080263 = 2131231331;
    public static int drawable_7f080337 = 2131231543;
    public static int drawable_7f080095 = 2131230869;
    public static int drawable_7f0801db = 2131231195;
    public static int drawable_7f080266 = 2131231334;
    public static int drawable_7f080366 = 2131231590;
    /**
     * The first positions jump from 0x95 to 0xb3, a step of 30, so the values 2131230870 through
     * 2131230898 belong to no field here.
     */
    public static int drawable_7f0800b3 = 2131230899;
    public static int drawable_7f0801e4 = 2131231204;
    public static int drawable_7f080267 = 2131231335;
    public static int drawable_7f080369 = 2131231593;
    public static int drawable_7f0800b5 = 2131230901;
    public static int drawable_7f0801e6 = 2131231206;
    public static int drawable_7f08026d = 2131231341;
    public static int drawable_7f08036c = 2131231596;
    public static int drawable_7f0800bb = 2131230907;
    public static int drawable_7f0801e7 = 2131231207;
    public static int drawable_7f08026f = 2131231343;
    public static int drawable_7f08036e = 2131231598;
    public static int drawable_7f0800f3 = 2131230963;
    public static int drawable_7f0801e8 = 2131231208;
    public static int drawable_7f080281 = 2131231361;
    public static int drawable_7f08037a = 2131231610;
    public static int drawable_7f0800f4 = 2131230964;
    public static int drawable_7f0801e9 = 2131231209;
    public static int drawable_7f080282 = 2131231362;
    public static int drawable_7f08037b = 2131231611;
    public static int drawable_7f0800f6 = 2131230966;
    public static int drawable_7f0801ea = 2131231210;
    public static int drawable_7f080286 = 2131231366;
    public static int drawable_7f08037e = 2131231614;
    public static int drawable_7f0800f8 = 2131230968;
    public static int drawable_7f0801eb = 2131231211;
    public static int drawable_7f080291 = 2131231377;
    public static int drawable_7f080381 = 2131231617;
    public static int drawable_7f0800fc = 2131230972;
    public static int drawable_7f0801f0 = 2131231216;
    public static int drawable_7f080292 = 2131231378;
    public static int drawable_7f080382 = 2131231618;
    public static int drawable_7f0800fd = 2131230973;
    public static int drawable_7f0801f4 = 2131231220;
    public static int drawable_7f080299 = 2131231385;
    public static int drawable_7f08038d = 2131231629;
    public static int drawable_7f0800fe = 2131230974;
    public static int drawable_7f0801f5 = 2131231221;
    public static int drawable_7f08029a = 2131231386;
    public static int drawable_7f080393 = 2131231635;
    public static int drawable_7f0800ff = 2131230975;
    public static int drawable_7f0801f6 = 2131231222;
    public static int drawable_7f08029b = 2131231387;
    public static int drawable_7f0803a1 = 2131231649;
    public static int drawable_7f080100 = 2131230976;
    public static int drawable_7f0801f7 = 2131231223;
    /**
     * 0x2ae is 686, so the value is 2131230720 + 686 = 2131231406.
     */
    public static int drawable_7f0802ae = 2131231406;
    public static int drawable_7f0803ab = 2131231659;
    public static int drawable_7f080101 = 2131230977;
    public static int drawable_7f0801f8 = 2131231224;
    public static int drawable_7f0802b1 = 2131231409;
    public static int drawable_7f0803d8 = 2131231704;
    public static int drawable_7f080102 = 2131230978;
    public static int drawable_7f0801f9 = 2131231225;
    public static int drawable_7f0802b3 = 2131231411;
    public static int drawable_7f0803d9 = 2131231705;
    public static int drawable_7f080103 = 2131230979;
    public static int drawable_7f0801fa = 2131231226;
    public static int drawable_7f0802bf = 2131231423;
    public static int drawable_7f0803dc = 2131231708;
    public static int drawable_7f080105 = 2131230981;
    public static int drawable_7f080202 = 2131231234;
    public static int drawable_7f0802c3 = 2131231427;
    public static int drawable_7f0803e6 = 2131231718;
    public static int drawable_7f080106 = 2131230982;
    public static int drawable_7f08020c = 2131231244;
    public static int drawable_7f0802c5 = 2131231429;
    public static int drawable_7f0803ef = 2131231727;
    public static int drawable_7f080107 = 2131230983;
    public static int drawable_7f08020d = 2131231245;
    public static int drawable_7f0802c6 = 2131231430;
    public static int drawable_7f0803f1 = 2131231729;
    public static int drawable_7f080108 = 2131230984;
    public static int drawable_7f08020e = 2131231246;
    public static int drawable_7f0802ca = 2131231434;
    public static int drawable_7f0803f7 = 2131231735;
    public static int drawable_7f080109 = 2131230985;
    public static int drawable_7f08020f = 2131231247;
    public static int drawable_7f0802cb = 2131231435;
    public static int drawable_7f0803f8 = 2131231736;
    public static int drawable_7f08010a = 2131230986;
    public static int drawable_7f080210 = 2131231248;
    public static int drawable_7f0802ce = 2131231438;
    public static int drawable_7f0803ff = 2131231743;
    /**
     * The first positions jump from 0x10a to 0x11d, and this run ends at 0x11f one group later,
     * just below the 0x14d that opens the groups of three.
     */
    public static int drawable_7f08011d = 2131231005;
    public static int drawable_7f080211 = 2131231249;
    public static int drawable_7f0802d0 = 2131231440;
    public static int drawable_7f080404 = 2131231748;
    public static int drawable_7f08011f = 2131231007;
    public static int drawable_7f080212 = 2131231250;
    public static int drawable_7f0802d3 = 2131231443;
    /**
     * 0x405 is 1029, giving 2131231749, the largest value in the class. Because every position
     * ascends strictly and each run stays below the next, no two fields share a value.
     */
    public static int drawable_7f080405 = 2131231749;

    /**
     * Every member is static, so an instance carries no state, and this constructor does nothing
     * beyond what Object's does.
     */
    public R$drawable() {
    }
}
