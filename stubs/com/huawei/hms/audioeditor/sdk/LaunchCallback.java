// Stand-in for com.huawei.hms.audioeditor.sdk.LaunchCallback (HMS Audio Editor SDK, not served by
// any registry here): told when the editor screen cannot be launched.
package com.huawei.hms.audioeditor.sdk;

public interface LaunchCallback {
    void onFailed(int errCode, String errMsg);
}
