/*
 * Holds timed-task data: integer codes for repeat modes and device operations, a list of scheduled
 * items, and a list of id and name groups. Items and groups are inner classes, so each instance is
 * tied to an enclosing MtInfo.
 */
package com.evvato.winallplayer.multitime.entity;

import java.util.ArrayList;
import java.util.Date;

public class MtInfo {
	public static final int REPEAT_MODE_NO_REPEAT = 0; 
    public static final int REPEAT_MODE_DAY = 1; 
    public static final int REPEAT_MODE_WEEK = 2; 
    public static final int REPEAT_MODE_MONTH = 3; 
    public static final int REPEAT_MODE_YEAR = 4; 
	
	public static final int OPERATION_POWER_ON = 0; 
    public static final int OPERATION_POWER_OFF = 1;
    public static final int OPERATION_SCREEN_ON = 2; 
    public static final int OPERATION_SCREEN_OFF = 3; 
    public static final int OPERATION_DOWNLOAD_ENABLE = 4; 
    public static final int OPERATION_DOWNLOAD_DISABLE = 5; 
    public static final int OPERATION_SOUND_ENABLE = 6; 
    public static final int OPERATION_SOUND_DISABLE = 7;
    
    
   /**
    * Non-static inner class, so creating one needs an MtInfo instance, and copy binds the new item
    * to the same enclosing MtInfo.
    */
   public class MtItem{
        public int operation; //开关机或开关显示器等 
        public int repeatMode;  //重复模式
        public Date start;   //开始时间
        public long floatControl;
        public String startDay;
        public String startDescribe;
        
       /**
        * Deep copy. start must be non-null or getTime throws, and a null startDay or startDescribe
        * becomes the four-letter text "null" in the copy.
        */
       public MtItem copy(){
        	MtItem item = new MtItem();
        	item.operation = new Integer(operation);
        	item.repeatMode = new Integer(repeatMode);
        	item.start = new Date(start.getTime());
        	item.startDay = startDay == null ? new String("null") : new String(startDay);
        	item.startDescribe = startDescribe == null ? new String("null") : new String(startDescribe);
        	item.floatControl = new Long(floatControl);
        	return item;
        }
    };
    public ArrayList<MtItem> items;
    
    public class Group{
    	public int id;
    	public String name;
    }
    public ArrayList<Group> groups;
}
