/*
 * Robolectric tests for BanzouFragment, covering loading by picker and by url argument, speed,
 * pitch and trim with undo and redo, playback with scrubbing, and export. Each test writes small
 * WAV files into a temporary folder and registers their duration by path with
 * ShadowMediaMetadataRetriever. Private state is read by reflection through field. Background work
 * is awaited with waitUntil, and main-looper work is run with idle.
 */
package com.gallabex.muban.page1.ui.theme

import android.app.Activity
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.gallabex.yinpinbiansu.MainActivity
import com.gallabex.yinpinbiansu.R
import com.gallabex.yinpinbiansu.launchAgreed
import com.gallabex.yinpinbiansu.nav
import com.gallabex.yinpinbiansu.page
import com.gallabex.yinpinbiansu.waitUntil
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.slider.RangeSlider
import com.google.android.material.slider.Slider
import com.huawei.hms.audioeditor.sdk.HAETimeLine
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import kotlin.math.pow

@RunWith(RobolectricTestRunner::class)
class BanzouFragmentTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var activity: MainActivity
    private lateinit var fragment: BanzouFragment

    /** 2 s of 8 kHz mono 16-bit WAV, loud first half, quiet second; the host reports its duration. */
    private fun wav(name: String = "a.wav"): File {
        // n = 2 s × 8000 samples per second = 16000 samples, each 2 bytes, after the 44-byte
        // header.
        val n = 16000
        val b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN)
        // The RIFF size 36 + 2n is the file length minus 8. The fmt chunk describes PCM, mono,
        // 8000 Hz, 16000 bytes per second, block align 2, 16 bits.
        b.put("RIFF".toByteArray()).putInt(36 + 2 * n).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(8000).putInt(16000).putShort(2).putShort(16).put("data".toByteArray()).putInt(2 * n)
        // Samples alternate in sign at amplitude 30000 for the first 8000 and 10000 for the rest,
        // so the quiet half is a third as loud.
        for (i in 0 until n) b.putShort(((if (i < n / 2) 30000 else 10000) * (1 - 2 * (i % 2))).toShort())
        // newFile throws on a name already used in this test's folder, which is why wav takes a
        // name parameter.
        return tmp.newFile(name).apply { writeBytes(b.array()); registerDuration(this) }
    }

    private fun registerDuration(f: File) =
        ShadowMediaMetadataRetriever.addMetadata(f.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000")

    /**
     * Launches a new activity on every call, replacing both activity and fragment. With a
     * non-empty url it returns only once the file info panel shows, meaning the load has finished.
     */
    private fun open(url: String) {
        activity = launchAgreed()
        activity.nav().navigate(R.id.banzouFragment, Bundle().apply { putString("url", url) })
        idle(0)
        fragment = activity.page() as BanzouFragment
        if (url.isNotEmpty()) waitUntil { shown(R.id.fileInfoPanel) }
    }

    /**
     * Runs every main-looper task due within the next ms milliseconds; the tests give each slider
     * change 400 ms before reading its effect.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun <T : View> v(id: Int): T = fragment.requireView().findViewById(id)
    private fun shown(id: Int) = v<View>(id).visibility == View.VISIBLE
    private fun text(id: Int) = v<TextView>(id).text.toString()
    private fun click(id: Int) = v<View>(id).performClick()
    /**
     * Looks the field up on each class up the chain. If no class declares name, c becomes null and
     * the next lookup throws NullPointerException.
     */
    private fun Any.field(name: String): Any? {
        var c: Class<*> = javaClass
        while (true) try {
            return c.getDeclaredField(name).apply { isAccessible = true }.get(this)
        } catch (e: NoSuchFieldException) {
            c = c.superclass
        }
    }
    private val asset get() = fragment.field("mAudioAsset")!!
    /** The asset's in and out points (ms of the source) and its end on the timeline. */
    private fun clip() = listOf("c", "d", "endTime").map { asset.field(it) }
    private fun icon() = shadowOf(v<FloatingActionButton>(R.id.btnPlayMain).drawable).createdFromResId

    private fun checkLoaded() {
        // wav() is 32044 bytes, about 0.03 MB, which shows with one decimal as "0.0 MB"; 2000 ms
        // shows as 00:02.
        assertEquals("0.0 MB", text(R.id.fileSizeBadge))
        assertEquals("00:00 / 00:02", text(R.id.timelineDuration))
        assertTrue(listOf(R.id.speedSlider, R.id.pitchSlider, R.id.trimRangeSlider, R.id.btnPlayMain, R.id.btnExport)
            .all { v<View>(it).isEnabled })
        // From the volume data: the loud half at the top of the band, the quiet half a third of it.
        val peaks = v<View>(R.id.waveformView).field("peaks") as FloatArray
        assertEquals(0.85f, peaks[0], 1e-4f)
        assertEquals(1 / 3f, peaks[99], 0.01f)
    }

    /**
     * Feeds RESULT_OK, with uri as the data, back for the intent that the placeholder click
     * started.
     */
    private fun pick(uri: Uri) {
        click(R.id.importPlaceholder)
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun loadsByPickerAndByUrl() {
        open("")
        assertTrue(shown(R.id.importPlaceholder) && !shown(R.id.fileInfoPanel))
        assertFalse(v<View>(R.id.speedSlider).isEnabled || shown(R.id.processingLoader))
        // Nothing serves this content URI, so reading it fails and the fragment shows its import
        // error toast.
        pick(Uri.parse("content://nobody.example/a.wav"))
        waitUntil { ShadowToast.getTextOfLatestToast() == "导入音频文件流出错，请重试" }

        pick(Uri.fromFile(wav()))
        // The pick is copied into the cache under a new name before the editor opens it (on the
        // main looper, which this loop does not run); the host reports that copy's duration.
        val copy = (1..2000).firstNotNullOf {
            Thread.sleep(5)
            activity.cacheDir.listFiles()!!.firstOrNull { it.name.startsWith("audio_temp_") }
        }
        // The copy has a new path, so without this the shadow retriever would hold no duration for
        // it.
        registerDuration(copy)
        waitUntil { shown(R.id.fileInfoPanel) }
        assertEquals(copy.name, text(R.id.audioFileName))
        checkLoaded()

        open(wav("b.wav").path)
        assertEquals("b.wav", text(R.id.audioFileName))
        checkLoaded()
    }

    @Test
    fun speedPitchTrimUndoRedo() {
        open(wav().path)
        v<Slider>(R.id.speedSlider).value = 1.5f
        idle(400)
        v<Slider>(R.id.pitchSlider).value = 7f
        idle(400)
        assertEquals("1.5x", text(R.id.speedValueText))
        assertEquals("+7 半音", text(R.id.pitchValueText))
        assertEquals(1.5f, asset.field("speed"))
        // +7 semitones is the factor 2^(7/12), about 1.498.
        assertEquals(2.0.pow(7 / 12.0).toFloat(), asset.field("pitch") as Float, 1e-4f)

        val trim = v<RangeSlider>(R.id.trimRangeSlider)
        // 50..60 % of 2000 ms keeps only 200 ms, which is below the 0.5 s minimum, so the trim is
        // refused.
        trim.values = listOf(50f, 60f)
        click(R.id.btnTrim)
        assertEquals("剪切保留区间不能少于 0.5 秒", ShadowToast.getTextOfLatestToast())
        trim.values = listOf(25f, 75f)
        click(R.id.btnTrim)
        idle(500)
        assertEquals("裁剪成功", ShadowToast.getTextOfLatestToast())
        assertEquals(500L to 1500L, asset.field("c") to asset.field("d"))
        // The range and duration now count from the trimmed clip, where 1000 ms shows as 00:01.
        assertEquals("00:00 - 00:01", text(R.id.trimRangeText))
        assertEquals("00:00 / 00:01", text(R.id.timelineDuration))
        assertEquals(listOf(0f, 100f), trim.values)

        click(R.id.btnUndo)
        assertEquals("00:00 / 00:02", text(R.id.timelineDuration))
        assertEquals(listOf(0L, 2000L, 2000L), clip())
        click(R.id.btnUndo)
        assertEquals("0 半音", text(R.id.pitchValueText))
        assertEquals(1f, asset.field("pitch"))
        click(R.id.btnUndo)
        idle(400)
        assertEquals("1.0x", text(R.id.speedValueText))
        assertEquals(1f, asset.field("speed"))
        assertTrue(!v<View>(R.id.btnUndo).isEnabled && v<View>(R.id.btnRedo).isEnabled)

        repeat(3) { click(R.id.btnRedo); idle(400) }
        assertEquals("1.5x", text(R.id.speedValueText))
        assertEquals("+7 半音", text(R.id.pitchValueText))
        assertEquals("00:00 / 00:01", text(R.id.timelineDuration))
        assertTrue(v<View>(R.id.btnUndo).isEnabled && !v<View>(R.id.btnRedo).isEnabled)
        // endTime 1000 = 1500 − 500, the kept source length; the 1.5x speed does not shorten it.
        assertEquals(listOf(500L, 1500L, 1000L), clip())

        // A second trim cuts inside the first: 50..100 % of source 500..1500.
        trim.values = listOf(50f, 100f)
        click(R.id.btnTrim)
        idle(500)
        // The new in point is 500 + 50 % × 1000 = 1000, the out point stays 1500, and endTime is
        // the new length, 500.
        assertEquals(listOf(1000L, 1500L, 500L), clip())

        // Handles at 8.3 % of 500 ms give 41 ms, which reads back from the slider as 40 ms.
        trim.values = listOf(8.3f, 100f)
        // With the handles still at 8.3 %, pitch goes to 0 and then to 5, and a single undo must
        // still leave a step to redo.
        v<Slider>(R.id.pitchSlider).value = 0f
        idle(400)
        v<Slider>(R.id.pitchSlider).value = 5f
        idle(400)
        click(R.id.btnUndo)
        idle(400)
        assertTrue(v<View>(R.id.btnRedo).isEnabled)

        // A file whose length reads as 0 keeps the full trim range through an undo.
        val silent = tmp.newFile("silent.wav")
        ShadowMediaMetadataRetriever.addMetadata(silent.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "0")
        open(silent.path)
        v<Slider>(R.id.speedSlider).value = 1.5f
        idle(400)
        click(R.id.btnUndo)
        assertEquals(listOf(0f, 100f), v<RangeSlider>(R.id.trimRangeSlider).values)
    }

    @Test
    fun playPauseAndScrub() {
        open(wav().path)
        click(R.id.btnPlayMain)
        assertEquals(R.drawable.ic_pause, icon())
        waitUntil { text(R.id.timeLabel) == "00:01.5" }
        click(R.id.btnPlayMain)
        assertEquals(R.drawable.ic_play, icon())
        // Another 300 ms of looper time after pausing must leave the label where playback stopped.
        idle(300)
        assertEquals("00:01.5", text(R.id.timeLabel))

        val wave = v<View>(R.id.waveformView)
        val t = SystemClock.uptimeMillis()
        // The view reports 0.25 to its scrub listener, and the fragment seeks to 0.25 × 2000 = 500
        // ms, as both the label and the timeline's currentTime show.
        wave.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wave.width / 4f, 10f, 0))
        assertEquals("00:00.5", text(R.id.timeLabel))
        assertEquals(500L, (fragment.field("mTimeLine") as HAETimeLine).currentTime)
    }

    @Test
    fun exportsCopyAndReportsFailure() {
        val src = wav()
        open(src.path)
        click(R.id.btnExport)
        waitUntil { text(R.id.exportPercentText) == "100%" }
        assertTrue(shown(R.id.exportOverlay))
        waitUntil { !shown(R.id.exportOverlay) }
        // Output lands in the public Music directory under AudioStudio; single() also checks that
        // it holds exactly one file.
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "AudioStudio")
        val out = dir.listFiles()!!.single()
        assertArrayEquals(src.readBytes(), out.readBytes())
        assertTrue(ShadowToast.getTextOfLatestToast().let { it.startsWith("导出成功") && it.endsWith("AudioStudio//${out.name}") })

        // With the source deleted, the next export fails with a failure toast and no overlay.
        src.delete()
        click(R.id.btnExport)
        waitUntil { ShadowToast.getTextOfLatestToast().startsWith("导出失败") }
        assertFalse(shown(R.id.exportOverlay))
    }
}
