package crypto;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) for the payloads the app exchanges with its servers: text comes out as
 * Base64, a key of another length than 16, 24 or 32 bytes is zero-padded or cut to 16.
 */
public class AesCrypto {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final String NAME_KEY = "lover-local-name";

    private static SecretKeySpec keySpec(String key) {
        byte[] bytes = (key == null ? "" : key).getBytes(StandardCharsets.UTF_8);
        if (bytes.length != 16 && bytes.length != 24 && bytes.length != 32) {
            bytes = Arrays.copyOf(bytes, 16);
        }
        return new SecretKeySpec(bytes, "AES");
    }

    private static byte[] run(int mode, byte[] data, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, keySpec(key));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException("aes failed", e);
        }
    }

    public static byte[] encryptBytes(byte[] data, String key) {
        return run(Cipher.ENCRYPT_MODE, data, key);
    }

    public static String encrypt(String text, String key) {
        if (text == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(encryptBytes(text.getBytes(StandardCharsets.UTF_8), key));
    }

    /**
     * A JSON object, map or bean is encrypted as its JSON text.
     */
    public static String encrypt(Object value, String key) {
        if (value instanceof String) {
            return encrypt((String) value, key);
        }
        return encrypt(JSON.toJSONString(value), key);
    }

    public static String encryptParams(Object params, String key) {
        return encrypt(params, key);
    }

    /**
     * Null when the text is empty, not Base64 or not encrypted with this key.
     */
    public static String decrypt(String base64, String key) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        try {
            byte[] plain = run(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(base64), key);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * A file-name-safe token for a local name (lowercase hex of its encryption).
     */
    public static String encode(String text) {
        byte[] bytes = encryptBytes(text.getBytes(StandardCharsets.UTF_8), NAME_KEY);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
