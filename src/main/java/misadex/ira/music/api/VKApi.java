/*
 * Process-wide holder of the VK login, kept in the private "vk" SharedPreferences file. The
 * constructor loads the token, user id and messages flag, and setLogin updates both the fields and
 * the file. The instance exists only after init, which Application runs in onCreate; getInstance
 * returns null before then.
 */
package misadex.ira.music.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import misadex.ira.music.api.models.VKUser;

/**
 * The stored VK login and the signed-in user.
 */
public class VKApi {
    private static VKApi instance;

    private final SharedPreferences preferences;
    public String accessToken;
    public int userId;
    public boolean isMessages;
    /**
     * Empty until the profile arrives.
     */
    public VKUser user = new VKUser();

    private VKApi(Context context) {
        // Calling init again builds a new object that re-reads this file. The tests use this to
        // check that setLogin persisted its values.
        preferences = context.getSharedPreferences("vk", Context.MODE_PRIVATE);
        accessToken = preferences.getString("access_token", null);
        userId = preferences.getInt("user_id", 0);
        isMessages = preferences.getBoolean("messages", false);
    }

    /**
     * Reads the stored login; Application calls it once at start.
     */
    public static void init(Context context) {
        instance = new VKApi(context);
    }

    public static VKApi getInstance() {
        return instance;
    }

    public boolean isLogin() {
        // Only the token counts: a stored token with userId 0 is still a login.
        return accessToken != null;
    }

    public void setLogin(String accessToken, int userId, boolean messages) {
        this.accessToken = accessToken;
        this.userId = userId;
        isMessages = messages;
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a re-read right after sees the new values.
        preferences.edit().putString("access_token", accessToken).putInt("user_id", userId).putBoolean("messages", messages).apply();
    }

    /**
     * The VK app's login screen; it answers with the "access_token" and "user_id" extras.
     */
    public Intent createVKIntent(boolean messages) {
        Intent intent = new Intent("com.vkontakte.android.action.SDK_AUTH");
        intent.setPackage("com.vkontakte.android");
        intent.putExtra("client_id", "YOUR_VK_APP_ID");
        // The messages scope is added only when messages is true.
        intent.putExtra("scope", messages ? "friends,audio,status,wall,groups,offline,messages" : "friends,audio,status,wall,groups,offline");
        intent.putExtra("version", "5.56");
        intent.putExtra("revoke", false);
        return intent;
    }
}
