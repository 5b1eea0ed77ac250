// Stand-in for the HMS audio editor SDK (com.huawei.hms.audioeditor.sdk), which no registry here
// serves. The engine (decoding, time-stretch, pitch shift, MP3 encoding, playback) is not rebuilt;
// one slice of an asset's volume, in the list of HAEAudioAsset.getAudioList().
package com.huawei.hms.audioeditor.sdk.bean;

public class HAEAudioVolumeObject {
    private final float volume;

    public HAEAudioVolumeObject(float volume) {
        this.volume = volume;
    }
}
