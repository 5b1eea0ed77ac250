// Stand-in for the HMS audio editor SDK (com.huawei.hms.audioeditor.sdk), which no registry here
// serves. The engine (decoding, time-stretch, pitch shift, MP3 encoding, playback) is not rebuilt;
// the editor keeps its timeline and exports a copy of the asset's source file.
package com.huawei.hms.audioeditor.sdk;

import android.content.Context;

import com.huawei.hms.audioeditor.sdk.asset.HAEAudioAsset;
import com.huawei.hms.audioeditor.sdk.bean.HAEAudioProperty;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class HuaweiAudioEditor {
    public interface ExportAudioCallback {
        void onCompileProgress(long time, long duration);

        void onCompileFinished();

        void onCompileFailed(int errCode, String errorMsg);
    }

    private HAETimeLine timeLine;
    private ExportAudioCallback exportCallback;

    public static HuaweiAudioEditor create(Context context) {
        return new HuaweiAudioEditor();
    }

    public void initEnvironment() {
        timeLine = new HAETimeLine();
    }

    public HAETimeLine getTimeLine() {
        return timeLine;
    }

    public void playTimeLine(long start, long end) {
        timeLine.play(start, end);
    }

    public void pauseTimeLine() {
        timeLine.pause();
    }

    public void stopEditor() {
        timeLine.pause();
    }

    public void setExportAudioCallback(ExportAudioCallback callback) {
        exportCallback = callback;
    }

    /**
     * The property is ignored in this stub, so the output keeps the source file's format; the SDK
     * instead encodes the export to the encode format, sample rate and channels that the property
     * sets.
     */
    public void exportAudio(HAEAudioProperty property, String outPath) {
        HAEAudioAsset asset = timeLine.lastAsset();
        if (asset == null) {
            exportCallback.onCompileFailed(1, "no audio asset");
            return;
        }
        long duration = timeLine.getEndTime();
        try (InputStream in = new FileInputStream(asset.getPath()); OutputStream out = new FileOutputStream(outPath)) {
            long total = in.available(), done = 0;
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                done += n;
                exportCallback.onCompileProgress(duration * done / Math.max(total, 1), duration);
            }
        } catch (Exception e) {
            exportCallback.onCompileFailed(2, e.getMessage());
            return;
        }
        exportCallback.onCompileFinished();
    }
}
