/*
 * Spring post-processor that finds methods annotated with @Cached or @FlushCache on each bean
 * before initialization and replaces that bean with a proxy that routes calls back through
 * intercept. It builds or reuses one springmodules caching or flushing interceptor per cache
 * service bean name. For each annotated method it adds a model string, keyed by declaring class
 * and method name, to that name's Properties, then reconfigures the interceptor with the whole
 * set. The interceptor maps are static, so all instances share them until destroy clears them.
 * Because intercept looks interceptors up there by name, they must exist before the proxy is first
 * called.
 */
package com.baidu.bjf.cache.annotation;

import com.baidu.bjf.beans.config.PropertyPlaceholderConfigurerTool;
import com.baidu.bjf.beans.proxy.ProxyBeansHolder;
import com.baidu.bjf.beans.proxy.ProxyMethodInterceptor;
import com.baidu.bjf.beans.proxy.ProxyMethodInterceptorDelegate;
import com.baidu.bjf.cache.CacheEvent;
import com.baidu.bjf.cache.CacheManager;
import com.baidu.bjf.cache.CacheManagerFacade;
import com.baidu.bjf.cache.key.HashCodeCacheKeyGenerator;
import com.baidu.bjf.cache.memcached.thread.CacheFlagHeartBeat;
import com.baidu.bjf.cache.memory.MemoryCacheManager;
import com.baidu.bjf.config.PlaceholderResolver;
import com.baidu.bjf.util.FieldUtils;

import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import net.sf.cglib.proxy.MethodProxy;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.PropertyValues;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.AutowiredAnnotationBeanPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.InstantiationAwareBeanPostProcessorAdapter;
import org.springframework.beans.factory.support.MergedBeanDefinitionPostProcessor;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.core.Ordered;
import org.springframework.core.PriorityOrdered;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.ReflectionUtils.MethodCallback;
import org.springmodules.cache.interceptor.caching.MethodMapCachingInterceptor;
import org.springmodules.cache.interceptor.flush.MethodMapFlushingInterceptor;

