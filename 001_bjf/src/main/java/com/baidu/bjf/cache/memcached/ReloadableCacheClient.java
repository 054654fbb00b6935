/*
 * Lets a CacheClient rebuild itself when configuration changes arrive. changed keeps only the
 * items selected by the mapping from setPropertyMapping and writes them onto this object's
 * CacheClient properties by reflection. It then reruns afterPropertiesSet to build a new
 * MemcachedClient.
 */
package com.baidu.bjf.cache.memcached;

import com.baidu.bjf.config.AbstractConfiguationReloadable;
import com.baidu.bjf.config.ConfiguationReloadable;
import com.baidu.bjf.config.PropertyUtils;
import com.baidu.cc.interfaces.ChangedConfigItem;

import java.util.List;
import java.util.Map;

import net.spy.memcached.MemcachedClient;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

/**
 * 提供配置信息动态加载的CacheClient
 */
public class ReloadableCacheClient extends CacheClient implements
		ConfiguationReloadable {

	private static final Logger LOGGER = Logger
			.getLogger(ReloadableCacheClient.class);

	private MemcachedClient oldClient;

	/**
	 * Null until setPropertyMapping runs; changed passes it to the filter as it is.
	 */
	private Map<String, String> mapping;

	protected MemcachedClient getOldClient() {
		return oldClient;
	}

	protected void setOldClient(MemcachedClient oldClient) {
		this.oldClient = oldClient;
	}

	@Override
	public void changed(List<ChangedConfigItem> changedConfigItemList) {
		List<ChangedConfigItem> filteredList = AbstractConfiguationReloadable
				.getPropertyChanged(mapping, changedConfigItemList);
		// An empty filtered list leaves the current client untouched.
		if (CollectionUtils.isNotEmpty(filteredList)) {
			MemcachedClient oldMC = null;
			try {
				PropertyUtils.setPropertiesByReflection(filteredList,
						CacheClient.class, this);
				// Captured before afterPropertiesSet so that the finally block can tell whether a
				// new client took over.
				oldMC = this.getMemcachedClient();
				this.afterPropertiesSet();
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
			}finally{
				// Closes the previous client only once a new one has taken its place. When
				// afterPropertiesSet fails, the previous client stays in use and open.
				if(oldMC != null && oldMC != this.getMemcachedClient()){
					oldMC.shutdown();
				}
			}
		}
	}

	@Override
	public void setPropertyMapping(Map<String, String> mapping) {
		this.mapping = mapping;
	}

}
