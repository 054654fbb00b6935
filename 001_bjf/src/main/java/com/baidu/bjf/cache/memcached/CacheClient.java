/*
 * Wraps a spymemcached MemcachedClient with blocking and future-returning add, set, replace, get,
 * delete and flush calls, plus read-through variants that fill misses from a CacheLoader. Setup
 * runs either in the constructors with arguments or, for a Spring bean made with the no-arg
 * constructor and setters, in afterPropertiesSet. Both paths replace unset or out-of-range
 * settings with defaults, pick a connection factory by hash algorithm and a transcoder by code,
 * register each server address with the inherited connection management, and then create the
 * client. The blocking calls log the failures they catch at warn level and return false or null.
 * destroy shuts the client down.
 */
package com.baidu.bjf.cache.memcached;

import com.baidu.bjf.cache.loader.CacheLoader;
import com.baidu.bjf.cache.transcoders.ByteSequenceTranscoder;
import com.baidu.bjf.cache.transcoders.HessianTranscoder;
import com.baidu.bjf.management.BaseConnectionManagement;
import com.baidu.bjf.management.ConnectionData;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.ConnectionFactory;
import net.spy.memcached.HashAlgorithm;
import net.spy.memcached.MemcachedClient;
import net.spy.memcached.transcoders.SerializingTranscoder;
import net.spy.memcached.transcoders.Transcoder;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * 缓存工具类，
 * 
 */
