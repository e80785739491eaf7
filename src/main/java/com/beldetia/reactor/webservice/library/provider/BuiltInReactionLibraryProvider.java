/*
 * Serves the bundled reaction library resources, with one shared provider per Version created
 * through a LoadingCache. Each instance reads its resource from the classpath and calls
 * getReactions in its constructor. As a result, loading errors surface from getInstance rather
 * than on the first request.
 */
package com.beldetia.reactor.webservice.library.provider;

import com.beldetia.connect.common.util.ExceptionHandler;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.io.InputStream;
import java.util.concurrent.ExecutionException;

/**
 * Delivers the contents of the built in reaction library.
 * 
 */
public final class BuiltInReactionLibraryProvider extends FileBasedReactionProvider {

	public static enum Version {
		VERSION_1_0("reaction_library.mrv"),
		VERSION_2_0("reactionlibrary_with_R_group_representation_without_exclude_rules.mrv");
		
		private final String resourceName;
		
		private Version(String resourceName) {
			this.resourceName = resourceName;
		}
		
		String getResourceName() {
			return resourceName;
		}
	}
	
	private static final LoadingCache<Version, ReactionProvider> INSTANCES = CacheBuilder.newBuilder()
			.build(new CacheLoader<Version, ReactionProvider>() {
				@Override
				public ReactionProvider load(Version version)
						throws Exception {
					return new BuiltInReactionLibraryProvider(version);
				}
			});
	
	public static ReactionProvider getInstance(Version version) {
		try {
			return INSTANCES.get(version);
		} catch (UncheckedExecutionException e) {
			// Runtime failures from the loader are unwrapped, so callers see the original
			// exception instead of the cache's wrapper.
			throw (RuntimeException) e.getCause();
		} catch (ExecutionException e) {
			// Checked failures from the loader are turned into an IllegalStateException.
			throw ExceptionHandler.asIllegalState(e.getCause());
		}
	}
	
	private final Version version;

	private BuiltInReactionLibraryProvider(Version version) {
		// Every version reports the same provider name.
		super("cxn");
		this.version = version;
		// load the reactions eagerly
		getReactions();
	}

	@Override
	protected InputStream open() {
		// The resource names have no leading slash, so they are resolved relative to this class's
		// package.
		return getClass().getResourceAsStream(version.getResourceName());
	}

}
