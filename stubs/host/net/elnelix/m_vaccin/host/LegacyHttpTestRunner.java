package net.elnelix.m_vaccin.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Part of the device stand-in: Robolectric's runner, with the whole org.apache.http library taken
 * from the class path (httpclient, standing in for the device's legacy Apache HTTP library), not
 * partly from android-all, whose few org.apache.http classes (its SSLSocketFactory among them) do
 * not fit httpclient's and break its HTTPS connections.
 */
public class LegacyHttpTestRunner extends RobolectricTestRunner {

    public LegacyHttpTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // the class names this configuration apart from the default one, whose sandbox Robolectric
        // would otherwise reuse (it tells configurations apart by classes, not packages)
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
    }
}
