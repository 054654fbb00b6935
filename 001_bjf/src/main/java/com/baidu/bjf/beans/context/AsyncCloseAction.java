package com.baidu.bjf.beans.context;

/**
 * action defined to destroy object
 * 
 *
 */
public interface AsyncCloseAction {
	
	/**
	 * Tells whether asyncClose may be used for this object.
	 */
	public boolean canAsyncClose();
	
	public void asyncClose();
}
