/* The Dart side's answer to one channel call, as the tests read it. */
package com.droplomart.namaz_ramadan;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

final class Reply implements MethodChannel.Result {
    Object value;
    String error;
    boolean notImplemented;
    /**
     * Counts every answer of any kind, so 0 means the handler has not replied yet and more than 1
     * means it replied twice.
     */
    int answers;

    /**
     * The boolean from MethodChannel.send is dropped: a channel with no handler simply leaves
     * answers at 0.
     */
    static Reply send(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.send(channel, new MethodCall(method, arguments), reply);
        return reply;
    }

    @Override
    public void success(Object result) {
        value = result;
        answers++;
    }

    @Override
    public void error(String code, String message, Object details) {
        error = code;
        answers++;
    }

    @Override
    public void notImplemented() {
        notImplemented = true;
        answers++;
    }
}
