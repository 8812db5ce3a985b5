/*
 * Stores one student's login details (number, name, group id and code, all as strings) plus a
 * logged-in flag in a private preferences file. saveLoginInfo writes every field and sets the flag
 * in one edit. Each getter returns an empty string for a missing key, and hasCompleteLoginInfo
 * depends on that to decide whether a full login is on record.
 */
package com.fentetro.onlab.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 로그인 정보를 SharedPreferences에 저장/관리하는 유틸리티 클래스
 */
public class LoginPrefsManager {
    private static final String PREFS_NAME = "login_prefs";
    private static final String KEY_STUDENT_NUMBER = "student_number";
    private static final String KEY_STUDENT_NAME = "student_name";
    private static final String KEY_GROUP_ID = "group_id";
    private static final String KEY_CODE = "code";
    /**
     * The flag is kept apart from the four strings, so setLoggedIn can change it without touching
     * the saved details.
     */
    private static final String KEY_IS_LOGGED_IN = "is_logged_in";
    
    private SharedPreferences prefs;
    
    public LoginPrefsManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
    
    /**
     * 로그인 정보 저장
     */
    public void saveLoginInfo(String studentNumber, String studentName, String groupId, String code) {
        // All five values go into one editor and are committed by a single apply, so they land
        // together. SharedPreferences treats a null putString as a removal, so a null argument
        // leaves that key empty for the getters.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_STUDENT_NUMBER, studentNumber);
        editor.putString(KEY_STUDENT_NAME, studentName);
        editor.putString(KEY_GROUP_ID, groupId);
        editor.putString(KEY_CODE, code);
        editor.putBoolean(KEY_IS_LOGGED_IN, true);
        editor.apply();
    }
    
    /**
     * 학번 조회
     */
    public String getStudentNumber() {
        return prefs.getString(KEY_STUDENT_NUMBER, "");
    }
    
    /**
     * 학생 이름 조회
     */
    public String getStudentName() {
        return prefs.getString(KEY_STUDENT_NAME, "");
    }
    
    /**
     * 그룹 ID 조회
     */
    public String getGroupId() {
        return prefs.getString(KEY_GROUP_ID, "");
    }
    
    /**
     * 코드 조회
     */
    public String getCode() {
        return prefs.getString(KEY_CODE, "");
    }
    
    /**
     * 로그인 상태 확인
     */
    public boolean isLoggedIn() {
        return prefs.getBoolean(KEY_IS_LOGGED_IN, false);
    }
    
    /**
     * 모든 정보가 있는지 확인
     */
    public boolean hasCompleteLoginInfo() {
        String studentNumber = getStudentNumber();
        String studentName = getStudentName();
        String groupId = getGroupId();
        String code = getCode();
        
        // All four strings must be non-empty and the flag must be true. A logout done through
        // setLoggedIn(false) makes this false even though the details remain.
        return !studentNumber.isEmpty() && !studentName.isEmpty() 
               && !groupId.isEmpty() && !code.isEmpty() && isLoggedIn();
    }
    
    /**
     * 로그인 정보 삭제 (로그아웃)
     */
    public void clearLoginInfo() {
        SharedPreferences.Editor editor = prefs.edit();
        // clear removes every key in this file, including the flag, so afterwards each getter
        // returns "" and isLoggedIn returns false.
        editor.clear();
        editor.apply();
    }
    
    /**
     * 로그인 상태만 변경
     */
    public void setLoggedIn(boolean isLoggedIn) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_IS_LOGGED_IN, isLoggedIn);
        editor.apply();
    }
}
