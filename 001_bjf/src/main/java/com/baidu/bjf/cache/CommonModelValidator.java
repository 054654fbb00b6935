/*
 * Supplies the target classes that the springmodules validator base compares incoming caching and
 * flushing models against.
 */
package com.baidu.bjf.cache;

import org.springmodules.cache.provider.AbstractCacheModelValidator;

/**
 * Accepts the models of CacheManagerFacade: CommonCachingModel and CommonFlushingModel.
 */
public class CommonModelValidator extends AbstractCacheModelValidator {

	@Override
	protected Class getCachingModelTargetClass() {
		// A caching model that is not a CommonCachingModel fails the base class's validation.
		return CommonCachingModel.class;
	}

	@Override
	protected Class getFlushingModelTargetClass() {
		return CommonFlushingModel.class;
	}
}
