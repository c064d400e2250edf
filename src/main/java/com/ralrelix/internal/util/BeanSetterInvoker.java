/*
 * Sets properties on objects of one class by name through reflection. A lookup builds the setter
 * name from the property and searches a lazily cached list of set-prefixed methods from the class
 * and its superclasses. When nothing matches the value's own class, it retries with the paired
 * primitive or wrapper type. Missing setters and failed invocations are logged, never thrown.
 */
package com.ralrelix.internal.util;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.proguard.KeepClasses;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BeanSetterInvoker<T> {
    static final Logger log = LoggerFactory.getLogger(BeanSetterInvoker.class.getName());

    private final Class<T> targetClass;
    private List<Method> setterMethods;

    /**
     * Uppercases only the first character, so "name" becomes "Name"; null and empty input come
     * back unchanged.
     */
    private static String capitalize(String in) {
        if (in == null) {
            return null;
        } else if (in.length() == 0) {
            return in;
        } else {
            int strLen = in.length();
            char[] buffer = new char[strLen];
            in.getChars(0, strLen, buffer, 0);
            buffer[0] = Character.toUpperCase(buffer[0]);
            return new String(buffer);
        }
    }

    /**
     * isAssignableFrom never matches a wrapper to its primitive, so an Integer value would miss
     * setCount(int) without this. Only int, long, boolean, double and float are paired; other
     * types give null and no second lookup.
     */
    private static Class<?> toggleBoxing(Class<?> c) {
        if (c == Integer.class) {
            return Integer.TYPE;
        } else if (c == Integer.TYPE) {
            return Integer.class;
        } else if (c == Long.class) {
            return Long.TYPE;
        } else if (c == Long.TYPE) {
            return Long.class;
        } else if (c == Boolean.class) {
            return Boolean.TYPE;
        } else if (c == Boolean.TYPE) {
            return Boolean.class;
        } else if (c == Double.class) {
            return Double.TYPE;
        } else if (c == Double.TYPE) {
            return Double.class;
        } else if (c == Float.class) {
            return Float.TYPE;
        } else {
            return c == Float.TYPE ? Float.class : null;
        }
    }

    public BeanSetterInvoker(Class<T> targetClass) {
        this.targetClass = targetClass;

        KeepClasses.keep(targetClass);
    }

    /**
     * The value must be non-null because its runtime class picks the setter; setIfNotNull applies
     * that guard. Method.invoke unboxes a wrapper value for a primitive parameter.
     */
    public final void invokeSetter(T target, String propertyName, Object value) {
        Method method = this.findSetter(propertyName, value.getClass());
        if (method == null) {
            Class<?> toggledType = toggleBoxing(value.getClass());
            if (toggledType != null) {
                method = this.findSetter(propertyName, toggledType);
            }
        }

        if (method != null) {
            try {
                method.invoke(target, value);
            } catch (Exception ex) {
                log.warn("Could not set {} on {}", propertyName, target, ex);
            }
        } else {
            log.warn("No setter {} taking {} in {}", propertyName, value.getClass().getSimpleName(), this.targetClass.getName());
        }

    }

    public final void setIfNotNull(T target, String propertyName, Object value) {
        if (value != null) {
            this.invokeSetter(target, propertyName, value);
        }
    }

    /**
     * Returns the first cached method with a matching name and exactly one parameter assignable
     * from the given type, so a setter taking a supertype such as Object also matches. Subclass
     * methods are checked before superclass ones, and access checks are switched off so private
     * setters can be called.
     */
    private Method findSetter(String propertyName, Class<?> propertyType) {
        String setterName = "set" + capitalize(propertyName);

        Iterator<Method> iterator = this.getSetterMethods(this.targetClass).iterator();

        Method method;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            method = iterator.next();
        } while(!setterName.equals(method.getName()) || method.getParameterTypes().length != 1 || !method.getParameterTypes()[0].isAssignableFrom(propertyType));

        method.setAccessible(true);
        return method;
    }

    /**
     * Built once under the lock and then reused, so later calls ignore the argument. Collects
     * private and inherited methods, stopping before Object.
     */
    private synchronized List<Method> getSetterMethods(Class<?> targetClass) {
        if (this.setterMethods == null) {
            this.setterMethods = new ArrayList<>();

            for (Class<?> currentClass = targetClass; currentClass != Object.class; currentClass = currentClass.getSuperclass()) {
                for (Method method : currentClass.getDeclaredMethods()) {
                    if (method.getName().startsWith("set")) {
                        this.setterMethods.add(method);
                    }
                }
            }

            return this.setterMethods;
        } else {
            return this.setterMethods;
        }
    }
}
