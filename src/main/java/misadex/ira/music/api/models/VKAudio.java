/*
 * Audio item model. Its identity is the local file path when one is set, otherwise its URL, so the
 * file wins when both are present.
 */
package misadex.ira.music.api.models;

public class VKAudio {
    /**
     * Seconds.
     */
    public int duration;
    public String url;
    /**
     * The local file's path, or null.
     */
    public String file;

    public boolean isFile() {
        return file != null;
    }

    public String getItemId() {
        return isFile() ? file : url;
    }
}
