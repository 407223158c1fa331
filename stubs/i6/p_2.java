package i6;

/** Stand-in for Kotlin's two-argument function (shortened name): a suspending transform. */
public interface p_2 {
    Object invoke(Object value, Object continuation);
}
