package calsabex.lanriren.com.unityutiljar;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.AnchorServiceStandIn;
import standin.ChannelServiceStandIn;

/**
 * The start: plays Unity's part under Robolectric. Android creates LanriRenApplication and
 * launches LanriRenUnityActivity; then each line of the calls file (-Dunity.calls, one
 * "Class.method arg ..." a line) is made in order, as Unity's scripts make them. A parameter of
 * type Context or Activity takes the game activity; a method that is not static is called on the
 * class's getInstance().
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    /**
     * Packages tried in this order for a class name without a dot; the first one that loads wins,
     * so a name present in two of them resolves to the earlier package.
     */
    private static final String[] UNITY_FACING = {
            "com.lanriren.stsdkhelper.", "com.lanriren.byterechelper.",
            "com.bytedance.grecorder.adapter.unity.", "jaldalix.optional.anchor."};

    /**
     * Set once setup has finished and passed for every Context-typed parameter of every call.
     */
    private LanriRenUnityActivity activity;

    @Test
    public void playUnity() throws Exception {
        ShadowLog.stream = System.out;
        ChannelServiceStandIn.start();
        AnchorServiceStandIn.start();
        // The anchor that the example's client id is bound to, as the anchor service would know it.
        AnchorServiceStandIn.registerAnchor("demo_client", "7001", "Demo anchor", "http://127.0.0.1:18462/icon.png", 1);
        Application application = RuntimeEnvironment.getApplication();
        System.out.println("Application created: " + application.getClass().getName());
        assertTrue(application instanceof LanriRenApplication);

        // setup() drives the activity through create, start and resume; the assertSame below
        // checks that the static GetActivity now returns this same instance.
        activity = Robolectric.buildActivity(LanriRenUnityActivity.class).setup().get();
        settle();
        System.out.println("Activity created: " + activity.getClass().getName());
        assertSame(activity, LanriRenUnityActivity.GetActivity());

        // The default path is relative to the working directory the test runs in.
        String file = System.getProperty("unity.calls", "example/unity-calls.txt");
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            // Blank and # lines are skipped; a line such as "Foo.bar 5 null" splits on whitespace
            // into three words, so an argument can never contain a space.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("Unity call: " + line);
            call(line.split("\\s+"));
            settle();
        }
    }

    private void call(String[] words) throws Exception {
        // lastIndexOf splits "a.b.C.m" into class "a.b.C" and method "m"; a first word without any
        // dot gives -1 here, and the substring call then throws.
        int dot = words[0].lastIndexOf('.');
        Class<?> type = unityClass(words[0].substring(0, dot));
        String name = words[0].substring(dot + 1);
        for (Method method : type.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            // Context parameters take no word, so a method (Activity, String, int) matches a line
            // with two argument words; getMethods has no set order, so among overloads with the
            // same effective count the first one found is used.
            if (!method.getName().equals(name) || params.length - contexts(params) != words.length - 1) {
                continue;
            }
            Object[] args = new Object[params.length];
            for (int i = 0, word = 1; i < params.length; i++) {
                // word advances only for non-Context parameters, so the words fill the remaining
                // parameters left to right.
                args[i] = Context.class.isAssignableFrom(params[i]) ? activity : convert(params[i], words[word++]);
            }
            // An instance method needs a public static no-argument getInstance on the same class;
            // without one, getMethod throws NoSuchMethodException.
            Object target = Modifier.isStatic(method.getModifiers()) ? null : type.getMethod("getInstance").invoke(null);
            // An exception thrown by the called method arrives wrapped in
            // InvocationTargetException and fails the test.
            Object result = method.invoke(target, args);
            if (method.getReturnType() != void.class) {
                System.out.println("Unity call returned: " + result);
            }
            return;
        }
        // Reached only when no public method matches both the name and the argument count.
        throw new NoSuchMethodException(words[0] + " with " + (words.length - 1) + " arguments");
    }

    private static Class<?> unityClass(String name) throws ClassNotFoundException {
        // A name that has a dot is taken as fully qualified and is never prefixed.
        if (name.contains(".")) {
            return Class.forName(name);
        }
        for (String prefix : UNITY_FACING) {
            try {
                return Class.forName(prefix + name);
            } catch (ClassNotFoundException ignored) {
                // try the next package that Unity calls
            }
        }
        throw new ClassNotFoundException(name);
    }

    private static int contexts(Class<?>[] params) {
        int count = 0;
        for (Class<?> param : params) {
            // Activity extends Context, so Context and Activity parameters are both counted.
            count += Context.class.isAssignableFrom(param) ? 1 : 0;
        }
        return count;
    }

    private static Object convert(Class<?> type, String word) {
        if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == long.class) {
            return Long.parseLong(word);
        } else if (type == float.class) {
            return Float.parseFloat(word);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        }
        // Any other parameter type gets the raw word as a String, and the literal "null" becomes
        // null; Boolean.parseBoolean yields false for anything but "true" in any case.
        return "null".equals(word) ? null : word;
    }

    /** Lets the main looper and the SDKs' worker threads run what the last call started. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of idle plus a 50 ms sleep, about one second in all; the sleeps let other
        // threads post work that the next idle then runs.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
