package com.baidu.bjf.remoting.mcpack.server;

import javax.servlet.ServletContext;

import org.springframework.context.ApplicationContext;

/**
 * Manager for acquire Spring's Application Context.
 * 
 */
public interface WebApplicationContextManager {

	/**
	 * get application Context.
	 * 
	 * @param servletContext
	 *            servlet context
	 * @return application Context
	 */
	public ApplicationContext getApplicationContext(
			ServletContext servletContext);
}
