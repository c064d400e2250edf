package com.ralrelix.proguard;

/**
 * Marks classes that are used through reflection; the ProGuard rules keep the members of every
 * class passed here. At run time it does nothing.
 */
public final class KeepClasses {
    public static void keep(Class<?> c) {
    }
}
