/*
 * Glide's initialize call is routed to prepareForDraw, so implementers only supply that method.
 */
package resource;

import com.bumptech.glide.load.engine.Initializable;

/** A resource that readies itself for its first draw when Glide initializes it. */
public interface PreparableResource extends Initializable {
    void prepareForDraw();

    @Override
    default void initialize() {
        prepareForDraw();
    }
}
