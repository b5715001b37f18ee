package com.zallerel.easycontrol;

import java.io.ByteArrayOutputStream;

/** Builds a 3GPP (GSM) SMS-DELIVER PDU by hand: no SMSC, 7-bit default alphabet, one part. */
final class GsmPdu {
    private GsmPdu() {
    }

    static byte[] deliver(String sender, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);                       // SMSC info length: none
        out.write(0x04);                       // first octet: TP-MTI=00 (DELIVER), TP-MMS=1
        boolean international = sender.startsWith("+");
        String digits = international ? sender.substring(1) : sender;
        out.write(digits.length());            // TP-OA length, in digits
        out.write(international ? 0x91 : 0x81); // type of address
        for (int i = 0; i < digits.length(); i += 2) {   // swapped semi-octets, F-padded
            int lo = digits.charAt(i) - '0';
            int hi = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0x0F;
            out.write((hi << 4) | lo);
        }
        out.write(0x00);                       // TP-PID
        out.write(0x00);                       // TP-DCS: GSM 7-bit default alphabet
        for (int v : new int[] {24, 1, 2, 3, 4, 5, 0}) {  // TP-SCTS 2024-01-02 03:04:05 GMT
            out.write(((v % 10) << 4) | (v / 10));
        }
        out.write(body.length());              // TP-UDL, in septets
        int acc = 0;
        int bits = 0;
        for (int i = 0; i < body.length(); i++) {
            acc |= septet(body.charAt(i)) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xFF);
                acc >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            out.write(acc & 0xFF);
        }
        return out.toByteArray();
    }

    /** The GSM 03.38 default alphabet agrees with ASCII on letters, digits, space and this punctuation. */
    private static int septet(char c) {
        if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                || " !\"#%&'()*+,-./:;<=>?".indexOf(c) >= 0) {
            return c;
        }
        throw new IllegalArgumentException("not in the GSM 7-bit subset written here: " + c);
    }
}
