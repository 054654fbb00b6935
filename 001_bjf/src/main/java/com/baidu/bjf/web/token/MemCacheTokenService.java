/*
 * Stores each token key in memcached and uses that entry's CAS identifier as the token version. A
 * token validates through a compare-and-set that succeeds only while the entry's CAS value still
 * matches. A successful CAS changes that identifier, so the same token cannot validate twice. When
 * the current thread has a non-blank id, it is prefixed to the key on both save and validate.
 */
package com.baidu.bjf.web.token;

import com.baidu.bjf.cache.memcached.CacheClient;
import com.baidu.bjf.util.ThreadLocalInfo;

import net.spy.memcached.CASResponse;
import net.spy.memcached.CASValue;

import org.apache.commons.lang.StringUtils;

public class MemCacheTokenService extends AbstractTokenService {
    private static int VALUE = 1;
    /**
     * Static, so calling setCacheClient on any instance replaces the client for all instances.
     */
    private static CacheClient cacheClient;

    @Override
    protected long saveUniqueSubmitKey(String uniqueSubmitKey, int timeout) {

        String uid = ThreadLocalInfo.getThreadUuid();
        if (StringUtils.isNotBlank(uid)) {
            // This prefix must match the one added in validateToken, or the lookup misses the
            // entry.
            uniqueSubmitKey = uid + uniqueSubmitKey;
        }
        cacheClient.getMemcachedClient().set(uniqueSubmitKey, timeout, VALUE);
        // gets reads the entry back to obtain its CAS identifier, which becomes the version.
        CASValue<Object> uniqueValue = cacheClient.getMemcachedClient().gets(uniqueSubmitKey);
        return uniqueValue.getCas();
    }

    @Override
    public boolean validateToken(String token) {
        String uid = ThreadLocalInfo.getThreadUuid();
        if (StringUtils.isNotBlank(uid)) {
            // Prefixing the whole token puts the id in front of the key part, because the
            // separator follows the key.
            token = uid + token;
        }
        String key;
        long version;
        try {
            key = getUniqueSubmitKey(token);
            version = getVersion(token);
        } catch (RuntimeException e) {
            // a token without the separator or with a non-numeric version is not valid
            return false;
        }
        // Writes the same value back. Memcached accepts only if the version equals the current CAS
        // id, and any other response, such as for an expired key, yields false.
        CASResponse response = cacheClient.getMemcachedClient().cas(key, version, VALUE);
        if (response == CASResponse.OK) {
            return true;
        }
        return false;
    }

    /**
     * @return the cacheClient
     */
    public CacheClient getCacheClient() {
        return cacheClient;
    }

    /**
     * @param cacheClient
     *            the cacheClient to set
     */
    public void setCacheClient(CacheClient cacheClient) {
        MemCacheTokenService.cacheClient = cacheClient;
    }

}
