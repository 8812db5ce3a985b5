/*
 * Connects RabbitMQService to a local broker and uses a TeacherBoard on the other end to check the
 * framed sends, file parts, the echo path, disconnect and reconnect, and the retry limit. Listener
 * events go into blocking queues, and each test reads them with timeouts rather than fixed waits.
 * Each test gets a new board, so its exchange and queues are its own.
 */
package com.fentetro.onlab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fentetro.onlab.service.RabbitMQService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 로컬 브로커에 붙어 RabbitMQService의 송신, 수신, 연결 관리와 재연결을 확인
 */
@RunWith(RobolectricTestRunner.class)
public class RabbitMQServiceTest {
    /**
     * The blocking queues let the test thread wait on callbacks that may come from other threads.
     */
    private final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> errors = new LinkedBlockingQueue<>();
    private final BlockingQueue<Boolean> statuses = new LinkedBlockingQueue<>();
    private final RabbitMQService service = new RabbitMQService();
    private TeacherBoard board;

    @Before
    public void setUp() throws Exception {
        board = new TeacherBoard();
        service.setListener(new RabbitMQService.RabbitMQListener() {
            @Override
            public void onMessageReceived(String message) {
                messages.add(message);
            }

            @Override
            public void onError(String error) {
                errors.add(error);
            }

            @Override
            public void onConnectionStatusChanged(boolean isConnected) {
                statuses.add(isConnected);
            }
        });
    }

    /**
     * The service is cleaned up before the board deletes the student queue and exchange and closes
     * its connection.
     */
    @After
    public void tearDown() throws Exception {
        service.cleanup();
        board.close();
    }

    /**
     * A true status must arrive within 10 seconds, or the test fails.
     */
    private void connect() throws InterruptedException {
        service.connect(TeacherBoard.STUDENT_ID, board.code);
        assertEquals(Boolean.TRUE, statuses.poll(10, TimeUnit.SECONDS));
    }

    /** STX와 ETX 사이의 JSON */
    private static JSONObject header(byte[] packet, int etx) throws Exception {
        // A frame is STX, then UTF-8 JSON, then ETX at index etx, so the JSON runs from byte 1 for
        // etx - 1 bytes.
        assertEquals(0x02, packet[0]);
        assertEquals(0x03, packet[etx]);
        return new JSONObject(new String(packet, 1, etx - 1, StandardCharsets.UTF_8));
    }

    @Test
    public void sendMQMessageFramesTwoLayerJsonForTheBoard() throws Exception {
        connect();
        // Arguments map to the inner command 21 and from 1, the outer to "elecboard", and the
        // inner data; the outer from is the connected student id.
        service.sendMQMessage(21, 1, "elecboard", "{\"x\":1}");
        byte[] packet = board.next(5000);
        JSONObject outer = header(packet, packet.length - 1);
        assertEquals(TeacherBoard.STUDENT_ID, outer.getString("from"));
        assertEquals("elecboard", outer.getString("to"));
        JSONObject inner = new JSONObject(outer.getString("data"));
        assertEquals(21, inner.getInt("command"));
        assertEquals(1, inner.getInt("from"));
        assertEquals("{\"x\":1}", inner.getString("data"));
    }

    @Test
    public void sendingWhileNotConnectedReportsAndSendsNothing() throws Exception {
        // Without connect, the call reports an error and nothing reaches the queue within 500 ms.
        service.sendMQMessage(21, 1, "elecboard", "{}");
        assertEquals("RabbitMQ 연결이 안됨 - 메시지 전송 불가", errors.poll(1, TimeUnit.SECONDS));
        assertNull(board.next(500));
    }

    @Test
    public void sendMQFileSendsFramedPartsInOrder() throws Exception {
        // 200 * 1024 + 1000 = 205,800 bytes, which the test expects in exactly 3 parts; seed 7
        // gives the same bytes on every run.
        byte[] content = new byte[200 * 1024 + 1000];
        new Random(7).nextBytes(content);
        File file = File.createTempFile("onlab", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), content);
        connect();

        service.sendMQFile("p", "u", "g", "me", file.getPath(), "메모", TeacherBoard.STUDENT_ID, false);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int part = 0; part < 3; part++) {
            byte[] packet = board.next(5000);
            // The raw payload follows the header, so the scan from index 1 stops at the first
            // 0x03, which is the ETX after the JSON.
            int etx = 1;
            while (packet[etx] != 0x03) {
                etx++;
            }
            JSONObject header = header(packet, etx);
            assertEquals(file.getName(), header.getString("fileName"));
            assertEquals(content.length, header.getInt("fileLength"));
            assertEquals(part, header.getInt("filePartIndex"));
            assertEquals(3, header.getInt("filePartCount"));
            assertEquals("메모", header.getString("extraText"));
            // partLength must equal the bytes after ETX, that is, the length of this part's
            // payload.
            assertEquals(packet.length - etx - 1, header.getInt("partLength"));
            joined.write(packet, etx + 1, packet.length - etx - 1);
        }
        // No fourth part may follow, and joining the three payloads in order must give back the
        // original bytes.
        assertNull(board.next(300));
        assertArrayEquals(content, joined.toByteArray());
    }

    @Test
    public void sendMessageComesBackToOwnQueue() throws Exception {
        connect();
        // sendMessage routes back to this student's own queue, so the listener receives the same
        // text.
        service.sendMessage("안녕");
        assertEquals("안녕", messages.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void disconnectThenReconnectWithSavedInfo() throws Exception {
        connect();
        service.disconnect();
        assertEquals(Boolean.FALSE, statuses.poll(5, TimeUnit.SECONDS));
        assertFalse(service.isConnected());

        // reconnect takes no arguments, so it must reuse the id and code stored by the earlier
        // connect.
        service.reconnect();
        assertEquals(Boolean.TRUE, statuses.poll(10, TimeUnit.SECONDS));
        assertTrue(service.isConnected());
        assertEquals(TeacherBoard.STUDENT_ID, service.currentStudentId);
        assertEquals(board.code, service.currentCode);
    }

    @Test
    public void failedConnectRetriesUntilTheLimit() throws Exception {
        // amq. 로 시작하는 익스체인지는 브로커가 선언을 거부함
        service.connect(TeacherBoard.STUDENT_ID, "amq." + board.code);
        // The broker rejects an exchange named amq.*, so every attempt fails; the test counts the
        // connection-failure errors until the limit message arrives, or until 15 seconds pass with
        // no error.
        int failures = 0;
        String error;
        while ((error = errors.poll(15, TimeUnit.SECONDS)) != null && !error.equals("최대 재연결 시도 횟수 초과")) {
            assertTrue(error, error.startsWith("RabbitMQ 연결 실패"));
            failures++;
        }
        assertEquals("최대 재연결 시도 횟수 초과", error);
        // The test expects exactly 6 failure reports before the service gives up.
        assertEquals(6, failures);
        assertFalse(service.isConnected());
    }
}
