/*
 * Creates sessions for an id; the expiry unit depends on the implementation.
 */
package com.baidu.bjf.web.session;

public interface SessionDelegator {
	Session getSession(String id);

	void setExpiration(int expiration);
}
