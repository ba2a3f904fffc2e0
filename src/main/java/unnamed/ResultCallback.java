package unnamed;

/** Receives the answer of a launched request. */
public interface ResultCallback {
    /**
     * The type of the result depends on the request that was launched.
     */
    void onResult(Object result);
}
