package stringcodec;

import android.annotation.SuppressLint;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Decodes strings that were scrambled by rotating their characters and
 * XOR-ing their bytes with keys.
 */
public final class StringScrambler {

    private static final Charset charset = StandardCharsets.UTF_8;

    /**
     * XORs every byte of the input with every byte of the key
     *
     * @param strInput input string
     * @param key key
     * @return xored string, or empty string if input or key is empty
     */
    @SuppressLint("NewApi")
    private static String xorWithKey(String strInput, String key) {
        if (StringUtil.isEmptyString(strInput) || StringUtil.isEmptyString(key)) {
            Log.error("", "");
            return "";
        }
        byte[] keys = key.getBytes(charset);
        byte[] bytes = strInput.getBytes(charset);
        for (int i = 0, strLength = bytes.length; i < strLength; ++i) {
            for (byte keyTemp : keys) {
                bytes[i] = (byte) (keyTemp ^ bytes[i]);
            }
        }
        return new String(bytes, charset);
    }

    /**
     * rotates the characters four places to the left
     *
     * @param str string origin
     * @return rotated string
     */
    private static String moveLeft(String str) {
        String temp;
        if (StringUtil.isEmptyString(str)) {
            Log.error("", "moveLeft strInput is empty ");
            return "";
        }
        char[] tempStrArray = str.toCharArray();
        char[] left = str.toCharArray();
        for (int i = 0, strLength = tempStrArray.length; i < strLength; i++) {
            int index = i - 4;
            if (index < 0) {
                left[strLength - 4 + i] = tempStrArray[i];
            } else {
                left[i - 4] = tempStrArray[i];
            }
        }
        temp = new String(left);
        return temp;
    }

    /**
     * rotates the characters seven places to the right
     *
     * @param str string origin
     * @return rotated string
     */
    private static String moveRight(String str) {
        String temp = "";
        if (StringUtil.isEmptyString(str)) {
            Log.error("", "moveRight strInput is empty ");
            return temp;
        }
        char[] tempStrArray = str.toCharArray();
        char[] right = str.toCharArray();
        for (int i = 0, strLength = tempStrArray.length; i < strLength; i++) {
            int index = i + 7;
            if (index >= strLength) {
                right[index - strLength] = tempStrArray[i];
            } else {
                right[index] = tempStrArray[i];
            }
        }
        temp = String.valueOf(right);
        return temp;
    }

    /**
     * decode step by step
     *
     * @param strInput the represent string
     * @param keyY xor key
     * @param keyZ xor key
     * @return decode string
     */
    public static String unscramble(String strInput, String keyY, String keyZ) {
        if (StringUtil.isEmptyString(strInput)
                || StringUtil.isEmptyString(keyY)
                || StringUtil.isEmptyString(keyZ)) {
            Log.error("", "the strInput is empty.");
            return "";
        }
        String strCiphertext;
        strCiphertext = moveLeft(strInput);
        strCiphertext = xorWithKey(strCiphertext, keyZ);
        String temp = "";
        temp = moveRight(strCiphertext);
        temp = xorWithKey(temp, keyY);
        return temp;
    }
}
