/*
 * Robolectric tests of VKLoginActivity, the in-app web login. open starts the activity with an
 * intent and returns the WebViewClient installed on its WebView. The tests then call that client's
 * callbacks directly with chosen URLs to play out the OAuth redirects. They check the loaded URL,
 * whether the activity is finishing, its result, and what VKApi stored.
 */
package misadex.ira.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import misadex.ira.music.api.VKApi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VKLoginActivityTest {
    private VKLoginActivity activity;
    private WebView webView;

    /**
     * Replaces activity and webView, so each call works on a newly created activity.
     */
    private WebViewClient open(Intent intent) {
        activity = Robolectric.buildActivity(VKLoginActivity.class, intent).setup().get();
        webView = LaunchActivityTest.find(activity.getWindow().getDecorView(), WebView.class);
        return shadowOf(webView).getWebViewClient();
    }

    private String loadedUrl(Intent intent) {
        open(intent);
        // The URL the activity loaded on start, before any redirect is simulated.
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void loadsTheScopeAskedForOrTheGivenUrl() {
        String url = loadedUrl(new Intent());
        // Without extras the scope lacks messages, and with messages=true it ends with messages. A
        // "url" extra is loaded as given instead of the authorize URL.
        assertTrue(url, url.startsWith("https://oauth.vk.com/authorize?client_id="));
        assertTrue(url, url.endsWith("&scope=friends,audio,status,wall,groups,offline"));
        assertTrue(loadedUrl(new Intent().putExtra("messages", true)).endsWith("&scope=friends,audio,status,wall,groups,offline,messages"));
        assertEquals("https://example.org/login", loadedUrl(new Intent().putExtra("url", "https://example.org/login")));
    }

    @Test
    public void tokenRedirectFinishesOkAndStoresTheLogin() {
        WebViewClient client = open(new Intent().putExtra("messages", true));
        // true means the client took over this redirect instead of letting the WebView load it.
        // The token and user_id come from the part after #, and user_id is returned as an int.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://oauth.vk.com/blank.html#access_token=tok&expires_in=0&user_id=42"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("tok", shadowOf(activity).getResultIntent().getStringExtra("access_token"));
        assertEquals(42, shadowOf(activity).getResultIntent().getIntExtra("user_id", 0));
        // Re-reading the preferences shows that the login was stored, with the messages flag taken
        // from the starting intent.
        VKApi.init(RuntimeEnvironment.getApplication());
        assertEquals("tok", VKApi.getInstance().accessToken);
        assertTrue(VKApi.getInstance().isMessages);
    }

    @Test
    public void errorRedirectFinishesCancelled() {
        WebViewClient client = open(new Intent());
        // An ordinary authorize step is left to the WebView and does not end the activity.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://oauth.vk.com/authorize?step=2"));
        assertFalse(activity.isFinishing());
        // The error redirect is caught as the page starts loading. The activity ends as cancelled
        // and no token is stored.
        client.onPageStarted(webView, "https://oauth.vk.com/blank.html#error=access_denied&error_description=denied", null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(VKApi.getInstance().isLogin());
    }

    @Test
    public void loadErrorOffersToLoadThePageAgain() {
        WebViewClient client = open(new Intent());
        // A host lookup failure followed by page-finished keeps the WebView hidden and shows a
        // retry dialog.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://oauth.vk.com/authorize");
        client.onPageFinished(webView, "https://oauth.vk.com/authorize");
        assertEquals(View.INVISIBLE, webView.getVisibility());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Loading another URL first means the next check can only pass if the positive button
        // loaded the authorize URL again.
        webView.loadUrl("about:blank");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://oauth.vk.com/authorize?client_id="));
        // The retried page stays hidden until onPageFinished arrives with no new error.
        assertEquals(View.INVISIBLE, webView.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://oauth.vk.com/authorize");
        assertEquals(View.VISIBLE, webView.getVisibility());
    }
}
