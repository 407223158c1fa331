package v0;

import kotlin.jvm.functions.Function2;

/** Stand-in for DataStore's transform wrapper (shortened name): it applies the given transform. */
public final class c_2 implements Function2 {
    private final Function2 transform;

    public c_2(Function2 transform, Object owner, int kind) {
        this.transform = transform;
    }

    @Override
    public Object invoke(Object value, Object continuation) {
        return transform.invoke(value, continuation);
    }
}
