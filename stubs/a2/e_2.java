package a2;

import androidx.emoji2.text.EmojiCompat;

import java.util.concurrent.ExecutorService;

/**
 * Stand-in for emoji2's background font load task (shortened name; kind 2 is the load). This
 * machine has no emoji font provider, so the load ends with nothing loaded: the callback is told
 * that it failed and the executor it ran on is shut down.
 */
public final class e_2 implements Runnable {
    private final Object callback;
    private final Object executor;
    private final int kind;

    public e_2(Object owner, Object callback, Object executor, int kind) {
        this.callback = callback;
        this.executor = executor;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 2) {
            return;
        }
        try {
            ((EmojiCompat.MetadataRepoLoaderCallback) callback).onFailed(new IllegalStateException("No emoji font provider"));
        } finally {
            ((ExecutorService) executor).shutdown();
        }
    }
}
