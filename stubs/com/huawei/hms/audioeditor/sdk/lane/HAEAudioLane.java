// Stand-in for the HMS audio editor SDK (com.huawei.hms.audioeditor.sdk), which no registry here
// serves. The engine (decoding, time-stretch, pitch shift, MP3 encoding, playback) is not rebuilt;
// a lane holds the assets appended to it; their duration is read with MediaMetadataRetriever.
package com.huawei.hms.audioeditor.sdk.lane;

import android.media.MediaMetadataRetriever;

import com.huawei.hms.audioeditor.sdk.asset.HAEAudioAsset;

import java.util.ArrayList;
import java.util.List;

public class HAEAudioLane {
    private final List<HAEAudioAsset> assets = new ArrayList<>();

    /** Returns null when the file's duration can't be read. */
    public HAEAudioAsset appendAudioAsset(String path, long startTime) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            HAEAudioAsset asset = new HAEAudioAsset(assets.size(), path, startTime, duration);
            assets.add(asset);
            return asset;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public boolean changeAssetSpeed(int index, float speed, float pitch) {
        if (index < 0 || index >= assets.size()) {
            return false;
        }
        assets.get(index).setSpeed(speed, pitch);
        return true;
    }

    public HAEAudioAsset lastAsset() {
        return assets.isEmpty() ? null : assets.get(assets.size() - 1);
    }
}
