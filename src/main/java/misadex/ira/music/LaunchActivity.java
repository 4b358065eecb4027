/*
 * The single host activity. On create it asks VKApi whether a token is stored, and then either
 * puts the login fragment in the content frame or builds the main screen. init() removes that
 * fragment and sets a DrawerLayout as content: an empty content frame plus a 280dp RecyclerView
 * drawer driven by DrawerAdapter. Results with request code 10 go to the login fragment when it
 * implements Helper.OnResultActivity. Results with Helper.REQUEST_CODE go to Helper's kept
 * callback. Back presses reach the fragment before the default handling.
 */
package misadex.ira.music;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import misadex.ira.music.adapters.DrawerAdapter;
import misadex.ira.music.api.VKApi;
import misadex.ira.music.fragments.FragmentBase;
import misadex.ira.music.fragments.LoginFragment;

/**
 * The start of the app: the login page until a login is stored, then the main screen.
 */
public class LaunchActivity extends AppCompatActivity {
    /**
     * The running activity, which Helper starts its activities from.
     */
    public static LaunchActivity instance;

    public DrawerAdapter drawerAdapter;
    private FragmentBase fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so that Helper and VKLists can reach this activity and its drawerAdapter.
        instance = this;
        if (VKApi.getInstance().isLogin()) {
            init();
        } else {
            fragment = LoginFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    /**
     * Opens the main screen: a drawer with the profile header and the menu.
     */
    public void init() {
        // Once the fragment is removed and the field cleared, back presses and results with code
        // 10 no longer reach it.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            fragment = null;
        }
        DrawerLayout drawerLayout = new DrawerLayout(this);
        // DrawerLayout takes its first child as the main content, so the frame is added before the
        // drawer.
        drawerLayout.addView(new FrameLayout(this), new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RecyclerView drawer = new RecyclerView(this);
        drawer.setBackgroundColor(Color.WHITE);
        drawer.setLayoutManager(new LinearLayoutManager(this));
        drawerAdapter = new DrawerAdapter();
        drawer.setAdapter(drawerAdapter);
        // UI.dp rounds up, so at density 2 the drawer is 560 px wide.
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(UI.dp(280), ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.START;
        drawerLayout.addView(drawer, params);
        setContentView(drawerLayout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10 is checked first and only reaches a fragment that implements the callback. Codes
        // other than these two are ignored here.
        if (requestCode == 10 && fragment instanceof Helper.OnResultActivity) {
            ((Helper.OnResultActivity) fragment).onActivityResult(data, resultCode != RESULT_OK);
        } else if (requestCode == Helper.REQUEST_CODE) {
            Helper.onActivityResult(resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // With no fragment, as on the main screen, back goes straight to the default handling.
        if (fragment == null || !fragment.onBackPressed()) super.onBackPressed();
    }
}
