package com.baidu.bjf.web.struts2.dispatcher;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ClassUtils;
import org.apache.log4j.Logger;
import org.apache.struts2.dispatcher.ApplicationMap;
import org.apache.struts2.dispatcher.Dispatcher;
import org.apache.struts2.dispatcher.RequestMap;
import org.apache.struts2.dispatcher.mapper.ActionMapping;

/**
 * <p>
 * 增强的Dispatcher. 可用来替换struts2的默认dispatcher. 使用自定义的session map类型的类名.
 * </p>
 * 
 * 在web.xml中进行如下设置： {@link SmartFilterDispatcher}中加入如下参数:
 * 
 * <pre>
 *          &lt;-- 自定义session类 --&gt;
 *       &lt;init-param&gt;
 *           &lt;param-name&gt;sessionClassName&lt;/param-name&gt;
 *           &lt;param-value&gt;your extend struts2 session class.&lt;/param-value&gt;
 *       &lt;/init-param&gt;
 * 
 * </pre>
 */
public class SmartDispatcher extends Dispatcher {

    /**
     * Logger instance.
     */
    private static final Logger LOGGER = Logger.getLogger(SmartDispatcher.class);

    /**
     * Default used when neither the init-param nor the setter supplies a class name.
     */
    private String sessionClassName = "org.apache.struts2.dispatcher.SessionMap";
    private static final String SESSION_CLASS_ELE = "sessionClassName";

    /**
     * @param sessionClassName
     *            the sessionClassName to set
     */
    public void setSessionClassName(String sessionClassName) {
        // A sessionClassName init-param still takes precedence over this value.
        this.sessionClassName = sessionClassName;
    }

    private Map session = null;
    private Map<String, String> initParams;

    /**
     * Construct Dispatcher
     * 
     * @param servletContext
     *            ServletContext instance.
     * @param initParams
     *            Map instance.
     */
    public SmartDispatcher(ServletContext servletContext,
            Map<String, String> initParams) {
        super(servletContext, initParams);
        // Kept because createSession reads sessionClassName from it on every request.
        this.initParams = initParams;
    }

    /**
     * Copied from super class for creating using request map.
     * 
     * Creates the action context map.
     * 
     * @param request
     *            the servlet request.
     * @param response
     *            the servlet response.
     * @param mapping
     *            the servlet mapping.
     * @param context
     *            the servlet context.
     * @return the action context map.
     */
    public Map<String, Object> createContextMap(HttpServletRequest request,
            HttpServletResponse response, ActionMapping mapping,
            ServletContext context) {
        Map requestMap = new RequestMap(request);
        Map params = null;
        if (mapping != null) {
            params = mapping.getParams();
        }
        // Copied so later putAll calls never write into the request's own parameter map.
        Map requestParams = new HashMap(request.getParameterMap());
        if (params != null) {
            // Request parameters overwrite same-named mapping parameters. Note that the mapping's
            // own map is modified in place.
            params.putAll(requestParams);
        } else {
            params = requestParams;
        }

        Map session = createSession(request);
        // Any failure in createSession surfaces here. The request fails instead of running without
        // a session.
        if (session == null) {
            throw new RuntimeException(
                    "Session class can not create or session class is not found.");
        }
        Map application = new ApplicationMap(context);

        Map<String, Object> extraContext = createContextMap(requestMap, params,
                session, application, request, response, context);

        // Stored under the key Struts reads the current ActionMapping from.
        extraContext.put("struts.actionMapping", mapping);
        return extraContext;
    }

    /**
     * Creates a session which extends SessionMap.
     * 
     * @param request
     *            Servlet Request
     * @return default Session instance.
     */
    protected Map createSession(HttpServletRequest request) {
        Map requestSession = null;
        // 会话类型
        String sessionClass = initParams.get(SESSION_CLASS_ELE);
        if (sessionClass == null) {
            sessionClass = sessionClassName;
        }
        try {
            Class cls = ClassUtils.getClass(sessionClass);
            // Classes that are not Maps are skipped silently, so they return null and trigger the
            // RuntimeException in createContextMap.
            if (Map.class.isAssignableFrom(cls)) {
                // 创建session实例,优先使用以HttpServletRequest为参数的构造函数
                Constructor c = getHttpServletRequestConstructor(cls);
                if (c == null) {
                    // Without a request constructor, a public no-argument constructor is required.
                    requestSession = (Map) cls.newInstance();
                } else {
                    requestSession = (Map) c.newInstance(request);
                }
            }
        } catch (Exception e) {
            // Lookup and construction errors are logged and turn into a null return.
            LOGGER.error("create session class failed:" + e.getMessage(), e);
        }
        return requestSession;
    }

    private Constructor getHttpServletRequestConstructor(Class cls) {
        // Only public constructors are considered. If several match, the first in getConstructors
        // order is used, and that order is unspecified.
        Constructor[] constructors = cls.getConstructors();
        if (constructors == null) {
            return null;
        }
        for (Constructor constructor : constructors) {
            Class[] parameterTypes = constructor.getParameterTypes();
            // 只找唯一参数为HttpServletRequest的构造函数
            if (parameterTypes != null && parameterTypes.length == 1) {
                Class type = parameterTypes[0];
                // A parameter of a narrower HttpServletRequest subtype also passes this check. In
                // that case newInstance fails if the actual request is not of that type.
                if (HttpServletRequest.class.isAssignableFrom(type)) {
                    return constructor;
                }
            }
        }
        return null;
    }

}
