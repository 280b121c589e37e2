package com.oa.eastfirst;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stub.server.StandInServer;

/**
 * Robolectric runner that starts the stand-in server once per JVM, on a free loopback port, and points the
 * app's base-address setting at it before any app class loads. The server's classes stay outside the
 * sandbox, so tests read the same server state that the app talks to.
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static StandInServer server;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        server();
    }

    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = StandInServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
            System.setProperty("henan.server", server.baseUrl());
        }
        return server;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stub.server")
                .build();
    }
}
