/*
 * Singleton for VK API requests. getMyProfile runs users.get on a new thread, takes the first user
 * of the response, and posts it to the main thread. There it is stored in VKApi.user and the
 * drawer's first row is rebound. VKApi.init must have run before the call, and
 * LaunchActivity.instance must have built its drawerAdapter by the time the result is posted.
 */
package misadex.ira.music.api;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import misadex.ira.music.LaunchActivity;
import misadex.ira.music.api.models.VKUser;

/**
 * Calls to VK's API, at the address of the "vk.api" system property when it is set.
 */
public class VKLists {
    private static final VKLists instance = new VKLists();

    public static VKLists getInstance() {
        return instance;
    }

    /**
     * Loads the signed-in user into VKApi.user off the main thread and rebinds the drawer header.
     * An error answer or a failed call leaves the user empty.
     */
    public void getMyProfile() {
        final VKApi api = VKApi.getInstance();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // URL-encoding keeps characters such as & or = in the token from breaking the
                    // query. A null token throws here and is swallowed like any other failure.
                    URL url = new URL(System.getProperty("vk.api", "https://api.vk.com/method/") + "users.get?v=5.56&access_token="
                            + URLEncoder.encode(api.accessToken, "UTF-8"));
                    InputStream in = url.openStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // read returns -1 at the end of the stream, which ends the loop; the whole
                    // body is buffered before parsing.
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    in.close();
                    // An answer without a "response" array, such as an error object, throws
                    // JSONException here, so nothing is posted.
                    JSONObject json = new JSONObject(out.toString("UTF-8")).getJSONArray("response").getJSONObject(0);
                    final VKUser user = new VKUser(json.getInt("id"), json.getString("first_name"), json.getString("last_name"));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Assigned on the main thread, where the header is bound; position 0
                            // is the header row.
                            api.user = user;
                            LaunchActivity.instance.drawerAdapter.notifyItemChanged(0);
                        }
                    });
                } catch (Exception ignore) {
                }
            }
        }).start();
    }
}
