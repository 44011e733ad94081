/*
 * Reflection helpers that call methods, build objects and read or write fields by name.
 * getStaticField and setField both find their field through findField, which tries public fields
 * (including inherited ones) first and falls back to fields declared on the named class itself.
 * Lookup failures show up as null or false rather than as exceptions.
 */
package shark;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflect Utils
 */
public final class ReflectUtils {

    /**
     * invoke method
     */
    public static Object invokeMethod(Object bean, String methodName,
                                      Object[] args) throws IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        Class<?> class1 = bean.getClass();

        // Parameter types come from the runtime classes of the arguments, with Integer and Boolean
        // mapped to int and boolean. A method declared with an Integer parameter therefore won't
        // match, while other wrappers such as Long stay boxed. A null argument throws
        // NullPointerException.
        Class[] paraTypes = new Class[args.length];
        int len = args.length;
        for (int i = 0; i < len; i++) {
            paraTypes[i] = args[i].getClass();
            if (paraTypes[i] == Integer.class) {
                paraTypes[i] = int.class;
            } else if (paraTypes[i] == Boolean.class) {
                paraTypes[i] = boolean.class;
            }
        }
        // getMethod finds only public methods, though inherited ones are included.
        Method method = class1.getMethod(methodName, paraTypes);
        method.setAccessible(true);
        return method.invoke(bean, args);
    }

    /**
     * get static field
     */
    public static Object getStaticField(String bean, String fieldName) {
        Field field = findField(bean, fieldName);
        if (field == null)
            return null;
        try {
            return field.get(null);
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * get instance.
     */
    public static Object newInstance2(String clsName, Object[] args) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class<?> mClassType = Class.forName(clsName);
        Class<?>[] mArgsClass = null;
        // Unlike invokeMethod there is no mapping to primitives, so each argument's exact runtime
        // class has to match the constructor signature.
        if (null == args) {
            mArgsClass = null;
        } else {
            mArgsClass = new Class<?>[args.length];
            for (int i = 0, j = args.length; i < j; i++) {
                mArgsClass[i] = args[i].getClass();
            }
        }
        Constructor<?> cons = mClassType.getConstructor(mArgsClass);
        return cons.newInstance(args);
    }

    /**
     * set field
     *
     */
    public static boolean setField(Object bean, String fieldName, Object value) {
        Class<?> class1 = bean.getClass();
        Field f;
        boolean result = true;
        try {
            // The field is looked up by the bean's runtime class name. If findField returns null,
            // set throws NullPointerException, which is caught here and turned into false.
            f = findField(class1.getName(), fieldName);
            f.set(bean, value);
            return result;
        } catch (Throwable t) {
            result = false;
            return result;
        }
    }

    public static final Field findField(String className, String fieldName) {
        Class objectClass = null;
        Field fieldValue = null;
        try {
            objectClass = Class.forName(className);
            fieldValue = objectClass.getField(fieldName);
            fieldValue.setAccessible(true);
        } catch (Throwable e) {
            e.printStackTrace();

            // 公共字段找不到时再查找声明的字段
            try {
                objectClass = Class.forName(className);
                fieldValue = objectClass.getDeclaredField(fieldName);
                fieldValue.setAccessible(true);
            } catch (Throwable e2) {
                e2.printStackTrace();
            }
        }
        // Null when both the public lookup and the declared lookup fail.
        return fieldValue;
    }
}
