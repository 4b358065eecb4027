/*
 * Runs VK's OAuth sign-in inside a WebView and returns the outcome to the caller through the
 * activity result. onCreate builds the layout in code, picks the start URL and calls loadPage.
 * loadPage installs a fresh OAuthWebViewClient, hides the page and shows a spinner. The client
 * checks each URL for the blank.html redirect. Once it sees that redirect, it pulls the token and
 * user id out of it, stores them in VKApi, sets RESULT_OK or RESULT_CANCELED and finishes. A page
 * error offers a retry that runs loadPage again.
 */
package misadex.ira.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import misadex.ira.music.api.VKApi;

public class VKLoginActivity extends Activity {
    private View mProgress;
    private WebView mWebView;
    private String urlToLoad;
    /**
     * Whether the messages scope is requested. It starts from VKApi's current flag, is replaced by
     * the intent's "messages" extra when no URL extra is given, and is passed to setLogin on
     * success.
     */
    private boolean messages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure while building the screen ends the activity with RESULT_CANCELED instead of
        // leaving a half-built login page.
        try {
            // Window features must be requested before setContentView, which runs further down.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setTheme(R.style.AppTheme);
            getWindow().setBackgroundDrawableResource(R.drawable.transparent);

            super.onCreate(savedInstanceState);

            messages = VKApi.getInstance().isMessages;

            RelativeLayout relativeLayout = new RelativeLayout(this);
            relativeLayout.setBackgroundColor(Color.WHITE);
            relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            RelativeLayout main = new RelativeLayout(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            relativeLayout.addView(main, params);

            mProgress = new ProgressBar(this);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            main.addView(mProgress, params);

            mWebView = new WebView(this);
            mWebView.setBackgroundColor(Color.TRANSPARENT);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Pushes the WebView below the status bar when its height is known; with zero or less
            // the page starts at the top.
            if(UI.statusBarHeight > 0) params.setMargins(0, UI.statusBarHeight, 0, 0);
            main.addView(mWebView, params);
            setContentView(relativeLayout);
            // The status bar starts black; onPageFinished switches it to the fixed page colour.
            setLoading(false);

            // A caller-supplied URL is loaded as given, and the messages flag keeps the value read
            // from VKApi.
            if(getIntent().hasExtra("url")){
                urlToLoad = getIntent().getStringExtra("url");
            }
            else{
                urlToLoad = "https://oauth.vk.com/authorize?client_id=YOUR_VK_APP_ID";
                // Implicit-flow request: the token comes back in the blank.html redirect that
                // processUrl watches for.
                urlToLoad += "&redirect_uri=https://oauth.vk.com/blank.html&display=mobile&response_type=token&revoke=0&v=5.56&scope=";
                // Only the presence of the extra counts, not its value.
                messages = getIntent().hasExtra("messages");
                if(messages) urlToLoad += "friends,audio,status,wall,groups,offline,messages";
                else urlToLoad += "friends,audio,status,wall,groups,offline";
            }
            loadPage();
        } catch (Throwable ignore) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * On Lollipop and later, true paints the status bar with the fixed page colour and false
     * paints it black; older versions are left alone.
     */
    private void setLoading(boolean loading) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(loading ? Color.parseColor("#4D6984") : Color.BLACK);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadPage() {
        try {
            // A new client on every call also resets canShowPage to true, so a retry after an
            // error can reveal the page again.
            mWebView.setWebViewClient(new OAuthWebViewClient());
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.loadUrl(urlToLoad);
            mWebView.setBackgroundColor(Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            mWebView.setVerticalScrollBarEnabled(false);
            // The page stays hidden behind the spinner until onPageFinished shows it.
            mWebView.setVisibility(View.INVISIBLE);
            mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
            mProgress.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private class OAuthWebViewClient extends WebViewClient {
        /**
         * Cleared by onReceivedError so that an error page stays hidden; set again when a new URL
         * is followed.
         */
        boolean canShowPage = true;

        /**
         * Returns true only for the blank.html redirect, after setting the result and finishing.
         * Example: for a redirect ending in access_token=abc&expires_in=0&user_id=42, the patterns
         * pick out abc and 42. The token pattern needs a '&' after the value, and an empty or
         * missing token ends with RESULT_CANCELED.
         */
        boolean processUrl(String url) {
            boolean result = false;
            if (url.startsWith("https://oauth.vk.com/blank.html")) {
                String access_token = Helper.extractPattern(url, "access_token=(.*?)&");
                String user_id = Helper.extractPattern(url, "user_id=(\\d*)");
                if (access_token != null && access_token.length() != 0) {
                    Intent data = new Intent();
                    data.putExtra("access_token", access_token);
                    data.putExtra("user_id", Helper.parseInt(user_id));
                    VKApi.getInstance().setLogin(access_token, Helper.parseInt(user_id), messages);
                    setResult(RESULT_OK, data);
                } else {
                    setResult(RESULT_CANCELED, new Intent());
                }
                finish();
                result = true;
            }
            return result;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (processUrl(url)) {
                return true;
            }
            // Any other URL loads normally in the WebView and may be shown once it finishes.
            canShowPage = true;
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Also checked here because shouldOverrideUrlLoading is not called for loads started
            // by loadUrl.
            processUrl(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setLoading(true);
            if (canShowPage) {
                if (mProgress != null) {
                    mProgress.setVisibility(View.GONE);
                }
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            canShowPage = false;
            // Retry runs loadPage, which makes a new client and shows the spinner again. Cancel
            // only finishes, so the caller gets the default cancelled result unless a result was
            // already set.
            final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext()).setMessage(description)
                    .setPositiveButton("Загрузить снова", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadPage();
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });

            // Errors from showing the dialog are swallowed so the error callback never throws.
            try {
                builder.show();
            } catch (Exception e) {

            }
        }
    }
}
