// Stand-in for com.huawei.hms.audioeditor.ui.api.HAEUIManager (HMS Audio Editor UI SDK, not served
// by any registry here). The SDK's own editor screen is not rebuilt: launchEditorActivity starts an
// Intent carrying the option's menu lists, draft mode and export path, and reports onFailed when no
// activity takes it.
package com.huawei.hms.audioeditor.ui.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.huawei.hms.audioeditor.sdk.LaunchCallback;

public final class HAEUIManager {
    private static final String ACTION_EDITOR = "com.huawei.hms.audioeditor.ui.EDITOR";

    private static final HAEUIManager INSTANCE = new HAEUIManager();

    public static HAEUIManager getInstance() {
        return INSTANCE;
    }

    public void launchEditorActivity(Context context, AudioEditorLaunchOption option,
            LaunchCallback callback) {
        Intent intent = new Intent(ACTION_EDITOR)
                .putIntegerArrayListExtra("customMenuList", option.customMenuList)
                .putIntegerArrayListExtra("secondMenuList", option.secondMenuList)
                .putExtra("draftMode", option.draftMode)
                .putExtra("exportPath", option.exportPath);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            callback.onFailed(-1, e.getMessage());
        }
    }
}
