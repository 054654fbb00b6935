package com.baidu.bjf.remoting.mcpack.server;

import com.baidu.bjf.remoting.mcpack.Constants;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.util.FileCopyUtils;

/**
 * Serves the {@link RpcExporter} beans of the web application context (Spring's
 * ContextLoaderListener) over HTTP POST. The last segment of the request URL names the service
 * interface by its simple name, e.g. <code>/rpc/OrderService</code>; for a URL ending with
 * {@link Constants#GENERIC_MCPACK_REQUEST_URL} the {@link Constants#REQUEST_CLASS_NAME} header
 * names it. The content type picks the handler ({@link HandlerFactory}), its charset the encoding,
 * and an <code>Authorization: Basic</code> header may carry user name and password.
 */
public class RpcServlet extends HttpServlet implements InvokeTargetCallback {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = Logger.getLogger(RpcServlet.class);

    private final transient HandlerFactory handlerFactory = new HandlerFactory();

    private final transient WebApplicationContextManager webApplicationContextManager =
            new DefaultWebApplicationContextManager();

    /**
     * Looks the exporter up among the context's beans on each call, as exporters made from
     * annotations are registered after the context has started.
     * 
     * @param url the request URL, or the class name of a generic request
     * @return the exporter whose service interface has the simple name of the URL's last segment,
     *         or null
     */
    public RpcExporter getTarget(String url) {
        String name = StringUtils.contains(url, '/') ? StringUtils.substringAfterLast(url, "/") : url;
        ApplicationContext context = webApplicationContextManager.getApplicationContext(getServletContext());
        for (Iterator it = context.getBeansOfType(RpcExporter.class).values().iterator(); it.hasNext();) {
            RpcExporter exporter = (RpcExporter) it.next();
            try {
                if (exporter.getServiceInterface().getSimpleName().equals(name)) {
                    return exporter;
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * Answers 404 when no exporter serves the URL, otherwise the handler's reply with the status it
     * sets (200 when none).
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        String url = request.getRequestURI();
        if (url.endsWith(Constants.GENERIC_MCPACK_REQUEST_URL)) {
            url = request.getHeader(Constants.REQUEST_CLASS_NAME);
        }
        RpcExporter exporter = getTarget(url);
        if (exporter == null) {
            LOGGER.warn("no RpcExporter for '" + url + "'");
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "no RPC service for '" + url + "'");
            return;
        }

        RpcRequest rpcRequest;
        try {
            rpcRequest = new RpcRequest(exporter.getServiceInterface(), exporter.getServiceBean(),
                    FileCopyUtils.copyToByteArray(request.getInputStream()), request.getCharacterEncoding(),
                    request.getHeader("Authorization"), exporter.getRemoteInvocationExecutor());
        } catch (ClassNotFoundException e) {
            throw new ServletException(e.getMessage(), e);
        }
        String contentType = request.getContentType();
        handlerFactory.getProtocolHandler(StringUtils.trimToEmpty(StringUtils.substringBefore(contentType, ";")))
                .service(rpcRequest);

        if (rpcRequest.statusCode != 0) {
            response.setStatus(rpcRequest.statusCode);
        }
        response.setContentType(contentType);
        response.setContentLength(rpcRequest.response.length);
        response.getOutputStream().write(rpcRequest.response);
    }
}
