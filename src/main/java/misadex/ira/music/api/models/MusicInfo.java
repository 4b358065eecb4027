/*
 * Builds a size record for an audio item, either from a local file's length or from a HEAD
 * request's Content-Length. itemId is carried along unchanged.
 */
package misadex.ira.music.api.models;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The size in bytes of the audio that itemId names.
 */
public class MusicInfo {
    public long size;
    public String itemId;

    public MusicInfo(long size, String itemId) {
        this.size = size;
        this.itemId = itemId;
    }

    /**
     * File.length returns 0 for a missing file, so that case gives size 0 instead of an error.
     */
    public static MusicInfo getFileInfo(File file, String itemId) {
        return new MusicInfo(file.length(), itemId);
    }

    /**
     * Asks the server for the Content-Length with a HEAD request.
     */
    public static MusicInfo getUrlInfo(String url, String itemId) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("HEAD");
            // Any status other than 200, such as 404, becomes an IOException whose message carries
            // the code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // getContentLength returns -1 when the header is absent or does not fit an int, and
            // that -1 is kept as the size.
            return new MusicInfo(connection.getContentLength(), itemId);
        } finally {
            // Runs on both the success path and the exception path.
            connection.disconnect();
        }
    }
}
