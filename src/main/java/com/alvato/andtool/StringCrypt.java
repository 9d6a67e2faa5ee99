/*
 * Encrypts text with an RC4 stream keyed from MD5 hashes, adds an MD5 checksum, and returns
 * Base64. The key is hashed to hex, and each half is hashed again. The second half yields keyA,
 * which salts the checksum. The first half yields keyB, which together with its own MD5 forms the
 * 64-character RC4 key keyC. Encoding prepends ten '0' characters and a checksum to the source,
 * then encrypts and Base64-encodes it. Decoding reverses these steps and accepts the text only if
 * the checksum matches.
 */
package com.alvato.andtool;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class StringCrypt {
    /**
     * Maps a signed byte to 0..255, so -1 becomes 255 and 5 stays 5.
     */
    private static int toUnsigned(byte value) {
        return (value + 256) % 256;
    }

    /**
     * Returns the lowercase 32-character hex MD5 of the input's default-charset bytes,
     * zero-padding each byte to two digits. If MD5 is unavailable the exception is swallowed and
     * an empty string is returned.
     */
    private static String md5Hex(String input) {
        StringBuffer hexString = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(input.getBytes());
            for (int i = 0; i < digest.length; i++) {
                String hex = Integer.toHexString(digest[i] & 0xff);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                hexString.append(hex);
            }
        } catch (NoSuchAlgorithmException e) {
        }
        return hexString.toString();
    }

    private static String substringFrom(final String s, final int start) {
        return substring(s, start, s.length());
    }

    /**
     * Takes up to length characters from start. A negative length takes that many characters
     * ending at start, so start 10 with length -4 gives start 6 and length 4. A negative start
     * with a non-negative length keeps length + start characters from index 0, so start -2 with
     * length 5 gives characters 0 to 2.
     */
    private static String substring(String s, int start, int length) {
        int actualStart, actualLength;
        if (start >= 0) {
            if (length < 0) {
                int negLength = length * -1;
                if (start - negLength >= 0) {
                    actualStart = start - negLength;
                    actualLength = negLength;
                } else {
                    actualStart = 0;
                    actualLength = start;
                }
            } else {
                actualStart = start;
                actualLength = length;
            }
            // A start past the end yields an empty string instead of an exception.
            if (actualStart > s.length()) {
                return "";
            }
        } else {
            if (length < 0) {
                return "";
            }
            if (length + start <= 0) {
                return "";
            }
            actualStart = 0;
            actualLength = length + start;
        }
        // Clips the length to the characters that remain, so substring("abc", 1, 16) returns "bc".
        int finalLength = s.length() - actualStart < actualLength ?
                s.length() - actualStart : actualLength;
        String result = s.substring(actualStart, actualStart + finalLength);

        return result;

    }

    public static String encrypt(String source, String key) {
        return crypt(source, key, CryptMode.Encode);
    }

    /**
     * Returns an empty string for a null key or source, and whenever an exception is thrown,
     * because the catch below swallows it. In Decode mode it returns "2" when none of the three
     * padding attempts passes the checksum.
     */
    private static String crypt(String source, String key, CryptMode cryptMode) {
        String retStr = "";
        if (key == null || source == null) {
            return retStr;
        }
        try {
            String md5Key = md5Hex(key);
            String keyB = md5Hex(substring(md5Key, 0, 16));
            String keyA = md5Hex(substring(md5Key, 16, 16));
            // keyC is 64 hex characters: keyB followed by the MD5 of keyB. Its ASCII bytes key the
            // RC4 stream.
            String keyC = new StringBuilder(keyB).append(md5Hex(keyB)).toString();
            if (cryptMode == CryptMode.Decode) {
                String actualSource = substringFrom(source, 0);

                // retry with one and then two '=' appended when the checksum does not match
                byte[] content = Base64Util.decode(actualSource);
                content = rc4(content, keyC);
                String plain = new String(content);
                // The decrypted text holds ten filler characters, a 16-hex-digit checksum at
                // offset 10, and the payload from offset 26. It is accepted only when that
                // checksum equals the first 16 hex digits of MD5(payload + keyA).
                if (substring(plain, 10, 16).equals(
                        substring(md5Hex(new StringBuilder(substringFrom(plain, 26)).append(keyA).toString()), 0, 16))) {
                    retStr = substringFrom(plain, 26);
                } else {
                    // Appending '=' and then '==' restores Base64 padding that the source may lack
                    // before the next decode.
                    actualSource = substringFrom(
                            new StringBuilder(source).append("=").toString(), 0);
                    content = Base64Util.decode(actualSource);
                    content = rc4(content, keyC);
                    plain = new String(content);
                    if (substring(plain, 10, 16).equals(
                            substring(md5Hex(new StringBuilder(substringFrom(plain, 26)).append(keyA).toString()), 0, 16))) {
                        retStr = substringFrom(plain, 26);
                    } else {
                        actualSource = substringFrom(
                                new StringBuilder(source).append("==").toString(), 0);
                        content = Base64Util.decode(actualSource);
                        content = rc4(content, keyC);
                        plain = new String(content);
                        if (substring(plain, 10, 16).equals(
                                substring(md5Hex(new StringBuilder(substringFrom(plain, 26)).append(keyA).toString()), 0, 16))) {
                            retStr = substringFrom(plain, 26);
                        } else {
                            retStr = "2";
                        }
                    }
                }

            } else {
                // Builds the layout the decode branch checks: "0000000000", then the first 16 hex
                // digits of MD5(source + keyA), then the source. A 5-character source gives 31
                // characters.
                String actualSource = new StringBuilder("0000000000")
                        .append(substring(md5Hex(new StringBuilder(source)
                                .append(keyA).toString()), 0, 16))
                        .append(source).toString();

                // The plaintext is encoded as GBK here, while decoding uses the default charset
                // through new String. Non-ASCII text therefore round-trips only where the two
                // charsets agree.
                byte[] content = actualSource.getBytes("GBK");
                byte[] sourceByteArray = rc4(content, keyC);
                retStr = Base64Util.encode(sourceByteArray);
            }
        } catch (Exception e) {
        }
        return retStr;
    }

    /**
     * RC4 applies the same call to encrypt and to decrypt. The key schedule permutes a 256-entry
     * state with the key bytes, and each input byte is then XORed with the next keystream byte.
     * Returns null for a null input or key.
     */
    private static byte[] rc4(byte[] input, String key) {
        if (input == null || key == null) {
            return null;
        }
        byte[] output = new byte[input.length];
        byte[] keyBytes = key.getBytes();
        byte[] s = new byte[256];
        for (int i = 0; i < 256; i++) {
            s[i] = (byte) i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // keyC is hex ASCII, so every key byte added here is positive and j stays in 0..255.
            j = ((j + toUnsigned(s[i]) + keyBytes[i % keyBytes.length]) % 256);
            byte temp = s[i];
            s[i] = s[j];
            s[j] = temp;
        }

        for (int x = 0, i = 0, j = 0, k = 0; x < input.length; x++) {
            i = (i + 1) % 256;
            j = (j + toUnsigned(s[i])) % 256;
            byte temp = s[i];
            s[i] = s[j];
            s[j] = temp;
            k = toUnsigned(s[(toUnsigned(s[i]) + toUnsigned(s[j])) % 256]);
            output[x] = (byte) (input[x] ^ k);
        }
        return output;
    }
}
