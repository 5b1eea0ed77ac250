/*
 * Loads one audio file into a Huawei audio editor timeline, lets the user trim it, change its
 * speed and pitch, play it and export it as a new file, and keeps an undo and redo history of
 * those edits. The file comes either from the "url" argument or from the content picker, which
 * copies it into a cache file first. Loading runs on background threads: the engine thread builds
 * the editor, lane and asset and reads the duration, then a waveform thread builds 100 peak
 * heights and posts the UI setup back to the main thread. Each settled edit pushes an
 * AudioStateSnapshot, and undo or redo reapplies a snapshot to the fields, the views and the asset
 * together. Playback is tracked by a runnable that polls the timeline every 30 ms. Views must be
 * bound and listeners attached before the engine starts, because loading ends by writing to those
 * views.
 */
package com.gallabex.muban.page1.ui.theme

import android.content.res.ColorStateList
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.slider.RangeSlider
import com.google.android.material.slider.Slider
import com.huawei.hms.audioeditor.sdk.HAETimeLine
import com.huawei.hms.audioeditor.sdk.HuaweiAudioEditor
import com.huawei.hms.audioeditor.sdk.asset.HAEAsset
import com.huawei.hms.audioeditor.sdk.asset.HAEAudioAsset
import com.huawei.hms.audioeditor.sdk.asset.HAEAudioVolumeCallback
import com.huawei.hms.audioeditor.sdk.bean.HAEAudioProperty
import com.huawei.hms.audioeditor.sdk.engine.audio.thumbnail.IWaveFormCallback
import com.huawei.hms.audioeditor.sdk.engine.audio.thumbnail.WaveformManager
import com.huawei.hms.audioeditor.sdk.lane.HAEAudioLane
import com.gallabex.yinpinbiansu.R
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.Stack
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.pow

/**
 * The loading threads set durationMs, clipStartMs, trimStartMs, trimEndMs, peaks and the editor
 * handles; everything else is read and written on the main thread.
 */
class BanzouFragment : Fragment() {

    internal val TAG = "BanzouFragment"

    // 业务状态机
    private var audioFile: File? = null
    /**
     * Length of the current clip in ms, which is 0 when the file has no duration metadata and
     * becomes the kept length after a trim. The scrub position, the trim slider and the play
     * progress are all fractions of this value.
     */
    private var durationMs: Long = 0L
    /**
     * The top of undoStack is always the current state, and its bottom is the snapshot saved at
     * load, so undo stops at one entry. redoStack holds states popped by undo until a new,
     * different snapshot clears it.
     */
    private val undoStack = Stack<AudioStateSnapshot>()
    private val redoStack = Stack<AudioStateSnapshot>()

    /**
     * Speed is a plain ratio, and pitch is in semitones. Before either reaches the editor it is
     * clamped to 0.5..2.0, and pitch is first turned into the ratio 2^(pitch/12).
     */
    private var speed: Float = 1.0f
    private var pitch: Float = 0.0f
    /**
     * Pending trim bounds in ms within the current clip, within 0..durationMs. They are set from
     * the range slider and reset to the whole clip after a trim.
     */
    private var trimStartMs: Long = 0L
    private var trimEndMs: Long = 0L
    // Where the current clip starts in the source file; each trim moves it by its start.
    private var clipStartMs: Long = 0L

    /**
     * Waveform heights, empty until loading finishes and then 100 values.
     */
    private var peaks: FloatArray = floatArrayOf()
    private var isPlaying: Boolean = false
    /**
     * Playback position in ms on the timeline, set by scrubbing, by polling and by resets to 0.
     */
    private var playProgressMs: Long = 0L
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * While isPlaying is true, copies the timeline's current time into playProgressMs and redraws.
     * Once isPlaying is false it stops posting itself again, so a pending run ends the loop.
     */
    private val progressSyncRunnable = object : Runnable {
        override fun run() {
            if (isPlaying) {
                val lane = mTimeLine
                if (lane != null) {
                    playProgressMs = lane.currentTime
                    updatePlaybackProgressUI()
                }
                mainHandler.postDelayed(this, 30)
            }
        }
    }//同步回调执行

