package com.baidu.bjf.cache.key;

import java.io.Serializable;

import org.aopalliance.intercept.MethodInvocation;
import org.springmodules.cache.key.CacheKeyGenerator;
import org.springmodules.cache.key.HashCodeCacheKey;
import org.springmodules.cache.key.HashCodeCalculator;
import org.springmodules.util.Objects;

/**
 * Builds the key from the hash of the method's signature text and the hash codes of the
 * arguments, so equal calls give an equal key in every JVM whose argument types hash by value.
 * The key's text, e.g. "-1502349|8834823", has no spaces and can be used as a memcached key.
 */
public class HashCodeCacheKeyGenerator implements CacheKeyGenerator {

	public Serializable generateKey(MethodInvocation invocation) {
		HashCodeCalculator calculator = new HashCodeCalculator();
		calculator.append(invocation.getMethod().toString().hashCode());
		Object[] arguments = invocation.getArguments();
		if (arguments != null) {
			for (Object argument : arguments) {
				calculator.append(Objects.nullSafeHashCode(argument));
			}
		}
		return new HashCodeCacheKey(calculator.getCheckSum(),
				calculator.getHashCode());
	}
}
