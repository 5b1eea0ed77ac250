// Stand-in for the HMS audio editor SDK (com.huawei.hms.audioeditor.sdk), which no registry here
// serves. The engine (decoding, time-stretch, pitch shift, MP3 encoding, playback) is not rebuilt;
// WaveformManager reports through it how far the paths have been read.
package com.huawei.hms.audioeditor.sdk.engine.audio.thumbnail;

public interface IWaveFormCallback {
    void onProgress(int progress);
}
