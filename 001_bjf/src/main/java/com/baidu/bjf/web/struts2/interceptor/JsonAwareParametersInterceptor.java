/*
 * Extends xwork's parameter binding so that request parameters whose names match
 * @FromJSON-annotated action fields are parsed as JSON with a shared Gson and written straight
 * into those fields. Those parameters are removed before the inherited binding handles the rest.
 * Afterwards, each annotated field's value is handed to the visitor named in its annotation. The
 * targets the visitor returns are validated through the injected ActionValidatorManager, and any
 * errors are copied onto the action. doIntercept keeps the current invocation in a thread-local
 * for the whole call so that validation can read the action name. Parse failures go to an optional
 * handler created lazily from a class name; otherwise they become field errors.
 */
package com.baidu.bjf.web.struts2.interceptor;

import com.baidu.bjf.util.CalendarSerializer;
import com.baidu.bjf.util.DateSerializer;
import com.baidu.bjf.util.JsonTypeAdapters;
import com.baidu.bjf.web.struts2.annotation.FromJSON;
import com.baidu.bjf.web.struts2.annotation.FromJSONInfo;
import com.baidu.bjf.web.struts2.validator.DummyObjectValidationVisitor;
import com.baidu.bjf.web.struts2.validator.ObjectValidationVisitor;
import com.baidu.bjf.web.struts2.validator.ValidationTarget;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.ValidationAware;
import com.opensymphony.xwork2.ValidationAwareSupport;
import com.opensymphony.xwork2.inject.Inject;
import com.opensymphony.xwork2.interceptor.ParametersInterceptor;
import com.opensymphony.xwork2.util.ValueStack;
import com.opensymphony.xwork2.util.logging.Logger;
import com.opensymphony.xwork2.util.logging.LoggerFactory;
import com.opensymphony.xwork2.util.reflection.ReflectionContextState;
import com.opensymphony.xwork2.validator.ActionValidatorManager;
import com.opensymphony.xwork2.validator.DelegatingValidatorContext;
import com.opensymphony.xwork2.validator.ValidationException;
import com.opensymphony.xwork2.validator.ValidatorContext;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.MapUtils;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.ReflectionUtils.FieldCallback;

/**
 * 继承自xwork的ParametersInterceptor，对标注了FromJSON的字段，把请求参数当作json字符串反序列化后设置到action，
 * 再用注解指定的visitor对转换后的对象进行校验，校验错误收集到action中
 *
 */
public class JsonAwareParametersInterceptor extends ParametersInterceptor {
    private static final long serialVersionUID = -7083225612696654479L;

    private static final Logger LOG = LoggerFactory.getLogger(JsonAwareParametersInterceptor.class);

    /**
     * Fully qualified name of a JsonParameterParseExceptionHandler implementation, read only when
     * a parse failure first needs a handler.
     */
    private String jsonParseErrorHandlerClass;

    /**
     * Lazily created handler. Once it is non-null, the class name is never consulted again. If
     * creation fails it stays null, and creation is retried on each later failure.
     */
    private JsonParameterParseExceptionHandler jsonParseExceptionHanlder;

    /**
     * Static, so it is shared by every instance. It is set only inside doIntercept and removed in
     * its finally block, so validation run outside that window sees no invocation and uses a null
     * action name.
     */
    private static final ThreadLocal<ActionInvocation> currentActionInvocation = new ThreadLocal<ActionInvocation>();

    /**
     * One visitor instance per visitor class, reused across all requests and threads. Visitors
     * therefore must tolerate concurrent validate calls.
     */
    private Map<Class<? extends ObjectValidationVisitor>, ObjectValidationVisitor> cachedValidationVisitors = new ConcurrentHashMap<Class<? extends ObjectValidationVisitor>, ObjectValidationVisitor>();

