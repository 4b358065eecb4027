/*
 * Runs once per process, before any activity starts. In order, it publishes itself as the shared
 * context, reads the system status bar height into UI, and loads the stored VK login. Anything
 * that reads Application.context or VKApi depends on this order.
 */
package misadex.ira.music;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import misadex.ira.music.api.VKApi;

public class Application extends android.app.Application {
    /**
     * Drawer menu ids by adapter position: element 0 lies under the drawer header.
     */
    public static List<Integer> menu = new ArrayList<Integer>(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15));

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        Resources resources = getResources();
        // getIdentifier returns 0 when the platform has no such dimension, and statusBarHeight
        // then keeps its default of 0.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) UI.statusBarHeight = resources.getDimensionPixelSize(id);
        VKApi.init(this);
    }
}
