package com.cynorio.ui.activity.broadcast.live;

import java.security.MessageDigest;

/**
 * Static helpers only. Nothing is kept between calls, so concurrent callers share no state.
 */
public class authpack {
    // First four bytes of the SHA-1 digest as a big-endian int; 0 if hashing fails.
    public static int sha1_32(byte[] bytes) {
        try {
            // A new MessageDigest is requested on each call. That keeps the method free of shared
            // mutable state, at the cost of one lookup per hash. If the algorithm name cannot be
            // resolved, the call throws and lands in the catch below.
            byte[] digest = MessageDigest.getInstance("SHA1").digest(bytes);
            // Each byte is masked with 255 before shifting, so a negative byte does not
            // sign-extend over the higher bits. For example, digest bytes 0x12 0x34 0x56 0x78 give
            // 0x12345678 = 305419896. A first byte of (byte) 0x80 = -128 becomes 128, and 128 <<
            // 24 is Integer.MIN_VALUE, which is why many expected values are negative. The four
            // shifted parts never overlap, so "+" gives the same result as "|".
            return (((digest[0] & 255) << 24) + ((digest[1] & 255) << 16) + ((digest[2] & 255) << 8) + ((digest[3] & 255) << 0));
        } catch (Exception e) {
            // No expected value in recoverSeedBytes is 0. When hashing fails, no comparison ever
            // matches, so every position is left at the last value of its range.
            return 0;
        }
    }

