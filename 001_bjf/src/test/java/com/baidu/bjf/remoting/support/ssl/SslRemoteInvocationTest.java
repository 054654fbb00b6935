/*
 * Drives the SSL-authenticated remoting path end to end. The "notes" proxy is served as alice. A
 * null note comes back as the server's own IllegalArgumentException. The server's monitor records
 * begin and return or throw for both calls. The "intruderNotes" proxy is refused with a
 * RemoteAccessException caused by IllegalAccessException.
 */
package com.baidu.bjf.remoting.support.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.baidu.bjf.remoting.support.NoteService;
import com.baidu.bjf.remoting.support.RecordingMonitor;
import com.baidu.bjf.remoting.support.RemotingTestSupport;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.remoting.RemoteAccessException;

public class SslRemoteInvocationTest extends RemotingTestSupport {

    @Test
    public void rightPasswordIsServedAndMonitoredWrongOneIsRefused() {
        NoteService notes = (NoteService) client.getBean("notes");
        assertEquals("alice", notes.whoAmI());
        try {
            // The server's exception reaches the caller as itself, not wrapped in a
            // RemoteAccessException.
            notes.add(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        RecordingMonitor monitor = (RecordingMonitor) server.getBean("monitor");
        assertEquals(Arrays.asList("begin whoAmI", "return whoAmI", "begin add", "throw add IllegalArgumentException"),
                monitor.heard);
        assertTrue(monitor.timeTaken >= 0);

        try {
            ((NoteService) client.getBean("intruderNotes")).whoAmI();
            fail();
        } catch (RemoteAccessException expected) {
            assertTrue(expected.getCause() instanceof IllegalAccessException);
        }
        // Still four entries: the refused call must leave no trace in the monitor at all.
        assertEquals(4, monitor.heard.size());
    }
}
