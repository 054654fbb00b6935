/*
 * Struts action whose JSON output shows what reached it. Request and JSON parameters fill its
 * fields, and its action methods either store into the session or throw. toJSON gathers the result
 * code, errors, the inherited paging and ordering fields, and its own fields into one map. Its
 * nested classes plug into the same configuration: an interceptor that flags the action, a handler
 * for unparsable JSON, and a plain action whose @ToJSON fields shape the JSON results.
 */
package com.baidu.bjf.web;

import com.baidu.bjf.web.struts2.BaseActionSupport;
import com.baidu.bjf.web.struts2.JsonExportable;
import com.baidu.bjf.web.struts2.annotation.FromJSON;
import com.baidu.bjf.web.struts2.annotation.ToJSON;
import com.baidu.bjf.web.struts2.interceptor.JsonParameterParseExceptionHandler;
import com.baidu.bjf.web.struts2.interceptor.NameSpaceFilterInterceptor;
import com.baidu.bjf.web.struts2.validator.SimpleObjectValidationVisitor;
import com.google.gson.JsonParseException;
import com.opensymphony.xwork2.Action;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The action of the struts.xml in this package; its JSON output shows what reached it.
 */
public class WebTestAction extends BaseActionSupport implements JsonExportable {
    private static final long serialVersionUID = 1L;

    @FromJSON
    private List<WebTestItem> items;

    /**
     * Only item names a validation visitor; items is parsed with none.
     */
    @FromJSON(validationVisitor = SimpleObjectValidationVisitor.class)
    private WebTestItem item;

    private String title;
    private String value;
    private int count;
    private String handled;
    private boolean marked;

    public String session() {
        Map<String, Object> session = ActionContext.getContext().getSession();
        // With no value parameter the session is left untouched and value is only read back, so
        // one request can write and a later one read.
        if (value != null) {
            session.put("color", value);
        }
        value = (String) session.get("color");
        return SUCCESS;
    }

    public String fail() {
        throw new IllegalStateException("failed on purpose");
    }

    public Object toJSON(String resultCode) {
        Map<String, Object> out = new HashMap<String, Object>();
        out.put("result", resultCode);
        out.put("actionErrors", getActionErrors());
        out.put("fieldErrors", getFieldErrors());
        out.put("page", page);
        out.put("errorInfo", errorInfo);
        out.put("orderBy", getOrderBy());
        out.put("desc", isDesc());
        // items.get(0) expects at least one element whenever items was set.
        out.put("itemType", items == null ? null : items.get(0).getClass().getSimpleName());
        out.put("title", title);
        out.put("value", value);
        out.put("handled", handled);
        out.put("marked", marked);
        return out;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** Marks the action in the namespaces its filter matches. */
    public static class NamespaceMark extends NameSpaceFilterInterceptor {
        private static final long serialVersionUID = 1L;

        /**
         * Flags the action before invoking the rest of the chain, so the flag is already set when
         * the result calls toJSON.
         */
        protected String doIntercept(ActionInvocation invocation) throws Exception {
            ((WebTestAction) invocation.getAction()).marked = true;
            return invocation.invoke();
        }
    }

    /** Records the parameter whose JSON failed. */
    public static class Handler implements JsonParameterParseExceptionHandler {
        /**
         * Writes onto the action passed in, so the failed key and its text appear in that action's
         * output as handled.
         */
        public void parseFailed(Object action, String key, String failedJson, JsonParseException e) {
            ((WebTestAction) action).handled = key + "=" + failedJson;
        }
    }

    /** A plain action for the JSON results. */
    public static class JsonAction implements Action {
        private String name = "json";
        @ToJSON
        private int count = 2;
        @ToJSON
        private String[] tags = {"a", "b"};

        public String execute() {
            return SUCCESS;
        }
    }
}
