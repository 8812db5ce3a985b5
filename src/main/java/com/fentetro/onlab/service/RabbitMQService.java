/*
 * Keeps one RabbitMQ connection and channel per student and code, sends JSON and file packets over
 * it, and passes received messages to a listener. connect() records the student id and code, then
 * declares a topic exchange, a durable queue and a binding on the single-thread executor, and then
 * starts an auto-acknowledging consumer. Sends, disconnects and delayed reconnect attempts are
 * queued on that same executor, so they run one at a time in the order they were submitted; file
 * uploads run on their own thread. The isConnecting and isReconnecting flags make isConnected()
 * report false until the connect task finishes, so sends are refused until then. cleanup() queues
 * a disconnect, drains the executor and clears the stored names.
 */
package com.fentetro.onlab.service;

import android.util.Log;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class RabbitMQService {
    private static final String TAG = "RabbitMQService";
    
    /**
     * Set by the connect task and set back to null by disconnect; isConnected() requires both this
     * and channel to be non-null and open.
     */
    public Connection connection;
    public Channel channel;
    public String exchangeName;
    public String queueName;
    public String routingKey;
    /**
     * Queue declaration arguments, rebuilt on every connect() call before the duplicate check.
     */
    private Map<String, Object> arguments = new HashMap<>();
    public ExecutorService executorService;
    private static final long RECONNECT_DELAY = 5000; // 5초
    private static final int MAX_RECONNECT_ATTEMPTS = 5;
    /**
     * True only between scheduleReconnect() queuing its delayed task and that task calling
     * connect(); it stops a second reconnect from being scheduled during that wait.
     */
    private boolean isReconnecting = false;
    /**
     * Set on the caller's thread before the connect task is queued, and cleared when the task
     * succeeds or fails. This is why connect() and reconnect() ignore repeated calls made while a
     * connection is still being set up.
     */
    private boolean isConnecting = false; // 연결 시도 중인지 추적
    /**
     * Counts automatic attempts since the last success; it is reset by a successful connect or by
     * reconnect(), and scheduleReconnect() stops once it reaches MAX_RECONNECT_ATTEMPTS.
     */
    private int reconnectAttempts = 0;
    
    // 현재 연결 정보 저장 (재연결용)
    public String currentStudentId;
    public String currentCode;
    
    /**
     * Callbacks run on whichever thread raised them: the executor for connect and send results,
     * the client's consumer thread for deliveries, and a FileSendThread for upload errors.
     */
    public interface RabbitMQListener {
        void onMessageReceived(String message);
        void onError(String error);
        void onConnectionStatusChanged(boolean isConnected);
    }
    
    public RabbitMQListener listener;
    
    /**
     * Upload chunk size: 1024 * 100 = 102,400 bytes of file data per published packet.
     */
    private static final int filePartSize = 1024*100;
    /**
     * Keeps the header JSON of every file part sent, keyed by a per-part random key; it is a
     * concurrent map because upload threads write to it.
     */
    private Map<String, JSONObject> sendFileEventKey = new ConcurrentHashMap<>();
    
    /**
     * A single worker thread means a disconnect or send queued after connect() runs only after the
     * connect task has finished.
     */
    public RabbitMQService() {
        executorService = Executors.newSingleThreadExecutor();
    }
    
    /**
     * RabbitMQ 서버에 연결합니다.
     * @param studentId 학생 ID
     * @param code 익스체인지 이름
     */
    public void connect(String studentId, String code) {
        arguments.clear();
        // 60*60*24*14*1000 = 1,209,600,000, which still fits in an int (the limit is
        // 2,147,483,647), so the argument is passed as an Integer.
        arguments.put("x-message-ttl", 60 * 60 * 24 * 14 * 1000);
        arguments.put("x-max-length", 60 * 60 * 24 * 14 * 1000);
        
        // 이미 연결 중이거나 연결된 경우 중복 연결 방지
        if (isConnecting || isConnected()) {
            Log.d(TAG, "이미 연결 중이거나 연결됨 - 중복 연결 방지 (isConnecting: " + isConnecting + ", isConnected: " + isConnected() + ")");
            return;
        }
        
        // 기존 연결이 있는 경우 먼저 해제
        if (isConnected()) {
            Log.d(TAG, "기존 연결이 존재함 - 먼저 해제 후 재연결");
            disconnect();
            // 잠시 대기하여 연결 해제가 완료되도록 함
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.e(TAG, "연결 해제 대기 중 인터럽트", e);
            }
        }
        
        // 현재 연결 정보 저장
        this.currentStudentId = studentId;
        this.currentCode = code;
        // Saved before the task is queued so that scheduleReconnect() and reconnect() can repeat
        // the same connect later.
        this.isConnecting = true;
        
        executorService.execute(() -> {
            try {
                // With code "abc" and studentId "s1", this gives exchange "abc", queue "abc.s1"
                // and routing key "s1"; the queue then receives messages published to "abc" with
                // key "s1".
                this.exchangeName = code;
                this.queueName = code + "." + studentId;
                this.routingKey = studentId;
                Log.d(TAG, "RabbitMQ 연결 시도 - 익스체인지: " + exchangeName + ", 큐: " + queueName + ", 라우팅키: " + routingKey);
                
                ConnectionFactory factory = new ConnectionFactory();
                factory.setHost("mq.service.example");
                factory.setPort(5672);
                factory.setUsername("YOUR_USERNAME");
                factory.setPassword("YOUR_PASSWORD");
                factory.setVirtualHost("/");
                factory.setConnectionTimeout(30000); // 30초 타임아웃
                factory.setRequestedHeartbeat(60); // 60초 하트비트
                
                Log.d(TAG, "RabbitMQ 연결 생성 중...");
                connection = factory.newConnection();
                Log.d(TAG, "RabbitMQ 연결 생성 완료");
                
                Log.d(TAG, "RabbitMQ 채널 생성 중...");
                channel = connection.createChannel();
                Log.d(TAG, "RabbitMQ 채널 생성 완료");
                
                Log.d(TAG, "익스체인지 선언 중: " + exchangeName);
                // A durable topic exchange; declaring it again with the same settings is harmless,
                // so every reconnect repeats it.
                channel.exchangeDeclare(exchangeName, "topic", true);
                Log.d(TAG, "익스체인지 선언 완료: " + exchangeName);
                
                Log.d(TAG, "큐 선언 중: " + queueName);
                // Durable, not exclusive and not auto-deleted, so the queue and its messages
                // outlive this connection and wait for the next consumer.
                channel.queueDeclare(queueName, true, false, false, arguments);
                Log.d(TAG, "큐 선언 완료: " + queueName);
                
                Log.d(TAG, "큐 바인딩 중: " + queueName + " -> " + exchangeName + " (라우팅키: " + routingKey + ")");
                channel.queueBind(queueName, exchangeName, routingKey);
                Log.d(TAG, "큐 바인딩 완료: " + queueName + " -> " + exchangeName);
                
                Log.d(TAG, "RabbitMQ 연결 성공");
                // State is reset before the listener is told the connection is up, so a listener
                // that sends right away sees isConnected() return true.
                reconnectAttempts = 0; // 연결 성공시 재연결 카운터 리셋
                isReconnecting = false;
                isConnecting = false; // 연결 시도 완료
                if (listener != null) {
                    listener.onConnectionStatusChanged(true);
                }
                
                // 메시지 수신 시작
                startConsuming();
                
            } catch (Exception e) {
                Log.e(TAG, "RabbitMQ 연결 실패", e);
                isConnecting = false; // 연결 시도 실패
                if (connection != null) {
                    // abort() closes the connection and suppresses errors, so a half-built
                    // connection is not left open before the retry is scheduled.
                    connection.abort(); // 채널·선언 실패로 열린 채 남은 연결을 닫음
                }
                // After the listener is told about the error, a delayed retry is queued unless
                // MAX_RECONNECT_ATTEMPTS has been reached.
                if (listener != null) {
                    listener.onError("RabbitMQ 연결 실패: " + e.getMessage());
                }
                // 연결 실패시 자동 재연결 시도
                scheduleReconnect();
            }
        });
    }
    
    /**
     * 메시지 수신을 시작합니다.
     */
    private void startConsuming() {
        try {
            // The consumer is tied to the current channel; after a reconnect, a new consumer is
            // registered on the new channel.
            DefaultConsumer consumer = new DefaultConsumer(channel) {
                @Override
                public void handleDelivery(String consumerTag,
                                         Envelope envelope,
                                         AMQP.BasicProperties properties,
                                         byte[] body) throws IOException {
                    // Message bodies are decoded as UTF-8 text, which matches how sendMessage
                    // encodes what it publishes.
                    String message = new String(body, "UTF-8");
                    Log.d(TAG, "메시지 수신: " + message + " (DeliveryTag: " + envelope.getDeliveryTag() + ")");
                    
                    // A listener exception is caught and logged here, so it does not reach the
                    // client's consumer thread.
                    try {
                        if (listener != null) {
                            listener.onMessageReceived(message);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "메시지 처리 중 오류 발생", e);
                    }
                }
            };
            
            // With autoAck, the broker counts a message as delivered once it is sent, so a message
            // whose listener throws is not redelivered.
            channel.basicConsume(queueName, true, consumer); // autoAck=true
            Log.d(TAG, "메시지 수신 시작됨 (autoAck=true)");
            
        } catch (IOException e) {
            Log.e(TAG, "메시지 수신 시작 실패", e);
            if (listener != null) {
                listener.onError("메시지 수신 시작 실패: " + e.getMessage());
            }
        }
    }
    
    /**
     * 파일을 MQ를 통해 전송합니다.
     * @param filePath 전송할 파일 경로
     */
    public void sendMQFile(String projectID, String targetUserID, String targetGroupID, String myID, String filePath, String extraText, String from, boolean isGroup) {
        Log.d(TAG, "파일 전송 시작 - 파일 경로: " + filePath);
        
        // The connection is checked once, on the caller's thread; the upload thread that follows
        // does not check it again.
        if (!isConnected()) {
            Log.w(TAG, "RabbitMQ 연결이 안됨 - 파일 전송 불가");
            if (listener != null) {
                listener.onError("RabbitMQ 연결이 안됨 - 파일 전송 불가");
            }
            return;
        }
        
        // Uploads use a new thread instead of the executor, so a large file does not hold up
        // queued messages or reconnects.
        FileSendThread fileSendThread = new FileSendThread();
        fileSendThread.projectID = projectID;
        fileSendThread.targetUserID = targetUserID;
        fileSendThread.targetGroupID = targetGroupID;
        fileSendThread.myID = myID;
        fileSendThread.filePath = filePath;
        fileSendThread.extraText = extraText;
        fileSendThread.from = from;
        fileSendThread.isGroup = isGroup;
        fileSendThread.start();
    }
    
    /**
     * Sends one file as a series of packets, each made of a JSON header in a frame followed by up
     * to filePartSize raw bytes.
     */
    private class FileSendThread extends Thread {
        String projectID;
        String targetUserID;
        String targetGroupID;
        String myID;
        String filePath;
        String extraText;
        String from;
        boolean isGroup;
        
        @Override
        public void run() {
            FileInputStream in = null;
            
            try {
                String fileName = new File(filePath).getName();
                File targetFile = new File(filePath);
                // The length is cast to int, so the chunk index arithmetic below assumes the file
                // is under 2 GiB.
                int fileLength = (int) targetFile.length();
                in = new FileInputStream(targetFile);
                
                // One buffer is reused for every chunk; full chunks are published straight from
                // it.
                byte[] rawByte = new byte[filePartSize];
                // Shared by every part of this file, so the receiver can group parts by key and
                // order them with filePartIndex.
                String key = generateRandomString(10);
                
                // Example: a 250,000-byte file gives i = 0, 102400 and 204800, which are part
                // indexes 0, 1 and 2; the last part holds 250,000 - 204,800 = 45,200 bytes.
                for(int i=0;i<fileLength;i+=filePartSize)
                {
                    JSONObject packetData = new JSONObject();
                    
                    packetData.put("version", 1);
                    packetData.put("fileName", fileName);
                    packetData.put("fileLength", fileLength);
                    packetData.put("filePartIndex", i/filePartSize);
                    // Rounds up: for 250,000 bytes, 250000/102400 = 2 and the remainder is not
                    // zero, so the count is 3.
                    packetData.put("filePartCount", fileLength/filePartSize + (fileLength%filePartSize == 0 ? 0:1));
                    packetData.put("key",key);
                    packetData.put("type", 3);
                    packetData.put("from", from);
                    packetData.put("to","elecboard");
                    packetData.put("extraText", extraText);
                    packetData.put("isGroup",isGroup);
                    packetData.put("sendTimeStamp", System.currentTimeMillis());
                    
                    // The number of bytes actually read, not filePartSize, decides how long the
                    // part is.
                    int size = in.read(rawByte,0,filePartSize);
                    
                    byte[] exactByte;
                    // A short read, such as the final 45,200 bytes, is copied into an array of
                    // exactly that length, so no stale bytes from the reused buffer are sent.
                    if(filePartSize != size)
                    {
                        // 마지막 부분의 byte 조절
                        exactByte = new byte[size];
                        for(int j=0;j<size;j++)
                            exactByte[j] = rawByte[j];
                    }
                    else
                        exactByte = rawByte;
                    
                    packetData.put("partLength",exactByte.length);
                    
                    // Each part gets its own key in sendFileEventKey, separate from the per-file
                    // key in the header.
                    String eventKey = generateRandomString(10);
                    sendFileEventKey.put(eventKey, packetData);
                    
                    // RabbitMQ 발송
                    AMQP.BasicProperties persistProp = new AMQP.BasicProperties.Builder()
                            .deliveryMode(2)
                            .build();
                    
                    // Each packet is laid out as STX, header JSON, ETX, then the raw chunk, so the
                    // receiver finds the binary data right after the ETX byte.
                    byte[] packet = createPacket(packetData.toString(),exactByte);
                    // The default exchange routes by queue name, so this goes straight to the
                    // queue named currentCode + ".elecboard", not through the topic exchange.
                    channel.basicPublish("", currentCode + ".elecboard", persistProp, packet);
                }
                in.close();
                
            } catch (Exception e) {
                Log.e(TAG, "파일 전송 중 오류 발생", e);
                if (listener != null) {
                    listener.onError("파일 전송 실패: " + e.getMessage());
                }
            } finally {
                // 전송이 중간에 실패해도 파일을 닫음
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }
    
    /**
     * 랜덤 문자열을 생성합니다.
     */
    String generateRandomString(int length)
    {
        final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder randomString = new StringBuilder(length);
        for(int i=0;i<length;i++)
        {
            // Math.random() is in [0, 1), so the index is between 0 and 61 and stays within the
            // 62-character alphabet.
            int index = (int)(Math.random() * CHARACTERS.length());
            char randomChar = CHARACTERS.charAt(index);
            randomString.append(randomChar);
        }
        return randomString.toString();
    }
    
    /**
     * STX(\x02) 와 ETX(\x03) 로 감싸진 문자열로 패킷을 만듭니다.
     */
    public byte[] createPacket(String jsonContent, byte[] binaryContent)
    {
        // A null payload gives a frame holding only the JSON; getBytes() here uses the platform
        // default charset.
        if(binaryContent == null)
        {
            byte[] packet;
            byte[] jsonBytes = jsonContent.getBytes();
            
            // Example: "{}" becomes 4 bytes: 0x02, '{', '}', 0x03.
            packet = new byte[jsonBytes.length + 2];  // STX, JSON, ETX
            packet[0] = 0x02;
            System.arraycopy(jsonBytes, 0, packet, 1, jsonBytes.length);
            packet[packet.length-1] = 0x03;
            return packet;
        }
        else
        {
            // STX, JSON, ETX, BINARY
            byte[] packet;
            byte[] jsonBytes = jsonContent.getBytes();
            
            // Example: JSON "{}" with a 3-byte payload becomes 7 bytes; the STX is at index 0, the
            // JSON at 1 and 2, the ETX at 3 and the payload at 4 to 6.
            packet = new byte[jsonBytes.length + 2 + binaryContent.length];  // STX, JSON, ETX, BINARY
            packet[0] = 0x02;
            System.arraycopy(jsonBytes, 0, packet, 1, jsonBytes.length);
            // The ETX comes right after the JSON, at index jsonLength+1, and the payload starts at
            // jsonLength+2.
            packet[jsonBytes.length+1] = 0x03;
            System.arraycopy(binaryContent, 0, packet, jsonBytes.length+2, binaryContent.length);
            return packet;
        }
    }
    
    /**
     * MQ Message를 전송합니다.
     * @param command 커맨드 번호
     * @param from 발신자
     * @param to 수신자
     * @param data JSON 데이터 (없으면 "{}")
     */
    public void sendMQMessage(int command, int from, String to, String data) {
        Log.d(TAG, "MQ 메시지 전송 시도 - Command: " + command + ", From: " + from + ", To: " + to);
        
        // Refuses to send while connect() or a scheduled reconnect is in progress, because
        // isConnected() is false during that time.
        if (!isConnected()) {
            Log.w(TAG, "RabbitMQ 연결이 안됨 - 메시지 전송 불가");
            if (listener != null) {
                listener.onError("RabbitMQ 연결이 안됨 - 메시지 전송 불가");
            }
            return;
        }
        
        Log.d(TAG, "RabbitMQ 연결 확인됨 - 메시지 전송 진행");
        
        // Publishing runs on the executor, so it waits behind any connect or disconnect already
        // queued.
        executorService.execute(() -> {
            try {
                // 첫 번째 JSON: data 필드
                JSONObject dataObj = new JSONObject();
                dataObj.put("command", command);
                dataObj.put("from", from);
                dataObj.put("data", data != null ? data : "{}");
                
                // 두 번째 JSON: 전체 메시지
                JSONObject msgObj = new JSONObject();
                // The inner object is stored as a JSON string, not as a nested object, so the
                // receiver must parse it a second time.
                msgObj.put("data", dataObj.toString());
                // The outer "from" is the connected student id; the int from argument goes only
                // into the inner object.
                msgObj.put("from", currentStudentId);
                msgObj.put("to", to);
                msgObj.put("isGroup", false);
                msgObj.put("type", 1);
                msgObj.put("version", 1);
                msgObj.put("sendTimeStamp", System.currentTimeMillis());
                
                String message = msgObj.toString();
                Log.d(TAG, "MQ 메시지 전송: " + message);
                
                // RabbitMQ 전송
                AMQP.BasicProperties persistProp = new AMQP.BasicProperties.Builder()
                        .deliveryMode(2)
                        .build();
                
                // JSON 문자열만 바이트 배열로 변환하여 전송
                byte[] jsonBytes = message.getBytes("UTF-8");
                
                // STX(0x02)와 ETX(0x03) 추가
                byte[] packet = new byte[jsonBytes.length + 2];  // STX + JSON + ETX
                // The same frame as createPacket(message, null), but the bytes are encoded as
                // UTF-8 explicitly.
                packet[0] = 0x02;  // STX
                System.arraycopy(jsonBytes, 0, packet, 1, jsonBytes.length);
                packet[packet.length - 1] = 0x03;  // ETX
                
                // Sent to the same "<code>.elecboard" queue through the default exchange as file
                // parts; deliveryMode 2 asks the broker to store the message persistently.
                channel.basicPublish("", currentCode + ".elecboard", persistProp, packet);
                
                Log.d(TAG, "MQ 메시지 전송 완료: " + message + " (Exchange: " + exchangeName + ", RoutingKey: " + routingKey + ")");
                
            } catch (IOException e) {
                Log.e(TAG, "MQ 메시지 전송 실패", e);
                if (listener != null) {
                    listener.onError("MQ 메시지 전송 실패: " + e.getMessage());
                }
            } catch (Exception e) {
                Log.e(TAG, "MQ 메시지 전송 중 예상치 못한 오류", e);
                if (listener != null) {
                    listener.onError("MQ 메시지 전송 중 오류: " + e.getMessage());
                }
            }
        });
    }
    
    /**
     * 메시지를 전송합니다.
     * @param message 전송할 메시지 (JSON 문자열)
     */
    public void sendMessage(String message) {
        Log.d(TAG, "메시지 전송 시도: " + message);
        
        if (!isConnected()) {
            Log.w(TAG, "RabbitMQ 연결이 안됨 - 메시지 전송 불가");
            if (listener != null) {
                listener.onError("RabbitMQ 연결이 안됨 - 메시지 전송 불가");
            }
            return;
        }
        
        Log.d(TAG, "RabbitMQ 연결 확인됨 - 메시지 전송 진행");
        
        executorService.execute(() -> {
            try {
                AMQP.BasicProperties persistProp = new AMQP.BasicProperties.Builder()
                        .deliveryMode(2)
                        .build();
                        
                // Published to this client's own exchange and routing key, so it goes to every
                // queue bound with that key, including this client's own queue.
                channel.basicPublish(exchangeName, routingKey, persistProp, message.getBytes("UTF-8"));
                Log.d(TAG, "메시지 전송 완료: " + message + " (Exchange: " + exchangeName + ", RoutingKey: " + routingKey + ")");
            } catch (IOException e) {
                Log.e(TAG, "메시지 전송 실패", e);
                if (listener != null) {
                    listener.onError("메시지 전송 실패: " + e.getMessage());
                }
            } catch (Exception e) {
                Log.e(TAG, "메시지 전송 중 예상치 못한 오류", e);
                if (listener != null) {
                    listener.onError("메시지 전송 중 오류: " + e.getMessage());
                }
            }
        });
    }
    
    /**
     * RabbitMQ 연결을 해제합니다.
     */
    public void disconnect() {
        // Queued behind pending sends, so messages already submitted are published before the
        // channel closes.
        executorService.execute(() -> {
            try {
                if (channel != null && channel.isOpen()) {
                    Log.d(TAG, "채널 해제 중...");
                    channel.close();
                    // Fields are set to null only when they were open; a channel or connection
                    // that is already closed keeps its old reference.
                    channel = null;
                }
                if (connection != null && connection.isOpen()) {
                    Log.d(TAG, "연결 해제 중...");
                    connection.close();
                    connection = null;
                }
                Log.d(TAG, "RabbitMQ 연결 해제 완료");
                if (listener != null) {
                    listener.onConnectionStatusChanged(false);
                }
            } catch (IOException | TimeoutException e) {
                Log.e(TAG, "RabbitMQ 연결 해제 실패", e);
            } catch (Exception e) {
                Log.e(TAG, "연결 해제 중 예상치 못한 오류", e);
            }
        });
    }
    
    /**
     * 재연결을 스케줄링합니다.
     */
    private void scheduleReconnect() {
        // Only one delayed retry can be pending; once the counter reaches 5, the listener gets one
        // final error and retries stop.
        if (isReconnecting || reconnectAttempts >= MAX_RECONNECT_ATTEMPTS) {
            if (reconnectAttempts >= MAX_RECONNECT_ATTEMPTS) {
                Log.e(TAG, "최대 재연결 시도 횟수 초과. 재연결 중단.");
                if (listener != null) {
                    listener.onError("최대 재연결 시도 횟수 초과");
                }
            }
            return;
        }
        
        // Set before the task is queued, so a failure in the meantime does not schedule a second
        // retry.
        isReconnecting = true;
        reconnectAttempts++;
        
        Log.d(TAG, "재연결 시도 " + reconnectAttempts + "/" + MAX_RECONNECT_ATTEMPTS + " - " + RECONNECT_DELAY + "ms 후 재시도");
        
        // The 5-second sleep occupies the only worker thread, so everything else queued on the
        // executor waits until it ends.
        executorService.execute(() -> {
            try {
                Thread.sleep(RECONNECT_DELAY);
                Log.d(TAG, "자동 재연결 시도 중...");
                // Cleared before calling connect(), whose duplicate check would otherwise see
                // isConnected() as false only because of this flag; connect() then queues its own
                // task, which runs after this one ends.
                isReconnecting = false;
                connect(currentStudentId, currentCode);
            } catch (InterruptedException e) {
                Log.e(TAG, "재연결 대기 중 인터럽트", e);
                isReconnecting = false;
            }
        });
    }
    
    /**
     * 수동으로 재연결을 시도합니다.
     */
    public void reconnect() {
        // 이미 연결 중이거나 연결된 경우 중복 연결 방지
        if (isConnecting || isConnected()) {
            Log.d(TAG, "이미 연결 중이거나 연결됨 - 재연결 시도 안함 (isConnecting: " + isConnecting + ", isConnected: " + isConnected() + ")");
            return;
        }
        
        // Requires a stored student id and code from an earlier connect(); after cleanup() has
        // cleared them, this only logs a warning.
        if (currentStudentId != null && currentCode != null) {
            Log.d(TAG, "수동 재연결 요청");
            // Starts a new budget of five automatic attempts for failures after this manual
            // request.
            reconnectAttempts = 0; // 재연결 카운터 리셋
            connect(currentStudentId, currentCode);
        } else {
            Log.w(TAG, "재연결할 정보가 없음");
        }
    }
    
    /**
     * 연결 상태를 확인합니다.
     */
    public boolean isConnected() {
        try {
            // 기본적으로 연결과 채널이 있는지 확인
            boolean hasConnection = connection != null;
            boolean isConnectionOpen = hasConnection && connection.isOpen();
            boolean hasChannel = channel != null;
            boolean isChannelOpen = hasChannel && channel.isOpen();
            
            // 재연결 중이거나 연결 시도 중이 아닌 경우에만 true 반환
            boolean notReconnecting = !isReconnecting && !isConnecting;
            
            Log.d(TAG, "연결 상태 확인 - Connection 존재: " + hasConnection + 
                      ", Connection 열림: " + isConnectionOpen + 
                      ", Channel 존재: " + hasChannel +
                      ", Channel 열림: " + isChannelOpen +
                      ", 재연결 중 아님: " + notReconnecting);
            
            // True only if the connection and channel are both open and no connect or reconnect is
            // in progress.
            boolean result = isConnectionOpen && isChannelOpen && notReconnecting;
            Log.d(TAG, "최종 연결 상태: " + result);
            
            return result;
        } catch (Exception e) {
            Log.e(TAG, "연결 상태 확인 중 오류", e);
            return false;
        }
    }
    
    /**
     * 리스너를 설정합니다.
     */
    public void setListener(RabbitMQListener listener) {
        this.listener = listener;
    }
    
    /**
     * 리소스를 정리합니다.
     */
    public void cleanup() {
        Log.d(TAG, "RabbitMQ 리소스 정리 시작");
        
        // 재연결 시도 중단
        isReconnecting = false;
        // Cleared so that the disconnect and any later calls do not see a connect attempt still in
        // progress.
        isConnecting = false;
        
        // 연결 해제
        disconnect();
        
        // ExecutorService 정리
        if (executorService != null && !executorService.isShutdown()) {
            // shutdown() still runs the queued disconnect, and awaitTermination waits up to 5
            // seconds before shutdownNow() interrupts it, for example during a reconnect sleep.
            executorService.shutdown();
            try {
                if (!executorService.awaitTermination(5, TimeUnit.SECONDS)) {
                    executorService.shutdownNow();
                }
            } catch (InterruptedException e) {
                executorService.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
        
        // 연결 정보 초기화
        currentStudentId = null;
        // Cleared after the executor has stopped, so no queued task can read these values
        // afterwards; reconnect() will not work until connect() is called again.
        currentCode = null;
        exchangeName = null;
        queueName = null;
        routingKey = null;
        
        Log.d(TAG, "RabbitMQ 리소스 정리 완료");
    }
}
