/*
 * Builds and reads the app's own QR codes. A code carries "t=<type>:v=<user id>", encrypted with
 * ChatConfig.CHAT_AES_KEY behind an "e=1:v=" prefix. Parsing first strips an e=0 (plain) or e=1
 * (encrypted) wrapper in decodeQrPayload, then reads the t=1 or t=2 prefix and the number after it
 * into a ParsedQr. Text without a recognised wrapper comes back as a foreign code rather than
 * being rejected.
 */
package app.util;

import android.graphics.Bitmap;

import com.elnovio.im.chat.ChatConfig;
import com.google.zxing.activity.b_2;

import crypto.AesCrypto;

public abstract class QrCodeUtils {
    /**
     * Builds the encrypted type-2 content for userId and passes it with the size and logo to
     * b_2.b. Any exception, from encryption or from that call, is printed and null is returned.
     */
    public static Bitmap createTypeTwoQrCode(long userId, int widthPix, int heightPix, Bitmap logo) {
        try {
            String content = "t=2:v=" + userId;
            String finalContent = "e=1:v=" + AesCrypto.encrypt(content, ChatConfig.CHAT_AES_KEY);
            return b_2.b(finalContent, widthPix, heightPix, logo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as createTypeTwoQrCode but with t=1 in the content.
     */
    public static Bitmap createTypeOneQrCode(long userId, int widthPix, int heightPix, Bitmap logo) {
        try {
            String content = "t=1:v=" + userId;
            String finalContent = "e=1:v=" + AesCrypto.encrypt(content, ChatConfig.CHAT_AES_KEY);
            return b_2.b(finalContent, widthPix, heightPix, logo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static long parseTypeTwoTime(String content) {
        try {
            // A length above 6 requires at least one character after the six-character prefix, and
            // a value that doesn't parse as a long becomes 0.
            if (StringUtils.isNotEmpty(content) && content.length() > 6 && content.startsWith("t=2:v=")) {
                String time = content.substring("t=2:v=".length());
                return StringUtils.parseLongOrDefault(time, 0L);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Always returns a ParsedQr, never null. For example, "e=0:v=t=1:v=42" gives type 1, subType
     * 1, content 42; "e=0:v=t=1:v=x" gives type 1, subType 0, content 0; "hello" gives type 0,
     * subType 1, content hello.
     */
    public static ParsedQr parseQrContent(String content) {
        ParsedQr parsedQr = new ParsedQr();
        EncodedQr encodedQr = decodeQrPayload(content);

        // A failed decryption returns the defaults: type 0, subType 0, content null.
        if (encodedQr.getType() == -1) {
            return parsedQr;
        }

        if (encodedQr.getType() == 1) {
            // A wrapped payload with neither t=1 nor t=2 leaves the ParsedQr at its defaults, so
            // it reads as invalid rather than foreign.
            int type = getQrType(encodedQr.getPayload());
            if (type == 1) {
                long userId = parseTypeOneTime(encodedQr.getPayload());
                // A user id of 0 or less marks the code invalid but still sets type and content.
                parsedQr.setSubType(userId > 0 ? 1 : 0);
                parsedQr.setType(1);
                parsedQr.setContent(userId + "");
            } else if (type == 2) {
                long userId = parseTypeTwoTime(encodedQr.getPayload());
                parsedQr.setSubType(userId > 0 ? 1 : 0);
                parsedQr.setType(2);
                parsedQr.setContent(userId + "");
            }
        } else if (encodedQr.getType() == 0) {
            parsedQr.setContent(encodedQr.getPayload());
            parsedQr.setType(0);
            parsedQr.setSubType(1);
        } else {
            parsedQr.setContent(encodedQr.getPayload());
            parsedQr.setSubType(0);
        }

        return parsedQr;
    }

    /**
     * Null, empty, six-character or unwrapped input all land in the fallback as type 0 with the
     * input unchanged.
     */
    private static EncodedQr decodeQrPayload(String payload) {
        EncodedQr encodedQr = new EncodedQr();
        if (StringUtils.isNotEmpty(payload) && payload.length() > 6) {
            if (payload.startsWith("e=0:v=")) {
                encodedQr.setType(1);
                encodedQr.setEncrypted(0);
                encodedQr.setPayload(payload.substring("e=0:v=".length()));
                return encodedQr;
            }
            if (payload.startsWith("e=1:v=")) {
                encodedQr.setType(1);
                encodedQr.setEncrypted(1);
                try {
                    encodedQr.setPayload(AesCrypto.decrypt(payload.substring("e=1:v=".length()), ChatConfig.CHAT_AES_KEY));
                    return encodedQr;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // On decryption failure the whole original text is kept as the payload.
                    encodedQr.setType(-1);
                    encodedQr.setPayload(payload);
                    return encodedQr;
                }
            }
        }

        encodedQr.setType(0);
        encodedQr.setEncrypted(0);
        encodedQr.setPayload(payload);
        return encodedQr;
    }

    /**
     * Returns 0 for null, short or unprefixed content; the prefix must be followed by at least one
     * character.
     */
    private static int getQrType(String content) {
        if (StringUtils.isNotEmpty(content) && content.length() > 6) {
            try {
                if (content.startsWith("t=1:v=")) {
                    return 1;
                }
                if (content.startsWith("t=2:v=")) {
                    return 2;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    private static long parseTypeOneTime(String content) {
        try {
            if (StringUtils.isNotEmpty(content) && content.length() > 6 && content.startsWith("t=1:v=")) {
                String userId = content.substring("t=1:v=".length());
                return StringUtils.parseLongOrDefault(userId, 0L);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    public static class ParsedQr {
        // 0:未知类型二维码；1、2:本系统二维码（即t=1、t=2）
        private int type;

        // 0:未识别、无效的二维码；1:有效的二维码
        private int subType = 0;

        /**
         * Holds the parsed user id as text for types 1 and 2, and the raw scanned text for foreign
         * codes.
         */
        private String content;

        public int getType() {
            return type;
        }

        public int getSubType() {
            return subType;
        }

        public String getContent() {
            return content;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setSubType(int subType) {
            this.subType = subType;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    private static class EncodedQr {
        // -1:标识二维码格式错误;0:其它非本系统二维码；1:本系统二维码（即e=0或e=1）；
        private int type;

        /**
         * Set to 1 only for the e=1 wrapper, and to 0 for e=0 and for foreign text.
         */
        private int encrypted;

        // 处理结果
        private String payload;

        public int getType() {
            return type;
        }

        public String getPayload() {
            return payload;
        }

        public void setEncrypted(int encrypted) {
            this.encrypted = encrypted;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setPayload(String finalPayload) {
            this.payload = finalPayload;
        }
    }
}
