/*
 * Defines the integer codes for MQ message commands and message sources, plus static helpers that
 * classify a command code. Command codes run without gaps from 0x00 to 0x1F. getCommandName turns
 * a code into a log label. isStudentCommand and isTeacherCommand split codes 1 to 31 into two
 * disjoint groups, and isValidCommand checks only the numeric range. Nothing is stored, so the
 * helpers can be called in any order.
 */
package com.fentetro.onlab.model.mq;

/**
 * 🎯 MQ 명령어 상수들
 */
public class CommandConstants {
    
    // 🟢 기본 명령어 (0-19)
    public static final int COMMAND_INVALID = 0x00;
    public static final int COMMAND_LOG_IN = 0x01;
    public static final int COMMAND_LOG_OUT = 0x02;
    public static final int COMMAND_FIND_SERVER = 0x03;
    public static final int COMMAND_FILE_TRANSFER = 0x04;
    public static final int COMMAND_APPLOCK = 0x05;
    public static final int COMMAND_SCREENSHOT = 0x06;
    public static final int COMMAND_WEBBROWSER = 0x07;
    public static final int COMMAND_COOPERATE_MODE = 0x08;
    public static final int COMMAND_COOPERATE_DRAW = 0x09;
    public static final int COMMAND_CONNECT_LIST = 0x0A;
    public static final int COMMAND_STREAMING = 0x0B;
    public static final int COMMAND_STICKER = 0x0C;
    public static final int COMMAND_HEARTBEAT = 0x0D;
    public static final int COMMAND_FIND_SERVER_FROM_SMARTWALL = 0x0E;
    public static final int COMMAND_FIND_SERVER_TO_SMARTWALL = 0x0F;
    public static final int COMMAND_APPLOCK_FROM_TEACHER = 0x10;
    public static final int COMMAND_FREEZE_UI = 0x11;
    public static final int COMMAND_ECHO = 0x12;
    /**
     * 0x13 is 19 and the extended block starts right at 0x14, so all 32 values 0 to 31 are used
     * with no holes, which is what lets isValidCommand use a single range check.
     */
    public static final int COMMAND_STREAMING_CTRL = 0x13;
    
    // 🔵 확장 명령어 (20-31)
    public static final int COMMAND_QUIZ = 0x14;                    // 20
    public static final int COMMAND_TEACHER_CONTROL = 0x15;         // 21
    public static final int COMMAND_TEACHER_PAD_SCREENSHOT = 0x16;  // 22
    public static final int COMMAND_CURRENT_APP = 0x17;             // 23 - 현재 앱 정보
    public static final int COMMAND_SURVEY = 0x18;                  // 24 - 설문조사
    public static final int COMMAND_SPLIT_VIEW = 0x19;              // 25 - 분할 화면
    public static final int COMMAND_HOMEWORK = 0x1A;                // 26 - 숙제
    public static final int COMMAND_END_CLASS = 0x1B;               // 27 - 수업 종료
    public static final int COMMAND_QUIZ_NEW = 0x1C;                // 28 - 퀴즈 전달
    public static final int COMMAND_QUIZ_NEW_RESULT = 0x1D;         // 29 - 퀴즈 결과
    public static final int COMMAND_POLL = 0x1E;                    // 30
    /**
     * COMMAND_QUIZ_CONTROL is the upper bound in isValidCommand. A new code above 0x1F needs that
     * bound moved, plus a case in getCommandName and a place in one of the two group checks.
     */
    public static final int COMMAND_QUIZ_CONTROL = 0x1F;            // 31 - 퀴즈 제어
    
    // MQ 메시지 소스 타입
    public static final int SOURCE_INVALID = 0;
    /**
     * Source numbers are a separate numbering from command codes even though they share values,
     * for example SOURCE_ELECBOARD and COMMAND_LOG_IN are both 1. Which meaning a number has
     * depends on which message field it was read from.
     */
    public static final int SOURCE_ELECBOARD = 1;         // 엘렉보드
    public static final int SOURCE_SMARTWALL = 2;         // 스마트월
        
    // 학생/교사 측 명령어 그룹
    public static final int COMMAND_STUDENT = COMMAND_FIND_SERVER;
    /**
     * These two are aliases that carry the same values as FIND_SERVER (3) and FILE_TRANSFER (4).
     * They cannot appear as their own case labels in the switch below, because a duplicate case
     * value does not compile, so they are logged under those names.
     */
    public static final int COMMAND_TEACHER = COMMAND_FILE_TRANSFER;
    