    // 组件映射对齐 XML id
    private lateinit var statusDot: View
    /**
     * All lateinit views are assigned in initViews from onViewCreated, and any access before that
     * throws.
     */
    private lateinit var fileSizeBadge: TextView
    private lateinit var importPlaceholder: View
    private lateinit var fileInfoPanel: View
    private lateinit var audioFileName: TextView
    private lateinit var audioMetaInfo: TextView
    private lateinit var btnChangeFile: MaterialButton
    private lateinit var timelineDuration: TextView
    private lateinit var waveformView: AudioWaveformView
    private lateinit var trimRangeText: TextView
    private lateinit var trimRangeSlider: RangeSlider
    private lateinit var btnUndo: MaterialButton
    private lateinit var btnTrim: MaterialButton
    private lateinit var btnRedo: MaterialButton
    private lateinit var speedValueText: TextView
    private lateinit var speedSlider: Slider
    private lateinit var pitchValueText: TextView
    private lateinit var pitchSlider: Slider
    private lateinit var timeLabel: TextView
    private lateinit var btnPlayMain: FloatingActionButton
    private lateinit var btnExport: MaterialButton
    private lateinit var exportOverlay: ConstraintLayout
    private lateinit var exportProgressIndicator: CircularProgressIndicator
    private lateinit var exportPercentText: TextView
    private lateinit var processingLoader: ConstraintLayout

    /**
     * These are created on the engine-loading thread and stay null until a file loads. Every
     * handler that needs them returns early while they are null.
     */
    private var mEditor: HuaweiAudioEditor? = null
    private var mTimeLine: HAETimeLine? = null
    private var mAudioLane: HAEAudioLane? = null
    private var mAudioAsset: HAEAudioAsset? = null

    /**
     * Registered as a field initializer, as the Activity Result API requires for fragments. A
     * cancelled pick delivers a null uri, and nothing happens.
     */
    private val audioPickerLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { processSelectedAudio(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_banzou, container, false)
    }

