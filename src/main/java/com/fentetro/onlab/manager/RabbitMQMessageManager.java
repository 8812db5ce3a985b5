/*
 * Turns raw JSON strings from the message queue into callbacks and WebView script calls.
 * processMessage strips an optional STX/ETX frame and parses an outer BaseMessage with Gson.
 * handleMessageData then parses that envelope's data string as a MessageData and hands its command
 * number and still-encoded payload to the registered MessageHandler. Empty envelopes, unparseable
 * input and exceptions become JavaScript function calls that executeJavaScript posts to the
 * WebView, so setWebView and setMessageHandler should be called before messages arrive. The other
 * private handlers each parse one model type into a page function call, and the sendTestMessage
 * overloads only build and log sample envelopes.
 */
package com.fentetro.onlab.manager;

import android.util.Log;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.fentetro.onlab.model.mq.AnnouncementMessage;
import com.fentetro.onlab.model.mq.BaseMessage;
import com.fentetro.onlab.model.mq.CommandConstants;
import com.fentetro.onlab.model.mq.DeviceData;
import com.fentetro.onlab.model.mq.FileShareMessage;
import com.fentetro.onlab.model.mq.MessageData;
import com.fentetro.onlab.model.mq.PollMessage;
import com.fentetro.onlab.model.mq.QuizMessage;
import com.fentetro.onlab.model.mq.StudentStatusMessage;
import com.fentetro.onlab.model.mq.SystemMessage;

/**
 * RabbitMQ 메시지 수신 및 전달을 담당하는 매니저 클래스
 * 서버에서 온 메시지를 JSON 파싱하여 객체로 변환하고 JavaScript로 전달
 */
public class RabbitMQMessageManager {
    private static final String TAG = "RabbitMQMessageManager";

    /**
     * One Gson instance is created in the constructor and reused for every parse and serialization
     * in this class.
     */
    private Gson gson;
    /**
     * Target for every generated script call; while null, calls are only logged and dropped.
     */
    private WebView webView;
    /**
     * Receives parsed commands and error text; when null, callbacks are skipped, but errors are
     * still sent to the page.
     */
    public MessageHandler messageHandler;

    // 콜백 인터페이스
    public interface MessageHandler {
        /**
         * commandType is the MessageData command number, and data is its inner payload string,
         * passed on still encoded and unparsed.
         */
        void onMessageProcessed(int commandType, String data);
        /**
         * Called from handleParseError with the error text behind a fixed prefix, in addition to
         * the script call sent to the page.
         */
        void onMessageError(String error);
    }

