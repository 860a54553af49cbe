/*
 * Draws GIF frames onto a SurfaceView. init wires a GifDecoder and a GifAnimation around one
 * shared FrameList: the decoder fills the list and reports through the GifAction, and the
 * animation calls reDraw on this view. Each reDraw takes the next frame from the list, builds a
 * fit or fill matrix from the surface size, and draws the frame on a locked canvas. Drawing
 * happens only while the surface exists, which isCreate tracks through the holder callbacks.
 * prepare must run before startGifAnimation so that frames are being decoded.
 */
package com.meltevan.playcore.player.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GifSurfaceView extends SurfaceView implements SurfaceHolder.Callback, GifReDraw {
    public static final int GIF_FIT =0;
    public static final int GIF_FILL = 1;
    private static final String TAG = "GifSurfaceView";
    private GifAction action;

    private GifDecoder gifDecoder;
    private GifAnimation animation;
    private SurfaceHolder holder;
    private Bitmap currentImage;
    private FrameList frameList;
    private boolean singleFrame = false;

    private int mwidth;
    private int mheight;

    /**
     * Starts true, so stopDrawThread stops the animation once and then skips the stop call on
     * later calls.
     */
    private boolean animationRun = true;
    private int displayMode = GIF_FIT;

    private boolean isCreate = false;

    private Matrix matrix;

    private void init(){
        holder = getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.addCallback(this);


        frameList = new FrameList();
        animation = new GifAnimation();
        animation.setRedraw(this);

        // The view has not been laid out inside the constructor, so these values are refreshed in
        // surfaceChanged.
        mheight = getHeight();
        mwidth = getWidth();

        // The decoder reports results to the same GifAction and fills the same FrameList that
        // reDraw reads from.
        gifDecoder = new GifDecoder(action,frameList);
    }

    public GifSurfaceView(Context context, GifAction gifAction) {
        super(context);
        action = gifAction;
        init();
    }

    public void setDisplayMode(int mode){
        displayMode = mode;
    }

    public void setGifImage(String path){
        gifDecoder.setGifImage(path);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isCreate = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mheight = getHeight();
        mwidth = getWidth();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopDrawThread();
        isCreate = false;
    }

    public void prepare(){
        gifDecoder.start();
    }

    public void startGifAnimation() {
        if (singleFrame) {
            return;
        }
        animation.restartAnimation();
        animationRun = true;
        Log.i("GifSurfaceView", "StartGifAnimation");
    }

    public void pauseGifAnimation(){
        if (singleFrame) {
            return;
        }
        animation.pauseAnimation();
        Log.i(TAG,"pauseGifAnimation");
    }
    public void stopGifAnimation(){

        pauseGifAnimation();
        // Rewinding makes the next start play from the first frame instead of resuming mid-loop.
        frameList.rewind();
    }

    private void stopDrawThread() {
        if (singleFrame) {
            return;
        }
        if (animationRun) {
            animation.stopAnimation();
            animationRun = false;
        }
    }

    public void releaseGifDecoder(){
        if(gifDecoder != null){
            gifDecoder.destroy();
            gifDecoder = null;
        }
    }

    public void release(){
        stopDrawThread();
        // Stops a decode still running; after a finished decode the decoder is already gone.
        releaseGifDecoder();
        frameList = null;
        animation.destroy();
        animation = null;
    }

    /**
     * Skips drawing while the surface is absent; the frame has already been advanced in reDraw, so
     * playback timing keeps going.
     */
    private void drawImage() {
        if(!isCreate){
            return;
        }
        switch (displayMode){
            case GIF_FIT:
                setMatrixWithFit();
                break;
            case GIF_FILL:
                setMatrixWithFill();
                break;
            default:
                break;
        }
        draw();
    }

    private void draw(){
        // Locking on the holder serialises canvas access between threads that draw.
        synchronized (holder){
            Canvas c = null;
            try{
                c = holder.lockCanvas();
                if (c != null) {
                    c.drawBitmap(currentImage, matrix, null);
                    holder.unlockCanvasAndPost(c);
                }
            }catch (Exception e){
                Log.i(TAG,"exception:"+e);
            }

        }
    }

    /**
     * Scales uniformly by the smaller ratio and centres the image on the other axis. For a
     * 1920x1080 surface and a 480x360 image, wScake is 4 and hScake is 3, so the scale is 3
     * (1440x1080) and the x offset is (1920-1440)/2 = 240.
     */
    private void setMatrixWithFit(){
        int width = currentImage.getWidth();
        int hight = currentImage.getHeight();
        matrix = new Matrix();
        float wScake = (float) mwidth / width;
        float hScake = (float) mheight / hight;
        if (wScake > hScake) {
            float s = (mwidth- hScake * width) / 2;
            matrix.postScale(hScake, hScake);
            matrix.postTranslate(s, 0);
        } else {
            float s = (mheight - wScake * hight) / 2;
            matrix.postScale(wScake, wScake);
            matrix.postTranslate(0, s);
        }
    }

    /**
     * Stretches each axis on its own, so the aspect ratio is not kept. With a 1920x1080 surface
     * and a 480x360 image, the result is scaled 4 horizontally and 3 vertically.
     */
    private void setMatrixWithFill(){
        int width = currentImage.getWidth();
        int hight = currentImage.getHeight();
        matrix = new Matrix();
        float wScake = (float) mwidth / width;
        float hScake = (float) mheight / hight;
        matrix.postScale(wScake, hScake);
    }

    @Override
    public int reDraw() {
        int delay = getCurrentFrame();
        drawImage();
        return delay;
    }

    private int getCurrentFrame() {
        if(frameList != null){
            GifFrame frame = frameList.next();
            // A missing frame or a missing frame list yields -1 instead of a delay.
            if(frame == null){
                return -1;
            }
            // A frame without an image keeps the previous bitmap on screen, while its delay still
            // applies.
            if(frame.image != null){
                currentImage = frame.image;
            }
            return frame.delay;
        }
        return -1;
    }


}
