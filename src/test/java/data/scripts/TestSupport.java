package data.scripts;

import standin.Host;
import standin.Settings;

import java.lang.reflect.Proxy;
import java.util.List;

/** Shared test set-up: the stand-in host on this mod folder, and a recorder for API callbacks. */
public final class TestSupport {
    public static Host host() {
        return new Host(new Settings(Settings.defaultModDir()));
    }

    /**
     * An API object that records each call's method name and arguments in calls, answers the
     * methods named in answers (name, value, name, value...), and otherwise returns false, zero,
     * null or another such object.
     */
    @SuppressWarnings("unchecked")
    public static <T> T recorder(Class<T> type, List<Object[]> calls, Object... answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(new Object[]{method.getName(), args});
            for (int i = 0; i < answers.length; i += 2) {
                if (answers[i].equals(method.getName())) return answers[i + 1];
            }
            Class<?> r = method.getReturnType();
            if (r == boolean.class) return false;
            if (r.isPrimitive() && r != void.class) return r == float.class ? (Object) 0f : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : (Object) 0d;
            return r.isInterface() ? recorder(r, calls) : null;
        });
    }
}
