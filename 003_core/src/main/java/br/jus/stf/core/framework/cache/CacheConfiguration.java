/*
 * Enables Spring caching and provides a Caffeine-backed cache manager whose entries expire one
 * minute after being written; callers select it by bean name through the EXPIRES_CACHE_MANAGER
 * constant.
 */
package br.jus.stf.core.framework.cache;

import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.concurrent.TimeUnit;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.caffeine.CaffeineCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Configuração de cache com expiração.
 *
 */
@EnableCaching
@Configuration
public class CacheConfiguration {

	public static final String EXPIRES_CACHE_MANAGER = "expiresCacheManager";

	/**
	 * The builder reads this in minutes, so 1 means an entry disappears one minute after it is
	 * written.
	 */
	private static final long DEFAULT_CACHE_EXPIRATION = 1;

	/**
	 * Skipped when a bean with this name already exists, so an application can supply its own
	 * manager under the same name.
	 */
	@ConditionalOnMissingBean(name = EXPIRES_CACHE_MANAGER)
	@Bean
	public CacheManager expiresCacheManager() {
		CaffeineCacheManager cacheManager = new CaffeineCacheManager();
		cacheManager.setCaffeine(Caffeine.newBuilder().expireAfterWrite(DEFAULT_CACHE_EXPIRATION, TimeUnit.MINUTES));
		return cacheManager;
	}

}
