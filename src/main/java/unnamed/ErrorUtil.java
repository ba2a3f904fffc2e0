package unnamed;

/**
 * Error helpers that throw what they name; an instance of mode 26 is the callback of the
 * notification-permission request, which needs nothing done with the answer.
 */
public final class ErrorUtil implements ResultCallback {
    public final int mode;

    public ErrorUtil(int mode) {
        this.mode = mode;
    }

    /**
     * The result is ignored on purpose; see the class comment.
     */
    @Override
    public void onResult(Object result) {
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void unreachable() {
        // Throws the Kotlin exception for an unmatched when branch.
        throw new kotlin.NoWhenBranchMatchedException();
    }
}
