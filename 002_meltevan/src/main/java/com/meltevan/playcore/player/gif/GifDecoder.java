/*
 * A path must be given through setGifImage before start. run reads the whole file into memory,
 * walks it once, adds each composited frame to frameList as soon as it is ready, and then calls
 * parseReturn once, unless destroy came first. destroyed is volatile because destroy is called
 * from another thread and read between blocks.
 */
package com.meltevan.playcore.player.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a GIF file into the frame list on its own thread, then reports RETURN_FINISH, or
 * RETURN_ERROR when the file can't be read or holds no picture.
 * The file's blocks are walked here for each frame's delay, place and disposal. The pixels of each
 * frame are decoded by the platform (BitmapFactory decodes the first picture of a GIF) from a
 * one-frame GIF made of the file's header, its colour table and that frame. Frames are drawn over
 * each other as the file says, so each GifFrame holds the whole picture at that moment.
 */
public class GifDecoder extends Thread {
    private static final String TAG = "GifDecoder";

    private final GifAction action;
    private final FrameList frameList;
    private String path;
    private volatile boolean destroyed = false;

    public GifDecoder(GifAction action, FrameList frameList) {
        this.action = action;
        this.frameList = frameList;
    }

    public void setGifImage(String path) {
        this.path = path;
    }

    /** Stops decoding; the frames already decoded stay in the list. */
    public void destroy() {
        destroyed = true;
    }

    @Override
    public void run() {
        // Starts as an error, so an exception and a file with no frames both report RETURN_ERROR.
        int result = GifAction.RETURN_ERROR;
        try {
            if (decode(readFile(path)) > 0) {
                result = GifAction.RETURN_FINISH;
            }
        } catch (IOException | RuntimeException e) {
            Log.i(TAG, "decode " + path + ": " + e);
        }
        // After destroy the owner gets no callback.
        if (!destroyed) {
            action.parseReturn(result);
        }
    }

    private int decode(byte[] gif) {
        // 13 bytes are the header plus the logical screen descriptor; only the GIF signature is
        // checked, not the version.
        if (gif.length < 13 || gif[0] != 'G' || gif[1] != 'I' || gif[2] != 'F') {
            return 0;
        }
        // Logical screen width and height are little-endian at bytes 6 and 8; this bitmap builds
        // up the frames.
        Bitmap screen = Bitmap.createBitmap(u16(gif, 6), u16(gif, 8), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // Byte 10 holds the global colour table flags; these 13 bytes plus that table are copied
        // into every one-frame GIF.
        int headLength = 13 + tableSize(gif[10]);
        int pos = headLength;
        int control = -1; // start of the graphic control extension of the next picture
        int count = 0;
        // destroyed is checked at each block, so a destroy stops the walk within one frame.
        while (pos < gif.length && !destroyed) {
            int block = gif[pos] & 0xff;
            // 0x21 starts an extension with its label at pos+1 and sub-blocks from pos+2; only a
            // graphic control extension (0xF9) is remembered, and every extension is skipped.
            if (block == 0x21) {
                if ((gif[pos + 1] & 0xff) == 0xF9) {
                    control = pos;
                }
                pos = skipSubBlocks(gif, pos + 2);
            } else if (block == 0x2C) {
                int start = pos;
                // An image descriptor is 10 bytes with the local table flags at byte 9. It is
                // followed by the local table, one LZW minimum code size byte, and then the data
                // sub-blocks.
                pos = skipSubBlocks(gif, pos + 10 + tableSize(gif[pos + 9]) + 1);
                // In the control block, pos+3 is the packed byte with disposal in bits 2-4, and
                // pos+4 is the delay in hundredths of a second, so 5 becomes 50 ms.
                int disposal = control < 0 ? 0 : (gif[control + 3] >> 2) & 7;
                int delay = control < 0 ? 0 : u16(gif, control + 4) * 10;
                // Disposal 3 brings back what was there before this frame, so the screen is copied
                // before drawing.
                Bitmap previous = disposal == 3 ? screen.copy(Bitmap.Config.ARGB_8888, false) : null;
                Bitmap picture = decodePicture(gif, headLength, control, start, pos);
                if (picture != null) {
                    // Drawn at 0,0 because the one-frame GIF keeps the full screen size and the
                    // frame's own offset; a picture that fails to decode still adds a frame,
                    // unchanged.
                    canvas.drawBitmap(picture, 0, 0, null);
                }
                // The copy is what is stored, because screen keeps changing for the next frame.
                frameList.add(new GifFrame(screen.copy(Bitmap.Config.ARGB_8888, false), delay));
                count++;
                // Disposal 2 clears only the frame's rectangle, read from the image descriptor:
                // left at start+1, top at +3, width at +5, height at +7.
                if (disposal == 2) {
                    canvas.save();
                    canvas.clipRect(u16(gif, start + 1), u16(gif, start + 3),
                            u16(gif, start + 1) + u16(gif, start + 5), u16(gif, start + 3) + u16(gif, start + 7));
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    canvas.restore();
                } else if (disposal == 3) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    canvas.drawBitmap(previous, 0, 0, null);
                }
                // A control block applies only to the next picture.
                control = -1;
            } else {
                // The 0x3B trailer, or any other byte, ends the walk.
                break; // trailer
            }
        }
        return count;
    }

    /** The picture from start to end as a one-frame GIF, decoded at the size of the whole screen. */
    private static Bitmap decodePicture(byte[] gif, int headLength, int control, int start, int end) {
        ByteArrayOutputStream one = new ByteArrayOutputStream();
        one.write(gif, 0, headLength);
        if (control >= 0) {
            // 8 bytes: introducer, label, size, packed byte, delay (2), transparent index,
            // terminator.
            one.write(gif, control, 8);
        }
        one.write(gif, start, end - start);
        // The 0x3B trailer closes the one-frame file.
        one.write(0x3B);
        byte[] bytes = one.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Size in bytes of the colour table that the flags byte announces. */
    private static int tableSize(byte flags) {
        // 3 bytes per entry and 2^(N+1) entries: N = 7 gives 3 << 8 = 768 bytes.
        return (flags & 0x80) == 0 ? 0 : 3 << ((flags & 7) + 1);
    }

    /** Position after the data sub-blocks that start at pos. */
    private static int skipSubBlocks(byte[] gif, int pos) {
        while ((gif[pos] & 0xff) != 0) {
            // Each sub-block is a length byte plus that many bytes; a zero length ends the chain.
            pos += (gif[pos] & 0xff) + 1;
        }
        return pos + 1;
    }

    private static int u16(byte[] b, int pos) {
        // GIF numbers are little-endian: the bytes 0x40 0x01 give 320.
        return (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8;
    }

    private static byte[] readFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
