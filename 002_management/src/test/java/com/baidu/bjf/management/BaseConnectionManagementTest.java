/*
 * Checks that BaseConnectionManagement keeps one registry shared by all its instances. A
 * connection recorded through one subclass instance, and services added through a plain instance,
 * must be visible from any other instance. Equal entries are kept once, yet the store's change
 * listener hears every add call. The store is reached statically, so tearDown clears its listener
 * after each test.
 */
package com.baidu.bjf.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The per-JVM registry of outgoing connections and served services.
 */
public class BaseConnectionManagementTest {

    /**
     * A user's bean that records its connection through the superclass.
     */
    public static class RecordingClient extends BaseConnectionManagement {
        /**
         * Fills a ConnectionData the way a client bean would after connecting, taking the service
         * name from the bean's connection name, and passes it to the inherited addConnectionData.
         */
        public void connect(String host, int port) {
            ConnectionData data = new ConnectionData();
            data.setRemote(host);
            data.setRemotePort(port);
            data.setProtocal(ConnectionData.PROTOCAL_MEMCACHED);
            data.setServiceName(getConnectionName());
            addConnectionData(data);
        }
    }

    @After
    public void tearDown() {
        BaseConnectionManagement.getConnectionDataStore().setChangeEvent(null);
    }

    @Test
    public void registryIsSharedKeepsEqualEntriesOnceAndNotifies() {
        final List<Object> added = new ArrayList<Object>();
        BaseConnectionManagement.getConnectionDataStore().setChangeEvent(
            new ConnectionDataStoreChangeEvent() {
                public void onAddConnectionData(ConnectionData data) {
                    added.add(data);
                }
                public void onRemoveConnectionData(ConnectionData data) {
                }
                public void onChangeConnectionData(ConnectionData orgData,
                        ConnectionData newData) {
                }
                public void onAddServiceService(ServerServiceData data) {
                    added.add(data);
                }
                public void onRemoveServiceService(ServerServiceData data) {
                }
                public void onChangeServiceService(ServerServiceData oldData,
                        ServerServiceData newData) {
                }
            });

        RecordingClient client = new RecordingClient();
        client.setConnectionName("registry-test-cache");
        // Connecting twice with the same values adds two equal ConnectionData objects, of which
        // the registry keeps one.
        client.connect("10.0.0.1", 11211);
        client.connect("10.0.0.1", 11211);

        ConnectionData expected = new ConnectionData();
        expected.setRemote("10.0.0.1");
        expected.setRemotePort(11211);
        expected.setProtocal(ConnectionData.PROTOCAL_MEMCACHED);
        expected.setServiceName("registry-test-cache");

        // A fresh instance still sees the client's entry, which shows the list is shared rather
        // than held by each instance.
        BaseConnectionManagement other = new BaseConnectionManagement();
        assertTrue(other.getConnectionDataList().contains(expected));
        assertEquals(1, count(other.getConnectionDataList(), expected));

        // These are two distinct objects that are equal on port, protocal and name, so the client
        // instance must list exactly one.
        for (int i = 0; i < 2; i++) {
            ServerServiceData service = new ServerServiceData();
            service.setPort(8765);
            service.setProtocal("RMI");
            service.setName("registry-test-service");
            other.addServerService(service);
        }
        ServerServiceData service = new ServerServiceData();
        service.setPort(8765);
        service.setProtocal("RMI");
        service.setName("registry-test-service");
        assertEquals(1, count(client.getServerServiceDatas(), service));
        service.setName("registry-test-other");
        assertEquals(0, count(client.getServerServiceDatas(), service));

        // Four notifications for four add calls, duplicates included, with the first connection
        // heard first. The test-specific names keep entries from elsewhere in the shared registry
        // out of the counts.
        assertEquals(4, added.size());
        assertEquals(expected, added.get(0));
    }

    /**
     * Counts by equals rather than identity, so it measures how many equal entries the registry
     * holds.
     */
    private static int count(Iterable<?> items, Object wanted) {
        int count = 0;
        for (Object item : items) {
            if (item.equals(wanted)) {
                count++;
            }
        }
        return count;
    }
}
