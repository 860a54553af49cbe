/*
 * Reads a multi-period schedule from XML with an XmlPullParser and builds an MtInfo of groups and
 * items, turning each item's start text into a Date measured from the current clock. Tags and
 * attributes are matched against the name constants below. The root tag creates the MtInfo and its
 * lists, so it must come before any item or group tag. Each power or screen item is followed in
 * the list by copies shifted one repeat period back and one forward, while download items are
 * added alone. Start resolution depends on the repeat mode, and the day, week, month and year
 * parsers move a passed time into the next period.
 */
package com.evvato.winallplayer.multitime.dao;

import com.common.util.FileChecker;
import com.common.util.IntParser;
import com.evvato.winallplayer.multitime.entity.MtInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MultiTimeXmlParser {
	 public static final String TAG_NAME_ROOT="";
	 public static final String TAG_NAME_GROUP="";
	 public static final String TAG_NAME_POWER_OR_SCREEN="";
	 public static final String TAG_NAME_DOWNLOAD="";
	
	 public static final String ATTR_NAME_GID="";
	 public static final String ATTR_NAME_GNAME="";
	
	 public static final String ATTR_NAME_OPERATION="";
	 public static final String ATTR_NAME_REPEAT_MODE="";
	 public static final String ATTR_NAME_STARTDAY="";
	 public static final String ATTR_NAME_STARTDESCRIBE="";
	 public static final String ATTR_NAME_FLOATCONTROL="";

    private static void noUse(){
    }
	/**
	 * Returns null when FileChecker.isExistingFile rejects the path for the .xml suffix; otherwise
	 * parses a stream opened on the file.
	 */
	public static MtInfo parse(String xmlFilePath)throws IOException, XmlPullParserException{
		if(!FileChecker.isExistingFile(".xml", xmlFilePath)){
			return null;
		}
		File file=new File(xmlFilePath);
		return parse(new FileInputStream(file));
	}





	/**
	 * A null array gives null rather than an exception.
	 */
	public static MtInfo parse(byte [] data) throws IOException, XmlPullParserException{
		if(data==null){
			return null;
		}
		return parse(new ByteArrayInputStream(data));
	}

	/**
	 * Returns null for a non-repeating item; otherwise moves the copy's start back one period.
	 * Example: a weekly start of Monday 10:00 gives a copy at the previous Monday 10:00. A
	 * repeating item must have a non-null start. Date setters normalise out-of-range values, so a
	 * day of month of 0 rolls back to the last day of the previous month.
	 */
	private static MtInfo.MtItem findLastItemIfRepeat(MtInfo.MtItem item) {
		if(item.repeatMode==MtInfo.REPEAT_MODE_NO_REPEAT){
			return null;
		}
		MtInfo.MtItem lastItem=item.copy();
		switch (lastItem.repeatMode){
			case MtInfo.REPEAT_MODE_DAY:lastItem.start.setDate(lastItem.start.getDate()-1);
				break;
			case MtInfo.REPEAT_MODE_WEEK:lastItem.start.setDate(lastItem.start.getDate()-7);
				break;
			case MtInfo.REPEAT_MODE_MONTH:lastItem.start.setMonth(lastItem.start.getMonth()-1);
				break;
			case MtInfo.REPEAT_MODE_YEAR:lastItem.start.setYear(lastItem.start.getYear()-1);
				break;
		}
		return lastItem;
	}

	/**
	 * Works like findLastItemIfRepeat but moves the copy forward one period; for example, a daily
	 * start of tomorrow 08:00 gives a copy at 08:00 on the day after.
	 */
	private static MtInfo.MtItem findNextItemIfRepeat(MtInfo.MtItem item) {
		if(item.repeatMode==MtInfo.REPEAT_MODE_NO_REPEAT){
			return null;
		}
		MtInfo.MtItem nextItem=item.copy();

		switch (nextItem.repeatMode){
			case MtInfo.REPEAT_MODE_DAY:nextItem.start.setDate(nextItem.start.getDate()+1);
				break;
			case MtInfo.REPEAT_MODE_WEEK:nextItem.start.setDate(nextItem.start.getDate()+7);
				break;
			case MtInfo.REPEAT_MODE_MONTH:nextItem.start.setMonth(nextItem.start.getMonth()+1);
				break;
			case MtInfo.REPEAT_MODE_YEAR:nextItem.start.setYear(nextItem.start.getYear()+1);
				break;
		}
		return nextItem;
	}

	/**
	 * Returns null when the document has no root tag. Each START_TAG is handled by its name and
	 * other events are skipped; next() advances the parser until END_DOCUMENT.
	 */
	public static MtInfo parse(InputStream inStream) throws IOException, XmlPullParserException{
		//创建一个xml解析的工厂  
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();  
        //获得xml解析类的引用  
        XmlPullParser parser = factory.newPullParser();  
        MtInfo mtInfo=null;
        MtInfo.MtItem item=null;
        MtInfo.Group group=null;
              
            //parser.next()的值 
            int eventType = 0;
            
            parser.setInput(inStream, "");
            eventType = parser.getEventType();  
            while (eventType != XmlPullParser.END_DOCUMENT) {
            	
            	//第一个类型是XmlPullParser.START_DOCUMENT，触发这个类型，不要保存参数，直接找下一个就行
                switch (eventType) {  
                case XmlPullParser.START_DOCUMENT: 
                    break;  
                case XmlPullParser.START_TAG: //TAG的开始，判断是属于哪个层次的TAG
                	if(TAG_NAME_ROOT.equals(parser.getName())){
                		mtInfo=new MtInfo();
                    	mtInfo.groups=new ArrayList<MtInfo.Group>();
                    	mtInfo.items=new ArrayList<MtInfo.MtItem>();
                	}else if(TAG_NAME_POWER_OR_SCREEN.equals(parser.getName())){
                		item=mtInfo.new MtItem();
                		int attributeCount=parser.getAttributeCount();
                		for(int i=0;i<attributeCount;i++){
                			String attributeName=parser.getAttributeName(i);
                			setItemAttribute(item, attributeName, parser.getAttributeValue(i));                			
                		}
                		mtInfo.items.add(item);

						// The items list holds the parsed item, then its previous occurrence, then
						// its next one; a non-repeating item adds neither copy.
						MtInfo.MtItem lastItemIfRepeat = findLastItemIfRepeat(item);
						if(lastItemIfRepeat!=null){
							mtInfo.items.add(lastItemIfRepeat);
						}
						MtInfo.MtItem nextItemIfRepeat = findNextItemIfRepeat(item);
						if(nextItemIfRepeat!=null){
							mtInfo.items.add(nextItemIfRepeat);
						}
                	}else if(TAG_NAME_DOWNLOAD.equals(parser.getName())){               		
                		item=mtInfo.new MtItem();
                		int attributeCount=parser.getAttributeCount();
                		for(int i=0;i<attributeCount;i++){
                			String attributeName=parser.getAttributeName(i);
                			setItemAttribute(item, attributeName, parser.getAttributeValue(i));
                		}
                		mtInfo.items.add(item);
                	}else if(TAG_NAME_GROUP.equals(parser.getName())){
                		// The group id is parsed as a number and the name kept as text; other
                		// attributes are ignored.
                		group=mtInfo.new Group();
                		int attributeCount=parser.getAttributeCount();
                		for(int i=0;i<attributeCount;i++){
                			String attributeName=parser.getAttributeName(i);
                			if(ATTR_NAME_GID.equals(attributeName)){
                				group.id=IntParser.parseNumber(parser.getAttributeValue(i));
                			}else if(ATTR_NAME_GNAME.equals(attributeName)){
                				group.name=parser.getAttributeValue(i);
                			}
                		}
                		mtInfo.groups.add(group);
                	}
                	break;  
                case XmlPullParser.END_TAG:  
                    break;  
                }  

                eventType = parser.next();  
            }                
        
		return mtInfo;
	}

    /**
     * Takes a zero-based month and a target day and returns the zero-based month to move to. That
     * is the next month if it has that day, otherwise the month after. Example: month 2 with day
     * 31 gives 4, because month 3 has only 30 days. Month 0 uses the leap-year test to choose 1 or
     * 2. Month 11 gives 0, and the caller adds the year. Out-of-range months come back unchanged.
     */
    public static int getNextMonth(int month,int date){
        switch (month){
            case 0: return isLeapYear(new Date().getYear()) ?(date<30?1:2) : (date<29?1:2);
            case 1:
            case 3:
            case 5:
            case 6:
            case 8:
            case 10: return month+1;
            case 2: return date<31?3:4;
            case 7: return date<31?8:9;
            case 9: return date<31?10:11;
            case 4:  return date<31?5:6;
            case 11: return 0;
            default: return  month;
        }
    }

    /**
     * Gregorian rule: a year is leap if it is divisible by 400, or by 4 but not by 100.
     */
    public static boolean isLeapYear(int year){
        if(year%400==0){
            return true;
        }
        return year%100!=0 && year%4==0;
    }


	
	/**
	 * The start is recomputed after every attribute, so it ends up reflecting the final repeat
	 * mode and description whatever order they appear in. An attribute with an unmatched name
	 * changes nothing but still triggers the recomputation.
	 */
	private static void setItemAttribute(MtInfo.MtItem item, String attributeName,String attributeValue) {
		if(ATTR_NAME_OPERATION.equals(attributeName)){
			item.operation=IntParser.parseNumber(attributeValue);
		}else if(ATTR_NAME_REPEAT_MODE.equals(attributeName)){
			item.repeatMode=IntParser.parseNumber(attributeValue);
		}else if(ATTR_NAME_STARTDAY.equals(attributeName)){
			item.startDay=attributeValue;
		}else if(ATTR_NAME_STARTDESCRIBE.equals(attributeName)){
			item.startDescribe=attributeValue;
		}else if(ATTR_NAME_FLOATCONTROL.equals(attributeName)){
			item.floatControl=IntParser.parseNumber(attributeValue);
		}
		setItemStart(item);
	}


	/**
	 * With no description the start is left untouched. An unrecognised repeat mode keeps any
	 * earlier start. The listed modes replace it, with null when their parser rejects the text.
	 */
	private static void setItemStart(MtInfo.MtItem item) {
		String startDescribe=item.startDescribe;
		if(startDescribe==null){
			return ;
		}
		Date start=null;
		switch (item.repeatMode) {
		case MtInfo.REPEAT_MODE_NO_REPEAT:
			start=parseDateNoRepeat(startDescribe);
			break;
		case MtInfo.REPEAT_MODE_DAY:
			start=parseDateDayRepeat(startDescribe);
			break;
		case MtInfo.REPEAT_MODE_WEEK:
			start=parseDateWeekRepeat(startDescribe);
			break;
		case MtInfo.REPEAT_MODE_MONTH:
			start=parseDateMonthRepeat(startDescribe);
			break;
		case MtInfo.REPEAT_MODE_YEAR:
			start=parseDateYearRepeat(startDescribe);
			break;
		default:
			return;
		}
		item.start =start;
	}


	/**
	 * Splits on colons only; callers check the number of parts.
	 */
	public static String[] timeToArray(String timeStr){  
        return timeStr.split(":");
    }   
	/**
	 * Expects hours, minutes and seconds; any text without exactly three parts gives null. The
	 * time is set on today's date and moved to tomorrow if it is not strictly later than now. At
	 * 15:00, 08:30:00 becomes tomorrow 08:30. The current clock's milliseconds are kept.
	 */
	private static  Date parseDateDayRepeat(String timeStr) {
		SimpleDateFormat sdf=new SimpleDateFormat("");
		Date now=new Date(System.currentTimeMillis());
		String[] timeArray=timeToArray(timeStr);
		if(timeArray.length!=3){
			return null;
		}
		int hours=IntParser.parseNumber(timeArray[0]); 
		int mins=IntParser.parseNumber(timeArray[1]);  
		int secs=IntParser.parseNumber(timeArray[2]);  
		Date date=new Date(System.currentTimeMillis());
		date.setHours(hours);
		date.setMinutes(mins);
		date.setSeconds(secs);
		
		if(date.compareTo(now)<=0){
			date.setDate(date.getDate()+1);
		}
		return date;
	}
	/**
	 * Expects a day of month from 1 to 31, a space, then a three-part time. Example: on March 20,
	 * 10 08:00:00 takes the last branch, sets day 10 and month getNextMonth(2, 10) = 3, giving
	 * April 10.
	 */
	public static  Date parseDateMonthRepeat(String startDescribe) {
		String[] descArr=startDescribe.split(" ");
		if(descArr.length != 2){
			return null;
		}
		int itemDate=IntParser.parseNumber(descArr[0]);
		if(itemDate<1||itemDate>31){
			return null;
		}
		Date now=new Date(System.currentTimeMillis());
		int month =now.getMonth();
        int nextMonth = getNextMonth(month,itemDate);
		String timeStr=descArr[1];
		String[] timeArray=timeToArray(timeStr);
		if(timeArray.length!=3){
			return null;
		}
		int hours=IntParser.parseNumber(timeArray[0]); 
		int mins=IntParser.parseNumber(timeArray[1]);  
		int secs=IntParser.parseNumber(timeArray[2]);  
		
		int currDate=now.getDate();  
		Date date=new Date(System.currentTimeMillis());
		date.setHours(hours);
		date.setMinutes(mins);
		date.setSeconds(secs);
		boolean shouldDoNext=false;
		// When the day is still ahead this month, the date moves forward by the difference in days
		// and the month stays the same.
		if(currDate<itemDate){  
			date.setDate(date.getDate()+(itemDate-currDate));
		}else if(currDate==itemDate){
			if(date.compareTo(now)>0){
				return date;
			}else{
				shouldDoNext=true;
				date.setMonth(nextMonth);
			}
		}else{ 
			shouldDoNext=true;
			date.setDate(itemDate);
			date.setMonth(nextMonth);
		} 
		
		// December rolls over into the next year
		if(shouldDoNext&&month==11){
			date.setYear(date.getYear()+1);
		}
		return date;
	}
	/**
	 * Expects a weekday from 0 to 6 in Date.getDay numbering, where 0 is Sunday, then a three-part
	 * time. Example: on a Friday (5), 1 10:00:00 moves 7 - (5 - 1) = 3 days ahead to Monday. On
	 * the same weekday the date moves a week on once today's time has passed.
	 */
	public static  Date parseDateWeekRepeat(String startDescribe) {
		String[] descArr=startDescribe.split(" ");
		if(descArr.length!=2) return null;
		int itemDate=IntParser.parseNumber(descArr[0]);
		if(itemDate<0||itemDate>6) return null;
		String timeStr=descArr[1];
		String[] timeArray=timeToArray(timeStr);  
		if(timeArray.length!=3){
			return null;
		}
		int hours=IntParser.parseNumber(timeArray[0]); 
		int mins=IntParser.parseNumber(timeArray[1]);  
		int secs=IntParser.parseNumber(timeArray[2]);  
		Date now=new Date(System.currentTimeMillis());
		int currDate=now.getDay();
		Date date=new Date(System.currentTimeMillis());
		date.setHours(hours);
		date.setMinutes(mins);
		date.setSeconds(secs);
		if(currDate<itemDate){  
			date.setDate(date.getDate()+(itemDate-currDate));
		}else if(currDate==itemDate){
			if(date.compareTo(now)>0){
				return date;
			}else{
				date.setDate(date.getDate()+7);
			}
		}else{ 
			date.setDate(date.getDate()+7-(currDate-itemDate));
		} 
		return date;
	}
	
	/**
	 * Expects a one-based month and a day joined by a hyphen, a space, then a three-part time. A
	 * time not strictly after now moves to the next year; on June 2, 03-15 09:00:00 gives March 15
	 * of next year.
	 */
	public static  Date parseDateYearRepeat(String startDescribe) {
		SimpleDateFormat sdf=new SimpleDateFormat("");
		Date now=new Date(System.currentTimeMillis());
		String[] descArr=startDescribe.split(" ");
		if(descArr.length!=2) return null;
		String[] dateArr=descArr[0].split("-");
		if(dateArr.length!=2) return null;
		int itemMonth=IntParser.parseNumber(dateArr[0]);
		int itemDate=IntParser.parseNumber(dateArr[1]);
		String timeStr=descArr[1];
		String[] timeArray=timeToArray(timeStr);  
		if(timeArray.length!=3){
			return null;
		}
		int hours=IntParser.parseNumber(timeArray[0]); 
		int mins=IntParser.parseNumber(timeArray[1]);  
		int secs=IntParser.parseNumber(timeArray[2]);  
		Date date=new Date(System.currentTimeMillis());
		date.setYear(now.getYear());
		date.setDate(1); // so that today's day cannot roll the month over
		date.setMonth(itemMonth-1);
		date.setDate(itemDate);
		date.setHours(hours);
		date.setMinutes(mins);
		date.setSeconds(secs);
		if(date.compareTo(now)>0){
			return date;
		}else{
			date.setYear(date.getYear()+1);
		} 
		return date;
	}
	
	/**
	 * This is the only mode with a full date pattern, year-month-day then hours, minutes and
	 * seconds. Text that fails to parse prints a stack trace and gives null.
	 */
	private static  Date parseDateNoRepeat(String startDescribe) {
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date itemDate=null;
		try {
			itemDate = sdf.parse(startDescribe);
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		return itemDate;
	}
	
	


}
