package result;

/**
 * The outcome of an operation, handed to a ResultCallback.
 */
public interface Result {
}
