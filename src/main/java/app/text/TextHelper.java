/*
 * Static string helpers that either append values to a caller's StringBuilder or join them with +,
 * plus one linear scaling formula and a debug log call. No method keeps any state, so each result
 * depends only on its arguments. The builder-based methods change the builder they are given and
 * return its whole contents, so repeated calls on one builder pile up text.
 */
package app.text;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

/**
 * Utility helper for text, logging and arithmetic.
 * Contains static methods only.
 */
public class TextHelper {

    /**
     * Linear mapping from a drag distance. For example, initial 1.0, startX 100, event 140 and
     * density 0.01 give 1.0 + 40 * 0.01 = 1.4, and a negative distance lowers the result.
     */
    public static float scaleValue(float event, float startX, float density, float initialTextScaleX) {
        return initialTextScaleX + (event - startX) * density;
    }

    public static String appendViewText(RecyclerView recyclerView, StringBuilder builder) {
        // Each object is appended through its string form, so a null adapter or layout manager
        // prints "null" instead of failing.
        builder.append(" ").append(recyclerView).append(", adapter:").append(recyclerView.getAdapter()).append(", layout:").append(recyclerView.getLayoutManager()).append(", context:").append(recyclerView.getContext());
        return builder.toString();
    }

    public static String concatWithFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    public static String concatTwo(String left, String right) {
        return left + right;
    }

    public static String concatThree(String prefix, String middle, String suffix) {
        return prefix + middle + suffix;
    }

    public static String appendTwo(StringBuilder builder, String a, String b) {
        builder.append(a);
        builder.append(b);
        return builder.toString();
    }

    public static String appendParserPosition(XmlPullParser parser, StringBuilder builder, String suffix) {
        builder.append(parser.getPositionDescription());
        builder.append(suffix);
        return builder.toString();
    }

    public static StringBuilder newBuilder(String initial) {
        return new StringBuilder().append(initial);
    }

    /**
     * The fragment is appended to the caller's builder before logging, so the builder still holds
     * that text afterwards.
     */
    public static void logFragment(StringBuilder builder, Fragment fragment, String tag) {
        builder.append(fragment);
        Log.d(tag, builder.toString());
    }
}
