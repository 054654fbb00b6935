package com.baidu.bjf.remoting.mcpack;

/** Constants for the RPC request */
public final class Constants {
    /** the url for the generic mcpack request */
    public static final String GENERIC_MCPACK_REQUEST_URL = "GENERIC_MCPACK_REQUEST_URL";
    /** the class name for the generic mcpack request */
    public static final String REQUEST_CLASS_NAME = "REQUEST_CLASS_NAME";

    private Constants() {
    }
}
