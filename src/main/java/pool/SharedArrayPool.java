package pool;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

/** Takes back byte and int arrays into Glide's array pool for reuse. */
public final class SharedArrayPool {
    private final ArrayPool arrayPool;

    public SharedArrayPool(ArrayPool arrayPool) {
        this.arrayPool = arrayPool;
    }

    public <T> void put(T array) {
        arrayPool.put(array);
    }
}
