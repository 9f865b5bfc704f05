package cdv.bishan.mobilestation.api;

/**
 * A server reply that carries data.
 */
public class AbsObject<T> extends Abs {
    public T data;
}