    /**
     * 명령어 번호를 문자열로 변환 (로깅용)
     */
    public static String getCommandName(int command) {
        // Each defined code maps to its constant's name without the COMMAND_ prefix, for example
        // 0x1B gives "END_CLASS".
        switch (command) {
            case COMMAND_INVALID: return "INVALID";
            case COMMAND_LOG_IN: return "LOG_IN";
            case COMMAND_LOG_OUT: return "LOG_OUT";
            case COMMAND_FIND_SERVER: return "FIND_SERVER";
            case COMMAND_FILE_TRANSFER: return "FILE_TRANSFER";
            case COMMAND_APPLOCK: return "APPLOCK";
            case COMMAND_SCREENSHOT: return "SCREENSHOT";
            case COMMAND_WEBBROWSER: return "WEBBROWSER";
            case COMMAND_COOPERATE_MODE: return "COOPERATE_MODE";
            case COMMAND_COOPERATE_DRAW: return "COOPERATE_DRAW";
            case COMMAND_CONNECT_LIST: return "CONNECT_LIST";
            case COMMAND_STREAMING: return "STREAMING";
            case COMMAND_STICKER: return "STICKER";
            case COMMAND_HEARTBEAT: return "HEARTBEAT";
            case COMMAND_FIND_SERVER_FROM_SMARTWALL: return "FIND_SERVER_FROM_SMARTWALL";
            case COMMAND_FIND_SERVER_TO_SMARTWALL: return "FIND_SERVER_TO_SMARTWALL";
            case COMMAND_APPLOCK_FROM_TEACHER: return "APPLOCK_FROM_TEACHER";
            case COMMAND_FREEZE_UI: return "FREEZE_UI";
            case COMMAND_ECHO: return "ECHO";
            case COMMAND_STREAMING_CTRL: return "STREAMING_CTRL";
            case COMMAND_QUIZ: return "QUIZ";
            case COMMAND_TEACHER_CONTROL: return "TEACHER_CONTROL";
            case COMMAND_TEACHER_PAD_SCREENSHOT: return "TEACHER_PAD_SCREENSHOT";
            case COMMAND_CURRENT_APP: return "CURRENT_APP";
            case COMMAND_SURVEY: return "SURVEY";
            case COMMAND_SPLIT_VIEW: return "SPLIT_VIEW";
            case COMMAND_HOMEWORK: return "HOMEWORK";
            case COMMAND_END_CLASS: return "END_CLASS";
            case COMMAND_QUIZ_NEW: return "QUIZ_NEW";
            case COMMAND_QUIZ_NEW_RESULT: return "QUIZ_NEW_RESULT";
            case COMMAND_POLL: return "POLL";
            case COMMAND_QUIZ_CONTROL: return "QUIZ_CONTROL";
            // Any code outside 0 to 31 still yields a readable label instead of null, for example
            // 40 gives "UNKNOWN_40" and -1 gives "UNKNOWN_-1".
            default: return "UNKNOWN_" + command;
        }
    }
    
    /**
     * 학생 측 명령어인지 확인
     */
    public static boolean isStudentCommand(int command) {
        // This list holds 26 codes: 1 to 13, 17 to 20, and 23 to 31. With the five codes in
        // isTeacherCommand it covers every code from 1 to 31 exactly once. COMMAND_INVALID is in
        // neither group.
        return command == COMMAND_LOG_IN ||
               command == COMMAND_LOG_OUT ||
               command == COMMAND_FIND_SERVER ||
               command == COMMAND_FILE_TRANSFER ||
               command == COMMAND_APPLOCK ||
               command == COMMAND_SCREENSHOT ||
               command == COMMAND_WEBBROWSER ||
               command == COMMAND_COOPERATE_MODE ||
               command == COMMAND_COOPERATE_DRAW ||
               command == COMMAND_CONNECT_LIST ||
               command == COMMAND_STREAMING ||
               command == COMMAND_STICKER ||
               command == COMMAND_HEARTBEAT ||
               command == COMMAND_FREEZE_UI ||
               command == COMMAND_ECHO ||
               command == COMMAND_STREAMING_CTRL ||
               command == COMMAND_QUIZ ||
               command == COMMAND_CURRENT_APP ||
               command == COMMAND_SURVEY ||
               command == COMMAND_SPLIT_VIEW ||
               command == COMMAND_HOMEWORK ||
               command == COMMAND_END_CLASS ||
               command == COMMAND_QUIZ_NEW ||
               command == COMMAND_QUIZ_NEW_RESULT ||
               command == COMMAND_POLL ||
               command == COMMAND_QUIZ_CONTROL;
    }
    
    /**
     * 교사 측 명령어인지 확인
     */
    public static boolean isTeacherCommand(int command) {
        // These are 0x0E, 0x0F, 0x10, 0x15 and 0x16, exactly the gaps left by isStudentCommand, so
        // for codes 1 to 31 one group check is true and the other is false.
        return command == COMMAND_FIND_SERVER_FROM_SMARTWALL ||
               command == COMMAND_FIND_SERVER_TO_SMARTWALL ||
               command == COMMAND_APPLOCK_FROM_TEACHER ||
               command == COMMAND_TEACHER_CONTROL ||
               command == COMMAND_TEACHER_PAD_SCREENSHOT;
    }
    
    /**
     * 유효한 명령어 번호인지 확인
     */
    public static boolean isValidCommand(int command) {
        // The check is inclusive at both ends and includes 0, so COMMAND_INVALID returns true. 31
        // returns true, while 32 and -1 return false.
        return command >= COMMAND_INVALID && command <= COMMAND_QUIZ_CONTROL;
    }
}
