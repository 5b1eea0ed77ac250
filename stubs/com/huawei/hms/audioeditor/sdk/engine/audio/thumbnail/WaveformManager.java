// Stand-in for the HMS audio editor SDK (com.huawei.hms.audioeditor.sdk), which no registry here
// serves. The engine (decoding, time-stretch, pitch shift, MP3 encoding, playback) is not rebuilt;
// it reads each path and reports progress; the caller's callback counts the latch down.
package com.huawei.hms.audioeditor.sdk.engine.audio.thumbnail;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class WaveformManager {
    private static final WaveformManager INSTANCE = new WaveformManager();

    public static WaveformManager getInstance() {
        return INSTANCE;
    }

    /** Reports onProgress up to 100 once every path is read; an unreadable path stops it short. */
    public void generateWaveThumbnailCache(List<String> paths, CountDownLatch latch, IWaveFormCallback callback) {
        for (int i = 0; i < paths.size(); i++) {
            try {
                Files.readAllBytes(new File(paths.get(i)).toPath());
            } catch (Exception e) {
                return;
            }
            callback.onProgress((i + 1) * 100 / paths.size());
        }
    }
}
