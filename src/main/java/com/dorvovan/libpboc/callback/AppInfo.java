/*
 * Carries one application-selection prompt set through setters: a first-selection flag, display
 * names, and the matching candidate records for the choice.
 */
package com.dorvovan.libpboc.callback;

import java.util.List;

/**
 * 应用选择提示：是否首次选择、应用名称列表与候选应用
 */
public class AppInfo {
    private boolean isFirstSelect;
    private List<String> appNameList;
    private List<CandidateAppInfo> appInfoList;

    public void setAppNameList(List<String> appNameList) {
        this.appNameList = appNameList;
    }

    public void setAppInfoList(List<CandidateAppInfo> appInfoList) {
        this.appInfoList = appInfoList;
    }

    public void setIsFirstSelect(boolean isFirstSelect) {
        this.isFirstSelect = isFirstSelect;
    }
}
