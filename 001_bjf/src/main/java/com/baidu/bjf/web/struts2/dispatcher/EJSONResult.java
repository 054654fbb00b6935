/*
 * JSONResult variant that wraps every payload in a map holding "data", a fixed "status" of "0" and
 * an empty "statusInfo". The wrapped map is then handed to the parent's Gson serialization.
 */
package com.baidu.bjf.web.struts2.dispatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * extend JSONResult, 增强json结果输出,经过本类输出的json将自动增加status 和statusInfo包装
 * 
 */
public class EJSONResult extends JSONResult {
    private static final String SUCCESS = "0";

    private static final long serialVersionUID = -5980802907524989432L;

    /**
     * {@inheritDoc}
     */
    @Override
    protected String toJSON(Object result) {
        Map<String, Object> ret = new HashMap<String, Object>();
        ret.put("data", result);
        ret.put("status", SUCCESS);
        ret.put("statusInfo", "");
        return super.toJSON(ret);
    }
}
