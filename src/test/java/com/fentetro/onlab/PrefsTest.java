/*
 * Runs under Robolectric so LoginPrefsManager and AppSettingsManager use real app preferences, and
 * checks which values survive logout and reset.
 */
package com.fentetro.onlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fentetro.onlab.utils.AppSettingsManager;
import com.fentetro.onlab.utils.LoginPrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 로그인 정보와 앱 설정 저장
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loginInfoIsSavedCheckedAndCleared() {
        LoginPrefsManager login = new LoginPrefsManager(context);
        login.saveLoginInfo("20240001", "홍길동", "3", "class1");
        assertEquals("20240001", login.getStudentNumber());
        assertEquals("홍길동", login.getStudentName());
        assertEquals("3", login.getGroupId());
        assertEquals("class1", login.getCode());
        assertTrue(login.isLoggedIn());
        assertTrue(login.hasCompleteLoginInfo());

        // Clearing only the logged-in flag makes the info incomplete but keeps the stored fields,
        // such as the code.
        login.setLoggedIn(false);
        assertFalse(login.hasCompleteLoginInfo());
        assertEquals("class1", login.getCode());

        // An empty name also makes the info incomplete, even while the other three fields are set.
        login.saveLoginInfo("20240001", "", "3", "class1");
        assertFalse(login.hasCompleteLoginInfo());

        login.clearLoginInfo();
        // After clearing, the student number reads as an empty string, not null.
        assertEquals("", login.getStudentNumber());
        assertFalse(login.isLoggedIn());
    }

    /**
     * Swipe blocking starts enabled, flips with toggleSwipeBlock, and is stored apart from login
     * data.
     */
    @Test
    public void swipeBlockIsOnByDefaultTogglesResetsAndOutlivesLogout() {
        AppSettingsManager settings = new AppSettingsManager(context);
        assertTrue(settings.isSwipeBlockEnabled());
        settings.toggleSwipeBlock();
        assertFalse(settings.isSwipeBlockEnabled());

        // Clearing login info leaves the disabled swipe setting untouched.
        new LoginPrefsManager(context).clearLoginInfo();
        assertFalse(settings.isSwipeBlockEnabled());

        settings.setSwipeBlockEnabled(true);
        settings.toggleSwipeBlock();
        // resetSettings brings the setting back to its default of on, whatever the toggles did
        // before.
        settings.resetSettings();
        assertTrue(settings.isSwipeBlockEnabled());
    }
}
