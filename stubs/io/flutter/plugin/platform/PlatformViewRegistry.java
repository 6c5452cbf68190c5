// Stand-in for the Flutter engine: the registered platform view factories, by view type.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Flutter's interface, this is a concrete class.
 */
public class PlatformViewRegistry {
    private final Context context;
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private int nextId;

    public PlatformViewRegistry(Context context) {
        this.context = context;
    }

    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }

    /** Plays the Dart side: creates a view of a registered type. */
    public PlatformView createView(String viewTypeId, Object args) {
        return factories.get(viewTypeId).create(context, nextId++, args);
    }
}
