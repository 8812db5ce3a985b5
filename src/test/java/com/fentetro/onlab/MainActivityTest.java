package com.fentetro.onlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fentetro.onlab.utils.LoginPrefsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * 앱 시작: 저장된 로그인으로 브로커에 연결하고, 교사가 보낸 메시지가 페이지에 닿는지 확인
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private TeacherBoard board;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        board = new TeacherBoard();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        board.close();
    }

    private WebView start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        WebView webView = (WebView) content.getChildAt(0);
        assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
        return webView;
    }

    /** 페이지에 prefix로 시작하는 스크립트가 들어올 때까지 메인 루퍼를 돌림 */
    private String awaitScript(WebView webView, String prefix) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            if (script != null && script.startsWith(prefix)) {
                return script;
            }
            Thread.sleep(100);
        }
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void savedLoginConnectsAndPublishedMessagesReachThePage() throws Exception {
        new LoginPrefsManager(RuntimeEnvironment.getApplication())
                .saveLoginInfo(TeacherBoard.STUDENT_ID, "홍길동", "3", board.code);
        WebView webView = start();
        assertTrue("학생 큐에 소비자가 붙어야 함", board.waitForStudentConsumer());

        board.publish(TeacherBoard.message(7, "{\"url\":\"it's\"}"));
        assertEquals("handleCommand(7, \"{\\\"url\\\":\\\"it's\\\"}\")",
                awaitScript(webView, "handleCommand"));

        board.publish("\u0002{broken\u0003");
        assertTrue(awaitScript(webView, "javascript:handleMessageError").startsWith(
                "javascript:handleMessageError('java.io.EOFException"));
    }

    @Test
    public void noSavedLoginMeansNoConnection() {
        start();
        assertTrue(ShadowLog.getLogsForTag("RabbitMQService").isEmpty());
    }
}
