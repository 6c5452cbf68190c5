// Stand-in for the Flutter engine: carries method calls from the Dart side to the channels' handlers.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    /** Plays the Dart side: calls method on the named channel, which must have a handler. */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        handlers.get(channel).onMethodCall(new MethodCall(method, arguments), result);
    }
}
