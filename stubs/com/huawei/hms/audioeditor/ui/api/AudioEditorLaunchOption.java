// Stand-in for com.huawei.hms.audioeditor.ui.api.AudioEditorLaunchOption (HMS Audio Editor UI SDK,
// not served by any registry here): the editor screen's launch settings, built with Builder.
package com.huawei.hms.audioeditor.ui.api;

import java.util.ArrayList;

public final class AudioEditorLaunchOption {
    public enum DraftMode { SAVE_DRAFT }

    final ArrayList<Integer> customMenuList;
    final ArrayList<Integer> secondMenuList;
    final DraftMode draftMode;
    final String exportPath;

    private AudioEditorLaunchOption(Builder builder) {
        customMenuList = builder.customMenuList;
        secondMenuList = builder.secondMenuList;
        draftMode = builder.draftMode;
        exportPath = builder.exportPath;
    }

    public static final class Builder {
        private ArrayList<Integer> customMenuList;
        private ArrayList<Integer> secondMenuList;
        private DraftMode draftMode;
        private String exportPath;

        public Builder setCustomMenuList(ArrayList<Integer> list) {
            customMenuList = list;
            return this;
        }

        public Builder setSecondMenuList(ArrayList<Integer> list) {
            secondMenuList = list;
            return this;
        }

        public Builder setDraftMode(DraftMode mode) {
            draftMode = mode;
            return this;
        }

        public Builder setExportPath(String path) {
            exportPath = path;
            return this;
        }

        public AudioEditorLaunchOption build() {
            return new AudioEditorLaunchOption(this);
        }
    }
}
