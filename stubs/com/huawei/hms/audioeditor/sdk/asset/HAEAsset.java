// Stand-in for the HMS audio editor SDK (com.huawei.hms.audioeditor.sdk), which no registry here
// serves. The engine (decoding, time-stretch, pitch shift, MP3 encoding, playback) is not rebuilt;
// an asset keeps its place on the timeline and its trim points.
package com.huawei.hms.audioeditor.sdk.asset;

public class HAEAsset {
    // Trim in and out points (ms of the source); BanzouFragment sets them by reflection.
    private long c;
    private long d;
    private final int index;
    private long startTime;
    private long endTime;

    protected HAEAsset(int index, long startTime, long endTime) {
        this.index = index;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public int getIndex() {
        return index;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
