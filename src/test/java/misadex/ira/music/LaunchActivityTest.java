/*
 * Robolectric tests of LaunchActivity's start-up paths. find searches a view tree and findText
 * asks the window for views containing a text; start builds and resumes a fresh LaunchActivity.
 * Each test begins with a new application, so no login is stored and the login page shows, unless
 * a test stores a login and re-inits VKApi first. Login results are driven through the shadow
 * activity: started intents are taken from its queue, and answers are fed back with receiveResult.
 */
package misadex.ira.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;

import misadex.ira.music.api.VKApi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would: the login page, the intro pager and both ways to log in.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    /**
     * Pre-order search: root itself is checked first, then each child subtree from left to right.
     * The first match is returned, or null.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View findText(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT collects views whose text contains the given text; only the first
        // hit is returned.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.isEmpty() ? null : views.get(0);
    }

    private LaunchActivity start() {
        // setup drives the activity through create, start and resume before get returns it.
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    @Test
    public void startShowsIntroAndButtonsUntilALoginIsStored() {
        LaunchActivity activity = start();
        // Four intro pages and both login buttons, with no drawer, show that the logged-out branch
        // of onCreate ran.
        assertEquals(4, find(activity.getWindow().getDecorView(), ViewPager.class).getAdapter().getCount());
        assertNotNull(findText(activity, "Войти через ВКонтакте"));
        assertNotNull(findText(activity, "Войти через браузер"));
        assertNull(find(activity.getWindow().getDecorView(), DrawerLayout.class));
        // The login page does not consume back, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // setLogin stores the token, and init builds a new VKApi from the stored preferences. The
        // next start therefore takes the logged-in branch and builds the drawer.
        VKApi.getInstance().setLogin("token", 1, false);
        VKApi.init(RuntimeEnvironment.getApplication());
        assertNotNull(find(start().getWindow().getDecorView(), DrawerLayout.class));
    }

    @Test
    public void settlingOnAPageCrossfadesItsIconAndMovesTheDot() {
        LaunchActivity activity = start();
        ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
        ViewGroup layout = (ViewGroup) pager.getParent();
        ViewGroup icons = (ViewGroup) layout.getChildAt(0);
        ViewGroup dots = (ViewGroup) layout.getChildAt(layout.getChildCount() - 1);

        // Smooth-scrolls to index 2; idling the main looper for 2 s lets the scroll and its fades
        // complete.
        pager.setCurrentItem(2, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        ImageView shown = null;
        // Starts at 1, skipping child 0; at most one of the remaining icons may be visible.
        for (int i = 1; i < icons.getChildCount(); i++) {
            ImageView icon = (ImageView) icons.getChildAt(i);
            if (icon.getVisibility() == View.VISIBLE) {
                assertNull(shown);
                shown = icon;
            }
        }
        // Index 2 is the third page, so its icon comes from intro_icon3.
        assertEquals(R.drawable.intro_icon3, shadowOf(shown.getDrawable()).getCreatedFromResId());
        for (int i = 0; i < 4; i++) {
            // Only the dot for the current page uses loading_bg; the other three use oval_gray.
            assertEquals(i == 2 ? R.drawable.loading_bg : R.drawable.oval_gray, shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void vkAppLoginFallsBackToWebLoginWithoutTheVkApp() {
        LaunchActivity activity = start();
        findText(activity, "Войти через ВКонтакте").performClick();
        // Request code 10 is the code LaunchActivity routes to the login fragment's result
        // callback.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.vkontakte.android.action.SDK_AUTH", started.intent.getAction());
        assertEquals("com.vkontakte.android", started.intent.getPackage());
        assertEquals(10, started.requestCode);

        // After this, Robolectric fails startActivity for intents that no activity resolves. The
        // VK app intent then has no target, and the fallback expected is VKLoginActivity, still
        // with code 10.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        findText(activity, "Войти через ВКонтакте").performClick();
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VKLoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(10, started.requestCode);
    }

    @Test
    public void cancelledVkAppLoginOpensWebLoginAndItsTokenOpensTheMainScreen() {
        LaunchActivity activity = start();
        View button = findText(activity, "Войти через ВКонтакте");
        View webButton = findText(activity, "Войти через браузер");
        ProgressBar progress = find(activity.getWindow().getDecorView(), ProgressBar.class);
        button.performClick();
        Intent vkApp = shadowOf(activity).getNextStartedActivity();
        // receiveResult looks up the request code of this started intent and delivers
        // RESULT_CANCELED with no data.
        shadowOf(activity).receiveResult(vkApp, Activity.RESULT_CANCELED, null);

        ShadowActivity.IntentForResult again = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VKLoginActivity.class.getName(), again.intent.getComponent().getClassName());
        // A code other than 10 keeps this result out of the fragment branch of
        // LaunchActivity.onActivityResult.
        assertNotEquals(10, again.requestCode);
        shadowOf(activity).receiveResult(again.intent, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "abc").putExtra("user_id", 7));
        // Runs any work that handling the result posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Once the token has arrived, the page shows the progress bar and hides both buttons.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(View.GONE, webButton.getVisibility());
        // Re-reading the preferences shows that the token and user id from the result extras were
        // stored, not just held in memory.
        VKApi.init(RuntimeEnvironment.getApplication());
        assertEquals("abc", VKApi.getInstance().accessToken);
        assertEquals(7, VKApi.getInstance().userId);
        assertNotNull(find(activity.getWindow().getDecorView(), DrawerLayout.class));
    }
}
