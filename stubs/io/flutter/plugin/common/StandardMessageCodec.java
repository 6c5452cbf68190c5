// Stand-in for the Flutter engine: creation arguments reach the factory as the Dart side sent them.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
