/* Stand-in for the Flutter engine's handler of calls that arrive on a method channel. */
package channel;

public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
}
