/*
 * The Robolectric runner the tests and StartApp use. android-all carries a few stray
 * org.apache.http classes, among them an SSLSocketFactory that httpclient 4.5's DefaultHttpClient
 * cannot use for https; the package is therefore taken from the class path, where httpclient comes
 * first, and not from android-all.
 */
package standin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class HostRunner extends RobolectricTestRunner {

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.").build();
    }
}
