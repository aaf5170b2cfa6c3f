/* Stand-in for the Flutter engine's method-channel reply: one answer to one call. */
package reply;

import channel.Result;

public interface ResultSink extends Result {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
