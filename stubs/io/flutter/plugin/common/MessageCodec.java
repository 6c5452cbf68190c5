// Stand-in for the Flutter engine: the codec of platform views' creation arguments.
package io.flutter.plugin.common;

/**
 * Declares no methods. Flutter's MessageCodec has encodeMessage and decodeMessage.
 */
public interface MessageCodec<T> {
}
