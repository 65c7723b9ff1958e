// Stand-in for the cache pool's credential source (outside code): asks its provider for the
// credential of each privilege when a pool is made.
package com.zoho.zcp.cache.cp.v200.auth;

import java.util.Map;
import java.util.function.Supplier;

public class CacheCredential
{
	private final Supplier<Map<CachePrivilege, Credential>> provider;

	private CacheCredential(Supplier<Map<CachePrivilege, Credential>> provider)
	{
		this.provider = provider;
	}

	public Credential getCredential(CachePrivilege privilege)
	{
		return provider.get().get(privilege);
	}

	public static class Builder
	{
		private Supplier<Map<CachePrivilege, Credential>> provider;

		public Builder setCredentialProvider(Supplier<Map<CachePrivilege, Credential>> provider)
		{
			this.provider = provider;
			return this;
		}

		public CacheCredential build()
		{
			return new CacheCredential(provider);
		}
	}
}
