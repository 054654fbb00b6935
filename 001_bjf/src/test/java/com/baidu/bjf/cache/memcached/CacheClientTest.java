/*
 * Integration tests for CacheClient and ReloadableCacheClient against live memcached servers whose
 * addresses come from the system properties memcached.addr1 and memcached.addr2. One Spring
 * context built from client.xml serves the configured beans to the whole class. The other clients
 * are built directly from a name, an address and a transcoder number, and they are shut down in
 * finally blocks. The tests cover add/replace/set rules, bulk and async reads, read-through with a
 * loader, each transcoder's stored form, and rebuilding the client when a config item names new
 * addresses.
 */
package com.baidu.bjf.cache.memcached;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.baidu.bjf.cache.loader.CacheLoader;
import com.baidu.bjf.management.BaseConnectionManagement;
import com.baidu.bjf.management.ConnectionData;
import com.baidu.cc.interfaces.ChangedConfigItem;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.MemcachedClient;

import org.apache.commons.lang.StringUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class CacheClientTest {

    /**
     * The default is loopback port 21211; pass -Dmemcached.addr1 to use another server.
     */
    static final String ADDR1 = System.getProperty("memcached.addr1", "127.0.0.1:21211");

    static final String ADDR2 = System.getProperty("memcached.addr2", "127.0.0.1:21212");

    private static ClassPathXmlApplicationContext context;

    /**
     * JUnit creates a new instance for each test method, so every test gets fresh keys and never
     * meets entries from another test or another run.
     */
    private final String prefix = "clientTest-" + System.nanoTime() + "-";

    @BeforeClass
    public static void start() {
        context = new ClassPathXmlApplicationContext("com/baidu/bjf/cache/client.xml");
    }

    @AfterClass
    public static void stop() {
        context.close();
    }

    /** Loads "loaded " + key and records the keys it was asked for. */
    private static class RecordingLoader implements CacheLoader {
        /**
         * The recorded order is compared in readsThroughLoaderOnlyForMisses to prove that each key
         * was loaded exactly once.
         */
        private final List<String> keys = new ArrayList<String>();

        public Object load(String key) {
            keys.add(key);
            return "loaded " + key;
        }
    }

    @Test
    public void storesReadsAndDeletesSyncAndAsync() throws Exception {
        CacheClient client = (CacheClient) context.getBean("cacheClient");
        String a = prefix + "a";
        String b = prefix + "b";

        // add stores only when the key is absent, and replace only when it is present, so replace
        // fails for b, which was never written.
        assertTrue(client.add(a, "A"));
        assertFalse(client.add(a, "other"));
        assertTrue(client.replace(a, "A2"));
        assertFalse(client.replace(b, "B"));
        assertTrue(client.set(b, 60, "B", 1));
        assertEquals("A2", client.get(a));
        // getBulk leaves out keys that have no value, so three requested keys give a map of two.
        Map<String, Object> bulk = client.getBulk(new String[] {a, b, prefix + "none"});
        assertEquals(2, bulk.size());
        assertEquals("B", bulk.get(b));

        // The async calls return futures, and the one-second get puts a limit on each wait.
        assertTrue(client.asyncSet(a, 60, "A3").get(1, TimeUnit.SECONDS));
        assertEquals("A3", client.asyncGet(a).get(1, TimeUnit.SECONDS));
        assertTrue(client.asyncDelete(a).get(1, TimeUnit.SECONDS));
        assertTrue(client.delete(b));
        assertNull(client.get(b));
        // Deleting a key that is already gone returns false.
        assertFalse(client.delete(b));

        boolean recorded = false;
        // OR over every recorded connection: the test passes if any entry has type Memcached and
        // the port of ADDR1. Only the port is compared, not the host.
        for (ConnectionData data : BaseConnectionManagement.getConnectionDataStore().getConnectionDataList()) {
            recorded |= "Memcached".equals(data.getType())
                    && data.getRemotePort() == AddrUtil.getAddresses(ADDR1).get(0).getPort();
        }
        assertTrue(recorded);
    }

    @Test
    public void readsThroughLoaderOnlyForMisses() {
        CacheClient client = (CacheClient) context.getBean("cacheClient");
        RecordingLoader loader = new RecordingLoader();
        String a = prefix + "a";
        String b = prefix + "b";

        // Trace: the first call misses and loads a, and the second finds the stored value without
        // calling the loader. The bulk call then finds a, misses b and loads it, and the plain get
        // of b shows that the loaded value was stored.
        assertEquals("loaded " + a, client.getWithLoader(a, loader));
        assertEquals("loaded " + a, client.getWithLoader(a, loader));
        Map<String, Object> bulk = client.getBulkWithLoader(new String[] {a, b}, loader);
        assertEquals("loaded " + b, bulk.get(b));
        assertEquals("loaded " + b, client.get(b));
        assertEquals(Arrays.asList(a, b), loader.keys);
    }

    @Test
    public void eachTranscoderRoundTripsLargeAndSmallValues() throws Exception {
        // The text is 5000 characters, far longer than the later "small" value, so both a long and
        // a short value pass through each transcoder.
        HashMap<String, Object> value = new HashMap<String, Object>();
        value.put("text", StringUtils.repeat("memcached ", 500));
        value.put("number", 42);
        // Built from only a name and an address, this client reads what each transcoder wrote.
        // Only transcoder 0's form comes back equal to the map.
        CacheClient serializing = new CacheClient("serializing", ADDR1);
        for (int transcoder = 0; transcoder <= 2; transcoder++) {
            CacheClient client = new CacheClient("transcoder" + transcoder, ADDR1, transcoder, 100);
            try {
                client.set(prefix + transcoder, value);
                assertEquals("transcoder " + transcoder, value, client.get(prefix + transcoder));
                // each transcoder writes its own form
                assertEquals(transcoder == 0, value.equals(serializing.get(prefix + transcoder)));
                client.set(prefix + transcoder, "small");
                assertEquals("small", client.get(prefix + transcoder));
            } finally {
                client.shutdown();
            }
        }
        serializing.shutdown();
    }

    @Test
    public void reloadBuildsClientOnNewAddressAndShutsOldOne() throws Exception {
        // The same bean is used by failedReloadKeepsOldClientOpen, and JUnit does not fix the
        // order of the two tests.
        ReloadableCacheClient client = (ReloadableCacheClient) context.getBean("reloadableCacheClient");
        MemcachedClient old = client.getMemcachedClient();
        // An item with an unrelated name leaves the client untouched, so the same instance
        // remains.
        client.changed(Arrays.asList(new ChangedConfigItem("memcached.other", ADDR2)));
        assertSame(old, client.getMemcachedClient());

        client.changed(Arrays.asList(new ChangedConfigItem("memcached.reload.addrs", ADDR2)));
        assertNotSame(old, client.getMemcachedClient());
        // The test uses MemcachedClient as a thread here: the old one must end within five seconds
        // of being replaced.
        old.join(5000);
        assertFalse(old.isAlive());

        String key = prefix + "reloaded";
        assertTrue(client.set(key, "R"));
        // Each direct client sees only its own server, so finding the key on server 2 and not on
        // server 1 shows where the reloaded client now writes.
        CacheClient server2 = new CacheClient("server2", ADDR2, CacheClient.TRANSCODER_HESSIAN);
        CacheClient server1 = new CacheClient("server1", ADDR1, CacheClient.TRANSCODER_HESSIAN);
        try {
            assertEquals("R", server2.get(key));
            assertNull(server1.get(key));
        } finally {
            server1.shutdown();
            server2.shutdown();
        }
    }

    @Test
    public void failedReloadKeepsOldClientOpen() throws Exception {
        ReloadableCacheClient client = (ReloadableCacheClient) context.getBean("reloadableCacheClient");
        MemcachedClient old = client.getMemcachedClient();
        // a server without its port
        client.changed(Arrays.asList(new ChangedConfigItem("memcached.reload.addrs", "127.0.0.1")));
        assertSame(old, client.getMemcachedClient());

        String key = prefix + "kept";
        assertTrue(client.set(key, "K"));
        assertEquals("K", client.get(key));
    }
}
