/*
 * Abstract servlet Filter base declaring no members of its own; concrete subclasses supply init,
 * doFilter and destroy.
 */
package com.baidu.bjf.web;

import javax.servlet.Filter;

public abstract class SessionMapSupportFilter implements Filter {

	
	
}
