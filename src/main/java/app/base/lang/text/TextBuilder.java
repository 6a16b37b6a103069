/*
 * Thin static helpers: three identical ways to start a StringBuilder from a text, two identical
 * ways to read an EditText's text with surrounding whitespace trimmed, and a request param map
 * built from the helper's init params plus two extra pairs.
 */
package app.base.lang.text;

import android.widget.EditText;

import app.net.request.SdkRequestHelper;

import java.util.Map;

/**
 * Small text helpers: string builders seeded with a text, an EditText's trimmed text, and
 * request params made of the init params plus two pairs.
 */
public class TextBuilder {

    public static StringBuilder start(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder of(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static String textOf(EditText editText) {
        return editText.getText().toString().trim();
    }

    public static String getText(EditText editText) {
        return editText.getText().toString().trim();
    }

    public static Map<String, Object> buildParams(SdkRequestHelper helper, String key1, Object value1, String key2, Object value2) {
        // getInitParams builds a new map on each call, so the pairs added here touch no shared
        // state; a key equal to an init param replaces its value, and key2 replaces key1 if the
        // two are equal.
        Map<String, Object> params = helper.getInitParams();
        params.put(key1, value1);
        params.put(key2, value2);
        return params;
    }
}
