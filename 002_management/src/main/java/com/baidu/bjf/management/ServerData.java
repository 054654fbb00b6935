package com.baidu.bjf.management;

import java.io.Serializable;

/**
 * 对端服务器的信息，由 {@link ConnectionData} 持有.
 * 
 */
public class ServerData implements Serializable {

	private static final long serialVersionUID = 1L;

}
