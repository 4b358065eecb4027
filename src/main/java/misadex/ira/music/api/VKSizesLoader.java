/*
 * Shows an audio item's bitrate in a pair of text views, fetching the item's info off the UI
 * thread when it isn't cached. display tags both views with the item id, then either fills them
 * from the shared cache or submits a MusicInfoLoader to a five-thread pool. The loader caches its
 * result, even null, and posts a SizeDisplayer to the handler, which writes only if the views
 * still carry that id.
 */
package misadex.ira.music.api;

import android.os.Handler;
import android.widget.TextView;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import misadex.ira.music.Helper;
import misadex.ira.music.api.models.MusicInfo;
import misadex.ira.music.api.models.VKAudio;

public class VKSizesLoader {
  /**
   * Static, so the cache is shared by all loader instances. Synchronized, as the pool threads
   * write it while the UI thread reads it; it keeps the null results of failed lookups.
   */
  private static Map<String, MusicInfo> infos = Collections.synchronizedMap(new HashMap<String, MusicInfo>());

  private ExecutorService executorService;

  private Handler handler;

  /**
   * new Handler() binds to the calling thread's looper, so the loader must be built on the UI
   * thread for SizeDisplayer to run there.
   */
  public VKSizesLoader() {
    try {
      handler = new Handler();
      executorService = Executors.newFixedThreadPool(5);
    } catch (Throwable e) {
    }
  }

  public void display (VKAudio audioVK, TextView size, TextView bitrate) {
    String itemId = audioVK.getItemId();

    // The tags let SizeDisplayer tell whether these views were rebound to another item before its
    // result arrives.
    size.setTag(itemId);
    bitrate.setTag(itemId);



    MusicInfo musicInfo = infos.get(itemId);

    // A cached null also lands here; the queued loader then finds the key present and posts null,
    // which changes nothing.
    if (musicInfo == null) {
      size.setText("");
      bitrate.setText("");
      queueSize(audioVK, size, bitrate);
    } else {
      // Bitrate shows only for sizes above 100 bytes; the size view is cleared either way.
      if(musicInfo.size > 100L) {
        size.setText("");
        bitrate.setText(Helper.bitrate(audioVK.duration, musicInfo.size) + " kbps");
      } else {
        size.setText("");
        bitrate.setText("");
      }
    }
  }

  private void queueSize(VKAudio audioVK, TextView size, TextView bitrate) {
    AudioToLoad audioToLoad = new AudioToLoad(audioVK, size, bitrate);
    executorService.submit(new MusicInfoLoader(audioToLoad));
  }

  private MusicInfo getMusicInfo(VKAudio audioVK) {
    MusicInfo audioInfo = infos.get(audioVK.getItemId());

    // Any failure reading the file or URL yields null rather than an exception.
    if (audioInfo == null) {
      try {
        if(audioVK.isFile()) {
          audioInfo = MusicInfo.getFileInfo(new File(audioVK.file), audioVK.getItemId());
        } else {
          audioInfo = MusicInfo.getUrlInfo(audioVK.url, audioVK.getItemId());
        }
      } catch (Throwable ignore) {
        audioInfo = null;
      }
    }

    return audioInfo;
  }

  /** Объект для загрузки инфы биреринта размера файла, url и тектовых полей*/
  private class AudioToLoad {
    public VKAudio audioVK;
    public TextView size;
    public TextView bitrate;

    public AudioToLoad(VKAudio audioVK, TextView size, TextView bitrate) {
      this.audioVK = audioVK;
      this.size = size;
      this.bitrate = bitrate;
    }
  }

  /** Класс для фоновой загрузки информации об аудио (размер файла) и её кэширования */
  class MusicInfoLoader implements Runnable {
    AudioToLoad audioToLoad;

    MusicInfoLoader(AudioToLoad audioToLoad) {
      this.audioToLoad = audioToLoad;
    }

    @Override
    public void run() {
      try {
        // An earlier task for the same id may have filled the cache after display checked it, so
        // this skips a second fetch.
        if (infos.containsKey(audioToLoad.audioVK.getItemId())) {
          handler.post(new SizeDisplayer(infos.get(audioToLoad.audioVK.getItemId()), audioToLoad));
        } else {
          final MusicInfo musicInfo = getMusicInfo(audioToLoad.audioVK);
          infos.put(audioToLoad.audioVK.getItemId(), musicInfo);
          handler.post(new SizeDisplayer(musicInfo, audioToLoad));
        }
      } catch (Throwable th) {
        th.printStackTrace();
      }
    }
  }

  /** Класс, который отображает битрейт по загруженной информации об аудио */
  class SizeDisplayer implements Runnable {
    MusicInfo musicInfo;
    AudioToLoad audioToLoad;

    public SizeDisplayer(MusicInfo musicInfo, AudioToLoad audioToLoad) {
      this.musicInfo = musicInfo;
      this.audioToLoad = audioToLoad;
    }

    @Override
    public void run() {
      // Checking only the size view's tag suffices, as display always sets both tags to the same
      // id.
      if (musicInfo != null && audioToLoad.size.getTag().equals(musicInfo.itemId)) {
        if(musicInfo.size > 100L) {
          audioToLoad.size.setText("");
          audioToLoad.bitrate.setText(Helper.bitrate(audioToLoad.audioVK.duration, musicInfo.size) + " kbps");
        } else {
          audioToLoad.size.setText("");
          audioToLoad.bitrate.setText("");
        }
      }
    }
  }
}
