package gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/** A GIF drawable that keeps its frames in its state's frame loader and shows the first frame. */
public class AnimatedGifDrawable extends Drawable implements Animatable {
    public static final class State {
        public final FrameLoader frameLoader;

        public State(FrameLoader frameLoader) {
            this.frameLoader = frameLoader;
        }
    }

    public final State state;
    public boolean recycled;

    public AnimatedGifDrawable(FrameLoader frameLoader) {
        this.state = new State(frameLoader);
    }

    @Override
    public void start() {
        state.frameLoader.running = !recycled;
    }

    @Override
    public void stop() {
        state.frameLoader.running = false;
    }

    @Override
    public boolean isRunning() {
        return state.frameLoader.running;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!recycled && state.frameLoader.firstFrame != null) {
            canvas.drawBitmap(state.frameLoader.firstFrame, null, getBounds(), null);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
