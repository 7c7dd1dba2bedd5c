/*
 * ValueCallback that discards any value it receives.
 */
package app.handlers;

import android.webkit.ValueCallback;

public final class NoOpValueCallback implements ValueCallback {
    @Override
    public final void onReceiveValue(Object value) {
    }
}
