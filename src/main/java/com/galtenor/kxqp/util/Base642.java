package com.galtenor.kxqp.util;

public class Base642 {

    /**
     * 超过76长度之后的换行符 CR-LF pair
     */
    public static final byte[] CRLF = "\r\n".getBytes();

    /**
     * 解码表：ASCII 字符对应的 6 位值，其余为 -1
     */
    public static byte[] DECODE_TABLE = new byte[255];

    /**
     * 编码表：6 位值对应的 64 个字符
     */
    public static byte[] ENCODE_TABLE = new byte[64];

    static {

        //初始化解码表，默认值为 -1
        for (int i = 0; i < 255; i++) {
            // Entries stay -1 for any byte that is not a Base64 alphabet character.
            DECODE_TABLE[i] = -1;
        }
        for (int i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        for (int i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (byte) ('A' + i);
        }

        for (int i = 0, j = 26; i <= 25; i++, j++) {
            ENCODE_TABLE[j] = (byte) ('a' + i);
        }

        for (int i = 0, j = 52; i <= 9; i++, j++) {
            ENCODE_TABLE[j] = (byte) ('0' + i);
        }

        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    /**
     * 按字节编码的方法
     */
    public static byte[] encode(byte[] binaryData) {
        byte[] encoded = encodeWithOptions(binaryData, false);
        return encoded;
    }

    /**
     * Output length is 4 chars per started 3-byte group. For example, 5 bytes is 40 bits, which
     * gives 1 triplet plus 16 bits, so 8 chars.
     */
    public static byte[] encodeWithOptions(byte[] binaryData, boolean withNewline) {
        int lengthDataBits = binaryData.length * 8;
        int fewerThan24bits = lengthDataBits % 24;
        int numberTriplets = lengthDataBits / 24;
        int encodedDataLength = 0;
        if (fewerThan24bits != 0) {
            encodedDataLength = (numberTriplets + 1) * 4;
        } else {
            encodedDataLength = numberTriplets * 4;
        }
        int nbrCharPos = 0;
        int nbrCRLFs = 0;
        if (withNewline) {
            if (CRLF.length == 0) {
                nbrCharPos = 0;
            } else {
                // One CRLF is counted per started 76-char line. For example, 80 chars means 2
                // CRLFs and 84 bytes in total.
                nbrCharPos = (int) Math.ceil((float) encodedDataLength / 76);
            }
            nbrCRLFs = nbrCharPos * CRLF.length;
            encodedDataLength += nbrCRLFs;
        }

        byte encodedData[] = new byte[encodedDataLength];

        byte k = 0, l = 0, b1 = 0, b2 = 0, b3 = 0;
        int encodedIndex = 0;
        int dataIndex = 0;
        int i = 0;
        int nextNewline = 76;
        int lineCount = 0;
        //在这里进行6位的移位压缩
        for (i = 0; i < numberTriplets; i++) {
            dataIndex = i * 3;
            b1 = binaryData[dataIndex];
            b2 = binaryData[dataIndex + 1];
            b3 = binaryData[dataIndex + 2];

            l = (byte) (b2 & 0x0f);
            k = (byte) (b1 & 0x03);

            // The shift is arithmetic, so for negative bytes the XOR clears the copied sign bits.
            // For example, 0xFF gives -1 >> 2 = -1, and ^0xc0 then the byte cast gives 63.
            byte val1 = (b1 & 0x80) == 0 ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
            byte val2 = (b2 & 0x80) == 0 ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xf0);
            byte val3 = (b3 & 0x80) == 0 ? (byte) (b3 >> 6) : (byte) ((b3) >> 6 ^ 0xfc);

            //第一位为b1（第一位）的前6位，然后移位存进
            encodedData[encodedIndex] = ENCODE_TABLE[val1];
            //第二位为b1的后两位加b2的前四位，后移位由|=完成
            encodedData[encodedIndex + 1] = ENCODE_TABLE[val2 | k << 4];
            //第三位为b2的后四位和b3的前两位，由|=完成
            encodedData[encodedIndex + 2] = ENCODE_TABLE[l << 2 | val3];
            //第四位为b3的后六位
            encodedData[encodedIndex + 3] = ENCODE_TABLE[b3 & 0x3f];
            encodedIndex += 4;

            // 每 76 个字符处换行
            if (withNewline && encodedIndex == nextNewline) {
                System.arraycopy(CRLF, 0, encodedData, encodedIndex, CRLF.length);
                lineCount++;
                encodedIndex += CRLF.length;
                nextNewline += 76 + CRLF.length;
            }
        }

        dataIndex = i * 3;
        if (fewerThan24bits == 8) {
            b1 = binaryData[dataIndex];
            k = (byte) (b1 & 0x03);
            byte val1 = (b1 & 0x80) == 0 ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
            encodedData[encodedIndex] = ENCODE_TABLE[val1];
            encodedData[encodedIndex + 1] = ENCODE_TABLE[k << 4];
            encodedData[encodedIndex + 2] = '=';
            encodedData[encodedIndex + 3] = '=';
        } else if (fewerThan24bits == 16) {
            b1 = binaryData[dataIndex];
            b2 = binaryData[dataIndex + 1];
            l = (byte) (b2 & 0x0f);
            k = (byte) (b1 & 0x03);

            byte val1 = (b1 & 0x80) == 0 ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
            byte val2 = (b2 & 0x80) == 0 ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xf0);
            encodedData[encodedIndex] = ENCODE_TABLE[val1];
            encodedData[encodedIndex + 1] = ENCODE_TABLE[val2 | k << 4];
            encodedData[encodedIndex + 2] = ENCODE_TABLE[l << 2];
            encodedData[encodedIndex + 3] = '=';
        }

        // The last, partial line gets its CRLF at the very end of the buffer.
        if (withNewline && lineCount < nbrCharPos) {
            System.arraycopy(CRLF, 0, encodedData, encodedData.length - CRLF.length, CRLF.length);
        }

        return encodedData;
    }
}
