package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The app's request/response encryption (its AESUtil): AES-128-CBC, key and IV from the MD5 of the URL's last segment. */
public final class Crypto {

    private Crypto() {
    }

    private static Cipher cipher(int mode, String id) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        StringBuilder hex = new StringBuilder();
        for (byte b : md.digest(id.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b & 0xff));
        }
        int s1 = id.charAt(0) - '0';
        int s2 = id.charAt(id.length() - 1) - '0';
        byte[] key = hex.substring(s1, s1 + 16).getBytes(StandardCharsets.US_ASCII);
        byte[] iv = hex.substring(s2, s2 + 16).getBytes(StandardCharsets.US_ASCII);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return c;
    }

    public static String encrypt(String text, String id) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, id).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(out);
    }

    public static String decrypt(String base64, String id) throws Exception {
        byte[] out = cipher(Cipher.DECRYPT_MODE, id).doFinal(Base64.getDecoder().decode(base64.trim()));
        return new String(out, StandardCharsets.UTF_8);
    }
}
