/*
 * Builds form-submit tokens from a random key and a version number returned by the subclass's
 * storage step, and splits tokens back into those parts. newToken generates the key, has
 * saveUniqueSubmitKey store it with the configured timeout, then joins key and version with the
 * separator.
 */
package com.baidu.bjf.web.token;

import java.util.UUID;

public abstract class AbstractTokenService implements TokenService {
    private static String separator = "___";
    private int timeout;

    @Override
    public final String newToken() {
        String uniqueSubmitKey = generateUniqueSubmitKey();
        long version = saveUniqueSubmitKey(uniqueSubmitKey, timeout);
        return composeToken(uniqueSubmitKey, version);
    }

    @Override
    public abstract boolean validateToken(String token);

    protected String generateUniqueSubmitKey() {
        // A UUID with hyphens removed leaves 32 hex characters, which cannot contain the
        // separator.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    protected abstract long saveUniqueSubmitKey(String uniqueSubmitKey, int timeout);

    protected String composeToken(String key, long version) {
        return key + separator + Long.toString(version);
    }

    protected String getUniqueSubmitKey(String token) {
        // If the separator is absent, indexOf returns -1 and substring throws.
        return token.substring(0, token.indexOf(separator));
    }

    protected long getVersion(String token) {
        // For "abc___42" the key is "abc" and the version is 42; a non-numeric tail makes
        // parseLong throw.
        String version = token.substring(token.indexOf(separator) + separator.length(), token.length());
        return Long.parseLong(version);
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
