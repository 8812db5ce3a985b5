package com.fentetro.onlab;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * 테스트에서 교사용 전자칠판 역할: amqp-client로 로컬 브로커에 직접 붙어
 * 학생 익스체인지로 보내고 <code>.elecboard 큐를 읽습니다. 테스트마다 코드가 새로 정해집니다.
 */
class TeacherBoard implements AutoCloseable {
    static final String STUDENT_ID = "20240001";

    final String code = "onlabtest" + System.nanoTime();
    final String elecboardQueue = code + ".elecboard";
    private final Connection connection;
    private final Channel channel;

    TeacherBoard() throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("mq.service.example");
        factory.setUsername("YOUR_USERNAME");
        factory.setPassword("YOUR_PASSWORD");
        connection = factory.newConnection();
        channel = connection.createChannel();
        channel.queueDeclare(elecboardQueue, false, true, false, null);
    }

    /** sendMQMessage와 같은 두 겹 JSON을 STX/ETX로 감싼 메시지 */
    static String message(int command, String data) throws Exception {
        JSONObject inner = new JSONObject().put("command", command).put("from", 1).put("data", data);
        JSONObject outer = new JSONObject().put("data", inner.toString()).put("from", "teacher")
                .put("to", STUDENT_ID).put("isGroup", false).put("type", 1).put("version", 1)
                .put("sendTimeStamp", System.currentTimeMillis());
        return "\u0002" + outer + "\u0003";
    }

    /** 학생 익스체인지로 라우팅키 = 학번으로 발행 */
    void publish(String message) throws Exception {
        channel.basicPublish(code, STUDENT_ID, null, message.getBytes(StandardCharsets.UTF_8));
    }

    /** 학생 큐에 소비자가 붙을 때까지 기다림 */
    boolean waitForStudentConsumer() throws Exception {
        for (int i = 0; i < 100; i++) {
            try (Channel probe = connection.createChannel()) {
                if (probe.queueDeclarePassive(code + "." + STUDENT_ID).getConsumerCount() > 0) {
                    return true;
                }
            } catch (java.io.IOException notYet) {
                // 아직 큐가 없음
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** elecboard 큐에서 다음 메시지 본문 (없으면 null) */
    byte[] next(long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            GetResponse response = channel.basicGet(elecboardQueue, true);
            if (response != null) {
                return response.getBody();
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    @Override
    public void close() throws Exception {
        channel.queueDelete(code + "." + STUDENT_ID);
        channel.exchangeDelete(code);
        connection.close();
    }
}
