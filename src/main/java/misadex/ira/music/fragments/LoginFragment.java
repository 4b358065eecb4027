/*
 * Builds the login screen: a swipeable intro of four pages, each with a title and an HTML message,
 * above a dot indicator, plus two buttons that start login. A single icon sits above the pages and
 * cross-fades to the current page's icon once a swipe settles, using two stacked image views in
 * turn. The first button tries the VK app login and falls back to the web login activity, and a
 * cancel of the app login also opens the web login. Results come back through onActivityResult,
 * which stores the token and user id with VKApi, swaps the buttons for a spinner and calls init().
 * The text and icon arrays are filled in onViewPage, and the adapter and page listener read them
 * afterwards, so onViewPage must run first.
 */
package misadex.ira.music.fragments;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import misadex.ira.music.AppTheme;
import misadex.ira.music.Helper;
import misadex.ira.music.LaunchActivity;
import misadex.ira.music.LocaleController;
import misadex.ira.music.R;
import misadex.ira.music.UI;
import misadex.ira.music.VKLoginActivity;
import misadex.ira.music.api.VKApi;

public class LoginFragment extends FragmentBase implements Helper.OnResultActivity {
    private ViewPager pager;
    private TextView loginButton;
    private TextView webLoginButton;
    private ProgressBar progressBar;
    private LinearLayout bottomPages;
    private ImageView introIcon1;
    private ImageView introIcon2;
    /**
     * Holds the titles, filled in onViewPage and indexed by pager position. The adapter's page
     * count comes from this array's length.
     */
    private String[] titles;
    /**
     * Holds each page's message, indexed like titles and parsed as HTML when the page is built.
     */
    private String[] message;
    /**
     * Holds the icon for each page. Its length decides whether the icon cross-fade and the dot
     * indicator exist at all.
     */
    private int[] icons;
    /**
     * Records the page whose icon is showing. It starts at 0, which matches introIcon1 being
     * created with icons[0].
     */
    private int lastPage = 0;
    /**
     * Set when the VK app's login opens and cleared by its cancel, so that only that cancel opens
     * the web login.
     */
    private boolean vkAppLogin;

    @Override
    public void onConnectApp() {

    }

    @Override
    public void onDisconnectApp() {

    }

    /**
     * Rebuilds the whole view tree and refills the three arrays on each call, then returns the
     * outer ScrollView as the page's root.
     */
    @Override
    public View onViewPage() {

        // Each string is looked up by key with a resource id alongside it, and the order here sets
        // page order.
        titles = new String[]{
                LocaleController.getInstance().getString("intro_title1", R.string.intro_title1),
                LocaleController.getInstance().getString("intro_title2", R.string.intro_title2),
                LocaleController.getInstance().getString("intro_title3", R.string.intro_title3),
                LocaleController.getInstance().getString("intro_title4", R.string.intro_title4)
        };

        message = new String[]{
                LocaleController.getInstance().getString("intro_text1", R.string.intro_text1),
                LocaleController.getInstance().getString("intro_text2", R.string.intro_text2),
                LocaleController.getInstance().getString("intro_text3", R.string.intro_text3),
                LocaleController.getInstance().getString("intro_text4", R.string.intro_text4)
        };

        icons = new int[]{
                R.drawable.intro_icon1,
                R.drawable.intro_icon2,
                R.drawable.intro_icon3,
                R.drawable.intro_icon4
        };

        // Everything below is placed with fixed top margins of up to 406dp, so on short screens
        // the ScrollView lets the user reach the buttons. fillViewport stretches the content to at
        // least the screen height, so the bottom dots still sit at the bottom.
        ScrollView scrollView = new ScrollView(getContext());
        // Padding is added only when a status bar height is known, that is, greater than zero.
        if (UI.statusBarHeight > 0) {
            scrollView.setPadding(0, UI.statusBarHeight, 0, 0);
        }
        scrollView.setFillViewport(true);

        FrameLayout layout = new FrameLayout(getContext());

        scrollView.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        layout.setBackgroundColor(Color.WHITE);

        FrameLayout topLayout = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        // The 120dp loading circle sits in a band starting at 88dp, so it ends at
        // 208dp. Page titles start at 224dp and page text at 266dp, just below it.
        params.topMargin = UI.dp(88);
        layout.addView(topLayout, params);

        // This view is drawn as a 120dp circle behind the icons, and the icons are centred on it.
        View loadingView = new View(getContext());
        loadingView.setBackgroundResource(R.drawable.loading_bg);
        params = new FrameLayout.LayoutParams(UI.dp(120), UI.dp(120));
        params.gravity = Gravity.CENTER;
        topLayout.addView(loadingView, params);

        introIcon1 = new ImageView(getContext());
        introIcon1.setImageResource(icons[0]);
        // Icons are 80dp from Lollipop onward and 24dp on older versions.
        int iconSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iconSize = UI.dp(80);
        } else {
            iconSize = UI.dp(24);
        }
        params = new FrameLayout.LayoutParams(iconSize, iconSize);
        params.gravity = Gravity.CENTER;
        topLayout.addView(introIcon1, params);

