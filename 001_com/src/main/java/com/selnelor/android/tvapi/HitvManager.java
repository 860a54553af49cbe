/*
 * Process-wide singleton bridging to a native TV library. Loading the class loads the JNI library
 * and runs native_init once. The constructor, reached only through getInstance, registers a weak
 * self reference with native code and keeps the handle it returns. invoke packs an int and a
 * string into a parcel for native_invoke. EventHandler hands messages to the listeners registered
 * for each event code.
 */
package com.selnelor.android.tvapi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.util.Log;
import android.util.SparseArray;

import com.selnelor.android.tvapi.d.HitvEventListener;
import com.selnelor.android.tvapi.impl.FactoryImpl;
import com.selnelor.android.tvapi.impl.PictureImpl;
import com.selnelor.android.tvapi.impl.SystemSettingImpl;

import java.lang.ref.WeakReference;
import java.util.List;

public class HitvManager {
	/**
	 * Handle returned by native_setup. It stays zero until the constructor has run.
	 */
	public int nativeContext;
    static {
        // The JNI library must load before native_init, which runs once when the class
        // initializes. libhitvjni is the HiSilicon device's: HitvJni (stubs/) stands for it.
        HitvJni.loadLibrary("hitvjni");
        native_init();
    }

    /**
     * Private, so an instance comes only from getInstance.
     */
    private HitvManager() {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            new EventHandler(this, looper);
        }
        // A WeakReference lets native code point back at this object without keeping it alive.
        native_setup(new WeakReference<HitvManager>(this));
        listeners = new SparseArray<List<HitvEventListener>>();
        Log.i("HitvManager", "mNativeContext   :" + nativeContext);
    }

    public AudioControl getAudio() {
        return FactoryImpl.getInstance();
    }

    /** The external sources and their windows (the middleware's SourceManager, a stand-in). */
    public SourceManager getSourceManager() {
        return sourceManager;
    }

    public int getNativeContext() {
    	return nativeContext;
    }
    
    public SourceControl getPicture() {
        return PictureImpl.getInstance();
    }

    public TvChannel getSystemSetting() {
        return SystemSettingImpl.getInstance();
    }

    /**
     * synchronized makes the lazy check-and-create atomic, so concurrent first callers share one
     * instance.
     */
    public synchronized static HitvManager getInstance() {
        if (instance == null) {
            instance = new HitvManager();
        }
        return instance;
    }

    public int invoke(int cmd1, String cmd2) {
        Parcel p = Parcel.obtain();
        Parcel r = Parcel.obtain();
        p.writeInt(cmd1);
        p.writeString(cmd2);
        // The reply parcel is recycled unread, so the caller sees only the int result.
        int res = invokeParcel(p, r);
        p.recycle();
        r.recycle();
        return res;
    }

    public final int invokeParcel(Parcel p, Parcel r) {
        return native_invoke(p, r);
    }

    public final int native_invoke(Parcel request, Parcel reply) {
        return HitvJni.native_invoke(request, reply);
    }

    private final void native_setup(Object weak_this) {
        nativeContext = HitvJni.native_setup(weak_this);
    }

    private final static void native_init() {
        HitvJni.native_init();
    }

    private static HitvManager instance;

    private final SourceManager sourceManager = new SourceManager();

    private SparseArray<List<HitvEventListener>> listeners;

    private class EventHandler extends Handler {
        public EventHandler(HitvManager hitvProxy, Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.e("HitvManager", "msg --- what :" + msg.what);
            // Listeners are looked up by msg.what, and an event code with no list is dropped.
            List<HitvEventListener> list = listeners.get(msg.what);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    // msg.obj is cast to Parcel, so a message must carry a Parcel or null there.
                    list.get(i).onEvent(msg.what, msg.arg1,
                            msg.arg2, (Parcel) msg.obj);
                }
            }
        }
    }
}
