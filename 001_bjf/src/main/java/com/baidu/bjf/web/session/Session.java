/*
 * Session contract adding the cookie name and a getAll view of all attributes.
 */
package com.baidu.bjf.web.session;

import java.util.Map;

public interface Session extends
		com.baidu.rigel.service.session.bo.Session {
	public static final String MYSESSIONID = "MYSESSIONID";

	@SuppressWarnings("unchecked")
	public Map getAll();
}
