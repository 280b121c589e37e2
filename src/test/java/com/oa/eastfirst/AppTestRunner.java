package com.oa.eastfirst;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import stub.server.StandInServer;

/**
 * Robolectric runner that starts the stand-in server once per JVM, on a free loopback port, and points the
 * app's base-address setting at it before any app class loads. The server's classes stay outside the
 * sandbox, so tests read the same server state that the app talks to. Before each test the app's
 * singletons are dropped, so every test starts from a new app as a new process would.
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static StandInServer server;

    /** The app's classes that keep a static instance of themselves. */
    private static final String[] SINGLETONS = {
            "cn.sharesdk.customshare.CustomShare",
            "com.oa.eastfirst.account.request.AccountManager",
            "com.oa.eastfirst.account.request.ScreenAdManager",
            "com.oa.eastfirst.account.thirdplatfom.login.WeChatLogin",
            "com.oa.eastfirst.database.ChannelDbHelper",
            "com.oa.eastfirst.database.ChannelLoader",
            "com.oa.eastfirst.database.HistoryStore",
            "com.oa.eastfirst.database.ListLoader",
            "com.oa.eastfirst.database.LocalDataManager",
            "com.oa.eastfirst.message.MessageManager2",
            "com.oa.eastfirst.sign.ChannelManager",
            "com.oa.eastfirst.sign.ChannelStore",
            "com.oa.eastfirst.state.AppStateManager",
            "com.oa.eastfirst.util.helper.ChannelDownloader",
            "com.oa.eastfirst.util.helper.FavoritesManager",
            "com.oa.eastfirst.util.helper.KeyHelper",
            "com.oa.eastfirst.util.helper.SubscribeManager",
    };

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
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
            throws Throwable {
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name, false, loader);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stub.server")
                .build();
    }
}
