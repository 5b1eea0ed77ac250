// Stand-in for the HMS audio editor SDK (com.huawei.hms.audioeditor.sdk), which no registry here
// serves. The engine (decoding, time-stretch, pitch shift, MP3 encoding, playback) is not rebuilt;
// the asset keeps its speed and pitch and computes its volume from the file's PCM samples.
package com.huawei.hms.audioeditor.sdk.asset;

import com.huawei.hms.audioeditor.sdk.bean.HAEAudioVolumeObject;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CopyOnWriteArrayList;

public class HAEAudioAsset extends HAEAsset {
    private final String path;
    private final long duration;
    private float speed = 1f;
    private float pitch = 1f;
    private final CopyOnWriteArrayList<HAEAudioVolumeObject> audioList = new CopyOnWriteArrayList<>();

    public HAEAudioAsset(int index, String path, long startTime, long duration) {
        super(index, startTime, startTime + duration);
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }

    public CopyOnWriteArrayList<HAEAudioVolumeObject> getAudioList() {
        return audioList;
    }

    /** One volume object (peak of |sample| / 32768) per slice of intervalLevel x 10 ms over start..end. */
    public void updateVolumeObjects(String key, int intervalLevel, long start, long end, HAEAudioVolumeCallback callback) {
        byte[] wav;
        try {
            wav = Files.readAllBytes(new File(path).toPath());
        } catch (Exception e) {
            callback.onAudioFail(1, e.getMessage());
            return;
        }
        // 16-bit little-endian PCM after a 44-byte WAV header, spread over the asset's duration.
        int samples = Math.max(wav.length - 44, 0) / 2;
        long sliceMs = 10L * intervalLevel;
        audioList.clear();
        for (long t = start; t < end && duration > 0; t += sliceMs) {
            int from = (int) (samples * t / duration), to = (int) Math.min(samples, samples * (t + sliceMs) / duration);
            int peak = 0;
            for (int i = from; i < to; i++) {
                peak = Math.max(peak, Math.abs((short) ((wav[44 + 2 * i] & 0xff) | (wav[45 + 2 * i] << 8))));
            }
            audioList.add(new HAEAudioVolumeObject(peak / 32768f));
        }
        callback.onAudioEnd();
    }
}
