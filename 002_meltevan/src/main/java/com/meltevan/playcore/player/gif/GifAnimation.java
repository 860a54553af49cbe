/*
 * Controls one worker thread through the thread and paused fields, both guarded by this object's
 * monitor. restartAnimation creates or wakes the thread, pauseAnimation makes it wait,
 * stopAnimation detaches it, and destroy also drops the redraw target.
 */
package com.meltevan.playcore.player.gif;

/**
 * Drives a GifReDraw on its own thread: calls reDraw() and waits the delay it returns (100 ms when
 * that is 0 or less), until paused or stopped.
 */
public class GifAnimation implements Runnable {
    private static final int DEFAULT_DELAY = 100;

    private GifReDraw redraw;
    /**
     * The current worker. A running loop exits as soon as this no longer refers to it, which is
     * how a stop retires an old thread even after a new one has started.
     */
    private Thread thread;
    private boolean paused;

    public void setRedraw(GifReDraw redraw) {
        this.redraw = redraw;
    }

    /** Starts the drawing thread, or resumes it after pauseAnimation. */
    public synchronized void restartAnimation() {
        paused = false;
        if (thread == null) {
            thread = new Thread(this, "GifAnimation");
            thread.start();
        } else {
            // Wakes a thread waiting in run's pause loop.
            notifyAll();
        }
    }

    public synchronized void pauseAnimation() {
        paused = true;
    }

    /** Ends the drawing thread; restartAnimation starts a new one. */
    public synchronized void stopAnimation() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    public void destroy() {
        stopAnimation();
        redraw = null;
    }

    @Override
    public void run() {
        Thread self = Thread.currentThread();
        try {
            while (true) {
                GifReDraw r;
                synchronized (this) {
                    while (paused && thread == self) {
                        // wait releases the monitor. The interrupt from stopAnimation also ends a
                        // wait, through InterruptedException.
                        wait();
                    }
                    if (thread != self) {
                        return;
                    }
                    // redraw is read under the lock but reDraw runs outside it, so pause and stop
                    // calls never wait for a frame to finish drawing.
                    r = redraw;
                }
                // A null redraw, as after destroy, just sleeps the default delay until the thread
                // check ends the loop.
                int delay = r == null ? -1 : r.reDraw();
                Thread.sleep(delay > 0 ? delay : DEFAULT_DELAY);
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }
}
