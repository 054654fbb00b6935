/*
 * Struts result that turns an action into JSON text and writes it to the servlet response.
 * doExecute takes the action and calls createResultContent to choose what to serialize. The first
 * source found wins: a "this" or "this.field" location, then a JsonExportable's
 * toJSON(resultCode), then the @ToJSON fields whose value matches the result code, which
 * getJsonFields collects by walking the class hierarchy. toJSON runs the chosen object through one
 * Gson configured with date and calendar serializers, and flushResponse writes the string out in
 * the configured encoding. Subclasses override toJSON to wrap the payload.
 */
package com.baidu.bjf.web.struts2.dispatcher;

import com.baidu.bjf.util.CalendarSerializer;
import com.baidu.bjf.util.DateSerializer;
import com.baidu.bjf.web.struts2.JsonExportable;
import com.baidu.bjf.web.struts2.annotation.ToJSON;
import com.baidu.bjf.web.struts2.annotation.ToJSONInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.opensymphony.xwork2.Action;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.inject.Inject;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.dispatcher.StrutsResultSupport;
import org.springframework.util.ReflectionUtils;

/**
 * <p>
 * This result is used for transforming the JSON string to client
 * </p>
 * 
 */
public class JSONResult extends StrutsResultSupport {

    /**
     * Logger instance.
     */
    private static final Logger LOGGER = Logger.getLogger(JSONResult.class);
    private static final String THIS_OBJECT = "this";

    /**
     * Built once per result instance. GregorianCalendar needs its own registration because Gson's
     * registerTypeAdapter matches the exact type only, so the Calendar adapter alone would not
     * apply to GregorianCalendar values.
     */
    private Gson gson = new GsonBuilder().registerTypeAdapter(Date.class,
            new DateSerializer()).registerTypeAdapter(Calendar.class,
            new CalendarSerializer()).registerTypeAdapter(
            GregorianCalendar.class, new CalendarSerializer()).create();

    private static final long serialVersionUID = 5857191947587488858L;
    private String defaultEncoding;
    public static final int BUFFER_SIZE = 1024;

    @Inject("struts.i18n.encoding")
    public void setDefaultEncoding(String val) {
        defaultEncoding = val;
    }

    /**
     * Falls back to utf-8 when no encoding was injected and caches it in the field, so later calls
     * return the same value.
     */
    protected String getDefaultEncoding() {
        if (defaultEncoding == null) {
            defaultEncoding = "utf-8";
        }
        return defaultEncoding;
    }

    /**
     * do result content
     * 
     * @param action
     *            Action instance
     * @param invocation
     *            ActionInvocation callback
     * @param finalLocation
     *            json result location.
     * 
     * @throws Exception
     *             process result failed
     */
    protected String createResultContent(Action action,
            ActionInvocation invocation, String finalLocation) throws Exception {
        // The result code is read first because the JsonExportable path and the @ToJSON lookup
        // both key on it, and the error message quotes it.
        String resultCode = invocation.getResultCode();
        // A non-blank location takes priority over every other source. A null or blank location
        // falls through to the JsonExportable and annotation paths.
        if (StringUtils.isNotBlank(finalLocation)) {
            if (THIS_OBJECT.equals(finalLocation)) {
                return toJSON(action);
            } else if (finalLocation.startsWith(THIS_OBJECT + ".")) {
                // For location "this.items", removeStart yields "items". findField also searches
                // superclasses, and an unknown name raises an exception instead of emitting null.
                String fieldName = StringUtils.removeStart(finalLocation,
                        THIS_OBJECT + ".");
                Field field = ReflectionUtils.findField(action.getClass(),
                        fieldName);
                if (field == null) {
                    throw new Exception(
                            "Cann't not create json result due to no field found on json result location. field name is: "
                                    + fieldName);
                }
                // setAccessible lets private action fields be read; without it field.get would
                // throw IllegalAccessException.
                field.setAccessible(true);
                Object value = field.get(action);
                return toJSON(value);
            } else {
                // Any other location, e.g. "data" without the "this." prefix, is rejected.
                throw new Exception(
                        "Cann't not create json result due to invalid json result location. please use 'this' or 'this.fieldname'. location="
                                + finalLocation);
            }
        }

        // An action implementing JsonExportable never has its @ToJSON fields scanned.
        if (action instanceof JsonExportable) {
            JsonExportable exporter = (JsonExportable) action;
            return toJSON(exporter.toJSON(resultCode));
        }

        List<Field> jsonFields = getJsonFields(action, invocation);
        if (jsonFields != null && !jsonFields.isEmpty()) {
            // Two or more matches become one JSON object keyed by field name, e.g. fields a and b
            // give {"a":…,"b":…}, and HashMap leaves key order unfixed. If a subclass and a
            // superclass field share a name, the superclass value is put last and overwrites the
            // other.
            if (jsonFields.size() > 1) {
                Map<String, Object> multiValues = new HashMap<String, Object>(
                        jsonFields.size());
                for (Field field : jsonFields) {
                    field.setAccessible(true);
                    Object value = field.get(action);
                    multiValues.put(field.getName(), value);
                }

                return toJSON(multiValues);
            }

            // Exactly one match serializes that field's value bare, with no name around it.
            Field field = jsonFields.get(0);
            field.setAccessible(true);
            Object value = field.get(action);
            return toJSON(value);

        } else {
            // With no location, no JsonExportable and no matching field, the result is an error
            // rather than empty output.
            throw new Exception("do json result[" + resultCode
                    + "] failed. please implements "
                    + JsonExportable.class.getName()
                    + " or mark anntation @ToJSON on field of result name '"
                    + resultCode + "'.");
        }
    }

