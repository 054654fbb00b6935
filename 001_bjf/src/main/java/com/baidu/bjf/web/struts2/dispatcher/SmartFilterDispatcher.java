package com.baidu.bjf.web.struts2.dispatcher;

import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.struts2.dispatcher.Dispatcher;
import org.apache.struts2.dispatcher.FilterDispatcher;

/**
 * The Struts filter that runs {@link SmartDispatcher}. Its init-params, including
 * {@code sessionClassName}, are handed to the dispatcher.
 */
public class SmartFilterDispatcher extends FilterDispatcher {

    @Override
    protected Dispatcher createDispatcher(ServletContext servletContext,
            Map<String, String> initParams) {
        return new SmartDispatcher(servletContext, initParams);
    }
}