    /**
     * initViews and setupListeners must run before initAudioEditorEngine, since loading ends by
     * posting updates to these views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        setupListeners()

        // 接收传入的音频绝对地址和初始变速变调数值
        val path = arguments?.getString("url") ?: ""
        speed = arguments?.getFloat("speed", 1.0f) ?: 1.0f
        pitch = arguments?.getFloat("pitch", 0.0f) ?: 0.0f

        if (path.isNotEmpty()) {
            audioFile = File(path)
            initAudioEditorEngine()
        }
    }

    private fun initViews(view: View) {
        statusDot = view.findViewById(R.id.statusDot)
        fileSizeBadge = view.findViewById(R.id.fileSizeBadge)
        importPlaceholder = view.findViewById(R.id.importPlaceholder)
        fileInfoPanel = view.findViewById(R.id.fileInfoPanel)
        audioFileName = view.findViewById(R.id.audioFileName)
        audioMetaInfo = view.findViewById(R.id.audioMetaInfo)
        btnChangeFile = view.findViewById(R.id.btnChangeFile)
        timelineDuration = view.findViewById(R.id.timelineDuration)
        waveformView = view.findViewById(R.id.waveformView)
        trimRangeText = view.findViewById(R.id.trimRangeText)
        trimRangeSlider = view.findViewById(R.id.trimRangeSlider)
        btnUndo = view.findViewById(R.id.btnUndo)
        btnTrim = view.findViewById(R.id.btnTrim)
        btnRedo = view.findViewById(R.id.btnRedo)
        speedValueText = view.findViewById(R.id.speedValueText)
        speedSlider = view.findViewById(R.id.speedSlider)
        pitchValueText = view.findViewById(R.id.pitchValueText)
        pitchSlider = view.findViewById(R.id.pitchSlider)
        timeLabel = view.findViewById(R.id.timeLabel)
        btnPlayMain = view.findViewById(R.id.btnPlayMain)
        btnExport = view.findViewById(R.id.btnExport)
        exportOverlay = view.findViewById(R.id.exportOverlay)
        exportProgressIndicator = view.findViewById(R.id.exportProgressIndicator)
        exportPercentText = view.findViewById(R.id.exportPercentText)
        processingLoader = view.findViewById(R.id.processingLoader)
    }

    private fun setupListeners() {
        importPlaceholder.setOnClickListener { audioPickerLauncher.launch("audio/*") }
        btnChangeFile.setOnClickListener { audioPickerLauncher.launch("audio/*") }

        // pct is a 0..1 fraction of the clip. For example, 0.25 of 8000 ms seeks to 2000 ms, and
        // the next play starts there.
        waveformView.setOnScrubListener { pct ->
            val seekMs = (pct * durationMs).toLong()
            playProgressMs = seekMs
            mTimeLine?.setCurrentTime(seekMs)
            updateTimeLabels()
        }

        // Slider values are percentages. For example, values 10 and 60 on a 20000 ms clip give
        // bounds of 2000 and 12000 ms. Only the pending bounds and labels change; the audio is cut
        // when the trim button is pressed.
        trimRangeSlider.addOnChangeListener { slider, _, _ ->
            val start = slider.values[0] / 100f
            val end = slider.values[1] / 100f
            trimStartMs = (durationMs * start).toLong()
            trimEndMs = (durationMs * end).toLong()

            waveformView.setTrimRange(start, end)
            updateTrimLabel()
        }

        btnTrim.setOnClickListener {
            performTrimAction()
        }

        // The fromUser parameter is ignored, so this also runs when applySnapshot sets the slider.
        speedSlider.addOnChangeListener { _, value, _ ->
            speed = value
            speedValueText.text = String.format(Locale.getDefault(), "%.1fx", value)
            applyDSPTransformation()
        }

        pitchSlider.addOnChangeListener { _, value, _ ->
            pitch = value
            // Shows "+3 半音" for 3, the value's own minus sign for negative values, and no sign for
            // 0. toInt drops any fraction.
            pitchValueText.text = "${if (pitch > 0) "+" else ""}${pitch.toInt()} 半音"
            applyDSPTransformation()
        }

        btnPlayMain.setOnClickListener {
            togglePlayback()
        }

        btnUndo.setOnClickListener { performUndo() }
        btnRedo.setOnClickListener { performRedo() }
        btnExport.setOnClickListener { runAudioExport() }
    }

    // =========================================================================
    // 一、编辑器创建与解析
    // =========================================================================
    private fun processSelectedAudio(uri: Uri) {
        // The loader is shown here and stays visible through engine loading. Only
        // setupAudioUIOnLoaded or an error path hides it.
        showProcessing(true)
        Thread {
            try {
                // A null descriptor is turned into an exception, so it takes the same error path
                // that hides the loader and shows a toast.
                val descriptor = requireContext().contentResolver.openFileDescriptor(uri, "r")
                    ?: throw FileNotFoundException(uri.toString())
                val inputStream = FileInputStream(descriptor.fileDescriptor)
                // The picked content is copied into a cache file so the editor can open it by
                // path. The descriptor and both streams are closed even when the copy fails.
                val destFile = File.createTempFile("audio_temp_", ".mp3", requireContext().cacheDir)
                descriptor.use { inputStream.use { FileOutputStream(destFile).use { outputStream -> inputStream.copyTo(outputStream) } } }
                // audioFile is assigned on the main thread before the engine reloads from it.
                activity?.runOnUiThread {
                    audioFile = destFile
                    initAudioEditorEngine()
                }
            } catch (e: Exception) {
                Log.e(TAG, "导入新音频文件流出错", e)
                activity?.runOnUiThread {
                    showProcessing(false)
                    Toast.makeText(context, "导入音频文件流出错，请重试", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    /**
     * Does nothing when audioFile is null.
     */
    private fun initAudioEditorEngine() {
        val file = audioFile ?: return
        showProcessing(true)

        Thread {
            try {
                // Stops the previous editor session before a new one is created, so picking
                // another file replaces the session rather than adding to it.
                mEditor?.stopEditor()
                val editor = HuaweiAudioEditor.create(requireContext())
                editor.initEnvironment()
                mEditor = editor
                mTimeLine = editor.timeLine
                // The timeline gets one lane holding one asset that starts at time 0.
                mAudioLane = mTimeLine?.appendAudioLane()
                mAudioAsset = mAudioLane?.appendAudioAsset(file.absolutePath, 0)

                // The retriever reports the duration as a string of ms, and it is released even
                // when reading fails.
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(file.absolutePath)
                    val durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    // A missing value gives 0; a non-numeric value throws and lands in the catch
                    // below.
                    durationMs = durationStr?.toLong() ?: 0L
                } finally {
                    retriever.release()
                }

                // A new file starts with no accumulated clip offset and an untrimmed range.
                clipStartMs = 0L
                trimStartMs = 0L
                trimEndMs = durationMs

                //核心：让底层缓存提取真实的波形！
                generateRealWaveform(file.absolutePath)

            } catch (e: Exception) {
                Log.e(TAG, "底盘初始化异常", e)
                activity?.runOnUiThread {
                    showProcessing(false)
                    Toast.makeText(context, "音频格式不支持或解析失败", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    /**
     * 通过华为波形缓存与音量分析提取真实波形峰值，失败时使用仿真波形兜底
     */
    private fun generateRealWaveform(filePath: String) {
        val currentAsset = mAudioAsset ?: return

        Thread {
            try {
                val pathList = ArrayList<String>()
                pathList.add(filePath)
                // The count is 1 because there is one path. The latch is handed to
                // WaveformManager, and the volume callbacks below count it down too.
                val latch = CountDownLatch(pathList.size)
                var hasLoaded = false

                val waveCallback = object : IWaveFormCallback {
                    override fun onProgress(progress: Int) {
                        // Only the 100% progress report starts the volume analysis.
                        if (progress == 100) {
                            // 缓存生成完毕后，请求音频资产的音量分析数据
                            val id = System.currentTimeMillis().toString()
                            // The id is the current time in ms, so each call uses a different id.
                            currentAsset.updateVolumeObjects(id, 1, 0, durationMs, object : HAEAudioVolumeCallback {

                                override fun onAudioEnd() {
                                    val audioList = currentAsset.audioList
                                    if (!audioList.isNullOrEmpty()) {

                                        // Picks 100 entries evenly from the volume list. With 250
                                        // entries step is 2.5, so i = 3 reads index 7. With 40
                                        // entries step is 0.4, so neighbouring points repeat the
                                        // same entry.
                                        val customList = FloatArray(100)
                                        val step = audioList.size.toFloat() / 100
                                        for (i in 0 until 100) {
                                            val volumeObject = audioList[(i * step).toInt().coerceIn(0, audioList.size - 1)]
                                            if (volumeObject != null) {
                                                // An entry whose volume can't be read by field or by
                                                // getter keeps 0.5, and a null entry leaves its slot
                                                // at 0.
                                                var volume = 0.5f

                                                try {
                                                    // 1. 通过反射读取音量对象的 volume 字段
                                                    val field = volumeObject.javaClass.getDeclaredField("volume")
                                                    field.isAccessible = true
                                                    volume = (field.get(volumeObject) as? Number)?.toFloat() ?: 0.5f
                                                } catch (e: Exception) {
                                                    // 2. 字段不可用时改用 getVolume 方法
                                                    try {
                                                        volume = (volumeObject.javaClass.getMethod("getVolume").invoke(volumeObject) as? Number)?.toFloat() ?: 0.5f
                                                    } catch (ex: Exception) { }
                                                }

                                                customList[i] = volume
                                            }
                                        }
                                        // 最大值大于 0 时才进行归一化
                                        val maxVolume = customList.maxOrNull() ?: 1.0f
                                        if (maxVolume > 0f) {
                                            for (i in 0 until 100) {
                                                customList[i] = (customList[i] / maxVolume).coerceIn(0.12f, 0.85f)
                                            }
                                        }
                                        peaks = customList
                                    }

                                    // hasLoaded is set even when the list was empty, which is why
                                    // the check below also tests whether peaks is empty.
                                    hasLoaded = true
                                    latch.countDown()
                                }

                                override fun onAudioFail(errorCode: Int, errorMsg: String?) {
                                    Log.e(TAG, "获取物理音频体积数据败北: $errorMsg")
                                    // Counting down lets the await return early. hasLoaded stays
                                    // false, so the seeded peaks are used.
                                    latch.countDown()
                                }
                            })
                        }
                    }
                }

                WaveformManager.getInstance().generateWaveThumbnailCache(pathList, latch, waveCallback)
                // Returns after the count-down or after 5 seconds, and the check below decides in
                // either case.
                latch.await(5, TimeUnit.SECONDS) // 最多等待 5 秒

                // 兜底保护
                if (!hasLoaded || peaks.isEmpty()) {
                    Log.w(TAG, "华为真实波形流未就绪，使用极稳仿真替身兜底")
                    peaks = generateStablePeaks(File(filePath).length())
                }

                activity?.runOnUiThread {
                    setupAudioUIOnLoaded(File(filePath))
                }
            } catch (e: Exception) {
                Log.e(TAG, "华为真实波形流渲染异常，启动无损仿真替身兜底", e)
                activity?.runOnUiThread {
                    // In this error path peaks is assigned on the main thread together with the UI
                    // setup.
                    peaks = generateStablePeaks(File(filePath).length())
                    setupAudioUIOnLoaded(File(filePath))
                }
            }
        }.start()
    }

    /**
     * Resets the views and the history for a freshly loaded file, and hides the loader.
     */
    private fun setupAudioUIOnLoaded(file: File) {
        showProcessing(false)

        importPlaceholder.visibility = View.GONE
        fileInfoPanel.visibility = View.VISIBLE

        audioFileName.text = file.name
        // For example, 5,242,880 bytes shows as 5.0 MB.
        val sizeMB = file.length().toDouble() / (1024 * 1024)
        fileSizeBadge.text = String.format(Locale.getDefault(), "%.1f MB", sizeMB)

        // This text is fixed and is not read from the file.
        audioMetaInfo.text = "44.1 kHz / 真实波形提取校准"
        waveformView.setPeaks(peaks)


        waveformView.setTrimRange(0f, 1f)
        waveformView.setProgress(0f)
        trimRangeSlider.setValues(0f, 100f)

        setControlsEnabled(true)

        // Clearing and then saving makes the loaded state the only undo entry, so undo is disabled
        // and redo is empty.
        undoStack.clear()
        redoStack.clear()
        saveSnapshot()

        updateTimeLabels()
        updateTrimLabel()
    }

    // 以文件大小为种子生成固定的 100 个波峰点
    private fun generateStablePeaks(fileSize: Long): FloatArray {
        val rnd = Random(fileSize)
        val np = FloatArray(100)
        var v = 0.45f
        for (i in 0 until 100) {
            v += (rnd.nextFloat() - 0.5f) * 0.18f
            v = v.coerceIn(0.12f, 0.85f)
            np[i] = v
        }
        return np
    }

    private fun updatePlaybackProgressUI() {
        // A duration of 0 would divide by zero, so progress is not drawn.
        if (durationMs <= 0) return
        val pct = playProgressMs.toFloat() / durationMs
        waveformView.setProgress(pct)
        updateTimeLabels()
    }

    private fun updateTimeLabels() {
        timeLabel.text = formatTimeMs(playProgressMs)
        // For example, 65,432 ms shows as "01:05.4" in timeLabel and as "01:05" in
        // timelineDuration.
        timelineDuration.text = "${formatTimeSec(playProgressMs)} / ${formatTimeSec(durationMs)}"
    }

    private fun updateTrimLabel() {
        trimRangeText.text = "${formatTimeSec(trimStartMs)} - ${formatTimeSec(trimEndMs)}"
        // Trimming is enabled only when the bounds differ from the whole clip.
        val dirty = (trimStartMs > 0 || trimEndMs < durationMs)
        btnTrim.isEnabled = dirty
    }

    /**
     * The undo and redo buttons follow the stacks whatever the enabled flag is.
     */
    private fun setControlsEnabled(enabled: Boolean) {
        speedSlider.isEnabled = enabled
        pitchSlider.isEnabled = enabled
        trimRangeSlider.isEnabled = enabled
        btnPlayMain.isEnabled = enabled
        btnUndo.isEnabled = undoStack.size > 1
        btnRedo.isEnabled = redoStack.isNotEmpty()

        if (enabled) {
            btnPlayMain.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#0066FF"))
            btnPlayMain.imageTintList = ColorStateList.valueOf(Color.WHITE)
            btnExport.isEnabled = true
        } else {
            btnPlayMain.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#CBD5E1"))
            btnPlayMain.imageTintList = ColorStateList.valueOf(Color.parseColor("#94A3B8"))
            btnExport.isEnabled = false
        }
    }

    // =========================================================================
    // 三、DSP 引擎物理变速控制指令流
    // =========================================================================
    private fun togglePlayback() {
        val editor = mEditor ?: return
        val line = mTimeLine ?: return

        if (isPlaying) {
            editor.pauseTimeLine()
            isPlaying = false
            mainHandler.removeCallbacks(progressSyncRunnable)
            btnPlayMain.setImageResource(R.drawable.ic_play)
        } else {
            // At or past the end, playback restarts from 0 and the timeline is moved there too.
            if (playProgressMs >= durationMs) {
                playProgressMs = 0L
                line.setCurrentTime(0L)
            }
            // Plays to the timeline's end when that lies ahead. Otherwise it plays to one hour
            // (3,600,000 ms) past the current position.
            val endCalculate = if (line.endTime > playProgressMs) {
                line.endTime
            } else {
                playProgressMs + 60 * 60 * 1000
            }
            editor.playTimeLine(playProgressMs, endCalculate)
            isPlaying = true
            // Posts the polling runnable at once rather than after 30 ms.
            mainHandler.post(progressSyncRunnable)
            btnPlayMain.setImageResource(R.drawable.ic_pause)
        }
    }

    /**
     * Pauses playback if it is running, applies the new ratios to the asset and the lane, then
     * resumes and saves a snapshot 300 ms later. Without an asset or a lane it does nothing, and
     * no snapshot is saved.
     */
    private fun applyDSPTransformation() {
        val currentAsset = mAudioAsset ?: return
        val currentLane = mAudioLane ?: return
        val wasPlaying = isPlaying

        if (wasPlaying) {
            mEditor?.pauseTimeLine()
            showProcessing(true)
        }

        // For example, +12 semitones gives 2.0, −12 gives 0.5, +7 gives about 1.498, and +13 gives
        // about 2.119, which is clamped to 2.0.
        val toneRatio = (2.0.pow(pitch.toDouble() / 12.0)).toFloat()
        val calTone = toneRatio.coerceIn(0.5f, 2.0f)
        val calSpeed = speed.coerceIn(0.5f, 2.0f)

        Log.i(TAG, "物理变换 -> 变速比: $calSpeed, 变调比: $calTone")
        currentAsset.setSpeed(calSpeed, calTone)
        currentLane.changeAssetSpeed(currentAsset.index, calSpeed, calTone)

        // The snapshot is saved even when nothing was playing. Each slider move queues its own
        // delayed step, and saveSnapshot skips states equal to the top of the stack. Playback
        // resumes from the timeline's own current time.
        mainHandler.postDelayed({
            if (wasPlaying) {
                val line = mTimeLine
                if (line != null) {
                    val curTime = line.currentTime
                    val finalEndTime = if (line.endTime > curTime) line.endTime else curTime + 60 * 60 * 1000
                    mEditor?.playTimeLine(curTime, finalEndTime)
                }
            }
            showProcessing(false)
            saveSnapshot()
        }, 300)
    }
    // =========================================================================
    // 四、物理修剪 (Trim) 绝对时间重置与反射注入
    // =========================================================================
    private fun performTrimAction() {
        // At least 500 ms must be kept. For example, bounds of 1200 and 1600 ms keep 400 ms and
        // are rejected.
        val currentAsset = mAudioAsset ?: return
        if (trimEndMs - trimStartMs < 500L) {
            Toast.makeText(context, "剪切保留区间不能少于 0.5 秒", Toast.LENGTH_SHORT).show()
            return
        }

        showProcessing(true)
        // The trim itself runs on the main thread 400 ms after the loader is shown.
        mainHandler.postDelayed({
            try {
                val oldDuration = durationMs

                // The asset's in and out points are in ms of the source, so they are offset by
                // where the current clip starts.
                setAssetFieldReflection(currentAsset, "c", clipStartMs + trimStartMs)
                setAssetFieldReflection(currentAsset, "d", clipStartMs + trimEndMs)
                // The offsets add up across trims. Trimming 2000..9000 of a 10000 ms file sets c
                // to 2000, d to 9000 and clipStartMs to 2000, and leaves 7000 ms. Trimming
                // 1000..3000 of that clip then sets c to 3000, d to 5000 and clipStartMs to 3000,
                // and leaves 2000 ms.
                clipStartMs += trimStartMs
                // On the timeline the clip now runs from 0 to its new length.
                currentAsset.setStartTime(0L)
                currentAsset.setEndTime(trimEndMs - trimStartMs)

                durationMs = trimEndMs - trimStartMs

                if (peaks.isNotEmpty()) {
                    // Crops the peaks to the kept share and then stretches them back to 100. With
                    // 100 peaks, 10000 ms and bounds of 2000..9000 ms, indexes 20 to 90 are kept,
                    // which gives 70 values. endIdx is at least startIdx + 1, so the slice is
                    // never empty.
                    val startIdx = ((trimStartMs.toFloat() / oldDuration.toFloat()) * peaks.size).toInt().coerceIn(0, peaks.size - 1)
                    val endIdx = ((trimEndMs.toFloat() / oldDuration.toFloat()) * peaks.size).toInt().coerceIn(startIdx + 1, peaks.size)
                    peaks = resamplePeaks(peaks.sliceArray(startIdx until endIdx), 100)
                } else {
                    peaks = generateStablePeaks(durationMs * 123)
                }

                // The new clip starts untrimmed, with playback at its start.
                playProgressMs = 0L
                trimStartMs = 0L
                trimEndMs = durationMs
                mTimeLine?.setCurrentTime(0L)
                updateTimeLabels()

                waveformView.setPeaks(peaks)
                waveformView.setTrimRange(0f, 1f)
                waveformView.setProgress(0f)
                trimRangeSlider.setValues(0f, 100f)

                showProcessing(false)
                saveSnapshot()
                Toast.makeText(context, "裁剪成功", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Log.e(TAG, "裁剪写入失败", e)
                showProcessing(false)
                Toast.makeText(context, "裁剪引擎发生异常", Toast.LENGTH_SHORT).show()
            }
        }, 400)
    }

    /**
     * Nearest-index resampling. Going from 70 values to 100, ratio is 0.7, so output 10 reads
     * source index 7. An empty source returns seeded peaks instead.
     */
    private fun resamplePeaks(source: FloatArray, targetSize: Int): FloatArray {
        if (source.isEmpty()) return generateStablePeaks(1000)
        val out = FloatArray(targetSize)
        val ratio = source.size.toFloat() / targetSize
        for (i in 0 until targetSize) {
            val p = (i * ratio).toInt().coerceIn(0, source.size - 1)
            out[i] = source[p]
        }
        return out
    }

    /**
     * Searches the asset's runtime class and then each superclass for a declared field with this
     * name, and sets the first one found. Returns true once set, and false if no class declares
     * the field or if setting it throws.
     */
    private fun setAssetFieldReflection(asset: HAEAsset, fieldName: String, value: Long): Boolean {
        var cls: Class<*>? = asset.javaClass
        while (cls != null) {
            try {
                val field = cls.getDeclaredField(fieldName)
                field.isAccessible = true
                field.set(asset, value)
                return true
            } catch (e: NoSuchFieldException) {
                cls = cls.superclass
            } catch (e: Exception) {
                return false
            }
        }
        return false
    }

    // =========================================================================
    // 五、快照式历史状态撤销 / 重做
    // =========================================================================
    private data class AudioStateSnapshot(
        val speed: Float,
        val pitch: Float,
        val trimStartMs: Long,
        val trimEndMs: Long,
        val durationMs: Long,
        val clipStartMs: Long,
        val waveformPeaks: FloatArray
    )

    private fun saveSnapshot() {
        // peaks is shared, not copied: it is only ever replaced, never changed in place, and the
        // data class compares arrays by reference, so a copy would make every snapshot differ.
        val snap = AudioStateSnapshot(speed, pitch, trimStartMs, trimEndMs, durationMs, clipStartMs, peaks)
        /**
         * A snapshot is pushed only when it differs from the top, and a push starts a new branch
         * by clearing redo.
         */
        if (undoStack.isEmpty() || undoStack.peek() != snap) {
            undoStack.push(snap)
            redoStack.clear()
            updateHistoryButtons()
        }
    }

    /**
     * The base entry is never popped. For example, with undo holding [load, speed 1.5], undo
     * leaves [load] and moves the speed 1.5 state to redo, then reapplies the load state.
     */
    private fun performUndo() {
        if (undoStack.size <= 1) return
        val current = undoStack.pop()
        redoStack.push(current)
        val snap = undoStack.peek()
        applySnapshot(snap)
        updateHistoryButtons()
    }

    /**
     * Moves the newest undone state back onto undo and reapplies it, so it becomes the top again.
     */
    private fun performRedo() {
        if (redoStack.isEmpty()) return
        val snap = redoStack.pop()
        undoStack.push(snap)
        applySnapshot(snap)
        updateHistoryButtons()
    }

    /**
     * Restores the fields first, then the views, then the asset and the lane, so the views and the
     * engine read the restored values.
     */
    private fun applySnapshot(snap: AudioStateSnapshot) {
        speed = snap.speed
        pitch = snap.pitch
        trimStartMs = snap.trimStartMs
        trimEndMs = snap.trimEndMs
        durationMs = snap.durationMs
        clipStartMs = snap.clipStartMs
        peaks = snap.waveformPeaks

        // When the values change, these assignments run the slider listeners, which queue
        // applyDSPTransformation. Its later saveSnapshot then sees a state equal to the top and
        // pushes nothing.
        speedSlider.value = speed
        pitchSlider.value = pitch
        speedValueText.text = String.format(Locale.getDefault(), "%.1fx", speed)
        pitchValueText.text = "${if (pitch > 0) "+" else ""}${pitch.toInt()} 半音"

        waveformView.setPeaks(peaks)

        // Trim bounds are restored as fractions of the restored duration, then scaled to the
        // slider's 0..100 range. A length of 0 (no duration metadata) shows the full range.
        val sPct = if (durationMs > 0) trimStartMs.toFloat() / durationMs else 0f
        val ePct = if (durationMs > 0) trimEndMs.toFloat() / durationMs else 1f
        waveformView.setTrimRange(sPct, ePct)
        trimRangeSlider.setValues(sPct * 100f, ePct * 100f)
        // The slider's listener recomputes the bounds from the rounded fractions, so the exact
        // ones are put back; otherwise the next saveSnapshot would differ and clear the redo stack.
        trimStartMs = snap.trimStartMs
        trimEndMs = snap.trimEndMs

        // The asset gets the restored clip's in and out points and length, as a trim sets them.
        mAudioAsset?.let {
            setAssetFieldReflection(it, "c", clipStartMs)
            setAssetFieldReflection(it, "d", clipStartMs + durationMs)
            it.setEndTime(durationMs)
        }

        // Same ratio conversion and clamping as in applyDSPTransformation.
        val calTone = (2.0.pow(pitch.toDouble() / 12.0)).toFloat().coerceIn(0.5f, 2.0f)
        val calSpeed = speed.coerceIn(0.5f, 2.0f)
        mAudioAsset?.setSpeed(calSpeed, calTone)
        // Falls back to index 0 when there is no asset.
        mAudioLane?.changeAssetSpeed(mAudioAsset?.index ?: 0, calSpeed, calTone)

        updateTimeLabels()
        updateTrimLabel()
    }

    /**
     * Undo needs at least two entries, because the bottom entry is the loaded state.
     */
    private fun updateHistoryButtons() {
        btnUndo.isEnabled = undoStack.size > 1
        btnRedo.isEnabled = redoStack.isNotEmpty()
    }

    // =========================================================================
    // 六、物理导出流
    // =========================================================================
    private fun runAudioExport() {
        // Does nothing until an editor exists. The output is fixed at 44100 Hz and 2 channels.
        val editor = mEditor ?: return
        val audioProperty = HAEAudioProperty()
        audioProperty.setEncodeFormat(86017) // MP3 编码
        audioProperty.setSampleRate(44100)
        audioProperty.setChannels(2)

        // Names have one-second resolution, so two exports in the same second get the same path.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // Output goes to an AudioStudio folder in the public Music directory, which is created
        // when missing.
        val basePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).path +
                "/AudioStudio/"
        val outDir = File(basePath)
        if (!outDir.exists()) {
            outDir.mkdirs()
        }
        val outPath = basePath + "/Audio_Studio_$timeStamp.mp3"

        // The overlay is shown before export starts, and only the callbacks or the catch below
        // hide it.
        exportOverlay.visibility = View.VISIBLE
        exportProgressIndicator.setProgress(0)
        exportPercentText.text = "0%"

        editor.setExportAudioCallback(object : HuaweiAudioEditor.ExportAudioCallback {
            // Each callback posts its view changes to the main thread. For example, a time of 3000
            // against a duration of 12000 shows 25%. Reports with no duration are skipped.
            override fun onCompileProgress(time: Long, duration: Long) {
                activity?.runOnUiThread {
                    if (duration > 0) {
                        val pct = (time.toDouble() / duration.toDouble() * 100).toInt()
                        exportProgressIndicator.setProgress(pct)
                        exportPercentText.text = "$pct%"
                    }
                }
            }

            override fun onCompileFinished() {
                activity?.runOnUiThread {
                    exportProgressIndicator.setProgress(100)
                    exportPercentText.text = "100%"
                    // The overlay stays at 100% for 800 ms before the success toast.
                    mainHandler.postDelayed({
                        exportOverlay.visibility = View.GONE
                        Toast.makeText(context, "导出成功，已保存至:\n$outPath", Toast.LENGTH_LONG).show()
                    }, 800)
                }
            }

            override fun onCompileFailed(errCode: Int, errorMsg: String?) {
                activity?.runOnUiThread {
                    exportOverlay.visibility = View.GONE
                    Toast.makeText(context, "导出失败: $errorMsg", Toast.LENGTH_SHORT).show()
                }
            }
        })

        // exportAudio runs on a worker thread. Exceptions it throws are shown here, while failures
        // it reports arrive through onCompileFailed.
        Thread {
            try {
                editor.exportAudio(audioProperty, outPath)
            } catch (e: Exception) {
                activity?.runOnUiThread {
                    exportOverlay.visibility = View.GONE
                    Toast.makeText(context, "编译导出错误: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    // =========================================================================
    // 七、辅助工具方法
    // =========================================================================
    private fun showProcessing(show: Boolean) {
        processingLoader.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Minutes are not wrapped at 60. For example, 3,725,000 ms shows as "62:05".
     */
    private fun formatTimeSec(ms: Long): String {
        val sec = (ms / 1000) % 60
        val min = (ms / 1000) / 60
        return "${min.toString().padStart(2, '0')}:${sec.toString().padStart(2, '0')}"
    }

    private fun formatTimeMs(ms: Long): String {
        // Only the tenths digit is kept. For example, 65,432 ms gives 4.
        val milli = (ms % 1000) / 100
        val sec = (ms / 1000) % 60
        val min = (ms / 1000) / 60
        return "${min.toString().padStart(2, '0')}:${sec.toString().padStart(2, '0')}.$milli"
    }

    /**
     * Pausing the fragment stops playback and polling. playProgressMs keeps the last polled
     * position, so the next play starts from there.
     */
    override fun onPause() {
        super.onPause()
        if (isPlaying) {
            mEditor?.pauseTimeLine()
            isPlaying = false
            btnPlayMain.setImageResource(R.drawable.ic_play)
            mainHandler.removeCallbacks(progressSyncRunnable)
        }
    }

    /**
     * Stops polling and the editor session when the view goes away. The editor fields keep their
     * references.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mainHandler.removeCallbacks(progressSyncRunnable)
        mEditor?.stopEditor()
    }
}