    /**
     * Single serialization point for every branch of createResultContent, so an override such as
     * EJSONResult's wraps all outputs alike.
     */
    protected String toJSON(Object result) {
        return gson.toJson(result);
    }

    protected List<Field> getJsonFields(Action action,
            ActionInvocation invocation) {
        String resultCode = invocation.getResultCode();
        Class<?> searchType = action.getClass();
        List<Field> foundFields = new LinkedList<Field>();

        // Walks from the action's class up to, but not including, Object, so inherited fields are
        // found too. Subclass fields come first in the returned list, and the list is empty rather
        // than null when nothing matches.
        while (!Object.class.equals(searchType) && searchType != null) {
            Field[] fields = searchType.getDeclaredFields();
            for (int i = 0; i < fields.length; ++i) {
                Field field = fields[i];
                if (isJsonField(field, resultCode) && (!foundFields.contains(field))) {
                    foundFields.add(field);
                }
            }
            searchType = searchType.getSuperclass();
        }

        return foundFields;
    }

    protected ToJSONInfo getToJSONInfo(Field field) {
        ToJSON annotation = field.getAnnotation(ToJSON.class);
        if (annotation == null) {
            return null;
        }
        ToJSONInfo info = new ToJSONInfo();
        info.setValue(annotation.value());
        return info;
    }

    protected boolean isJsonField(Field field, String resultCode) {
        ToJSONInfo annotation = getToJSONInfo(field);
        if (annotation == null) {
            return false;
        }
        // The match is exact and case-sensitive: a field marked @ToJSON("input") is skipped for
        // result code "success".
        if (resultCode.equals(annotation.value())) {
            return true;
        } else {
            return false;
        }
    }

    protected void flushResponse(String result, HttpServletResponse response)
            throws IOException {
        // The content type is text/plain rather than application/json, with the charset from
        // getDefaultEncoding.
        response.setContentType("text/plain; charset=" + getDefaultEncoding());
        PrintWriter writer = response.getWriter();
        try {
            writer.write(result);
        } finally {
            if (writer != null) {
                writer.flush();
                writer.close();
            }
        }
    }

    /**
     * doExecute method
     * 
     * @param finalLocation
     *            String
     * @param invocation
     *            ActionInvocation
     * @throws Exception
     *             on any error
     */
    protected void doExecute(String finalLocation, ActionInvocation invocation)
            throws Exception {

        HttpServletResponse response = ServletActionContext.getResponse();
        Object actionObject = invocation.getAction();
        // Objects that are not an Action are only logged, and nothing is written to the response.
        if (actionObject instanceof Action) {
            Action action = (Action) actionObject;

            String result = createResultContent(action, invocation,
                    finalLocation);
            flushResponse(result, response);
        } else {
            LOGGER.error("do json result failed due to action is not instanceof com.opensymphony.xwork2.Action");
        }

    }
}
