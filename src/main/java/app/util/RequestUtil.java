/*
 * Helpers for building request data. generateNonces hashes the device ID with the current time
 * into two short strings. The map helpers turn parameter maps into string maps, plain or
 * URL-encoded query strings, or a JSON string. The string-map and query helpers treat a null
 * value, an empty string and the text "null" alike through isNullOrEmpty.
 */
package app.util;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RequestUtil {

    public static int[] table = new int[88];

    static {
        byte index = 0;
        final int i = index + 1;
        table[index] = 36;
        table[i] = 71;
        int i2 = i + 1;
        table[i2] = 24;
        int i3 = i2 + 1;
        table[i3] = 34;
        int i4 = i3 + 1;
        table[i4] = 34;
        int i5 = i4 + 1;
        table[i5] = 56;
        int i6 = i5 + 1;
        table[i6] = 41;
        int i7 = i6 + 1;
        table[i7] = 48;
        int i8 = i7 + 1;
        table[i8] = 53;
        int i9 = i8 + 1;
        table[i9] = 50;
        int i10 = i9 + 1;
        table[i10] = 54;
        int i11 = i10 + 1;
        table[i11] = 25;
        int i12 = i11 + 1;
        table[i12] = 70;
        int i13 = i12 + 1;
        table[i13] = 56;
        int i14 = i13 + 1;
        table[i14] = 79;
        int i15 = i14 + 1;
        table[i15] = 72;
        int i16 = i15 + 1;
        table[i16] = 56;
        int i17 = i16 + 1;
        table[i17] = 78;
        int i18 = i17 + 1;
        table[i18] = 84;
        int i19 = i18 + 1;
        table[i19] = 23;
        int i20 = i19 + 1;
        table[i20] = 67;
        int i21 = i20 + 1;
        table[i21] = 19;
        int i22 = i21 + 1;
        table[i22] = 58;
        int i23 = i22 + 1;
        table[i23] = 88;
        int i24 = i23 + 1;
        table[i24] = 35;
        int i25 = i24 + 1;
        table[i25] = 17;
        int i26 = i25 + 1;
        table[i26] = 53;
        int i27 = i26 + 1;
        table[i27] = 52;
        int i28 = i27 + 1;
        table[i28] = 67;
        int i29 = i28 + 1;
        table[i29] = 33;
        int i30 = i29 + 1;
        table[i30] = 16;
        int i31 = i30 + 1;
        table[i31] = 45;
        int i32 = i31 + 1;
        table[i32] = 41;
        int i33 = i32 + 1;
        table[i33] = 17;
        int i34 = i33 + 1;
        table[i34] = 20;
        int i35 = i34 + 1;
        table[i35] = 44;
        int i36 = i35 + 1;
        table[i36] = 69;
        int i37 = i36 + 1;
        table[i37] = 71;
        int i38 = i37 + 1;
        table[i38] = 58;
        int i39 = i38 + 1;
        table[i39] = 19;
        int i40 = i39 + 1;
        table[i40] = 34;
        int i41 = i40 + 1;
        table[i41] = 56;
        int i42 = i41 + 1;
        table[i42] = 25;
        int i43 = i42 + 1;
        table[i43] = 70;
        int i44 = i43 + 1;
        table[i44] = 39;
        int i45 = i44 + 1;
        table[i45] = 56;
        int i46 = i45 + 1;
        table[i46] = 20;
        int i47 = i46 + 1;
        table[i47] = 48;
        int i48 = i47 + 1;
        table[i48] = 69;
        int i49 = i48 + 1;
        table[i49] = 54;
        int i50 = i49 + 1;
        table[i50] = 46;
        int i51 = i50 + 1;
        table[i51] = 57;
        int i52 = i51 + 1;
        table[i52] = 36;
        int i53 = i52 + 1;
        table[i53] = 56;
        int i54 = i53 + 1;
        table[i54] = 54;
        int i55 = i54 + 1;
        table[i55] = 88;
        int i56 = i55 + 1;
        table[i56] = 68;
        int i57 = i56 + 1;
        table[i57] = 78;
        int i58 = i57 + 1;
        table[i58] = 25;
        int i59 = i58 + 1;
        table[i59] = 24;
        int i60 = i59 + 1;
        table[i60] = 56;
        int i61 = i60 + 1;
        table[i61] = 72;
        int i62 = i61 + 1;
        table[i62] = 75;
        int i63 = i62 + 1;
        table[i63] = 45;
        int i64 = i63 + 1;
        table[i64] = 36;
        int i65 = i64 + 1;
        table[i65] = 87;
        int i66 = i65 + 1;
        table[i66] = 80;
        int i67 = i66 + 1;
        table[i67] = 49;
        int i68 = i67 + 1;
        table[i68] = 43;
        int i69 = i68 + 1;
        table[i69] = 87;
        int i70 = i69 + 1;
        table[i70] = 76;
        int i71 = i70 + 1;
        table[i71] = 15;
        int i72 = i71 + 1;
        table[i72] = 34;
        int i73 = i72 + 1;
        table[i73] = 56;
        int i74 = i73 + 1;
        table[i74] = 41;
        int i75 = i74 + 1;
        table[i75] = 37;
        int i76 = i75 + 1;
        table[i76] = 67;
        int i77 = i76 + 1;
        table[i77] = 38;
        int i78 = i77 + 1;
        table[i78] = 24;
        int i79 = i78 + 1;
        table[i79] = 49;
        int i80 = i79 + 1;
        table[i80] = 69;
        int i81 = i80 + 1;
        table[i81] = 40;
        int i82 = i81 + 1;
        table[i82] = 17;
        int i83 = i82 + 1;
        table[i83] = 25;
        int i84 = i83 + 1;
        table[i84] = 53;
        int i85 = i84 + 1;
        table[i85] = 33;
        int i86 = i85 + 1;
        table[i86] = 29;
        table[i86 + 1] = 29;
    }

    /**
     * Returns two six-character strings that change with the millisecond clock, so two calls in
     * the same millisecond on the same device give equal nonces.
     */
    public static List<String> generateNonces(Context context){
        StringBuilder query = new StringBuilder();
        // A null device ID is appended as the text "null", so hashing still goes ahead.
        query.append(DeviceInfo.getDeviceId(context)).append(System.currentTimeMillis());

        byte[] digestBytes;
        try {
            MessageDigest digest = MessageDigest.getInstance("md5");
            // getBytes uses the platform default charset.
            digestBytes = digest.digest(query.toString().getBytes());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("没有这个md5算法！");
        }
        //32位数字+字母的字符串
        String md5 = new BigInteger(1, digestBytes).toString(16);
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        // Always 32 here, because of the padding above.
        int nonceLength = md5.length();
        int permutations = 6;
        // 32 / 4 = 8 hex characters per slice, at most 32 bits, which fits in a long; only the
        // first two slices are used.
        int subItemLen = nonceLength / 4;
        List<String> nonceList = new ArrayList<String>();
        for (int j = 0; j < 2; j++) {
            String subItem = md5.substring(j * subItemLen, (j * subItemLen) + subItemLen);
            // The mask keeps the low 30 bits of the slice.
            int variable = (int) (Long.parseLong(subItem, 16) & 1073741823);
            StringBuilder nonce = new StringBuilder();
            for (int i = 0; i < permutations; i++) {
                // Each step masks the low six bits with 61, giving an index from 0 to 61, then
                // shifts by five. Example: variable 100 gives 100 & 61 = 36, which is 'a'; after
                // the shift it is 3, and 3 & 61 = 1, which is '1'.
                nonce.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(variable & 61));
                variable >>= 5;
            }
            nonceList.add(nonce.toString());
        }
        return nonceList;
    }

    /**
     * Returns null, not an empty map, for a null or empty input. Empty-like values become "", and
     * every other value becomes its String.valueOf text.
     */
    public static Map<String, String> stringifyMap(final Map<String, Object> originMap) {
        Map<String, String> resultMap = null;
        if (null != originMap && !originMap.isEmpty()) {
            resultMap = new HashMap<String, String>();
            for (Map.Entry<String, Object> originEntry : originMap.entrySet()) {
                resultMap.put(originEntry.getKey(), isNullOrEmpty(originEntry.getValue()) ? "" : String.valueOf(originEntry.getValue()));
            }
        }
        return resultMap;
    }

    /**
     * Joins entries as key=value pairs separated by '&', in the map's iteration order, with keys
     * and values left unencoded. A map iterating a to 1, then b to null, gives "a=1&b="; a null or
     * empty map gives "".
     */
    public static String buildQuery(final Map<String, Object> paramsMap) {
        if (null != paramsMap && !paramsMap.isEmpty()) {
            StringBuilder queryString = new StringBuilder();
            for (Map.Entry<String, Object> paramEntry : paramsMap.entrySet()) {
                if (isNullOrEmpty(paramEntry.getValue())) {
                    queryString.append(paramEntry.getKey()).append("=").append("").append("&");
                } else {
                    queryString.append(paramEntry.getKey()).append("=").append(String.valueOf(paramEntry.getValue())).append("&");
                }
            }
            String query = queryString.toString();
            queryString.delete(0, queryString.length());
            // Drops the '&' left after the last pair; the map is non-empty here, so there is
            // always at least one.
            return query.substring(0, query.length() - 1);
        }
        return "";
    }

    /**
     * Works like buildQuery, but values are URL-encoded as UTF-8 while keys are not, so the value
     * "a b&c" becomes "a+b%26c".
     */
    public static String buildEncodedQuery(final Map<String ,Object> paramsMap) {
        if (null != paramsMap && !paramsMap.isEmpty()) {
            StringBuilder queryString = new StringBuilder();
            for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                if (isNullOrEmpty(entry.getValue())) {
                    queryString.append(entry.getKey()).append("=").append("").append("&");
                } else {
                    try {
                        queryString.append(entry.getKey()).append("=")
                                .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"))
                                .append("&");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            String query = queryString.toString();
            queryString.delete(0, queryString.length());
            return query.substring(0, query.length() - 1);
        }
        return "";
    }

    /**
     * 空字符串处理. 参数可能为null, 不可以直接append(), 需要进行处理
     */
    public static String nonEmpty(final String origin) {
        return null == origin || origin.isEmpty()? "" : origin;
    }

    /**
     * 空字符串处理. 参数可能为null, 不可以直接append(), 需要进行处理
     */
    public static String intToString(final Integer origin) {
        // A null Integer becomes "0", so callers cannot tell it from a real zero.
        return null == origin? "0" : origin.toString();
    }

    /**
     * 空集合处理
     */
    public static boolean isEmptyCollection(final Collection collection) {
        return null == collection || collection.isEmpty();
    }

    /**
     * 空对象处理
     */
    public static boolean isNullOrEmpty(final Object target) {
        if (null == target) {
            return true;
        }
    
        // Because of this text check, any value whose String.valueOf text is "null" or "" counts
        // as empty, including the string "null" itself.
        String targetString = String.valueOf(target);
        return targetString.length() == 0 || targetString.equals("null");
    }

    /**
     * Returns null for a null map or when building the JSON fails, and "{}" for an empty map.
     */
    public static String getGameInfo(final Map<String, Object> paramsMap) {
        if (null == paramsMap) {
            return null;
        }

        String userData = null;
        try {
            JSONObject jsonObject = new JSONObject();
            for (String key : paramsMap.keySet()) {
                // org.json removes the key when the value is null, so null entries are left out of
                // the output. A NaN or infinite double makes put throw, and the method then
                // returns null.
                jsonObject.put(key, paramsMap.get(key));
            }
            userData = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userData;
    }
}
