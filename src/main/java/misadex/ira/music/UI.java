/*
 * Shared screen metrics. dp converts density-independent units to pixels and rounds up, so 15 dp
 * at density 1.5 gives ceil(22.5) = 23 px.
 */
package misadex.ira.music;

public class UI {
    /**
     * The system status bar height in px, set by Application; 0 while unknown.
     */
    public static int statusBarHeight;

    public static int dp(float value) {
        return (int) Math.ceil(Application.context.getResources().getDisplayMetrics().density * value);
    }
}
