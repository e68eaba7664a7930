package org.kc.silvereye;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the app's HTTP client whole: android-all carries a few of Android's own
 * org.apache.http classes (its SSLSocketFactory among them) that don't fit HttpClient 4.5 and break
 * its TLS connections, so that package is left to HttpClient, ahead of android-all on the class path.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Robolectric's loader does not instrument org.apache.http. The class path resolves it,
		// with HttpClient ahead of android-all.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http")
				.build();
	}
}
