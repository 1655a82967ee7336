/*
 * Reflection helpers. createHandler wraps an object in an InvocationHandler that forwards each
 * proxied call to the method of the same signature on that object, and newProxy builds an
 * interface proxy around such a handler. Both return null for null input, so a null base yields a
 * null proxy. isListedForBuild matches a package name against a list and also accepts a ":dev"
 * entry on eng or userdebug builds.
 */
package proxyutil;

import android.os.Build;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;

public class ProxyUtils {
    private static class ForwardingHandler implements InvocationHandler {
        private final Object target;

        public ForwardingHandler(Object target) {
            this.target = target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            // The method is looked up again through the target's own class loader before the call.
            // A target exception is rethrown unwrapped, so callers see the original exception.
            ClassLoader cl = target.getClass().getClassLoader();
            try {
                return resolveMethod(method, cl).invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Reflection failed for method " + method, e);
            }
        }
    }

    private static boolean isDebugBuild() {
        final String type = Build.TYPE;
        return "eng".equals(type) || "userdebug".equals(type);
    }

    public static <T> T newProxy(Class<T> cls, InvocationHandler handler) {
        if (handler == null) return null;
        Object p = Proxy.newProxyInstance(
                ProxyUtils.class.getClassLoader(),
                new Class<?>[]{cls},
                handler);
        return cls.cast(p);
    }

    public static boolean isListedForBuild(Collection<String> helpCenterPackageNames, String pkgName) {
        return helpCenterPackageNames.contains(pkgName)
                || (isDebugBuild() && helpCenterPackageNames.contains(pkgName + ":dev"));
    }

    public static InvocationHandler createHandler(Object base) {
        if (base == null) return null;
        return new ForwardingHandler(base);
    }

    /**
     * Matches by the declaring class's name, the method name and the parameter types taken from
     * orig. getDeclaredMethod finds only methods declared on that exact class, not inherited ones.
     */
    public static Method resolveMethod(Method orig, ClassLoader cl) throws ClassNotFoundException, NoSuchMethodException {
        Class<?> c = Class.forName(orig.getDeclaringClass().getName(), true, cl);
        Class<?>[] types = orig.getParameterTypes();
        return c.getDeclaredMethod(orig.getName(), types);
    }
}
