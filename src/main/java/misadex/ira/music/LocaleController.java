/*
 * Process-wide singleton that resolves string resources through Application.context. Only res
 * drives the lookup; key is not used.
 */
package misadex.ira.music;

public class LocaleController {
    private static final LocaleController instance = new LocaleController();

    public static LocaleController getInstance() {
        return instance;
    }

    /**
     * The key names the same string as res.
     */
    public String getString(String key, int res) {
        return Application.context.getString(res);
    }
}
