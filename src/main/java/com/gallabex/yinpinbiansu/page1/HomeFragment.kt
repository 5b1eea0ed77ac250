/*
 * Builds the home screen: a static feature showcase in a WebView, a button that opens the speed
 * and pitch page, and a button that launches the audio editor SDK's editor screen after a storage
 * permission check. Payment status is fetched on a background coroutine and stored in payed, which
 * both buttons read. Unpaid users get free-use counters in SharedPreferences: two visits to the
 * speed page and one editor launch, after which they are sent to payFragment. The editor path runs
 * from the button through hasStoragePermission, then an explanatory dialog and requestPermissions,
 * then onRequestPermissionsResult, and ends in handleAdvancedEditorLaunch.
 */
package com.gallabex.yinpinbiansu.page1

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.huawei.hms.audioeditor.sdk.LaunchCallback
import com.huawei.hms.audioeditor.ui.api.AudioEditorLaunchOption
import com.huawei.hms.audioeditor.ui.api.HAEUIManager
import com.gallabex.yinpinbiansu.MainActivity
import com.gallabex.yinpinbiansu.R
import com.gallabex.yinpinbiansu.SharePayed
import com.gallabex.yinpinbiansu.databinding.FragmentHomeBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class HomeFragment : Fragment() {

    private var _binding: FragmentHomeBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it after onDestroyView has
     * cleared _binding throws.
     */
    private val binding get() = _binding!!
    private lateinit var homeViewModel: HomeViewModel
    private lateinit var settingButton: Button
    /**
     * Stays false until checkPaymentStatus's coroutine sets it, so taps made before the request
     * finishes follow the unpaid path.
     */
    private var payed = false

    /**
     * Each feature has its own counter key, so using up the speed page's free visits does not
     * affect the editor's free launch.
     */
    private val speedEditorCountKey = "KEY_SPEED_EDITOR_COUNT"
    private val advancedEditorCountKey = "KEY_ADVANCED_EDITOR_COUNT"
    /**
     * The lookup is lazy, so requireActivity runs on first use, which happens inside click
     * handlers while the fragment is attached.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        requireActivity().getSharedPreferences("app_settings", Context.MODE_PRIVATE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // This must come after the inflate above because it reads binding; checkPaymentStatus
        // returns at once and sets payed later.
        setupFeatureShowcaseWebView()
        checkPaymentStatus()

        settingButton = root.findViewById(R.id.button_setting)
        settingButton.setOnClickListener {
            findNavController().navigate(R.id.action_navigation_home_to_settingFragment)
        }

        val button = root.findViewById<Button>(R.id.yourButton)
        button.text = "音调与速度调节"
        button.setOnClickListener {
            if (payed) {
                navigateToSpeedFragment()
            } else {
                // Unpaid users get a limited number of free uses
                val count = sharedPreferences.getInt(speedEditorCountKey, 0)
                // Stored 0 lets the user in and stores 1, stored 1 lets them in and stores 2, and
                // stored 2 sends them to payFragment, which gives two free visits.
                if (count < 2) {
                    // The counter is incremented before navigating, so a visit counts even if the
                    // user backs out right away.
                    sharedPreferences.edit().putInt(speedEditorCountKey, count + 1).apply()
                    navigateToSpeedFragment()
                } else {
                    findNavController().navigate(R.id.payFragment)
                }
            }
        }

        // The permission check comes first, so the editor's free-use counter is spent only once
        // access has been granted.
        root.findViewById<Button>(R.id.yourButton2).setOnClickListener {
            if (hasStoragePermission()) {
                handleAdvancedEditorLaunch()
            } else {
                requestStoragePermission()
            }
        }

        return root
    }

    private fun setupFeatureShowcaseWebView() {
        val webView = binding.homeWebView
        val settings = webView.settings
        // JavaScript is needed for the script tag loaded from assets; without it the Tailwind
        // classes in the page would not be applied.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.allowFileAccess = true

        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false

        val htmlContent = """
            <!DOCTYPE html>
            <html>
            <head>
                <meta charset="utf-8">
                <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no">
                <!-- 使用标准相对路径或绝对的 android_asset 协议路径 -->
                <script src="js/tailwindcss.js"></script>
                <link rel="stylesheet" href="css/all.min.css">
                <style>
                    body { background: #F6F6F6; font-family: -apple-system, system-ui, sans-serif; -webkit-tap-highlight-color: transparent; }
                    .gradient-text {
                        background: linear-gradient(135deg, #0066FF 0%, #F43F5E 100%);
                        -webkit-background-clip: text;
                        -webkit-text-fill-color: transparent;
                    }
                </style>
            </head>
            <body class="p-4 select-none">
                <div class="text-center mt-3 mb-6">
                    <span class="px-2.5 py-1 bg-blue-100 text-blue-600 rounded-full text-[10px] font-black tracking-widest uppercase">PRO VERSION</span>
                    <h1 class="text-xl font-black mt-2 gradient-text tracking-tight">智能音频声波工坊</h1>
                    <p class="text-[11px] text-gray-500 mt-1 font-medium">极简 · 无损 · 专业的移动音频处理终端</p>
                </div>
                
                <div class="space-y-3.5">
                    <div class="p-4 bg-white rounded-2xl border border-gray-100 shadow-sm flex items-start space-x-3.5">
                        <div class="w-10 h-10 rounded-xl bg-blue-50 flex items-center justify-center flex-shrink-0">
                            <i class="fa-brands fa-creative-commons-sampling text-blue-600 text-lg"></i>
                        </div>
                        <div>
                            <h3 class="text-xs font-bold text-gray-800">1. 音频速度调节器</h3>
                            <p class="text-[11px] text-gray-500 mt-1 leading-relaxed">采用精准基音同步时分算法 (PSOLA)，无损微调音频速度与音调，变速不变调，变调不变速，内页即点即配。</p>
                        </div>
                    </div>
                    
                    <div class="p-4 bg-white rounded-2xl border border-gray-100 shadow-sm flex items-start space-x-3.5">
                        <div class="w-10 h-10 rounded-xl bg-rose-50 flex items-center justify-center flex-shrink-0">
                            <i class="fa-solid fa-sliders text-rose-600 text-lg"></i>
                        </div>
                        <div>
                            <h3 class="text-xs font-bold text-gray-800">2. 高级多轨智能剪辑</h3>
                            <p class="text-[11px] text-gray-500 mt-1 leading-relaxed">提供专业的音频裁剪、分割、多轨淡入淡出调节。可视化音浪精准渲染，在毫秒间精准提纯、保留精华音轨。</p>
                        </div>
                    </div>

                    <div class="p-4 bg-white rounded-2xl border border-gray-100 shadow-sm flex items-start space-x-3.5">
                        <div class="w-10 h-10 rounded-xl bg-emerald-50 flex items-center justify-center flex-shrink-0">
                            <i class="fa-solid fa-file-export text-emerald-600 text-lg"></i>
                        </div>
                        <div>
                            <h3 class="text-xs font-bold text-gray-800">3. 无损 CD 格式混音导出</h3>
                            <p class="text-[11px] text-gray-500 mt-1 leading-relaxed">支持 CD 级 44.1kHz 双声道立体声无损导出。高效率多线程重采样，一键即可编译保存至系统本地音乐目录。</p>
                        </div>
                    </div>
                </div>
            </body>
            </html>
        """.trimIndent()

        webView.loadDataWithBaseURL("file:///android_asset/", htmlContent, "text/html", "utf-8", null)
    }

    private fun navigateToSpeedFragment() {
        // The speed page opens with an empty url, speed 1.0 and pitch 0.0 under the keys url,
        // speed and pitch.
        val bundle = Bundle().apply {
            putString("url", "")
            putFloat("speed", 1.0f)
            putFloat("pitch", 0.0f)
        }
        findNavController().navigate(R.id.banzouFragment, bundle)
    }

    private fun hasStoragePermission(): Boolean {
        val sdkVersion = requireContext().applicationInfo.targetSdkVersion
        // READ_MEDIA_AUDIO is used only when the device and the app's target SDK are both at least
        // TIRAMISU (33). For example, an app targeting 32 on an Android 13 device checks
        // READ_EXTERNAL_STORAGE.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun requestStoragePermission() {
        AlertDialog.Builder(requireContext())
            .setTitle("权限申请")
            .setMessage("高级音频编辑器需要访问您设备中的音频媒体，以便导入音源文件进行处理。")
            .setPositiveButton("去授权") { _, _ ->
                val sdkVersion = requireContext().applicationInfo.targetSdkVersion
                // This uses the same condition as hasStoragePermission, so the permission
                // requested is the one later checked; the legacy branch also asks for
                // WRITE_EXTERNAL_STORAGE.
                val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                    arrayOf(Manifest.permission.READ_MEDIA_AUDIO)
                } else {
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
                // The fragment's own requestPermissions sends the result to this fragment's
                // onRequestPermissionsResult, where 123 identifies the request.
                requestPermissions(permissions, 123)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 123) {
            // Only the first result is checked. In the legacy case that is READ_EXTERNAL_STORAGE,
            // and the outcome for WRITE is not used. An empty array, as with a cancelled request,
            // leads to the toast.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handleAdvancedEditorLaunch()
            } else {
                Toast.makeText(context, "未获得读取权限，高级编辑器无法访问文件", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun handleAdvancedEditorLaunch() {
        if (payed) {
            launchAudioEditor()
        } else {
            val count = sharedPreferences.getInt(advancedEditorCountKey, 0)
            // With a limit of 1, a stored count of 0 allows one launch and stores 1; any later tap
            // goes to payFragment.
            if (count < 1) {
                // The count goes up before the launch, so a launch that fails afterwards still
                // uses the free attempt.
                sharedPreferences.edit().putInt(advancedEditorCountKey, count + 1).apply()
                launchAudioEditor()
            } else {
                findNavController().navigate(R.id.payFragment)
            }
        }
    }

    private fun launchAudioEditor() {
        try {
            // The menu IDs are passed to AudioEditorLaunchOption unchanged, and the order of
            // secondMenuList is kept as written.
            val customMenuList = ArrayList<Int>().apply { add(100) }
            val secondMenuList = ArrayList<Int>().apply {
                add(200); add(201); add(203); add(202); add(210); add(204); add(211); add(102)
            }
            val publicMusicPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).path
            // The trailing slash makes the export path a directory in the shared Music folder.
            val exportPath = "$publicMusicPath/"

            val option = AudioEditorLaunchOption.Builder()
                .setCustomMenuList(customMenuList)
                .setSecondMenuList(secondMenuList)
                .setDraftMode(AudioEditorLaunchOption.DraftMode.SAVE_DRAFT)
                .setExportPath(exportPath)
                .build()

            // Failures reported asynchronously come back through onFailed as a toast; exceptions
            // thrown synchronously are handled by the catch below.
            HAEUIManager.getInstance().launchEditorActivity(requireContext(), option, object : LaunchCallback {
                override fun onFailed(errCode: Int, errMsg: String?) {
                    Toast.makeText(requireContext(), "启动失败: $errMsg", Toast.LENGTH_SHORT).show()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(requireContext(), "调用高级编辑模块异常", Toast.LENGTH_SHORT).show()
        }
    }

    // Asks the server for the payment status; falls back to the locally saved flag on failure
    private fun checkPaymentStatus() {
        // execute() blocks, so the request runs on Dispatchers.IO. A response that is not
        // successful, or one with a null body, leaves payed unchanged.
        CoroutineScope(Dispatchers.IO).launch {
            val client = OkHttpClient()
            val url = "http://www.payment-host.example/panduanzhifu/yinpinbiansu2.php?channel=huawei"
            try {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (response.isSuccessful) {
                        response.body?.string()?.let {
                            // A "payed" status is saved locally as "1", so later fallbacks read
                            // true; any other status falls back to the saved flag, so a paid state
                            // saved earlier is kept.
                            if (JSONObject(it).optString("status") == "payed") {
                                SharePayed.putString("payed", "1", requireContext())
                                payed = true
                            } else {
                                payed = SharePayed.getString("payed", requireContext()) == "1"
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // If the network fails or the JSON does not parse, the locally saved flag decides
                // payed.
                payed = SharePayed.getString("payed", requireContext()) == "1"
            }
        }
    }

    override fun onStart() {
        // The bottom navigation is hidden first and shown again only when MainActivity.isShowing
        // is false; the cast requires the host activity to be MainActivity.
        super.onStart()
        (activity as MainActivity).hideBottomNavigationView()
        if (!(activity as MainActivity).isShowing) {
            (activity as MainActivity).showBottomNavigationView()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference lets the destroyed view hierarchy be released while the fragment
        // instance lives on.
        _binding = null
    }
}
