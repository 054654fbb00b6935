package com.baidu.bjf.web;

import com.opensymphony.xwork2.LocaleProvider;
import com.opensymphony.xwork2.TextProvider;
import com.opensymphony.xwork2.TextProviderFactory;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.springframework.util.ReflectionUtils;

/**
 * <br>
 * 描述: xwork 文本资源在外部Tool中的包装
 */
public class MessageResourcesTool implements LocaleProvider {

    protected ServletContext application;

    protected HttpServletRequest request;

    protected Locale locale;

    /**
     * Sentinel default: getText returns it only when the key is missing, so it must never equal
     * real message text.
     */
    private static final String UNI_DEFAULT_VALUE = "##MUST_UNIQUE_DEFAULT_VALUE##";

    /**
     * Wraps a missing key in HTML so it shows up on the page.
     */
    private static final String MISSKEY_MARK_PREFIX = "<font color='red'><b><del>";

    private static final String MISSKEY_MARK_SUFFIX = "</del></b></font>";

    private transient TextProvider textProvider;

    /**
     * Calls {@link #get(String, boolean)} <br/>
     * @param key key
     * @return value
     * @see #get(String , boolean)
     */
    public String get(String key) {
        return get(key, true);
    }

    /**
     * get
     * 
     * @param key
     *            key
     * @param args
     *            args
     * @return String String
     * @see #get(String , boolean)
     */
    public String get(String key, String... args) {
        return get(key, true, args);
    }

    /**
     * Convenience method to resolve a property of the resource bundle. If not found, if missKeyMarked then value
     * starting with {@value #MISSKEY_MARK_PREFIX} and ending with {@value #MISSKEY_MARK_SUFFIX} returned. When
     * missKeyMarked, the returned value is stored in session with the same key, so you can get it later through
     * session <br/>
     * @param key key
     * @param missKeyMarked if return marked when missed key
     * @param args args to replace the parameter in String
     * @return The message, which may be null
     */
    public String get(String key, boolean missKeyMarked, String... args) {
        // The unmarked path is not written to the session.
        if (!missKeyMarked) {
            return textProvider.getText(key, args);
        }
        List argsList = Arrays.asList(args);
        String v = textProvider.getText(key, UNI_DEFAULT_VALUE, argsList);
        if (UNI_DEFAULT_VALUE.equals(v)) {
            v = markString(key);
        }
        // Every marked lookup stores the value under the key itself, and getSession() creates a
        // session if none exists. Session attributes with the same name are overwritten.
        request.getSession().setAttribute(key, v);
        return v;
    }

    /**
     * @param key key
     * @param missKeyMarked if return marked when missed key
     * @return mark string
     * @see #get(String)
     */
    public String get(String key, boolean missKeyMarked) {
        return get(key, missKeyMarked, new String[0]);
    }

    /**
     * @param str orginal string
     * @return marked string
     * @see #get(String)
     */
    private String markString(String str) {
        return MISSKEY_MARK_PREFIX + str + MISSKEY_MARK_SUFFIX;
    }

    @SuppressWarnings("rawtypes")
    public void init(Object obj) {
        // Looks the ViewContext class up by name, so neither Velocity Tools version is needed at
        // compile time. The request is fetched through reflection.
        Class clazz = getViewContextClass();
        if (clazz != null && clazz.isAssignableFrom(obj.getClass())) {
            Method method = ReflectionUtils.findMethod(clazz, "getRequest");
            request = (HttpServletRequest) ReflectionUtils.invokeMethod(method, obj);
            // The locale is fixed at init time from the request.
            locale = request.getLocale();
            // super.getClass() returns the runtime class, just as getClass() does, so bundles are
            // resolved for the actual subclass.
            textProvider = new TextProviderFactory().createInstance(super.getClass(), this);
        } else {
            throw new IllegalArgumentException("Tool can only be initialized with a ViewContext");
        }
    }

    /**
     * 
     * @return Class
     */
    @SuppressWarnings("rawtypes")
    private Class getViewContextClass() {
        // Tries the Velocity Tools 2.0 name first and falls back to the 1.4 name.
        String view20Clazz = "org.apache.velocity.tools.view.ViewContext";
        String view14Clazz = "org.apache.velocity.tools.view.context.ViewContext";
        Class clazz = null;
        try {
            clazz = Class.forName(view20Clazz);
        } catch (ClassNotFoundException e) {
            try {
                clazz = Class.forName(view14Clazz);
            } catch (ClassNotFoundException e1) {
                // 两种ViewContext都不存在时返回null
            }
        }
        return clazz;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }
}
