/*
 * Robolectric tests of the drawer that LaunchActivity builds once a login is stored. A local
 * VKApiServer knows one user for the token "good", and the vk.api system property points VKLists
 * at it, so the header's name comes from a real HTTP round trip. The server and property are set
 * up before each test, and the server is stopped after it. Rows are checked by creating and
 * binding view holders directly, without layout.
 */
package misadex.ira.music.adapters;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import misadex.ira.music.AppTheme;
import misadex.ira.music.LaunchActivity;
import misadex.ira.music.LaunchActivityTest;
import misadex.ira.music.R;
import misadex.ira.music.api.VKApi;
import misadex.ira.music.views.DrawerHeaderView;
import misadex.ira.music.views.DrawerItemView;
import vk.VKApiServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerAdapterTest {
    private VKApiServer vk;

    @Before
    public void startVk() throws Exception {
        vk = new VKApiServer();
        vk.addUser("good", 5, "Иван", "Петров");
        System.setProperty("vk.api", vk.url());
    }

    @After
    public void stopVk() {
        vk.stop();
    }

    private RecyclerView drawer(String token) {
        // Storing a login first makes LaunchActivity take the branch that builds the drawer; user
        // id 5 matches the server's user.
        VKApi.getInstance().setLogin(token, 5, false);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        return LaunchActivityTest.find(activity.getWindow().getDecorView(), RecyclerView.class);
    }

    private String header(RecyclerView drawer) throws InterruptedException {
        // The profile comes from a background thread and is posted to the main looper. Each pass
        // sleeps 40 ms and then runs the posted work, for at most 50 passes (about 2 s), after
        // which the header is read whatever its state.
        for (int i = 0; i < 50 && VKApi.getInstance().user.isEmpty(); i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Position 0 is the header, and its first child is the name TextView.
        DrawerHeaderView header = (DrawerHeaderView) drawer.findViewHolderForAdapterPosition(0).itemView;
        return ((TextView) header.getChildAt(0)).getText().toString();
    }

    private DrawerItemView row(DrawerAdapter adapter, RecyclerView drawer, int position) {
        // Binding by hand reaches positions that the laid-out RecyclerView may not have created.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(drawer, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return (DrawerItemView) holder.itemView;
    }

    @Test
    public void rowsFollowTheMenuAndTheActiveRowStandsOut() {
        RecyclerView drawer = drawer("good");
        DrawerAdapter adapter = (DrawerAdapter) drawer.getAdapter();
        // 17 positions: the header at 0 with type 1, menu rows 1 to 15, and a type 2 row at 16
        // with an empty title.
        assertEquals(17, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(2, adapter.getItemViewType(16));
        assertEquals("Моя музыка", adapter.getTitle(1));
        assertEquals("Папка с музыкой", adapter.getTitle(15));
        assertEquals("", adapter.getTitle(16));

        // Only position 3 should use the primary colour; every other row uses the text colour.
        adapter.setActive(3);
        for (int position = 1; position <= 15; position++) {
            DrawerItemView row = row(adapter, drawer, position);
            TextView text = (TextView) row.getChildAt(1);
            assertEquals(adapter.getTitle(position), text.getText().toString());
            assertEquals(position == 3 ? AppTheme.colorPrimary() : AppTheme.getTextColor(), text.getCurrentTextColor());
            assertNotNull(((ImageView) row.getChildAt(0)).getDrawable());
        }
        assertEquals(R.drawable.ic_drawer_folder, shadowOf(((ImageView) row(adapter, drawer, 15).getChildAt(0)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void headerShowsTheNameThatVkGives() throws Exception {
        assertEquals("Иван Петров", header(drawer("good")));
    }

    @Test
    public void headerStaysEmptyForAnUnknownToken() throws Exception {
        // For an unknown token the polling runs its full length and the header stays "".
        assertEquals("", header(drawer("bad")));
        assertTrue(VKApi.getInstance().user.isEmpty());
    }
}
