/*
 * Authenticates against a name-to-password map supplied by constructor or setter, and requires an
 * exact equals match.
 */
package com.baidu.bjf.remoting.support.ssl;

import java.util.Map;

public class MapAuthenticator implements Authenticator {
    private Map<String, String> pricipals;

    @Override
    public boolean authenticate(String name, String pwd) {
        // An unset map or an unknown name rejects the login. For example, the map {a=x} accepts
        // (a, x) but rejects (a, y) and (b, x).
        if (pricipals != null && pricipals.containsKey(name)) {
            return pricipals.get(name).equals(pwd);
        }
        return false;
    }

    public void setPricipals(Map<String, String> pricipals) {
        this.pricipals = pricipals;
    }

    public MapAuthenticator() {}

    public MapAuthenticator(Map<String, String> pricipals) {
        super();
        this.pricipals = pricipals;
    }
}
