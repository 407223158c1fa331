package v0;

import i6.p_2;

/** Stand-in for DataStore's transform wrapper (shortened name): it applies the given transform. */
public final class c_2 implements p_2 {
    private final p_2 transform;

    public c_2(p_2 transform, Object owner, int kind) {
        this.transform = transform;
    }

    @Override
    public Object invoke(Object value, Object continuation) {
        return transform.invoke(value, continuation);
    }
}
