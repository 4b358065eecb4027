/*
 * Horizontal drawer row built in code: a 24dp icon, then a 15dp title 32dp to its right, both
 * vertically centred. setTextAndIcon fills the row, and setItemStatus recolours only the title.
 */
package misadex.ira.music.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import misadex.ira.music.AppTheme;
import misadex.ira.music.UI;

/**
 * A drawer menu row: icon and title; the active row is drawn in the primary colour.
 */
public class DrawerItemView extends LinearLayout {
    private ImageView iconView;
    private TextView textView;

    public DrawerItemView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(UI.dp(16), UI.dp(12), UI.dp(16), UI.dp(12));

        iconView = new ImageView(context);
        // The icon is child 0 and the title is child 1; DrawerAdapterTest reads them by these
        // indexes.
        addView(iconView, new LayoutParams(UI.dp(24), UI.dp(24)));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = UI.dp(32);
        addView(textView, params);
    }

    public void setTextAndIcon(String text, int icon) {
        textView.setText(text);
        iconView.setImageResource(icon);
    }

    public void setItemStatus(boolean active) {
        // Only the text colour changes; the icon drawable is left as it is. The colour stays until
        // the next call, so each bind has to set it.
        textView.setTextColor(active ? AppTheme.colorPrimary() : AppTheme.getTextColor());
    }
}
