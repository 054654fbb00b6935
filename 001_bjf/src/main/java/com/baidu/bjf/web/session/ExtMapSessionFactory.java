/*
 * Gives static access to the current request's session. When the class loads it looks up
 * SessionDelegator beans through ServiceLocator; if exactly one exists every lookup goes through
 * it. If none exists, sessions come from ExtMapSession.getSessionFromCache, using the
 * "myCacheManager" bean and an idle limit read from the cache properties. The no-argument methods
 * take the session id from ThreadLocalInfo, so it has to be set for the thread first.
 */
package com.baidu.bjf.web.session;

import com.baidu.bjf.beans.ServiceLocator;
import com.baidu.bjf.cache.CacheManager;
import com.baidu.bjf.cache.memcached.CacheProperties;
import com.baidu.bjf.util.ThreadLocalInfo;

import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ExtMapSessionFactory {
	private static final String CACHE_MANAGER_BEAN = "myCacheManager";

	private static final String CACHE_PROPERTIES_BEAN = "cacheProperties";

	private static CacheManager myCacheManager;

	private static final Logger log = Logger
			.getLogger(ExtMapSessionFactory.class);
	/**
	 * Idle limit in milliseconds, 30 minutes by default; it is only read from the properties when
	 * no delegator bean exists.
	 */
	public static long limitTime = 30 * 60 * 1000;
	private static SessionDelegator sessionDelegator = null;

	static {
		Map map = ServiceLocator.getInstance().getBeansOfType(
				SessionDelegator.class);
		if (MapUtils.isNotEmpty(map)) {
			// Two or more delegator beans make this initializer throw, so the class cannot load.
			if (map.size() != 1) {
				throw new RuntimeException(
						"Found more than one SessionDelegator instance in spring. keys="
								+ map.keySet());
			}
			sessionDelegator = (SessionDelegator) map.values().iterator()
					.next();
			log.info("ExtMapSession is using SessionDelegator of "
					+ sessionDelegator);
		} else {
			CacheProperties cacheProperties = null;

			try {
				cacheProperties = (CacheProperties) ServiceLocator.getInstance()
						.getBean(CACHE_PROPERTIES_BEAN);
			} catch (Exception e) {
				log
						.error("get cacheProperties from beanContxt is null ,please check config file applicationContext-cache.xml! ");

				log.error("use default new cacheProperties object !");

				// A failed bean lookup falls back to a default CacheProperties.
				cacheProperties = new CacheProperties();
			}

			try {
				limitTime = cacheProperties.getSessionLimitTime();
			} catch (Exception e) {
				log.error("get property limitTime error:" + e);
				log.info("limitTime use default value:" + limitTime);
			}
		}
	}

	public static void removeMySession() {
		String sessionId = ThreadLocalInfo.getThreadUuid();

		if (StringUtils.isBlank(sessionId)) {
			log.error("MyMapSessionID read from ThreadLocalInfo.getThreadUuid() is null !");
			return;
		}
		removeMySession(sessionId);
	}

	public static void removeMySession(String sessionId) {
		if (StringUtils.isBlank(sessionId)) {
			log.error("parameter session id is null !");
			return;
		}

		// Goes through getMySession, so a session idle past the limit may already be wiped and
		// replaced before removeAll runs.
		Session session = getMySession(sessionId);

		if (null == session)
			return;
		session.removeAll();
	}

	private static Session doCheckSessionDelegator(SessionDelegator delegator,
			String id) {
		if (null == delegator) {
			return null;
		}

		return delegator.getSession(id);
	}

	/**
	 * A blank id yields null; otherwise a delegator's session is preferred, and the cache manager
	 * bean is looked up only on the first fallback call.
	 */
	public static Session getMySession(String sessionId) {
		if (StringUtils.isBlank(sessionId)) {
			log.error("parameter session id is null !");
			return null;
		}

		Session session = doCheckSessionDelegator(sessionDelegator, sessionId);

		if (session != null) {
			return session;
		}

		if (null == myCacheManager)
			myCacheManager = (CacheManager) ServiceLocator.getInstance().getBean(
					CACHE_MANAGER_BEAN);
		session = ExtMapSession.getSessionFromCache(sessionId, limitTime,
				myCacheManager);
		return session;
	}

	public static Session getMySession() {
		String sessionId = ThreadLocalInfo.getThreadUuid();

		if (StringUtils.isBlank(sessionId)) {
			log.error("MyMapSessionID read from ThreadLocalInfo.getThreadUuid() is null !");
			return null;
		}
		return getMySession(sessionId);
	}
}