    // Rebuilds the buffer one position at a time: each byte takes the first candidate in its range
    // for which the hash of the whole buffer matches the expected value (else the range's last value).
    public static byte[] recoverSeedBytes() {
        // Java zero-fills a new array. The positions not yet filled therefore contribute zeros to
        // every hash, and the buffer length of 1128 is part of every hashed input. Changing the
        // length or pre-filling the array changes every expected match.
        byte[] buf = new byte[1128];
        // Each block writes the candidate first and then hashes. The buffer therefore keeps the
        // candidate that matched on break, or the last one tried if none matched. For this block,
        // the fallback is 105.
        for (int i = 97; i < 106; i++) {
            buf[0] = (byte) i;
            // The hash covers the whole buffer, not just the byte being set. A match depends on
            // every byte before this position and on the zeros after it.
            if (sha1_32(buf) == 1612884966) {
                break;
            }
        }
        // The bound is exclusive. If no value in 2..26 matches, the byte stays 26, the last one
        // written.
        for (int i = 2; i < 27; i++) {
            buf[1] = (byte) i;
            if (sha1_32(buf) == -1122321795) {
                break;
            }
        }
        for (int i = -52; i < -33; i++) {
            buf[2] = (byte) i;
            if (sha1_32(buf) == 572579536) {
                break;
            }
        }
        for (int i = 26; i < 37; i++) {
            buf[3] = (byte) i;
            if (sha1_32(buf) == 1826857314) {
                break;
            }
        }
        for (int i = -40; i < -31; i++) {
            buf[4] = (byte) i;
            if (sha1_32(buf) == -335277133) {
                break;
            }
        }
        for (int i = 45; i < 71; i++) {
            buf[5] = (byte) i;
            if (sha1_32(buf) == 631072862) {
                break;
            }
        }
        for (int i = -62; i < -56; i++) {
            buf[6] = (byte) i;
            if (sha1_32(buf) == -439524725) {
                break;
            }
        }
        // -128 is the lowest value a byte can hold, so this range starts at the bottom of the byte
        // domain and the cast is exact.
        for (int i = -128; i < -122; i++) {
            buf[7] = (byte) i;
            if (sha1_32(buf) == -988614828) {
                break;
            }
        }
        for (int i = -14; i < 0; i++) {
            buf[8] = (byte) i;
            if (sha1_32(buf) == -1445450148) {
                break;
            }
        }
        for (int i = -124; i < -116; i++) {
            buf[9] = (byte) i;
            if (sha1_32(buf) == 1179224312) {
                break;
            }
        }
        for (int i = -104; i < -79; i++) {
            buf[10] = (byte) i;
            if (sha1_32(buf) == 220244044) {
                break;
            }
        }
        for (int i = -123; i < -111; i++) {
            buf[11] = (byte) i;
            if (sha1_32(buf) == 1334347970) {
                break;
            }
        }
        // An exclusive bound of 128 makes 127 the highest candidate. Every range in this method
        // stays within -128..127, so the (byte) cast never wraps.
        for (int i = 119; i < 128; i++) {
            buf[12] = (byte) i;
            if (sha1_32(buf) == -793913364) {
                break;
            }
        }
        for (int i = 4; i < 10; i++) {
            buf[13] = (byte) i;
            if (sha1_32(buf) == -1863681406) {
                break;
            }
        }
        for (int i = -124; i < -101; i++) {
            buf[14] = (byte) i;
            if (sha1_32(buf) == -1977921001) {
                break;
            }
        }
        for (int i = -34; i < -27; i++) {
            buf[15] = (byte) i;
            if (sha1_32(buf) == 1845264354) {
                break;
            }
        }
        for (int i = -44; i < -32; i++) {
            buf[16] = (byte) i;
            if (sha1_32(buf) == 1763322975) {
                break;
            }
        }
        for (int i = -77; i < -50; i++) {
            buf[17] = (byte) i;
            if (sha1_32(buf) == 612730594) {
                break;
            }
        }
        for (int i = -95; i < -73; i++) {
            buf[18] = (byte) i;
            if (sha1_32(buf) == 692569894) {
                break;
            }
        }
        for (int i = -70; i < -67; i++) {
            buf[19] = (byte) i;
            if (sha1_32(buf) == 132701227) {
                break;
            }
        }
        for (int i = 86; i < 91; i++) {
            buf[20] = (byte) i;
            if (sha1_32(buf) == -622451478) {
                break;
            }
        }
        for (int i = -119; i < -110; i++) {
            buf[21] = (byte) i;
            if (sha1_32(buf) == -132233110) {
                break;
            }
        }
        for (int i = 13; i < 22; i++) {
            buf[22] = (byte) i;
            if (sha1_32(buf) == -1700790964) {
                break;
            }
        }
        for (int i = 51; i < 61; i++) {
            buf[23] = (byte) i;
            if (sha1_32(buf) == -203415440) {
                break;
            }
        }
        for (int i = -14; i < 0; i++) {
            buf[24] = (byte) i;
            if (sha1_32(buf) == -935062926) {
                break;
            }
        }
        for (int i = 63; i < 76; i++) {
            buf[25] = (byte) i;
            if (sha1_32(buf) == -1623003059) {
                break;
            }
        }
        for (int i = 88; i < 93; i++) {
            buf[26] = (byte) i;
            if (sha1_32(buf) == -622444200) {
                break;
            }
        }
        for (int i = -115; i < -101; i++) {
            buf[27] = (byte) i;
            if (sha1_32(buf) == 515308381) {
                break;
            }
        }
        for (int i = 96; i < 111; i++) {
            buf[28] = (byte) i;
            if (sha1_32(buf) == 1150091724) {
                break;
            }
        }
        for (int i = 104; i < 119; i++) {
            buf[29] = (byte) i;
            if (sha1_32(buf) == 1625846815) {
                break;
            }
        }
        for (int i = 23; i < 30; i++) {
            buf[30] = (byte) i;
            if (sha1_32(buf) == 1772773128) {
                break;
            }
        }
        for (int i = -1; i < 11; i++) {
            buf[31] = (byte) i;
            if (sha1_32(buf) == -1166374096) {
                break;
            }
        }
        for (int i = -110; i < -87; i++) {
            buf[32] = (byte) i;
            if (sha1_32(buf) == -687064359) {
                break;
            }
        }
        for (int i = -86; i < -60; i++) {
            buf[33] = (byte) i;
            if (sha1_32(buf) == 1739667012) {
                break;
            }
        }
        for (int i = -50; i < -23; i++) {
            buf[34] = (byte) i;
            if (sha1_32(buf) == 2117814161) {
                break;
            }
        }
        for (int i = -28; i < -15; i++) {
            buf[35] = (byte) i;
            if (sha1_32(buf) == 1852966089) {
                break;
            }
        }
        for (int i = -63; i < -52; i++) {
            buf[36] = (byte) i;
            if (sha1_32(buf) == -1107375291) {
                break;
            }
        }
        for (int i = -108; i < -98; i++) {
            buf[37] = (byte) i;
            if (sha1_32(buf) == -415600090) {
                break;
            }
        }
        for (int i = -128; i < -124; i++) {
            buf[38] = (byte) i;
            if (sha1_32(buf) == 1185390566) {
                break;
            }
        }
        for (int i = 86; i < 111; i++) {
            buf[39] = (byte) i;
            if (sha1_32(buf) == -1688275690) {
                break;
            }
        }
        for (int i = -38; i < -28; i++) {
            buf[40] = (byte) i;
            if (sha1_32(buf) == 2062282384) {
                break;
            }
        }
        for (int i = 72; i < 103; i++) {
            buf[41] = (byte) i;
            if (sha1_32(buf) == -2117402555) {
                break;
            }
        }
        for (int i = -95; i < -87; i++) {
            buf[42] = (byte) i;
            if (sha1_32(buf) == 381361531) {
                break;
            }
        }
        for (int i = 81; i < 101; i++) {
            buf[43] = (byte) i;
            if (sha1_32(buf) == 1668196897) {
                break;
            }
        }
        for (int i = 31; i < 47; i++) {
            buf[44] = (byte) i;
            if (sha1_32(buf) == -549015794) {
                break;
            }
        }
        for (int i = -128; i < -107; i++) {
            buf[45] = (byte) i;
            if (sha1_32(buf) == 1801930003) {
                break;
            }
        }
        for (int i = -128; i < -120; i++) {
            buf[46] = (byte) i;
            if (sha1_32(buf) == 300264752) {
                break;
            }
        }
        for (int i = -99; i < -91; i++) {
            buf[47] = (byte) i;
            if (sha1_32(buf) == 797784008) {
                break;
            }
        }
        for (int i = 21; i < 37; i++) {
            buf[48] = (byte) i;
            if (sha1_32(buf) == 580962914) {
                break;
            }
        }
        for (int i = 30; i < 39; i++) {
            buf[49] = (byte) i;
            if (sha1_32(buf) == 615353339) {
                break;
            }
        }
        for (int i = 35; i < 64; i++) {
            buf[50] = (byte) i;
            if (sha1_32(buf) == 2138422741) {
                break;
            }
        }
        for (int i = 117; i < 128; i++) {
            buf[51] = (byte) i;
            if (sha1_32(buf) == -1151847839) {
                break;
            }
        }
        for (int i = 66; i < 89; i++) {
            buf[52] = (byte) i;
            if (sha1_32(buf) == -1003484935) {
                break;
            }
        }
        for (int i = -125; i < -118; i++) {
            buf[53] = (byte) i;
            if (sha1_32(buf) == -1838718935) {
                break;
            }
        }
        for (int i = 60; i < 74; i++) {
            buf[54] = (byte) i;
            if (sha1_32(buf) == 1821744745) {
                break;
            }
        }
        for (int i = -128; i < -121; i++) {
            buf[55] = (byte) i;
            if (sha1_32(buf) == -989476856) {
                break;
            }
        }
        for (int i = -29; i < -10; i++) {
            buf[56] = (byte) i;
            if (sha1_32(buf) == 62333624) {
                break;
            }
        }
        for (int i = -24; i < -8; i++) {
            buf[57] = (byte) i;
            if (sha1_32(buf) == -623000989) {
                break;
            }
        }
        for (int i = -30; i < -18; i++) {
            buf[58] = (byte) i;
            if (sha1_32(buf) == 1193774025) {
                break;
            }
        }
        for (int i = -41; i < -25; i++) {
            buf[59] = (byte) i;
            if (sha1_32(buf) == 1447802001) {
                break;
            }
        }
        for (int i = -72; i < -69; i++) {
            buf[60] = (byte) i;
            if (sha1_32(buf) == 798503622) {
                break;
            }
        }
        for (int i = -76; i < -52; i++) {
            buf[61] = (byte) i;
            if (sha1_32(buf) == -1164175444) {
                break;
            }
        }
        for (int i = -81; i < -65; i++) {
            buf[62] = (byte) i;
            if (sha1_32(buf) == 185459433) {
                break;
            }
        }
        for (int i = -21; i < -9; i++) {
            buf[63] = (byte) i;
            if (sha1_32(buf) == 1970428973) {
                break;
            }
        }
        for (int i = -73; i < -63; i++) {
            buf[64] = (byte) i;
            if (sha1_32(buf) == -44246295) {
                break;
            }
        }
        for (int i = -38; i < -12; i++) {
            buf[65] = (byte) i;
            if (sha1_32(buf) == -2069234444) {
                break;
            }
        }
        for (int i = 104; i < 108; i++) {
            buf[66] = (byte) i;
            if (sha1_32(buf) == 1586239149) {
                break;
            }
        }
        for (int i = -114; i < -87; i++) {
            buf[67] = (byte) i;
            if (sha1_32(buf) == -947917077) {
                break;
            }
        }
        for (int i = -49; i < -34; i++) {
            buf[68] = (byte) i;
            if (sha1_32(buf) == 1306246880) {
                break;
            }
        }
        for (int i = -115; i < -108; i++) {
            buf[69] = (byte) i;
            if (sha1_32(buf) == 513081927) {
                break;
            }
        }
        for (int i = 94; i < 103; i++) {
            buf[70] = (byte) i;
            if (sha1_32(buf) == -1123708506) {
                break;
            }
        }
        for (int i = -128; i < -114; i++) {
            buf[71] = (byte) i;
            if (sha1_32(buf) == 1907356064) {
                break;
            }
        }
        for (int i = 97; i < 107; i++) {
            buf[72] = (byte) i;
            if (sha1_32(buf) == -1828810769) {
                break;
            }
        }
        for (int i = -91; i < -81; i++) {
            buf[73] = (byte) i;
            if (sha1_32(buf) == 395088940) {
                break;
            }
        }
        for (int i = 19; i < 39; i++) {
            buf[74] = (byte) i;
            if (sha1_32(buf) == -2028787380) {
                break;
            }
        }
        for (int i = -47; i < -21; i++) {
            buf[75] = (byte) i;
            if (sha1_32(buf) == -75889996) {
                break;
            }
        }
        for (int i = 110; i < 128; i++) {
            buf[76] = (byte) i;
            if (sha1_32(buf) == 33509826) {
                break;
            }
        }
        for (int i = -17; i < -5; i++) {
            buf[77] = (byte) i;
            if (sha1_32(buf) == -1497484319) {
                break;
            }
        }
        for (int i = -126; i < -102; i++) {
            buf[78] = (byte) i;
            if (sha1_32(buf) == 631739010) {
                break;
            }
        }
        for (int i = -29; i < -12; i++) {
            buf[79] = (byte) i;
            if (sha1_32(buf) == -1819132761) {
                break;
            }
        }
        for (int i = 18; i < 36; i++) {
            buf[80] = (byte) i;
            if (sha1_32(buf) == -915320821) {
                break;
            }
        }
        for (int i = -90; i < -70; i++) {
            buf[81] = (byte) i;
            if (sha1_32(buf) == -1544512296) {
                break;
            }
        }
        for (int i = 79; i < 91; i++) {
            buf[82] = (byte) i;
            if (sha1_32(buf) == 899857479) {
                break;
            }
        }
        for (int i = -111; i < -90; i++) {
            buf[83] = (byte) i;
            if (sha1_32(buf) == 945480354) {
                break;
            }
        }
        for (int i = -91; i < -79; i++) {
            buf[84] = (byte) i;
            if (sha1_32(buf) == -1323290530) {
                break;
            }
        }
        for (int i = 42; i < 56; i++) {
            buf[85] = (byte) i;
            if (sha1_32(buf) == -2040116847) {
                break;
            }
        }
        for (int i = 26; i < 38; i++) {
            buf[86] = (byte) i;
            if (sha1_32(buf) == 1673029196) {
                break;
            }
        }
        for (int i = -80; i < -64; i++) {
            buf[87] = (byte) i;
            if (sha1_32(buf) == 1807906260) {
                break;
            }
        }
        for (int i = -25; i < 0; i++) {
            buf[88] = (byte) i;
            if (sha1_32(buf) == 1646048435) {
                break;
            }
        }
        for (int i = 1; i < 24; i++) {
            buf[89] = (byte) i;
            if (sha1_32(buf) == -741445534) {
                break;
            }
        }
        for (int i = 54; i < 75; i++) {
            buf[90] = (byte) i;
            if (sha1_32(buf) == -1651601263) {
                break;
            }
        }
        for (int i = 103; i < 128; i++) {
            buf[91] = (byte) i;
            if (sha1_32(buf) == -1741857337) {
                break;
            }
        }
        for (int i = 54; i < 59; i++) {
            buf[92] = (byte) i;
            if (sha1_32(buf) == -1248305275) {
                break;
            }
        }
        for (int i = -85; i < -64; i++) {
            buf[93] = (byte) i;
            if (sha1_32(buf) == -759444045) {
                break;
            }
        }
        for (int i = 90; i < 116; i++) {
            buf[94] = (byte) i;
            if (sha1_32(buf) == 1335077281) {
                break;
            }
        }
        for (int i = 115; i < 122; i++) {
            buf[95] = (byte) i;
            if (sha1_32(buf) == -1644878274) {
                break;
            }
        }
        for (int i = -21; i < -14; i++) {
            buf[96] = (byte) i;
            if (sha1_32(buf) == 1940494172) {
                break;
            }
        }
        for (int i = -18; i < -13; i++) {
            buf[97] = (byte) i;
            if (sha1_32(buf) == 593730303) {
                break;
            }
        }
        for (int i = 114; i < 124; i++) {
            buf[98] = (byte) i;
            if (sha1_32(buf) == 513782665) {
                break;
            }
        }
        for (int i = 45; i < 69; i++) {
            buf[99] = (byte) i;
            if (sha1_32(buf) == 547992503) {
                break;
            }
        }
        for (int i = -106; i < -100; i++) {
            buf[100] = (byte) i;
            if (sha1_32(buf) == 166537940) {
                break;
            }
        }
        for (int i = -44; i < -33; i++) {
            buf[101] = (byte) i;
            if (sha1_32(buf) == 1630175595) {
                break;
            }
        }
        for (int i = -67; i < -51; i++) {
            buf[102] = (byte) i;
            if (sha1_32(buf) == -283427225) {
                break;
            }
        }
        for (int i = 117; i < 125; i++) {
            buf[103] = (byte) i;
            if (sha1_32(buf) == -864452423) {
                break;
            }
        }
        for (int i = -115; i < -101; i++) {
            buf[104] = (byte) i;
            if (sha1_32(buf) == 568845710) {
                break;
            }
        }
        for (int i = 88; i < 93; i++) {
            buf[105] = (byte) i;
            if (sha1_32(buf) == 1880146001) {
                break;
            }
        }
        for (int i = 6; i < 35; i++) {
            buf[106] = (byte) i;
            if (sha1_32(buf) == -858532715) {
                break;
            }
        }
        for (int i = -28; i < -10; i++) {
            buf[107] = (byte) i;
            if (sha1_32(buf) == -1265463985) {
                break;
            }
        }
        for (int i = -100; i < -77; i++) {
            buf[108] = (byte) i;
            if (sha1_32(buf) == 1432385932) {
                break;
            }
        }
        for (int i = -71; i < -58; i++) {
            buf[109] = (byte) i;
            if (sha1_32(buf) == 565542333) {
                break;
            }
        }
        for (int i = -5; i < 0; i++) {
            buf[110] = (byte) i;
            if (sha1_32(buf) == -416134231) {
                break;
            }
        }
        // Only -93 and -92 are tried. If neither matches, the byte stays -92.
        for (int i = -93; i < -91; i++) {
            buf[111] = (byte) i;
            if (sha1_32(buf) == 408377818) {
                break;
            }
        }
        for (int i = 30; i < 38; i++) {
            buf[112] = (byte) i;
            if (sha1_32(buf) == -901632689) {
                break;
            }
        }
        for (int i = 40; i < 71; i++) {
            buf[113] = (byte) i;
            if (sha1_32(buf) == -931941259) {
                break;
            }
        }
        for (int i = -94; i < -90; i++) {
            buf[114] = (byte) i;
            if (sha1_32(buf) == -544717708) {
                break;
            }
        }
        for (int i = 72; i < 91; i++) {
            buf[115] = (byte) i;
            if (sha1_32(buf) == -824444883) {
                break;
            }
        }
        for (int i = 6; i < 21; i++) {
            buf[116] = (byte) i;
            if (sha1_32(buf) == 403614045) {
                break;
            }
        }
        for (int i = 122; i < 127; i++) {
            buf[117] = (byte) i;
            if (sha1_32(buf) == 1756455928) {
                break;
            }
        }
        for (int i = -30; i < -18; i++) {
            buf[118] = (byte) i;
            if (sha1_32(buf) == -1693054820) {
                break;
            }
        }
        for (int i = 41; i < 62; i++) {
            buf[119] = (byte) i;
            if (sha1_32(buf) == 200233094) {
                break;
            }
        }
        for (int i = 22; i < 33; i++) {
            buf[120] = (byte) i;
            if (sha1_32(buf) == -1862478152) {
                break;
            }
        }
        for (int i = -24; i < -8; i++) {
            buf[121] = (byte) i;
            if (sha1_32(buf) == 589747668) {
                break;
            }
        }
        for (int i = 70; i < 88; i++) {
            buf[122] = (byte) i;
            if (sha1_32(buf) == 839596467) {
                break;
            }
        }
        for (int i = 88; i < 103; i++) {
            buf[123] = (byte) i;
            if (sha1_32(buf) == -2069261872) {
                break;
            }
        }
        for (int i = 6; i < 32; i++) {
            buf[124] = (byte) i;
            if (sha1_32(buf) == -2054367021) {
                break;
            }
        }
        for (int i = 24; i < 30; i++) {
            buf[125] = (byte) i;
            if (sha1_32(buf) == -671917429) {
                break;
            }
        }
        for (int i = 31; i < 35; i++) {
            buf[126] = (byte) i;
            if (sha1_32(buf) == -1051853440) {
                break;
            }
        }
        for (int i = -123; i < -106; i++) {
            buf[127] = (byte) i;
            if (sha1_32(buf) == -602745030) {
                break;
            }
        }
        for (int i = 3; i < 30; i++) {
            buf[128] = (byte) i;
            if (sha1_32(buf) == 798544198) {
                break;
            }
        }
        for (int i = 66; i < 91; i++) {
            buf[129] = (byte) i;
            if (sha1_32(buf) == -269763953) {
                break;
            }
        }
        for (int i = 2; i < 10; i++) {
            buf[130] = (byte) i;
            if (sha1_32(buf) == 33202050) {
                break;
            }
        }
        for (int i = -59; i < -47; i++) {
            buf[131] = (byte) i;
            if (sha1_32(buf) == -1804354645) {
                break;
            }
        }
        for (int i = -117; i < -94; i++) {
            buf[132] = (byte) i;
            if (sha1_32(buf) == 936746257) {
                break;
            }
        }
        for (int i = 94; i < 115; i++) {
            buf[133] = (byte) i;
            if (sha1_32(buf) == 1218948855) {
                break;
            }
        }
        for (int i = -8; i < 7; i++) {
            buf[134] = (byte) i;
            if (sha1_32(buf) == 47915314) {
                break;
            }
        }
        for (int i = 112; i < 119; i++) {
            buf[135] = (byte) i;
            if (sha1_32(buf) == 708021455) {
                break;
            }
        }
        for (int i = 13; i < 18; i++) {
            buf[136] = (byte) i;
            if (sha1_32(buf) == 322027824) {
                break;
            }
        }
        for (int i = 34; i < 60; i++) {
            buf[137] = (byte) i;
            if (sha1_32(buf) == -228361907) {
                break;
            }
        }
        for (int i = 49; i < 64; i++) {
            buf[138] = (byte) i;
            if (sha1_32(buf) == -424308554) {
                break;
            }
        }
        for (int i = -22; i < -8; i++) {
            buf[139] = (byte) i;
            if (sha1_32(buf) == 1577252018) {
                break;
            }
        }
        for (int i = 7; i < 21; i++) {
            buf[140] = (byte) i;
            if (sha1_32(buf) == 1828284913) {
                break;
            }
        }
        for (int i = -81; i < -51; i++) {
            buf[141] = (byte) i;
            if (sha1_32(buf) == -611074038) {
                break;
            }
        }
        for (int i = 82; i < 98; i++) {
            buf[142] = (byte) i;
            if (sha1_32(buf) == -2003699922) {
                break;
            }
        }
        for (int i = -107; i < -95; i++) {
            buf[143] = (byte) i;
            if (sha1_32(buf) == -1283823917) {
                break;
            }
        }
        for (int i = -78; i < -68; i++) {
            buf[144] = (byte) i;
            if (sha1_32(buf) == -1615620142) {
                break;
            }
        }
        for (int i = -101; i < -89; i++) {
            buf[145] = (byte) i;
            if (sha1_32(buf) == -1191553681) {
                break;
            }
        }
        for (int i = -112; i < -101; i++) {
            buf[146] = (byte) i;
            if (sha1_32(buf) == 1679883064) {
                break;
            }
        }
        for (int i = -112; i < -85; i++) {
            buf[147] = (byte) i;
            if (sha1_32(buf) == 1707961219) {
                break;
            }
        }
        for (int i = -82; i < -72; i++) {
            buf[148] = (byte) i;
            if (sha1_32(buf) == 1862921985) {
                break;
            }
        }
        for (int i = -37; i < -14; i++) {
            buf[149] = (byte) i;
            if (sha1_32(buf) == 119118755) {
                break;
            }
        }
        for (int i = 117; i < 128; i++) {
            buf[150] = (byte) i;
            if (sha1_32(buf) == 1869117150) {
                break;
            }
        }
        for (int i = -50; i < -34; i++) {
            buf[151] = (byte) i;
            if (sha1_32(buf) == 1462082703) {
                break;
            }
        }
        for (int i = 7; i < 27; i++) {
            buf[152] = (byte) i;
            if (sha1_32(buf) == -1607666488) {
                break;
            }
        }
        for (int i = 74; i < 96; i++) {
            buf[153] = (byte) i;
            if (sha1_32(buf) == -471084578) {
                break;
            }
        }
        for (int i = 9; i < 26; i++) {
            buf[154] = (byte) i;
            if (sha1_32(buf) == 449933416) {
                break;
            }
        }
        for (int i = 110; i < 127; i++) {
            buf[155] = (byte) i;
            if (sha1_32(buf) == 530811061) {
                break;
            }
        }
        for (int i = 15; i < 31; i++) {
            buf[156] = (byte) i;
            if (sha1_32(buf) == 256388265) {
                break;
            }
        }
        for (int i = 12; i < 31; i++) {
            buf[157] = (byte) i;
            if (sha1_32(buf) == -2126345518) {
                break;
            }
        }
        for (int i = -19; i < 1; i++) {
            buf[158] = (byte) i;
            if (sha1_32(buf) == 1614160875) {
                break;
            }
        }
        for (int i = 53; i < 56; i++) {
            buf[159] = (byte) i;
            if (sha1_32(buf) == -566878271) {
                break;
            }
        }
        for (int i = -73; i < -53; i++) {
            buf[160] = (byte) i;
            if (sha1_32(buf) == 1556652005) {
                break;
            }
        }
        for (int i = 122; i < 128; i++) {
            buf[161] = (byte) i;
            if (sha1_32(buf) == 945197602) {
                break;
            }
        }
        for (int i = -85; i < -71; i++) {
            buf[162] = (byte) i;
            if (sha1_32(buf) == -1702739303) {
                break;
            }
        }
        for (int i = 39; i < 64; i++) {
            buf[163] = (byte) i;
            if (sha1_32(buf) == -2055955604) {
                break;
            }
        }
        for (int i = 48; i < 67; i++) {
            buf[164] = (byte) i;
            if (sha1_32(buf) == 794917533) {
                break;
            }
        }
        for (int i = -80; i < -63; i++) {
            buf[165] = (byte) i;
            if (sha1_32(buf) == -807741102) {
                break;
            }
        }
        for (int i = 16; i < 26; i++) {
            buf[166] = (byte) i;
            if (sha1_32(buf) == -799126191) {
                break;
            }
        }
        for (int i = 24; i < 31; i++) {
            buf[167] = (byte) i;
            if (sha1_32(buf) == 852276092) {
                break;
            }
        }
        for (int i = -89; i < -71; i++) {
            buf[168] = (byte) i;
            if (sha1_32(buf) == 1870180320) {
                break;
            }
        }
        for (int i = -80; i < -72; i++) {
            buf[169] = (byte) i;
            if (sha1_32(buf) == 425847637) {
                break;
            }
        }
        for (int i = -29; i < -8; i++) {
            buf[170] = (byte) i;
            if (sha1_32(buf) == -1857794562) {
                break;
            }
        }
        for (int i = -11; i < 13; i++) {
            buf[171] = (byte) i;
            if (sha1_32(buf) == -1729619567) {
                break;
            }
        }
        for (int i = -40; i < -9; i++) {
            buf[172] = (byte) i;
            if (sha1_32(buf) == 1156745601) {
                break;
            }
        }
        for (int i = -15; i < 2; i++) {
            buf[173] = (byte) i;
            if (sha1_32(buf) == 1294798024) {
                break;
            }
        }
        for (int i = 11; i < 31; i++) {
            buf[174] = (byte) i;
            if (sha1_32(buf) == -1750071324) {
                break;
            }
        }
        // Only -14 and -13 are tried. If neither matches, -13 remains.
        for (int i = -14; i < -12; i++) {
            buf[175] = (byte) i;
            if (sha1_32(buf) == -679607725) {
                break;
            }
        }
        for (int i = 72; i < 93; i++) {
            buf[176] = (byte) i;
            if (sha1_32(buf) == -94169592) {
                break;
            }
        }
        for (int i = -122; i < -92; i++) {
            buf[177] = (byte) i;
            if (sha1_32(buf) == -1691640387) {
                break;
            }
        }
        for (int i = -84; i < -77; i++) {
            buf[178] = (byte) i;
            if (sha1_32(buf) == -271638187) {
                break;
            }
        }
        for (int i = 12; i < 33; i++) {
            buf[179] = (byte) i;
            if (sha1_32(buf) == 2104337896) {
                break;
            }
        }
        for (int i = -88; i < -79; i++) {
            buf[180] = (byte) i;
            if (sha1_32(buf) == -2075309114) {
                break;
            }
        }
        for (int i = 90; i < 103; i++) {
            buf[181] = (byte) i;
            if (sha1_32(buf) == 329487400) {
                break;
            }
        }
        for (int i = 12; i < 39; i++) {
            buf[182] = (byte) i;
            if (sha1_32(buf) == 122317850) {
                break;
            }
        }
        for (int i = 17; i < 22; i++) {
            buf[183] = (byte) i;
            if (sha1_32(buf) == -2015021266) {
                break;
            }
        }
        for (int i = 32; i < 50; i++) {
            buf[184] = (byte) i;
            if (sha1_32(buf) == -924079502) {
                break;
            }
        }
        for (int i = 23; i < 49; i++) {
            buf[185] = (byte) i;
            if (sha1_32(buf) == -946132602) {
                break;
            }
        }
        for (int i = -98; i < -95; i++) {
            buf[186] = (byte) i;
            if (sha1_32(buf) == 1939853817) {
                break;
            }
        }
        for (int i = -16; i < -3; i++) {
            buf[187] = (byte) i;
            if (sha1_32(buf) == 341574768) {
                break;
            }
        }
        for (int i = 66; i < 79; i++) {
            buf[188] = (byte) i;
            if (sha1_32(buf) == 2072927644) {
                break;
            }
        }
        for (int i = -98; i < -77; i++) {
            buf[189] = (byte) i;
            if (sha1_32(buf) == -1438882093) {
                break;
            }
        }
        for (int i = 60; i < 72; i++) {
            buf[190] = (byte) i;
            if (sha1_32(buf) == -1279899304) {
                break;
            }
        }
        for (int i = -15; i < 3; i++) {
            buf[191] = (byte) i;
            if (sha1_32(buf) == 1879473552) {
                break;
            }
        }
        for (int i = 55; i < 79; i++) {
            buf[192] = (byte) i;
            if (sha1_32(buf) == 170546278) {
                break;
            }
        }
        for (int i = -61; i < -48; i++) {
            buf[193] = (byte) i;
            if (sha1_32(buf) == -1791216647) {
                break;
            }
        }
        for (int i = -34; i < -15; i++) {
            buf[194] = (byte) i;
            if (sha1_32(buf) == 112808401) {
                break;
            }
        }
        for (int i = 12; i < 42; i++) {
            buf[195] = (byte) i;
            if (sha1_32(buf) == 1351075054) {
                break;
            }
        }
        for (int i = 26; i < 42; i++) {
            buf[196] = (byte) i;
            if (sha1_32(buf) == -145300130) {
                break;
            }
        }
        for (int i = -128; i < -117; i++) {
            buf[197] = (byte) i;
            if (sha1_32(buf) == -1896746155) {
                break;
            }
        }
        for (int i = 60; i < 80; i++) {
            buf[198] = (byte) i;
            if (sha1_32(buf) == 1817079761) {
                break;
            }
        }
        for (int i = -128; i < -118; i++) {
            buf[199] = (byte) i;
            if (sha1_32(buf) == 1463260874) {
                break;
            }
        }
        for (int i = -70; i < -56; i++) {
            buf[200] = (byte) i;
            if (sha1_32(buf) == -1291770334) {
                break;
            }
        }
        for (int i = -79; i < -68; i++) {
            buf[201] = (byte) i;
            if (sha1_32(buf) == 779099989) {
                break;
            }
        }
        for (int i = -128; i < -119; i++) {
            buf[202] = (byte) i;
            if (sha1_32(buf) == -1736020658) {
                break;
            }
        }
        for (int i = -31; i < -17; i++) {
            buf[203] = (byte) i;
            if (sha1_32(buf) == -427041540) {
                break;
            }
        }
        // The expected value is the same one matched at the previous position. Candidate 0 is
        // tried first and leaves the buffer byte-for-byte as it was when that match happened,
        // because this position was already 0. The loop therefore stops at once with 0 whenever
        // the previous position matched.
        for (int i = 0; i < 13; i++) {
            buf[204] = (byte) i;
            if (sha1_32(buf) == -427041540) {
                break;
            }
        }
        for (int i = 74; i < 102; i++) {
            buf[205] = (byte) i;
            if (sha1_32(buf) == 1272529810) {
                break;
            }
        }
        for (int i = 121; i < 128; i++) {
            buf[206] = (byte) i;
            if (sha1_32(buf) == -290482312) {
                break;
            }
        }
        for (int i = -25; i < -4; i++) {
            buf[207] = (byte) i;
            if (sha1_32(buf) == -783555057) {
                break;
            }
        }
        for (int i = -9; i < 5; i++) {
            buf[208] = (byte) i;
            if (sha1_32(buf) == 1319965751) {
                break;
            }
        }
        for (int i = -67; i < -61; i++) {
            buf[209] = (byte) i;
            if (sha1_32(buf) == -2136097234) {
                break;
            }
        }
        for (int i = -80; i < -58; i++) {
            buf[210] = (byte) i;
            if (sha1_32(buf) == 1502673236) {
                break;
            }
        }
        for (int i = 22; i < 34; i++) {
            buf[211] = (byte) i;
            if (sha1_32(buf) == -58882922) {
                break;
            }
        }
        for (int i = -58; i < -44; i++) {
            buf[212] = (byte) i;
            if (sha1_32(buf) == 1415721739) {
                break;
            }
        }
        for (int i = 36; i < 46; i++) {
            buf[213] = (byte) i;
            if (sha1_32(buf) == -658157295) {
                break;
            }
        }
        for (int i = 44; i < 74; i++) {
            buf[214] = (byte) i;
            if (sha1_32(buf) == 1405197349) {
                break;
            }
        }
        for (int i = -56; i < -49; i++) {
            buf[215] = (byte) i;
            if (sha1_32(buf) == 2114429901) {
                break;
            }
        }
        for (int i = -69; i < -47; i++) {
            buf[216] = (byte) i;
            if (sha1_32(buf) == 724805479) {
                break;
            }
        }
        for (int i = 87; i < 104; i++) {
            buf[217] = (byte) i;
            if (sha1_32(buf) == 961506147) {
                break;
            }
        }
        for (int i = 34; i < 41; i++) {
            buf[218] = (byte) i;
            if (sha1_32(buf) == -102268917) {
                break;
            }
        }
        for (int i = -56; i < -41; i++) {
            buf[219] = (byte) i;
            if (sha1_32(buf) == -1024674505) {
                break;
            }
        }
        for (int i = -128; i < -118; i++) {
            buf[220] = (byte) i;
            if (sha1_32(buf) == -1064269440) {
                break;
            }
        }
        for (int i = -21; i < -7; i++) {
            buf[221] = (byte) i;
            if (sha1_32(buf) == 1401047796) {
                break;
            }
        }
        for (int i = -86; i < -58; i++) {
            buf[222] = (byte) i;
            if (sha1_32(buf) == 456530800) {
                break;
            }
        }
        for (int i = 48; i < 66; i++) {
            buf[223] = (byte) i;
            if (sha1_32(buf) == -1984155225) {
                break;
            }
        }
        for (int i = 115; i < 128; i++) {
            buf[224] = (byte) i;
            if (sha1_32(buf) == -802689096) {
                break;
            }
        }
        for (int i = 61; i < 80; i++) {
            buf[225] = (byte) i;
            if (sha1_32(buf) == 1778056826) {
                break;
            }
        }
        for (int i = 65; i < 82; i++) {
            buf[226] = (byte) i;
            if (sha1_32(buf) == -2044904621) {
                break;
            }
        }
        for (int i = 105; i < 128; i++) {
            buf[227] = (byte) i;
            if (sha1_32(buf) == 780692608) {
                break;
            }
        }
        for (int i = -112; i < -84; i++) {
            buf[228] = (byte) i;
            if (sha1_32(buf) == 1914236436) {
                break;
            }
        }
        for (int i = -111; i < -89; i++) {
            buf[229] = (byte) i;
            if (sha1_32(buf) == -1697401277) {
                break;
            }
        }
        for (int i = 29; i < 48; i++) {
            buf[230] = (byte) i;
            if (sha1_32(buf) == 1141226336) {
                break;
            }
        }
        for (int i = -27; i < -12; i++) {
            buf[231] = (byte) i;
            if (sha1_32(buf) == 162920952) {
                break;
            }
        }
        for (int i = -51; i < -20; i++) {
            buf[232] = (byte) i;
            if (sha1_32(buf) == 676436120) {
                break;
            }
        }
        for (int i = -33; i < -25; i++) {
            buf[233] = (byte) i;
            if (sha1_32(buf) == -1146455755) {
                break;
            }
        }
        for (int i = -70; i < -63; i++) {
            buf[234] = (byte) i;
            if (sha1_32(buf) == 1102868944) {
                break;
            }
        }
        for (int i = 99; i < 114; i++) {
            buf[235] = (byte) i;
            if (sha1_32(buf) == 1708995991) {
                break;
            }
        }
        for (int i = -45; i < -36; i++) {
            buf[236] = (byte) i;
            if (sha1_32(buf) == 851943240) {
                break;
            }
        }
        for (int i = -112; i < -96; i++) {
            buf[237] = (byte) i;
            if (sha1_32(buf) == -966971368) {
                break;
            }
        }
        for (int i = 115; i < 128; i++) {
            buf[238] = (byte) i;
            if (sha1_32(buf) == 1148946531) {
                break;
            }
        }
        for (int i = -36; i < -8; i++) {
            buf[239] = (byte) i;
            if (sha1_32(buf) == 1922964848) {
                break;
            }
        }
        for (int i = 40; i < 66; i++) {
            buf[240] = (byte) i;
            if (sha1_32(buf) == 177753666) {
                break;
            }
        }
        for (int i = 24; i < 47; i++) {
            buf[241] = (byte) i;
            if (sha1_32(buf) == 1197377601) {
                break;
            }
        }
        for (int i = 122; i < 128; i++) {
            buf[242] = (byte) i;
            if (sha1_32(buf) == 1976049209) {
                break;
            }
        }
        for (int i = -31; i < -17; i++) {
            buf[243] = (byte) i;
            if (sha1_32(buf) == -1079411730) {
                break;
            }
        }
        for (int i = -37; i < -12; i++) {
            buf[244] = (byte) i;
            if (sha1_32(buf) == 1519180597) {
                break;
            }
        }
        for (int i = -111; i < -98; i++) {
            buf[245] = (byte) i;
            if (sha1_32(buf) == -982859019) {
                break;
            }
        }
        for (int i = -17; i < 9; i++) {
            buf[246] = (byte) i;
            if (sha1_32(buf) == 482911095) {
                break;
            }
        }
        for (int i = 41; i < 54; i++) {
            buf[247] = (byte) i;
            if (sha1_32(buf) == 1592995961) {
                break;
            }
        }
        for (int i = -20; i < -15; i++) {
            buf[248] = (byte) i;
            if (sha1_32(buf) == -1953326013) {
                break;
            }
        }
        for (int i = 16; i < 28; i++) {
            buf[249] = (byte) i;
            if (sha1_32(buf) == -553264052) {
                break;
            }
        }
        for (int i = -122; i < -102; i++) {
            buf[250] = (byte) i;
            if (sha1_32(buf) == -1647139575) {
                break;
            }
        }
        for (int i = 30; i < 41; i++) {
            buf[251] = (byte) i;
            if (sha1_32(buf) == -460855958) {
                break;
            }
        }
        for (int i = -14; i < -4; i++) {
            buf[252] = (byte) i;
            if (sha1_32(buf) == -333727236) {
                break;
            }
        }
        for (int i = -96; i < -80; i++) {
            buf[253] = (byte) i;
            if (sha1_32(buf) == 1982969554) {
                break;
            }
        }
        for (int i = -21; i < -5; i++) {
            buf[254] = (byte) i;
            if (sha1_32(buf) == -1409706325) {
                break;
            }
        }
        for (int i = 64; i < 81; i++) {
            buf[255] = (byte) i;
            if (sha1_32(buf) == -1484576891) {
                break;
            }
        }
        for (int i = 113; i < 128; i++) {
            buf[256] = (byte) i;
            if (sha1_32(buf) == 2130695445) {
                break;
            }
        }
        for (int i = 53; i < 81; i++) {
            buf[257] = (byte) i;
            if (sha1_32(buf) == 1635258663) {
                break;
            }
        }
        for (int i = 102; i < 117; i++) {
            buf[258] = (byte) i;
            if (sha1_32(buf) == 211888224) {
                break;
            }
        }
        for (int i = 51; i < 74; i++) {
            buf[259] = (byte) i;
            if (sha1_32(buf) == 1311644105) {
                break;
            }
        }
        for (int i = 20; i < 40; i++) {
            buf[260] = (byte) i;
            if (sha1_32(buf) == 2089676875) {
                break;
            }
        }
        for (int i = -45; i < -30; i++) {
            buf[261] = (byte) i;
            if (sha1_32(buf) == 1944240494) {
                break;
            }
        }
        for (int i = -105; i < -94; i++) {
            buf[262] = (byte) i;
            if (sha1_32(buf) == 955128305) {
                break;
            }
        }
        for (int i = -81; i < -59; i++) {
            buf[263] = (byte) i;
            if (sha1_32(buf) == -1154829035) {
                break;
            }
        }
        for (int i = -46; i < -24; i++) {
            buf[264] = (byte) i;
            if (sha1_32(buf) == 1366362763) {
                break;
            }
        }
        for (int i = 114; i < 120; i++) {
            buf[265] = (byte) i;
            if (sha1_32(buf) == 632519503) {
                break;
            }
        }
        for (int i = 2; i < 15; i++) {
            buf[266] = (byte) i;
            if (sha1_32(buf) == 1942003184) {
                break;
            }
        }
        for (int i = -64; i < -54; i++) {
            buf[267] = (byte) i;
            if (sha1_32(buf) == -987485787) {
                break;
            }
        }
        for (int i = 101; i < 127; i++) {
            buf[268] = (byte) i;
            if (sha1_32(buf) == 1567090583) {
                break;
            }
        }
        for (int i = 41; i < 51; i++) {
            buf[269] = (byte) i;
            if (sha1_32(buf) == -1558411713) {
                break;
            }
        }
        for (int i = 97; i < 117; i++) {
            buf[270] = (byte) i;
            if (sha1_32(buf) == 200714773) {
                break;
            }
        }
        for (int i = -110; i < -88; i++) {
            buf[271] = (byte) i;
            if (sha1_32(buf) == -783727705) {
                break;
            }
        }
        for (int i = 49; i < 56; i++) {
            buf[272] = (byte) i;
            if (sha1_32(buf) == -1158600204) {
                break;
            }
        }
        for (int i = 88; i < 108; i++) {
            buf[273] = (byte) i;
            if (sha1_32(buf) == -886367208) {
                break;
            }
        }
        for (int i = 44; i < 65; i++) {
            buf[274] = (byte) i;
            if (sha1_32(buf) == -1205983200) {
                break;
            }
        }
        for (int i = 69; i < 83; i++) {
            buf[275] = (byte) i;
            if (sha1_32(buf) == -1611293816) {
                break;
            }
        }
        for (int i = 71; i < 84; i++) {
            buf[276] = (byte) i;
            if (sha1_32(buf) == -1048633590) {
                break;
            }
        }
        for (int i = 74; i < 99; i++) {
            buf[277] = (byte) i;
            if (sha1_32(buf) == 1749505940) {
                break;
            }
        }
        for (int i = 56; i < 62; i++) {
            buf[278] = (byte) i;
            if (sha1_32(buf) == -1999221181) {
                break;
            }
        }
        for (int i = -119; i < -102; i++) {
            buf[279] = (byte) i;
            if (sha1_32(buf) == 1421381333) {
                break;
            }
        }
        for (int i = -9; i < 11; i++) {
            buf[280] = (byte) i;
            if (sha1_32(buf) == 861810889) {
                break;
            }
        }
        for (int i = 103; i < 120; i++) {
            buf[281] = (byte) i;
            if (sha1_32(buf) == -2085970598) {
                break;
            }
        }
        for (int i = -8; i < 10; i++) {
            buf[282] = (byte) i;
            if (sha1_32(buf) == 180288544) {
                break;
            }
        }
        for (int i = -46; i < -24; i++) {
            buf[283] = (byte) i;
            if (sha1_32(buf) == -1775226127) {
                break;
            }
        }
        for (int i = 86; i < 108; i++) {
            buf[284] = (byte) i;
            if (sha1_32(buf) == -581804487) {
                break;
            }
        }
        for (int i = -91; i < -74; i++) {
            buf[285] = (byte) i;
            if (sha1_32(buf) == 1192324221) {
                break;
            }
        }
        for (int i = 78; i < 95; i++) {
            buf[286] = (byte) i;
            if (sha1_32(buf) == -118815435) {
                break;
            }
        }
        for (int i = -13; i < 8; i++) {
            buf[287] = (byte) i;
            if (sha1_32(buf) == -286549221) {
                break;
            }
        }
        for (int i = -128; i < -111; i++) {
            buf[288] = (byte) i;
            if (sha1_32(buf) == 145149850) {
                break;
            }
        }
        for (int i = -30; i < -12; i++) {
            buf[289] = (byte) i;
            if (sha1_32(buf) == 732996003) {
                break;
            }
        }
        for (int i = 103; i < 118; i++) {
            buf[290] = (byte) i;
            if (sha1_32(buf) == 1385160457) {
                break;
            }
        }
        for (int i = -109; i < -91; i++) {
            buf[291] = (byte) i;
            if (sha1_32(buf) == -894639091) {
                break;
            }
        }
        for (int i = 26; i < 41; i++) {
            buf[292] = (byte) i;
            if (sha1_32(buf) == 369757562) {
                break;
            }
        }
        for (int i = -37; i < -26; i++) {
            buf[293] = (byte) i;
            if (sha1_32(buf) == 986977935) {
                break;
            }
        }
        for (int i = -103; i < -94; i++) {
            buf[294] = (byte) i;
            if (sha1_32(buf) == -1632879843) {
                break;
            }
        }
        for (int i = -128; i < -115; i++) {
            buf[295] = (byte) i;
            if (sha1_32(buf) == -1064754400) {
                break;
            }
        }
        for (int i = -24; i < -13; i++) {
            buf[296] = (byte) i;
            if (sha1_32(buf) == -1186821529) {
                break;
            }
        }
        for (int i = 9; i < 25; i++) {
            buf[297] = (byte) i;
            if (sha1_32(buf) == 2007264881) {
                break;
            }
        }
        for (int i = 51; i < 74; i++) {
            buf[298] = (byte) i;
            if (sha1_32(buf) == -1587188484) {
                break;
            }
        }
        for (int i = 110; i < 128; i++) {
            buf[299] = (byte) i;
            if (sha1_32(buf) == 771410206) {
                break;
            }
        }
        for (int i = 61; i < 75; i++) {
            buf[300] = (byte) i;
            if (sha1_32(buf) == 156296854) {
                break;
            }
        }
        for (int i = -94; i < -76; i++) {
            buf[301] = (byte) i;
            if (sha1_32(buf) == 2066497934) {
                break;
            }
        }
        for (int i = 40; i < 54; i++) {
            buf[302] = (byte) i;
            if (sha1_32(buf) == 1149362857) {
                break;
            }
        }
        for (int i = 46; i < 58; i++) {
            buf[303] = (byte) i;
            if (sha1_32(buf) == 1104657855) {
                break;
            }
        }
        for (int i = -46; i < -38; i++) {
            buf[304] = (byte) i;
            if (sha1_32(buf) == -1423777241) {
                break;
            }
        }
        for (int i = 95; i < 114; i++) {
            buf[305] = (byte) i;
            if (sha1_32(buf) == 77967543) {
                break;
            }
        }
        for (int i = 49; i < 56; i++) {
            buf[306] = (byte) i;
            if (sha1_32(buf) == 956621775) {
                break;
            }
        }
        for (int i = 13; i < 38; i++) {
            buf[307] = (byte) i;
            if (sha1_32(buf) == -323239955) {
                break;
            }
        }
        for (int i = -128; i < -123; i++) {
            buf[308] = (byte) i;
            if (sha1_32(buf) == 748758553) {
                break;
            }
        }
        for (int i = 15; i < 32; i++) {
            buf[309] = (byte) i;
            if (sha1_32(buf) == -626955010) {
                break;
            }
        }
        for (int i = 106; i < 128; i++) {
            buf[310] = (byte) i;
            if (sha1_32(buf) == -897901508) {
                break;
            }
        }
        for (int i = 49; i < 65; i++) {
            buf[311] = (byte) i;
            if (sha1_32(buf) == 688180174) {
                break;
            }
        }
        for (int i = -126; i < -102; i++) {
            buf[312] = (byte) i;
            if (sha1_32(buf) == -770345452) {
                break;
            }
        }
        for (int i = -118; i < -92; i++) {
            buf[313] = (byte) i;
            if (sha1_32(buf) == 1016169114) {
                break;
            }
        }
        for (int i = -28; i < -5; i++) {
            buf[314] = (byte) i;
            if (sha1_32(buf) == 1922464347) {
                break;
            }
        }
        for (int i = -22; i < -2; i++) {
            buf[315] = (byte) i;
            if (sha1_32(buf) == 2024456987) {
                break;
            }
        }
        for (int i = -60; i < -56; i++) {
            buf[316] = (byte) i;
            if (sha1_32(buf) == 597477786) {
                break;
            }
        }
        for (int i = -28; i < -18; i++) {
            buf[317] = (byte) i;
            if (sha1_32(buf) == 540610529) {
                break;
            }
        }
        for (int i = -15; i < -8; i++) {
            buf[318] = (byte) i;
            if (sha1_32(buf) == 1071890236) {
                break;
            }
        }
        for (int i = -26; i < -10; i++) {
            buf[319] = (byte) i;
            if (sha1_32(buf) == 311747432) {
                break;
            }
        }
        for (int i = -126; i < -101; i++) {
            buf[320] = (byte) i;
            if (sha1_32(buf) == -1139901400) {
                break;
            }
        }
        for (int i = -77; i < -62; i++) {
            buf[321] = (byte) i;
            if (sha1_32(buf) == 1027743775) {
                break;
            }
        }
        for (int i = -127; i < -115; i++) {
            buf[322] = (byte) i;
            if (sha1_32(buf) == 1968139495) {
                break;
            }
        }
        for (int i = 12; i < 35; i++) {
            buf[323] = (byte) i;
            if (sha1_32(buf) == 21073865) {
                break;
            }
        }
        for (int i = 27; i < 52; i++) {
            buf[324] = (byte) i;
            if (sha1_32(buf) == -1840791679) {
                break;
            }
        }
        for (int i = -119; i < -113; i++) {
            buf[325] = (byte) i;
            if (sha1_32(buf) == -1772291984) {
                break;
            }
        }
        for (int i = -48; i < -30; i++) {
            buf[326] = (byte) i;
            if (sha1_32(buf) == -940549954) {
                break;
            }
        }
        for (int i = -83; i < -79; i++) {
            buf[327] = (byte) i;
            if (sha1_32(buf) == 1144508468) {
                break;
            }
        }
        for (int i = 39; i < 59; i++) {
            buf[328] = (byte) i;
            if (sha1_32(buf) == -1012639866) {
                break;
            }
        }
        for (int i = 11; i < 18; i++) {
            buf[329] = (byte) i;
            if (sha1_32(buf) == -1516997817) {
                break;
            }
        }
        // The range holds a single value, -48. It is written whether or not the hash matches, so
        // the check here cannot change the result.
        for (int i = -48; i < -47; i++) {
            buf[330] = (byte) i;
            if (sha1_32(buf) == 1249289816) {
                break;
            }
        }
        for (int i = -111; i < -93; i++) {
            buf[331] = (byte) i;
            if (sha1_32(buf) == -228946147) {
                break;
            }
        }
        for (int i = 109; i < 128; i++) {
            buf[332] = (byte) i;
            if (sha1_32(buf) == 929198440) {
                break;
            }
        }
        for (int i = 44; i < 62; i++) {
            buf[333] = (byte) i;
            if (sha1_32(buf) == 1806765526) {
                break;
            }
        }
        for (int i = 6; i < 18; i++) {
            buf[334] = (byte) i;
            if (sha1_32(buf) == 1079370249) {
                break;
            }
        }
        for (int i = -78; i < -61; i++) {
            buf[335] = (byte) i;
            if (sha1_32(buf) == -598225833) {
                break;
            }
        }
        for (int i = -95; i < -79; i++) {
            buf[336] = (byte) i;
            if (sha1_32(buf) == -1447777286) {
                break;
            }
        }
        for (int i = 93; i < 100; i++) {
            buf[337] = (byte) i;
            if (sha1_32(buf) == 311775120) {
                break;
            }
        }
        for (int i = 47; i < 73; i++) {
            buf[338] = (byte) i;
            if (sha1_32(buf) == 658282535) {
                break;
            }
        }
        for (int i = 20; i < 32; i++) {
            buf[339] = (byte) i;
            if (sha1_32(buf) == -1037212265) {
                break;
            }
        }
        for (int i = -48; i < -28; i++) {
            buf[340] = (byte) i;
            if (sha1_32(buf) == -1644972427) {
                break;
            }
        }
        for (int i = 90; i < 112; i++) {
            buf[341] = (byte) i;
            if (sha1_32(buf) == 1414512477) {
                break;
            }
        }
        for (int i = -93; i < -82; i++) {
            buf[342] = (byte) i;
            if (sha1_32(buf) == 2076692561) {
                break;
            }
        }
        for (int i = 102; i < 119; i++) {
            buf[343] = (byte) i;
            if (sha1_32(buf) == -383725171) {
                break;
            }
        }
        for (int i = -84; i < -59; i++) {
            buf[344] = (byte) i;
            if (sha1_32(buf) == 1638442939) {
                break;
            }
        }
        for (int i = -60; i < -44; i++) {
            buf[345] = (byte) i;
            if (sha1_32(buf) == -740029987) {
                break;
            }
        }
        for (int i = -9; i < 5; i++) {
            buf[346] = (byte) i;
            if (sha1_32(buf) == -1313019034) {
                break;
            }
        }
        for (int i = -3; i < 13; i++) {
            buf[347] = (byte) i;
            if (sha1_32(buf) == 1889677531) {
                break;
            }
        }
        for (int i = 107; i < 120; i++) {
            buf[348] = (byte) i;
            if (sha1_32(buf) == 778315906) {
                break;
            }
        }
        for (int i = -110; i < -90; i++) {
            buf[349] = (byte) i;
            if (sha1_32(buf) == -702351409) {
                break;
            }
        }
        for (int i = 92; i < 108; i++) {
            buf[350] = (byte) i;
            if (sha1_32(buf) == 1296443656) {
                break;
            }
        }
        for (int i = -64; i < -52; i++) {
            buf[351] = (byte) i;
            if (sha1_32(buf) == 1001491138) {
                break;
            }
        }
        for (int i = 17; i < 27; i++) {
            buf[352] = (byte) i;
            if (sha1_32(buf) == 46514171) {
                break;
            }
        }
        for (int i = 95; i < 124; i++) {
            buf[353] = (byte) i;
            if (sha1_32(buf) == 759435790) {
                break;
            }
        }
        for (int i = 96; i < 116; i++) {
            buf[354] = (byte) i;
            if (sha1_32(buf) == 1572472385) {
                break;
            }
        }
        for (int i = -21; i < -16; i++) {
            buf[355] = (byte) i;
            if (sha1_32(buf) == 803617542) {
                break;
            }
        }
        for (int i = 29; i < 50; i++) {
            buf[356] = (byte) i;
            if (sha1_32(buf) == 867675872) {
                break;
            }
        }
        for (int i = 57; i < 73; i++) {
            buf[357] = (byte) i;
            if (sha1_32(buf) == 1797426023) {
                break;
            }
        }
        for (int i = -108; i < -96; i++) {
            buf[358] = (byte) i;
            if (sha1_32(buf) == 1285908177) {
                break;
            }
        }
        for (int i = -74; i < -54; i++) {
            buf[359] = (byte) i;
            if (sha1_32(buf) == 1889958155) {
                break;
            }
        }
        for (int i = -64; i < -50; i++) {
            buf[360] = (byte) i;
            if (sha1_32(buf) == 256056865) {
                break;
            }
        }
        for (int i = 13; i < 31; i++) {
            buf[361] = (byte) i;
            if (sha1_32(buf) == 201687576) {
                break;
            }
        }
        for (int i = -72; i < -63; i++) {
            buf[362] = (byte) i;
            if (sha1_32(buf) == -1008109843) {
                break;
            }
        }
        for (int i = 43; i < 68; i++) {
            buf[363] = (byte) i;
            if (sha1_32(buf) == 329277201) {
                break;
            }
        }
        for (int i = 5; i < 22; i++) {
            buf[364] = (byte) i;
            if (sha1_32(buf) == -1002785043) {
                break;
            }
        }
        for (int i = -4; i < 0; i++) {
            buf[365] = (byte) i;
            if (sha1_32(buf) == 1087722615) {
                break;
            }
        }
        for (int i = -52; i < -37; i++) {
            buf[366] = (byte) i;
            if (sha1_32(buf) == 1926393256) {
                break;
            }
        }
        for (int i = 90; i < 105; i++) {
            buf[367] = (byte) i;
            if (sha1_32(buf) == -1205019479) {
                break;
            }
        }
        for (int i = 25; i < 42; i++) {
            buf[368] = (byte) i;
            if (sha1_32(buf) == -1731712869) {
                break;
            }
        }
        for (int i = -128; i < -122; i++) {
            buf[369] = (byte) i;
            if (sha1_32(buf) == -1935813060) {
                break;
            }
        }
        for (int i = 68; i < 72; i++) {
            buf[370] = (byte) i;
            if (sha1_32(buf) == -899069980) {
                break;
            }
        }
        for (int i = 107; i < 125; i++) {
            buf[371] = (byte) i;
            if (sha1_32(buf) == 1965581538) {
                break;
            }
        }
        for (int i = 63; i < 88; i++) {
            buf[372] = (byte) i;
            if (sha1_32(buf) == 547476276) {
                break;
            }
        }
        for (int i = -110; i < -96; i++) {
            buf[373] = (byte) i;
            if (sha1_32(buf) == 1372226631) {
                break;
            }
        }
        for (int i = 79; i < 97; i++) {
            buf[374] = (byte) i;
            if (sha1_32(buf) == 140337054) {
                break;
            }
        }
        // Single-value range: -3 is always stored.
        for (int i = -3; i < -2; i++) {
            buf[375] = (byte) i;
            if (sha1_32(buf) == 1219751933) {
                break;
            }
        }
        for (int i = -97; i < -81; i++) {
            buf[376] = (byte) i;
            if (sha1_32(buf) == 1731107683) {
                break;
            }
        }
        for (int i = -14; i < 14; i++) {
            buf[377] = (byte) i;
            if (sha1_32(buf) == -1762459723) {
                break;
            }
        }
        for (int i = 62; i < 78; i++) {
            buf[378] = (byte) i;
            if (sha1_32(buf) == 915037142) {
                break;
            }
        }
        for (int i = 120; i < 127; i++) {
            buf[379] = (byte) i;
            if (sha1_32(buf) == -2130172224) {
                break;
            }
        }
        for (int i = 39; i < 48; i++) {
            buf[380] = (byte) i;
            if (sha1_32(buf) == -1931676544) {
                break;
            }
        }
        for (int i = -127; i < -110; i++) {
            buf[381] = (byte) i;
            if (sha1_32(buf) == 1637026721) {
                break;
            }
        }
        for (int i = -41; i < -30; i++) {
            buf[382] = (byte) i;
            if (sha1_32(buf) == -1690014034) {
                break;
            }
        }
        for (int i = 41; i < 61; i++) {
            buf[383] = (byte) i;
            if (sha1_32(buf) == -534473414) {
                break;
            }
        }
        for (int i = -92; i < -67; i++) {
            buf[384] = (byte) i;
            if (sha1_32(buf) == -1459253763) {
                break;
            }
        }
        for (int i = 61; i < 84; i++) {
            buf[385] = (byte) i;
            if (sha1_32(buf) == -1975758201) {
                break;
            }
        }
        for (int i = -128; i < -111; i++) {
            buf[386] = (byte) i;
            if (sha1_32(buf) == -66246380) {
                break;
            }
        }
        for (int i = -75; i < -49; i++) {
            buf[387] = (byte) i;
            if (sha1_32(buf) == 1218525713) {
                break;
            }
        }
        for (int i = -4; i < 7; i++) {
            buf[388] = (byte) i;
            if (sha1_32(buf) == 1769182460) {
                break;
            }
        }
        for (int i = -125; i < -111; i++) {
            buf[389] = (byte) i;
            if (sha1_32(buf) == 142594934) {
                break;
            }
        }
        for (int i = -107; i < -98; i++) {
            buf[390] = (byte) i;
            if (sha1_32(buf) == -2136898209) {
                break;
            }
        }
        for (int i = -18; i < -11; i++) {
            buf[391] = (byte) i;
            if (sha1_32(buf) == -512677269) {
                break;
            }
        }
        for (int i = 80; i < 97; i++) {
            buf[392] = (byte) i;
            if (sha1_32(buf) == 1372143339) {
                break;
            }
        }
        for (int i = 37; i < 53; i++) {
            buf[393] = (byte) i;
            if (sha1_32(buf) == -1720193350) {
                break;
            }
        }
        for (int i = 56; i < 78; i++) {
            buf[394] = (byte) i;
            if (sha1_32(buf) == 219560313) {
                break;
            }
        }
        for (int i = -128; i < -108; i++) {
            buf[395] = (byte) i;
            if (sha1_32(buf) == 1644342534) {
                break;
            }
        }
        for (int i = 20; i < 45; i++) {
            buf[396] = (byte) i;
            if (sha1_32(buf) == -341135781) {
                break;
            }
        }
        for (int i = -60; i < -39; i++) {
            buf[397] = (byte) i;
            if (sha1_32(buf) == 761927231) {
                break;
            }
        }
        for (int i = -94; i < -75; i++) {
            buf[398] = (byte) i;
            if (sha1_32(buf) == -859942031) {
                break;
            }
        }
        for (int i = 21; i < 46; i++) {
            buf[399] = (byte) i;
            if (sha1_32(buf) == -1218511517) {
                break;
            }
        }
        for (int i = -95; i < -86; i++) {
            buf[400] = (byte) i;
            if (sha1_32(buf) == -1886841738) {
                break;
            }
        }
        for (int i = 4; i < 23; i++) {
            buf[401] = (byte) i;
            if (sha1_32(buf) == -1468397208) {
                break;
            }
        }
        for (int i = -116; i < -97; i++) {
            buf[402] = (byte) i;
            if (sha1_32(buf) == -148326752) {
                break;
            }
        }
        for (int i = -5; i < 12; i++) {
            buf[403] = (byte) i;
            if (sha1_32(buf) == 754754609) {
                break;
            }
        }
        for (int i = -38; i < -20; i++) {
            buf[404] = (byte) i;
            if (sha1_32(buf) == 142006313) {
                break;
            }
        }
        for (int i = 102; i < 122; i++) {
            buf[405] = (byte) i;
            if (sha1_32(buf) == 335817055) {
                break;
            }
        }
        for (int i = 66; i < 84; i++) {
            buf[406] = (byte) i;
            if (sha1_32(buf) == -929856192) {
                break;
            }
        }
        for (int i = 27; i < 44; i++) {
            buf[407] = (byte) i;
            if (sha1_32(buf) == -1044634264) {
                break;
            }
        }
        for (int i = -74; i < -51; i++) {
            buf[408] = (byte) i;
            if (sha1_32(buf) == -1032122151) {
                break;
            }
        }
        for (int i = 71; i < 87; i++) {
            buf[409] = (byte) i;
            if (sha1_32(buf) == 145115804) {
                break;
            }
        }
        for (int i = 108; i < 128; i++) {
            buf[410] = (byte) i;
            if (sha1_32(buf) == 1288800326) {
                break;
            }
        }
        for (int i = -61; i < -49; i++) {
            buf[411] = (byte) i;
            if (sha1_32(buf) == 1464097644) {
                break;
            }
        }
        for (int i = 2; i < 20; i++) {
            buf[412] = (byte) i;
            if (sha1_32(buf) == 1260896722) {
                break;
            }
        }
        for (int i = -69; i < -55; i++) {
            buf[413] = (byte) i;
            if (sha1_32(buf) == -194030484) {
                break;
            }
        }
        for (int i = -125; i < -109; i++) {
            buf[414] = (byte) i;
            if (sha1_32(buf) == -1108251881) {
                break;
            }
        }
        for (int i = 64; i < 80; i++) {
            buf[415] = (byte) i;
            if (sha1_32(buf) == -1343415566) {
                break;
            }
        }
        for (int i = -126; i < -102; i++) {
            buf[416] = (byte) i;
            if (sha1_32(buf) == 1726469264) {
                break;
            }
        }
        for (int i = -30; i < -9; i++) {
            buf[417] = (byte) i;
            if (sha1_32(buf) == -134951524) {
                break;
            }
        }
        for (int i = -67; i < -49; i++) {
            buf[418] = (byte) i;
            if (sha1_32(buf) == 779134524) {
                break;
            }
        }
        for (int i = -109; i < -96; i++) {
            buf[419] = (byte) i;
            if (sha1_32(buf) == -367359240) {
                break;
            }
        }
        for (int i = 39; i < 57; i++) {
            buf[420] = (byte) i;
            if (sha1_32(buf) == -510424110) {
                break;
            }
        }
        for (int i = -52; i < -41; i++) {
            buf[421] = (byte) i;
            if (sha1_32(buf) == -774786859) {
                break;
            }
        }
        for (int i = -86; i < -69; i++) {
            buf[422] = (byte) i;
            if (sha1_32(buf) == 477089396) {
                break;
            }
        }
        for (int i = 5; i < 17; i++) {
            buf[423] = (byte) i;
            if (sha1_32(buf) == -1389264576) {
                break;
            }
        }
        for (int i = -67; i < -49; i++) {
            buf[424] = (byte) i;
            if (sha1_32(buf) == -1484809575) {
                break;
            }
        }
        for (int i = -58; i < -45; i++) {
            buf[425] = (byte) i;
            if (sha1_32(buf) == 311846020) {
                break;
            }
        }
        for (int i = 90; i < 106; i++) {
            buf[426] = (byte) i;
            if (sha1_32(buf) == 746980429) {
                break;
            }
        }
        for (int i = 39; i < 53; i++) {
            buf[427] = (byte) i;
            if (sha1_32(buf) == 1676162780) {
                break;
            }
        }
        for (int i = -112; i < -92; i++) {
            buf[428] = (byte) i;
            if (sha1_32(buf) == -40588827) {
                break;
            }
        }
        for (int i = -93; i < -79; i++) {
            buf[429] = (byte) i;
            if (sha1_32(buf) == -1960719618) {
                break;
            }
        }
        for (int i = -115; i < -94; i++) {
            buf[430] = (byte) i;
            if (sha1_32(buf) == 1146593015) {
                break;
            }
        }
        for (int i = 70; i < 79; i++) {
            buf[431] = (byte) i;
            if (sha1_32(buf) == -30355773) {
                break;
            }
        }
        for (int i = -77; i < -56; i++) {
            buf[432] = (byte) i;
            if (sha1_32(buf) == 173664579) {
                break;
            }
        }
        for (int i = -93; i < -66; i++) {
            buf[433] = (byte) i;
            if (sha1_32(buf) == -2122295838) {
                break;
            }
        }
        for (int i = -107; i < -87; i++) {
            buf[434] = (byte) i;
            if (sha1_32(buf) == 1733691881) {
                break;
            }
        }
        for (int i = 7; i < 27; i++) {
            buf[435] = (byte) i;
            if (sha1_32(buf) == -1730750175) {
                break;
            }
        }
        for (int i = -128; i < -111; i++) {
            buf[436] = (byte) i;
            if (sha1_32(buf) == 625719931) {
                break;
            }
        }
        for (int i = 110; i < 128; i++) {
            buf[437] = (byte) i;
            if (sha1_32(buf) == -145109270) {
                break;
            }
        }
        for (int i = 45; i < 60; i++) {
            buf[438] = (byte) i;
            if (sha1_32(buf) == 1697106890) {
                break;
            }
        }
        for (int i = -35; i < -22; i++) {
            buf[439] = (byte) i;
            if (sha1_32(buf) == -802244228) {
                break;
            }
        }
        for (int i = 1; i < 24; i++) {
            buf[440] = (byte) i;
            if (sha1_32(buf) == 1086607543) {
                break;
            }
        }
        for (int i = -89; i < -73; i++) {
            buf[441] = (byte) i;
            if (sha1_32(buf) == -221900276) {
                break;
            }
        }
        for (int i = -112; i < -99; i++) {
            buf[442] = (byte) i;
            if (sha1_32(buf) == -547024905) {
                break;
            }
        }
        for (int i = 34; i < 51; i++) {
            buf[443] = (byte) i;
            if (sha1_32(buf) == 641666926) {
                break;
            }
        }
        for (int i = -56; i < -43; i++) {
            buf[444] = (byte) i;
            if (sha1_32(buf) == -685840142) {
                break;
            }
        }
        for (int i = -67; i < -50; i++) {
            buf[445] = (byte) i;
            if (sha1_32(buf) == -1260515563) {
                break;
            }
        }
        for (int i = 69; i < 72; i++) {
            buf[446] = (byte) i;
            if (sha1_32(buf) == 821450432) {
                break;
            }
        }
        for (int i = -2; i < 11; i++) {
            buf[447] = (byte) i;
            if (sha1_32(buf) == 308630863) {
                break;
            }
        }
        for (int i = -64; i < -38; i++) {
            buf[448] = (byte) i;
            if (sha1_32(buf) == 102277353) {
                break;
            }
        }
        for (int i = 109; i < 128; i++) {
            buf[449] = (byte) i;
            if (sha1_32(buf) == -1411568402) {
                break;
            }
        }
        for (int i = 59; i < 82; i++) {
            buf[450] = (byte) i;
            if (sha1_32(buf) == 1082326536) {
                break;
            }
        }
        for (int i = -116; i < -111; i++) {
            buf[451] = (byte) i;
            if (sha1_32(buf) == -49149614) {
                break;
            }
        }
        for (int i = 11; i < 25; i++) {
            buf[452] = (byte) i;
            if (sha1_32(buf) == 319544060) {
                break;
            }
        }
        for (int i = 30; i < 49; i++) {
            buf[453] = (byte) i;
            if (sha1_32(buf) == -2094637808) {
                break;
            }
        }
        // Single-value range: 99 is always stored.
        for (int i = 99; i < 100; i++) {
            buf[454] = (byte) i;
            if (sha1_32(buf) == 783384250) {
                break;
            }
        }
        for (int i = 15; i < 24; i++) {
            buf[455] = (byte) i;
            if (sha1_32(buf) == -998377127) {
                break;
            }
        }
        for (int i = -26; i < -20; i++) {
            buf[456] = (byte) i;
            if (sha1_32(buf) == 1293625220) {
                break;
            }
        }
        for (int i = 25; i < 38; i++) {
            buf[457] = (byte) i;
            if (sha1_32(buf) == -452868041) {
                break;
            }
        }
        for (int i = -118; i < -102; i++) {
            buf[458] = (byte) i;
            if (sha1_32(buf) == -552206920) {
                break;
            }
        }
        for (int i = 37; i < 46; i++) {
            buf[459] = (byte) i;
            if (sha1_32(buf) == 1196793248) {
                break;
            }
        }
        for (int i = -98; i < -87; i++) {
            buf[460] = (byte) i;
            if (sha1_32(buf) == 1859876611) {
                break;
            }
        }
        for (int i = -114; i < -86; i++) {
            buf[461] = (byte) i;
            if (sha1_32(buf) == 1178657954) {
                break;
            }
        }
        for (int i = 32; i < 48; i++) {
            buf[462] = (byte) i;
            if (sha1_32(buf) == 1548473658) {
                break;
            }
        }
        for (int i = -37; i < -23; i++) {
            buf[463] = (byte) i;
            if (sha1_32(buf) == 1598357192) {
                break;
            }
        }
        for (int i = 70; i < 98; i++) {
            buf[464] = (byte) i;
            if (sha1_32(buf) == -944881408) {
                break;
            }
        }
        for (int i = -91; i < -85; i++) {
            buf[465] = (byte) i;
            if (sha1_32(buf) == -298315224) {
                break;
            }
        }
        for (int i = -14; i < 8; i++) {
            buf[466] = (byte) i;
            if (sha1_32(buf) == -706652625) {
                break;
            }
        }
        for (int i = -114; i < -85; i++) {
            buf[467] = (byte) i;
            if (sha1_32(buf) == -689607521) {
                break;
            }
        }
        for (int i = 46; i < 64; i++) {
            buf[468] = (byte) i;
            if (sha1_32(buf) == -408826690) {
                break;
            }
        }
        for (int i = 56; i < 70; i++) {
            buf[469] = (byte) i;
            if (sha1_32(buf) == 1051794966) {
                break;
            }
        }
        for (int i = 19; i < 37; i++) {
            buf[470] = (byte) i;
            if (sha1_32(buf) == 606875335) {
                break;
            }
        }
        for (int i = 78; i < 93; i++) {
            buf[471] = (byte) i;
            if (sha1_32(buf) == 532442188) {
                break;
            }
        }
        for (int i = 54; i < 63; i++) {
            buf[472] = (byte) i;
            if (sha1_32(buf) == 258928166) {
                break;
            }
        }
        for (int i = -17; i < 3; i++) {
            buf[473] = (byte) i;
            if (sha1_32(buf) == -1552550961) {
                break;
            }
        }
        for (int i = 17; i < 29; i++) {
            buf[474] = (byte) i;
            if (sha1_32(buf) == -797144449) {
                break;
            }
        }
        for (int i = -51; i < -38; i++) {
            buf[475] = (byte) i;
            if (sha1_32(buf) == -825827190) {
                break;
            }
        }
        for (int i = 71; i < 84; i++) {
            buf[476] = (byte) i;
            if (sha1_32(buf) == -277873300) {
                break;
            }
        }
        for (int i = 49; i < 55; i++) {
            buf[477] = (byte) i;
            if (sha1_32(buf) == -529209039) {
                break;
            }
        }
        for (int i = -48; i < -31; i++) {
            buf[478] = (byte) i;
            if (sha1_32(buf) == -1144161768) {
                break;
            }
        }
        for (int i = -90; i < -66; i++) {
            buf[479] = (byte) i;
            if (sha1_32(buf) == 1252921218) {
                break;
            }
        }
        for (int i = -103; i < -98; i++) {
            buf[480] = (byte) i;
            if (sha1_32(buf) == 97460406) {
                break;
            }
        }
        for (int i = 104; i < 120; i++) {
            buf[481] = (byte) i;
            if (sha1_32(buf) == -74850304) {
                break;
            }
        }
        for (int i = -104; i < -78; i++) {
            buf[482] = (byte) i;
            if (sha1_32(buf) == 789044923) {
                break;
            }
        }
        for (int i = -97; i < -73; i++) {
            buf[483] = (byte) i;
            if (sha1_32(buf) == 968565099) {
                break;
            }
        }
        for (int i = -127; i < -104; i++) {
            buf[484] = (byte) i;
            if (sha1_32(buf) == 98551520) {
                break;
            }
        }
        for (int i = 44; i < 67; i++) {
            buf[485] = (byte) i;
            if (sha1_32(buf) == -1763914994) {
                break;
            }
        }
        for (int i = -59; i < -33; i++) {
            buf[486] = (byte) i;
            if (sha1_32(buf) == 1407627788) {
                break;
            }
        }
        for (int i = 67; i < 78; i++) {
            buf[487] = (byte) i;
            if (sha1_32(buf) == -472208439) {
                break;
            }
        }
        for (int i = -74; i < -55; i++) {
            buf[488] = (byte) i;
            if (sha1_32(buf) == 460995700) {
                break;
            }
        }
        for (int i = -94; i < -75; i++) {
            buf[489] = (byte) i;
            if (sha1_32(buf) == -2012380574) {
                break;
            }
        }
        for (int i = -125; i < -115; i++) {
            buf[490] = (byte) i;
            if (sha1_32(buf) == 551812527) {
                break;
            }
        }
        for (int i = 19; i < 39; i++) {
            buf[491] = (byte) i;
            if (sha1_32(buf) == -64461876) {
                break;
            }
        }
        for (int i = -71; i < -63; i++) {
            buf[492] = (byte) i;
            if (sha1_32(buf) == 1745653435) {
                break;
            }
        }
        for (int i = 85; i < 108; i++) {
            buf[493] = (byte) i;
            if (sha1_32(buf) == -960748813) {
                break;
            }
        }
        for (int i = -128; i < -117; i++) {
            buf[494] = (byte) i;
            if (sha1_32(buf) == -1299221991) {
                break;
            }
        }
        for (int i = 84; i < 104; i++) {
            buf[495] = (byte) i;
            if (sha1_32(buf) == 1807223476) {
                break;
            }
        }
        for (int i = -92; i < -78; i++) {
            buf[496] = (byte) i;
            if (sha1_32(buf) == 44900394) {
                break;
            }
        }
        for (int i = -59; i < -56; i++) {
            buf[497] = (byte) i;
            if (sha1_32(buf) == 2084856208) {
                break;
            }
        }
        for (int i = 79; i < 88; i++) {
            buf[498] = (byte) i;
            if (sha1_32(buf) == -37753488) {
                break;
            }
        }
        for (int i = -10; i < -3; i++) {
            buf[499] = (byte) i;
            if (sha1_32(buf) == 1792480488) {
                break;
            }
        }
        for (int i = 107; i < 124; i++) {
            buf[500] = (byte) i;
            if (sha1_32(buf) == 873093096) {
                break;
            }
        }
        for (int i = 40; i < 55; i++) {
            buf[501] = (byte) i;
            if (sha1_32(buf) == 1341039654) {
                break;
            }
        }
        for (int i = -9; i < 9; i++) {
            buf[502] = (byte) i;
            if (sha1_32(buf) == 1858230658) {
                break;
            }
        }
        for (int i = 115; i < 122; i++) {
            buf[503] = (byte) i;
            if (sha1_32(buf) == -241119810) {
                break;
            }
        }
        for (int i = 74; i < 86; i++) {
            buf[504] = (byte) i;
            if (sha1_32(buf) == 2139292127) {
                break;
            }
        }
        for (int i = -63; i < -43; i++) {
            buf[505] = (byte) i;
            if (sha1_32(buf) == -1228485160) {
                break;
            }
        }
        for (int i = 37; i < 50; i++) {
            buf[506] = (byte) i;
            if (sha1_32(buf) == 1805764436) {
                break;
            }
        }
        for (int i = -58; i < -39; i++) {
            buf[507] = (byte) i;
            if (sha1_32(buf) == 1251749502) {
                break;
            }
        }
        for (int i = 28; i < 41; i++) {
            buf[508] = (byte) i;
            if (sha1_32(buf) == 175116765) {
                break;
            }
        }
        for (int i = 52; i < 62; i++) {
            buf[509] = (byte) i;
            if (sha1_32(buf) == -1812932295) {
                break;
            }
        }
        for (int i = -110; i < -93; i++) {
            buf[510] = (byte) i;
            if (sha1_32(buf) == 49531056) {
                break;
            }
        }
        for (int i = -73; i < -63; i++) {
            buf[511] = (byte) i;
            if (sha1_32(buf) == -663245329) {
                break;
            }
        }
        for (int i = -101; i < -71; i++) {
            buf[512] = (byte) i;
            if (sha1_32(buf) == 74048517) {
                break;
            }
        }
        for (int i = -102; i < -97; i++) {
            buf[513] = (byte) i;
            if (sha1_32(buf) == -1432536033) {
                break;
            }
        }
        for (int i = 83; i < 98; i++) {
            buf[514] = (byte) i;
            if (sha1_32(buf) == -168397584) {
                break;
            }
        }
        for (int i = 50; i < 59; i++) {
            buf[515] = (byte) i;
            if (sha1_32(buf) == -1178773569) {
                break;
            }
        }
        for (int i = -121; i < -110; i++) {
            buf[516] = (byte) i;
            if (sha1_32(buf) == -1163271044) {
                break;
            }
        }
        for (int i = 92; i < 108; i++) {
            buf[517] = (byte) i;
            if (sha1_32(buf) == -1815395200) {
                break;
            }
        }
        for (int i = 80; i < 103; i++) {
            buf[518] = (byte) i;
            if (sha1_32(buf) == 818439278) {
                break;
            }
        }
        for (int i = 54; i < 76; i++) {
            buf[519] = (byte) i;
            if (sha1_32(buf) == 791291990) {
                break;
            }
        }
        for (int i = -85; i < -76; i++) {
            buf[520] = (byte) i;
            if (sha1_32(buf) == 470490994) {
                break;
            }
        }
        for (int i = 27; i < 50; i++) {
            buf[521] = (byte) i;
            if (sha1_32(buf) == -24124166) {
                break;
            }
        }
        for (int i = -68; i < -49; i++) {
            buf[522] = (byte) i;
            if (sha1_32(buf) == 1161568105) {
                break;
            }
        }
        for (int i = -73; i < -61; i++) {
            buf[523] = (byte) i;
            if (sha1_32(buf) == -2127699134) {
                break;
            }
        }
        for (int i = 2; i < 22; i++) {
            buf[524] = (byte) i;
            if (sha1_32(buf) == -1120948224) {
                break;
            }
        }
        for (int i = 109; i < 124; i++) {
            buf[525] = (byte) i;
            if (sha1_32(buf) == 97428454) {
                break;
            }
        }
        for (int i = 115; i < 122; i++) {
            buf[526] = (byte) i;
            if (sha1_32(buf) == -792564988) {
                break;
            }
        }
        for (int i = 80; i < 102; i++) {
            buf[527] = (byte) i;
            if (sha1_32(buf) == 236897195) {
                break;
            }
        }
        for (int i = -56; i < -49; i++) {
            buf[528] = (byte) i;
            if (sha1_32(buf) == -1919924228) {
                break;
            }
        }
        for (int i = 88; i < 109; i++) {
            buf[529] = (byte) i;
            if (sha1_32(buf) == -1733949342) {
                break;
            }
        }
        for (int i = 89; i < 116; i++) {
            buf[530] = (byte) i;
            if (sha1_32(buf) == 466544842) {
                break;
            }
        }
        for (int i = -40; i < -32; i++) {
            buf[531] = (byte) i;
            if (sha1_32(buf) == 975847483) {
                break;
            }
        }
        for (int i = 67; i < 79; i++) {
            buf[532] = (byte) i;
            if (sha1_32(buf) == -963496136) {
                break;
            }
        }
        for (int i = -78; i < -56; i++) {
            buf[533] = (byte) i;
            if (sha1_32(buf) == 1833927045) {
                break;
            }
        }
        for (int i = 56; i < 72; i++) {
            buf[534] = (byte) i;
            if (sha1_32(buf) == 966703941) {
                break;
            }
        }
        for (int i = 116; i < 128; i++) {
            buf[535] = (byte) i;
            if (sha1_32(buf) == 1490764715) {
                break;
            }
        }
        for (int i = 65; i < 80; i++) {
            buf[536] = (byte) i;
            if (sha1_32(buf) == 398726849) {
                break;
            }
        }
        for (int i = -71; i < -69; i++) {
            buf[537] = (byte) i;
            if (sha1_32(buf) == -922223215) {
                break;
            }
        }
        for (int i = -19; i < -7; i++) {
            buf[538] = (byte) i;
            if (sha1_32(buf) == -1437039942) {
                break;
            }
        }
        for (int i = -40; i < -19; i++) {
            buf[539] = (byte) i;
            if (sha1_32(buf) == -1997740841) {
                break;
            }
        }
        for (int i = 94; i < 121; i++) {
            buf[540] = (byte) i;
            if (sha1_32(buf) == -1003862374) {
                break;
            }
        }
        for (int i = 40; i < 57; i++) {
            buf[541] = (byte) i;
            if (sha1_32(buf) == 1378618380) {
                break;
            }
        }
        for (int i = -111; i < -86; i++) {
            buf[542] = (byte) i;
            if (sha1_32(buf) == 1090114240) {
                break;
            }
        }
        for (int i = 21; i < 50; i++) {
            buf[543] = (byte) i;
            if (sha1_32(buf) == -660579269) {
                break;
            }
        }
        for (int i = 75; i < 87; i++) {
            buf[544] = (byte) i;
            if (sha1_32(buf) == 287140127) {
                break;
            }
        }
        for (int i = -84; i < -71; i++) {
            buf[545] = (byte) i;
            if (sha1_32(buf) == -1750957085) {
                break;
            }
        }
        for (int i = -128; i < -124; i++) {
            buf[546] = (byte) i;
            if (sha1_32(buf) == 2077268797) {
                break;
            }
        }
        for (int i = -19; i < 4; i++) {
            buf[547] = (byte) i;
            if (sha1_32(buf) == -414791480) {
                break;
            }
        }
        for (int i = -15; i < 7; i++) {
            buf[548] = (byte) i;
            if (sha1_32(buf) == -542957324) {
                break;
            }
        }
        for (int i = -13; i < 13; i++) {
            buf[549] = (byte) i;
            if (sha1_32(buf) == -1648451908) {
                break;
            }
        }
        for (int i = -128; i < -110; i++) {
            buf[550] = (byte) i;
            if (sha1_32(buf) == -1524838022) {
                break;
            }
        }
        for (int i = -128; i < -123; i++) {
            buf[551] = (byte) i;
            if (sha1_32(buf) == 1251783567) {
                break;
            }
        }
        for (int i = 78; i < 83; i++) {
            buf[552] = (byte) i;
            if (sha1_32(buf) == -1273371138) {
                break;
            }
        }
        for (int i = -28; i < -10; i++) {
            buf[553] = (byte) i;
            if (sha1_32(buf) == 1158673398) {
                break;
            }
        }
        for (int i = 5; i < 19; i++) {
            buf[554] = (byte) i;
            if (sha1_32(buf) == -356371654) {
                break;
            }
        }
        for (int i = 63; i < 76; i++) {
            buf[555] = (byte) i;
            if (sha1_32(buf) == 381610369) {
                break;
            }
        }
        for (int i = 106; i < 120; i++) {
            buf[556] = (byte) i;
            if (sha1_32(buf) == -52399777) {
                break;
            }
        }
        for (int i = 34; i < 45; i++) {
            buf[557] = (byte) i;
            if (sha1_32(buf) == -1695837439) {
                break;
            }
        }
        for (int i = 39; i < 68; i++) {
            buf[558] = (byte) i;
            if (sha1_32(buf) == 1433208253) {
                break;
            }
        }
        for (int i = -100; i < -90; i++) {
            buf[559] = (byte) i;
            if (sha1_32(buf) == 901558661) {
                break;
            }
        }
        for (int i = 69; i < 81; i++) {
            buf[560] = (byte) i;
            if (sha1_32(buf) == 88467543) {
                break;
            }
        }
        for (int i = 75; i < 82; i++) {
            buf[561] = (byte) i;
            if (sha1_32(buf) == -1975202276) {
                break;
            }
        }
        for (int i = -26; i < -4; i++) {
            buf[562] = (byte) i;
            if (sha1_32(buf) == 640080146) {
                break;
            }
        }
        for (int i = -51; i < -24; i++) {
            buf[563] = (byte) i;
            if (sha1_32(buf) == -48558122) {
                break;
            }
        }
        for (int i = 114; i < 128; i++) {
            buf[564] = (byte) i;
            if (sha1_32(buf) == -1387232420) {
                break;
            }
        }
        for (int i = -42; i < -32; i++) {
            buf[565] = (byte) i;
            if (sha1_32(buf) == -1720071409) {
                break;
            }
        }
        for (int i = 16; i < 27; i++) {
            buf[566] = (byte) i;
            if (sha1_32(buf) == 1499353547) {
                break;
            }
        }
        for (int i = -33; i < -23; i++) {
            buf[567] = (byte) i;
            if (sha1_32(buf) == -638647142) {
                break;
            }
        }
        for (int i = 6; i < 13; i++) {
            buf[568] = (byte) i;
            if (sha1_32(buf) == -932659513) {
                break;
            }
        }
        for (int i = 65; i < 75; i++) {
            buf[569] = (byte) i;
            if (sha1_32(buf) == -24901259) {
                break;
            }
        }
        for (int i = 8; i < 14; i++) {
            buf[570] = (byte) i;
            if (sha1_32(buf) == -763862585) {
                break;
            }
        }
        for (int i = -56; i < -36; i++) {
            buf[571] = (byte) i;
            if (sha1_32(buf) == -813754748) {
                break;
            }
        }
        for (int i = -53; i < -35; i++) {
            buf[572] = (byte) i;
            if (sha1_32(buf) == -805171524) {
                break;
            }
        }
        for (int i = -27; i < -12; i++) {
            buf[573] = (byte) i;
            if (sha1_32(buf) == -445577626) {
                break;
            }
        }
        for (int i = 74; i < 84; i++) {
            buf[574] = (byte) i;
            if (sha1_32(buf) == 707065690) {
                break;
            }
        }
        for (int i = 101; i < 127; i++) {
            buf[575] = (byte) i;
            if (sha1_32(buf) == 1395829692) {
                break;
            }
        }
        for (int i = 56; i < 73; i++) {
            buf[576] = (byte) i;
            if (sha1_32(buf) == 699507911) {
                break;
            }
        }
        for (int i = 65; i < 72; i++) {
            buf[577] = (byte) i;
            if (sha1_32(buf) == -810224178) {
                break;
            }
        }
        for (int i = 78; i < 103; i++) {
            buf[578] = (byte) i;
            if (sha1_32(buf) == 1375126258) {
                break;
            }
        }
        for (int i = 11; i < 23; i++) {
            buf[579] = (byte) i;
            if (sha1_32(buf) == 2023225931) {
                break;
            }
        }
        for (int i = -57; i < -46; i++) {
            buf[580] = (byte) i;
            if (sha1_32(buf) == -906079994) {
                break;
            }
        }
        for (int i = 108; i < 128; i++) {
            buf[581] = (byte) i;
            if (sha1_32(buf) == 2007731096) {
                break;
            }
        }
        for (int i = -10; i < 1; i++) {
            buf[582] = (byte) i;
            if (sha1_32(buf) == -1102759201) {
                break;
            }
        }
        for (int i = -63; i < -48; i++) {
            buf[583] = (byte) i;
            if (sha1_32(buf) == 1183824639) {
                break;
            }
        }
        for (int i = 102; i < 119; i++) {
            buf[584] = (byte) i;
            if (sha1_32(buf) == 1843251788) {
                break;
            }
        }
        for (int i = 94; i < 110; i++) {
            buf[585] = (byte) i;
            if (sha1_32(buf) == -567122127) {
                break;
            }
        }
        for (int i = 14; i < 25; i++) {
            buf[586] = (byte) i;
            if (sha1_32(buf) == 1085755593) {
                break;
            }
        }
        for (int i = 85; i < 99; i++) {
            buf[587] = (byte) i;
            if (sha1_32(buf) == 238539984) {
                break;
            }
        }
        for (int i = -110; i < -99; i++) {
            buf[588] = (byte) i;
            if (sha1_32(buf) == -1737644210) {
                break;
            }
        }
        for (int i = -128; i < -110; i++) {
            buf[589] = (byte) i;
            if (sha1_32(buf) == 2086705737) {
                break;
            }
        }
        for (int i = -128; i < -122; i++) {
            buf[590] = (byte) i;
            if (sha1_32(buf) == -609414636) {
                break;
            }
        }
        for (int i = 19; i < 33; i++) {
            buf[591] = (byte) i;
            if (sha1_32(buf) == 180498126) {
                break;
            }
        }
        for (int i = -22; i < -2; i++) {
            buf[592] = (byte) i;
            if (sha1_32(buf) == -134339836) {
                break;
            }
        }
        for (int i = 47; i < 61; i++) {
            buf[593] = (byte) i;
            if (sha1_32(buf) == -1686074491) {
                break;
            }
        }
        for (int i = -78; i < -63; i++) {
            buf[594] = (byte) i;
            if (sha1_32(buf) == 1487680136) {
                break;
            }
        }
        for (int i = 52; i < 74; i++) {
            buf[595] = (byte) i;
            if (sha1_32(buf) == -481377401) {
                break;
            }
        }
        for (int i = 39; i < 52; i++) {
            buf[596] = (byte) i;
            if (sha1_32(buf) == 1296479139) {
                break;
            }
        }
        for (int i = 83; i < 100; i++) {
            buf[597] = (byte) i;
            if (sha1_32(buf) == -1490979067) {
                break;
            }
        }
        for (int i = -102; i < -81; i++) {
            buf[598] = (byte) i;
            if (sha1_32(buf) == -1111400392) {
                break;
            }
        }
        for (int i = -47; i < -33; i++) {
            buf[599] = (byte) i;
            if (sha1_32(buf) == 1378117005) {
                break;
            }
        }
        for (int i = -72; i < -58; i++) {
            buf[600] = (byte) i;
            if (sha1_32(buf) == 1234386906) {
                break;
            }
        }
        for (int i = -10; i < 0; i++) {
            buf[601] = (byte) i;
            if (sha1_32(buf) == 609832721) {
                break;
            }
        }
        for (int i = -95; i < -70; i++) {
            buf[602] = (byte) i;
            if (sha1_32(buf) == 700712131) {
                break;
            }
        }
        for (int i = 114; i < 128; i++) {
            buf[603] = (byte) i;
            if (sha1_32(buf) == 529678870) {
                break;
            }
        }
        for (int i = -64; i < -56; i++) {
            buf[604] = (byte) i;
            if (sha1_32(buf) == 2133664376) {
                break;
            }
        }
        for (int i = -52; i < -44; i++) {
            buf[605] = (byte) i;
            if (sha1_32(buf) == 1621495932) {
                break;
            }
        }
        for (int i = -11; i < 3; i++) {
            buf[606] = (byte) i;
            if (sha1_32(buf) == -1693688875) {
                break;
            }
        }
        for (int i = 6; i < 17; i++) {
            buf[607] = (byte) i;
            if (sha1_32(buf) == 1831777788) {
                break;
            }
        }
        for (int i = -128; i < -109; i++) {
            buf[608] = (byte) i;
            if (sha1_32(buf) == -780227442) {
                break;
            }
        }
        for (int i = -10; i < -4; i++) {
            buf[609] = (byte) i;
            if (sha1_32(buf) == 1441547541) {
                break;
            }
        }
        for (int i = -117; i < -104; i++) {
            buf[610] = (byte) i;
            if (sha1_32(buf) == 832165997) {
                break;
            }
        }
        // Single-value range: 27 is always stored.
        for (int i = 27; i < 28; i++) {
            buf[611] = (byte) i;
            if (sha1_32(buf) == -1620547428) {
                break;
            }
        }
        for (int i = -21; i < 3; i++) {
            buf[612] = (byte) i;
            if (sha1_32(buf) == -1273661433) {
                break;
            }
        }
        for (int i = 81; i < 108; i++) {
            buf[613] = (byte) i;
            if (sha1_32(buf) == 1680339648) {
                break;
            }
        }
        for (int i = -35; i < -24; i++) {
            buf[614] = (byte) i;
            if (sha1_32(buf) == 989768477) {
                break;
            }
        }
        for (int i = -97; i < -83; i++) {
            buf[615] = (byte) i;
            if (sha1_32(buf) == -752680322) {
                break;
            }
        }
        for (int i = 120; i < 128; i++) {
            buf[616] = (byte) i;
            if (sha1_32(buf) == -252034747) {
                break;
            }
        }
        for (int i = 61; i < 71; i++) {
            buf[617] = (byte) i;
            if (sha1_32(buf) == 1898864439) {
                break;
            }
        }
        for (int i = -25; i < -13; i++) {
            buf[618] = (byte) i;
            if (sha1_32(buf) == 672870371) {
                break;
            }
        }
        for (int i = -126; i < -119; i++) {
            buf[619] = (byte) i;
            if (sha1_32(buf) == -1931915252) {
                break;
            }
        }
        for (int i = -10; i < 7; i++) {
            buf[620] = (byte) i;
            if (sha1_32(buf) == 1209321457) {
                break;
            }
        }
        for (int i = 104; i < 113; i++) {
            buf[621] = (byte) i;
            if (sha1_32(buf) == -1179286308) {
                break;
            }
        }
        for (int i = -58; i < -29; i++) {
            buf[622] = (byte) i;
            if (sha1_32(buf) == 1946673381) {
                break;
            }
        }
        for (int i = -122; i < -98; i++) {
            buf[623] = (byte) i;
            if (sha1_32(buf) == 254284686) {
                break;
            }
        }
        for (int i = -110; i < -83; i++) {
            buf[624] = (byte) i;
            if (sha1_32(buf) == 957973604) {
                break;
            }
        }
        for (int i = 46; i < 59; i++) {
            buf[625] = (byte) i;
            if (sha1_32(buf) == -252491791) {
                break;
            }
        }
        for (int i = -37; i < -34; i++) {
            buf[626] = (byte) i;
            if (sha1_32(buf) == -979343957) {
                break;
            }
        }
        for (int i = -66; i < -40; i++) {
            buf[627] = (byte) i;
            if (sha1_32(buf) == 1354262963) {
                break;
            }
        }
        for (int i = -124; i < -105; i++) {
            buf[628] = (byte) i;
            if (sha1_32(buf) == 1233172307) {
                break;
            }
        }
        for (int i = 10; i < 27; i++) {
            buf[629] = (byte) i;
            if (sha1_32(buf) == -337326369) {
                break;
            }
        }
        for (int i = -44; i < -24; i++) {
            buf[630] = (byte) i;
            if (sha1_32(buf) == -437891071) {
                break;
            }
        }
        for (int i = -128; i < -105; i++) {
            buf[631] = (byte) i;
            if (sha1_32(buf) == 69014432) {
                break;
            }
        }
        for (int i = -61; i < -45; i++) {
            buf[632] = (byte) i;
            if (sha1_32(buf) == 2124102457) {
                break;
            }
        }
        for (int i = -74; i < -47; i++) {
            buf[633] = (byte) i;
            if (sha1_32(buf) == 366757805) {
                break;
            }
        }
        for (int i = 29; i < 52; i++) {
            buf[634] = (byte) i;
            if (sha1_32(buf) == -151829368) {
                break;
            }
        }
        for (int i = -65; i < -47; i++) {
            buf[635] = (byte) i;
            if (sha1_32(buf) == -1425559768) {
                break;
            }
        }
        for (int i = -48; i < -36; i++) {
            buf[636] = (byte) i;
            if (sha1_32(buf) == -1491710444) {
                break;
            }
        }
        for (int i = 6; i < 29; i++) {
            buf[637] = (byte) i;
            if (sha1_32(buf) == -962574391) {
                break;
            }
        }
        for (int i = -87; i < -69; i++) {
            buf[638] = (byte) i;
            if (sha1_32(buf) == -1780083062) {
                break;
            }
        }
        for (int i = 84; i < 99; i++) {
            buf[639] = (byte) i;
            if (sha1_32(buf) == -312529124) {
                break;
            }
        }
        for (int i = 17; i < 25; i++) {
            buf[640] = (byte) i;
            if (sha1_32(buf) == 1063665354) {
                break;
            }
        }
        for (int i = -82; i < -67; i++) {
            buf[641] = (byte) i;
            if (sha1_32(buf) == -1997220126) {
                break;
            }
        }
        for (int i = 17; i < 35; i++) {
            buf[642] = (byte) i;
            if (sha1_32(buf) == -363553618) {
                break;
            }
        }
        for (int i = -40; i < -37; i++) {
            buf[643] = (byte) i;
            if (sha1_32(buf) == -1690535123) {
                break;
            }
        }
        for (int i = -2; i < 15; i++) {
            buf[644] = (byte) i;
            if (sha1_32(buf) == -1846237205) {
                break;
            }
        }
        for (int i = 54; i < 72; i++) {
            buf[645] = (byte) i;
            if (sha1_32(buf) == -1388188690) {
                break;
            }
        }
        for (int i = 48; i < 56; i++) {
            buf[646] = (byte) i;
            if (sha1_32(buf) == -1106086949) {
                break;
            }
        }
        for (int i = 0; i < 23; i++) {
            buf[647] = (byte) i;
            if (sha1_32(buf) == 1821983320) {
                break;
            }
        }
        for (int i = 13; i < 20; i++) {
            buf[648] = (byte) i;
            if (sha1_32(buf) == 216765984) {
                break;
            }
        }
        for (int i = 71; i < 87; i++) {
            buf[649] = (byte) i;
            if (sha1_32(buf) == -1094429305) {
                break;
            }
        }
        for (int i = 117; i < 128; i++) {
            buf[650] = (byte) i;
            if (sha1_32(buf) == 638828036) {
                break;
            }
        }
        for (int i = -72; i < -67; i++) {
            buf[651] = (byte) i;
            if (sha1_32(buf) == -724634052) {
                break;
            }
        }
        for (int i = -72; i < -51; i++) {
            buf[652] = (byte) i;
            if (sha1_32(buf) == -816268864) {
                break;
            }
        }
        for (int i = 108; i < 122; i++) {
            buf[653] = (byte) i;
            if (sha1_32(buf) == 596518271) {
                break;
            }
        }
        for (int i = 62; i < 77; i++) {
            buf[654] = (byte) i;
            if (sha1_32(buf) == 2133952134) {
                break;
            }
        }
        for (int i = -53; i < -37; i++) {
            buf[655] = (byte) i;
            if (sha1_32(buf) == 1191752583) {
                break;
            }
        }
        for (int i = -126; i < -110; i++) {
            buf[656] = (byte) i;
            if (sha1_32(buf) == 474475803) {
                break;
            }
        }
        for (int i = 48; i < 62; i++) {
            buf[657] = (byte) i;
            if (sha1_32(buf) == 1198374796) {
                break;
            }
        }
        for (int i = -94; i < -78; i++) {
            buf[658] = (byte) i;
            if (sha1_32(buf) == 1402736397) {
                break;
            }
        }
        for (int i = 60; i < 75; i++) {
            buf[659] = (byte) i;
            if (sha1_32(buf) == -1791248984) {
                break;
            }
        }
        for (int i = -17; i < 2; i++) {
            buf[660] = (byte) i;
            if (sha1_32(buf) == 1394959828) {
                break;
            }
        }
        for (int i = -108; i < -80; i++) {
            buf[661] = (byte) i;
            if (sha1_32(buf) == 358537769) {
                break;
            }
        }
        for (int i = 13; i < 33; i++) {
            buf[662] = (byte) i;
            if (sha1_32(buf) == 857666490) {
                break;
            }
        }
        for (int i = -76; i < -56; i++) {
            buf[663] = (byte) i;
            if (sha1_32(buf) == 2034818234) {
                break;
            }
        }
        for (int i = 101; i < 120; i++) {
            buf[664] = (byte) i;
            if (sha1_32(buf) == -812400960) {
                break;
            }
        }
        for (int i = 55; i < 80; i++) {
            buf[665] = (byte) i;
            if (sha1_32(buf) == 2065447250) {
                break;
            }
        }
        for (int i = -63; i < -60; i++) {
            buf[666] = (byte) i;
            if (sha1_32(buf) == 2055816432) {
                break;
            }
        }
        for (int i = -62; i < -49; i++) {
            buf[667] = (byte) i;
            if (sha1_32(buf) == -2144513530) {
                break;
            }
        }
        for (int i = -31; i < -14; i++) {
            buf[668] = (byte) i;
            if (sha1_32(buf) == 217035582) {
                break;
            }
        }
        for (int i = 111; i < 126; i++) {
            buf[669] = (byte) i;
            if (sha1_32(buf) == -1593317605) {
                break;
            }
        }
        for (int i = 27; i < 47; i++) {
            buf[670] = (byte) i;
            if (sha1_32(buf) == -1026400045) {
                break;
            }
        }
        for (int i = -60; i < -39; i++) {
            buf[671] = (byte) i;
            if (sha1_32(buf) == 1292455299) {
                break;
            }
        }
        for (int i = 37; i < 65; i++) {
            buf[672] = (byte) i;
            if (sha1_32(buf) == -1551797508) {
                break;
            }
        }
        for (int i = 103; i < 123; i++) {
            buf[673] = (byte) i;
            if (sha1_32(buf) == -287185683) {
                break;
            }
        }
        for (int i = 49; i < 58; i++) {
            buf[674] = (byte) i;
            if (sha1_32(buf) == 633415475) {
                break;
            }
        }
        for (int i = 77; i < 100; i++) {
            buf[675] = (byte) i;
            if (sha1_32(buf) == 1096285957) {
                break;
            }
        }
        for (int i = -53; i < -25; i++) {
            buf[676] = (byte) i;
            if (sha1_32(buf) == -833236642) {
                break;
            }
        }
        for (int i = 77; i < 100; i++) {
            buf[677] = (byte) i;
            if (sha1_32(buf) == 1866355445) {
                break;
            }
        }
        for (int i = 29; i < 35; i++) {
            buf[678] = (byte) i;
            if (sha1_32(buf) == -1034662046) {
                break;
            }
        }
        for (int i = 35; i < 48; i++) {
            buf[679] = (byte) i;
            if (sha1_32(buf) == -915177054) {
                break;
            }
        }
        for (int i = -41; i < -36; i++) {
            buf[680] = (byte) i;
            if (sha1_32(buf) == 1539962565) {
                break;
            }
        }
        for (int i = 13; i < 25; i++) {
            buf[681] = (byte) i;
            if (sha1_32(buf) == 1320606880) {
                break;
            }
        }
        for (int i = -88; i < -66; i++) {
            buf[682] = (byte) i;
            if (sha1_32(buf) == 1240237163) {
                break;
            }
        }
        for (int i = 46; i < 62; i++) {
            buf[683] = (byte) i;
            if (sha1_32(buf) == -349124376) {
                break;
            }
        }
        for (int i = -99; i < -81; i++) {
            buf[684] = (byte) i;
            if (sha1_32(buf) == 714937369) {
                break;
            }
        }
        for (int i = -84; i < -76; i++) {
            buf[685] = (byte) i;
            if (sha1_32(buf) == -1765558742) {
                break;
            }
        }
        for (int i = -118; i < -90; i++) {
            buf[686] = (byte) i;
            if (sha1_32(buf) == 1241275895) {
                break;
            }
        }
        for (int i = 89; i < 104; i++) {
            buf[687] = (byte) i;
            if (sha1_32(buf) == 392111991) {
                break;
            }
        }
        for (int i = 30; i < 48; i++) {
            buf[688] = (byte) i;
            if (sha1_32(buf) == -481983333) {
                break;
            }
        }
        for (int i = 35; i < 54; i++) {
            buf[689] = (byte) i;
            if (sha1_32(buf) == 181492527) {
                break;
            }
        }
        for (int i = -25; i < -16; i++) {
            buf[690] = (byte) i;
            if (sha1_32(buf) == -1637660346) {
                break;
            }
        }
        for (int i = 32; i < 48; i++) {
            buf[691] = (byte) i;
            if (sha1_32(buf) == -2025410973) {
                break;
            }
        }
        for (int i = 97; i < 109; i++) {
            buf[692] = (byte) i;
            if (sha1_32(buf) == 1341294709) {
                break;
            }
        }
        for (int i = -108; i < -78; i++) {
            buf[693] = (byte) i;
            if (sha1_32(buf) == -1602818294) {
                break;
            }
        }
        for (int i = 28; i < 47; i++) {
            buf[694] = (byte) i;
            if (sha1_32(buf) == -1139597984) {
                break;
            }
        }
        for (int i = 89; i < 105; i++) {
            buf[695] = (byte) i;
            if (sha1_32(buf) == -264129122) {
                break;
            }
        }
        for (int i = 61; i < 64; i++) {
            buf[696] = (byte) i;
            if (sha1_32(buf) == 966583112) {
                break;
            }
        }
        for (int i = -45; i < -21; i++) {
            buf[697] = (byte) i;
            if (sha1_32(buf) == -1093903781) {
                break;
            }
        }
        for (int i = -88; i < -70; i++) {
            buf[698] = (byte) i;
            if (sha1_32(buf) == -768387355) {
                break;
            }
        }
        for (int i = 101; i < 126; i++) {
            buf[699] = (byte) i;
            if (sha1_32(buf) == 295369229) {
                break;
            }
        }
        for (int i = 29; i < 42; i++) {
            buf[700] = (byte) i;
            if (sha1_32(buf) == -477349556) {
                break;
            }
        }
        for (int i = -7; i < 15; i++) {
            buf[701] = (byte) i;
            if (sha1_32(buf) == 2031206508) {
                break;
            }
        }
        for (int i = -21; i < -1; i++) {
            buf[702] = (byte) i;
            if (sha1_32(buf) == 1733148574) {
                break;
            }
        }
        for (int i = 13; i < 27; i++) {
            buf[703] = (byte) i;
            if (sha1_32(buf) == 1713447249) {
                break;
            }
        }
        for (int i = -40; i < -20; i++) {
            buf[704] = (byte) i;
            if (sha1_32(buf) == -1351681664) {
                break;
            }
        }
        for (int i = 45; i < 52; i++) {
            buf[705] = (byte) i;
            if (sha1_32(buf) == -458724699) {
                break;
            }
        }
        for (int i = -15; i < -7; i++) {
            buf[706] = (byte) i;
            if (sha1_32(buf) == -1300241778) {
                break;
            }
        }
        for (int i = -112; i < -86; i++) {
            buf[707] = (byte) i;
            if (sha1_32(buf) == 1127323599) {
                break;
            }
        }
        for (int i = 8; i < 14; i++) {
            buf[708] = (byte) i;
            if (sha1_32(buf) == -537156907) {
                break;
            }
        }
        for (int i = -101; i < -82; i++) {
            buf[709] = (byte) i;
            if (sha1_32(buf) == -1321536758) {
                break;
            }
        }
        for (int i = -128; i < -114; i++) {
            buf[710] = (byte) i;
            if (sha1_32(buf) == 1775031350) {
                break;
            }
        }
        for (int i = 22; i < 39; i++) {
            buf[711] = (byte) i;
            if (sha1_32(buf) == -575204994) {
                break;
            }
        }
        for (int i = -58; i < -29; i++) {
            buf[712] = (byte) i;
            if (sha1_32(buf) == 1066834546) {
                break;
            }
        }
        for (int i = -44; i < -20; i++) {
            buf[713] = (byte) i;
            if (sha1_32(buf) == -465110851) {
                break;
            }
        }
        for (int i = 106; i < 128; i++) {
            buf[714] = (byte) i;
            if (sha1_32(buf) == -316596777) {
                break;
            }
        }
        for (int i = -70; i < -49; i++) {
            buf[715] = (byte) i;
            if (sha1_32(buf) == -368227987) {
                break;
            }
        }
        for (int i = -89; i < -85; i++) {
            buf[716] = (byte) i;
            if (sha1_32(buf) == -35985316) {
                break;
            }
        }
        for (int i = -18; i < 12; i++) {
            buf[717] = (byte) i;
            if (sha1_32(buf) == -1820634782) {
                break;
            }
        }
        for (int i = 22; i < 34; i++) {
            buf[718] = (byte) i;
            if (sha1_32(buf) == -18211864) {
                break;
            }
        }
        for (int i = -106; i < -76; i++) {
            buf[719] = (byte) i;
            if (sha1_32(buf) == -81702818) {
                break;
            }
        }
        for (int i = -127; i < -101; i++) {
            buf[720] = (byte) i;
            if (sha1_32(buf) == 1252056106) {
                break;
            }
        }
        for (int i = -128; i < -118; i++) {
            buf[721] = (byte) i;
            if (sha1_32(buf) == -1506065768) {
                break;
            }
        }
        for (int i = -34; i < -4; i++) {
            buf[722] = (byte) i;
            if (sha1_32(buf) == -2002538023) {
                break;
            }
        }
        for (int i = 42; i < 52; i++) {
            buf[723] = (byte) i;
            if (sha1_32(buf) == 1542840198) {
                break;
            }
        }
        for (int i = 58; i < 71; i++) {
            buf[724] = (byte) i;
            if (sha1_32(buf) == -1005087612) {
                break;
            }
        }
        for (int i = -110; i < -92; i++) {
            buf[725] = (byte) i;
            if (sha1_32(buf) == -435509223) {
                break;
            }
        }
        for (int i = -69; i < -50; i++) {
            buf[726] = (byte) i;
            if (sha1_32(buf) == -1785520516) {
                break;
            }
        }
        for (int i = 6; i < 16; i++) {
            buf[727] = (byte) i;
            if (sha1_32(buf) == 1508623055) {
                break;
            }
        }
        for (int i = -104; i < -90; i++) {
            buf[728] = (byte) i;
            if (sha1_32(buf) == 427957655) {
                break;
            }
        }
        for (int i = 12; i < 30; i++) {
            buf[729] = (byte) i;
            if (sha1_32(buf) == 690476677) {
                break;
            }
        }
        for (int i = 32; i < 49; i++) {
            buf[730] = (byte) i;
            if (sha1_32(buf) == -1774155812) {
                break;
            }
        }
        for (int i = -102; i < -74; i++) {
            buf[731] = (byte) i;
            if (sha1_32(buf) == 1746623157) {
                break;
            }
        }
        for (int i = 33; i < 51; i++) {
            buf[732] = (byte) i;
            if (sha1_32(buf) == 1106475096) {
                break;
            }
        }
        for (int i = -49; i < -36; i++) {
            buf[733] = (byte) i;
            if (sha1_32(buf) == -54541691) {
                break;
            }
        }
        for (int i = -82; i < -73; i++) {
            buf[734] = (byte) i;
            if (sha1_32(buf) == 1661693462) {
                break;
            }
        }
        for (int i = -107; i < -86; i++) {
            buf[735] = (byte) i;
            if (sha1_32(buf) == -335045593) {
                break;
            }
        }
        for (int i = -84; i < -71; i++) {
            buf[736] = (byte) i;
            if (sha1_32(buf) == 1821293849) {
                break;
            }
        }
        for (int i = 69; i < 83; i++) {
            buf[737] = (byte) i;
            if (sha1_32(buf) == -1460590712) {
                break;
            }
        }
        for (int i = 70; i < 77; i++) {
            buf[738] = (byte) i;
            if (sha1_32(buf) == -1950630360) {
                break;
            }
        }
        for (int i = 43; i < 49; i++) {
            buf[739] = (byte) i;
            if (sha1_32(buf) == 571760053) {
                break;
            }
        }
        for (int i = -128; i < -108; i++) {
            buf[740] = (byte) i;
            if (sha1_32(buf) == -622208597) {
                break;
            }
        }
        for (int i = -3; i < 13; i++) {
            buf[741] = (byte) i;
            if (sha1_32(buf) == -485058917) {
                break;
            }
        }
        for (int i = -3; i < 21; i++) {
            buf[742] = (byte) i;
            if (sha1_32(buf) == 125506007) {
                break;
            }
        }
        for (int i = 97; i < 105; i++) {
            buf[743] = (byte) i;
            if (sha1_32(buf) == 1554697987) {
                break;
            }
        }
        for (int i = 41; i < 48; i++) {
            buf[744] = (byte) i;
            if (sha1_32(buf) == -1314226512) {
                break;
            }
        }
        for (int i = -65; i < -55; i++) {
            buf[745] = (byte) i;
            if (sha1_32(buf) == -2109813819) {
                break;
            }
        }
        for (int i = -16; i < 8; i++) {
            buf[746] = (byte) i;
            if (sha1_32(buf) == 1798476074) {
                break;
            }
        }
        for (int i = -63; i < -53; i++) {
            buf[747] = (byte) i;
            if (sha1_32(buf) == -80917593) {
                break;
            }
        }
        for (int i = 52; i < 64; i++) {
            buf[748] = (byte) i;
            if (sha1_32(buf) == 722262454) {
                break;
            }
        }
        for (int i = -50; i < -37; i++) {
            buf[749] = (byte) i;
            if (sha1_32(buf) == 1682880333) {
                break;
            }
        }
        for (int i = -116; i < -101; i++) {
            buf[750] = (byte) i;
            if (sha1_32(buf) == 717918349) {
                break;
            }
        }
        for (int i = 81; i < 100; i++) {
            buf[751] = (byte) i;
            if (sha1_32(buf) == 1958046607) {
                break;
            }
        }
        for (int i = 21; i < 28; i++) {
            buf[752] = (byte) i;
            if (sha1_32(buf) == 2026444347) {
                break;
            }
        }
        for (int i = 27; i < 50; i++) {
            buf[753] = (byte) i;
            if (sha1_32(buf) == -539594530) {
                break;
            }
        }
        for (int i = -87; i < -72; i++) {
            buf[754] = (byte) i;
            if (sha1_32(buf) == 2052991519) {
                break;
            }
        }
        for (int i = 59; i < 76; i++) {
            buf[755] = (byte) i;
            if (sha1_32(buf) == 321894519) {
                break;
            }
        }
        for (int i = -11; i < 6; i++) {
            buf[756] = (byte) i;
            if (sha1_32(buf) == 1518088596) {
                break;
            }
        }
        for (int i = 79; i < 100; i++) {
            buf[757] = (byte) i;
            if (sha1_32(buf) == 1223994802) {
                break;
            }
        }
        for (int i = 5; i < 19; i++) {
            buf[758] = (byte) i;
            if (sha1_32(buf) == 420453768) {
                break;
            }
        }
        for (int i = -83; i < -65; i++) {
            buf[759] = (byte) i;
            if (sha1_32(buf) == 822409886) {
                break;
            }
        }
        for (int i = 35; i < 60; i++) {
            buf[760] = (byte) i;
            if (sha1_32(buf) == 982256017) {
                break;
            }
        }
        for (int i = 45; i < 61; i++) {
            buf[761] = (byte) i;
            if (sha1_32(buf) == 1241634926) {
                break;
            }
        }
        for (int i = -78; i < -65; i++) {
            buf[762] = (byte) i;
            if (sha1_32(buf) == -896794688) {
                break;
            }
        }
        for (int i = -90; i < -82; i++) {
            buf[763] = (byte) i;
            if (sha1_32(buf) == -612513660) {
                break;
            }
        }
        for (int i = -66; i < -52; i++) {
            buf[764] = (byte) i;
            if (sha1_32(buf) == 1724456943) {
                break;
            }
        }
        for (int i = -3; i < 21; i++) {
            buf[765] = (byte) i;
            if (sha1_32(buf) == 1327875064) {
                break;
            }
        }
        for (int i = -60; i < -55; i++) {
            buf[766] = (byte) i;
            if (sha1_32(buf) == -1041183523) {
                break;
            }
        }
        for (int i = -113; i < -100; i++) {
            buf[767] = (byte) i;
            if (sha1_32(buf) == -1901504404) {
                break;
            }
        }
        for (int i = -27; i < -13; i++) {
            buf[768] = (byte) i;
            if (sha1_32(buf) == -688579570) {
                break;
            }
        }
        for (int i = -30; i < -20; i++) {
            buf[769] = (byte) i;
            if (sha1_32(buf) == 1840917299) {
                break;
            }
        }
        for (int i = 45; i < 64; i++) {
            buf[770] = (byte) i;
            if (sha1_32(buf) == 158621476) {
                break;
            }
        }
        for (int i = 43; i < 67; i++) {
            buf[771] = (byte) i;
            if (sha1_32(buf) == 539303287) {
                break;
            }
        }
        for (int i = 2; i < 18; i++) {
            buf[772] = (byte) i;
            if (sha1_32(buf) == 1650167080) {
                break;
            }
        }
        for (int i = 78; i < 90; i++) {
            buf[773] = (byte) i;
            if (sha1_32(buf) == -68732247) {
                break;
            }
        }
        for (int i = 81; i < 92; i++) {
            buf[774] = (byte) i;
            if (sha1_32(buf) == -1101793589) {
                break;
            }
        }
        for (int i = -126; i < -112; i++) {
            buf[775] = (byte) i;
            if (sha1_32(buf) == -307048395) {
                break;
            }
        }
        for (int i = 67; i < 88; i++) {
            buf[776] = (byte) i;
            if (sha1_32(buf) == -635953056) {
                break;
            }
        }
        for (int i = -78; i < -70; i++) {
            buf[777] = (byte) i;
            if (sha1_32(buf) == -374432293) {
                break;
            }
        }
        for (int i = 51; i < 61; i++) {
            buf[778] = (byte) i;
            if (sha1_32(buf) == -1740938199) {
                break;
            }
        }
        for (int i = -9; i < 2; i++) {
            buf[779] = (byte) i;
            if (sha1_32(buf) == -180729622) {
                break;
            }
        }
        for (int i = 116; i < 128; i++) {
            buf[780] = (byte) i;
            if (sha1_32(buf) == 1942246123) {
                break;
            }
        }
        for (int i = 104; i < 117; i++) {
            buf[781] = (byte) i;
            if (sha1_32(buf) == 2057239592) {
                break;
            }
        }
        for (int i = -110; i < -90; i++) {
            buf[782] = (byte) i;
            if (sha1_32(buf) == 1735319585) {
                break;
            }
        }
        for (int i = -96; i < -74; i++) {
            buf[783] = (byte) i;
            if (sha1_32(buf) == 536941414) {
                break;
            }
        }
        for (int i = 39; i < 53; i++) {
            buf[784] = (byte) i;
            if (sha1_32(buf) == 686554609) {
                break;
            }
        }
        for (int i = -56; i < -40; i++) {
            buf[785] = (byte) i;
            if (sha1_32(buf) == -1218848764) {
                break;
            }
        }
        for (int i = -100; i < -74; i++) {
            buf[786] = (byte) i;
            if (sha1_32(buf) == 361410303) {
                break;
            }
        }
        for (int i = -56; i < -38; i++) {
            buf[787] = (byte) i;
            if (sha1_32(buf) == -1921970777) {
                break;
            }
        }
        for (int i = -29; i < -7; i++) {
            buf[788] = (byte) i;
            if (sha1_32(buf) == 2072737010) {
                break;
            }
        }
        for (int i = -69; i < -48; i++) {
            buf[789] = (byte) i;
            if (sha1_32(buf) == -992188984) {
                break;
            }
        }
        for (int i = 58; i < 72; i++) {
            buf[790] = (byte) i;
            if (sha1_32(buf) == -1398305151) {
                break;
            }
        }
        for (int i = 89; i < 96; i++) {
            buf[791] = (byte) i;
            if (sha1_32(buf) == 1990337646) {
                break;
            }
        }
        for (int i = -106; i < -103; i++) {
            buf[792] = (byte) i;
            if (sha1_32(buf) == -298656888) {
                break;
            }
        }
        for (int i = 101; i < 110; i++) {
            buf[793] = (byte) i;
            if (sha1_32(buf) == -2082366149) {
                break;
            }
        }
        for (int i = 68; i < 85; i++) {
            buf[794] = (byte) i;
            if (sha1_32(buf) == -1828738069) {
                break;
            }
        }
        for (int i = -86; i < -70; i++) {
            buf[795] = (byte) i;
            if (sha1_32(buf) == 1229248689) {
                break;
            }
        }
        for (int i = -116; i < -98; i++) {
            buf[796] = (byte) i;
            if (sha1_32(buf) == 623381531) {
                break;
            }
        }
        // Single-value range: -61 is always stored.
        for (int i = -61; i < -60; i++) {
            buf[797] = (byte) i;
            if (sha1_32(buf) == 910385988) {
                break;
            }
        }
        for (int i = 50; i < 67; i++) {
            buf[798] = (byte) i;
            if (sha1_32(buf) == -1768329694) {
                break;
            }
        }
        for (int i = 72; i < 101; i++) {
            buf[799] = (byte) i;
            if (sha1_32(buf) == -1494159405) {
                break;
            }
        }
        for (int i = -65; i < -56; i++) {
            buf[800] = (byte) i;
            if (sha1_32(buf) == -2122271502) {
                break;
            }
        }
        for (int i = -3; i < 12; i++) {
            buf[801] = (byte) i;
            if (sha1_32(buf) == 1589915323) {
                break;
            }
        }
        for (int i = -96; i < -84; i++) {
            buf[802] = (byte) i;
            if (sha1_32(buf) == 1584388816) {
                break;
            }
        }
        for (int i = -11; i < 4; i++) {
            buf[803] = (byte) i;
            if (sha1_32(buf) == -1108759040) {
                break;
            }
        }
        for (int i = 17; i < 41; i++) {
            buf[804] = (byte) i;
            if (sha1_32(buf) == 2108365544) {
                break;
            }
        }
        for (int i = -116; i < -110; i++) {
            buf[805] = (byte) i;
            if (sha1_32(buf) == -1314320031) {
                break;
            }
        }
        for (int i = 112; i < 117; i++) {
            buf[806] = (byte) i;
            if (sha1_32(buf) == -138594185) {
                break;
            }
        }
        for (int i = 77; i < 98; i++) {
            buf[807] = (byte) i;
            if (sha1_32(buf) == 91830293) {
                break;
            }
        }
        for (int i = -128; i < -118; i++) {
            buf[808] = (byte) i;
            if (sha1_32(buf) == 1604372422) {
                break;
            }
        }
        for (int i = -89; i < -68; i++) {
            buf[809] = (byte) i;
            if (sha1_32(buf) == -28062272) {
                break;
            }
        }
        for (int i = -70; i < -50; i++) {
            buf[810] = (byte) i;
            if (sha1_32(buf) == -720931875) {
                break;
            }
        }
        for (int i = -118; i < -100; i++) {
            buf[811] = (byte) i;
            if (sha1_32(buf) == 1651467452) {
                break;
            }
        }
        for (int i = 8; i < 19; i++) {
            buf[812] = (byte) i;
            if (sha1_32(buf) == 912170929) {
                break;
            }
        }
        for (int i = 24; i < 33; i++) {
            buf[813] = (byte) i;
            if (sha1_32(buf) == 774570653) {
                break;
            }
        }
        for (int i = -106; i < -80; i++) {
            buf[814] = (byte) i;
            if (sha1_32(buf) == 82876361) {
                break;
            }
        }
        for (int i = -49; i < -24; i++) {
            buf[815] = (byte) i;
            if (sha1_32(buf) == -2086974029) {
                break;
            }
        }
        for (int i = 17; i < 30; i++) {
            buf[816] = (byte) i;
            if (sha1_32(buf) == -2015066705) {
                break;
            }
        }
        for (int i = -107; i < -96; i++) {
            buf[817] = (byte) i;
            if (sha1_32(buf) == -1082302077) {
                break;
            }
        }
        for (int i = 120; i < 128; i++) {
            buf[818] = (byte) i;
            if (sha1_32(buf) == 1226889067) {
                break;
            }
        }
        for (int i = -76; i < -61; i++) {
            buf[819] = (byte) i;
            if (sha1_32(buf) == -1812397099) {
                break;
            }
        }
        for (int i = -59; i < -43; i++) {
            buf[820] = (byte) i;
            if (sha1_32(buf) == -1284266565) {
                break;
            }
        }
        for (int i = -26; i < -20; i++) {
            buf[821] = (byte) i;
            if (sha1_32(buf) == 265699292) {
                break;
            }
        }
        for (int i = -4; i < 3; i++) {
            buf[822] = (byte) i;
            if (sha1_32(buf) == 668348527) {
                break;
            }
        }
        for (int i = -18; i < 2; i++) {
            buf[823] = (byte) i;
            if (sha1_32(buf) == -392699539) {
                break;
            }
        }
        for (int i = -46; i < -19; i++) {
            buf[824] = (byte) i;
            if (sha1_32(buf) == -760733386) {
                break;
            }
        }
        for (int i = -101; i < -75; i++) {
            buf[825] = (byte) i;
            if (sha1_32(buf) == 389585578) {
                break;
            }
        }
        for (int i = 33; i < 43; i++) {
            buf[826] = (byte) i;
            if (sha1_32(buf) == -1059151737) {
                break;
            }
        }
        for (int i = -119; i < -101; i++) {
            buf[827] = (byte) i;
            if (sha1_32(buf) == 716580116) {
                break;
            }
        }
        for (int i = 7; i < 23; i++) {
            buf[828] = (byte) i;
            if (sha1_32(buf) == 1924969517) {
                break;
            }
        }
        for (int i = 99; i < 119; i++) {
            buf[829] = (byte) i;
            if (sha1_32(buf) == 1384424872) {
                break;
            }
        }
        for (int i = 88; i < 112; i++) {
            buf[830] = (byte) i;
            if (sha1_32(buf) == -909911297) {
                break;
            }
        }
        for (int i = 9; i < 18; i++) {
            buf[831] = (byte) i;
            if (sha1_32(buf) == 376245538) {
                break;
            }
        }
        for (int i = 43; i < 59; i++) {
            buf[832] = (byte) i;
            if (sha1_32(buf) == 593570127) {
                break;
            }
        }
        for (int i = -26; i < -8; i++) {
            buf[833] = (byte) i;
            if (sha1_32(buf) == 1685349397) {
                break;
            }
        }
        for (int i = -126; i < -99; i++) {
            buf[834] = (byte) i;
            if (sha1_32(buf) == 528619454) {
                break;
            }
        }
        for (int i = -72; i < -43; i++) {
            buf[835] = (byte) i;
            if (sha1_32(buf) == 1921355022) {
                break;
            }
        }
        for (int i = -109; i < -90; i++) {
            buf[836] = (byte) i;
            if (sha1_32(buf) == -1566413307) {
                break;
            }
        }
        for (int i = 54; i < 69; i++) {
            buf[837] = (byte) i;
            if (sha1_32(buf) == -1782426052) {
                break;
            }
        }
        for (int i = 27; i < 47; i++) {
            buf[838] = (byte) i;
            if (sha1_32(buf) == 1962920296) {
                break;
            }
        }
        for (int i = 116; i < 128; i++) {
            buf[839] = (byte) i;
            if (sha1_32(buf) == 2026982200) {
                break;
            }
        }
        for (int i = 56; i < 85; i++) {
            buf[840] = (byte) i;
            if (sha1_32(buf) == -152116835) {
                break;
            }
        }
        for (int i = -95; i < -91; i++) {
            buf[841] = (byte) i;
            if (sha1_32(buf) == -848896501) {
                break;
            }
        }
        for (int i = 21; i < 36; i++) {
            buf[842] = (byte) i;
            if (sha1_32(buf) == 1075191244) {
                break;
            }
        }
        for (int i = -14; i < 0; i++) {
            buf[843] = (byte) i;
            if (sha1_32(buf) == 1021992403) {
                break;
            }
        }
        for (int i = 11; i < 34; i++) {
            buf[844] = (byte) i;
            if (sha1_32(buf) == 1176331039) {
                break;
            }
        }
        for (int i = -18; i < 9; i++) {
            buf[845] = (byte) i;
            if (sha1_32(buf) == -1935255563) {
                break;
            }
        }
        for (int i = -1; i < 18; i++) {
            buf[846] = (byte) i;
            if (sha1_32(buf) == -577485506) {
                break;
            }
        }
        for (int i = 81; i < 95; i++) {
            buf[847] = (byte) i;
            if (sha1_32(buf) == 1739064594) {
                break;
            }
        }
        for (int i = -11; i < 5; i++) {
            buf[848] = (byte) i;
            if (sha1_32(buf) == -410003041) {
                break;
            }
        }
        for (int i = 69; i < 91; i++) {
            buf[849] = (byte) i;
            if (sha1_32(buf) == -276516204) {
                break;
            }
        }
        for (int i = 115; i < 128; i++) {
            buf[850] = (byte) i;
            if (sha1_32(buf) == -1044000865) {
                break;
            }
        }
        for (int i = 88; i < 118; i++) {
            buf[851] = (byte) i;
            if (sha1_32(buf) == 139805401) {
                break;
            }
        }
        for (int i = 57; i < 64; i++) {
            buf[852] = (byte) i;
            if (sha1_32(buf) == 733933909) {
                break;
            }
        }
        for (int i = 92; i < 116; i++) {
            buf[853] = (byte) i;
            if (sha1_32(buf) == 973445962) {
                break;
            }
        }
        for (int i = 102; i < 110; i++) {
            buf[854] = (byte) i;
            if (sha1_32(buf) == -2001927403) {
                break;
            }
        }
        for (int i = -41; i < -24; i++) {
            buf[855] = (byte) i;
            if (sha1_32(buf) == -277782863) {
                break;
            }
        }
        for (int i = 80; i < 88; i++) {
            buf[856] = (byte) i;
            if (sha1_32(buf) == 1654216915) {
                break;
            }
        }
        for (int i = -103; i < -83; i++) {
            buf[857] = (byte) i;
            if (sha1_32(buf) == 1995518106) {
                break;
            }
        }
        for (int i = 81; i < 100; i++) {
            buf[858] = (byte) i;
            if (sha1_32(buf) == 1284187385) {
                break;
            }
        }
        for (int i = -57; i < -42; i++) {
            buf[859] = (byte) i;
            if (sha1_32(buf) == -888687453) {
                break;
            }
        }
        for (int i = -22; i < 3; i++) {
            buf[860] = (byte) i;
            if (sha1_32(buf) == 1230577414) {
                break;
            }
        }
        for (int i = -49; i < -25; i++) {
            buf[861] = (byte) i;
            if (sha1_32(buf) == -798533979) {
                break;
            }
        }
        for (int i = 102; i < 128; i++) {
            buf[862] = (byte) i;
            if (sha1_32(buf) == -1195799005) {
                break;
            }
        }
        for (int i = -109; i < -89; i++) {
            buf[863] = (byte) i;
            if (sha1_32(buf) == 1725877970) {
                break;
            }
        }
        for (int i = 72; i < 86; i++) {
            buf[864] = (byte) i;
            if (sha1_32(buf) == 442485966) {
                break;
            }
        }
        for (int i = 101; i < 117; i++) {
            buf[865] = (byte) i;
            if (sha1_32(buf) == -1922271510) {
                break;
            }
        }
        for (int i = 114; i < 128; i++) {
            buf[866] = (byte) i;
            if (sha1_32(buf) == -1344155760) {
                break;
            }
        }
        for (int i = 49; i < 64; i++) {
            buf[867] = (byte) i;
            if (sha1_32(buf) == 1368546062) {
                break;
            }
        }
        for (int i = -78; i < -58; i++) {
            buf[868] = (byte) i;
            if (sha1_32(buf) == -1159055673) {
                break;
            }
        }
        for (int i = -47; i < -27; i++) {
            buf[869] = (byte) i;
            if (sha1_32(buf) == -489224626) {
                break;
            }
        }
        for (int i = 97; i < 111; i++) {
            buf[870] = (byte) i;
            if (sha1_32(buf) == -2142485175) {
                break;
            }
        }
        for (int i = 28; i < 53; i++) {
            buf[871] = (byte) i;
            if (sha1_32(buf) == -1968155055) {
                break;
            }
        }
        for (int i = 112; i < 121; i++) {
            buf[872] = (byte) i;
            if (sha1_32(buf) == -1614226308) {
                break;
            }
        }
        for (int i = 51; i < 72; i++) {
            buf[873] = (byte) i;
            if (sha1_32(buf) == 1682937116) {
                break;
            }
        }
        for (int i = -103; i < -86; i++) {
            buf[874] = (byte) i;
            if (sha1_32(buf) == 1845662017) {
                break;
            }
        }
        for (int i = -9; i < 7; i++) {
            buf[875] = (byte) i;
            if (sha1_32(buf) == -768306919) {
                break;
            }
        }
        for (int i = 32; i < 47; i++) {
            buf[876] = (byte) i;
            if (sha1_32(buf) == -1396639737) {
                break;
            }
        }
        for (int i = 74; i < 99; i++) {
            buf[877] = (byte) i;
            if (sha1_32(buf) == 1523184097) {
                break;
            }
        }
        for (int i = -95; i < -72; i++) {
            buf[878] = (byte) i;
            if (sha1_32(buf) == -259411613) {
                break;
            }
        }
        for (int i = -101; i < -89; i++) {
            buf[879] = (byte) i;
            if (sha1_32(buf) == -1939813963) {
                break;
            }
        }
        for (int i = -76; i < -49; i++) {
            buf[880] = (byte) i;
            if (sha1_32(buf) == -2061392852) {
                break;
            }
        }
        for (int i = -67; i < -56; i++) {
            buf[881] = (byte) i;
            if (sha1_32(buf) == 1699340309) {
                break;
            }
        }
        for (int i = 40; i < 51; i++) {
            buf[882] = (byte) i;
            if (sha1_32(buf) == -1181220402) {
                break;
            }
        }
        for (int i = -68; i < -47; i++) {
            buf[883] = (byte) i;
            if (sha1_32(buf) == 1572778845) {
                break;
            }
        }
        for (int i = 69; i < 92; i++) {
            buf[884] = (byte) i;
            if (sha1_32(buf) == 1794172286) {
                break;
            }
        }
        for (int i = -64; i < -43; i++) {
            buf[885] = (byte) i;
            if (sha1_32(buf) == -1576013934) {
                break;
            }
        }
        for (int i = -65; i < -48; i++) {
            buf[886] = (byte) i;
            if (sha1_32(buf) == 1778226955) {
                break;
            }
        }
        for (int i = -111; i < -101; i++) {
            buf[887] = (byte) i;
            if (sha1_32(buf) == 721230391) {
                break;
            }
        }
        for (int i = -77; i < -57; i++) {
            buf[888] = (byte) i;
            if (sha1_32(buf) == -374603194) {
                break;
            }
        }
        for (int i = -75; i < -55; i++) {
            buf[889] = (byte) i;
            if (sha1_32(buf) == -199504550) {
                break;
            }
        }
        for (int i = -82; i < -66; i++) {
            buf[890] = (byte) i;
            if (sha1_32(buf) == 931852504) {
                break;
            }
        }
        for (int i = -68; i < -61; i++) {
            buf[891] = (byte) i;
            if (sha1_32(buf) == -828915390) {
                break;
            }
        }
        for (int i = -4; i < 16; i++) {
            buf[892] = (byte) i;
            if (sha1_32(buf) == 1374020927) {
                break;
            }
        }
        for (int i = -73; i < -62; i++) {
            buf[893] = (byte) i;
            if (sha1_32(buf) == 1293681598) {
                break;
            }
        }
        for (int i = -113; i < -99; i++) {
            buf[894] = (byte) i;
            if (sha1_32(buf) == -1575605328) {
                break;
            }
        }
        for (int i = 4; i < 17; i++) {
            buf[895] = (byte) i;
            if (sha1_32(buf) == 27331292) {
                break;
            }
        }
        for (int i = 54; i < 72; i++) {
            buf[896] = (byte) i;
            if (sha1_32(buf) == 1036559334) {
                break;
            }
        }
        for (int i = -36; i < -19; i++) {
            buf[897] = (byte) i;
            if (sha1_32(buf) == 228150344) {
                break;
            }
        }
        for (int i = 38; i < 54; i++) {
            buf[898] = (byte) i;
            if (sha1_32(buf) == -1934364021) {
                break;
            }
        }
        for (int i = -3; i < 11; i++) {
            buf[899] = (byte) i;
            if (sha1_32(buf) == 1655288586) {
                break;
            }
        }
        for (int i = -51; i < -47; i++) {
            buf[900] = (byte) i;
            if (sha1_32(buf) == -1719721936) {
                break;
            }
        }
        for (int i = -24; i < -6; i++) {
            buf[901] = (byte) i;
            if (sha1_32(buf) == -238003) {
                break;
            }
        }
        for (int i = 17; i < 28; i++) {
            buf[902] = (byte) i;
            if (sha1_32(buf) == -1227043048) {
                break;
            }
        }
        for (int i = -127; i < -110; i++) {
            buf[903] = (byte) i;
            if (sha1_32(buf) == -1582729929) {
                break;
            }
        }
        for (int i = 84; i < 104; i++) {
            buf[904] = (byte) i;
            if (sha1_32(buf) == -1239416288) {
                break;
            }
        }
        for (int i = 50; i < 60; i++) {
            buf[905] = (byte) i;
            if (sha1_32(buf) == 1105088115) {
                break;
            }
        }
        for (int i = 28; i < 43; i++) {
            buf[906] = (byte) i;
            if (sha1_32(buf) == -1771690949) {
                break;
            }
        }
        for (int i = 109; i < 114; i++) {
            buf[907] = (byte) i;
            if (sha1_32(buf) == -1830973831) {
                break;
            }
        }
        // Single-value range: -101 is always stored.
        for (int i = -101; i < -100; i++) {
            buf[908] = (byte) i;
            if (sha1_32(buf) == 1163823654) {
                break;
            }
        }
        for (int i = -43; i < -19; i++) {
            buf[909] = (byte) i;
            if (sha1_32(buf) == 596307679) {
                break;
            }
        }
        for (int i = -87; i < -71; i++) {
            buf[910] = (byte) i;
            if (sha1_32(buf) == -333942150) {
                break;
            }
        }
        for (int i = -46; i < -25; i++) {
            buf[911] = (byte) i;
            if (sha1_32(buf) == -172654379) {
                break;
            }
        }
        for (int i = -56; i < -52; i++) {
            buf[912] = (byte) i;
            if (sha1_32(buf) == 1281789369) {
                break;
            }
        }
        for (int i = -80; i < -61; i++) {
            buf[913] = (byte) i;
            if (sha1_32(buf) == 890607715) {
                break;
            }
        }
        for (int i = 78; i < 107; i++) {
            buf[914] = (byte) i;
            if (sha1_32(buf) == 398187535) {
                break;
            }
        }
        for (int i = -115; i < -99; i++) {
            buf[915] = (byte) i;
            if (sha1_32(buf) == -156617347) {
                break;
            }
        }
        for (int i = -68; i < -56; i++) {
            buf[916] = (byte) i;
            if (sha1_32(buf) == -668375195) {
                break;
            }
        }
        for (int i = 47; i < 62; i++) {
            buf[917] = (byte) i;
            if (sha1_32(buf) == -971866276) {
                break;
            }
        }
        for (int i = 82; i < 99; i++) {
            buf[918] = (byte) i;
            if (sha1_32(buf) == 267345899) {
                break;
            }
        }
        for (int i = -128; i < -123; i++) {
            buf[919] = (byte) i;
            if (sha1_32(buf) == 134621758) {
                break;
            }
        }
        for (int i = 7; i < 24; i++) {
            buf[920] = (byte) i;
            if (sha1_32(buf) == -1769234750) {
                break;
            }
        }
        for (int i = 104; i < 128; i++) {
            buf[921] = (byte) i;
            if (sha1_32(buf) == -674991290) {
                break;
            }
        }
        for (int i = 110; i < 127; i++) {
            buf[922] = (byte) i;
            if (sha1_32(buf) == 467826578) {
                break;
            }
        }
        for (int i = 112; i < 119; i++) {
            buf[923] = (byte) i;
            if (sha1_32(buf) == 475432063) {
                break;
            }
        }
        for (int i = -128; i < -110; i++) {
            buf[924] = (byte) i;
            if (sha1_32(buf) == 315118545) {
                break;
            }
        }
        for (int i = 7; i < 10; i++) {
            buf[925] = (byte) i;
            if (sha1_32(buf) == -146452350) {
                break;
            }
        }
        for (int i = 116; i < 128; i++) {
            buf[926] = (byte) i;
            if (sha1_32(buf) == -1107807573) {
                break;
            }
        }
        for (int i = 66; i < 77; i++) {
            buf[927] = (byte) i;
            if (sha1_32(buf) == -1227453371) {
                break;
            }
        }
        for (int i = -5; i < 7; i++) {
            buf[928] = (byte) i;
            if (sha1_32(buf) == -644488865) {
                break;
            }
        }
        for (int i = -81; i < -65; i++) {
            buf[929] = (byte) i;
            if (sha1_32(buf) == 1189916781) {
                break;
            }
        }
        for (int i = -58; i < -42; i++) {
            buf[930] = (byte) i;
            if (sha1_32(buf) == 862994898) {
                break;
            }
        }
        for (int i = -67; i < -52; i++) {
            buf[931] = (byte) i;
            if (sha1_32(buf) == -140700660) {
                break;
            }
        }
        for (int i = -52; i < -43; i++) {
            buf[932] = (byte) i;
            if (sha1_32(buf) == 1538883758) {
                break;
            }
        }
        for (int i = -108; i < -102; i++) {
            buf[933] = (byte) i;
            if (sha1_32(buf) == -923980163) {
                break;
            }
        }
        for (int i = -25; i < -5; i++) {
            buf[934] = (byte) i;
            if (sha1_32(buf) == 167877580) {
                break;
            }
        }
        for (int i = -128; i < -114; i++) {
            buf[935] = (byte) i;
            if (sha1_32(buf) == -1240305076) {
                break;
            }
        }
        for (int i = -33; i < -15; i++) {
            buf[936] = (byte) i;
            if (sha1_32(buf) == -472926098) {
                break;
            }
        }
        for (int i = -83; i < -68; i++) {
            buf[937] = (byte) i;
            if (sha1_32(buf) == -1447155399) {
                break;
            }
        }
        for (int i = -105; i < -91; i++) {
            buf[938] = (byte) i;
            if (sha1_32(buf) == -1552575267) {
                break;
            }
        }
        for (int i = 116; i < 128; i++) {
            buf[939] = (byte) i;
            if (sha1_32(buf) == 742336888) {
                break;
            }
        }
        for (int i = 47; i < 58; i++) {
            buf[940] = (byte) i;
            if (sha1_32(buf) == -1773979235) {
                break;
            }
        }
        for (int i = 117; i < 127; i++) {
            buf[941] = (byte) i;
            if (sha1_32(buf) == 1239353764) {
                break;
            }
        }
        for (int i = -120; i < -104; i++) {
            buf[942] = (byte) i;
            if (sha1_32(buf) == -1215247966) {
                break;
            }
        }
        for (int i = 115; i < 125; i++) {
            buf[943] = (byte) i;
            if (sha1_32(buf) == -1355000674) {
                break;
            }
        }
        for (int i = 84; i < 113; i++) {
            buf[944] = (byte) i;
            if (sha1_32(buf) == -971671822) {
                break;
            }
        }
        for (int i = 93; i < 113; i++) {
            buf[945] = (byte) i;
            if (sha1_32(buf) == 2119554277) {
                break;
            }
        }
        for (int i = 32; i < 41; i++) {
            buf[946] = (byte) i;
            if (sha1_32(buf) == 247170483) {
                break;
            }
        }
        for (int i = 54; i < 64; i++) {
            buf[947] = (byte) i;
            if (sha1_32(buf) == -1131226670) {
                break;
            }
        }
        for (int i = -63; i < -40; i++) {
            buf[948] = (byte) i;
            if (sha1_32(buf) == 1580730299) {
                break;
            }
        }
        for (int i = 77; i < 99; i++) {
            buf[949] = (byte) i;
            if (sha1_32(buf) == 338753419) {
                break;
            }
        }
        for (int i = -31; i < -24; i++) {
            buf[950] = (byte) i;
            if (sha1_32(buf) == 1052751803) {
                break;
            }
        }
        for (int i = 110; i < 122; i++) {
            buf[951] = (byte) i;
            if (sha1_32(buf) == 347858318) {
                break;
            }
        }
        for (int i = 41; i < 58; i++) {
            buf[952] = (byte) i;
            if (sha1_32(buf) == -1368859153) {
                break;
            }
        }
        for (int i = 93; i < 117; i++) {
            buf[953] = (byte) i;
            if (sha1_32(buf) == -476023017) {
                break;
            }
        }
        for (int i = -29; i < -4; i++) {
            buf[954] = (byte) i;
            if (sha1_32(buf) == -1366166610) {
                break;
            }
        }
        for (int i = 29; i < 53; i++) {
            buf[955] = (byte) i;
            if (sha1_32(buf) == 1542948649) {
                break;
            }
        }
        for (int i = 80; i < 102; i++) {
            buf[956] = (byte) i;
            if (sha1_32(buf) == 1316810407) {
                break;
            }
        }
        for (int i = 60; i < 75; i++) {
            buf[957] = (byte) i;
            if (sha1_32(buf) == 306130658) {
                break;
            }
        }
        for (int i = -126; i < -120; i++) {
            buf[958] = (byte) i;
            if (sha1_32(buf) == 2031910453) {
                break;
            }
        }
        for (int i = -82; i < -65; i++) {
            buf[959] = (byte) i;
            if (sha1_32(buf) == 579250015) {
                break;
            }
        }
        for (int i = -30; i < -11; i++) {
            buf[960] = (byte) i;
            if (sha1_32(buf) == -998435902) {
                break;
            }
        }
        for (int i = -102; i < -96; i++) {
            buf[961] = (byte) i;
            if (sha1_32(buf) == 1607500777) {
                break;
            }
        }
        for (int i = 87; i < 110; i++) {
            buf[962] = (byte) i;
            if (sha1_32(buf) == 173007285) {
                break;
            }
        }
        for (int i = -36; i < -25; i++) {
            buf[963] = (byte) i;
            if (sha1_32(buf) == 474062958) {
                break;
            }
        }
        for (int i = -99; i < -89; i++) {
            buf[964] = (byte) i;
            if (sha1_32(buf) == 2086263018) {
                break;
            }
        }
        for (int i = -65; i < -45; i++) {
            buf[965] = (byte) i;
            if (sha1_32(buf) == 1043149119) {
                break;
            }
        }
        for (int i = -55; i < -37; i++) {
            buf[966] = (byte) i;
            if (sha1_32(buf) == -1907219670) {
                break;
            }
        }
        for (int i = -21; i < 3; i++) {
            buf[967] = (byte) i;
            if (sha1_32(buf) == -1281650252) {
                break;
            }
        }
        for (int i = 72; i < 93; i++) {
            buf[968] = (byte) i;
            if (sha1_32(buf) == -1642115886) {
                break;
            }
        }
        for (int i = -99; i < -92; i++) {
            buf[969] = (byte) i;
            if (sha1_32(buf) == -1567755536) {
                break;
            }
        }
        for (int i = 115; i < 127; i++) {
            buf[970] = (byte) i;
            if (sha1_32(buf) == -1999305030) {
                break;
            }
        }
        for (int i = -58; i < -29; i++) {
            buf[971] = (byte) i;
            if (sha1_32(buf) == -2116533130) {
                break;
            }
        }
        for (int i = 117; i < 128; i++) {
            buf[972] = (byte) i;
            if (sha1_32(buf) == 1834877370) {
                break;
            }
        }
        for (int i = -31; i < -7; i++) {
            buf[973] = (byte) i;
            if (sha1_32(buf) == 2105476053) {
                break;
            }
        }
        for (int i = 91; i < 109; i++) {
            buf[974] = (byte) i;
            if (sha1_32(buf) == 2144248170) {
                break;
            }
        }
        for (int i = -39; i < -14; i++) {
            buf[975] = (byte) i;
            if (sha1_32(buf) == 1742211915) {
                break;
            }
        }
        for (int i = 30; i < 55; i++) {
            buf[976] = (byte) i;
            if (sha1_32(buf) == 612736808) {
                break;
            }
        }
        for (int i = 28; i < 59; i++) {
            buf[977] = (byte) i;
            if (sha1_32(buf) == 1543932190) {
                break;
            }
        }
        for (int i = -114; i < -91; i++) {
            buf[978] = (byte) i;
            if (sha1_32(buf) == -95848634) {
                break;
            }
        }
        for (int i = -50; i < -35; i++) {
            buf[979] = (byte) i;
            if (sha1_32(buf) == -316918682) {
                break;
            }
        }
        for (int i = -87; i < -73; i++) {
            buf[980] = (byte) i;
            if (sha1_32(buf) == -35545724) {
                break;
            }
        }
        for (int i = -44; i < -16; i++) {
            buf[981] = (byte) i;
            if (sha1_32(buf) == 1095169614) {
                break;
            }
        }
        for (int i = -114; i < -103; i++) {
            buf[982] = (byte) i;
            if (sha1_32(buf) == -351859500) {
                break;
            }
        }
        for (int i = 23; i < 29; i++) {
            buf[983] = (byte) i;
            if (sha1_32(buf) == -765429545) {
                break;
            }
        }
        for (int i = 72; i < 88; i++) {
            buf[984] = (byte) i;
            if (sha1_32(buf) == -276579063) {
                break;
            }
        }
        for (int i = 97; i < 117; i++) {
            buf[985] = (byte) i;
            if (sha1_32(buf) == -1369350862) {
                break;
            }
        }
        for (int i = -127; i < -97; i++) {
            buf[986] = (byte) i;
            if (sha1_32(buf) == 1350577698) {
                break;
            }
        }
        for (int i = -18; i < -8; i++) {
            buf[987] = (byte) i;
            if (sha1_32(buf) == -1035963964) {
                break;
            }
        }
        for (int i = -4; i < 14; i++) {
            buf[988] = (byte) i;
            if (sha1_32(buf) == 886938200) {
                break;
            }
        }
        for (int i = 45; i < 65; i++) {
            buf[989] = (byte) i;
            if (sha1_32(buf) == 1195272052) {
                break;
            }
        }
        for (int i = 80; i < 95; i++) {
            buf[990] = (byte) i;
            if (sha1_32(buf) == -1416991363) {
                break;
            }
        }
        for (int i = -106; i < -90; i++) {
            buf[991] = (byte) i;
            if (sha1_32(buf) == 942980613) {
                break;
            }
        }
        for (int i = -27; i < -4; i++) {
            buf[992] = (byte) i;
            if (sha1_32(buf) == -403355072) {
                break;
            }
        }
        for (int i = 13; i < 18; i++) {
            buf[993] = (byte) i;
            if (sha1_32(buf) == -737676276) {
                break;
            }
        }
        for (int i = -38; i < -20; i++) {
            buf[994] = (byte) i;
            if (sha1_32(buf) == 302781512) {
                break;
            }
        }
        for (int i = -28; i < -7; i++) {
            buf[995] = (byte) i;
            if (sha1_32(buf) == 1839643608) {
                break;
            }
        }
        for (int i = -73; i < -66; i++) {
            buf[996] = (byte) i;
            if (sha1_32(buf) == -2075055231) {
                break;
            }
        }
        for (int i = 16; i < 30; i++) {
            buf[997] = (byte) i;
            if (sha1_32(buf) == 1196727082) {
                break;
            }
        }
        for (int i = 5; i < 24; i++) {
            buf[998] = (byte) i;
            if (sha1_32(buf) == -1777997450) {
                break;
            }
        }
        for (int i = -98; i < -76; i++) {
            buf[999] = (byte) i;
            if (sha1_32(buf) == 1853630379) {
                break;
            }
        }
        for (int i = 76; i < 89; i++) {
            buf[1000] = (byte) i;
            if (sha1_32(buf) == -1024535457) {
                break;
            }
        }
        for (int i = 116; i < 121; i++) {
            buf[1001] = (byte) i;
            if (sha1_32(buf) == 1331644999) {
                break;
            }
        }
        for (int i = -12; i < 9; i++) {
            buf[1002] = (byte) i;
            if (sha1_32(buf) == 812964458) {
                break;
            }
        }
        for (int i = 105; i < 127; i++) {
            buf[1003] = (byte) i;
            if (sha1_32(buf) == -1400322950) {
                break;
            }
        }
        for (int i = 122; i < 128; i++) {
            buf[1004] = (byte) i;
            if (sha1_32(buf) == -1600215822) {
                break;
            }
        }
        for (int i = -20; i < -4; i++) {
            buf[1005] = (byte) i;
            if (sha1_32(buf) == 915406169) {
                break;
            }
        }
        for (int i = 49; i < 58; i++) {
            buf[1006] = (byte) i;
            if (sha1_32(buf) == 998636992) {
                break;
            }
        }
        for (int i = 83; i < 109; i++) {
            buf[1007] = (byte) i;
            if (sha1_32(buf) == -858062225) {
                break;
            }
        }
        for (int i = 94; i < 107; i++) {
            buf[1008] = (byte) i;
            if (sha1_32(buf) == 957520323) {
                break;
            }
        }
        for (int i = 11; i < 27; i++) {
            buf[1009] = (byte) i;
            if (sha1_32(buf) == -1647882693) {
                break;
            }
        }
        for (int i = -24; i < -5; i++) {
            buf[1010] = (byte) i;
            if (sha1_32(buf) == -322885327) {
                break;
            }
        }
        for (int i = 68; i < 96; i++) {
            buf[1011] = (byte) i;
            if (sha1_32(buf) == -139118484) {
                break;
            }
        }
        for (int i = -20; i < 0; i++) {
            buf[1012] = (byte) i;
            if (sha1_32(buf) == 1310154299) {
                break;
            }
        }
        for (int i = 81; i < 94; i++) {
            buf[1013] = (byte) i;
            if (sha1_32(buf) == 1006780351) {
                break;
            }
        }
        for (int i = -73; i < -60; i++) {
            buf[1014] = (byte) i;
            if (sha1_32(buf) == 2109273310) {
                break;
            }
        }
        for (int i = -102; i < -84; i++) {
            buf[1015] = (byte) i;
            if (sha1_32(buf) == -1040771926) {
                break;
            }
        }
        for (int i = 18; i < 28; i++) {
            buf[1016] = (byte) i;
            if (sha1_32(buf) == 370958108) {
                break;
            }
        }
        for (int i = -92; i < -70; i++) {
            buf[1017] = (byte) i;
            if (sha1_32(buf) == 2014837398) {
                break;
            }
        }
        for (int i = -111; i < -86; i++) {
            buf[1018] = (byte) i;
            if (sha1_32(buf) == 1851641751) {
                break;
            }
        }
        for (int i = -101; i < -95; i++) {
            buf[1019] = (byte) i;
            if (sha1_32(buf) == -1781349831) {
                break;
            }
        }
        for (int i = -46; i < -37; i++) {
            buf[1020] = (byte) i;
            if (sha1_32(buf) == 1930906715) {
                break;
            }
        }
        for (int i = -6; i < 12; i++) {
            buf[1021] = (byte) i;
            if (sha1_32(buf) == -1932669122) {
                break;
            }
        }
        for (int i = 62; i < 89; i++) {
            buf[1022] = (byte) i;
            if (sha1_32(buf) == 869385211) {
                break;
            }
        }
        for (int i = 96; i < 113; i++) {
            buf[1023] = (byte) i;
            if (sha1_32(buf) == 733854150) {
                break;
            }
        }
        for (int i = 93; i < 100; i++) {
            buf[1024] = (byte) i;
            if (sha1_32(buf) == -815628434) {
                break;
            }
        }
        for (int i = -35; i < -17; i++) {
            buf[1025] = (byte) i;
            if (sha1_32(buf) == -1927172048) {
                break;
            }
        }
        for (int i = 50; i < 65; i++) {
            buf[1026] = (byte) i;
            if (sha1_32(buf) == 451788693) {
                break;
            }
        }
        for (int i = -40; i < -31; i++) {
            buf[1027] = (byte) i;
            if (sha1_32(buf) == 1829304047) {
                break;
            }
        }
        for (int i = -101; i < -84; i++) {
            buf[1028] = (byte) i;
            if (sha1_32(buf) == -623644534) {
                break;
            }
        }
        for (int i = 45; i < 55; i++) {
            buf[1029] = (byte) i;
            if (sha1_32(buf) == 55487215) {
                break;
            }
        }
        for (int i = 77; i < 86; i++) {
            buf[1030] = (byte) i;
            if (sha1_32(buf) == -605362971) {
                break;
            }
        }
        for (int i = -123; i < -98; i++) {
            buf[1031] = (byte) i;
            if (sha1_32(buf) == 779071654) {
                break;
            }
        }
        for (int i = 3; i < 12; i++) {
            buf[1032] = (byte) i;
            if (sha1_32(buf) == -1233464420) {
                break;
            }
        }
        for (int i = -82; i < -54; i++) {
            buf[1033] = (byte) i;
            if (sha1_32(buf) == -1513421644) {
                break;
            }
        }
        for (int i = 28; i < 41; i++) {
            buf[1034] = (byte) i;
            if (sha1_32(buf) == -1875242272) {
                break;
            }
        }
        for (int i = -102; i < -81; i++) {
            buf[1035] = (byte) i;
            if (sha1_32(buf) == -1260411506) {
                break;
            }
        }
        for (int i = 61; i < 73; i++) {
            buf[1036] = (byte) i;
            if (sha1_32(buf) == 1595347158) {
                break;
            }
        }
        for (int i = 1; i < 16; i++) {
            buf[1037] = (byte) i;
            if (sha1_32(buf) == -1141836601) {
                break;
            }
        }
        for (int i = -126; i < -110; i++) {
            buf[1038] = (byte) i;
            if (sha1_32(buf) == 906375734) {
                break;
            }
        }
        for (int i = 3; i < 20; i++) {
            buf[1039] = (byte) i;
            if (sha1_32(buf) == -1064839589) {
                break;
            }
        }
        for (int i = -59; i < -45; i++) {
            buf[1040] = (byte) i;
            if (sha1_32(buf) == 1726681300) {
                break;
            }
        }
        for (int i = -63; i < -39; i++) {
            buf[1041] = (byte) i;
            if (sha1_32(buf) == -1144394117) {
                break;
            }
        }
        for (int i = 52; i < 63; i++) {
            buf[1042] = (byte) i;
            if (sha1_32(buf) == -996059407) {
                break;
            }
        }
        for (int i = -34; i < -27; i++) {
            buf[1043] = (byte) i;
            if (sha1_32(buf) == 1266809743) {
                break;
            }
        }
        for (int i = 101; i < 128; i++) {
            buf[1044] = (byte) i;
            if (sha1_32(buf) == 862427995) {
                break;
            }
        }
        for (int i = 110; i < 121; i++) {
            buf[1045] = (byte) i;
            if (sha1_32(buf) == 1868563760) {
                break;
            }
        }
        for (int i = -4; i < 9; i++) {
            buf[1046] = (byte) i;
            if (sha1_32(buf) == -454519349) {
                break;
            }
        }
        for (int i = -59; i < -51; i++) {
            buf[1047] = (byte) i;
            if (sha1_32(buf) == 1167642101) {
                break;
            }
        }
        for (int i = -82; i < -74; i++) {
            buf[1048] = (byte) i;
            if (sha1_32(buf) == 316432544) {
                break;
            }
        }
        // Only 2 and 3 are tried. If neither matches, 3 remains.
        for (int i = 2; i < 4; i++) {
            buf[1049] = (byte) i;
            if (sha1_32(buf) == 170925667) {
                break;
            }
        }
        for (int i = 31; i < 51; i++) {
            buf[1050] = (byte) i;
            if (sha1_32(buf) == 1662917856) {
                break;
            }
        }
        for (int i = 39; i < 42; i++) {
            buf[1051] = (byte) i;
            if (sha1_32(buf) == 828110171) {
                break;
            }
        }
        for (int i = 111; i < 127; i++) {
            buf[1052] = (byte) i;
            if (sha1_32(buf) == 1715180994) {
                break;
            }
        }
        for (int i = 5; i < 28; i++) {
            buf[1053] = (byte) i;
            if (sha1_32(buf) == 1259799552) {
                break;
            }
        }
        for (int i = -111; i < -94; i++) {
            buf[1054] = (byte) i;
            if (sha1_32(buf) == -1193513398) {
                break;
            }
        }
        // Single-value range: 66 is always stored.
        for (int i = 66; i < 67; i++) {
            buf[1055] = (byte) i;
            if (sha1_32(buf) == -2061769290) {
                break;
            }
        }
        for (int i = -21; i < -12; i++) {
            buf[1056] = (byte) i;
            if (sha1_32(buf) == 463742815) {
                break;
            }
        }
        for (int i = 99; i < 116; i++) {
            buf[1057] = (byte) i;
            if (sha1_32(buf) == 1900930910) {
                break;
            }
        }
        for (int i = 41; i < 53; i++) {
            buf[1058] = (byte) i;
            if (sha1_32(buf) == 2050563989) {
                break;
            }
        }
        for (int i = 13; i < 27; i++) {
            buf[1059] = (byte) i;
            if (sha1_32(buf) == -962388943) {
                break;
            }
        }
        for (int i = 110; i < 128; i++) {
            buf[1060] = (byte) i;
            if (sha1_32(buf) == 983757462) {
                break;
            }
        }
        for (int i = -7; i < 2; i++) {
            buf[1061] = (byte) i;
            if (sha1_32(buf) == 1809503181) {
                break;
            }
        }
        for (int i = -32; i < -11; i++) {
            buf[1062] = (byte) i;
            if (sha1_32(buf) == 277822248) {
                break;
            }
        }
        for (int i = 32; i < 45; i++) {
            buf[1063] = (byte) i;
            if (sha1_32(buf) == -32218627) {
                break;
            }
        }
        for (int i = -7; i < 18; i++) {
            buf[1064] = (byte) i;
            if (sha1_32(buf) == 1692450831) {
                break;
            }
        }
        for (int i = 73; i < 87; i++) {
            buf[1065] = (byte) i;
            if (sha1_32(buf) == -403312646) {
                break;
            }
        }
        for (int i = -88; i < -66; i++) {
            buf[1066] = (byte) i;
            if (sha1_32(buf) == 846532652) {
                break;
            }
        }
        for (int i = 88; i < 104; i++) {
            buf[1067] = (byte) i;
            if (sha1_32(buf) == 927983241) {
                break;
            }
        }
        for (int i = -59; i < -41; i++) {
            buf[1068] = (byte) i;
            if (sha1_32(buf) == -1567697470) {
                break;
            }
        }
        for (int i = 5; i < 17; i++) {
            buf[1069] = (byte) i;
            if (sha1_32(buf) == 2026030909) {
                break;
            }
        }
        for (int i = -58; i < -38; i++) {
            buf[1070] = (byte) i;
            if (sha1_32(buf) == -453030165) {
                break;
            }
        }
        for (int i = -27; i < -9; i++) {
            buf[1071] = (byte) i;
            if (sha1_32(buf) == 1336564355) {
                break;
            }
        }
        for (int i = -104; i < -83; i++) {
            buf[1072] = (byte) i;
            if (sha1_32(buf) == -1230411286) {
                break;
            }
        }
        for (int i = -6; i < 20; i++) {
            buf[1073] = (byte) i;
            if (sha1_32(buf) == -184627474) {
                break;
            }
        }
        for (int i = 89; i < 102; i++) {
            buf[1074] = (byte) i;
            if (sha1_32(buf) == -1072985076) {
                break;
            }
        }
        for (int i = -9; i < 0; i++) {
            buf[1075] = (byte) i;
            if (sha1_32(buf) == -1398408667) {
                break;
            }
        }
        for (int i = 4; i < 21; i++) {
            buf[1076] = (byte) i;
            if (sha1_32(buf) == 100020754) {
                break;
            }
        }
        for (int i = 106; i < 124; i++) {
            buf[1077] = (byte) i;
            if (sha1_32(buf) == 563516513) {
                break;
            }
        }
        for (int i = -74; i < -58; i++) {
            buf[1078] = (byte) i;
            if (sha1_32(buf) == -1791896968) {
                break;
            }
        }
        for (int i = 65; i < 81; i++) {
            buf[1079] = (byte) i;
            if (sha1_32(buf) == -1083400733) {
                break;
            }
        }
        for (int i = 6; i < 29; i++) {
            buf[1080] = (byte) i;
            if (sha1_32(buf) == 1230188761) {
                break;
            }
        }
        for (int i = 87; i < 96; i++) {
            buf[1081] = (byte) i;
            if (sha1_32(buf) == -1479888593) {
                break;
            }
        }
        for (int i = -5; i < 3; i++) {
            buf[1082] = (byte) i;
            if (sha1_32(buf) == -86093258) {
                break;
            }
        }
        for (int i = -47; i < -23; i++) {
            buf[1083] = (byte) i;
            if (sha1_32(buf) == 810502781) {
                break;
            }
        }
        for (int i = 37; i < 46; i++) {
            buf[1084] = (byte) i;
            if (sha1_32(buf) == 1539057532) {
                break;
            }
        }
        // Single-value range: 50 is always stored.
        for (int i = 50; i < 51; i++) {
            buf[1085] = (byte) i;
            if (sha1_32(buf) == -1151470178) {
                break;
            }
        }
        for (int i = 89; i < 119; i++) {
            buf[1086] = (byte) i;
            if (sha1_32(buf) == 395478854) {
                break;
            }
        }
        for (int i = 29; i < 32; i++) {
            buf[1087] = (byte) i;
            if (sha1_32(buf) == -1235880543) {
                break;
            }
        }
        for (int i = 18; i < 26; i++) {
            buf[1088] = (byte) i;
            if (sha1_32(buf) == 2016967751) {
                break;
            }
        }
        for (int i = -10; i < 15; i++) {
            buf[1089] = (byte) i;
            if (sha1_32(buf) == -1725464917) {
                break;
            }
        }
        for (int i = 80; i < 98; i++) {
            buf[1090] = (byte) i;
            if (sha1_32(buf) == 299667610) {
                break;
            }
        }
        for (int i = 113; i < 128; i++) {
            buf[1091] = (byte) i;
            if (sha1_32(buf) == -1465610018) {
                break;
            }
        }
        for (int i = 19; i < 30; i++) {
            buf[1092] = (byte) i;
            if (sha1_32(buf) == 942215048) {
                break;
            }
        }
        for (int i = -66; i < -44; i++) {
            buf[1093] = (byte) i;
            if (sha1_32(buf) == 845115747) {
                break;
            }
        }
        for (int i = -57; i < -33; i++) {
            buf[1094] = (byte) i;
            if (sha1_32(buf) == 1111412706) {
                break;
            }
        }
        for (int i = 64; i < 92; i++) {
            buf[1095] = (byte) i;
            if (sha1_32(buf) == 275114080) {
                break;
            }
        }
        for (int i = -128; i < -118; i++) {
            buf[1096] = (byte) i;
            if (sha1_32(buf) == 287717199) {
                break;
            }
        }
        for (int i = 88; i < 109; i++) {
            buf[1097] = (byte) i;
            if (sha1_32(buf) == 335942925) {
                break;
            }
        }
        for (int i = 123; i < 128; i++) {
            buf[1098] = (byte) i;
            if (sha1_32(buf) == 1869380946) {
                break;
            }
        }
        for (int i = -54; i < -35; i++) {
            buf[1099] = (byte) i;
            if (sha1_32(buf) == -455057591) {
                break;
            }
        }
        for (int i = -41; i < -19; i++) {
            buf[1100] = (byte) i;
            if (sha1_32(buf) == -2099699167) {
                break;
            }
        }
        for (int i = 17; i < 30; i++) {
            buf[1101] = (byte) i;
            if (sha1_32(buf) == 1724414311) {
                break;
            }
        }
        for (int i = 113; i < 128; i++) {
            buf[1102] = (byte) i;
            if (sha1_32(buf) == 1769719175) {
                break;
            }
        }
        for (int i = -1; i < 21; i++) {
            buf[1103] = (byte) i;
            if (sha1_32(buf) == -381603118) {
                break;
            }
        }
        for (int i = 110; i < 121; i++) {
            buf[1104] = (byte) i;
            if (sha1_32(buf) == -734350640) {
                break;
            }
        }
        for (int i = -95; i < -85; i++) {
            buf[1105] = (byte) i;
            if (sha1_32(buf) == -283671620) {
                break;
            }
        }
        for (int i = -90; i < -73; i++) {
            buf[1106] = (byte) i;
            if (sha1_32(buf) == -902690898) {
                break;
            }
        }
        for (int i = 27; i < 30; i++) {
            buf[1107] = (byte) i;
            if (sha1_32(buf) == -583044996) {
                break;
            }
        }
        for (int i = -90; i < -63; i++) {
            buf[1108] = (byte) i;
            if (sha1_32(buf) == 314286089) {
                break;
            }
        }
        for (int i = 32; i < 48; i++) {
            buf[1109] = (byte) i;
            if (sha1_32(buf) == 1497961173) {
                break;
            }
        }
        for (int i = -119; i < -89; i++) {
            buf[1110] = (byte) i;
            if (sha1_32(buf) == 1343113549) {
                break;
            }
        }
        for (int i = -126; i < -116; i++) {
            buf[1111] = (byte) i;
            if (sha1_32(buf) == 1945194117) {
                break;
            }
        }
        for (int i = -84; i < -68; i++) {
            buf[1112] = (byte) i;
            if (sha1_32(buf) == -316207172) {
                break;
            }
        }
        for (int i = 112; i < 128; i++) {
            buf[1113] = (byte) i;
            if (sha1_32(buf) == -350283980) {
                break;
            }
        }
        for (int i = -51; i < -48; i++) {
            buf[1114] = (byte) i;
            if (sha1_32(buf) == -871214565) {
                break;
            }
        }
        for (int i = 55; i < 62; i++) {
            buf[1115] = (byte) i;
            if (sha1_32(buf) == 1670451335) {
                break;
            }
        }
        for (int i = 48; i < 51; i++) {
            buf[1116] = (byte) i;
            if (sha1_32(buf) == 1454391228) {
                break;
            }
        }
        for (int i = -114; i < -95; i++) {
            buf[1117] = (byte) i;
            if (sha1_32(buf) == 1981498133) {
                break;
            }
        }
        for (int i = -112; i < -82; i++) {
            buf[1118] = (byte) i;
            if (sha1_32(buf) == -1912609487) {
                break;
            }
        }
        // Single-value range: 88 is always stored.
        for (int i = 88; i < 89; i++) {
            buf[1119] = (byte) i;
            if (sha1_32(buf) == -1475802876) {
                break;
            }
        }
        for (int i = 97; i < 106; i++) {
            buf[1120] = (byte) i;
            if (sha1_32(buf) == -1221390514) {
                break;
            }
        }
        for (int i = 3; i < 18; i++) {
            buf[1121] = (byte) i;
            if (sha1_32(buf) == 2034298142) {
                break;
            }
        }
        for (int i = 111; i < 120; i++) {
            buf[1122] = (byte) i;
            if (sha1_32(buf) == 925057633) {
                break;
            }
        }
        for (int i = 45; i < 59; i++) {
            buf[1123] = (byte) i;
            if (sha1_32(buf) == -132067680) {
                break;
            }
        }
        for (int i = -128; i < -116; i++) {
            buf[1124] = (byte) i;
            if (sha1_32(buf) == 2122725926) {
                break;
            }
        }
        for (int i = 2; i < 7; i++) {
            buf[1125] = (byte) i;
            if (sha1_32(buf) == -2061341901) {
                break;
            }
        }
        for (int i = -14; i < -4; i++) {
            buf[1126] = (byte) i;
            if (sha1_32(buf) == 1746791760) {
                break;
            }
        }
        // This is the final position. Only here does the hash being compared cover all 1128 chosen
        // bytes with no zero-filled tail left.
        for (int i = -117; i < -106; i++) {
            buf[1127] = (byte) i;
            if (sha1_32(buf) == 1993805556) {
                break;
            }
        }
        // The caller gets the array that was built up in place. A failed match anywhere does not
        // abort; it only leaves that position at its range's last value, so the method always
        // returns 1128 bytes.
        return buf;
    }
}
