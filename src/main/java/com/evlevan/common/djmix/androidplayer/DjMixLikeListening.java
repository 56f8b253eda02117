package com.evlevan.common.djmix.androidplayer;

import com.ralsadex.framework.log.NLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Java counterpart of DjMixListening for the Android-player session: listeners are registered by
 * object, method name and parameter type, and called back by reflection, the way the native engine
 * calls its listeners by name. The target method may be private.
 */
public class DjMixLikeListening {

    private static final String TAG = "DjMixLikeListening";

    /**
     * One registered callback: the object, its method, and the key it listens to
     * (playerIdx * 100 + ordinal of the listened parameter for per-player params).
     */
    public static class JNLLike {
        public final Object object;
        public final int paramId;
        final Method method;

        JNLLike(Object object, Method method, int paramId) {
            this.object = object;
            this.method = method;
            this.paramId = paramId;
        }
    }

    /**
     * Copy-on-write, so a callback may unregister itself while listeners are being called.
     */
    protected List<JNLLike> listeners = new CopyOnWriteArrayList<JNLLike>();

    /**
     * Registers cbName(paramClass) of obj for paramId, then calls it once with the current value.
     * Nothing is registered when obj has no such method.
     */
    public void addListenerAndNotify(Object obj, String cbName, Class<?> paramClass, int paramId, int value) {
        JNLLike jnl = addListener(obj, cbName, paramClass, paramId);
        if (jnl != null) {
            call(jnl, value);
        }
    }

    public void addListenerAndNotify(Object obj, String cbName, Class<?> paramClass, int paramId, double value) {
        JNLLike jnl = addListener(obj, cbName, paramClass, paramId);
        if (jnl != null) {
            call(jnl, value);
        }
    }

    /**
     * Calls every listener of paramId. The value is converted to the type the callback takes, so an
     * int reaches a double callback widened.
     */
    public void callListeners(int paramId, int value) {
        for (JNLLike jnl : listeners) {
            if (jnl.paramId == paramId) {
                call(jnl, value);
            }
        }
    }

    public void callListeners(int paramId, double value) {
        for (JNLLike jnl : listeners) {
            if (jnl.paramId == paramId) {
                call(jnl, value);
            }
        }
    }

    /**
     * Removes every registration of obj, whatever it listens to. Returns false when it had none.
     */
    public boolean removeListener(Object obj) {
        List<JNLLike> toRemove = new ArrayList<JNLLike>();
        for (JNLLike jnl : listeners) {
            if (jnl.object == obj) {
                toRemove.add(jnl);
            }
        }
        listeners.removeAll(toRemove);
        return !toRemove.isEmpty();
    }

    private JNLLike addListener(Object obj, String cbName, Class<?> paramClass, int paramId) {
        Method method = findMethod(obj.getClass(), cbName, paramClass);
        if (method == null) {
            NLog.e(TAG, "no method " + cbName + "(" + paramClass.getName() + ") in " + obj.getClass().getName());
            return null;
        }
        JNLLike jnl = new JNLLike(obj, method, paramId);
        listeners.add(jnl);
        return jnl;
    }

    /**
     * Looks through the class and its superclasses, as JNI's GetMethodID does, private methods
     * included.
     */
    private static Method findMethod(Class<?> cls, String name, Class<?> paramClass) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, paramClass);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private void call(JNLLike jnl, Number value) {
        Object arg = jnl.method.getParameterTypes()[0] == double.class ? (Object) value.doubleValue()
                : (Object) value.intValue();
        try {
            jnl.method.invoke(jnl.object, arg);
        } catch (IllegalAccessException e) {
            NLog.printStackTrace(e);
        } catch (InvocationTargetException e) {
            NLog.printStackTrace(e.getCause());
        }
    }
}
