/*
 * Dispatches events by reflection. add registers a handler under an event class, and notifyEvent
 * walks a copy of that class's handlers, finds in each handler's class the methods annotated with
 * the message id and invokes them with the event arguments. Every access to the handler registry
 * goes through a synchronized static method, while the lookup of annotated methods per class is
 * cached in a concurrent map. Delivery is synchronous on the caller's thread, or posted to the
 * main thread by notifyEventUiThread, and a handler that throws is logged without stopping the
 * rest.
 */
package com.welvavan.sdk.framework.base.notification;

import android.os.Handler;
import android.os.Looper;

import com.welvavan.sdk.framework.base.log.HLog;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes events, keyed by (event class, message id), to every registered CallbackHandler that has
 * a method annotated with the message id. The registry is thread-safe and dispatch works on a
 * snapshot, so handlers may add or remove handlers while an event is delivered.
 */
public final class EventNotifyCenter {

    private static final String TAG = "EventNotifyCenter";

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface MessageHandler {
        int message();
    }

    /**
     * Event class to handlers in registration order; guarded by the class lock, and lists stay in
     * the map once created, even when empty.
     */
    private static final Map<Class<?>, List<CallbackHandler>> sHandlers = new HashMap<>();
    /** Annotated methods of each handler class, by message id. */
    private static final Map<Class<?>, Map<Integer, List<Method>>> sMethods = new ConcurrentHashMap<>();
    /**
     * Created lazily under the class lock.
     */
    private static Handler sMainHandler;

    private EventNotifyCenter() {
    }

    /**
     * A handler already in the list, by equals, is not added twice; the same handler can be
     * registered under several event classes.
     */
    public static synchronized void add(Class<?> eventClass, CallbackHandler handler) {
        List<CallbackHandler> list = sHandlers.get(eventClass);
        if (list == null) {
            list = new ArrayList<>();
            sHandlers.put(eventClass, list);
        }
        if (!list.contains(handler)) {
            list.add(handler);
        }
    }

    /** Removes the handler from every event class; does nothing if it is not registered. */
    public static synchronized void remove(CallbackHandler handler) {
        for (List<CallbackHandler> list : sHandlers.values()) {
            list.remove(handler);
        }
    }

    private static synchronized List<CallbackHandler> snapshot(Class<?> eventClass) {
        List<CallbackHandler> list = sHandlers.get(eventClass);
        // Copied under the lock so the dispatch loop can run without holding it while handlers add
        // or remove handlers.
        return list == null ? new ArrayList<CallbackHandler>() : new ArrayList<>(list);
    }

    private static synchronized boolean isRegistered(Class<?> eventClass, CallbackHandler handler) {
        List<CallbackHandler> list = sHandlers.get(eventClass);
        return list != null && list.contains(handler);
    }

    private static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    /** Delivers the event synchronously on the caller's thread. */
    public static void notifyEvent(Class<?> eventClass, int message, Object... args) {
        // A null varargs array becomes a single null argument.
        Object[] values = args == null ? new Object[]{null} : args;
        for (CallbackHandler handler : snapshot(eventClass)) {
            // skip handlers removed by an earlier handler of this dispatch
            if (!isRegistered(eventClass, handler)) {
                continue;
            }
            // Includes annotated methods declared in superclasses below CallbackHandler; a handler
            // with no method for this message id is skipped.
            List<Method> methods = methodsOf(handler.getClass()).get(message);
            if (methods == null) {
                continue;
            }
            for (Method m : methods) {
                invoke(handler, m, message, values);
            }
        }
    }

    /** Delivers the event later on the main thread. */
    public static void notifyEventUiThread(final Class<?> eventClass, final int message, final Object... args) {
        // The handler list is read when the posted task runs, not when it is posted.
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                notifyEvent(eventClass, message, args);
            }
        });
    }

    private static void invoke(CallbackHandler handler, Method m, int message, Object[] values) {
        try {
            Object[] params = values;
            int n = m.getParameterTypes().length;
            // The argument count is fitted to the method: extras are dropped and missing ones
            // become null, so args ("a", 5) reach a method (String) as ("a").
            if (n != values.length) {
                params = new Object[n];
                System.arraycopy(values, 0, params, 0, Math.min(n, values.length));
            }
            m.invoke(handler, params);
        } catch (InvocationTargetException e) {
            HLog.error(TAG, "handler %s failed on message %d", handler, message, e.getCause());
        } catch (Exception e) {
            HLog.error(TAG, "cannot call %s on message %d", m, message, e);
        }
    }

    private static Map<Integer, List<Method>> methodsOf(Class<?> c) {
        // The check and the fill are not under one lock, so two threads may build the same map;
        // the maps are equal and the last put stays.
        Map<Integer, List<Method>> map = sMethods.get(c);
        if (map != null) {
            return map;
        }
        map = new HashMap<>();
        // Stops before CallbackHandler and Object, so only subclass declarations are scanned.
        for (Class<?> k = c; k != null && k != CallbackHandler.class; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                MessageHandler a = m.getAnnotation(MessageHandler.class);
                if (a == null) {
                    continue;
                }
                // Lets annotated methods that are not public be invoked.
                m.setAccessible(true);
                List<Method> list = map.get(a.message());
                if (list == null) {
                    list = new ArrayList<>();
                    map.put(a.message(), list);
                }
                list.add(m);
            }
        }
        sMethods.put(c, map);
        return map;
    }
}
