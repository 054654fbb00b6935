package com.baidu.bjf.management.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The interface to define WebManagerModule.
 */
public interface WebManagerModule {

    /**
     * process the request URL and return the output page.
     *
     * @param reqUrl        the full url of request
     * @param httpRequest   http request
     * @param httpResponse  http response
     * @return the output page.
     */
    String doAction(String reqUrl,
                    HttpServletRequest httpRequest,
                    HttpServletResponse httpResponse);


    /**
     * Get the name of module.
     *
     * @return module's name
     */
    String getName();

    /**
     * Init the module.
     */
    void init();

    /**
     * Destroy the module.
     */
    void destroy();
}
