// Stand-in for the HMS audio editor SDK (com.huawei.hms.audioeditor.sdk), which no registry here
// serves. The engine (decoding, time-stretch, pitch shift, MP3 encoding, playback) is not rebuilt;
// the timeline's time runs by android.os.SystemClock, scaled by its asset's speed.
package com.huawei.hms.audioeditor.sdk;

import android.os.SystemClock;

import com.huawei.hms.audioeditor.sdk.asset.HAEAudioAsset;
import com.huawei.hms.audioeditor.sdk.lane.HAEAudioLane;

import java.util.ArrayList;
import java.util.List;

public class HAETimeLine {
    private final List<HAEAudioLane> lanes = new ArrayList<>();
    private long currentTime;
    private long playEnd;
    private long playClock;
    private float playSpeed;
    private boolean playing;

    public HAEAudioLane appendAudioLane() {
        HAEAudioLane lane = new HAEAudioLane();
        lanes.add(lane);
        return lane;
    }

    public long getCurrentTime() {
        if (!playing) {
            return currentTime;
        }
        return Math.min(playEnd, currentTime + (long) ((SystemClock.uptimeMillis() - playClock) * playSpeed));
    }

    public void setCurrentTime(long time) {
        currentTime = time;
        playClock = SystemClock.uptimeMillis();
    }

    public long getEndTime() {
        HAEAudioAsset asset = lastAsset();
        return asset == null ? 0 : asset.getEndTime();
    }

    HAEAudioAsset lastAsset() {
        return lanes.isEmpty() ? null : lanes.get(lanes.size() - 1).lastAsset();
    }

    void play(long start, long end) {
        HAEAudioAsset asset = lastAsset();
        playSpeed = asset == null ? 1f : asset.getSpeed();
        playEnd = end;
        setCurrentTime(start);
        playing = true;
    }

    void pause() {
        currentTime = getCurrentTime();
        playing = false;
    }
}
