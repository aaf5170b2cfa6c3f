/*
 * Stand-in for the Flutter engine's method channel, its handler and its reply: handlers are
 * registered by channel name, and send carries a call from the Dart side's stand-in to the
 * handler of that name.
 */
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public final class MethodChannel {
    /** The handler of calls that arrive on a method channel. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The reply to a method-channel call, as the engine hands it in: one answer to one call. */
    public interface Result {
        void success(Object result);

        void error(String code, String message, Object details);

        void notImplemented();
    }

    private static final Map<String, MethodCallHandler> HANDLERS = new HashMap<>();
    public final String name;

    public MethodChannel(String name) {
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        HANDLERS.put(name, handler);
    }

    /** Delivers call to the handler registered under name; false when there is none. */
    public static boolean send(String name, MethodCall call, Result result) {
        MethodCallHandler handler = HANDLERS.get(name);
        if (handler == null) return false;
        handler.onMethodCall(call, result);
        return true;
    }
}
