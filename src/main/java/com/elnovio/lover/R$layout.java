/*
 * Holds 337 public static int fields in the block from 0x7f0c0000 (base 2131492864) to 0x7f0c0276,
 * with each name ending in the hexadecimal form of its own value. Because the fields are not
 * final, none is a constant expression. None can serve as a switch case label or an annotation
 * argument, an assignment anywhere replaces the value for every later reader, and a changed value
 * reaches other classes without recompiling them. Declaration order does not follow value order,
 * so finding a field from a value needs a full scan.
 */
package com.elnovio.lover;

public final class R$layout {
    /**
     * Fields from here to layout_7f0c0245 come in groups of six. Values climb within a group (here
     * 0x37, 0x70, 0xcb, 0x121, 0x174 and 0x21d), and each of the six positions climbs from group
     * to group, so the first positions run 0x37, 0x38, 0x39 and on up to 0x52.
     */
    public static int layout_7f0c0037 = 2131492919;
    /**
     * 0x70 is 112, so the value is 2131492864 + 112 = 2131492976.
     */
    public static int layout_7f0c0070 = 2131492976;
    public static int layout_7f0c00cb = 2131493067;
    /**
     * Static initializers run in textual order when the class is first initialized. Since every
     * initializer here is a literal, moving or adding a field changes no other field's value.
     */
    public static int layout_7f0c0121 = 2131493153;
    public static int layout_7f0c0174 = 2131493236;
    /**
     * 0x21d is 541, giving 2131493405. The next smaller value in the class, 0x21c, belongs to the
     * very last field declared.
     */
    public static int layout_7f0c021d = 2131493405;
    public static int layout_7f0c0038 = 2131492920;
    public static int layout_7f0c0071 = 2131492977;
    public static int layout_7f0c00cc = 2131493068;
    public static int layout_7f0c0123 = 2131493155;
    public static int layout_7f0c0175 = 2131493237;
    public static int layout_7f0c021e = 2131493406;
    public static int layout_7f0c0039 = 2131492921;
    public static int layout_7f0c0072 = 2131492978;
    public static int layout_7f0c00cd = 2131493069;
    public static int layout_7f0c0124 = 2131493156;
    public static int layout_7f0c0176 = 2131493238;
    public static int layout_7f0c021f = 2131493407;
    public static int layout_7f0c003a = 2131492922;
    public static int layout_7f0c0073 = 2131492979;
    public static int layout_7f0c00ce = 2131493070;
    public static int layout_7f0c0125 = 2131493157;
    public static int layout_7f0c0191 = 2131493265;
    public static int layout_7f0c0220 = 2131493408;
    public static int layout_7f0c003b = 2131492923;
    public static int layout_7f0c0074 = 2131492980;
    public static int layout_7f0c00cf = 2131493071;
    public static int layout_7f0c0126 = 2131493158;
    public static int layout_7f0c0192 = 2131493266;
    public static int layout_7f0c0222 = 2131493410;
    /**
     * The first positions skip 0x3c, going from 0x3b to 0x3d, so the value 2131492924 is held by
     * no field.
     */
    public static int layout_7f0c003d = 2131492925;
    public static int layout_7f0c0076 = 2131492982;
    public static int layout_7f0c00d0 = 2131493072;
    public static int layout_7f0c0127 = 2131493159;
    public static int layout_7f0c0195 = 2131493269;
    public static int layout_7f0c0223 = 2131493411;
    public static int layout_7f0c003e = 2131492926;
    public static int layout_7f0c0077 = 2131492983;
    public static int layout_7f0c00d1 = 2131493073;
    public static int layout_7f0c0128 = 2131493160;
    public static int layout_7f0c0197 = 2131493271;
    public static int layout_7f0c0224 = 2131493412;
    public static int layout_7f0c003f = 2131492927;
    public static int layout_7f0c0078 = 2131492984;
    public static int layout_7f0c00d2 = 2131493074;
    public static int layout_7f0c0129 = 2131493161;
    /**
     * The fifth positions jump from 0x197 to 0x1b6, a step of 31, so the values 2131493272 through
     * 2131493301 match no field here.
     */
    public static int layout_7f0c01b6 = 2131493302;
    public static int layout_7f0c0225 = 2131493413;
    public static int layout_7f0c0040 = 2131492928;
    public static int layout_7f0c0079 = 2131492985;
    public static int layout_7f0c00d3 = 2131493075;
    public static int layout_7f0c012a = 2131493162;
    public static int layout_7f0c01b7 = 2131493303;
    public static int layout_7f0c0226 = 2131493414;
    public static int layout_7f0c0041 = 2131492929;
    public static int layout_7f0c007a = 2131492986;
    public static int layout_7f0c00d4 = 2131493076;
    public static int layout_7f0c012b = 2131493163;
    public static int layout_7f0c01c7 = 2131493319;
    public static int layout_7f0c0227 = 2131493415;
    public static int layout_7f0c0042 = 2131492930;
    public static int layout_7f0c007b = 2131492987;
    public static int layout_7f0c00d5 = 2131493077;
    public static int layout_7f0c012c = 2131493164;
    public static int layout_7f0c01c8 = 2131493320;
    public static int layout_7f0c0228 = 2131493416;
    public static int layout_7f0c0043 = 2131492931;
    public static int layout_7f0c007c = 2131492988;
    public static int layout_7f0c00d7 = 2131493079;
    public static int layout_7f0c012d = 2131493165;
    public static int layout_7f0c01ca = 2131493322;
    public static int layout_7f0c0229 = 2131493417;
    public static int layout_7f0c0044 = 2131492932;
    public static int layout_7f0c007e = 2131492990;
    public static int layout_7f0c00d8 = 2131493080;
    public static int layout_7f0c012e = 2131493166;
    public static int layout_7f0c01cb = 2131493323;
    public static int layout_7f0c022a = 2131493418;
    public static int layout_7f0c0045 = 2131492933;
    public static int layout_7f0c007f = 2131492991;
    public static int layout_7f0c00d9 = 2131493081;
    public static int layout_7f0c012f = 2131493167;
    public static int layout_7f0c01cc = 2131493324;
    public static int layout_7f0c022b = 2131493419;
    public static int layout_7f0c0047 = 2131492935;
    public static int layout_7f0c0080 = 2131492992;
    public static int layout_7f0c00da = 2131493082;
    public static int layout_7f0c0130 = 2131493168;
    public static int layout_7f0c01cd = 2131493325;
    public static int layout_7f0c022c = 2131493420;
    public static int layout_7f0c0048 = 2131492936;
    public static int layout_7f0c0081 = 2131492993;
    public static int layout_7f0c00dc = 2131493084;
    public static int layout_7f0c0131 = 2131493169;
    public static int layout_7f0c01d2 = 2131493330;
    public static int layout_7f0c022d = 2131493421;
    public static int layout_7f0c0049 = 2131492937;
    public static int layout_7f0c0082 = 2131492994;
    public static int layout_7f0c00dd = 2131493085;
    public static int layout_7f0c0132 = 2131493170;
    public static int layout_7f0c01d3 = 2131493331;
    public static int layout_7f0c022e = 2131493422;
    public static int layout_7f0c004a = 2131492938;
    public static int layout_7f0c0083 = 2131492995;
    /**
     * 0xe2 is 226, giving 2131493090. The third positions skip 0xde through 0xe1 just before it.
     */
    public static int layout_7f0c00e2 = 2131493090;
    public static int layout_7f0c0133 = 2131493171;
    public static int layout_7f0c01d6 = 2131493334;
    public static int layout_7f0c022f = 2131493423;
    public static int layout_7f0c004b = 2131492939;
    public static int layout_7f0c0084 = 2131492996;
    public static int layout_7f0c00e3 = 2131493091;
    public static int layout_7f0c0134 = 2131493172;
    /**
     * 0x1e7 is 487, giving 2131493351. The fifth positions jump to it from 0x1d6.
     */
    public static int layout_7f0c01e7 = 2131493351;
    public static int layout_7f0c0231 = 2131493425;
    public static int layout_7f0c004c = 2131492940;
    public static int layout_7f0c008a = 2131493002;
    public static int layout_7f0c00e4 = 2131493092;
    public static int layout_7f0c0135 = 2131493173;
    public static int layout_7f0c01ea = 2131493354;
    public static int layout_7f0c0232 = 2131493426;
    public static int layout_7f0c004d = 2131492941;
    public static int layout_7f0c0094 = 2131493012;
    public static int layout_7f0c00e5 = 2131493093;
    public static int layout_7f0c0136 = 2131493174;
    public static int layout_7f0c01eb = 2131493355;
    public static int layout_7f0c0233 = 2131493427;
    public static int layout_7f0c004e = 2131492942;
    public static int layout_7f0c0095 = 2131493013;
    public static int layout_7f0c00e9 = 2131493097;
    public static int layout_7f0c0137 = 2131493175;
    public static int layout_7f0c01ec = 2131493356;
    public static int layout_7f0c0235 = 2131493429;
    public static int layout_7f0c004f = 2131492943;
    public static int layout_7f0c0096 = 2131493014;
    public static int layout_7f0c00eb = 2131493099;
    public static int layout_7f0c0138 = 2131493176;
    public static int layout_7f0c01ed = 2131493357;
    public static int layout_7f0c0236 = 2131493430;
    public static int layout_7f0c0050 = 2131492944;
    public static int layout_7f0c0097 = 2131493015;
    public static int layout_7f0c00ec = 2131493100;
    public static int layout_7f0c0139 = 2131493177;
    public static int layout_7f0c01ee = 2131493358;
    public static int layout_7f0c0237 = 2131493431;
    public static int layout_7f0c0051 = 2131492945;
    public static int layout_7f0c0098 = 2131493016;
    public static int layout_7f0c00ed = 2131493101;
    public static int layout_7f0c013a = 2131493178;
    public static int layout_7f0c01ef = 2131493359;
    public static int layout_7f0c0238 = 2131493432;
    /**
     * This is the last group of six. Each of its values sits just below the first value at the
     * matching position in the groups of seven that follow: 0x52 below 0x53, 0x99 below 0x9a, 0xee
     * below 0xef, 0x13b below 0x13c, 0x1f0 below 0x1f3, and 0x245 below 0x246.
     */
    public static int layout_7f0c0052 = 2131492946;
    public static int layout_7f0c0099 = 2131493017;
    public static int layout_7f0c00ee = 2131493102;
    public static int layout_7f0c013b = 2131493179;
    public static int layout_7f0c01f0 = 2131493360;
    public static int layout_7f0c0245 = 2131493445;
    /**
     * Groups of seven start here, and their first positions hold the lowest values in the class.
     * 0x1c is 28, so this field holds 2131492864 + 28 = 2131492892, the minimum, even though 156
     * larger values are declared above it.
     */
    public static int layout_7f0c001c = 2131492892;
    public static int layout_7f0c0053 = 2131492947;
    public static int layout_7f0c009a = 2131493018;
    public static int layout_7f0c00ef = 2131493103;
    public static int layout_7f0c013c = 2131493180;
    public static int layout_7f0c01f3 = 2131493363;
    /**
     * The seventh positions rise from 0x246 to 0x276 and hold the largest values. They run out one
     * group before the end, which is why the final group has only six fields.
     */
    public static int layout_7f0c0246 = 2131493446;
    public static int layout_7f0c001d = 2131492893;
    public static int layout_7f0c0054 = 2131492948;
    public static int layout_7f0c009b = 2131493019;
    public static int layout_7f0c00f1 = 2131493105;
    public static int layout_7f0c013d = 2131493181;
    public static int layout_7f0c01f4 = 2131493364;
    public static int layout_7f0c0247 = 2131493447;
    public static int layout_7f0c001e = 2131492894;
    public static int layout_7f0c0055 = 2131492949;
    public static int layout_7f0c009c = 2131493020;
    public static int layout_7f0c00f3 = 2131493107;
    public static int layout_7f0c013e = 2131493182;
    public static int layout_7f0c01f9 = 2131493369;
    public static int layout_7f0c0249 = 2131493449;
    public static int layout_7f0c0020 = 2131492896;
    public static int layout_7f0c0056 = 2131492950;
    public static int layout_7f0c009d = 2131493021;
    public static int layout_7f0c00f5 = 2131493109;
    public static int layout_7f0c013f = 2131493183;
    public static int layout_7f0c01fa = 2131493370;
    public static int layout_7f0c024a = 2131493450;
    public static int layout_7f0c0021 = 2131492897;
    public static int layout_7f0c0057 = 2131492951;
    /**
     * 0xa0 is 160, giving 2131493024. The third positions in the groups of seven skip from 0x9d
     * straight to it.
     */
    public static int layout_7f0c00a0 = 2131493024;
    public static int layout_7f0c00f6 = 2131493110;
    public static int layout_7f0c0140 = 2131493184;
    public static int layout_7f0c01fb = 2131493371;
    public static int layout_7f0c024b = 2131493451;
    public static int layout_7f0c0022 = 2131492898;
    public static int layout_7f0c0059 = 2131492953;
    public static int layout_7f0c00a1 = 2131493025;
    public static int layout_7f0c00f7 = 2131493111;
    public static int layout_7f0c0141 = 2131493185;
    public static int layout_7f0c0204 = 2131493380;
    public static int layout_7f0c024c = 2131493452;
    public static int layout_7f0c0023 = 2131492899;
    public static int layout_7f0c005a = 2131492954;
    public static int layout_7f0c00a2 = 2131493026;
    public static int layout_7f0c00f8 = 2131493112;
    public static int layout_7f0c0142 = 2131493186;
    public static int layout_7f0c0205 = 2131493381;
    public static int layout_7f0c024d = 2131493453;
    public static int layout_7f0c0024 = 2131492900;
    public static int layout_7f0c005b = 2131492955;
    public static int layout_7f0c00a3 = 2131493027;
    public static int layout_7f0c00fa = 2131493114;
    public static int layout_7f0c0143 = 2131493187;
    public static int layout_7f0c0206 = 2131493382;
    public static int layout_7f0c024e = 2131493454;
    public static int layout_7f0c0025 = 2131492901;
    public static int layout_7f0c005c = 2131492956;
    public static int layout_7f0c00a5 = 2131493029;
    public static int layout_7f0c00fb = 2131493115;
    public static int layout_7f0c0144 = 2131493188;
    public static int layout_7f0c0207 = 2131493383;
    public static int layout_7f0c024f = 2131493455;
    public static int layout_7f0c0026 = 2131492902;
    public static int layout_7f0c005d = 2131492957;
    public static int layout_7f0c00a6 = 2131493030;
    public static int layout_7f0c00fe = 2131493118;
    public static int layout_7f0c0145 = 2131493189;
    public static int layout_7f0c0208 = 2131493384;
    public static int layout_7f0c0250 = 2131493456;
    public static int layout_7f0c0027 = 2131492903;
    public static int layout_7f0c005e = 2131492958;
    public static int layout_7f0c00a7 = 2131493031;
    public static int layout_7f0c00ff = 2131493119;
    public static int layout_7f0c0146 = 2131493190;
    public static int layout_7f0c0209 = 2131493385;
    public static int layout_7f0c0251 = 2131493457;
    public static int layout_7f0c0028 = 2131492904;
    /**
     * 0x60 follows 0x5e in the second positions, so 2131492959, the value for 0x5f, belongs to no
     * field.
     */
    public static int layout_7f0c0060 = 2131492960;
    public static int layout_7f0c00a8 = 2131493032;
    public static int layout_7f0c0100 = 2131493120;
    public static int layout_7f0c0147 = 2131493191;
    public static int layout_7f0c020a = 2131493386;
    public static int layout_7f0c0252 = 2131493458;
    public static int layout_7f0c0029 = 2131492905;
    public static int layout_7f0c0061 = 2131492961;
    public static int layout_7f0c00ab = 2131493035;
    public static int layout_7f0c0101 = 2131493121;
    public static int layout_7f0c0148 = 2131493192;
    public static int layout_7f0c020b = 2131493387;
    public static int layout_7f0c0255 = 2131493461;
    public static int layout_7f0c002a = 2131492906;
    public static int layout_7f0c0062 = 2131492962;
    public static int layout_7f0c00ac = 2131493036;
    /**
     * The fourth positions jump from 0x101 to 0x112, so the values 2131493122 through 2131493137
     * match no field.
     */
    public static int layout_7f0c0112 = 2131493138;
    public static int layout_7f0c0149 = 2131493193;
    public static int layout_7f0c020c = 2131493388;
    public static int layout_7f0c0257 = 2131493463;
    public static int layout_7f0c002b = 2131492907;
    public static int layout_7f0c0063 = 2131492963;
    public static int layout_7f0c00ad = 2131493037;
    public static int layout_7f0c0113 = 2131493139;
    public static int layout_7f0c014a = 2131493194;
    public static int layout_7f0c020d = 2131493389;
    public static int layout_7f0c0258 = 2131493464;
    public static int layout_7f0c002c = 2131492908;
    public static int layout_7f0c0064 = 2131492964;
    public static int layout_7f0c00ae = 2131493038;
    public static int layout_7f0c0114 = 2131493140;
    public static int layout_7f0c014b = 2131493195;
    public static int layout_7f0c020e = 2131493390;
    public static int layout_7f0c0259 = 2131493465;
    public static int layout_7f0c002d = 2131492909;
    public static int layout_7f0c0066 = 2131492966;
    public static int layout_7f0c00af = 2131493039;
    public static int layout_7f0c0115 = 2131493141;
    public static int layout_7f0c014c = 2131493196;
    public static int layout_7f0c020f = 2131493391;
    public static int layout_7f0c025a = 2131493466;
    public static int layout_7f0c002e = 2131492910;
    public static int layout_7f0c0067 = 2131492967;
    public static int layout_7f0c00b0 = 2131493040;
    public static int layout_7f0c0117 = 2131493143;
    public static int layout_7f0c014d = 2131493197;
    public static int layout_7f0c0210 = 2131493392;
    public static int layout_7f0c025b = 2131493467;
    public static int layout_7f0c002f = 2131492911;
    public static int layout_7f0c0068 = 2131492968;
    public static int layout_7f0c00b1 = 2131493041;
    public static int layout_7f0c0118 = 2131493144;
    public static int layout_7f0c014e = 2131493198;
    public static int layout_7f0c0211 = 2131493393;
    public static int layout_7f0c025c = 2131493468;
    public static int layout_7f0c0030 = 2131492912;
    public static int layout_7f0c0069 = 2131492969;
    public static int layout_7f0c00b2 = 2131493042;
    public static int layout_7f0c0119 = 2131493145;
    public static int layout_7f0c0152 = 2131493202;
    public static int layout_7f0c0212 = 2131493394;
    /**
     * 0x26e is 622, giving 2131493486. The seventh positions jump here from 0x25c, leaving
     * 2131493469 through 2131493485 unused.
     */
    public static int layout_7f0c026e = 2131493486;
    public static int layout_7f0c0031 = 2131492913;
    public static int layout_7f0c006a = 2131492970;
    public static int layout_7f0c00b5 = 2131493045;
    public static int layout_7f0c011a = 2131493146;
    public static int layout_7f0c0153 = 2131493203;
    public static int layout_7f0c0213 = 2131493395;
    public static int layout_7f0c0271 = 2131493489;
    public static int layout_7f0c0032 = 2131492914;
    public static int layout_7f0c006b = 2131492971;
    public static int layout_7f0c00b7 = 2131493047;
    public static int layout_7f0c011c = 2131493148;
    public static int layout_7f0c0156 = 2131493206;
    public static int layout_7f0c0215 = 2131493397;
    public static int layout_7f0c0273 = 2131493491;
    public static int layout_7f0c0033 = 2131492915;
    public static int layout_7f0c006c = 2131492972;
    /**
     * The third positions jump from 0xb7 to 0xc7, a step of 16.
     */
    public static int layout_7f0c00c7 = 2131493063;
    public static int layout_7f0c011d = 2131493149;
    public static int layout_7f0c0158 = 2131493208;
    public static int layout_7f0c0217 = 2131493399;
    public static int layout_7f0c0274 = 2131493492;
    public static int layout_7f0c0034 = 2131492916;
    public static int layout_7f0c006d = 2131492973;
    public static int layout_7f0c00c8 = 2131493064;
    public static int layout_7f0c011e = 2131493150;
    /**
     * The fifth positions step from 0x158 to 0x16e, a gap of 22.
     */
    public static int layout_7f0c016e = 2131493230;
    public static int layout_7f0c0218 = 2131493400;
    public static int layout_7f0c0275 = 2131493493;
    public static int layout_7f0c0035 = 2131492917;
    public static int layout_7f0c006e = 2131492974;
    public static int layout_7f0c00c9 = 2131493065;
    public static int layout_7f0c011f = 2131493151;
    public static int layout_7f0c016f = 2131493231;
    public static int layout_7f0c0219 = 2131493401;
    /**
     * 0x276 is 630, giving 2131493494, the largest value. Every field in this class lies between
     * 2131492892 and this value.
     */
    public static int layout_7f0c0276 = 2131493494;
    /**
     * This is the final group of six. Its values 0x36, 0x6f, 0xca, 0x120, 0x172 and 0x21c each end
     * a rising run, and each lies below the start of the next run (0x37, 0x70, 0xcb, 0x121, 0x174
     * and 0x21d), all of which sit in the first group of the class. Reading the runs in that order
     * gives one strictly rising list, so no two fields here share a value.
     */
    public static int layout_7f0c0036 = 2131492918;
    public static int layout_7f0c006f = 2131492975;
    public static int layout_7f0c00ca = 2131493066;
    public static int layout_7f0c0120 = 2131493152;
    public static int layout_7f0c0172 = 2131493234;
    public static int layout_7f0c021c = 2131493404;

    /**
     * All members are static, so the instance this constructor builds holds nothing and is not
     * needed to read any field.
     */
    public R$layout() {
    }
}
