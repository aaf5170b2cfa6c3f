/* Stand-in for the Flutter engine's method-channel reply object, as the engine hands it in. */
package channel;

public interface Result {
}
