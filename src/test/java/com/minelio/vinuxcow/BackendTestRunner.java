package com.minelio.vinuxcow;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the backend stand-in (package backend) loaded once for the whole test JVM,
 * outside the sandboxes, so that every test sees the one server and its state. org.json (plain Java)
 * is shared with it, so that tests can read and change the stand-in's data.
 */
public class BackendTestRunner extends RobolectricTestRunner {

	public BackendTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("backend.").doNotAcquirePackage("org.json.").build();
	}
}
