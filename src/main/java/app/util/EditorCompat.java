/*
 * Saves SharedPreferences edits with apply() when the platform has it, and with commit()
 * otherwise. apply() is looked up once by reflection when the class loads.
 */
package app.util;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Compatibility class for {@link SharedPreferences.Editor#apply()} that falls
 * back to {@link SharedPreferences.Editor#commit()} when apply() is unavailable.
 */
public class EditorCompat {
    public static final Method applyMethod;
    static {
        Method m = null;
        try {
            m = SharedPreferences.Editor.class.getMethod("apply", new Class[0]);
        } catch (final NoSuchMethodException e) {
            // OK, apply() not available
        }
        applyMethod = m;
    }

    public static void applyEditor(final SharedPreferences.Editor editor) {
        try {
            if (null != applyMethod) {
                applyMethod.invoke(editor);
                return;
            }
        } catch (final IllegalArgumentException ignored) {
        } catch (final IllegalAccessException ignored) {
        } catch (final InvocationTargetException ignored) {
        }
        // Reached when apply() is missing or its reflective call threw, so the edit is still
        // saved, synchronously.
        editor.commit();
    }

}
