package com.oa.eastfirst.sign;

import android.text.TextUtils;

import com.common.base.util.DeviceInfo;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.net.HttpClientHelper;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.NetworkUtil;
import com.oa.eastfirst.util.PrefUtils;

import java.math.BigInteger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Gets a key string: getCloudKey returns the value stored in preferences under AppUrls.getKeyUrl,
 * and fetches it from the server only when nothing is stored. The fetch parses the response as a
 * JSON array of strings, derives a value from the first entry with decodeKey and stores the result
 * under the same preference name. decodeKey turns a 13-character input into a 16-hex-digit number
 * built from its characters, then hashes that number with a fixed prefix and the input.
 */
public class CloudKeyDecoder {

    public String getCloudKey() {
        String cloudKey = PrefUtils.getString(AppUtils.getContext(),
                AppUrls.getKeyUrl, null);
        // The raw value is printed only when it is empty; a stored key prints as ***.
        System.out.println("cloudKey1=" + (TextUtils.isEmpty(cloudKey) ? cloudKey : "***"));
        if (TextUtils.isEmpty(cloudKey)) {
            // fetch key from server
            cloudKey = fetchCloudKey(true);
        }
        return cloudKey;
    }

    /**
     * 从服务端获取cloudKey
     */
    public String fetchCloudKey(boolean refreshPreAvailableKeyTime) {
        // Returns null without a request when the network is down or the response is null.
        String cloudKey = null;
        if (NetworkUtil.isNetworkAvailable(AppUtils.getContext())) {
            HttpClientHelper.HttpResponse response = HttpClientHelper.get(AppUrls.getKeyUrl);
            System.out.println("cloudKey2=" + response);
            if (response != null) {
                try {
                    String[] keyItems = parseKeyArray(response.getBody());
                    cloudKey = decodeKey(keyItems[0]);
                    System.out.println("cloudKey2=" + (cloudKey == null ? null : "***"));
                    PrefUtils.putString(AppUtils.getContext(),
                            AppUrls.getKeyUrl, cloudKey);
                } catch (Exception e) {
                    e.printStackTrace();
                    cloudKey = null;
                }
            }
        }
        return cloudKey;
    }

    /**
     * Returns null for empty input or invalid JSON.
     */
    public String[] parseKeyArray(String response) {
        String[] keyItems = null;
        if (!TextUtils.isEmpty(response)) {
            try {
                // Text after the first ']' is dropped before parsing. A ']' at index 0 is not cut,
                // because pos must be above 0.
                int pos = response.indexOf("]");
                if (pos > 0) {
                    response = response.substring(0, pos + 1);
                }
                JSONArray jsonArray = new JSONArray(response);
                String[] items = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    items[i] = jsonArray.getString(i);
                }
                keyItems = items;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return keyItems;
    }

    /**
     * Input that is not exactly 13 characters long, or null, gives null.
     */
    private String decodeKey(String akey) {
        String reKey = null;
        if (akey != null && akey.length() == 13) {
            // Characters 1 to 8 give the 8-character source string, and characters 10 to 12 give
            // three control characters. Characters 0 and 9 are not used here.
            String keySub = akey.substring(1, 9);
            String akey2 = akey.substring(10);
            char lastValue[] = akey2.toCharArray();
            // c1 and c2 are the control character codes mod 8, raised to at least 3, so each is
            // between 3 and 7. The third code mod 4 picks one of four ways to combine the two
            // strings.
            int c1 = lastValue[0] % 8;
            int c2 = lastValue[1] % 8;
            int ckSplitPosition = lastValue[2] % 4;
            c1 = c1 < 3 ? 3 : c1;
            c2 = c2 < 3 ? 3 : c2;
            // str1 is the first c1 characters, and str2 is the last c2 characters in reverse. With
            // source "abcdefgh", c1=5 and c2=3, str1 is "abcde" and str2 is "hgf".
            String str1 = keySub.substring(0, c1);
            String str2 = "";
            for (int i = keySub.length() - 1; i >= keySub.length() - c2; i--) {
                str2 += keySub.charAt(i);
            }
            int addValue;
            // The shorter string is padded by repeating its own characters from the start until
            // both lengths match: "hgf" becomes "hgfhg" to match the 5 characters of "abcde".
            if (str1.length() > str2.length()) {
                addValue = str1.length() - str2.length();
                char ch[] = str2.toCharArray();
                for (int i = 0; i < addValue; i++) {
                    str2 += ch[i % ch.length];
                }

            } else if (str2.length() > str1.length()) {
                addValue = str2.length() - str1.length();
                char ch[] = str1.toCharArray();
                for (int i = 0; i < addValue; i++) {
                    str1 += ch[i % ch.length];
                }
            }
            byte[] randomKey1 = str1.getBytes();
            byte[] randomKey2 = str2.getBytes();
            int[] midkey = new int[str1.length()];
            // The paired byte values are combined as sum (0), absolute difference (1), bitwise AND
            // (2) or XOR (3).
            switch (ckSplitPosition) {
                case 0:
                    for (int i = 0; i < midkey.length; i++) {
                        midkey[i] = randomKey1[i] + randomKey2[i];
                    }
                    break;
                case 1:
                    for (int i = 0; i < midkey.length; i++) {
                        int diff = randomKey1[i] - randomKey2[i];
                        midkey[i] = Math.abs(diff);
                    }
                    break;
                case 2:
                    for (int i = 0; i < midkey.length; i++) {
                        midkey[i] = randomKey1[i] & randomKey2[i];
                    }
                    break;
                case 3:
                    for (int i = 0; i < midkey.length; i++) {
                        midkey[i] = randomKey1[i] ^ randomKey2[i];
                    }
                    break;
            }

            String result1 = null;
            String result2 = null;
            for (int i = 0; i < midkey.length; i++) {

                // Each value becomes two hex digits, with a leading 0 added for values below 16.
                result2 = Integer.toHexString(midkey[i]);
                if (result2.length() == 1) {
                    result2 = "0" + result2;
                }

                if (result1 != null) {
                    result1 = result1 + result2;
                } else {
                    result1 = result2;
                }
            }
            // Zeros are appended on the right up to 16 hex digits. For 5 values giving 10 digits,
            // 6 zeros are added.
            int less = 16 - result1.length();
            for (int i = 0; i < less; i++) {
                result1 = result1 + "0";
            }
            // The hex string is parsed as an unsigned base-16 number, and its decimal form goes
            // into the hash.
            BigInteger bi = new BigInteger(result1, 16);
            String signKey = bi.toString();

            reKey = DeviceInfo.hash("toutiao" + signKey + akey);

        }
        return reKey;
    }

}
