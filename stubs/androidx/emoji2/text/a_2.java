package androidx.emoji2.text;

import java.util.concurrent.ThreadFactory;

/** Stand-in for emoji2's thread factory (shortened name): its threads carry the given name. */
public final class a_2 implements ThreadFactory {
    private final String name;

    public a_2(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, name);
    }
}