    /**
     * Built once per interceptor with adapters for dates, calendars, boxed numbers, Character and
     * both Boolean forms; every JSON parameter is parsed with it through getGson.
     */
    private Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateSerializer())
            .registerTypeAdapter(Calendar.class, new CalendarSerializer())
            .registerTypeAdapter(GregorianCalendar.class,
                    new CalendarSerializer())
            .registerTypeAdapter(Long.class, JsonTypeAdapters.LONG_DESERIALIZER)
            .registerTypeAdapter(Character.class,
                    JsonTypeAdapters.CHARACTER_TYPE_ADAPTER)
            .registerTypeAdapter(Integer.class,
                    JsonTypeAdapters.INTEGER_TYPE_ADAPTER)
            .registerTypeAdapter(Boolean.class,
                    JsonTypeAdapters.BOOLEAN_TYPE_ADAPTER)
            .registerTypeAdapter(boolean.class,
                    JsonTypeAdapters.BOOLEAN_TYPE_ADAPTER)
            .registerTypeAdapter(Number.class,
                    JsonTypeAdapters.NUMBER_TYPE_ADAPTER)
            .registerTypeAdapter(Float.class,
                    JsonTypeAdapters.FLOAT_TYPE_ADAPTER)
            .registerTypeAdapter(Double.class,
                    JsonTypeAdapters.DOUBLE_TYPE_ADAPTER)
            .registerTypeAdapter(Byte.class, JsonTypeAdapters.BYTE_TYPE_ADAPTER)
            .registerTypeAdapter(Short.class,
                    JsonTypeAdapters.SHORT_TYPE_ADAPTER).create();

    private String trim;

    /**
     * Set only through setTrim. When true, String[] values of the parameters left after JSON
     * extraction are trimmed before the inherited binding.
     */
    private boolean ifTrim;

    @Inject
    public void setActionValidatorManager(ActionValidatorManager mgr) {
        // Called by the xwork container. validJsonObject is given this manager for every annotated
        // field.
        this.actionValidatorManager = mgr;
    }

    private ActionValidatorManager actionValidatorManager;

    public final void setTrim(String trim) {
        // The comparison is exact and case-sensitive: "TRUE", "yes" or null all leave trimming
        // off.
        this.ifTrim = ("true".equals(trim));
    }

    /**
     * 检查value是否一个String[] 且只包含1个元素
     */
    protected boolean isSingleStringArray(Object value) {
        // Only a one-element String[] counts. Two values for the same name, or any non-array
        // value, return false, so that parameter is not treated as JSON.
        if (value == null) {
            return false;
        }
        if (value instanceof String[]) {
            String[] strs = (String[]) value;
            if (strs.length == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据FromJSON这里get FromJSONInfo
     * 
     * @param field
     * @return
     */
    protected FromJSONInfo getFromJsonInfo(Field field) {
        // A null result doubles as the "not annotated" test for getJsonConvertedField. Only the
        // validation visitor class is carried over into the info object.
        FromJSON fromJSON = field.getAnnotation(FromJSON.class);
        if (fromJSON == null) {
            return null;
        }
        FromJSONInfo info = new FromJSONInfo();
        info.setValidationVisitor(fromJSON.validationVisitor());
        return info;
    }

    /**
     * 获取从注解转换的字段
     * 
     * @param target
     * @param fieldName
     * @return
     */
    protected Field getJsonConvertedField(Object target, String fieldName) {
        if (target == null) {
            return null;
        }
        try {
            // Spring's findField searches the class and then its superclasses by name, so
            // inherited annotated fields are found too; it returns null when no field has that
            // name.
            Field field = ReflectionUtils.findField(target.getClass(),
                    fieldName);

            if (field == null) {
                return null;
            }
            if (this.getFromJsonInfo(field) == null) {
                return null;
            } else {
                return field;
            }
        } catch (SecurityException e) {
            // A security manager refusing reflection is treated the same as "no JSON field", so
            // the parameter falls through to normal binding.
            return null;
        }
    }

    /**
     * Returns the cached handler, or tries to build one from the configured class name. Any of the
     * three caught errors are only logged, and null is returned, in which case the caller falls
     * back to a field error.
     */
    private JsonParameterParseExceptionHandler getExceptionHandler() {
        if (jsonParseExceptionHanlder != null) {
            return jsonParseExceptionHanlder;
        }
        if (jsonParseErrorHandlerClass != null) {
            try {
                // The named class needs an accessible no-argument constructor for newInstance to
                // succeed.
                Class<?> c = Class.forName(jsonParseErrorHandlerClass);
                jsonParseExceptionHanlder = (JsonParameterParseExceptionHandler) c
                        .newInstance();
            } catch (ClassNotFoundException e) {
                LOG.error(e.getMessage(), e);
            } catch (InstantiationException e) {
                LOG.error(e.getMessage(), e);
            } catch (IllegalAccessException e) {
                LOG.error(e.getMessage(), e);
            }
        }
        return jsonParseExceptionHanlder;
    }

    /**
     * The single point where fromJSON obtains Gson, so a subclass can override it to supply other
     * type adapters.
     */
    protected Gson getGson() {
        return gson;
    }

    /**
     * 调用Gson把json字符串转换成field声明类型的对象
     * 
     * @param json
     * @param field
     * @return
     */
    protected Object fromJSON(String json, Field field) {
        // The generic type is used so that, for example, a field declared List<Long> given "[1,2]"
        // gets elements deserialized as Long through the registered Long adapter rather than a raw
        // list.
        Type type = field.getGenericType();
        TypeToken<?> tt = TypeToken.get(type);
        return getGson().fromJson(json, tt.getType());
    }

    protected ObjectValidationVisitor getObjectValidationVisitor(
            Class<? extends ObjectValidationVisitor> cls)
            throws InstantiationException, IllegalAccessException {
        ObjectValidationVisitor validationVisitor;
        // Lookup and insert are separate steps. Concurrent first calls for one class may each
        // create an instance, and the later put replaces the earlier one in the map.
        if (cachedValidationVisitors.containsKey(cls)) {
            validationVisitor = cachedValidationVisitors.get(cls);
        } else {
            // The visitor class needs an accessible no-argument constructor. Creation errors
            // propagate to setParameters, which logs them and skips validation of that field.
            validationVisitor = cls.newInstance();
            cachedValidationVisitors.put(cls, validationVisitor);
        }
        return validationVisitor;
    }

    /**
     * 用jsonField这个注解的visitor去获取validate的目标
     * 
     * @param actionValidatorManager
     * @param target
     * @param jsonField
     * @return 如果跳过，或validate的对象为空则返回空
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws ValidationException
     */
    protected ValidationAware validJsonObject(
            ActionValidatorManager actionValidatorManager, Object target,
            Field jsonField) throws InstantiationException,
            IllegalAccessException, ValidationException {
        // target 是有@FromJSON annotation的field经过json转换后的"对象"，可能是array呀什么的
        FromJSONInfo fromJSON = this.getFromJsonInfo(jsonField);
        // jsonField must carry @FromJSON, otherwise fromJSON here is null. setParameters only
        // passes fields collected by getAllJsonField, which are all annotated.
        Class<? extends ObjectValidationVisitor> validationVisitorClass = fromJSON
                .validationVisitor();
        // DummyObjectValidationVisitor means "do not validate", so no visitor is created or
        // cached.
        if (validationVisitorClass
                .equals(DummyObjectValidationVisitor.class)) {
            return null;
        }
        ObjectValidationVisitor validationVisitor = getObjectValidationVisitor(validationVisitorClass);
        // Stays null when called outside doIntercept; the visitor and validators then receive a
        // null action name.
        String actionName = null;
        if (currentActionInvocation.get() != null) {
            // 如果interceptor里面使用了这个线程变量
            ActionInvocation ai = currentActionInvocation.get();
            // 获取到xwork的actionName设置，因为validate可能是action名字级别的
            actionName = ai.getProxy().getActionName();
        }
        // 获取需要validate的对象
        List<ValidationTarget> toValidateObjects = validationVisitor.validate(
                target, actionName);

        // A visitor returning null or an empty list means nothing needs checking for this value.
        if (toValidateObjects == null || toValidateObjects.isEmpty()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Ingore to validate by visitor "
                        + validationVisitorClass.getName()
                        + " due to no validation target is specified.");
            }
            return null;
        }
        // A fresh collector per field keeps this field's errors separate until mergeErrors copies
        // them. The DelegatingValidatorContext routes every validator's messages into it.
        ValidationAware validationAware = new ValidationAwareSupport();
        ValidatorContext validatorContext = new DelegatingValidatorContext(
                validationAware);
        // Each target is validated in turn into the same context. A method name that is null or
        // only whitespace triggers validation of the whole object rather than a single method.
        for (ValidationTarget object : toValidateObjects) {
            if (object.getMethodName() != null
                    && object.getMethodName().trim().length() > 0) {
                // 如果指定了方法，则只校验指定的方法
                actionValidatorManager.validate(object.getTarget(), actionName,
                        validatorContext, object.getMethodName());
            } else {
                // 不然就全部类进行校验
                actionValidatorManager.validate(object.getTarget(), actionName,
                        validatorContext);
            }
        }
        // Returned even when empty; the caller checks hasErrors before merging.
        return validationAware;
    }

    /**
     * copy toMerge的所有errors到action
     * 
     * @param action
     * @param toMerge
     */
    protected void mergeErrors(ValidationAware action, ValidationAware toMerge) {
        // Appends action errors, then each field error under its original key. Errors already on
        // the action are kept, and null or empty collections are skipped.
        Collection<String> actionErros = toMerge.getActionErrors();
        if (actionErros != null && !actionErros.isEmpty()) {
            for (String error : actionErros) {
                action.addActionError(error);
            }
        }
        Map<String, List<String>> fieldsErros = toMerge.getFieldErrors();
        if (fieldsErros != null && !fieldsErros.isEmpty()) {
            Set<Entry<String, List<String>>> entrySet = fieldsErros.entrySet();
            for (Entry<String, List<String>> error : entrySet) {
                List<String> errors = error.getValue();
                if (errors != null && !errors.isEmpty()) {
                    for (String err : errors) {
                        action.addFieldError(error.getKey(), err);
                    }
                }
            }
        }
    }

    /**
     * 将超类的interceptor包装一下，在调用期间把当前的ActionInvocation设置到线程变量，以便校验时获取actionName
     */
    @Override
    public String doIntercept(ActionInvocation invocation) throws Exception {

        // Must be set before super.doIntercept, because setParameters (and through it
        // validJsonObject) runs inside that call. The finally block removes it even on exceptions,
        // so a pooled thread does not keep a stale invocation.
        currentActionInvocation.set(invocation);
        String result;
        try {
            result = super.doIntercept(invocation);
        } finally {
            currentActionInvocation.remove();
        }
        return result;
    }

    /**
     * Replaces each String[] value with a trimmed copy, e.g. {" a ", "b "} becomes {"a", "b"};
     * values of other types are left as they are.
     */
    protected void trimParameter(Map<String, Object> parameters) {
        Set entrySet = parameters.entrySet();
        Iterator it = entrySet.iterator();
        Map.Entry entry = null;
        Object key = null;
        Object value = null;
        String[] strings = null;
        String values[] = null;
        int strLength = 0;
        while (it.hasNext()) {
            entry = (Entry) it.next();
            key = entry.getKey();
            value = entry.getValue();
            if (value instanceof String[]) {
                values = (String[]) value;
                strLength = values.length;
                strings = new String[strLength];
                for (int i = 0; i < strLength; i++) {
                    strings[i] = values[i].trim();
                }
                // Putting under an existing key only replaces its value, so the set being iterated
                // keeps its keys.
                parameters.put((String) key, strings);
            }
        }
    }

    @Override
    protected void setParameters(Object action, ValueStack stack,
            Map<String, Object> parameters) {
        // With no parameters, nothing is bound and no JSON validation runs.
        if (parameters == null) {
            return;
        }
        // 解析各key，value，根据key找到field，看这个field是不是有json注解，有的话则
        // 先拿到field的类型，根据json反序列化成对象，直接设置到该字段
        Set<Entry<String, Object>> entrySet = parameters.entrySet();
        // The loop below removes entries from parameters, so it iterates over this snapshot rather
        // than the live entry set.
        Set<Entry<String, Object>> copiedSet = new HashSet<Entry<String, Object>>(
                entrySet);
        // 获取到所有json字段
        Map<Field, Object> allJsonField = getAllJsonField(action);
        // 如果所有的json字段都为空,还是用原先的handle逻辑比较好
        if (MapUtils.isEmpty(allJsonField)) {
            // Covers actions with no @FromJSON fields and a null action (getAllJsonField returns
            // null). This path skips trimming, the context resets and JSON validation.
            super.setParameters(action, stack, parameters);
            return;
        }

        for (Entry<String, Object> entry : copiedSet) {
            Object value = entry.getValue();
            String key = entry.getKey();
            // The parameter name must equal the field name exactly; names such as "user.name" find
            // no field and are left for normal binding.
            Field field = getJsonConvertedField(action, key);
            if (field == null) {
                continue;
            }
            // A JSON field sent with several values is left in parameters for the inherited
            // binding. Its map entry stays null, so the validation pass reads whatever value the
            // field ends up holding.
            if (this.isSingleStringArray(value)) {
                String[] strArr = (String[]) value;
                String strValue = strArr[0];
                boolean hasExp = false;
                Exception exception = null;
                // Every kind of failure is recorded the same way. The finally block removes the
                // key whether parsing succeeds or not, so the raw JSON text is never bound by the
                // inherited logic.
                try {
                    Object o = this.fromJSON(strValue, field);
                    // Field equality compares declaring class, name and type, so this overwrites
                    // the null placeholder that getAllJsonField put for the same field.
                    allJsonField.put(field, o);
                    // Lets private fields be written directly, bypassing setters.
                    field.setAccessible(true);
                    field.set(action, o);// 手动设置这个字段
                } catch (com.google.gson.JsonParseException e) {
                    hasExp = true;
                    exception = e;
                } catch (IllegalArgumentException e) {
                    hasExp = true;
                    exception = e;
                } catch (IllegalAccessException e) {
                    hasExp = true;
                    exception = e;
                } catch (Exception e) {
                    hasExp = true;
                    exception = e;
                } finally {
                    // json字段无论成功与否都从parameters中移除，不再交给父类处理
                    parameters.remove(key);
                }
                if (hasExp) {
                    // For key "items" and value "[1,", the message reads: set field 'items' failed
                    // from json string [[1,] cause[...] with the exception message in place of the
                    // dots.
                    String error = "set field '" + key + "' failed from json string ["
                            + strValue + "] cause[" + exception.getMessage()
                            + "]";
                    LOG.error(error, exception);
                    // The handler receives only JsonParseException failures, and when it does, no
                    // field error is added. Reflection or other failures always become a field
                    // error, and only if the action is ValidationAware; otherwise they are only
                    // logged.
                    if (getExceptionHandler() != null
                            && exception instanceof JsonParseException) {
                        getExceptionHandler().parseFailed(action, key, strValue,
                                (JsonParseException) exception);
                    } else {
                        if (action instanceof ValidationAware) {
                            ((ValidationAware) action).addFieldError(key, error);
                        }
                    }
                    continue;
                }
            }
        }
        // Runs after JSON keys were removed, so only ordinary parameters are trimmed.
        if (this.ifTrim) {
            this.trimParameter(parameters);
        }
        // 调用原有的，走原有一套流程，包括属性注入，data的收集，field errors的收集，
        super.setParameters(action, stack, parameters);
        // 复原一些设置
        ReflectionContextState.setCreatingNullObjects(stack.getContext(), false);
        // Together with the reset just before it, this clears the null-object creation,
        // method-execution denial and conversion-error reporting flags on the stack context after
        // the inherited binding.
        ReflectionContextState.setDenyMethodExecution(stack.getContext(), false);
        ReflectionContextState.setReportingConversionErrors(stack.getContext(),
                false);

        // 继续对自己的json进行validate,如果发现errors，讲errors收集到action
         Iterator<Entry<Field, Object>> iter = allJsonField.entrySet()
                .iterator();
         // Validation covers every annotated field, including those with no matching parameter or
         // a failed parse.
         while(iter.hasNext()){
             Entry<Field, Object> next = iter.next();
             Field f = next.getKey();
             Object v = next.getValue();
             // A null entry means no JSON value was stored, so the field's current value is read
             // instead. That value may come from the inherited binding or be the default, and it
             // may still be null when handed to the visitor.
             if(v==null){
                 try{
                     // 没有经过json转换的字段，读取action中的当前值
                     f.setAccessible(true);
                     v=f.get(action);
                 }catch(Exception e){
                     LOG.error(e.getMessage(), e);
                 }
             }
             // A failure while validating one field is logged and does not stop validation of the
             // remaining fields.
             try{
                 ValidationAware validationAware = this.validJsonObject(
                         this.actionValidatorManager, v,
                         f);
                 // Errors reach the action only if it implements ValidationAware; otherwise they
                 // are silently dropped.
                 if (validationAware != null && validationAware.hasErrors()) {
                     if (action instanceof ValidationAware) {
                         this.mergeErrors(((ValidationAware) action),
                                 validationAware);
                     }
                 }
             }catch(Exception e){
                 LOG.error(e.getMessage(), e);
             }

         }


    }

    /**
     * Spring's doWithFields walks the class and its superclasses, private fields included. Each
     * annotated field is mapped to null as a placeholder for its parsed value.
     */
    private Map<Field, Object> getAllJsonField(Object target) {
        if (target == null) {
            return null;
        }
        final Map<Field, Object> ret = new HashMap<Field, Object>();
        Class c = target.getClass();
        ReflectionUtils.doWithFields(c, new FieldCallback() {

            @Override
            public void doWith(Field field) throws IllegalArgumentException,
                    IllegalAccessException {
                FromJSON fromJSON = field.getAnnotation(FromJSON.class);
                if (fromJSON != null) {
                    ret.put(field, null);
                }
            }

        });
        return ret;
    }

    /**
     * Only takes effect until the handler has been created; after that the cached instance is
     * reused.
     */
    public void setJsonParseErrorHandlerClass(
            String jsonParseErrorHandlerClass) {
        this.jsonParseErrorHandlerClass = jsonParseErrorHandlerClass;
    }
}
