/*
 * Base for the fragments LaunchActivity shows. onCreateView ignores the inflater and container and
 * returns whatever onViewPage builds. init() must only be called while the fragment is attached to
 * a LaunchActivity, or the cast fails.
 */
package misadex.ira.music.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import misadex.ira.music.LaunchActivity;

/**
 * A page of LaunchActivity whose view is built in code by onViewPage.
 */
public abstract class FragmentBase extends Fragment {
    public abstract void onConnectApp();

    public abstract void onDisconnectApp();

    public abstract View onViewPage();

    /**
     * True when the page handled back itself.
     */
    public abstract boolean onBackPressed();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onViewPage();
    }

    /**
     * Opens the main screen.
     */
    public void init() {
        ((LaunchActivity) getActivity()).init();
    }
}
