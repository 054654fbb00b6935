/*
 * Base for interceptors whose work applies only to actions in namespaces matching a configured
 * pattern; other actions pass straight down the chain. intercept is final, so subclasses put their
 * logic in doIntercept and cannot bypass the check.
 */
package com.baidu.bjf.web.struts2.interceptor;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.PatternMatchUtils;

/**
 * 过滤指定命名空间的interceptor基类，子类实现doIntercept
 *
 */
public abstract class NameSpaceFilterInterceptor extends AbstractInterceptor {
    private static final long serialVersionUID = 1L;

    private String namespaceFilter;

    public void setNamespaceFilter(String namespaceFilter) {
        this.namespaceFilter = namespaceFilter;
    }

    @Override
    public final String intercept(ActionInvocation invocation) throws Exception {
        // An unset or blank filter means doIntercept runs for every action.
        if (StringUtils.isBlank(namespaceFilter)) {
            return doIntercept(invocation);
        } else {
            String namespace = invocation.getProxy().getNamespace();
            // simpleMatch supports '*' wildcards, e.g. the filter "/admin*" matches namespace
            // "/admin/user" but not "/public".
            if (PatternMatchUtils.simpleMatch(namespaceFilter, namespace)) {
                return doIntercept(invocation);
            } else {
                // A non-matching namespace skips this interceptor's logic and continues the chain
                // unchanged.
                return invocation.invoke();
            }
        }
    }

    /**
     * 子类处理方法
     */
    protected abstract String doIntercept(ActionInvocation invocation) throws Exception;

}
