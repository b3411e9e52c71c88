package com.garvirio.android.util;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EndTime {

	/**
	 * Returns the milliseconds from now until endTime, or 0 if either date cannot be parsed.
	 */
	public static long getTime(String endTime) {
		long diff = 0;
		DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The current instant is formatted as Los Angeles wall-clock time and then re-parsed in
		// the device zone like endTime, so both sides are read as Los Angeles local times.
		TimeZone timeZone = TimeZone.getTimeZone("America/Los_Angeles");
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss ", Locale.US);
		dateFormat.setTimeZone(timeZone);

		Date date = new Date(System.currentTimeMillis());
		String nowTiem = dateFormat.format(date);
		// StrToDate's pattern has no trailing space; parse stops after the seconds field, so the
		// extra space is ignored.
		date = StrToDate(nowTiem);

		// A null from StrToDate makes date.getTime() throw; the exception is caught and 0 is
		// returned.
		try {
			Date endDate = df1.parse(endTime);
			diff = endDate.getTime() - date.getTime();

		} catch (Exception e) {

		}
		return diff;
	}

	/*
	 * 一位数字前补零
	 */
	private static String timeStrFormat(String timeStr) {
		// Only single-character strings are padded, e.g. "7" becomes "07"; longer strings pass
		// through unchanged.
		switch (timeStr.length()) {
		case 1:
			timeStr = "0" + timeStr;
			break;
		}
		return timeStr;
	}

	/*
	 * 将字符串转位日期类型
	 */
	public static Date StrToDate(String str) {

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = format.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/*
	 * 转换为形式 的输出倒计时
	 */
	public static String getShowTime(long millis) {
		// Input is in milliseconds. For example, 90061000 ms gives "1 day 01:01:01", and 200000000
		// ms gives "2 days 07:33:20".
		long day = millis / 1000 / 3600 / 24;
		long hour = (millis / 1000 - day * 24 * 3600) / 3600;
		long minute = (millis / 1000 - day * 24 * 3600 - hour * 3600) / 60;
		long second = millis/1000 - day * 24 * 3600 - hour * 3600 - minute * 60;
		String timeStr_day = Long.toString(day);
		String timeStr_hour = Long.toString(hour);
		String timeStr_minute = Long.toString(minute);
		String timeStr_second = Long.toString(second);
		timeStr_hour = timeStrFormat(timeStr_hour);
		timeStr_minute = timeStrFormat(timeStr_minute);
		timeStr_second = timeStrFormat(timeStr_second);
		String time = "";

		if (day == 0) {
			time = timeStr_hour + ":" + timeStr_minute + ":" + timeStr_second;
		} else if (day == 1) {
			time = "1 day" + " " + timeStr_hour + ":" + timeStr_minute + ":"
					+ timeStr_second;
		} else {
			time = timeStr_day + " days" + " " + timeStr_hour + ":"
					+ timeStr_minute + ":" + timeStr_second;
		}
		return time;
	}
	
	/**
	 * This is an inner class, so it needs an enclosing instance: new EndTime().new
	 * MyHandler(bean).
	 */
	public class MyHandler extends Handler{
        /**
         * A weak reference keeps pending messages from holding the bean and its TextView alive.
         * Once the bean is collected, ticks are ignored and the chain ends.
         */
        private WeakReference<CountdownBean> countdownbean;
        public MyHandler(CountdownBean bean) {
            this.countdownbean = new WeakReference<EndTime.CountdownBean>(bean);
        }
 
        @Override
        public void handleMessage(Message msg) {
        	CountdownBean bean = countdownbean.get();
        	if(bean!=null){
        		switch (msg.what) {
        		case 1:
        			long millis =   bean.getMillis();
        			boolean isContinue = false;
        			// Under a second left, the countdown shows zero and stops; otherwise it
        			// subtracts 1000 ms, redraws and reschedules.
        			if( millis < 1000){
        				millis = 0;
        				bean.setMillis(millis);
        				bean.getTimeTv().setText(getShowTime( millis));
        				isContinue = false;
        			} else {
        				millis = millis - 1000;
        				bean.setMillis(millis);
        				isContinue = true;
        				bean.getTimeTv().setText(getShowTime( millis));
        			}
        			if(isContinue){
        				//再次发送倒计时消息
        				sendMessageDelayed(obtainMessage(1), 1000);
        			}
        			break;
        		}
        	}
        	super.handleMessage(msg);
        }
    }
	
	/**
	 * Inner class, so it is created through an EndTime instance. Both fields must be set before
	 * the first tick, because getMillis() is unboxed and timeTv is dereferenced.
	 */
	public class CountdownBean{
		Long millis;
		TextView timeTv;
		public Long getMillis() {
			return millis;
		}
		public void setMillis(Long millis) {
			this.millis = millis;
		}
		public TextView getTimeTv() {
			return timeTv;
		}
		public void setTimeTv(TextView timeTv) {
			this.timeTv = timeTv;
		}
	}
}
