/*
 * Drawer header built in code: a primary-coloured frame holding one white 16dp TextView.
 * setProfile fills it with the user's full name, or leaves it blank for an empty user.
 */
package misadex.ira.music.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

import misadex.ira.music.AppTheme;
import misadex.ira.music.UI;
import misadex.ira.music.api.models.VKUser;

/**
 * The drawer's profile header: the user's full name on the primary colour.
 */
public class DrawerHeaderView extends FrameLayout {
    private TextView nameTextView;

    public DrawerHeaderView(Context context) {
        super(context);
        setBackgroundColor(AppTheme.colorPrimary());
        // Top padding is the status bar height plus 56dp. At density 2 with a 48 px status bar,
        // the name starts 160 px down.
        setPadding(UI.dp(16), UI.statusBarHeight + UI.dp(56), UI.dp(16), UI.dp(16));
        nameTextView = new TextView(context);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameTextView.setTextColor(Color.WHITE);
        addView(nameTextView);
    }

    public void setProfile(VKUser user) {
        // An empty user shows "" instead of the two null names joined by a space.
        nameTextView.setText(user.isEmpty() ? "" : user.firstName + " " + user.lastName);
    }
}
