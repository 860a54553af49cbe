/*
 * Keeps one small overlay window that holds a single button. onCreate adds the window once. Each
 * start command then either sizes it to wrap content with the R.drawable.xe background, or shrinks
 * it to 1×1 with a transparent background. The window therefore stays attached and is only hidden
 * and shown. Dragging the button moves the window with the finger. onDestroy detaches the window.
 */
package com.example.monitor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

public class NoNetWorkService extends Service {
    /**
     * These fields are set in addFloatingIcon() from onCreate(). onStartCommand relies on them
     * being non-null, which holds because a service always gets onCreate before its first
     * onStartCommand.
     */
    LinearLayout floatLayout;
    Button iconButton;
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;

    @Override
    public void onCreate() {
        super.onCreate();
        addFloatingIcon();
    }

    private void addFloatingIcon() {
        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Log.i("NoNetWorkService", "mWindowManager--->" + windowManager);
        // From API 26, overlay windows must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_PHONE. Both need the overlay grant that LauncherActivity checks with
        // canDrawOverlays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            //设置window type
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else {
            //设置window type
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        //设置图片格式，效果为背景透明
        layoutParams.format = PixelFormat.RGBA_8888;
        //设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        //调整悬浮窗显示的停靠位置为左侧置顶
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        //以屏幕左上角为原点，设置x、y初始值
        layoutParams.x = 0;
        layoutParams.y = 0;
        //设置悬浮窗口长宽数据
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The view is inflated with a null root, so the size comes from the window params set
        // above rather than from the XML root.
        LayoutInflater inflater = LayoutInflater.from(getApplication());
        //获取浮动窗口视图所在布局
        floatLayout = (LinearLayout) inflater.inflate(R.layout.float_layout, null);
        //添加floatLayout
        windowManager.addView(floatLayout, layoutParams);
        iconButton = (Button) floatLayout.findViewById(R.id.float_id);
        // Measuring with UNSPECIFIED fills getMeasuredWidth/Height before the first layout pass,
        // and the touch handler uses these to centre the button.
        floatLayout.measure( View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        Log.i("NoNetWorkService", "Width/2--->" + iconButton.getMeasuredWidth() / 2);
        Log.i("NoNetWorkService", "Height/2--->" + iconButton.getMeasuredHeight() / 2);
        //浮动窗口按钮
        iconButton.setOnTouchListener(new View.OnTouchListener() {
            // Each touch event moves the window so the button's centre sits under the finger,
            // raised a further 25 px. For example, a touch at raw (500, 300) on an 80×40 button
            // gives x = 500 - 40 = 460 and y = 300 - 20 - 25 = 255. Returning false lets the
            // button run its own touch handling as well.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //获取相对屏幕的坐标，即以屏幕左上角为原点
                layoutParams.x = (int) event.getRawX() - iconButton.getMeasuredWidth() / 2;
                Log.i("NoNetWorkService", "RawX" + event.getRawX());
                Log.i("NoNetWorkService", "X" + event.getX());
                layoutParams.y = (int) event.getRawY() - iconButton.getMeasuredHeight() / 2 - 25  ;
                Log.i("NoNetWorkService", "RawY" + event.getRawY());
                Log.i("NoNetWorkService", "Y" + event.getY());
                windowManager.updateViewLayout(floatLayout, layoutParams);//刷新显示
                return false;
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the extra is missing, or a restart brings no intent, it is treated as hide.
        boolean isShow = intent != null && intent.getBooleanExtra("isShow", false);
        Log.i("NoNetWorkService", "是否显示断网图标:" + isShow);
        if (isShow) {
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowManager.updateViewLayout(floatLayout, layoutParams);//刷新显示
            iconButton.setBackgroundResource(R.drawable.xe);
        } else {
            // Shrinking to 1×1 instead of calling removeView keeps the window attached, so the
            // next show needs only updateViewLayout.
            layoutParams.width = 1;
            layoutParams.height = 1;
            windowManager.updateViewLayout(floatLayout, layoutParams);
            iconButton.setBackgroundColor(Color.parseColor("#00000000"));
        }
        // The default Service return is sticky. A restart can therefore deliver a null intent,
        // which the check above treats as hide.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The window is removed only when floatLayout was inflated in addFloatingIcon().
        if (floatLayout != null) {
            windowManager.removeView(floatLayout);
        }
    }
}