public class CacheClient extends BaseConnectionManagement implements
		InitializingBean, DisposableBean {

	private static Logger log = Logger.getLogger(CacheClient.class);

	/** CONNECTION_TYPE */
	public static final String CONNECTION_TYPE = "Memcached";

	/** DEFAULT **/
	public static final String CACHE_NAME_DEFAULT = "default";

	/** ADDRS default **/
	public static final String ADDRS_DEFAULT = "127.0.0.1:11211";

	/** DEFAULT_COMPRESSION_THRESHOLD */
	public static final int DEFAULT_COMPRESSION_THRESHOLD = 1048576-1;
	
	/*Tanscoder * */
	public static final int TRANSCODER_DEAFULT=0;
	/**
	 * These codes are read by setTranscoder and the constructors: 0 selects spymemcached's
	 * SerializingTranscoder, 1 selects HessianTranscoder and 2 selects ByteSequenceTranscoder. Any
	 * other value is turned into 0 during setup.
	 */
	public static final int TRANSCODER_HESSIAN=1;
	public static final int TRANSCODER_BYTE_SEQUENCE=2;

	/** DEFAULT_OPERATION_TIMEOUT */
	public static final long DEFAULT_OPERATION_TIMEOUT = 1000;

	/** DEFAULT_OP_QUEUE_LEN */
	public static final int DEFAULT_OP_QUEUE_LEN = 16384;

	/** DEFAULT_READ_BUFFER_SIZE */
	public static final int DEFAULT_READ_BUFFER_SIZE = 16384;

	/** DEAFULT_EXPIRATION */
	public static final int DEFAULT_EXPIRATION = 60 * 60 * 24 * 30;

	/**
	 * Used as the key under which CacheDomain files this client, and as the prefix of the client
	 * thread name, for example "default-CacheThread".
	 */
	private String cachename;

	/**
	 * Parsed by AddrUtil.getAddresses during setup. A null value becomes the single local server
	 * in ADDRS_DEFAULT.
	 */
	private String addrs;

	/**
	 * Starts at 1048576 on the setter path, one above the 1048575 that the constructors pass by
	 * default. Only the Hessian and serializing transcoders receive this value.
	 */
	private int compression = DEFAULT_COMPRESSION_THRESHOLD + 1;

	/**
	 * The setter path defaults to Hessian (1), while constructors called without a transcoder
	 * argument use 0.
	 */
	private int transcoder=TRANSCODER_HESSIAN;
	
	/**
	 * Selects the connection factory: KETAMA_HASH gets ExKetamaConnectionFactory and every other
	 * algorithm goes to ExDefaultConnectionFactory. Null becomes NATIVE_HASH.
	 */
	private HashAlgorithm hash;

	/**
	 * In milliseconds, 5000 unless set. It is passed to the connection factory and also limits the
	 * waits in getWithLoader and getBulkWithLoader, which read it on every call.
	 */
	private long opTimeout = DEFAULT_OPERATION_TIMEOUT * 5;

	/**
	 * Zero means unset; setup replaces any value that is not above zero with 16384.
	 */
	private int qLen = 0;

	/**
	 * Same rule as qLen: any value that is not above zero becomes 16384 during setup.
	 */
	private int bufSize = 0;

	/**
	 * In seconds; the overloads without an exp argument use it. It is one day (86400) unless set,
	 * and only a value that is not above zero is replaced by DEFAULT_EXPIRATION, which is 2592000
	 * seconds (thirty days).
	 */
	private int expiration = 60 * 60 * 24;

	/**
	 * Created during setup. It carries the default transcoder and the queue, buffer and timeout
	 * settings that the client is built with.
	 */
	private ConnectionFactory connectionfactory;
	
	private Transcoder<Object> tc;

	/**
	 * Stays null until a constructor with arguments or afterPropertiesSet runs. A bean created
	 * with the no-arg constructor therefore needs afterPropertiesSet before any operation.
	 */
	private MemcachedClient mc;

	/**
	 * 缓存工具类构造器，属性设置后由afterPropertiesSet初始化
	 */
	public CacheClient() {
	}
	
	/**
	 * 缓存工具类构造器
	 * 
	 * @param cachename
	 *            缓存名称， 默认为 CACHE_NAME_DEFAULT
	 * @param addrs
	 *            缓存地址， 默认为 ADDRS_DEFAULT
	 * @throws IOException
	 *             本地网络错误或连接不上缓存
	 */
	public CacheClient(String cachename, String addrs) throws IOException {
		this(cachename, addrs, TRANSCODER_DEAFULT);
	}

	/**
	 * 缓存工具类构造器
	 * 
	 * @param cachename
	 *            缓存名称， 默认为 CACHE_NAME_DEFAULT
	 * @param addrs
	 *            缓存地址， 默认为 ADDRS_DEFAULT
	 * @param transcoder
	 *            序列化方式， 默认为 TRANSCODER_DEAFULT
	 * @throws IOException
	 *             本地网络错误或连接不上缓存
	 */
	public CacheClient(String cachename, String addrs, int transcoder)
			throws IOException {
		this(cachename, addrs, transcoder, DEFAULT_COMPRESSION_THRESHOLD);
	}

	/**
	 * 缓存工具类构造器
	 * 
	 * @param cachename
	 *            缓存名称， 默认为 CACHE_NAME_DEFAULT
	 * @param addrs
	 *            缓存地址， 默认为 ADDRS_DEFAULT
	 * @param transcoder
	 *            序列化方式， 默认为 TRANSCODER_DEAFULT
	 * @param compression
	 *            体积压缩阀值,针对文本等有效，压缩默认为DEFAULT_COMPRESSION_THRESHOLD
	 * @throws IOException
	 *             本地网络错误或连接不上缓存
	 */
	public CacheClient(String cachename, String addrs, int transcoder,
			int compression) throws IOException {
		this(cachename, addrs, transcoder, compression, HashAlgorithm.NATIVE_HASH);
	}

	/**
	 * 缓存工具类构造器
	 * 
	 * @param cachename
	 *            缓存名称， 默认为 CACHE_NAME_DEFAULT
	 * @param addrs
	 *            缓存地址， 默认为 ADDRS_DEFAULT
	 * @param transcoder
	 *            序列化方式， 默认为 TRANSCODER_DEAFULT
	 * @param compression
	 *            体积压缩阀值,针对文本等有效，压缩默认为DEFAULT_COMPRESSION_THRESHOLD
	 * @param hash
	 *            hash算法， nativeHash适合稳定多机,ketamaHash适合多机多增减,
	 *            crc32hash适合没有memcached API的各种语言交互使用
	 * @throws IOException
	 *             本地网络错误或连接不上缓存
	 */
	public CacheClient(String cachename, String addrs, int transcoder,
			int compression, HashAlgorithm hash) throws IOException {
		this(cachename, addrs, transcoder, compression, hash, DEFAULT_OP_QUEUE_LEN,
				DEFAULT_READ_BUFFER_SIZE);
	}

	/**
	 * 缓存工具类构造器
	 * 
	 * @param cachename
	 *            缓存名称， 默认为 CACHE_NAME_DEFAULT
	 * @param addrs
	 *            缓存地址， 默认为 ADDRS_DEFAULT
	 * @param transcoder
	 *            序列化方式， 默认为 TRANSCODER_DEAFULT
	 * @param compression
	 *            体积压缩阀值,针对文本等有效，压缩默认为DEFAULT_COMPRESSION_THRESHOLD
	 * @param hash
	 *            hash算法， nativeHash适合稳定多机,ketamaHash适合多机多增减, crc32hash适合没有memcached
	 *            API的各种语言交互使用
	 * @param qLen
	 *            队列缓存数, 默认为 DEFAULT_OP_QUEUE_LEN，超出将抛出链接溢出错误
	 * @param bufSize
	 *            缓存buf大小, 默认为 DEFAULT_READ_BUFFER_SIZE，
	 * @throws IOException
	 *             本地网络错误或连接不上缓存
	 */
	public CacheClient(String cachename, String addrs, int transcoder,
			int compression, HashAlgorithm hash, int qLen, int bufSize)
			throws IOException {

		// Each argument is normalised before use: null or non-positive inputs take their defaults.
		// For example, qLen 0 becomes 16384 and compression -5 becomes 1048575.
		if (cachename == null) {
			cachename = CACHE_NAME_DEFAULT;
		}
		this.cachename = cachename;

		if (addrs == null) {
			addrs = ADDRS_DEFAULT;
		}
		this.addrs = addrs;

		// An unknown code such as 7 falls back to 0, so the transcoder switch below always reaches
		// a listed case.
		if(transcoder!=TRANSCODER_HESSIAN && transcoder!= TRANSCODER_DEAFULT&& transcoder!=TRANSCODER_BYTE_SEQUENCE){
			transcoder=TRANSCODER_DEAFULT;
		}
		this.transcoder=transcoder;
		
		if (compression <= 0) {
			compression = DEFAULT_COMPRESSION_THRESHOLD;
		}
		this.compression = compression;

		if (hash == null) {
			hash = HashAlgorithm.NATIVE_HASH;
		}
		this.hash = hash;

		if (qLen <= 0) {
			qLen = DEFAULT_OP_QUEUE_LEN;
		}
		this.qLen = qLen;

		if (bufSize <= 0) {
			bufSize = DEFAULT_READ_BUFFER_SIZE;
		}
		this.bufSize = bufSize;

		// Neither value is a constructor parameter, so these checks read the field initializers
		// (86400 seconds and 5000 ms), which pass unchanged.
		if (expiration <= 0) {
			expiration = DEFAULT_EXPIRATION;
		}

		if (opTimeout <= 0) {
			opTimeout = DEFAULT_OPERATION_TIMEOUT;
		}

		// KETAMA_HASH gets its own factory, which takes no hash argument. Every other algorithm,
		// NATIVE_HASH included, is passed through to ExDefaultConnectionFactory.
		switch (hash) {
		case KETAMA_HASH:
			connectionfactory = new ExKetamaConnectionFactory(qLen, bufSize, opTimeout);
			break;
		default:
			connectionfactory = new ExDefaultConnectionFactory(qLen, bufSize,
					hash, opTimeout);
		}

		// The byte-sequence transcoder is built without a compression threshold; only the Hessian
		// and serializing transcoders receive one through setCompressionThreshold.
		switch(transcoder){
			case TRANSCODER_BYTE_SEQUENCE:
				ByteSequenceTranscoder btc=new ByteSequenceTranscoder();
				this.tc=btc;
				break;
			case TRANSCODER_HESSIAN:
				HessianTranscoder htc=new HessianTranscoder();
				htc.setCompressionThreshold(compression);
				this.tc=htc;
				break;
			case TRANSCODER_DEAFULT:
				SerializingTranscoder stc=new SerializingTranscoder();
				stc.setCompressionThreshold(compression);
				this.tc=stc;
				break;
			default:
				SerializingTranscoder defaultTc=new SerializingTranscoder();
				defaultTc.setCompressionThreshold(compression);
				this.tc=defaultTc;
				break;
		}

		// The addresses are parsed once and used both for the connection records and for the
		// client, so both see the same server list. They are recorded before the client is built,
		// so they are registered even if construction then throws IOException.
		List<InetSocketAddress> addresses = AddrUtil.getAddresses(addrs);
		onSetAddress(addresses);
		// Every call below that passes no transcoder of its own uses this one. The client takes it
		// from the factory.
		setDefaultTranscoder(connectionfactory, tc);
		this.mc = new MemcachedClient(connectionfactory, addresses);
		// Names the client's I/O thread after the cache so that threads of several clients can be
		// told apart.
		this.mc.setName(cachename + "-CacheThread");
	}

	/**
	 * The else branch casts without a check. The cast holds because setup only ever creates one of
	 * the two factory types.
	 */
	private static void setDefaultTranscoder(ConnectionFactory factory,
			Transcoder<Object> transcoder) {
		if (factory instanceof ExKetamaConnectionFactory) {
			((ExKetamaConnectionFactory) factory).setDefaultTranscoder(transcoder);
		} else {
			((ExDefaultConnectionFactory) factory).setDefaultTranscoder(transcoder);
		}
	}

	protected void onSetAddress(List<InetSocketAddress> addresses) {
		if (CollectionUtils.isEmpty(addresses)) {
			return;
		}
		for (InetSocketAddress inetSocketAddress : addresses) {
			String hostName = inetSocketAddress.getHostName();
			int port = inetSocketAddress.getPort();
			ConnectionData connectionData = new ConnectionData();
			connectionData.setRemote(hostName);
			connectionData.setRemotePort(port);
			connectionData.setProtocal(CONNECTION_TYPE);
			String serviceName = getConnectionName();
			if (StringUtils.isBlank(serviceName)) {
				serviceName = CONNECTION_TYPE + "-" + port;
			}
			connectionData.setServiceName(serviceName);
			connectionData.setDependOnly(true);
			connectionData.setType(CONNECTION_TYPE);
			connectionData.setProjectName(this.getProjectName());
			addConnectionData(connectionData);
		}
	}

	/**
	 * 放置对象，ROE
	 * 
	 * @param key
	 *            缓存key，建议用com.baidu.bjf.cache.util.KeyUtil生成key
	 * @param o
	 *            要放置的对象
	 */
	public Boolean add(String key, Object o) {
		return add(key, expiration, o);
	}

	/**
	 * 放置对象，ROE
	 * 
	 * @param key
	 *            缓存key，建议用com.baidu.bjf.cache.util.KeyUtil生成key
	 * @param exp
	 *            过期秒数
	 * @param o
	 *            要放置的对象
	 */
	public Boolean add(String key, int exp, Object o) {
		return add(key, exp, o, -1);
	}

	/**
	 * 放置对象，ROE
	 * 
	 * @param key
	 *            缓存key，建议用com.baidu.bjf.cache.util.KeyUtil生成key
	 * @param exp
	 *            过期秒数
	 * @param o
	 *            要放置的对象
	 * @param timeout
	 *            阻塞时间
	 */
	public Boolean add(String key, int exp, Object o, int timeout) {
		// memcached's add stores a value only when the key is absent, so false means the key
		// already existed or the call failed. A timeout of -1 waits until the server answers; any
		// other value is a wait in seconds. RuntimeException is not caught here and reaches the
		// caller.
		try {
			if (timeout == -1) {
				return mc.add(key, exp, o).get();
			} else {
				return mc.add(key, exp, o)
						.get(timeout, TimeUnit.SECONDS);
			}
		} catch (InterruptedException e) {
			log.warn(e.getMessage(), e);
		} catch (ExecutionException e) {
			log.warn(e.getMessage(), e);
		} catch (TimeoutException e) {
			log.warn(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * 迭加覆盖对象，ROE
	 * 
	 * @param key
	 *            缓存key，建议用com.baidu.bjf.cache.util.KeyUtil生成key
	 * @param o
	 *            要放置的对象
	 */
	public Boolean set(String key, Object o) {
		return set(key, expiration, o);
	}

	/**
	 * 迭加覆盖对象，ROE
	 * 
	 * @param key
	 *            缓存key，建议用com.baidu.bjf.cache.util.KeyUtil生成key
	 * @param exp
	 *            过期秒数
	 * @param o
	 *            要放置的对象
	 */
	public Boolean set(String key, int exp, Object o) {
		return set(key, exp, o, -1);
	}

	/**
	 * 迭加覆盖对象，ROE
	 * 
	 * @param key
	 *            缓存key，建议用com.baidu.bjf.cache.util.KeyUtil生成key
	 * @param exp
	 *            过期秒数
	 * @param o
	 *            要放置的对象
	 * @param timeout
	 *            阻塞时间
	 */
	public Boolean set(String key, int exp, Object o, int timeout) {
		// set stores the value whatever the key currently holds. False comes only from a refused
		// store or a caught failure; this method also logs RuntimeException instead of throwing
		// it.
		try {
			if (timeout == -1) {
				return mc.set(key, exp, o).get();
			} else {
				return mc.set(key, exp, o)
						.get(timeout, TimeUnit.SECONDS);
			}
		} catch (InterruptedException e) {
			log.warn(e.getMessage(), e);
		} catch (ExecutionException e) {
			log.warn(e.getMessage(), e);
		} catch (RuntimeException e) {
			log.warn(e.getMessage(), e);
		} catch (TimeoutException e) {
			log.warn(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * 替换对象，ROE
	 * 
	 * @param key
	 *            缓存key，建议用com.baidu.bjf.cache.util.KeyUtil生成key
	 * @param o
	 *            要替换的对象
	 */
	public Boolean replace(String key, Object o) {
		return replace(key, expiration, o);
	}

	/**
	 * 替换对象，ROE
	 * 
	 * @param key
	 *            缓存key，建议用com.baidu.bjf.cache.util.KeyUtil生成key
	 * @param exp
	 *            过期秒数
	 * @param o
	 *            要替换的对象
	 */
	public Boolean replace(String key, int exp, Object o) {
		return replace(key, exp, o, -1);
	}

	/**
	 * 替换对象，ROE
	 * 
	 * @param key
	 *            缓存key，建议用com.baidu.bjf.cache.util.KeyUtil生成key
	 * @param exp
	 *            过期秒数
	 * @param o
	 *            要替换的对象
	 * @param timeout
	 *            阻塞时间
	 */
	public Boolean replace(String key, int exp, Object o, int timeout) {
		// replace succeeds only when the key already exists, so a missing key also yields false.
		// The timeout rule is the same as for add and set.
		try {
			if (timeout == -1) {
				return mc.replace(key, exp, o).get();
			}
			return mc.replace(key, exp, o).get(timeout,
					TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			log.warn(e.getMessage(), e);
		} catch (ExecutionException e) {
			log.warn(e.getMessage(), e);
		} catch (RuntimeException e) {
			log.warn(e.getMessage(), e);
		} catch (TimeoutException e) {
			log.warn(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * 获取对象
	 * 
	 * @param key
	 *            缓存key，建议用com.baidu.bjf.cache.util.KeyUtil生成key
	 * @param timeout
	 *            阻塞时间
	 */
	public Object get(String key, int timeout) {
		// Returns null both on a cache miss and on any caught failure or timeout, so callers
		// cannot tell these cases apart. A timeout of -1 waits without limit.
		try {
			if (timeout == -1) {
				return mc.asyncGet(key).get();
			} else {
				return mc.asyncGet(key).get(timeout, TimeUnit.SECONDS);
			}
		} catch (InterruptedException e) {
			log.warn(e.getMessage(), e);
		} catch (ExecutionException e) {
			log.warn(e.getMessage(), e);
		} catch (RuntimeException e) {
			log.warn(e.getMessage(), e);
		} catch (TimeoutException e) {
			log.warn(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * 获取对象
	 * 
	 * @param key
	 *            缓存key，建议用com.baidu.bjf.cache.util.KeyUtil生成key
	 */
	public Object get(String key) {
		return get(key, -1);
	}

	/**
	 * 获取对象
	 * 
	 * @param keys
	 *            缓存key列表，建议用com.baidu.bjf.cache.util.KeyUtil生成key
	 */
	public Map<String, Object> getBulk(String[] keys) {
		// Arrays.asList wraps the array without copying it; a null array throws
		// NullPointerException here.
		return getBulk(Arrays.asList(keys));
	}

	/**
	 * 获取对象
	 * 
	 * @param keys
	 *            缓存key列表，建议用com.baidu.bjf.cache.util.KeyUtil生成key
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getBulk(Collection<String> keys) {
		// Waits with no time limit. Keys that have no cached value are absent from the returned
		// map, and the whole result is null if the fetch fails.
		try {
			return mc.asyncGetBulk(keys).get();
		} catch (InterruptedException e) {
			log.warn(e.getMessage(), e);
		} catch (ExecutionException e) {
			log.warn(e.getMessage(), e);
		} catch (RuntimeException e) {
			log.warn(e.getMessage(), e);
		}
		return null;

	}

	/**
	 * 获取对象
	 * 
	 * @param key
	 *            缓存key，建议用com.baidu.bjf.cache.util.KeyUtil生成key
	 * @param loader
	 *            当缓存无数据时候，调用此方法重构缓存
	 */
	public Object getWithLoader(String key, CacheLoader loader) {
		Future<Object> ft = mc.asyncGet(key);
		Object o = null;
		try {
			// Waits opTimeout milliseconds, 5000 by default. A timeout, an interruption or a
			// failed fetch leaves o null, just as a miss does. RuntimeException from the fetch is
			// not caught.
			o = ft.get(opTimeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			log.warn(e.getMessage(), e);
		} catch (ExecutionException e) {
			log.warn(e.getMessage(), e);
		} catch (TimeoutException e) {
			log.warn(e.getMessage(), e);
		}
		// On a null result the loader value is stored with add and the default expiration. That
		// value is returned even when add reports false, for example because another caller stored
		// the key first.
		if (o == null) {
			o = loader.load(key);
			add(key, o);
		}
		return o;
	}

	/**
	 * 获取对象
	 * 
	 * @param keys
	 *            缓存key列表，建议用com.baidu.bjf.cache.util.KeyUtil生成key
	 * @param loader
	 *            当缓存无数据时候，调用此方法重构缓存
	 */
	public Map<String, Object> getBulkWithLoader(String[] keys,
			CacheLoader loader) {
		return getBulkWithLoader(Arrays.asList(keys), loader);
	}

	/**
	 * 获取对象
	 * 
	 * @param keys
	 *            缓存key列表，建议用com.baidu.bjf.cache.util.KeyUtil生成key
	 * @param loader
	 *            当缓存无数据时候，调用此方法重构缓存
	 */
	public Map<String, Object> getBulkWithLoader(Collection<String> keys,
			CacheLoader loader) {
		Future<Map<String, Object>> ft = mc.asyncGetBulk(keys);
		Map<String, Object> mp = null;
		try {
			mp = ft.get(opTimeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			log.warn(e.getMessage(), e);
		} catch (ExecutionException e) {
			log.warn(e.getMessage(), e);
		} catch (TimeoutException e) {
			log.warn(e.getMessage(), e);
		}
		// A failed or timed-out fetch leaves mp null. In that case every key is loaded and stored,
		// and a key listed twice is loaded twice.
		if (mp == null) {
			mp = new HashMap<String, Object>();
			for (Iterator<String> ik = keys.iterator(); ik.hasNext();) {
				String key = ik.next();
				Object o = loader.load(key);
				add(key, o);
				mp.put(key, o);
			}
			return mp;
		}
		// Otherwise only keys missing from the fetched map are loaded. For keys a, b and c with
		// only a cached, the loader runs for b and c, and the returned map holds all three. A
		// duplicate key is loaded once here, because its first pass fills the map.
		for (Iterator<String> ik = keys.iterator(); ik.hasNext();) {
			String key = ik.next();
			if (mp.get(key) == null) {
				Object o = loader.load(key);
				add(key, o);
				mp.put(key, o);
			}
		}
		return mp;

	}

	/**
	 * 删除对象
	 * 
	 * @param key
	 *            缓存key，建议用com.baidu.bjf.cache.util.KeyUtil生成key
	 */
	public Boolean delete(String key) {
		// A hold of 0 asks the server to delete the key immediately.
		return delete(key, 0);
	}

	/**
	 * 删除对象
	 * 
	 * @param key
	 *            缓存key，建议用com.baidu.bjf.cache.util.KeyUtil生成key
	 * @param hold
	 *            将删除放到队列中等待秒数
	 */
	public Boolean delete(String key, int hold) {
		return delete(key, hold, -1);
	}

	/**
	 * 删除对象
	 * 
	 * @param key
	 *            缓存key，建议用com.baidu.bjf.cache.util.KeyUtil生成key
	 * @param hold
	 *            将删除放到队列中等待秒数
	 * @param timeout
	 *            阻塞时间
	 */
	public Boolean delete(String key, int hold, int timeout) {
		// The timeout rule is the same as for add: -1 waits without limit and any other value is
		// in seconds. RuntimeException is not caught.
		try {
			if (timeout == -1) {
				return mc.delete(key, hold).get();
			}
			return mc.delete(key, hold).get(timeout,
					TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			log.warn(e.getMessage(), e);
		} catch (ExecutionException e) {
			log.warn(e.getMessage(), e);
		} catch (TimeoutException e) {
			log.warn(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * 清空数据
	 */
	public Boolean flush() {
		// Waits for the flush on every server with no time limit. It returns false on interruption
		// or failure; RuntimeException reaches the caller.
		try {
			return mc.flush().get();
		} catch (InterruptedException e) {
			log.warn(e.getMessage(), e);
		} catch (ExecutionException e) {
			log.warn(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * 清空数据
	 * 
	 * @param delay
	 *            延时秒数
	 */
	public Boolean flush(int delay) {
		try {
			return mc.flush(delay).get();
		} catch (InterruptedException e) {
			log.warn(e.getMessage(), e);
		} catch (ExecutionException e) {
			log.warn(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * 放置对象，ROE
	 * 
	 * @param key
	 *            缓存key，建议用com.baidu.bjf.cache.util.KeyUtil生成key
	 * @param o
	 *            要放置的对象
	 * @return Future&lt;Boolean&gt;
	 */
	public Future<Boolean> asyncAdd(String key, Object o) {
		// The async variants return spymemcached's future unchanged, so failures surface only when
		// the caller calls get on it. Overloads without exp use this instance's expiration.
		return mc.add(key, expiration, o);
	}

	/**
	 * 放置对象，ROE
	 * 
	 * @param key
	 *            缓存key，建议用com.baidu.bjf.cache.util.KeyUtil生成key
	 * @param exp
	 *            过期秒数
	 * @param o
	 *            要放置的对象
	 * @return Future&lt;Boolean&gt;
	 */
	public Future<Boolean> asyncAdd(String key, int exp, Object o) {
		return mc.add(key, exp, o);
	}

	/**
	 * 迭加覆盖对象，ROE
	 * 
	 * @param key
	 *            缓存key，建议用com.baidu.bjf.cache.util.KeyUtil生成key
	 * @param o
	 *            要放置的对象
	 * @return Future&lt;Boolean&gt;
	 */
	public Future<Boolean> asyncSet(String key, Object o) {
		return mc.set(key, expiration, o);
	}

	/**
	 * 迭加覆盖对象，ROE
	 * 
	 * @param key
	 *            缓存key，建议用com.baidu.bjf.cache.util.KeyUtil生成key
	 * @param exp
	 *            过期秒数
	 * @param o
	 *            要放置的对象
	 * @return Future&lt;Boolean&gt;
	 */
	public Future<Boolean> asyncSet(String key, int exp, Object o) {
		return mc.set(key, exp, o);
	}

	/**
	 * 替换对象，ROE
	 * 
	 * @param key
	 *            缓存key，建议用com.baidu.bjf.cache.util.KeyUtil生成key
	 * @param o
	 *            要替换的对象
	 * @return Future&lt;Boolean&gt;
	 */
	public Future<Boolean> asyncReplace(String key, Object o) {
		return mc.replace(key, expiration, o);
	}

	/**
	 * 替换对象，ROE
	 * 
	 * @param key
	 *            缓存key，建议用com.baidu.bjf.cache.util.KeyUtil生成key
	 * @param exp
	 *            过期秒数
	 * @param o
	 *            要替换的对象
	 * @return Future&lt;Boolean&gt;
	 */
	public Future<Boolean> asyncReplace(String key, int exp, Object o) {
		return mc.replace(key, exp, o);
	}

	/**
	 * 获取对象
	 * 
	 * @param key
	 *            缓存key，建议用com.baidu.bjf.cache.util.KeyUtil生成key
	 * @return Future&lt;Object&gt;
	 */
	public Future<Object> asyncGet(String key) {
		return mc.asyncGet(key);
	}

	/**
	 * 获取对象
	 * 
	 * @param keys
	 *            缓存key列表，建议用com.baidu.bjf.cache.util.KeyUtil生成key
	 * @return Future&lt;Map&lt;String, Object&gt;&gt;
	 */
	public Future<Map<String, Object>> asyncGetBulk(String[] keys) {
		return asyncGetBulk(Arrays.asList(keys));
	}

	/**
	 * 获取对象
	 * 
	 * @param keys
	 *            缓存key列表，建议用com.baidu.bjf.cache.util.KeyUtil生成key
	 * @return Future&lt;Map&lt;String, Object&gt;&gt;
	 */
	public Future<Map<String, Object>> asyncGetBulk(Collection<String> keys) {
		return mc.asyncGetBulk(keys);
	}

	/**
	 * 删除对象
	 * 
	 * @param key
	 *            缓存key，建议用com.baidu.bjf.cache.util.KeyUtil生成key
	 * @return Future&lt;Boolean&gt;
	 */
	public Future<Boolean> asyncDelete(String key) {
		// Uses the client's single-argument delete rather than a hold of 0 as the blocking
		// delete(String) does.
		return mc.delete(key);
	}

	/**
	 * 删除对象
	 * 
	 * @param key
	 *            缓存key，建议用com.baidu.bjf.cache.util.KeyUtil生成key
	 * @param hold
	 *            将删除放到队列中等待秒数
	 * @return Future&lt;Boolean&gt;
	 */
	public Future<Boolean> asyncDelete(String key, int hold) {
		return mc.delete(key, hold);
	}

	/**
	 * 清空数据
	 * 
	 * @return Future&lt;Boolean&gt;
	 */
	public Future<Boolean> asyncFlush() {
		return mc.flush();
	}

	/**
	 * 清空数据
	 * 
	 * @param delay
	 *            延时秒数
	 * @return Future&lt;Boolean&gt;
	 */
	public Future<Boolean> asyncFlush(int delay) {
		return mc.flush(delay);
	}

	/**
	 * 关闭
	 */
	public void shutdown() {
		// Shuts down the underlying client; nothing in this class builds a new client afterwards.
		mc.shutdown();
	}

	/**
	 * 关闭
	 * 
	 * @param timeout
	 *            退出时等待时间
	 * @param unit
	 *            TimeUnit.MicroSeconds etc
	 */
	public void shutdown(long timeout, TimeUnit unit) {
		// Lets queued operations finish for up to the given time before the client closes.
		mc.shutdown(timeout, unit);
	}

	/**
	 * 获取当前hash算法
	 */
	public HashAlgorithm getHashAlgorithm() {
		return hash;
	}

	/**
	 * 获取当前MemcachedClient
	 */
	public MemcachedClient getMemcachedClient() {
		return mc;
	}

	/**
	 * Spring calls this once all setters have run. It repeats the constructor's defaulting but
	 * writes the results back into the fields, so getters afterwards report the effective values;
	 * for example, getQLen returns 16384 when no queue length was set.
	 */
	public void afterPropertiesSet() throws Exception {

		if (cachename == null) {
			cachename = CACHE_NAME_DEFAULT;
		}
		if (addrs == null) {
			addrs = ADDRS_DEFAULT;
		}
		
		if(transcoder!=TRANSCODER_HESSIAN && transcoder!= TRANSCODER_DEAFULT&& transcoder!=TRANSCODER_BYTE_SEQUENCE){
			transcoder=TRANSCODER_DEAFULT;
		}
		if (compression <= 0) {
			compression = DEFAULT_COMPRESSION_THRESHOLD;
		}
		if (hash == null) {
			hash = HashAlgorithm.NATIVE_HASH;
		}
		if (qLen <= 0) {
			qLen = DEFAULT_OP_QUEUE_LEN;
		}
		if (bufSize <= 0) {
			bufSize = DEFAULT_READ_BUFFER_SIZE;
		}
		// Unlike in the constructor, setters may have set expiration or opTimeout to zero or
		// below, so these checks can take effect here.
		if (expiration <= 0) {
			expiration = DEFAULT_EXPIRATION;
		}
		if (opTimeout <= 0) {
			opTimeout = DEFAULT_OPERATION_TIMEOUT;
		}

		switch (hash) {
		case KETAMA_HASH:
			connectionfactory = new ExKetamaConnectionFactory(qLen, bufSize, opTimeout);
			break;
		default:
			connectionfactory = new ExDefaultConnectionFactory(qLen, bufSize,
					hash, opTimeout);
		}

		switch(transcoder){
			case TRANSCODER_BYTE_SEQUENCE:
				ByteSequenceTranscoder btc=new ByteSequenceTranscoder();
				this.tc=btc;
				break;
			case TRANSCODER_HESSIAN:
				HessianTranscoder htc=new HessianTranscoder();
				htc.setCompressionThreshold(compression);
				this.tc=htc;
				break;
			case TRANSCODER_DEAFULT:
				SerializingTranscoder stc=new SerializingTranscoder();
				stc.setCompressionThreshold(compression);
				this.tc=stc;
				break;
			default:
				SerializingTranscoder defaultTc=new SerializingTranscoder();
				defaultTc.setCompressionThreshold(compression);
				this.tc=defaultTc;
				break;
		}

		List<InetSocketAddress> addresses = AddrUtil.getAddresses(addrs);
		onSetAddress(addresses);
		setDefaultTranscoder(connectionfactory, tc);
		this.mc = new MemcachedClient(connectionfactory, addresses);
		this.mc.setName(cachename + "-CacheThread");

	}

	public String getCachename() {
		return cachename;
	}

	public String getAddrs() {
		return addrs;
	}

	public int getCompression() {
		return compression;
	}

	public int getTranscoder() {
		return transcoder;
	}

	public HashAlgorithm getHash() {
		return hash;
	}

	public long getOpTimeout() {
		return opTimeout;
	}

	public int getQLen() {
		return qLen;
	}

	public int getBufSize() {
		return bufSize;
	}

	public int getExpiration() {
		return expiration;
	}

	/**
	 * Setters only change fields. They shape the client only if they run before
	 * afterPropertiesSet; after that, expiration still affects later calls and opTimeout still
	 * bounds the loader waits.
	 */
	public void setCachename(String cachename) {
		this.cachename = cachename;
	}

	public void setAddrs(String addrs) {
		this.addrs = addrs;
	}

	public void setCompression(int compression) {
		this.compression = compression;
	}

	public void setTranscoder(int transcoder) {
		this.transcoder = transcoder;
	}	
	
	public void setHash(HashAlgorithm hash) {
		this.hash = hash;
	}

	public void setOpTimeout(long opTimeout) {
		this.opTimeout = opTimeout;
	}

	public void setQLen(int len) {
		this.qLen = len;
	}

	public void setBufSize(int bufSize) {
		this.bufSize = bufSize;
	}

	public void setExpiration(int expiration) {
		this.expiration = expiration;
	}

	/**
	 * Spring calls this when the context closes. The null check covers a bean whose client was
	 * never built.
	 */
	public void destroy() throws Exception {
		if (mc != null) {
			mc.shutdown();
		}

	}

}
