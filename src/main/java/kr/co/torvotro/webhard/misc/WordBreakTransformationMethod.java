package kr.co.torvotro.webhard.misc;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

/**
 * Lets a TextView wrap a long name at any character instead of only at spaces, by showing a
 * zero-width space after each character. The text itself is unchanged.
 */
public class WordBreakTransformationMethod implements TransformationMethod {

    private static WordBreakTransformationMethod sInstance;

    public static WordBreakTransformationMethod getInstance() {
        if (sInstance == null)
            sInstance = new WordBreakTransformationMethod();
        return sInstance;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        if (source == null)
            return null;
        StringBuilder sb = new StringBuilder(source.length() * 2);
        for (int i = 0; i < source.length(); i++) {
            sb.append(source.charAt(i));
            if (i < source.length() - 1)
                sb.append('\u200B');
        }
        return sb.toString();
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
    }
}
