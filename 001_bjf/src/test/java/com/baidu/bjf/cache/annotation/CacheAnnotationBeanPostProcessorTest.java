/*
 * Spring contexts built from XML wrap the test beans, whose methods carry @Cached and @FlushCache,
 * and each test reads the call counter in a returned string to tell a cache hit from a real call.
 * The first test walks one key through an in-memory cache, its flush and its expiry, and then
 * through a cache served by the bean named memcachedCacheManager. The second test drives the
 * read/write flag of a CacheManagerFacade at three levels: the facade-wide setting, a per-thread
 * key, and a flag kept in the backend that a heartbeat copies into the node. Counters live in the
 * bean instance, so the numbers keep rising from one call to the next within a test.
 */
package com.baidu.bjf.cache.annotation;

import static org.junit.Assert.assertEquals;

import com.baidu.bjf.cache.CacheManagerFacade;
import com.baidu.bjf.cache.memcached.thread.CacheFlagHeartBeat;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class CacheAnnotationBeanPostProcessorTest {

    /**
     * Each call that reaches a method body increments runs, so the number after "#" counts real
     * executions, and a cached answer repeats an earlier number. Both find methods share this one
     * counter, so the memcached results carry on from where the in-memory ones stopped.
     */
    public static class UserService {
        private int runs;

        /**
         * Expiration and timeout come from placeholders, and the test relies on ann.expiration
         * being one second.
         */
        @Cached(cacheName = "annotationUsers", expiration = "${ann.expiration}", opTimeOut = "${ann.opTimeOut}")
        public String findInMemory(String id) {
            return id + "#" + (++runs);
        }

        /**
         * The body is empty because only the annotation's flush of "annotationUsers" matters.
         */
        @FlushCache(cacheNames = "annotationUsers")
        public void flushMemory() {
        }

        /**
         * A distinct cache name, served by the bean memcachedCacheManager, means the first call
         * here misses even for an id already cached in memory.
         */
        @Cached(cacheName = "annotationRemoteUsers", cacheServiceBeanName = "memcachedCacheManager",
                expiration = "300", opTimeOut = "0")
        public String findInMemcached(String id) {
            return id + "#" + (++runs);
        }

        @FlushCache(cacheNames = "annotationRemoteUsers", cacheServiceBeanName = "memcachedCacheManager",
                opTimeOut = "0")
        public void flushMemcached() {
        }
    }

    public static class FlaggedService {
        private int runs;

        @Cached(cacheName = "flaggedUsers", opTimeOut = "0")
        public String find(String id) {
            return id + "#" + (++runs);
        }
    }

    private static ClassPathXmlApplicationContext context(String file) {
        return new ClassPathXmlApplicationContext("com/baidu/bjf/cache/" + file);
    }

    @Test
    public void cachesByAnnotationInMemoryAndMemcachedAndFlushes() throws Exception {
        ClassPathXmlApplicationContext context = context("annotation.xml");
        try {
            UserService service = (UserService) context.getBean("annotatedUserService");
            // The nanoTime suffix makes the id new on each run, so no value a past run left in the
            // shared memcached can answer the first lookup.
            String id = "user-" + System.nanoTime();

            // Worked trace: the call runs (#1), the repeat hits the cache (#1), the flush forces a
            // run (#2), and after the entry expires the call runs again (#3).
            assertEquals(id + "#1", service.findInMemory(id));
            assertEquals(id + "#1", service.findInMemory(id));
            service.flushMemory();
            assertEquals(id + "#2", service.findInMemory(id));
            // ${ann.expiration} is 1 second
            Thread.sleep(1100);
            assertEquals(id + "#3", service.findInMemory(id));

            // The shared counter carries on, so the first memcached call yields #4, the repeat is
            // a hit, and the call after the flush yields #5.
            assertEquals(id + "#4", service.findInMemcached(id));
            assertEquals(id + "#4", service.findInMemcached(id));
            service.flushMemcached();
            assertEquals(id + "#5", service.findInMemcached(id));
        } finally {
            context.close();
        }
    }

    @Test
    public void readWriteFlagsForAllForOneThreadAndAcrossNodes() throws Exception {
        ClassPathXmlApplicationContext context = context("flags.xml");
        try {
            FlaggedService service = (FlaggedService) context.getBean("flaggedUserService");
            // This takes whichever facade the map yields first, so the test depends on flags.xml
            // creating only one.
            CacheManagerFacade facade = CacheManagerFacade.getCacheManagerFacadeMap().values().iterator().next();
            assertEquals("a#1", service.find("a"));

            // With WRITE the call runs again (a#2), so reads are off; after the flag becomes 3 the
            // call returns a#2, which shows that the value was still written.
            facade.setCacheReadWriteFlag(CacheManagerFacade.WRITE);
            assertEquals("a#2", service.find("a"));
            facade.setCacheReadWriteFlag((byte) 3);
            assertEquals("a#2", service.find("a"));

            // The per-thread READ key overrides the facade flag: "b" runs twice (b#3, b#4), so
            // nothing was stored. After the key is cleared, b#5 is stored and then served.
            CacheManagerFacade.setThreadLocalReadWriteKey(CacheManagerFacade.READ);
            assertEquals("b#3", service.find("b"));
            assertEquals("b#4", service.find("b"));
            CacheManagerFacade.clearThreadLocalReadWriteKey();
            assertEquals("b#5", service.find("b"));
            assertEquals("b#5", service.find("b"));

            // stored in the backend; each node takes it on its heartbeat
            CacheManagerFacade.setRWFLAG((byte) 0);
            // The local flag keeps its value until the heartbeat pulls the stored one.
            assertEquals(3, CacheManagerFacade.getRWFLAG());
            CacheFlagHeartBeat.getInstance().setCacheFlagFromCache();
            assertEquals(0, CacheManagerFacade.getRWFLAG());
            // With flag 0 the call runs (b#6) without writing, so after the flag returns to 3 the
            // cache still answers with b#5.
            assertEquals("b#6", service.find("b"));
            CacheManagerFacade.setRWFLAG((byte) 3);
            CacheFlagHeartBeat.getInstance().setCacheFlagFromCache();
            assertEquals("b#5", service.find("b"));
        } finally {
            // The key is per thread, so it is cleared here in case an assertion failed while it
            // was still set.
            CacheManagerFacade.clearThreadLocalReadWriteKey();
            context.close();
        }
    }
}
