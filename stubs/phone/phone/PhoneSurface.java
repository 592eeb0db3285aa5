/*
 * Part of the phone stand-in (see Phone): the surface a SurfaceView draws on. Robolectric's own
 * holder hands out no canvas; this one gives lockCanvas a canvas on a frame of the view's size,
 * shows the frame at unlockCanvasAndPost, and tells the callbacks when the surface comes and goes.
 */
package phone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.ReentrantLock;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class PhoneSurface extends ShadowSurfaceView implements SurfaceHolder {
    static final List<PhoneSurface> surfaces = new CopyOnWriteArrayList<>();
    private static final Paint COPY = new Paint();

    static {
        COPY.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    private final Set<Callback> callbacks = new CopyOnWriteArraySet<>();
    private final ReentrantLock lock = new ReentrantLock();
    private Bitmap frame;
    private Canvas canvas;
    private Bitmap shown;
    private Canvas shownCanvas;

    public PhoneSurface() {
        surfaces.add(this);
    }

    @Implementation
    protected SurfaceHolder getHolder() {
        return this;
    }

    /** The posted frame is what the view shows. */
    @Implementation
    protected synchronized void dispatchDraw(Canvas c) {
        if (shown != null) {
            c.drawBitmap(shown, 0, 0, null);
        }
    }

    /** Creates, resizes or destroys the surface to follow the view, as the window does. */
    void follow() {
        boolean up = realView.isAttachedToWindow() && realView.getWidth() > 0 && realView.getHeight() > 0;
        int w = realView.getWidth(), h = realView.getHeight();
        if (up && (frame == null || frame.getWidth() != w || frame.getHeight() != h)) {
            boolean created = frame != null;
            lock.lock();
            try {
                frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(frame);
            } finally {
                lock.unlock();
            }
            for (Callback c : callbacks) {
                if (!created) {
                    c.surfaceCreated(this);
                }
                c.surfaceChanged(this, PixelFormat.RGBA_8888, w, h);
            }
        } else if (!up && frame != null) {
            for (Callback c : callbacks) {
                c.surfaceDestroyed(this);
            }
            lock.lock();
            frame = null;
            lock.unlock();
        }
    }

    @Override
    public Canvas lockCanvas() {
        return lockCanvas(null);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        // The dirty rectangle is ignored: the canvas always covers the whole frame.
        lock.lock();
        if (frame == null) {
            lock.unlock();
            return null;
        }
        return canvas;
    }

    @Override
    public void unlockCanvasAndPost(Canvas c) {
        try {
            synchronized (this) {
                if (shown == null || shown.getWidth() != frame.getWidth() || shown.getHeight() != frame.getHeight()) {
                    shown = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
                    shownCanvas = new Canvas(shown);
                }
                shownCanvas.drawBitmap(frame, 0, 0, COPY);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    @Override
    public boolean isCreating() {
        // Always false here, even while follow runs the callbacks; Android gives true while the
        // surface is being created.
        return false;
    }

    @Override
    public void setType(int type) {
    }

    /**
     * These setters do nothing in this stub: the frame always matches the view's size in
     * ARGB_8888.
     */
    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, realView.getWidth(), realView.getHeight());
    }

    @Override
    public Surface getSurface() {
        // Gives no Surface, unlike Android, whose holder returns the view's Surface.
        return null;
    }
}
