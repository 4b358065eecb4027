/*
 * Robolectric tests of VKSizesLoader, which fills a size TextView and a bitrate TextView for a
 * VKAudio in the background. A local HTTP server answers every request with Content-Length 320000
 * and no body: status 200 for paths ending in .mp3, 404 otherwise. Every audio lasts 10 s, so the
 * expected bitrates follow size*8/1000/10.
 */
package misadex.ira.music.api;

import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;

import misadex.ira.music.api.models.VKAudio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VKSizesLoaderTest {
    private HttpServer server;
    private final VKSizesLoader loader = new VKSizesLoader();
    private final TextView size = new TextView(RuntimeEnvironment.getApplication());
    private final TextView bitrate = new TextView(RuntimeEnvironment.getApplication());

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().endsWith(".mp3");
            exchange.getResponseHeaders().set("Content-Length", "320000");
            // A length of -1 sends no body, which suits a HEAD request.
            exchange.sendResponseHeaders(found ? 200 : 404, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private VKAudio audio(String url, String file) {
        VKAudio audio = new VKAudio();
        audio.duration = 10;
        audio.url = url;
        audio.file = file;
        return audio;
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private String file(int bytes) throws Exception {
        File file = File.createTempFile("audio", ".mp3");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A zero-filled file whose length is the size under test.
            out.write(new byte[bytes]);
        }
        return file.getPath();
    }

    /** Shows audio and waits until its lookup has been cached and shown. */
    private String show(VKAudio audio) throws Exception {
        loader.display(audio, size, bitrate);
        // "-" marks the wait: the loop runs until the loader's posted result replaces it, for at
        // most 100 passes of 20 ms.
        bitrate.setText("-");
        for (int i = 0; i < 100 && bitrate.getText().toString().equals("-"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        loader.display(audio, size, bitrate);
        assertEquals("", size.getText().toString());
        return bitrate.getText().toString();
    }

    @Test
    public void showsTheBitrateOfAFileOrAUrl() throws Exception {
        // The file wins over the URL, so 250000 bytes give 200 kbps. The URL alone gives
        // 320000*8/1000/10 = 256.
        assertEquals("200 kbps", show(audio(url("/a.mp3"), file(250000))));
        assertEquals("256 kbps", show(audio(url("/b.mp3"), null)));
    }

    @Test
    public void smallOrUnknownSizesShowNothing() throws Exception {
        // 100 bytes give 100*8/1000 = 0 in integer division, and the 404 yields no size, so both
        // show "".
        assertEquals("", show(audio(null, file(100))));
        assertEquals("", show(audio(url("/missing"), null)));
    }

    @Test
    public void aViewShowingAnotherItemIsNotOverwritten() throws Exception {
        // Starts a URL lookup for another item on the same views, then shows a 200000-byte file at
        // 160 kbps. Waiting 300 ms lets the URL lookup finish, and its 256 must not replace the
        // 160.
        loader.display(audio(url("/c.mp3"), null), size, bitrate);
        assertEquals("160 kbps", show(audio(null, file(200000))));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("160 kbps", bitrate.getText().toString());
    }
}
