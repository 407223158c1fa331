package b7;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/**
 * Stand-in (shortened name) for the support library's helper that turns an InvocationHandler into
 * a proxy of a boundary interface.
 */
public abstract class b_2 {
    public static Object d(Class<?> type, Object handler) {
        return Proxy.newProxyInstance(
                type.getClassLoader(), new Class<?>[] {type}, (InvocationHandler) handler);
    }
}
