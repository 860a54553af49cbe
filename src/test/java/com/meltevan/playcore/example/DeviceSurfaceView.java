/*
 * Robolectric shadow giving each SurfaceView (and VideoView, through PlayExample.DeviceVideoView)
 * a holder backed by an ARGB bitmap, so players can draw into it and the screen snapshot shows
 * what they drew. A ReentrantLock is held from lockCanvas to unlockCanvasAndPost. dispatchDraw
 * calls show, which takes the same lock before copying the bitmap, so it never copies a frame that
 * is still being drawn. The bitmap exists only between create(), which must come after layout
 * because it uses the view's size, and the view's detach; outside that window lockCanvas returns
 * null and the Surface reports itself invalid.
 */
package com.meltevan.playcore.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import device.input.InputSignal;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for the device's surfaces (Robolectric's SurfaceView has none: lockCanvas gives null).
 * Each SurfaceView's holder draws into a bitmap of the view's size, locked from lockCanvas to
 * unlockCanvasAndPost as on the device, and the view shows that bitmap where it lies on the screen.
 * create() does the display's part once the view is laid out: surfaceCreated, then surfaceChanged;
 * surfaceDestroyed follows when the view leaves the screen. The holder's Surface draws the same way.
 * A transparent surface shows the video plane under it (InputSignal.plane).
 */
@Implements(SurfaceView.class)
public class DeviceSurfaceView extends ShadowSurfaceView {
    /**
     * The real view: it gives the bitmap's size, its place on the screen for the video plane, and
     * the attach listener.
     */
    @RealObject
    private SurfaceView view;
    /**
     * One holder per view for its whole life. getHolder always returns it; only its bitmap is
     * swapped in and out.
     */
    private final Surface surface = new Surface();

    /**
     * Extends Robolectric's FakeSurfaceHolder, so the callback list, the requested format and
     * emitSurfaceChanged come from there and only drawing is replaced.
     */
    class Surface extends FakeSurfaceHolder {
        /**
         * Shared by the player's drawing thread and the main thread's show. Each successful
         * lockCanvas must be matched by one unlockCanvasAndPost on the same thread.
         */
        private final ReentrantLock lock = new ReentrantLock();
        /**
         * Null before create() and after detach; isValid() and lockCanvas both follow it.
         */
        private Bitmap bitmap;
        /**
         * The android.view.Surface that getSurface() hands out. It forwards to the holder's own
         * methods, so code that draws through the Surface and code that draws through the holder
         * share one lock and one bitmap.
         */
        private final android.view.Surface display = new android.view.Surface() {
            @Override
            public boolean isValid() {
                return bitmap != null;
            }

            @Override
            public Canvas lockCanvas(Rect dirty) {
                // The dirty rectangle is not used: the canvas always covers the whole bitmap.
                return Surface.this.lockCanvas();
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                Surface.this.unlockCanvasAndPost(canvas);
            }
        };

        @Override
        public android.view.Surface getSurface() {
            return display;
        }

        @Override
        public Canvas lockCanvas() {
            lock.lock();
            // With no bitmap the lock is released at once and null is returned, so a caller that
            // gets null must not call unlockCanvasAndPost, which would unlock a lock it no longer
            // holds.
            if (bitmap == null) {
                lock.unlock();
                return null;
            }
            // The canvas draws straight into the shared bitmap and nothing clears it, so each
            // frame draws over the previous one.
            return new Canvas(bitmap);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // The canvas argument is not needed: its pixels are already in the bitmap. Posting
            // only releases the lock taken in lockCanvas.
            lock.unlock();
        }

        /** Draws the last posted frame (nothing while a drawer holds the surface too long). */
        void show(Canvas canvas) {
            try {
                // Waits at most 500 ms. If a drawer keeps the surface longer, this pass draws
                // nothing from the surface rather than blocking the main thread.
                if (!lock.tryLock(500, TimeUnit.MILLISECONDS)) {
                    return;
                }
            } catch (InterruptedException e) {
                return;
            }
            try {
                // A transparent holder first copies the part of the video plane that lies under
                // the view. For a 320x180 view at screen 40,30, source (40,30)-(360,210) maps 1:1
                // onto (0,0)-(320,180).
                if (getRequestedFormat() == PixelFormat.TRANSPARENT) {
                    int[] at = new int[2];
                    view.getLocationOnScreen(at);
                    canvas.drawBitmap(InputSignal.plane(), new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight()),
                            new Rect(0, 0, view.getWidth(), view.getHeight()), null);
                }
                // The posted frame goes on top, so its transparent pixels let the plane show
                // through.
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, 0, 0, null);
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /** Gives the view its surface, at its size, as the display does once it is laid out. */
    public void create() {
        // The size is read now, so the view must already be laid out. Bitmap.createBitmap rejects
        // a zero width or height.
        surface.bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The callbacks are copied to an array, so a callback that adds or removes callbacks while
        // it is called does not disturb the loop.
        for (SurfaceHolder.Callback c : surface.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            c.surfaceCreated(surface);
        }
        // surfaceChanged follows surfaceCreated with the view's size, in the order the display
        // uses.
        surface.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        // Handles only detach and removes itself, so surfaceDestroyed is sent once per create().
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                view.removeOnAttachStateChangeListener(this);
                for (SurfaceHolder.Callback c : surface.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                    c.surfaceDestroyed(surface);
                }
                // The bitmap is dropped only after the callbacks, so surfaceDestroyed handlers can
                // still lock the surface. Afterwards lockCanvas returns null.
                surface.bitmap = null;
            }
        });
    }

    @Implementation
    protected SurfaceHolder getHolder() {
        return surface;
    }

    @Implementation
    protected void dispatchDraw(Canvas canvas) {
        // The view's drawing is replaced by the last posted frame, drawn at the view's own origin.
        surface.show(canvas);
    }
}
