package com.minelio.vinuxcow;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the backend stand-in (package backend) loaded once for the whole test JVM,
 * outside the sandboxes, so that every test sees the one server and its state. org.json (plain Java)
 * is shared with it, so that tests can read and change the stand-in's data.
 * The stand-in's port is one per machine: test runs of several checkouts wait for each other.
 */
public class BackendTestRunner extends RobolectricTestRunner {
	private static FileLock portLock;

	public BackendTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		lockPort();
	}

	private static synchronized void lockPort() {
		try {
			if (portLock == null) {
				portLock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "backend-stub.lock"),
						StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("backend.").doNotAcquirePackage("org.json.").build();
	}
}