        // Second icon slot for the cross-fade. It starts GONE so that only introIcon1 shows at
        // first.
        introIcon2 = new ImageView(getContext());
        introIcon2.setVisibility(View.GONE);
        params = new FrameLayout.LayoutParams(iconSize, iconSize);
        params.gravity = Gravity.CENTER;
        topLayout.addView(introIcon2, params);

        // The pager fills the whole layout and is added after the icon band, so it is drawn over
        // it. Its pages leave the top 224dp empty so the icon still shows through.
        pager = new ViewPager(getContext());
        pager.setAdapter(new IntroAdapter());

        pager.setPageMargin(0);
        // Keeps one page on each side of the current one alive.
        pager.setOffscreenPageLimit(1);
        layout.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Acts once per settled change. For a swipe from page 0 to page 1, SETTLING
                // arrives with the current item at 1 and lastPage at 0, so the icons switch and
                // lastPage becomes 1. The IDLE that follows then finds them equal and does
                // nothing.
                if (icons.length > 1 && (state == ViewPager.SCROLL_STATE_IDLE || state == ViewPager.SCROLL_STATE_SETTLING) && lastPage != pager.getCurrentItem()) {
                    lastPage = pager.getCurrentItem();
                    ImageView from;
                    ImageView to;
                    // Whichever icon is visible now fades out, and the other one takes the new
                    // page's icon.
                    if (introIcon1.getVisibility() == View.VISIBLE) {
                        from = introIcon1;
                        to = introIcon2;
                    } else {
                        from = introIcon2;
                        to = introIcon1;
                    }

                    // Raises the incoming icon so it draws on top while both are fading.
                    to.bringToFront();
                    to.setImageResource(icons[lastPage]);
                    // Drops any fades still running from an earlier switch before the new pair
                    // starts.
                    to.clearAnimation();
                    from.clearAnimation();

                    Animation outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.icon_anim_fade_out);
                    outAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Hides the old icon at the end of its fade. This keeps exactly one
                            // icon VISIBLE, which the next switch relies on to pick from and to.
                            from.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.icon_anim_fade_in);
                    inAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The incoming icon becomes visible only once its fade-in begins.
                            to.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    from.startAnimation(outAnimation);
                    to.startAnimation(inAnimation);
                }
            }
        });

        // The spinner shares the login button's 336dp slot. It stays hidden until onActivityResult
        // receives a token and hides the buttons.
        progressBar = new ProgressBar(getContext());
        progressBar.setVisibility(View.GONE);
        params = new FrameLayout.LayoutParams(UI.dp(34), UI.dp(34));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.setMargins(UI.dp(10), UI.dp(336), UI.dp(10), 0);
        layout.addView(progressBar, params);

        loginButton = new TextView(getContext());
        loginButton.setText(LocaleController.getInstance().getString("login_in_vk", R.string.login_in_vk));
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Expects login_button to be a layer list whose button_bg layer is a GradientDrawable;
        // otherwise these casts throw. Only that layer is tinted with the primary colour, using
        // MULTIPLY.
        LayerDrawable layerDrawable = (LayerDrawable) AppTheme.getDrawable(R.drawable.login_button);
        GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.button_bg);
        gradientDrawable.setColorFilter(AppTheme.colorPrimary(), PorterDuff.Mode.MULTIPLY);
        loginButton.setBackgroundDrawable(layerDrawable);
        loginButton.setTextColor(Color.WHITE);
        loginButton.setGravity(Gravity.CENTER);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the VK app login first with request code 10. If building or starting that
                // intent throws anything, the web login activity is started instead, first through
                // LaunchActivity and then through Helper.
                try {
                    ((LaunchActivity) getActivity()).startActivityForResult(VKApi.getInstance().createVKIntent(false), 10);
                    // Set only after the app intent starts without throwing, so a cancel from the
                    // web login alone never re-opens it.
                    vkAppLogin = true;
                } catch (Throwable e) {
                    try {
                        ((LaunchActivity) getActivity()).startActivityForResult(new Intent(getContext(), VKLoginActivity.class), 10);
                    } catch (Throwable e1) {
                        // Helper's route reports back through this fragment's onActivityResult,
                        // since the fragment is passed in as the callback.
                        Helper.startActivityForResult(new Intent(getContext(), VKLoginActivity.class), LoginFragment.this);
                    }
                }
            }
        });
        loginButton.setPadding(UI.dp(20), UI.dp(12), UI.dp(20), UI.dp(13));
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.setMargins(UI.dp(10), UI.dp(336), UI.dp(10), 0);
        layout.addView(loginButton, params);

        webLoginButton = new TextView(getContext());
        webLoginButton.setText(LocaleController.getInstance().getString("login_web", R.string.login_web));
        webLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        webLoginButton.setTextColor(AppTheme.getTextColor());
        webLoginButton.setGravity(Gravity.CENTER);
        webLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((LaunchActivity) getActivity()).startActivityForResult(new Intent(getContext(), VKLoginActivity.class), 10);
                } catch (Throwable e) {
                    Helper.startActivityForResult(new Intent(getContext(), VKLoginActivity.class), LoginFragment.this);
                }
            }
        });
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // Sits 70dp below the main button's 336dp top margin.
        params.setMargins(UI.dp(10), UI.dp(406), UI.dp(10), 0);
        layout.addView(webLoginButton, params);


        // Dots are created only for more than one page. bottomPages stays null otherwise, and
        // setPrimaryItem checks the same condition before using it.
        if (icons.length > 1) {
            bottomPages = new LinearLayout(getContext());
            bottomPages.setOrientation(LinearLayout.HORIZONTAL);
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.setMargins(0, 0, 0, UI.dp(26));
            layout.addView(bottomPages, params);

            // Adds one 6dp grey dot per icon, with an 8dp gap before every dot except the first.
            for (int a = 0; a < icons.length; a++) {
                FrameLayout frameLayout = new FrameLayout(getContext());
                frameLayout.setBackgroundResource(R.drawable.oval_gray);
                LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(UI.dp(6), UI.dp(6));
                if (a != 0) {
                    dotParams.leftMargin = UI.dp(8);
                }
                bottomPages.addView(frameLayout, dotParams);
            }
        }

        return scrollView;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * On cancel, only a pending VK app login leads anywhere: it opens the web login. A cancelled
     * web login leaves the screen unchanged. On success, nothing happens unless the data carries
     * access_token, so null data or a missing token leaves the buttons in place.
     */
    @Override
    public void onActivityResult(Intent data, boolean cancel) {
        if (cancel) {
            if (vkAppLogin) {
                // The flag is cleared before the web login starts, so cancelling that web login
                // does not start it again.
                vkAppLogin = false;
                Helper.startActivityForResult(new Intent(getContext(), VKLoginActivity.class), LoginFragment.this);
            }
        } else {
            if (data != null && data.hasExtra("access_token")) {

                progressBar.setVisibility(View.VISIBLE);
                progressBar.setIndeterminateDrawable(AppTheme.getDrawable(R.drawable.notification_progress));
                progressBar.setFocusable(false);
                progressBar.setFocusableInTouchMode(false);
                loginButton.setVisibility(View.GONE);
                webLoginButton.setVisibility(View.GONE);

                String accessToken = data.getStringExtra("access_token");
                // user_id falls back to 0 when the extra is absent.
                int userid = data.getIntExtra("user_id", 0);
                VKApi.getInstance().setLogin(accessToken, userid, false);
                init();
            }
        }
    }

    /**
     * Builds the intro pages from titles and message. Each page view is itself the key object that
     * the pager tracks.
     */
    private class IntroAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout frameLayout = new FrameLayout(container.getContext());

            TextView headerTextView = new TextView(container.getContext());
            headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
            headerTextView.setGravity(Gravity.CENTER);
            headerTextView.setTextColor(AppTheme.getTextColor());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The title starts 224dp down, 16dp below the end of the icon band at 208dp. Its left
            // margin is 18dp, while the message uses 16dp.
            layoutParams.setMargins(UI.dp(18), UI.dp(224), UI.dp(16), 0);
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            frameLayout.addView(headerTextView, layoutParams);

            TextView messageTextView = new TextView(container.getContext());
            messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            messageTextView.setGravity(Gravity.CENTER);
            messageTextView.setTextColor(AppTheme.getGrayColor());
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(UI.dp(16), UI.dp(266), UI.dp(16), 0);
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            frameLayout.addView(messageTextView, layoutParams);
            // The page is inserted as the container's first child before its text is set.
            container.addView(frameLayout, 0);

            headerTextView.setText(titles[position]);
            messageTextView.setText(Html.fromHtml(message[position]));

            return frameLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned for this position.
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so a plain equality check is enough to
            // match them.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Keeps no adapter state. Together with the empty restoreState, pages are rebuilt from the
         * arrays each time.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        /**
         * Marks the current page's dot with loading_bg and resets every other dot to oval_gray.
         * For example, at position 2 of 4 only the third dot is highlighted.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (icons.length > 1) {
                int count = bottomPages.getChildCount();
                for (int a = 0; a < count; a++) {
                    View child = bottomPages.getChildAt(a);
                    if (a == position) {
                        child.setBackgroundResource(R.drawable.loading_bg);
                    } else {
                        child.setBackgroundResource(R.drawable.oval_gray);
                    }
                }
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // A null observer is ignored rather than passed to the superclass.
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }
    }
}
