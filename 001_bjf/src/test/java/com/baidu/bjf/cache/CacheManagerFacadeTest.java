/*
 * Tests four things about the caching layer. First, the facade.xml interceptors cache two methods
 * in separate caches, and a flushing method clears both caches together with their key indexes.
 * Second, the facade keeps an index of every stored key while many threads put through a backend
 * that has no hash support. Third, the memory cache evicts by least recent use and by expiry.
 * Fourth, the hash-based key generator gives equal keys to equal calls.
 */
package com.baidu.bjf.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.bjf.cache.key.HashCodeCacheKeyGenerator;
import com.baidu.bjf.cache.memory.MemoryCacheManager;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.aopalliance.intercept.MethodInvocation;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class CacheManagerFacadeTest {

    public static class Catalog {
        /**
         * A single counter is shared by both find methods, so a repeated number in a result shows
         * the value came from the cache.
         */
        private int runs;

        public String findBook(String id) {
            return "book " + id + "#" + (++runs);
        }

        public String findAuthor(String id) {
            return "author " + id + "#" + (++runs);
        }

        public void reload() {
        }
    }

    @Test
    public void interceptorsCacheAndFlushThroughFacade() {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(
                "com/baidu/bjf/cache/facade.xml");
        try {
            Catalog catalog = (Catalog) context.getBean("catalog");
            MemoryCacheManager memory = (MemoryCacheManager) context.getBean("memoryCacheManager");

            // The first call runs the method (run 1) and the second is served from the cache with
            // "#1" again. findAuthor then runs as run 2, so each method has its own entry.
            assertEquals("book 1#1", catalog.findBook("1"));
            assertEquals("book 1#1", catalog.findBook("1"));
            assertEquals("author 1#2", catalog.findAuthor("1"));
            assertEquals("author 1#2", catalog.findAuthor("1"));
            // The books cache indexes its keys under the cache name plus "CACHE_KEYS_SUFFIX". One
            // field in that hash means one stored key, for findBook("1").
            assertEquals(1, memory.hLen("booksCACHE_KEYS_SUFFIX"));

            // reload flushes both caches, so the counter resumes at 3 and 4 because both methods
            // really run again.
            catalog.reload();
            // the key index of a flushed cache goes with it
            assertFalse(memory.existsKey("booksCACHE_KEYS_SUFFIX"));
            assertFalse(memory.existsKey("authorsCACHE_KEYS_SUFFIX"));
            assertEquals("book 1#3", catalog.findBook("1"));
            assertEquals("author 1#4", catalog.findAuthor("1"));
        } finally {
            context.close();
        }
    }

    /** A backend without hashes that hands out copies after a short wait, as a remote one does. */
    public static class PlainCacheManager implements CacheManager {
        /**
         * A capacity of 1000 is well above the 100 entries plus one index that the concurrent test
         * stores, so size eviction cannot drop any of them.
         */
        private final MemoryCacheManager memory = new MemoryCacheManager(1000);

        public String put(Object key, Object value) {
            return memory.put(key, value);
        }

        public String put(Object key, Integer expiration, Object value) {
            return memory.put(key, expiration, value);
        }

        public Object get(Object key) {
            // The pause and the copy of a stored Set mean a caller that reads the set, adds to it
            // and puts it back can lose additions made by other threads in between. The concurrent
            // test checks that no key is lost despite this.
            Object value = memory.get(key);
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return value instanceof Set ? new HashSet<Object>((Set<?>) value) : value;
        }

        public String remove(Object key) {
            return memory.remove(key);
        }

        public String replace(Object key, Object value) {
            return memory.replace(key, value);
        }

        public String replace(Object key, Integer expiration, Object value) {
            return memory.replace(key, expiration, value);
        }

        public boolean existsKey(String key) {
            return memory.existsKey(key);
        }

        public boolean extendTime(String key, Integer time) {
            return memory.extendTime(key, time);
        }

        public void shutdown() {
            memory.shutdown();
        }
    }

    @Test
    public void concurrentPutsOnPlainBackendKeepEveryKeyIndexed() throws Exception {
        final CacheManagerFacade facade = new CacheManagerFacade();
        facade.setCacheManager(new PlainCacheManager());
        final CommonCachingModel model = new CommonCachingModel("books");
        model.setOperationTimeOut(0);
        // With quiet failure turned off, an error inside putInCache is not swallowed during the
        // threaded puts.
        model.setFailQuietlyEnabled(false);

        List<Thread> threads = new ArrayList<Thread>();
        for (int t = 0; t < 4; t++) {
            // Thread t puts keys t*25 through t*25+24; for example, thread 2 puts "50" to "74",
            // making 100 distinct keys in all.
            final int first = t * 25;
            threads.add(new Thread() {
                public void run() {
                    for (int i = first; i < first + 25; i++) {
                        facade.putInCache("" + i, model, "book " + i);
                    }
                }
            });
        }
        for (Thread thread : threads) {
            thread.start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        // All 100 keys must be in the stored-key index, so no thread's index update may have been
        // overwritten by another's.
        assertEquals(100, facade.getStoredKeys("books").size());
    }

    @Test
    public void memoryCacheDropsLeastRecentlyUsedAndExpired() throws Exception {
        MemoryCacheManager memory = new MemoryCacheManager(2);
        memory.put("a", "A");
        memory.put("b", "B");
        // Reading "a" makes it more recently used than "b". Adding "c" as a third entry to a cache
        // of capacity 2 then evicts "b", with hash and plain entries counting alike.
        memory.get("a");
        memory.hput("c", "field", "C");
        assertNull(memory.get("b"));
        assertEquals("A", memory.get("a"));
        assertEquals("C", memory.hget("c", "field"));

        // "a" is re-put with an expiration of 1 and "c" is extended by 1, so both lapse within the
        // 1100 ms sleep; an expired hash then reads back as null.
        memory.put("a", 1, "A");
        assertTrue(memory.extendTime("c", 1));
        Thread.sleep(1100);
        assertNull(memory.get("a"));
        assertNull(memory.hGetAll("c"));
    }

    @Test
    public void equalCallsGiveEqualKeysWithoutIdentityHashes() throws Exception {
        HashCodeCacheKeyGenerator generator = new HashCodeCacheKeyGenerator();
        String key = generator.generateKey(invocation("findBook", "1")).toString();
        // another Method object of the same method
        assertEquals(key, generator.generateKey(invocation("findBook", "1")).toString());
        // A different argument, or a different method with the same argument, must give a
        // different key.
        assertNotEquals(key, generator.generateKey(invocation("findBook", "2")).toString());
        assertNotEquals(key, generator.generateKey(invocation("findAuthor", "1")).toString());
        assertFalse(key.contains(" "));
    }

    /**
     * Builds a minimal invocation holding only the method and one argument; the tests use it
     * solely to generate keys, so proceed and getThis just return null.
     */
    private static MethodInvocation invocation(String name, final String argument) throws Exception {
        final Method method = Catalog.class.getMethod(name, String.class);
        return new MethodInvocation() {
            public Method getMethod() {
                return method;
            }

            public Object[] getArguments() {
                return new Object[] {argument};
            }

            public Object proceed() {
                return null;
            }

            public Object getThis() {
                return null;
            }

            public AccessibleObject getStaticPart() {
                return method;
            }
        };
    }
}
