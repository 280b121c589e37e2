/*
 * Ties the server's lifetime to the JVM rather than to a test. The constructor starts it through
 * server(), which also publishes its address in a system property, and createClassLoaderConfig
 * keeps the server and this runner outside Robolectric's class loader so both sides share one
 * static instance. beforeTest resets the server, then either restores the app's statics from the
 * snapshot kept for that sandbox's loader or, on the sandbox's first test, lets the app start and
 * records the snapshot, found through the compiled class directory.
 */
package com.oa.eastfirst;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import stub.server.StandInServer;

/**
 * Robolectric runner that starts the stand-in server once per JVM, on a free loopback port, and points the
 * app's base-address setting at it before any app class loads. The server's classes stay outside the
 * sandbox, so tests read the same server state that the app talks to. Before each test the server begins
 * again from its data file and the app's static fields get back the values they had when the app first
 * started, so every test starts from a new app and a new server as a new process would; the app's task
 * list is kept as a device reports it (see RunningTasks).
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static StandInServer server;

    /** Per sandbox: each static field of the app's classes with its value (and contents) at the start. */
    private static final Map<ClassLoader, List<Object[]>> STARTING_STATICS = new HashMap<>();

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // Starting the server here puts it up before any sandbox loads app classes that read its
        // address.
        server();
    }

    /**
     * synchronized so that runners built together start just one server.
     */
    public static synchronized StandInServer server() {
        if (server == null) {
            // a launch (-Ddevice) keeps the server's port and state in the device folder, as the app's servers
            // keep theirs; --fresh deletes the folder
            String device = System.getProperty("device");
            File dir = device == null || device.isEmpty() ? null : new File(device);
            try {
                File port = new File(dir, "server-port");
                // With -Ddevice=DIR and a port saved in DIR/server-port, the server asks for that
                // port again; otherwise it starts on 0, takes a free port, and that port is
                // written back.
                server = StandInServer.start(dir != null && port.isFile()
                        ? Integer.parseInt(new String(Files.readAllBytes(port.toPath())).trim()) : 0);
                if (dir != null) {
                    Files.write(port.toPath(), String.valueOf(java.net.URI.create(server.baseUrl()).getPort()).getBytes());
                    server.keepState(new File(dir, "server-state.json"));
                    StandInServer kept = server;
                    // The hook saves the server's state to the device folder when the JVM exits.
                    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                        try {
                            kept.save();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }));
                }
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
        // The reset comes before the statics are restored or the app starts, so no test sees the
        // previous test's server data.
        server().reset();
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        // Keyed per class loader because each sandbox loads its own copies of the app's classes.
        List<Object[]> statics = STARTING_STATICS.get(loader);
        if (statics != null) {
            restore(statics);
        }
        // On a sandbox's first test the app starts here before the snapshot is taken, so the
        // snapshot holds the values after the first start; later tests restore first and then
        // start the app.
        super.beforeTest(sandbox, method, bootstrappedMethod);
        if (statics == null) {
            STARTING_STATICS.put(loader, snapshot(loader));
        }
        // Called by reflection through the sandbox's loader, so it acts on the sandbox's copy of
        // the classes, after the app has started.
        Class.forName("com.oa.eastfirst.RunningTasks", true, loader).getMethod("install").invoke(null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void restore(List<Object[]> statics) throws Exception {
        // Each entry is field, recorded value and recorded contents. A collection, map or builder
        // is refilled in place: a static final list that gained three items during a test gets its
        // recorded items back. Non-final fields are then pointed back at the recorded object.
        for (Object[] s : statics) {
            Field field = (Field) s[0];
            Object value = s[1];
            if (value instanceof Collection) {
                ((Collection) value).clear();
                ((Collection) value).addAll((Collection) s[2]);
            } else if (value instanceof Map) {
                ((Map) value).clear();
                ((Map) value).putAll((Map) s[2]);
            } else if (value instanceof StringBuilder) {
                ((StringBuilder) value).setLength(0);
                ((StringBuilder) value).append((String) s[2]);
            } else if (value instanceof StringBuffer) {
                ((StringBuffer) value).setLength(0);
                ((StringBuffer) value).append((String) s[2]);
            }
            if (!Modifier.isFinal(field.getModifiers())) {
                field.set(null, value);
            }
        }
    }

    /** Loads every class of the app's own code and records its static fields. */
    private static List<Object[]> snapshot(ClassLoader loader) throws Exception {
        String anchor = "com/oa/eastfirst/application/BaseApplication.class";
        // Five parents up from .../com/oa/eastfirst/application/BaseApplication.class is the
        // classes root, which requires the classes to lie in a directory rather than a jar.
        File classes = new File(AppTestRunner.class.getClassLoader().getResource(anchor).toURI())
                .getParentFile().getParentFile().getParentFile().getParentFile().getParentFile();
        List<String> names = new ArrayList<>();
        collect(new File(classes, "com/oa/eastfirst"), "com.oa.eastfirst", names);
        collect(new File(classes, "cn/sharesdk"), "cn.sharesdk", names);
        List<Object[]> statics = new ArrayList<>();
        for (String name : names) {
            Class<?> type;
            try {
                // Loading with initialize true runs static initialisers in the sandbox; a class
                // that fails to load or initialise is skipped.
                type = Class.forName(name, true, loader);
            } catch (Throwable e) {
                continue;
            }
            if (type.isEnum() || type.isInterface()) {
                continue;
            }
            for (Field field : type.getDeclaredFields()) {
                int mods = field.getModifiers();
                // Skips instance fields, synthetic and Robolectric's __robo fields, and final
                // primitives, which never change.
                if (!Modifier.isStatic(mods) || field.isSynthetic() || field.getName().startsWith("__robo")
                        || (Modifier.isFinal(mods) && field.getType().isPrimitive())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                Object contents = value instanceof Collection ? new ArrayList<Object>((Collection<?>) value)
                        : value instanceof Map ? new HashMap<Object, Object>((Map<?, ?>) value)
                        : value instanceof StringBuilder || value instanceof StringBuffer ? value.toString()
                        : null;
                // A final field is recorded only when its contents can be refilled, since a final
                // reference can't be set back.
                if (!Modifier.isFinal(mods) || contents != null) {
                    statics.add(new Object[] {field, value, contents});
                }
            }
        }
        return statics;
    }

    private static void collect(File dir, String pkg, List<String> names) {
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.isDirectory()) {
                collect(f, pkg + "." + f.getName(), names);
            } else if (f.getName().endsWith(".class")) {
                // Strips the six characters of ".class"; nested classes keep their $ names, which
                // Class.forName accepts.
                names.add(pkg + "." + f.getName().substring(0, f.getName().length() - 6));
            }
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // With stub.server outside the sandbox, app and test code share one copy of the server
        // classes and their state.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stub.server")
                // one runner class for both sides, so server() inside a test returns the server the app talks to
                .doNotAcquireClass(AppTestRunner.class.getName())
                .build();
    }
}
