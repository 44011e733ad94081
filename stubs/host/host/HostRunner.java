// Part of the host (see AppHost): Robolectric's runner, with the stand-in backend left outside the
// sandbox, so that the app's host lines reach the very backend that AppHost.main started.
package host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import sharkserver.SharkServer;

public class HostRunner extends RobolectricTestRunner {
    /** The running backend, the same object inside the sandbox and out. */
    public static SharkServer server;

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(HostRunner.class.getName())
                .doNotAcquirePackage("sharkserver")
                .build();
    }
}
