/*
 * Looks up the Spring web application context stored in the given servlet context.
 */
package com.baidu.bjf.remoting.mcpack.server;

import javax.servlet.ServletContext;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Default manager for acquire Spring's Application Context.
 * 
 */
public class DefaultWebApplicationContextManager implements
		WebApplicationContextManager {

	public ApplicationContext getApplicationContext(
			ServletContext servletContext) {
		// WebApplicationContextUtils returns null when no root context was registered, so callers
		// can receive null.
		ApplicationContext factory = null;
		factory = WebApplicationContextUtils
				.getWebApplicationContext(servletContext);
		return factory;
	}

}
