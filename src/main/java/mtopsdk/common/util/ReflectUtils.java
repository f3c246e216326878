/*
 * Reads a field or calls a method by name through reflection, lifting access checks with
 * setAccessible. Each method returns null when a required argument is null or when lookup or
 * invocation fails, printing the exception. So a null result cannot tell failure apart from a real
 * null or a void method.
 */
package mtopsdk.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtils {

    public static Object getField(Object obj, String fieldName) {

        Object ret = null;

        if (null != obj && null != fieldName) {
            try {
                // getDeclaredField looks only at the object's own runtime class, so a field
                // inherited from a superclass is not found and null is returned.
                Field field = obj.getClass().getDeclaredField(fieldName);
                field.setAccessible(true);
                ret = field.get(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * 反射方式调用类的方法
     * 
     * @param obj
     * @param methodName
     * @param paramsClass
     * @param args
     * @return
     */
    public static Object invokeMethod(Object obj, String methodName, Class[] paramsClass,
                                      Object... args) {
        Object ret = null;
        if (null != obj && null != methodName) {

            Class cls = obj.getClass();

            if (null != cls) {

                try {

                    // getDeclaredMethod treats a null paramsClass as an empty array, so it matches
                    // a no-argument method; as with fields, inherited methods are not found.
                    Method methodObj = cls.getDeclaredMethod(methodName, paramsClass);
                    if (null != methodObj) {
                        methodObj.setAccessible(true);
                        ret = methodObj.invoke(obj, args);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;

    }

    /**
     * 反射方式调用类的静态方法
     * 
     * @param clsStr
     * @param methodName
     * @param parameterTypes
     * @param args
     * @return
     */
    public static Object invokeStaticMethod(String clsStr, String methodName,
                                            Class[] parameterTypes, Object... args) {
        Object ret = null;
        if (null != clsStr && null != methodName) {

            try {
                // Loads the class by its fully qualified name, which also initializes it.
                Class cls = Class.forName(clsStr);
                Method methodObj = null;
                if (null != parameterTypes) {
                    methodObj = cls.getDeclaredMethod(methodName, parameterTypes);
                } else {
                    methodObj = cls.getDeclaredMethod(methodName);
                }

                if (null != methodObj) {
                    methodObj.setAccessible(true);
                    if (null != args) {
                        // The receiver argument is ignored for a static method; a null args calls
                        // the method with no arguments.
                        ret = methodObj.invoke(cls, args);
                    } else {
                        ret = methodObj.invoke(cls);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return ret;
    }

}
