/*
 * Spring bean post-processor that proxies any bean with a @Threaded method and runs those methods
 * on thread pools. Before initialization it scans the bean's methods, records annotated ones in a
 * static map and checks each maximumPoolSize against a ceiling. It then wraps the bean through
 * ProxyBeansHolder with itself as interceptor. On each call, intercept either invokes the method
 * directly or hands it to runInThead, which picks or lazily creates a pool in the static executors
 * map. afterPropertiesSet installs the default pool, and destroy shuts all pools down.
 */
package com.baidu.bjf.scheduling.annotation;

import com.baidu.bjf.beans.proxy.ProxyBeansHolder;
import com.baidu.bjf.beans.proxy.ProxyMethodInterceptor;
import com.baidu.bjf.scheduling.ThreadEvent;
import com.baidu.bjf.scheduling.concurrent.CachedThreadPoolExecutor;
import com.baidu.bjf.scheduling.concurrent.Executor;
import com.baidu.bjf.scheduling.concurrent.WaitPolicy;
import com.baidu.bjf.scheduling.concurrent.WrappedFuture;
import com.baidu.bjf.util.FieldUtils;

import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sf.cglib.proxy.MethodProxy;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.PropertyValues;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.AutowiredAnnotationBeanPostProcessor;
import org.springframework.beans.factory.config.InstantiationAwareBeanPostProcessorAdapter;
import org.springframework.beans.factory.support.MergedBeanDefinitionPostProcessor;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.core.Ordered;
import org.springframework.core.PriorityOrdered;
import org.springframework.util.ReflectionUtils;

