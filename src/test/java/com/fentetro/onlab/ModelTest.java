/*
 * Checks how Gson reads group-id responses and how CommandConstants names and classifies command
 * numbers.
 */
package com.fentetro.onlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentetro.onlab.model.GroupIdResponse;
import com.fentetro.onlab.model.mq.CommandConstants;
import com.google.gson.Gson;

import org.junit.Test;

/**
 * GroupId 응답 해석과 명령어 표
 */
public class ModelTest {
    private final Gson gson = new Gson();

    @Test
    public void groupIdResponseIsReadByGson() {
        GroupIdResponse ok = gson.fromJson("{\"code\":200,\"data\":{\"group_id\":12}}", GroupIdResponse.class);
        assertTrue(ok.isSuccess());
        assertTrue(ok.getData().isValidGroupId());
        assertEquals(12, ok.getData().getGroupIdAsInt());

        // A quoted "12" is not accepted as a group id, and getGroupIdAsInt falls back to -1.
        GroupIdResponse text = gson.fromJson("{\"code\":200,\"data\":{\"group_id\":\"12\"}}", GroupIdResponse.class);
        assertFalse(text.getData().isValidGroupId());
        assertEquals(-1, text.getData().getGroupIdAsInt());

        // With no code key the response does not count as a success, even if data is present.
        assertFalse(gson.fromJson("{\"data\":{\"group_id\":12}}", GroupIdResponse.class).isSuccess());
    }

    @Test
    public void commandTableSplitsEveryCommand() {
        assertEquals("QUIZ_CONTROL", CommandConstants.getCommandName(CommandConstants.COMMAND_QUIZ_CONTROL));
        // Numbers without a name come back as UNKNOWN_ followed by the number, for example
        // UNKNOWN_40.
        assertEquals("UNKNOWN_40", CommandConstants.getCommandName(40));
        // Each command from 1 to 31 must be exactly one of student or teacher, and must have a
        // real name.
        for (int command = 1; command <= 31; command++) {
            assertTrue(command + "", CommandConstants.isStudentCommand(command) != CommandConstants.isTeacherCommand(command));
            assertFalse(CommandConstants.getCommandName(command).startsWith("UNKNOWN"));
        }
        // 0 is neither a student nor a teacher command, yet still valid; the valid range is 0 to
        // 31, so 32 and -1 fail.
        assertFalse(CommandConstants.isStudentCommand(0) || CommandConstants.isTeacherCommand(0));
        assertTrue(CommandConstants.isValidCommand(0));
        assertTrue(CommandConstants.isValidCommand(31));
        assertFalse(CommandConstants.isValidCommand(32));
        assertFalse(CommandConstants.isValidCommand(-1));
    }
}
