/*
 * Runs a one-shot RTSP handshake against a server and logs every exchange, to check that a stream
 * endpoint answers. testConnection opens a TCP socket, then sends OPTIONS, DESCRIBE, SETUP and
 * PLAY in that fixed order over one shared reader and writer. Each step reads the response headers
 * up to the blank line before the next request goes out. SETUP copies the Session header into
 * sessionId, which PLAY then sends back. Errors are logged, not thrown, and the socket stays open
 * until close() is called.
 */
package com.fentetro.onlab.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * RTSP 서버 연결 테스트를 위한 간단한 클라이언트
 */
public class RTSPTestClient {
    private static final String TAG = "RTSPTestClient";
    
    private String serverHost;
    private int serverPort;
    private String streamName;
    private Socket socket;
    private BufferedReader reader;
    private PrintWriter writer;
    // SETUP 응답의 Session 헤더로 바뀜
    private String sessionId = "12345678";
    
    public RTSPTestClient(String serverHost, int serverPort, String streamName) {
        this.serverHost = serverHost;
        this.serverPort = serverPort;
        this.streamName = streamName;
    }
    
    public void testConnection() {
        try {
            Log.d(TAG, "RTSP 서버 연결 테스트 시작: " + serverHost + ":" + serverPort);
            
            // 소켓 연결
            socket = new Socket(serverHost, serverPort);
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // Autoflush on PrintWriter only fires for println, printf and format. The send methods
            // use print, so each one calls flush itself.
            writer = new PrintWriter(socket.getOutputStream(), true);
            
            Log.d(TAG, "RTSP 서버 연결 성공");
            
            // 상세 연결 정보 로깅
            Log.d(TAG, "로컬 주소: " + socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort());
            Log.d(TAG, "원격 주소: " + socket.getRemoteSocketAddress());
            
            // 1. OPTIONS 요청
            sendOPTIONS();
            // Each send method has already read its response headers before returning, so these
            // pauses only space out the requests; they are not needed to wait for a reply.
            Thread.sleep(100);
            
            // 2. DESCRIBE 요청
            sendDESCRIBE();
            Thread.sleep(100);
            
            // 3. SETUP 요청
            sendSETUP();
            Thread.sleep(100);
            
            // 4. PLAY 요청
            sendPLAY();
            Thread.sleep(100);
            
            Log.d(TAG, "RTSP 연결 테스트 완료");
            
        } catch (ConnectException e) {
            Log.e(TAG, "RTSP 서버 연결 실패 - 서버가 실행되지 않음: " + e.getMessage());
        } catch (UnknownHostException e) {
            Log.e(TAG, "RTSP 서버 연결 실패 - 호스트를 찾을 수 없음: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "RTSP 연결 테스트 실패", e);
            Log.e(TAG, "오류 타입: " + e.getClass().getSimpleName());
            Log.e(TAG, "오류 메시지: " + e.getMessage());
        }
    }
    
    private void sendOPTIONS() throws IOException {
        String request = "OPTIONS rtsp://" + serverHost + ":" + serverPort + "/" + streamName + " RTSP/1.0\r\n" +
                        "CSeq: 1\r\n" +
                        "User-Agent: RTSPTestClient\r\n" +
                        "\r\n";
        
        Log.d(TAG, "OPTIONS 요청 전송");
        writer.print(request);
        writer.flush();
        
        String response;
        // The loop stops at the empty line that ends the headers, or at end of stream. Nothing
        // after the headers is read here.
        while ((response = reader.readLine()) != null && !response.isEmpty()) {
            Log.d(TAG, "OPTIONS 응답: " + response);
        }
    }
    
    private void sendDESCRIBE() throws IOException {
        String request = "DESCRIBE rtsp://" + serverHost + ":" + serverPort + "/" + streamName + " RTSP/1.0\r\n" +
                        "CSeq: 2\r\n" +
                        "Accept: application/sdp\r\n" +
                        "User-Agent: RTSPTestClient\r\n" +
                        "\r\n";
        
        Log.d(TAG, "DESCRIBE 요청 전송");
        writer.print(request);
        writer.flush();
        
        String response;
        int contentLength = 0;
        while ((response = reader.readLine()) != null && !response.isEmpty()) {
            Log.d(TAG, "DESCRIBE 응답: " + response);
            // The match is case-insensitive over the 15 characters of "Content-Length:". For
            // example, "Content-Length: 460" gives substring " 460", which trims to 460.
            if (response.regionMatches(true, 0, "Content-Length:", 0, 15)) {
                contentLength = Integer.parseInt(response.substring(15).trim());
            }
        }
        // 헤더 뒤의 SDP 본문을 읽어 다음 응답과 섞이지 않게 함
        char[] body = new char[contentLength];
        int read = 0, n;
        // A single read may return fewer characters than requested, so the loop keeps reading
        // until the whole body is in or the stream ends. With a length of 0 the loop is skipped
        // and an empty body is logged.
        while (read < contentLength && (n = reader.read(body, read, contentLength - read)) != -1) {
            read += n;
        }
        Log.d(TAG, "DESCRIBE 응답: " + new String(body, 0, read));
    }
    
    private void sendSETUP() throws IOException {
        // The request targets the track0 sub-path and asks for RTP on client port 5004 with RTCP
        // on 5005.
        String request = "SETUP rtsp://" + serverHost + ":" + serverPort + "/" + streamName + "/track0 RTSP/1.0\r\n" +
                        "CSeq: 3\r\n" +
                        "Transport: RTP/AVP;unicast;client_port=5004-5005\r\n" +
                        "User-Agent: RTSPTestClient\r\n" +
                        "\r\n";
        
        Log.d(TAG, "SETUP 요청 전송");
        writer.print(request);
        writer.flush();
        
        String response;
        while ((response = reader.readLine()) != null && !response.isEmpty()) {
            Log.d(TAG, "SETUP 응답: " + response);
            if (response.regionMatches(true, 0, "Session:", 0, 8)) {
                // Parameters after a semicolon are dropped. For example, "Session:
                // 1F2E3D;timeout=60" yields "1F2E3D". If the reply has no Session header,
                // sessionId keeps its initial value.
                sessionId = response.substring(8).split(";")[0].trim();
            }
        }
    }
    
    private void sendPLAY() throws IOException {
        // PLAY must come after SETUP because it sends the sessionId that SETUP stored. The CSeq
        // values 1 to 4 follow the call order in testConnection.
        String request = "PLAY rtsp://" + serverHost + ":" + serverPort + "/" + streamName + " RTSP/1.0\r\n" +
                        "CSeq: 4\r\n" +
                        "Session: " + sessionId + "\r\n" +
                        "User-Agent: RTSPTestClient\r\n" +
                        "\r\n";
        
        Log.d(TAG, "PLAY 요청 전송");
        writer.print(request);
        writer.flush();
        
        String response;
        while ((response = reader.readLine()) != null && !response.isEmpty()) {
            Log.d(TAG, "PLAY 응답: " + response);
        }
    }
    
    /**
     * Each field stays null until testConnection gets past opening the socket, so the null checks
     * let close run after a failed or never-started test.
     */
    public void close() {
        try {
            if (reader != null) reader.close();
            if (writer != null) writer.close();
            if (socket != null) socket.close();
        } catch (IOException e) {
            Log.e(TAG, "RTSP 테스트 클라이언트 종료 실패", e);
        }
    }
}
