/*
 * Drives RTSPTestClient against a local server and a closed port, then checks the outcome only
 * through what it logged under its own tag.
 */
package com.fentetro.onlab;

import static org.junit.Assert.assertTrue;

import com.fentetro.onlab.utils.RTSPTestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;

/**
 * RTSP 연결 테스트: setup.sh가 띄운 대역 서버(127.0.0.1:8554/test)와 빈 포트
 */
@RunWith(RobolectricTestRunner.class)
public class RTSPTestClientTest {

    /**
     * True if any log entry under the RTSPTestClient tag contains the given text.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("RTSPTestClient").stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void testConnectionTalksToTheServer() {
        RTSPTestClient client = new RTSPTestClient("127.0.0.1", 8554, "test");
        client.testConnection();
        client.close();
        // 각 요청의 응답이 제 이름과 CSeq로 찍히고, PLAY는 서버가 준 세션으로 200을 받음
        String[] methods = {"OPTIONS", "DESCRIBE", "SETUP", "PLAY"};
        // The requests are numbered from 1, so index i expects CSeq i + 1, for example PLAY at
        // index 3 expects CSeq 4.
        for (int i = 0; i < methods.length; i++) {
            assertTrue(methods[i], logged(methods[i] + " 응답: RTSP/1.0 200 OK"));
            assertTrue(methods[i], logged(methods[i] + " 응답: CSeq: " + (i + 1)));
        }
        assertTrue(logged("DESCRIBE 응답: v=0"));
        assertTrue(logged("RTSP 연결 테스트 완료"));
    }

    @Test
    public void noServerIsReported() throws Exception {
        int port;
        // Binding port 0 takes a free port, and closing it at once leaves a port with no listener.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        RTSPTestClient client = new RTSPTestClient("127.0.0.1", port, "test");
        client.testConnection();
        client.close();
        assertTrue(logged("서버가 실행되지 않음"));
        // On failure the completion line must not appear.
        assertTrue(!logged("RTSP 연결 테스트 완료"));
    }
}
