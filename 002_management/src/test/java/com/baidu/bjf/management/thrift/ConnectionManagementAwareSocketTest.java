/*
 * Checks that the Thrift server and client sockets of this package still carry bytes both ways
 * over loopback and that each leaves a record for management. The test reserves a free port, runs
 * a short request and reply, and closes every transport. Only then does it assert on the service
 * and connection data that a newly created BaseConnectionManagement reports.
 */
package com.baidu.bjf.management.thrift;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.apache.thrift.transport.TTransport;
import org.junit.Test;

import com.baidu.bjf.management.BaseConnectionManagement;
import com.baidu.bjf.management.ConnectionData;
import com.baidu.bjf.management.ServerServiceData;

/**
 * Thrift server and client sockets on loopback record themselves while exchanging bytes.
 */
public class ConnectionManagementAwareSocketTest {

    @Test
    public void socketsExchangeBytesAndRecordThemselves() throws Exception {
        // Binding port 0 lets the system pick a free port; closing the probe right away frees it
        // for the Thrift server, which must claim it again before another process does.
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();

        ConnectionManagementAwareTServerSocket server =
            new ConnectionManagementAwareTServerSocket(port, 5000, "thrift-test-echo");
        ConnectionManagementAwareTSocket client =
            new ConnectionManagementAwareTSocket("127.0.0.1", port, 5000);
        TTransport accepted = null;
        try {
            server.listen();
            client.open();
            client.write(new byte[] {1, 2, 3});
            client.flush();
            // The client has already written and flushed before accept runs: the connection waits
            // in the listen backlog and the three bytes fit the socket buffer, so the writes
            // return before the server reads.
            accepted = server.accept();
            byte[] received = new byte[3];
            accepted.readAll(received, 0, 3);
            assertArrayEquals(new byte[] {1, 2, 3}, received);
            accepted.write(new byte[] {4});
            accepted.flush();
            byte[] reply = new byte[1];
            client.readAll(reply, 0, 1);
            assertArrayEquals(new byte[] {4}, reply);
        } finally {
            if (accepted != null) {
                accepted.close();
            }
            client.close();
            server.close();
        }

        BaseConnectionManagement management = new BaseConnectionManagement();
        ServerServiceData service = new ServerServiceData();
        service.setPort(port);
        service.setProtocal("Thrift");
        service.setName("thrift-test-echo");
        // contains matches with equals, so the recorded service must equal one built from the same
        // port, protocol name and service name.
        assertTrue(management.getServerServiceDatas().contains(service));

        ConnectionData connection = new ConnectionData();
        connection.setRemote("127.0.0.1");
        connection.setRemotePort(port);
        connection.setProtocal("Thrift");
        // The expected connection name joins protocol and port, e.g. Thrift-40123 for port 40123,
        // and differs from the server's own name.
        connection.setServiceName("Thrift-" + port);
        assertTrue(management.getConnectionDataList().contains(connection));
    }
}
