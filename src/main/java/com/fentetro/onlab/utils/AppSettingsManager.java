package com.fentetro.onlab.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 앱 설정 관리 클래스
 * - 기능 On/Off 토글 설정들을 저장하고 관리
 */
public class AppSettingsManager {
    
    private static final String PREFS_NAME = "app_settings";
    private static final String KEY_SWIPE_BLOCK_ENABLED = "swipe_block_enabled";
    
    private SharedPreferences prefs;
    
    public AppSettingsManager(Context context) {
        // This is a separate private file from the login prefs, so clearing one never touches the
        // other.
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
    
    /**
     * 스와이프 차단 기능 on/off 설정
     * @param enabled true: 활성화, false: 비활성화
     */
    public void setSwipeBlockEnabled(boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_SWIPE_BLOCK_ENABLED, enabled);
        // apply writes to disk in the background, but the new value is visible to getBoolean at
        // once.
        editor.apply();
    }
    
    /**
     * 스와이프 차단 기능 상태 조회
     * @return true: 활성화 (기본값), false: 비활성화
     */
    public boolean isSwipeBlockEnabled() {
        // A missing key reads as true, so swipe blocking is on after a fresh install or after
        // resetSettings.
        return prefs.getBoolean(KEY_SWIPE_BLOCK_ENABLED, true); // 기본값: 활성화
    }
    
    /**
     * 스와이프 차단 기능 토글 (현재 상태 반전)
     */
    public void toggleSwipeBlock() {
        boolean currentState = isSwipeBlockEnabled();
        // On first use, with no stored value, this turns blocking off.
        setSwipeBlockEnabled(!currentState);
    }
    
    /**
     * 모든 설정 초기화 (기본값으로 리셋)
     */
    public void resetSettings() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }
}
