package com.fentetro.onlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.fentetro.onlab.manager.RabbitMQMessageManager;
import com.fentetro.onlab.model.mq.DeviceData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 메시지 처리: 두 겹 JSON 해석, 빈 data·빈 메시지·잘못된 JSON의 페이지 전달, 테스트 메시지 로그
 */
@RunWith(RobolectricTestRunner.class)
public class RabbitMQMessageManagerTest {
    private final List<String> processed = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private RabbitMQMessageManager manager;
    private WebView webView;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        activity.setContentView(webView);
        manager = new RabbitMQMessageManager();
        manager.setWebView(webView);
        manager.setMessageHandler(new RabbitMQMessageManager.MessageHandler() {
            @Override
            public void onMessageProcessed(int commandType, String data) {
                processed.add(commandType + " " + data);
            }

            @Override
            public void onMessageError(String error) {
                errors.add(error);
            }
        });
    }

    private String pageScript() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void framedTwoLayerMessageReachesHandler() throws Exception {
        manager.processMessage(TeacherBoard.message(8, "{\"mode\":1}"));
        assertEquals(List.of("8 {\"mode\":1}"), processed);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void messagesWithoutCommandGoToThePage() {
        manager.processMessage("{\"from\":\"t\",\"to\":\"s\",\"type\":2,\"data\":\"\"}");
        assertEquals("javascript:handleEmptyDataMessage('t', 's', '2')", pageScript());

        manager.processMessage("\u0002 \u0003");
        assertEquals("javascript:handleGenericMessage(' ')", pageScript());
        assertTrue(processed.isEmpty());
    }

    @Test
    public void malformedJsonIsReportedWithQuoteEscaped() {
        manager.processMessage("{\"type\":\"it's\"}");
        assertEquals(1, errors.size());
        String script = pageScript();
        assertTrue(script, script.startsWith("javascript:handleMessageError('")
                && script.contains("it\\'s") && !script.contains("it's"));
    }

    @Test
    public void testMessagesLogWhatTheyBuild() {
        manager.sendTestMessage(1, "185", "elecboard", null);
        manager.sendTestMessage("quiz", "abc");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("RabbitMQMessageManager");
        String logIn = logs.get(0).msg;
        assertTrue(logIn, logIn.startsWith("테스트 메시지 생성 (LOG_IN): "));

        manager.processMessage(logIn.substring(logIn.indexOf("): ") + 3));
        assertEquals(1, processed.size());
        assertTrue(processed.get(0).startsWith("1 "));
        DeviceData device = new Gson().fromJson(processed.get(0).substring(2), DeviceData.class);
        assertEquals("185", device.getId());
        assertEquals("windows", device.getType());

        String legacy = logs.get(1).msg;
        String prefix = "테스트 메시지 생성 (기존 방식): ";
        assertTrue(legacy, legacy.startsWith(prefix));
        JsonObject json = new Gson().fromJson(legacy.substring(prefix.length()), JsonObject.class);
        assertEquals("\"abc\"", json.get("data").getAsString());
        assertEquals("elecboard", json.get("to").getAsString());
    }
}