public class ThreadAnnotationBeanPostProcessor
		extends
			InstantiationAwareBeanPostProcessorAdapter
		implements
			MergedBeanDefinitionPostProcessor,
			PriorityOrdered,
			DisposableBean,
			InitializingBean,
			ProxyMethodInterceptor {

	/**
	 * Messages are logged under Spring's AutowiredAnnotationBeanPostProcessor category, not under
	 * this class.
	 */
	private final Log LOGGER = LogFactory
			.getLog(AutowiredAnnotationBeanPostProcessor.class);

	/**
	 * Fallback sizes for the default pool that afterPropertiesSet builds.
	 */
	private static int DEFAULT_CORE_SIZE = 5;
	private static int DEFAULT_MAX_SIZE = 20;
	private static int DEFAULT_KEEP_ALIVE_TIME = 60;

	/**
	 * Map key of the shared pool used when an annotation's poolName is blank.
	 */
	public static final String DEFAULT_THREAD_POOL_NAME = "___default_thread_pool___";

	private Class<? extends Annotation> annotationType = Threaded.class;

	/**
	 * Applies to the default pool only; named pools take this setting from their annotation.
	 */
	private boolean waitOnReadMaxPoolSize = true;

	private int order = Ordered.LOWEST_PRECEDENCE - 5;

	/**
	 * Static, so all processor instances share these pools, and destroy on any one of them clears
	 * all of them.
	 */
	private static Map<String, CachedThreadPoolExecutor> executors = new ConcurrentHashMap<String, CachedThreadPoolExecutor>(
			20);
	/**
	 * Filled during scanning and cleared in destroy; read only through getMarkedMethods.
	 */
	private static Map<Method, ThreadedInfo> markedMethods = new ConcurrentHashMap<Method, ThreadedInfo>();

	/**
	 * Counts the default pool too: with 5, the default pool plus four named pools can exist.
	 */
	private int maxThreadPoolCount = 5;

	/**
	 * An annotation that declares more fails bean creation during scanning, for example
	 * maximumPoolSize 30 against 20.
	 */
	private int maxThreadCountInPool = DEFAULT_MAX_SIZE;

	private int coreSize = DEFAULT_CORE_SIZE;

	private int maxSize = DEFAULT_MAX_SIZE;

	private int keepAliveTime = DEFAULT_KEEP_ALIVE_TIME;

	private ThreadEvent threadEvent;

	/**
	 * Returns null for null or non-Threaded annotations, which callers treat as not threaded; the
	 * annotation's timeUnt member becomes timeUnit.
	 */
	protected ThreadedInfo wrapThreaded(Annotation annotation) {
		if (annotation == null) {
			return null;
		}
		if (annotation instanceof Threaded) {
			Threaded threaded = (Threaded) annotation;
			ThreadedInfo info = new ThreadedInfo();
			info.setCorePoolSize(threaded.corePoolSize());
			info.setKeepAliveTime(threaded.keepAliveTime());
			info.setMaximumPoolSize(threaded.maximumPoolSize());
			info.setPoolName(threaded.poolName());
			info.setTimeout(threaded.timeout());
			info.setTimeUnit(threaded.timeUnt());
			info.setWaitOnReadMaxPoolSize(threaded.waitOnReadMaxPoolSize());
			return info;
		}
		return null;
	}

	public int getCoreSize() {
		return coreSize;
	}

	/**
	 * Read only by afterPropertiesSet, so later changes do not resize the existing default pool.
	 */
	public void setCoreSize(int coreSize) {
		this.coreSize = coreSize;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public int getKeepAliveTime() {
		return keepAliveTime;
	}

	public void setKeepAliveTime(int keepAliveTime) {
		this.keepAliveTime = keepAliveTime;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	@Override
	public int getOrder() {
		return this.order;
	}

	/**
	 * Registers the bean with ProxyBeansHolder with this processor as interceptor, then runs
	 * FieldUtils.fieldsCopy from the bean to the proxy. Spring then uses the proxy in place of the
	 * bean.
	 */
	private Object proxyObject(String beanName, Object bean) {
		ProxyBeansHolder instance = ProxyBeansHolder.getInstance();
		Object ret = instance.addProxyBean(beanName, bean, this);
		FieldUtils.fieldsCopy(bean, ret);
		return ret;
	}

	@Override
	public Object postProcessBeforeInitialization(final Object bean,
			final String beanName) throws BeansException {
		Class clazz = bean.getClass();
		final AtomicBoolean isFoundAnnotation = new AtomicBoolean(false);
		// doWithMethods walks superclasses too, so inherited annotated methods also trigger
		// proxying.
		ReflectionUtils.doWithMethods(clazz,
				new ReflectionUtils.MethodCallback() {
					@Override
					public void doWith(final Method method) {
						Annotation annotation = method
								.getAnnotation(getAnnotationType());
						final ThreadedInfo wrapThreaded = wrapThreaded(annotation);
						if (wrapThreaded != null) {
							markedMethods.put(method, wrapThreaded);
							int count = wrapThreaded.maximumPoolSize();
							if (count > maxThreadCountInPool) {
								throw new RuntimeException(
										"@Threaded maximumPoolSize value could not set greater than "
												+ maxThreadCountInPool);
							}
							isFoundAnnotation.set(true);
							// Ends only this callback; scanning continues, so every annotated
							// method is recorded and checked.
							return;
						}
					}
				});
		if (isFoundAnnotation.get()) {
			Object o = proxyObject(beanName, bean);
			return o;
		} else {
			return bean;
		}
	}

	/**
	 * No-op hooks: instantiation continues, property values pass through unchanged, and merged
	 * definitions are ignored.
	 */
	@Override
	public void postProcessMergedBeanDefinition(
			RootBeanDefinition beanDefinition, Class beanType, String beanName) {
	}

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

	@Override
	public void destroy() throws Exception {
		// Failures are swallowed so that one pool's shutdown error does not stop the others from
		// shutting down.
		for (Map.Entry<String, CachedThreadPoolExecutor> entry : getThreadPoolExecutors()
				.entrySet()) {
			try {
				entry.getValue().shutdown();
			} catch (Exception e) {
			}
		}
		getThreadPoolExecutors().clear();
		markedMethods.clear();
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Replacing an existing default entry shuts the old pool down, because the static map may
		// already hold one from another instance.
		CachedThreadPoolExecutor exeutor = createThreadPool(getCoreSize(),
				getMaxSize(), getKeepAliveTime(), isWaitOnReadMaxPoolSize());
		CachedThreadPoolExecutor old = getThreadPoolExecutors().put(DEFAULT_THREAD_POOL_NAME, exeutor);
		if (old != null) {
			old.shutdown();
		}
		LOGGER.info("Default thread pool created (poolSize="
				+ getCoreSize() + " maxPoolSize=" + getMaxSize() + ")");
	}

	/**
	 * startTime is taken before submission, so the elapsed time given to onEnd includes any wait
	 * for a free thread. One random id pairs the onStart and onEnd events.
	 */
	private Object runInThead(final Object o, final Method method,
			final Object[] args, final MethodProxy methodProxy,
			final ThreadedInfo threaded) throws Throwable {
		String poolName = threaded.poolName();
		if (StringUtils.isBlank(poolName)) {
			poolName = DEFAULT_THREAD_POOL_NAME;
		}
		ExecutorService pool = getThreadPool(threaded, poolName);
		final String uniqueId = UUID.randomUUID().toString();
		final long startTime = System.currentTimeMillis();
		final String methodDesc = getDesc(method);
		Callable<Object> c = new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				Object result = null;
				try {
					result = methodProxy.invokeSuper(o, args);
					LOGGER.debug("Async invoke method finish:" + methodDesc);
					if (threadEvent != null) {
						threadEvent.onEnd(uniqueId, threaded, o, method, args,
								(System.currentTimeMillis() - startTime), true);
					}
					return result;
				} catch (Throwable e) {
					// Failures are logged, reported with success=false, and rethrown wrapped in a
					// checked Exception.
					LOGGER.debug("Async invoke method finish(error):"
							+ methodDesc);
					if (threadEvent != null) {
						threadEvent.onEnd(uniqueId, threaded, o, method, args,
								(System.currentTimeMillis() - startTime), false);
					}
					LOGGER.error(e.getMessage(), e);
					throw new Exception(e.getMessage(), e);
				}
			}
		};
		LOGGER.debug("Async invoke method start:" + methodDesc);
		if (threadEvent != null) {
			threadEvent.onStart(uniqueId, threaded, o, method, args);
		}
		// True when the return type is Future or a supertype of it, Object included; the caller
		// then gets a WrappedFuture at once. Other types, void included, go to Executor.submit
		// with the annotation's timeout and unit.
		if (method.getReturnType().isAssignableFrom(Future.class)) {
			Future<Object> future = Executor.submit(c, pool);
			return new WrappedFuture(future);
		} else {
			return Executor.submit(c, threaded.timeout(),
					threaded.timeUnit(), pool);
		}
	}

	private String getDesc(Method method) {
		return method.getDeclaringClass().getName() + "#" + method.getName();
	}

	private ExecutorService getThreadPool(final ThreadedInfo threaded,
			String poolName) {
		// The unlocked containsKey keeps lookups of existing pools free of locking; creation
		// happens only under the map's monitor.
		if (!getThreadPoolExecutors().containsKey(poolName)) {
			synchronized (getThreadPoolExecutors()) {
				// another thread may have created the pool meanwhile
				if (getThreadPoolExecutors().containsKey(poolName)) {
					return getThreadPoolExecutors().get(poolName);
				}
				// With a limit of 5 and the default pool plus four named pools present, any new
				// name throws here on the caller's thread.
				if (getThreadPoolExecutors().size() >= maxThreadPoolCount) {
					throw new RuntimeException(
							"can not create new ThreadPool, the setted max size is "
									+ maxThreadPoolCount);
				}
				// Settings come from the first method that requests this name; later methods
				// sharing the name reuse that pool whatever their own sizes.
				int corePoolSize = threaded.corePoolSize();
				int maximumPoolSize = threaded.maximumPoolSize();
				int keepAliveTime = threaded.keepAliveTime();
				LOGGER.info("Thread pool '" + poolName
						+ "' not found try to create "
						+ ("a new one(poolSize=" + corePoolSize
								+ " maxPoolSize=" + maximumPoolSize + ")"));
				CachedThreadPoolExecutor exeutor = createThreadPool(
						corePoolSize, maximumPoolSize, keepAliveTime,
						threaded.waitOnReadMaxPoolSize());
				getThreadPoolExecutors().put(poolName, exeutor);
			}
		}
		return getThreadPoolExecutors().get(poolName);
	}

	private CachedThreadPoolExecutor createThreadPool(int corePoolSize,
			int maximumPoolSize, int keepAliveTime,
			boolean isWaitOnReadMaxPoolSize) {
		RejectedExecutionHandler reject;
		// SynchronousQueue holds no tasks, so once all maximumPoolSize threads are busy, each new
		// task goes to this handler. AbortPolicy throws RejectedExecutionException to the
		// submitter.
		if (isWaitOnReadMaxPoolSize) {
			reject = new WaitPolicy();
		} else {
			reject = new ThreadPoolExecutor.AbortPolicy();
		}
		CachedThreadPoolExecutor exeutor = new CachedThreadPoolExecutor(
				corePoolSize, maximumPoolSize, keepAliveTime,
				new SynchronousQueue<Runnable>(), reject);
		return exeutor;
	}

	/**
	 * Returns the live static map itself, so changes to it affect all instances.
	 */
	public static Map<String, CachedThreadPoolExecutor> getThreadPoolExecutors() {
		return executors;
	}

	@Override
	public Object intercept(Object obj, Method method, Object[] args,
			MethodProxy methodProxy, Object proxiedObject) throws Throwable {
		// Reads the annotation afresh on every call; unannotated methods run on the caller's
		// thread.
		Annotation annotation = method.getAnnotation(getAnnotationType());
		ThreadedInfo wrapThreaded = wrapThreaded(annotation);
		if (wrapThreaded != null) {
			return runInThead(obj, method, args, methodProxy, wrapThreaded);
		} else {
			Object result = null;
			result = methodProxy.invokeSuper(obj, args);
			return result;
		}
	}

	/**
	 * Checked only when a pool is created; it never removes existing pools.
	 */
	public void setMaxThreadPoolCount(int maxThreadPoolCount) {
		this.maxThreadPoolCount = maxThreadPoolCount;
	}

	public final void setMaxThreadCountInPool(int maxThreadCountInPool) {
		this.maxThreadCountInPool = maxThreadCountInPool;
	}

	/**
	 * Register an async call event, use this register to monitor the
	 * performance,
	 * 
	 * @param threadEvent
	 */
	public void setThreadEvent(ThreadEvent threadEvent) {
		this.threadEvent = threadEvent;
	}

	public static Map<Method, ThreadedInfo> getMarkedMethods() {
		return markedMethods;
	}

	public boolean isMatchProxy(Method method, Object[] args,
			Object proxiedObject) {
		// True exactly when intercept would send the call to runInThead.
		Annotation annotation = method.getAnnotation(getAnnotationType());
		ThreadedInfo wrapThreaded = wrapThreaded(annotation);
		if (wrapThreaded != null) {
			return true;
		} else {
			return false;
		}
	}

	protected boolean isWaitOnReadMaxPoolSize() {
		return waitOnReadMaxPoolSize;
	}

	public void setWaitOnReadMaxPoolSize(boolean waitOnReadMaxPoolSize) {
		this.waitOnReadMaxPoolSize = waitOnReadMaxPoolSize;
	}

	public Class<? extends Annotation> getAnnotationType() {
		return annotationType;
	}
}