public class CacheAnnotationBeanPostProcessor extends
		InstantiationAwareBeanPostProcessorAdapter implements
		MergedBeanDefinitionPostProcessor, PriorityOrdered, DisposableBean,
		InitializingBean, ProxyMethodInterceptor, BeanFactoryAware {

	protected final Log LOGGER = LogFactory
			.getLog(AutowiredAnnotationBeanPostProcessor.class);

	/**
	 * Cache name used when an annotation's cacheServiceBeanName is blank; it selects this
	 * instance's in-memory facade instead of a CacheManager bean from the factory.
	 */
	private static final String DEFAULT_INTERCEPTOR_NAME = "__default_memory_interceptor";

	/**
	 * Only annotations of type Cached are turned into CachedInfo by wrapCacheAnnotation, so
	 * setting another type here makes every method look unannotated.
	 */
	private Class<? extends Annotation> annotationType = Cached.class;

	/**
	 * When true, each bean that gets a proxy triggers one CacheFlagHeartBeat.setCacheFlagFromCache
	 * call during post-processing.
	 */
	private boolean enableFlagUpdateHeartbeat = true;

	/**
	 * Passed to the default facade and to facades for named flushing interceptors; facades built
	 * for named caching interceptors do not receive it.
	 */
	private boolean enableFlush = true;

	public void setEnableFlush(boolean enableFlush) {
		this.enableFlush = enableFlush;
	}

	public void setEnableFlagUpdateHeartbeat(boolean enableFlagUpdateHeartbeat) {
		this.enableFlagUpdateHeartbeat = enableFlagUpdateHeartbeat;
	}

	public void setAnnotationType(Class<? extends Annotation> annotationType) {
		this.annotationType = annotationType;
	}

	protected Class<? extends Annotation> getCacheAnnotationType() {
		return this.annotationType;
	}

	/**
	 * As with annotationType, only a FlushCache instance is recognised by
	 * wrapFlushCacheAnnotation.
	 */
	private Class<? extends Annotation> flushAnnotationType = FlushCache.class;

	public void setFlushAnnotationType(
			Class<? extends Annotation> flushAnnotationType) {
		this.flushAnnotationType = flushAnnotationType;
	}

	protected Class<? extends Annotation> getFlushCacheAnnotationType() {
		return this.flushAnnotationType;
	}
	
	/**
	 * Static, so shared by every processor instance and every bean: one caching interceptor per
	 * cache bean name, created lazily by getCacheInterceptor and read by intercept at call time.
	 */
	private final static Map<String, MethodMapCachingInterceptor> cacheInterceptors = new HashMap<String, MethodMapCachingInterceptor>();

	/**
	 * Flushing counterpart of cacheInterceptors, filled by getFlushCacheInterceptor and read by
	 * intercept.
	 */
	private final static Map<String, MethodMapFlushingInterceptor> flushCacheInterceptors = new HashMap<String, MethodMapFlushingInterceptor>();
	
	// 用于配置对应的CachingInterceptor
	// key: cache bean name
	private Map<String, Properties> cacheModels = new HashMap<String, Properties>();

	/**
	 * Per cache bean name, the flushing models gathered so far; each new method adds an entry, and
	 * the whole set is handed to the interceptor again.
	 */
	private Map<String, Properties> flushCacheModels = new HashMap<String, Properties>();

	private ConfigurableListableBeanFactory beanFactory;

	/**
	 * Lower values run earlier; LOWEST_PRECEDENCE - 5 sorts this just ahead of processors left at
	 * the lowest precedence, and PriorityOrdered places it in Spring's first registration group.
	 */
	private int order = Ordered.LOWEST_PRECEDENCE - 5;

	/**
	 * Created lazily by getDefaultCacheManagerFacade and shared by this instance's default caching
	 * and flushing interceptors.
	 */
	private CacheManagerFacade facade;

	private Properties propertyResource;

	/**
	 * Built in afterPropertiesSet from the registered property configurer; while it is null,
	 * getInt parses the raw text with no placeholder resolution.
	 */
	private PlaceholderResolver resolver;
	
	private CacheEvent cacheEvent;
	
	public void setOrder(int order) {
		this.order = order;

	}

	@Override
	public int getOrder() {
		return this.order;
	}

	/**
	 * Registers the bean with the shared ProxyBeansHolder, using this object as its method
	 * interceptor, then runs FieldUtils.fieldsCopy from the original to the returned object; the
	 * returned object, not the original, becomes the bean.
	 */
	private Object proxyObject(String beanName, Object bean){
		ProxyBeansHolder instance = ProxyBeansHolder.getInstance();
		Object o = instance.addProxyBean(beanName, bean, this);
		FieldUtils.fieldsCopy(bean, o);
		return o;
	}
	
	/**
	 * Resolves placeholders first, then NumberUtils.toInt yields 0 for empty or non-numeric text:
	 * "600" gives 600, "" (the annotation default) gives 0, "abc" gives 0.
	 */
	private int getInt(String value) {
		if(resolver != null) {
			value = resolver.doParse(value);
		}
		return NumberUtils.toInt(value);
	}

	/**
	 * For each method it fetches or creates the interceptor for the method's cache bean name and
	 * adds an entry keyed by getDesc to that name's Properties. It then reapplies the full
	 * Properties and calls afterPropertiesSet, so an interceptor holds every method registered
	 * under its name so far.
	 */
	private void dealInterceptors(Map<Method, CachedInfo> cahcedMethods, Map<Method, FlushCacheInfo> flushCahcedMethods) {
		if(!cahcedMethods.isEmpty()) {
			Set<Entry<Method, CachedInfo>> entrySet = cahcedMethods.entrySet();
			for (Entry<Method, CachedInfo> entry : entrySet) {
				CachedInfo cached = entry.getValue();
				Method method = entry.getKey();
				String cacheBeanName = getCacheName(cached);
				MethodMapCachingInterceptor interceptor = getCacheInterceptor(cacheBeanName, beanFactory);
				Properties cacheModel = getCacheModel(cacheBeanName);
				int expiration = getInt(cached.expiration());
				// Negative values are clamped: "-5" becomes 0, the same value an empty or
				// unparseable string gives.
				if(expiration < 0) {
					expiration = 0;
				}
				int operationTimeOut = getInt(cached.opTimeOut());
				if(operationTimeOut < 0) {
					operationTimeOut = 0;
				}
				// For cacheName user, expiration 600 and default attributes, the model reads
				// cacheName=user;expiration=600;failQuietlyEnabled=true;operationTimeOut=0.
				String model = "cacheName=" + cached.cacheName();
				model += ";" + "expiration="+expiration;
				model += ";" + "failQuietlyEnabled="+cached.failQuietlyEnabled();
				model += ";" + "operationTimeOut="+operationTimeOut;
				cacheModel.put(getDesc(method), model);
				interceptor.setCachingModels(cacheModel);
				interceptor.setCachingModelSource(null);
				// A new key generator is set on every pass, replacing the previous one on the
				// shared interceptor.
				interceptor.setCacheKeyGenerator(new HashCodeCacheKeyGenerator());
				interceptor.afterPropertiesSet();
			}
		}
		if(!flushCahcedMethods.isEmpty()) {
			Set<Entry<Method, FlushCacheInfo>> entrySet = flushCahcedMethods.entrySet();
			for (Entry<Method, FlushCacheInfo> entry : entrySet) {
				FlushCacheInfo cached = entry.getValue();
				Method method = entry.getKey();
				String cacheBeanName = getCacheName(cached);
				MethodMapFlushingInterceptor interceptor = getFlushCacheInterceptor(cacheBeanName, beanFactory);
				Properties cacheModel = getFlushCacheModel(cacheBeanName);
				int operationTimeOut = getInt(cached.opTimeOut());
				if(operationTimeOut < 0) {
					operationTimeOut = 0;
				}
				// Flush models carry no expiration; with defaults and cacheNames users it reads
				// cacheNames=users;failQuietlyEnabled=true;operationTimeOut=0.
				String model = "cacheNames=" + cached.cacheNames();
				model += ";" + "failQuietlyEnabled="+cached.failQuietlyEnabled();
				model += ";" + "operationTimeOut="+operationTimeOut;
				cacheModel.put(getDesc(method), model);
				interceptor.setFlushingModels(cacheModel);
				interceptor.setFlushingModelSource(null);
				interceptor.afterPropertiesSet();
			}
		}
		
	}
	
	/**
	 * Blank means null, empty or whitespace only, so "" and "  " both map to the default
	 * interceptor name.
	 */
	private String getCacheName(CachedInfo cached) {
		String cacheBeanName = cached.cacheServiceBeanName();
		if (StringUtils.isBlank(cacheBeanName)) {
			cacheBeanName = DEFAULT_INTERCEPTOR_NAME;
		}
		return cacheBeanName;
	}

	private String getCacheName(FlushCacheInfo cached) {
		String cacheBeanName = cached.cacheServiceBeanName();
		if (StringUtils.isBlank(cacheBeanName)) {
			cacheBeanName = DEFAULT_INTERCEPTOR_NAME;
		}
		return cacheBeanName;
	}
	
	/**
	 * Keys a model by declaring class name plus method name, e.g. com.example.UserService.find;
	 * parameter types are not part of the key, and an inherited method is keyed under the class
	 * that declares it.
	 */
	private String getDesc(Method method){
		String desc = method.getDeclaringClass().getName();
		desc += "." + method.getName();
		return desc;
	}
	
	/**
	 * Creates an empty Properties for a cache bean name on first use, so later methods with the
	 * same name add to one shared set.
	 */
	private Properties getCacheModel(String beanName){
		if(!cacheModels.containsKey(beanName)){
			cacheModels.put(beanName, new Properties());
		}
		return cacheModels.get(beanName);
	}
	
	private Properties getFlushCacheModel(String beanName){
		if(!flushCacheModels.containsKey(beanName)){
			flushCacheModels.put(beanName, new Properties());
		}
		return flushCacheModels.get(beanName);
	}
	
	/**
	 * Built once per processor instance with the current CacheEvent, a MemoryCacheManager and the
	 * enableFlush flag; setCacheEvent must run before the first default interceptor is created,
	 * because later changes are not pushed into this facade.
	 */
	private CacheManagerFacade getDefaultCacheManagerFacade(){
		if(facade == null){
			//创建CacheManagerFacade
			facade = new CacheManagerFacade();
			//设置CacheEvent
			facade.setCacheEvent(getCacheEvent());
			//创建MemoryCacheManager
			facade.setCacheManager(new MemoryCacheManager(100));
			
			facade.setEnableFlush(enableFlush);
			
		}
		return facade;
	}
	
	/**
	 * Checks the static map first, so a name registered by any processor instance is reused with
	 * its existing facade. For any other name, the bean factory must hold a bean of that name
	 * assignable to CacheManager, or getBean throws and post-processing of the current bean fails.
	 */
	private MethodMapCachingInterceptor getCacheInterceptor(String beanName, ConfigurableListableBeanFactory beanFactory){
		if(!cacheInterceptors.containsKey(beanName)){
			if(DEFAULT_INTERCEPTOR_NAME.equals(beanName)){
				MethodMapCachingInterceptor interceptor = new MethodMapCachingInterceptor();
				interceptor.setCacheProviderFacade(getDefaultCacheManagerFacade());
				cacheInterceptors.put(beanName, interceptor);
			}else{
				// 获取指定名称的CacheManager
				CacheManager cacheManager = (CacheManager) beanFactory.getBean(beanName,
						CacheManager.class);
				//创建CacheManagerFacade
				CacheManagerFacade cmf = new CacheManagerFacade();
				cmf.setCacheManager(cacheManager);
				cmf.setCacheEvent(getCacheEvent());
				MethodMapCachingInterceptor interceptor = new MethodMapCachingInterceptor();
				interceptor.setCacheProviderFacade(cmf);
				cacheInterceptors.put(beanName, interceptor);
			}
		}
		return cacheInterceptors.get(beanName);
	}
	
	/**
	 * Same lookup as getCacheInterceptor, except that facades for named flushing interceptors also
	 * receive enableFlush.
	 */
	private MethodMapFlushingInterceptor getFlushCacheInterceptor(String beanName, ConfigurableListableBeanFactory beanFactory){
		if(!flushCacheInterceptors.containsKey(beanName)){
			if(DEFAULT_INTERCEPTOR_NAME.equals(beanName)){
				MethodMapFlushingInterceptor interceptor = new MethodMapFlushingInterceptor();
				interceptor.setCacheProviderFacade(getDefaultCacheManagerFacade());
				flushCacheInterceptors.put(beanName, interceptor);
			}else{
				// 获取指定名称的CacheManager
				CacheManager cacheManager = (CacheManager) beanFactory.getBean(beanName,
						CacheManager.class);
				//创建CacheManagerFacade
				CacheManagerFacade cmf = new CacheManagerFacade();
				cmf.setCacheManager(cacheManager);
				cmf.setCacheEvent(getCacheEvent());
				// set whether flush is enabled
				cmf.setEnableFlush(enableFlush);
				MethodMapFlushingInterceptor interceptor = new MethodMapFlushingInterceptor();
				interceptor.setCacheProviderFacade(cmf);
				flushCacheInterceptors.put(beanName, interceptor);
			}
		}
		return flushCacheInterceptors.get(beanName);
	}
	
	/**
	 * Returns null when the annotation is null or not a Cached; callers use that null to tell
	 * annotated methods from plain ones.
	 */
	protected CachedInfo wrapCacheAnnotation(Annotation annotation) {
		if (annotation != null) {
			if (annotation instanceof Cached) {
				Cached cached = (Cached) annotation;
				CachedInfo info = new CachedInfo();
				info.setCacheName(cached.cacheName());
				info.setCacheServiceBeanName(cached.cacheServiceBeanName());
				info.setExpiration(cached.expiration());
				info.setFailQuietlyEnabled(cached.failQuietlyEnabled());
				info.setOpTimeOut(cached.opTimeOut());
				return info;
			}
		}
		return null;
	}
	
	/**
	 * Returns null for a null annotation or one that is not a FlushCache, the same convention
	 * wrapCacheAnnotation uses.
	 */
	protected FlushCacheInfo wrapFlushCacheAnnotation(Annotation annotation) {
		if (annotation != null) {
			if (annotation instanceof FlushCache) {
				FlushCache cached = (FlushCache) annotation;
				FlushCacheInfo info = new FlushCacheInfo();
				info.setCacheNames(cached.cacheNames());
				info.setCacheServiceBeanName(cached.cacheServiceBeanName());
				info.setFailQuietlyEnabled(cached.failQuietlyEnabled());
				info.setOpTimeOut(cached.opTimeOut());
				return info;
			}
		}
		return null;
	}

	/**
	 * Runs before the bean's init callbacks. It collects annotated methods across the bean's class
	 * hierarchy and registers their interceptors, and only then returns a proxy; a bean with
	 * neither annotation is returned unchanged.
	 */
	@Override
	public Object postProcessBeforeInitialization(final Object bean,
			final String beanName) throws BeansException {
		Class<?> clazz = bean.getClass();
		final Map<Method,CachedInfo> cahcedMethods = new HashMap<Method,CachedInfo>();
		final Map<Method,FlushCacheInfo> flushCahcedMethods = new HashMap<Method,FlushCacheInfo>();
		ReflectionUtils.doWithMethods(clazz, new MethodCallback() {
			@Override
			public void doWith(final Method method) {
				Annotation ann = method
						.getAnnotation(getCacheAnnotationType());
				CachedInfo wrapCacheAnnotation = wrapCacheAnnotation(ann);
				ann = method
						.getAnnotation(getFlushCacheAnnotationType());
				FlushCacheInfo wrapFlushCacheAnnotation = wrapFlushCacheAnnotation(ann);
				// A method may carry one of the two annotations but not both; finding both aborts
				// post-processing of this bean with an IllegalArgumentException.
				if(wrapCacheAnnotation != null && wrapFlushCacheAnnotation != null){
					throw new IllegalArgumentException("method '"+method.getName()+"' on class '"+method.getDeclaringClass().getName()+"' both has @Cached and @FlushCache is not allowed!");
				}
				if (wrapCacheAnnotation != null) {
					LOGGER.info("Found @Cached annotation on class " + bean.getClass().getName() + " for method "+method.getName());
					cahcedMethods.put(method, wrapCacheAnnotation);
				}
				if (wrapFlushCacheAnnotation != null) {
					LOGGER.info("Found @FlushCache annotation on class " + bean.getClass().getName() + " for method "+method.getName());
					flushCahcedMethods.put(method, wrapFlushCacheAnnotation);
				}
			}
		});
		if(cahcedMethods.isEmpty() && flushCahcedMethods.isEmpty()) {
			return bean;
		}
		// 处理拦截器
		dealInterceptors(cahcedMethods,flushCahcedMethods);
		if(enableFlagUpdateHeartbeat) {
			CacheFlagHeartBeat.getInstance().setCacheFlagFromCache();
		}
		// Interceptors were registered above before the proxy exists, so intercept can find them
		// by name on the very first call.
		return proxyObject(beanName, bean);
	}

	@Override
	public void postProcessMergedBeanDefinition(RootBeanDefinition beanDefinition,
			Class beanType, String beanName) {
	}
	
	/**
	 * Returning true lets Spring go on to populate the bean's properties.
	 */
	@Override
	public boolean postProcessAfterInstantiation(Object bean, String beanName)
			throws BeansException {
		return true;
	}

	@Override
	public PropertyValues postProcessPropertyValues(PropertyValues pvs,
			PropertyDescriptor[] pds, Object bean, String beanName)
			throws BeansException {
		return pvs;
	}

	public void processInjection(Object bean) throws BeansException {
	}

	/**
	 * Clears the static maps shared with every other instance; a proxy called after this fails in
	 * intercept with "No cache name ... found."
	 */
	public void destroy() throws Exception {
		cacheInterceptors.clear();
		flushCacheInterceptors.clear();
	}

	/**
	 * Spring calls setBeanFactory before this, so beanFactory is set here; the resolver is built
	 * only if none exists yet.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		propertyResource = PropertyPlaceholderConfigurerTool
				.getRegisteredPropertyResourceConfigurer(beanFactory);
		if(resolver == null) {
			resolver = PropertyPlaceholderConfigurerTool
					.createPlaceholderParser(propertyResource);
		}
	}

	@Override
	public Object intercept(Object proxy, Method method, Object[] args,
			MethodProxy methodProxy, Object proxiedObject) throws Throwable {
		Annotation annotation = method.getAnnotation(getCacheAnnotationType());
		CachedInfo wrapCacheAnnotation = wrapCacheAnnotation(annotation);
		if (wrapCacheAnnotation != null) {
			String cacheName = getCacheName(wrapCacheAnnotation);
			MethodMapCachingInterceptor interceptor = cacheInterceptors.get(cacheName);
			// Reached when destroy has cleared the maps or the name was never registered.
			if (interceptor == null) {
				throw new Exception("No cache name '" + cacheName + "' found.");
			}
			return new ProxyMethodInterceptorDelegate(interceptor).intercept(
					proxy, method, args, methodProxy, proxiedObject);
		}
		annotation = method.getAnnotation(getFlushCacheAnnotationType());
		FlushCacheInfo wrapFlushCacheAnnotation = wrapFlushCacheAnnotation(annotation);
		if (wrapFlushCacheAnnotation != null) {
			String cacheName = getCacheName(wrapFlushCacheAnnotation);
			MethodMapFlushingInterceptor interceptor = flushCacheInterceptors.get(cacheName);
			if (interceptor == null) {
				throw new Exception("No cache name '" + cacheName + "' found.");
			}
			return new ProxyMethodInterceptorDelegate(interceptor).intercept(
					proxy, method, args, methodProxy, proxiedObject);
		}
		Object result = null;
		result = methodProxy.invokeSuper(proxy, args);
		return result;
	}

	/**
	 * Anything other than a ConfigurableListableBeanFactory is rejected, since getBean lookups and
	 * the configurer lookup in afterPropertiesSet both run against this field.
	 */
	@Override
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		if (!(beanFactory instanceof ConfigurableListableBeanFactory)) {
			throw new IllegalArgumentException(
					"CommonAnnotationBeanPostProcessor requires a ConfigurableListableBeanFactory");
		}
		this.beanFactory = (ConfigurableListableBeanFactory) beanFactory;
	}
	
	/**
	 * Exposes the live static map rather than a copy, so callers see and can change the shared
	 * interceptors.
	 */
	public static Map<String, MethodMapCachingInterceptor> getCacheinterceptors() {
		return cacheInterceptors;
	}

	public static Map<String, MethodMapFlushingInterceptor> getFlushcacheinterceptors() {
		return flushCacheInterceptors;
	}

	protected CacheEvent getCacheEvent() {
		return cacheEvent;
	}

	public void setCacheEvent(CacheEvent cacheEvent) {
		this.cacheEvent = cacheEvent;
	}

	/**
	 * Tells the proxy which calls to route into intercept: true for a method carrying either
	 * annotation type, using the same test intercept applies.
	 */
	@Override
	public boolean isMatchProxy(Method method, Object[] args,
			Object proxiedObject) {
		Annotation annotation = method.getAnnotation(getCacheAnnotationType());
		CachedInfo wrapCacheAnnotation = wrapCacheAnnotation(annotation);
		if (wrapCacheAnnotation != null) {
			return true;
		}
		annotation = method.getAnnotation(getFlushCacheAnnotationType());
		FlushCacheInfo wrapFlushCacheAnnotation = wrapFlushCacheAnnotation(annotation);
		if (wrapFlushCacheAnnotation != null) {
			return true;
		}
		return false;
	}
}
