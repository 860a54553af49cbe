/*
 * Picks a Board implementation for a board name and builds it by reflection. It first logs the
 * name and many Build fields, then looks up the trimmed name in BoardMap.map. Unknown names fall
 * back to the BoardMap.DEFAULT entry, and the mapped class is created through its no-argument
 * constructor.
 */
package com.evvato.winallplayer.multitime.poweronoff;

import android.os.Build;
import android.util.Log;

public class BoardFactory {

    public static Board getBoard(String board) {
        Log.i(BoardFactory.class.getSimpleName(),"主板:" + board+",产品型号"+ Build.PRODUCT+"\ncpu_abi: "+Build.CPU_ABI
                +"\ntags: "+Build.TAGS
                +"\nversion code base: "+1
                        +"\nmodel: "+Build.MODEL
                        +"\nsdk: "+Build.VERSION.SDK_INT
                        +"\nversion_release: "+Build.VERSION.RELEASE
                        +"\ndevice: "+Build.DEVICE
                        +"\ndisplay: "+Build.DISPLAY
                        +"\nbrand: "+Build.BRAND
                        +"\nboard: "+Build.BOARD
                        +"\nfingerprint: "+Build.FINGERPRINT
                        +"\nid: "+Build.ID
                        +"\nmanufacturer: "+Build.MANUFACTURER
                        +"\nuser: "+Build.USER
                        +"\n"
        );
        // A null name returns null, but only after the device details above have been logged.
        if ( board == null)
            return null;
        //如果匹配列表中未找到指定主板的信息，使用default默认
        if (!BoardMap.map.containsKey(board.trim()))
            board = BoardMap.DEFAULT;

        String className = BoardMap.map.get(board.trim());
        Board b = null;
        try {
            // Any exception from loading, constructing or casting the class is caught and logged,
            // and null is returned instead.
            b = (Board) Class.forName(className).newInstance();
            Log.i(BoardFactory.class.getSimpleName(), "实例化接口为" + className);
        } catch (Exception e) {
            Log.i(BoardFactory.class.getSimpleName(), "实例化接口失败,接口类名为" + className);
            e.printStackTrace();
        }
        return b;
    }

}
