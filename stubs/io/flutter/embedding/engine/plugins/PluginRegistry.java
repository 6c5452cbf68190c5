// Stand-in for the Flutter engine: attaches each added plug-in to the engine.
package io.flutter.embedding.engine.plugins;

public class PluginRegistry {
    private final FlutterPlugin.FlutterPluginBinding binding;

    public PluginRegistry(FlutterPlugin.FlutterPluginBinding binding) {
        this.binding = binding;
    }

    /**
     * Each add attaches again. Flutter's engine skips a plug-in class already added.
     */
    public void add(FlutterPlugin plugin) {
        plugin.onAttachedToEngine(binding);
    }
}
