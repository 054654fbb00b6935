/*
 * Tests replication in CacheManagerImpl over two memcached servers. The second server is reached
 * through an in-process TCP relay, so the test can make that server vanish and come back without
 * touching memcached. The relay's port reaches replicated.xml through the system property
 * replicated.relay.addr, set before the context is built. The main test writes a versioned
 * CacheObject to both copies, cuts the relay, waits until the domain marks client 2 as failed, and
 * writes again. It then reopens the relay and waits first for recovery and then for the stale copy
 * to be repaired.
 */
package com.baidu.bjf.cache.memcached;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import net.spy.memcached.AddrUtil;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class CacheManagerImplTest {

    /** Loopback TCP relay in front of one memcached; closing it looks like the server going down. */
    private static class Relay implements Runnable {
        private final InetSocketAddress target;
        private final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();
        private ServerSocket server;
        /**
         * port starts at 0, so the first open binds a free ephemeral port. The constructor then
         * records it, and every later open rebinds that same port.
         */
        private int port;

        Relay(InetSocketAddress target) throws IOException {
            this.target = target;
            open();
            port = server.getLocalPort();
        }

        void open() throws IOException {
            server = new ServerSocket();
            // Address reuse lets a reopen bind the old port while connections closed earlier are
            // still lingering.
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            // Each open starts a new accept thread for the new server socket.
            start(this);
        }

        void close() throws IOException {
            server.close();
            for (Socket socket : sockets) {
                socket.close();
            }
        }

        public void run() {
            // The socket is copied into a local, so this thread keeps accepting on the socket it
            // was started for and ends when that socket closes, even after open has replaced the
            // server field.
            ServerSocket listening = server;
            try {
                while (true) {
                    Socket client = listening.accept();
                    Socket upstream = new Socket(target.getAddress(), target.getPort());
                    sockets.add(client);
                    sockets.add(upstream);
                    start(new Pipe(client, upstream));
                    start(new Pipe(upstream, client));
                }
            } catch (IOException e) {
                // closed
            }
        }

        /**
         * Daemon threads stop leftover relay and pipe threads from keeping the JVM alive after the
         * tests.
         */
        private static void start(Runnable runnable) {
            Thread thread = new Thread(runnable, "relay");
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Copies bytes in one direction until the source reaches end of stream or fails. It then
     * closes both sockets, which also ends the Pipe running in the opposite direction.
     */
    private static class Pipe implements Runnable {
        private final Socket from;
        private final Socket to;

        Pipe(Socket from, Socket to) {
            this.from = from;
            this.to = to;
        }

        public void run() {
            byte[] buffer = new byte[8192];
            try {
                InputStream in = from.getInputStream();
                OutputStream out = to.getOutputStream();
                for (int n; (n = in.read(buffer)) > 0;) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // closed
            }
            try {
                from.close();
                to.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /**
     * Polls every 50 ms and fails with the given message once 15 seconds have passed with the
     * condition still false.
     */
    private static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    @Test
    public void copiesOnEveryServerReadsNewestAndRecoversServer() throws Exception {
        String addr2 = System.getProperty("memcached.addr2", "127.0.0.1:21212");
        final Relay relay = new Relay(AddrUtil.getAddresses(addr2).get(0));
        // Set before the context below is created, since that is when the beans can read it.
        System.setProperty("replicated.relay.addr", "127.0.0.1:" + relay.port);
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(
                "com/baidu/bjf/cache/replicated.xml");
        try {
            CacheManagerImpl manager = (CacheManagerImpl) context.getBean("replicatedCacheManager");
            final CacheDomain domain = (CacheDomain) context.getBean("replicaDomain");
            CacheClient client1 = (CacheClient) context.getBean("replicaClient1");
            final CacheClient client2 = (CacheClient) context.getBean("replicaClient2");
            final String key = "replicated-" + System.nanoTime();

            manager.put(key, "v1");
            CacheObject copy1 = (CacheObject) client1.get(key);
            CacheObject copy2 = (CacheObject) client2.get(key);
            assertEquals("v1", copy1.getValue());
            // Equal versions show that both copies came from the same put.
            assertEquals(copy1.getVersion(), copy2.getVersion());

            relay.close();
            // reads go on while a resume task drops server 2 from the list that they walk
            while (!domain.hasFailedClient()) {
                assertEquals("v1", manager.get(key));
            }
            // This write reaches only server 1, while client 2 sits in the failed map.
            manager.put(key, "v2");
            assertTrue(domain.getFailedClientMap().containsValue(client2));
            assertEquals("v2", manager.get(key));

            relay.open();
            await("recovered", new Callable<Boolean>() {
                public Boolean call() {
                    return !domain.hasFailedClient();
                }
            });
            // server 2 still holds v1, the older version
            assertEquals("v1", ((CacheObject) client2.get(key)).getValue());
            // The manager returns v2 even though server 2 answers v1, so it must pick the copy
            // with the newer version.
            assertEquals("v2", manager.get(key));
            await("repaired", new Callable<Boolean>() {
                public Boolean call() {
                    return "v2".equals(((CacheObject) client2.get(key)).getValue());
                }
            });

            manager.remove(key);
            assertFalse(manager.existsKey(key));
        } finally {
            context.close();
            relay.close();
        }
    }

    @Test
    public void blankClientNameKeepsItsClientInList() {
        // A client stored under an empty name must still appear, not null, in the list built from
        // the domain map.
        CacheDomain domain = new CacheDomain();
        CacheClient client = new CacheClient();
        domain.getDomain().put("", client);
        assertEquals(1, domain.getCacheClientList().size());
        assertNotNull(domain.getCacheClientList().get(0));
    }
}
