/*
 * Static colour and drawable lookups for views built in code. The primary colour and all drawables
 * are read through Application.context, so Application.onCreate must have run first.
 */
package misadex.ira.music;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class AppTheme {
    public static int colorPrimary() {
        return ContextCompat.getColor(Application.context, R.color.primary);
    }

    public static int getTextColor() {
        return 0xff212121;
    }

    public static int getGrayColor() {
        return 0xff757575;
    }

    public static Drawable getDrawable(int res) {
        return ContextCompat.getDrawable(Application.context, res);
    }
}
