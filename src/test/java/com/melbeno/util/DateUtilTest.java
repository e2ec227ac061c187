package com.melbeno.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class DateUtilTest {

	private static String ago(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - millis));
	}

	@Test
	public void howLongAgoTextGrowsFromMinutesToTheDate() throws Exception {
		assertEquals("刚刚", DateUtil.getTimeFormatText(ago(10_000)));
		assertEquals("5分钟前", DateUtil.getTimeFormatText(ago(5 * 60_000 + 10_000)));
		assertEquals("3小时前", DateUtil.getTimeFormatText(ago(3 * 3_600_000 + 60_000)));
		assertEquals("2天前", DateUtil.getTimeFormatText(ago(2 * 86_400_000L + 60_000)));
		assertEquals("2020-01-02", DateUtil.getTimeFormatText("2020-01-02 08:00:00"));
	}

	@Test
	public void aTimeTodayHasTodaysDate() throws Exception {
		// Menu3Activity tells whether a report is from today by comparing these two.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		assertEquals(DateUtil.formatDateToStr(), DateUtil.getDateByStr(now));
		assertNotEquals(DateUtil.formatDateToStr(), DateUtil.getDateByStr(ago(2 * 86_400_000L)));
		assertEquals("2024-03-05", DateUtil.formatDateToStr(DateUtil.getDateByStr("2024-03-05 23:59:59")));
	}

	@Test
	public void theSevenDaysEndToday() {
		String[] days = DateUtil.getTimeFormatText2();
		assertEquals(7, days.length);
		assertEquals(new SimpleDateFormat("MM-dd", Locale.US).format(new Date()), days[6]);
		assertEquals(DateUtil.getSevenDay().substring(5), days[0]);
	}
}
