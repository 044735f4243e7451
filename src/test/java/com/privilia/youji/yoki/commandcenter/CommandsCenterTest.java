/*
 * Checks the command registry. A command registered under an id receives each execute call's
 * arguments as one array, an id with no command is ignored, and unRegist stops any further
 * delivery.
 */
package com.privilia.youji.yoki.commandcenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CommandsCenterTest {

    @Test
    public void registeredCommandRunsWithItsArgumentsUntilUnregistered() {
        final List<Object[]> calls = new ArrayList<Object[]>();
        int id = CommandIds.COMMAND_PAY_COUNTRY;
        CommandsCenter.regist(id, new ICommand() {
            @Override
            public void execute(Object[] message) {
                calls.add(message);
            }
        });
        CommandsCenter.execute(id, "city");
        CommandsCenter.execute(id, Integer.valueOf(5));
        CommandsCenter.execute(id);
        CommandsCenter.execute(CommandIds.COMMAND_PAY_WEIXIN_SUCCESS, "unknown id does nothing");
        CommandsCenter.unRegist(id);
        CommandsCenter.execute(id, "after unRegist");

        // Only three calls arrive: the call to an unregistered id and the call made after unRegist
        // add none.
        assertEquals(3, calls.size());
        // A single String argument arrives as a String[], not as a plain Object[].
        assertTrue(calls.get(0) instanceof String[]);
        assertArrayEquals(new Object[] {"city"}, calls.get(0));
        assertArrayEquals(new Object[] {5}, calls.get(1));
        // Calling execute with no arguments hands the command null rather than an empty array.
        assertNull(calls.get(2));
    }
}
