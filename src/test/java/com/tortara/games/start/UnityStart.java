package com.tortara.games.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.fendabex.adiscope.standin.AdApiServer;
import com.tortara.games.NwAndroidPlugin.NwActivity;
import com.unity3d.player.UnityPlayer;

import standin.pp.PPApiStandIn;
import standin.pp.PPStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The program's start with Unity's part played: starts the launcher activity, then runs a calls
 * file (-Dcalls=FILE, default examples/start.calls) as Unity's C# side does, one call a line:
 * {@code qualified.Class.method|argument|argument…}. Not a test: run it by name (see README).
 * The PP API stand-in runs for the calls; {@code ${pp.server}} in a line stands for its address.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStart {
    private final Map<Class<?>, Object> objects = new HashMap<>();
    private final AtomicInteger callbacks = new AtomicInteger();
    private Activity unity;
    private Toast lastToast;
    private int requestsSeen;

    @Test
    public void run() throws Exception {
        // the ad API stand-in, found by the ad SDK through its adiscope.server setting (README)
        if (System.getProperty("adiscope.server") == null) System.setProperty("adiscope.server", AdApiServer.start());
        unity = Robolectric.buildActivity(NwActivity.class).setup().get();
        System.out.println("started " + unity.getClass().getName());
        PPApiStandIn pp = PPStandIns.start(unity.getApplication());
        settle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/start.calls")))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            call(line.replace("${pp.server}", pp.address()).split("\\|", -1));
            settle();
            seen(pp);
        }
        pp.stop();
    }

    /** Prints what the call left outside Unity's view: a new toast, requests to the PP stand-in. */
    private void seen(PPApiStandIn pp) {
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        lastToast = toast;
        List<PPApiStandIn.Request> received = pp.received();
        for (int i = requestsSeen; i < received.size(); i++) System.out.println("pp server got " + received.get(i));
        requestsSeen = received.size();
    }

    private void call(String[] fields) throws Exception {
        int dot = fields[0].lastIndexOf('.');
        Class<?> type = Class.forName(fields[0].substring(0, dot));
        String name = fields[0].substring(dot + 1);
        List<String> args = Arrays.asList(fields).subList(1, fields.length);
        System.out.println("> " + type.getSimpleName() + "." + name + args);
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Object[] values = m.getName().equals(name) ? convert(m.getParameterTypes(), args) : null;
                if (values == null) continue;
                m.setAccessible(true);
                try {
                    Object target = Modifier.isStatic(m.getModifiers()) ? null : target(type);
                    Object result = m.invoke(target, values);
                    if (m.getReturnType() != void.class) System.out.println("< " + show(result));
                } catch (InvocationTargetException e) {
                    System.out.println("! " + e.getCause());
                }
                return;
            }
        }
        System.out.println("! no method " + name + " for " + args.size() + " arguments");
    }

    private Object target(Class<?> type) throws Exception {
        if (type.isInstance(unity)) return unity;
        if (!objects.containsKey(type)) {
            Object made;
            try {
                Method getInstance = type.getMethod("getInstance");
                made = getInstance.invoke(null);
            } catch (NoSuchMethodException e) {
                Constructor<?> ctor = type.getDeclaredConstructor();
                ctor.setAccessible(true);
                made = ctor.newInstance();
            }
            objects.put(type, made);
        }
        return objects.get(type);
    }

    /** The arguments as the parameter types want them, or null where they don't fit. */
    private Object[] convert(Class<?>[] types, List<String> args) {
        if (types.length != args.size()) return null;
        Object[] values = new Object[types.length];
        try {
            for (int i = 0; i < types.length; i++) {
                Class<?> t = types[i];
                String a = args.get(i);
                if (t == String.class) values[i] = a;
                else if (t == int.class || t == Integer.class) values[i] = Integer.parseInt(a);
                else if (t == long.class || t == Long.class) values[i] = Long.parseLong(a);
                else if (t == boolean.class || t == Boolean.class) values[i] = Boolean.parseBoolean(a);
                else if (t == double.class || t == Double.class) values[i] = Double.parseDouble(a);
                else if (t == float.class || t == Float.class) values[i] = Float.parseFloat(a);
                else if (t.isAssignableFrom(unity.getClass()) && Context.class.isAssignableFrom(t)) values[i] = unity;
                else if (t.isInterface()) values[i] = printingProxy(t, a.isEmpty() ? t.getSimpleName() : a);
                else return null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return values;
    }

    /** What C# hands in for an interface: each call is printed. */
    private Object printingProxy(Class<?> type, String label) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : label;
            }
            callbacks.incrementAndGet();
            List<String> shown = new ArrayList<>();
            if (a != null) for (Object o : a) shown.add(show(o));
            System.out.println("callback " + label + "." + m.getName() + "(" + String.join(", ", shown) + ")");
            return null;
        });
    }

    private static String show(Object o) {
        if (o instanceof byte[]) return "byte[" + ((byte[]) o).length + "]";
        return String.valueOf(o);
    }

    /** Runs the main looper until no message or callback has come for a while (10 s at most). */
    private void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        int quiet = 0;
        int seen = -1;
        while (quiet < 15 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the app clock keeps pace, so delayed posts run
            int now = UnityPlayer.messages.size() + callbacks.get();
            quiet = now == seen ? quiet + 1 : 0;
            seen = now;
            Thread.sleep(20);
        }
    }
}