    public RabbitMQMessageManager() {
        this.gson = new Gson();
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setMessageHandler(MessageHandler handler) {
        this.messageHandler = handler;
    }

    /**
     * 서버에서 받은 메시지 처리
     */
    public void processMessage(String jsonMessage) {
        Log.d(TAG, "메시지 처리 시작: " + jsonMessage);

        try {
            // STX/ETX 제어문자 제거
            if (jsonMessage.length() >= 2) {
                char first = jsonMessage.charAt(0);
                char last = jsonMessage.charAt(jsonMessage.length() - 1);
                if (first == 0x02 && last == 0x03) { // STX, ETX 제거
                    jsonMessage = jsonMessage.substring(1, jsonMessage.length() - 1);
                }
            }

            // JSON 유효성 검사 및 파싱
            BaseMessage baseMessage = gson.fromJson(jsonMessage, BaseMessage.class);

            // Gson returns null rather than throwing for empty input or the literal null, so those
            // cases end up here instead of in the catch blocks.
            if (baseMessage == null) {
                Log.w(TAG, "메시지가 null이거나 잘못된 형식: " + jsonMessage);
                // 원시 메시지를 직접 JavaScript로 전달
                handleUnknownMessage(jsonMessage);
                return;
            }

            Log.d(TAG, "메시지 정보 - From: " + baseMessage.getFrom() +
                    ", To: " + baseMessage.getTo() +
                    ", Type: " + baseMessage.getType() +
                    ", IsGroup: " + baseMessage.isGroup());

            // data 필드 처리
            if (baseMessage.getData() != null && !baseMessage.getData().isEmpty()) {
                // data 필드가 있는 경우
                handleMessageData(baseMessage);
            } else {
                // data 필드가 비어있는 경우
                Log.w(TAG, "data 필드가 비어있음");
                handleEmptyDataMessage(baseMessage);
            }

        } catch (JsonSyntaxException e) {
            // A null jsonMessage also ends in a catch block: length() throws NullPointerException,
            // which is reported through handleParseError.
            Log.e(TAG, "JSON 파싱 오류", e);
            handleParseError(jsonMessage, e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "메시지 처리 중 예상치 못한 오류", e);
            handleParseError(jsonMessage, e.getMessage());
        }
    }

    /**
     * data 필드가 있는 메시지 처리
     */
    private void handleMessageData(BaseMessage baseMessage) {
        // Second decoding stage: the envelope's data field is itself a JSON string, which is
        // parsed again into a MessageData.
        try {
            // data 필드를 MessageData 객체로 파싱
            MessageData messageData = gson.fromJson(baseMessage.getData(), MessageData.class);

            // Same null case as in processMessage, but the inner string is forwarded instead of
            // the whole envelope.
            if (messageData == null) {
                Log.w(TAG, "MessageData 파싱 실패");
                handleUnknownMessage(baseMessage.getData());
                return;
            }

            // 콜백 호출
            if (messageHandler != null) {
                // The handler runs on the caller's thread before the log line below. An exception
                // it throws is caught by the generic catch and reported as a processing failure.
                messageHandler.onMessageProcessed(messageData.getCommand(), messageData.getData());
            }

            Log.d(TAG, "MessageData 정보 - Command: " + messageData.getCommand() +
                    ", From: " + messageData.getFrom());
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "MessageData JSON 파싱 오류", e);
            // The error report carries the inner data string, not the full envelope.
            handleParseError(baseMessage.getData(), "MessageData 파싱 실패: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "MessageData 처리 중 오류", e);
            handleParseError(baseMessage.getData(), "MessageData 처리 실패: " + e.getMessage());
        }
    }

    /**
     * Command 1 처리 (디바이스 정보/로그인)
     */
    private void handleLogIn(MessageData messageData, BaseMessage baseMessage) {
        try {
            // Third decoding stage: the MessageData payload is parsed as a DeviceData.
            DeviceData deviceData = gson.fromJson(messageData.getData(), DeviceData.class);

            // A null DeviceData ends the method with only a warning; neither the handler nor the
            // page is told.
            if (deviceData == null) {
                Log.w(TAG, "DeviceData 파싱 실패");
                return;
            }

            Log.d(TAG, "디바이스 정보 - ID: " + deviceData.getId() +
                    ", Name: " + deviceData.getName() +
                    ", Type: " + deviceData.getType() +
                    ", IP: " + deviceData.getIpAddress());

            // JavaScript로 디바이스 정보 전달
            String jsCall = String.format("javascript:handleDeviceInfo('%s', '%s', '%s', '%s', '%s')",
                    deviceData.getId(),
                    deviceData.getName(),
                    deviceData.getType(),
                    deviceData.getSticker(),
                    deviceData.getIpAddress());

            // The five values are inserted into single-quoted JavaScript arguments as they are,
            // with no call to escapeJs.
            executeJavaScript(jsCall);

        } catch (JsonSyntaxException e) {
            Log.e(TAG, "DeviceData JSON 파싱 오류", e);
            handleParseError(messageData.getData(), "DeviceData 파싱 실패: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Command 1 처리 중 오류", e);
            handleParseError(messageData.getData(), "Command 1 처리 실패: " + e.getMessage());
        }
    }

    /**
     * Command 2 처리
     */
    private void handleCommand2(MessageData messageData, BaseMessage baseMessage) {
        // There is no try block here, so a null payload makes replace throw a NullPointerException
        // out to the caller.
        Log.d(TAG, "Command 2 처리: " + messageData.getData());

        // JavaScript로 전달
        String jsCall = String.format("javascript:handleCommand2('%s', '%s')",
                messageData.getFrom(),
                messageData.getData().replace("'", "\\'"));

        executeJavaScript(jsCall);
    }

    /**
     * Command 3 처리
     */
    private void handleCommand3(MessageData messageData, BaseMessage baseMessage) {
        Log.d(TAG, "Command 3 처리: " + messageData.getData());

        // JavaScript로 전달
        String jsCall = String.format("javascript:handleCommand3('%s', '%s')",
                messageData.getFrom(),
                messageData.getData().replace("'", "\\'"));

        executeJavaScript(jsCall);
    }

    /**
     * 알 수 없는 Command 처리
     */
    private void handleUnknownCommand(MessageData messageData, BaseMessage baseMessage) {
        // The command number is placed inside quotes with '%d', so the page receives it as a
        // string such as '7'.
        Log.w(TAG, "알 수 없는 Command: " + messageData.getCommand());

        // JavaScript로 원시 메시지 전달
        String jsCall = String.format("javascript:handleUnknownCommand('%d', '%s', '%s')",
                messageData.getCommand(),
                messageData.getFrom(),
                messageData.getData().replace("'", "\\'"));

        executeJavaScript(jsCall);
    }

    /**
     * 빈 data 필드 메시지 처리
     */
    private void handleEmptyDataMessage(BaseMessage baseMessage) {
        Log.w(TAG, "빈 데이터 메시지 처리");

        // JavaScript로 기본 정보만 전달
        String jsCall = String.format("javascript:handleEmptyDataMessage('%s', '%s', '%d')",
                escapeJs(baseMessage.getFrom()),
                escapeJs(baseMessage.getTo()),
                baseMessage.getType());

        executeJavaScript(jsCall);
    }

    /**
     * 퀴즈 메시지 처리
     */
    private void handleQuizMessage(String data) {
        try {
            // If Gson returns null for empty data, getQuestion throws a NullPointerException,
            // which the catch reports like a parse error.
            QuizMessage quizMessage = gson.fromJson(data, QuizMessage.class);
            Log.d(TAG, "퀴즈 메시지 처리: " + quizMessage.getQuestion());

            // The correct answer is inserted without quotes, so its text becomes a bare JavaScript
            // expression. The options are rendered through String.valueOf.
            String jsCall = String.format("javascript:showQuiz('%s', '%s', %s, %d)",
                    quizMessage.getQuestion(),
                    quizMessage.getOptions(),
                    quizMessage.getCorrectAnswer(),
                    quizMessage.getTimeLimit());

            executeJavaScript(jsCall);

        } catch (Exception e) {
            Log.e(TAG, "퀴즈 메시지 처리 오류", e);
            handleParseError(data, "퀴즈 메시지 처리 실패: " + e.getMessage());
        }
    }

    /**
     * 공지사항 메시지 처리
     */
    private void handleAnnouncementMessage(String data) {
        try {
            AnnouncementMessage announcement = gson.fromJson(data, AnnouncementMessage.class);
            Log.d(TAG, "공지사항 메시지 처리: " + announcement.getTitle());

            // All three values are inserted unescaped, inside single quotes.
            String jsCall = String.format("javascript:showAnnouncement('%s', '%s', '%s')",
                    announcement.getTitle(),
                    announcement.getContent(),
                    announcement.getPriority());

            executeJavaScript(jsCall);

        } catch (Exception e) {
            Log.e(TAG, "공지사항 메시지 처리 오류", e);
            handleParseError(data, "공지사항 메시지 처리 실패: " + e.getMessage());
        }
    }

    /**
     * 설문조사 메시지 처리
     */
    private void handlePollMessage(String data) {
        try {
            PollMessage poll = gson.fromJson(data, PollMessage.class);
            Log.d(TAG, "설문조사 메시지 처리: " + poll.getQuestion());

            // %d requires getPollId to return an integral value; any other type throws
            // IllegalFormatConversionException, which is handled by the catch below.
            String jsCall = String.format("javascript:showPoll('%s', '%s', %d)",
                    poll.getQuestion(),
                    poll.getOptions(),
                    poll.getPollId());

            executeJavaScript(jsCall);

        } catch (Exception e) {
            Log.e(TAG, "설문조사 메시지 처리 오류", e);
            handleParseError(data, "설문조사 메시지 처리 실패: " + e.getMessage());
        }
    }

    /**
     * 파일 공유 메시지 처리
     */
    private void handleFileShareMessage(String data) {
        try {
            FileShareMessage fileShare = gson.fromJson(data, FileShareMessage.class);
            Log.d(TAG, "파일 공유 메시지 처리: " + fileShare.getFileName());

            // The file size uses %d unquoted, so the page receives it as a number literal.
            String jsCall = String.format("javascript:showFileShare('%s', '%s', '%s', %d)",
                    fileShare.getFileName(),
                    fileShare.getFileUrl(),
                    fileShare.getFileType(),
                    fileShare.getFileSize());

            executeJavaScript(jsCall);

        } catch (Exception e) {
            Log.e(TAG, "파일 공유 메시지 처리 오류", e);
            handleParseError(data, "파일 공유 메시지 처리 실패: " + e.getMessage());
        }
    }

    /**
     * 학생 상태 업데이트 메시지 처리
     */
    private void handleStudentStatusMessage(String data) {
        try {
            StudentStatusMessage studentStatus = gson.fromJson(data, StudentStatusMessage.class);
            Log.d(TAG, "학생 상태 메시지 처리: " + studentStatus.getStudentId() + " - " + studentStatus.getStatus());

            // The timestamp is passed quoted, so the page receives it as a string even if it is
            // numeric.
            String jsCall = String.format("javascript:updateStudentStatus('%s', '%s', '%s')",
                    studentStatus.getStudentId(),
                    studentStatus.getStatus(),
                    studentStatus.getTimestamp());

            executeJavaScript(jsCall);

        } catch (Exception e) {
            Log.e(TAG, "학생 상태 메시지 처리 오류", e);
            handleParseError(data, "학생 상태 메시지 처리 실패: " + e.getMessage());
        }
    }

    /**
     * 시스템 메시지 처리
     */
    private void handleSystemMessage(String data) {
        try {
            SystemMessage systemMessage = gson.fromJson(data, SystemMessage.class);
            Log.d(TAG, "시스템 메시지 처리: " + systemMessage.getAction());

            // A null field is formatted as the text null inside the quotes, not as JavaScript
            // null.
            String jsCall = String.format("javascript:handleSystemMessage('%s', '%s', '%s')",
                    systemMessage.getAction(),
                    systemMessage.getMessage(),
                    systemMessage.getLevel());

            executeJavaScript(jsCall);

        } catch (Exception e) {
            Log.e(TAG, "시스템 메시지 처리 오류", e);
            handleParseError(data, "시스템 메시지 처리 실패: " + e.getMessage());
        }
    }

    /**
     * 알 수 없는 메시지 타입 처리
     */
    private void handleUnknownMessage(String data) {
        Log.w(TAG, "알 수 없는 메시지 타입: " + data);

        // The raw string is escaped so that quotes or line breaks in unparsed input cannot end the
        // JavaScript string literal early.
        String jsCall = String.format("javascript:handleGenericMessage('%s')", escapeJs(data));
        executeJavaScript(jsCall);
    }

    /**
     * 파싱 오류 처리
     */
    private void handleParseError(String originalMessage, String error) {
        // Both the callback and the page are notified, each on its own null check, so either one
        // can be missing.
        Log.e(TAG, "메시지 파싱 오류: " + error + ", 원본: " + originalMessage);

        if (messageHandler != null) {
            messageHandler.onMessageError("메시지 파싱 오류: " + error);
        }

        // JavaScript로 오류 정보 전달
        String jsCall = String.format("javascript:handleMessageError('%s')", escapeJs(error));
        executeJavaScript(jsCall);
    }

    /**
     * 작은따옴표로 감싼 JavaScript 문자열 리터럴에 넣을 수 있도록 이스케이프
     */
    private static String escapeJs(String value) {
        // A null input returns null; callers that format the result with %s then produce the text
        // null.
        if (value == null) {
            return null;
        }
        // Backslashes must be doubled first, or the backslashes added by later steps would be
        // doubled again. For example, a\b' becomes a\\b\'. U+2028 and U+2029 count as line
        // terminators inside JavaScript string literals, so they are written as escapes too.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * JavaScript 실행
     */
    private void executeJavaScript(String jsCode) {
        if (webView != null) {
            // post queues the evaluation on the WebView's UI thread, which evaluateJavascript
            // requires, so processMessage can be called from any thread. The lambda reads the
            // webView field again when it runs.
            webView.post(() -> {
                webView.evaluateJavascript(jsCode, result -> {
                    Log.d(TAG, "JavaScript 실행 결과: " + result);
                });
            });
        } else {
            // Nothing is queued or retried; a call made before setWebView is lost.
            Log.w(TAG, "WebView가 null - JavaScript 실행 불가: " + jsCode);
        }
    }

    /**
     * 테스트 메시지 생성 (로그 출력만 수행)
     */
    public void sendTestMessage(int commandType, String from, String to, Object data) {
        try {
            // 디바이스 데이터 생성
            DeviceData deviceData = new DeviceData();
            // Fixed sample device values; the data parameter does not change them.
            deviceData.setId("185");
            deviceData.setName("5");
            deviceData.setType("windows");
            deviceData.setSticker("0");
            deviceData.setIpAddress("10.84.12.185");

            // MessageData 생성
            MessageData messageData = new MessageData();
            messageData.setCommand(commandType);
            // A non-numeric from throws NumberFormatException, which the catch below logs, and
            // nothing else is built.
            messageData.setFrom(Integer.parseInt(from));
            messageData.setData(gson.toJson(deviceData));

            // BaseMessage 생성
            BaseMessage baseMessage = new BaseMessage();
            // Builds the same nesting that processMessage decodes: DeviceData JSON inside a
            // MessageData JSON string, inside the envelope's data field.
            baseMessage.setData(gson.toJson(messageData));
            baseMessage.setFrom(from);
            baseMessage.setTo(to);
            baseMessage.setGroup(false);
            baseMessage.setType(1);
            baseMessage.setVersion(1);
            baseMessage.setSendTimeStamp(System.currentTimeMillis());

            // The result is only logged; it is neither published nor passed to processMessage.
            String messageJson = gson.toJson(baseMessage);
            Log.d(TAG, "테스트 메시지 생성 (" + CommandConstants.getCommandName(commandType) + "): " + messageJson);

        } catch (Exception e) {
            Log.e(TAG, "테스트 메시지 생성 오류", e);
        }
    }

    /**
     * 테스트 메시지 생성 (기존 방식, 로그 출력만 수행)
     */
    public void sendTestMessage(String type, Object data) {
        try {
            // BaseMessage 생성 (기존 방식)
            BaseMessage baseMessage = new BaseMessage();
            // The object is serialized once into the data field, with no MessageData layer; the
            // type parameter does not affect the envelope.
            baseMessage.setData(gson.toJson(data)); // 직접 데이터를 문자열로
            baseMessage.setFrom("test");
            baseMessage.setTo("elecboard");
            baseMessage.setGroup(false);
            baseMessage.setType(1);
            baseMessage.setVersion(1);
            baseMessage.setSendTimeStamp(System.currentTimeMillis());

            // As in the other overload, the JSON is only written to the log.
            String messageJson = gson.toJson(baseMessage);
            Log.d(TAG, "테스트 메시지 생성 (기존 방식): " + messageJson);

        } catch (Exception e) {
            Log.e(TAG, "테스트 메시지 생성 오류", e);
        }
    }

    private void handleHeartbeat(MessageData messageData, BaseMessage baseMessage) {
    }
}
