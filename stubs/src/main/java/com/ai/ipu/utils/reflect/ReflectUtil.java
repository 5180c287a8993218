// Stand-in for the maker's utility library (com.ai.ipu.utils), which can't be had here.
package com.ai.ipu.utils.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls public constructors and methods by name. Without parameter types, the first public method
 * of that name whose parameters accept the arguments is taken.
 */
public class ReflectUtil {

    public static Object newInstance(String className) throws Exception {
        return Class.forName(className).getConstructor().newInstance();
    }

    public static Object invokeStaticMethod(String className, String methodName, Object[] args) throws Exception {
        return invoke(Class.forName(className), null, methodName, args, null);
    }

    public static Object invokeStaticMethod(String className, String methodName, Object[] args, Class<?>[] types)
        throws Exception {
        return invoke(Class.forName(className), null, methodName, args, types);
    }

    public static Object invokeMethod(Object target, String methodName, Object[] args) throws Exception {
        return invoke(target.getClass(), target, methodName, args, null);
    }

    public static Object invokeMethod(Object target, String methodName, Object[] args, Class<?>[] types)
        throws Exception {
        return invoke(target.getClass(), target, methodName, args, types);
    }

    private static Object invoke(Class<?> clazz, Object target, String methodName, Object[] args, Class<?>[] types)
        throws Exception {
        Method method = types != null ? clazz.getMethod(methodName, types) : findMethod(clazz, methodName, args);
        try {
            return method.invoke(target, args);
        }
        catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    private static Method findMethod(Class<?> clazz, String methodName, Object[] args) throws NoSuchMethodException {
        for (Method method : clazz.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            boolean accepts = method.getName().equals(methodName) && types.length == args.length;
            for (int i = 0; accepts && i < args.length; i++) {
                accepts = args[i] == null ? !types[i].isPrimitive() : types[i].isInstance(args[i]);
            }
            if (accepts) {
                return method;
            }
        }
        throw new NoSuchMethodException(clazz.getName() + "." + methodName);
    }
}
