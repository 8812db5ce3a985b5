/*
 * Shows a bundled HTML page in a JavaScript-enabled WebView and, if full login info is stored,
 * connects a RabbitMQService using the saved student number and code. Each received message passes
 * from the service listener to RabbitMQMessageManager, which parses it and calls back
 * onMessageProcessed here. That callback turns the command into a handleCommand call in the page.
 * The manager also holds the WebView, so it can write to the page on its own, and the service is
 * released in onDestroy.
 */
package com.fentetro.onlab;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.fentetro.onlab.manager.RabbitMQMessageManager;
import com.fentetro.onlab.model.mq.CommandConstants;
import com.fentetro.onlab.service.RabbitMQService;
import com.fentetro.onlab.utils.LoginPrefsManager;

import org.json.JSONObject;

/**
 * 앱 시작 화면: WebView 페이지를 띄우고, 저장된 로그인 정보로 RabbitMQ에 연결해
 * 받은 메시지를 RabbitMQMessageManager를 거쳐 페이지로 전달합니다.
 */
public class MainActivity extends Activity implements RabbitMQMessageManager.MessageHandler {
    private static final String TAG = "MainActivity";

    private WebView webView;
    private RabbitMQMessageManager messageManager;
    private RabbitMQService rabbitMQService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl("file:///android_asset/index.html");

        messageManager = new RabbitMQMessageManager();
        messageManager.setWebView(webView);
        messageManager.setMessageHandler(this);

        rabbitMQService = new RabbitMQService();
        rabbitMQService.setListener(new RabbitMQService.RabbitMQListener() {
            @Override
            public void onMessageReceived(String message) {
                messageManager.processMessage(message);
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "RabbitMQ 오류: " + error);
            }

            @Override
            public void onConnectionStatusChanged(boolean isConnected) {
                Log.d(TAG, "RabbitMQ 연결 상태: " + isConnected);
            }
        });

        LoginPrefsManager loginPrefs = new LoginPrefsManager(this);
        // Incomplete info, such as a logged-out flag or an empty name, skips connecting, so no
        // messages arrive until a later start.
        if (loginPrefs.hasCompleteLoginInfo()) {
            rabbitMQService.connect(loginPrefs.getStudentNumber(), loginPrefs.getCode());
        } else {
            Log.w(TAG, "저장된 로그인 정보 없음 - 연결 안 함");
        }
    }

    @Override
    public void onMessageProcessed(int commandType, String data) {
        Log.d(TAG, "명령 수신: " + CommandConstants.getCommandName(commandType) + ", 데이터: " + data);
        // JSONObject.quote makes data a double-quoted, escaped JS string, so {"url":"it's"}
        // becomes "{\"url\":\"it's\"}" and cannot break the call.
        String jsCall = "handleCommand(" + commandType + ", " + JSONObject.quote(data) + ")";
        // evaluateJavascript must run on the UI thread, so the call is posted there whatever
        // thread this callback runs on.
        runOnUiThread(() -> webView.evaluateJavascript(jsCall, null));
    }

    @Override
    public void onMessageError(String error) {
        Log.e(TAG, "메시지 처리 오류: " + error);
    }

    @Override
    protected void onDestroy() {
        rabbitMQService.cleanup();
        super.onDestroy();
    }
}
