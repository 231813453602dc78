/*
 * A single method taking an untyped result, which callers cast to what they expect.
 */
package jp.gartador.awajiyamamoto.common.callback;

/**
 * Handed a result instead of the activity: an API answer, or the title that was tapped.
 */
public interface ResultCallback {
    void onResult(Object result);
}
