/*
 * Checks that BeanSetterInvoker calls a Bean's public setter by property name, for boxed and
 * primitive parameters, and leaves the bean unchanged when no setter fits.
 */
package com.ralrelix.internal.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class BeanSetterInvokerTest {
    public static class Bean {
        /**
         * Defaults the tests compare against: name starts as kept, count null, size zero.
         */
        String name = "kept";
        Integer count;
        int size;

        public void setName(String name) {
            this.name = name;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

        public void setSize(int size) {
            this.size = size;
        }
    }

    private final Bean bean = new Bean();
    private final BeanSetterInvoker<Bean> invoker = new BeanSetterInvoker<>(Bean.class);

    @Test
    public void setsPropertyByName() {
        invoker.invokeSetter(bean, "count", 4);
        // An Integer argument also reaches the int setter.
        invoker.invokeSetter(bean, "size", 7);

        assertEquals(Integer.valueOf(4), bean.count);
        assertEquals(7, bean.size);
    }

    @Test
    public void noMatchingSetterChangesNothing() {
        invoker.invokeSetter(bean, "colour", "red");
        // There is no setter for colour, and setName takes a String, so an Integer doesn't fit;
        // neither call throws and every field keeps its default.
        invoker.invokeSetter(bean, "name", 5);

        assertEquals("kept", bean.name);
        assertNull(bean.count);
        assertEquals(0, bean.size);
    }

    @Test
    public void setIfNotNullSkipsOnlyNull() {
        // Null is skipped, so name keeps its default until a non-null value is set.
        invoker.setIfNotNull(bean, "name", null);
        assertEquals("kept", bean.name);

        invoker.setIfNotNull(bean, "name", "Ann");
        assertEquals("Ann", bean.name);
    }
}
