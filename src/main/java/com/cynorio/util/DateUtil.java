/*
 * Parses and formats date-time strings, mostly in the yyyy-MM-dd HH:mm:ss layout, and turns them
 * into short display labels measured against the device clock at the moment of each call. Most
 * methods parse with the static SimpleDateFormat fields shared across the class. They then pick an
 * output format or a fixed label by comparing the year, the day key, or the gap in seconds against
 * the ONE_* constants. On a ParseException many methods print the trace and return a per-method
 * default (empty string, null, false, true or an unknown-time label), while getGapCount rethrows.
 * secToTime and unitFormat format durations and use no dates.
 */
package com.cynorio.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class DateUtil {
	private static String datetimePattern = "yyyy-MM-dd HH:mm:ss";
	private static String datePattern = "yyyy-MM-dd";
	private static String monthDayPattern = "MM-dd";
	private static String timePattern = "HH:mm";
	private static String compactDatePattern = "yyyyMMdd";
	private static String monthDayTimePattern = "MM-dd HH:mm";
	private static String yearPattern = "yyyy";
	private static String monthDotDayPattern = "MM.dd";
	private static String dottedDatePattern = "yyyy.MM.dd";
	/**
	 * Each formatter is built once at class load from the pattern field above with no explicit
	 * locale, so it follows the default locale and time zone; the static methods below reuse these
	 * same instances.
	 */
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			datetimePattern);
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			datePattern);
	private static SimpleDateFormat monthDayFormat = new SimpleDateFormat(
			monthDayPattern);
	private static SimpleDateFormat timeFormat = new SimpleDateFormat(
			timePattern);
	private static SimpleDateFormat compactDateFormat = new SimpleDateFormat(
			compactDatePattern);
	private static SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat(
			monthDayTimePattern);
	private static SimpleDateFormat yearFormat = new SimpleDateFormat(
			yearPattern);
	private static SimpleDateFormat monthDotDayFormat = new SimpleDateFormat(
			monthDotDayPattern);
	private static SimpleDateFormat dottedDateFormat = new SimpleDateFormat(
			dottedDatePattern);

	/**
	 * Gaps are compared in seconds; ONE_MONTH is a fixed 30 days (2,592,000 s) and ONE_YEAR is
	 * twelve of those, 360 days or 31,104,000 s, which still fits in an int.
	 */
	private static final int ONE_DAY = 86400;
	private static final int ONE_WEEK = ONE_DAY * 7;
	private static final int ONE_MONTH = ONE_DAY * 30;
	private static final int ONE_YEAR = ONE_MONTH * 12;
	private static final int ONE_HOUR = 3600;

	/**
	 * 判断当前时间是否不早于给定的"yyyy-MM-dd HH:mm:ss"格式时间
	 *
	 * @param str
	 *            日期时间字符串
	 * @return 当前时间不早于给定时间返回true, 解析失败返回false
	 */
	public static boolean compareTime(String str) {
		Date nowDate = new Date();
		// A new formatter is created per call; the comparison is in epoch milliseconds, so a time
		// equal to now still returns true and an unparseable string returns false.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date compareDate = sdf.parse(str);
			long nowTime = nowDate.getTime();
			long compTime = compareDate.getTime();

			if (nowTime >= compTime)
				return true;

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static String stampToDate(String s) {
		String res = "";
		// 将日期时间字符串转为时分
		try {
			// Parses the full date-time with the shared formatter and keeps only hours and
			// minutes, so input ending in 14:05:30 gives 14:05; on parse failure the empty string
			// set above is returned.
			res = timeFormat.format(Date(dateTimeFormat.parse(s)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return res;
	}

	public static Long farmatTime(String s) {
		Date d = null;
		try {
			// Parses with a fresh formatter and returns epoch milliseconds; getNewShortTime
			// divides this by 1000 to get whole seconds.
			d = Date(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d.getTime();
	}

	/**
	 * 当前日期转成字符串
	 *
	 * @return
	 */
	public static String getDate() {
		// getSendTime falls back to this value when the server time is empty or does not parse.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		Date currentTime = new Date();
		return format.format(currentTime);
	}

	/**
	 * 深度复制Date对象
	 *
	 * @param date
	 * @return
	 */
	public static Date Date(Date date) {
		// date must be non-null; the result shares only the millisecond value, so the parse
		// helpers return an instance independent of the one the parser produced.
		return new Date(date.getTime());
	}

	/**
	 * 字符串时间转时间戳
	 *
	 * @param t
	 * @return
	 */
	public static Long formatTime(String t) {
		Date d = null;
		try {
			// Same parse as farmatTime; getBroadcastTime and getContactTime take their
			// second-level gaps from this result.
			d = Date(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d.getTime();
	}

	/**
	 * 求两个日期相差的天数
	 *
	 * @param firstDate
	 *            起始日期
	 * @param secondDate
	 *            结束日期
	 * @return int
	 */
	public static int getGapCount(String firstDate, String secondDate) {
		Calendar fromCalendar = Calendar.getInstance();
		Calendar toCalendar = Calendar.getInstance();
		try {
			fromCalendar.setTime(dateTimeFormat.parse(firstDate));
			// Both calendars are cut to midnight before subtracting, so only the calendar day
			// counts: 23:59:59 on one day to 00:00:01 the next gives 1, and a second date earlier
			// than the first gives a negative count.
			fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
			fromCalendar.set(Calendar.MINUTE, 0);
			fromCalendar.set(Calendar.SECOND, 0);
			fromCalendar.set(Calendar.MILLISECOND, 0);

			toCalendar.setTime(dateTimeFormat.parse(secondDate));
			toCalendar.set(Calendar.HOUR_OF_DAY, 0);
			toCalendar.set(Calendar.MINUTE, 0);
			toCalendar.set(Calendar.SECOND, 0);
			toCalendar.set(Calendar.MILLISECOND, 0);
		} catch (ParseException e) {
			// Unlike most methods here, a bad string reaches the caller as an
			// IllegalArgumentException wrapping the ParseException.
			throw new IllegalArgumentException(e);
		}
		// Integer division by 86,400,000 ms truncates toward zero.
		return (int) ((toCalendar.getTime().getTime() - fromCalendar.getTime()
				.getTime()) / (1000 * 60 * 60 * 24));
	}

	/**
	 * 转换为简短的相对时间显示
	 *
	 * @param strTime
	 * @return
	 */
	public static String getNewShortTime(String strTime) {
		// Different year gives the yyyy-MM-dd part of the input. Same year but another day gives
		// MM-dd. Same day gives a bucketed "ago" label for gaps up to two hours, otherwise HH:mm.
		// A string that does not parse as yyyy-MM-dd HH:mm:ss is returned as it is.
		String oldStrTime = strTime;
		String newStrTime = "";
		if (strTime == null || strTime.trim().equals("")) {
			return newStrTime;
		} else {
			Date nowDate = new Date();
			String todate = dateTimeFormat.format(nowDate);
			Date d0 = null;

			try {
				// The parse both validates the string and yields d0 for the MM-dd and HH:mm
				// outputs.
				d0 = dateTimeFormat.parse(strTime);
			} catch (Exception e) {
				e.printStackTrace();
				return oldStrTime;
			}

			// Year, month and day are read from fixed character positions, which assumes the
			// zero-padded yyyy-MM-dd layout at the start of the string.
			int realYear = Integer.valueOf(strTime.substring(0, 4));
			int realMonth = Integer.valueOf(strTime.substring(5, 7));
			int realDay = Integer.valueOf(strTime.substring(8, 10));

			int currentYear = Integer.valueOf(todate.substring(0, 4));
			int currentMonth = Integer.valueOf(todate.substring(5, 7));
			int currentDay = Integer.valueOf(todate.substring(8, 10));

			// The gap is now minus the input in whole seconds, so it is positive for past times; a
			// later time on the same day gives a negative gap and ends in the final bucket.
			int gapSeconds = (int) (farmatTime(todate) / 1000 - farmatTime(strTime) / 1000);

			if (currentYear != realYear) {
				// Keeps everything before the first space, the yyyy-MM-dd part.
				String[] sarr = strTime.split(" ");
				newStrTime = sarr[0];

			} else {
				if (currentMonth != realMonth || currentDay != realDay) {
					newStrTime = monthDayFormat.format(d0);
				} else {
					// Each bucket is exclusive at its lower bound: a gap of 1,500 s passes the
					// 1200 test and gets the 20-minute label, and exactly 1800 s also gets the
					// 20-minute label.
					if (gapSeconds <= 2 * ONE_HOUR) {
						if (gapSeconds > ONE_HOUR) {
							newStrTime = "1个小时前";
						} else if (gapSeconds > 1800) {
							newStrTime = "30分钟前";
						} else if (gapSeconds > 1200) {
							newStrTime = "20分钟前";
						} else if (gapSeconds > 600) {
							newStrTime = "10分钟前";
						} else if (gapSeconds > 300) {
							newStrTime = "5分钟前";
						} else if (gapSeconds > 180) {
							newStrTime = "3分钟前";
						} else if (gapSeconds > 120) {
							newStrTime = "2分钟前";
						} else if (gapSeconds > 60) {
							newStrTime = "1分钟前";
						} else if (gapSeconds <= 60) {
							newStrTime = "刚刚";
						}
					} else {
						// Same day but more than two hours earlier shows only HH:mm.
						newStrTime = timeFormat.format(d0);
					}
				}
			}
			if (newStrTime == null) {
				newStrTime = oldStrTime;
			}
			return newStrTime;
		}
	}

	/**
	 * 计算两个时间之间的时间差 如果两个时间的间隔大于minutes则返回结束时间的格式化字符串
	 *
	 * @param startTime
	 *            一个时间点, 格式: yyyy-MM-dd HH:mm:ss
	 * @param endTime
	 *            一个时间点, 格式: yyyy-MM-dd HH:mm:ss
	 * @param minutes
	 *            间隔 单位分钟
	 * @return 结束时间的显示字符串, 间隔不足或无法解析时返回null
	 */
	public static String twoDateDistance(String startTime, String endTime,
			int minutes) {
		// 间隔
		String interval = null;
		// 当前时间
		String current = compactDateFormat.format(new Date());
		// An empty start or end returns null before any parsing; a parse failure below also leaves
		// null.
		if (StringUtil.isEmpty(startTime) || StringUtil.isEmpty(endTime)) {
			return interval;
		}
		try {
			Date fromTime = dateTimeFormat.parse(startTime);
			Date toTime = dateTimeFormat.parse(endTime);
			String start = compactDateFormat.format(fromTime);
			String end = compactDateFormat.format(toTime);
			// Days are compared as yyyyMMdd keys against today's key.
			if (end.equals(current)) {
				if (start.equals(current)) {
					// Whole minutes are truncated, so with minutes = 5 a gap of 5 min 59 s gives
					// 5, which is not greater, and the result stays null.
					long between_minutes = (toTime.getTime() - fromTime
							.getTime()) / (60000);
					if (between_minutes > minutes) {
						interval = timeFormat.format(toTime);
					}
				} else {
					// An end time today after a start on another day is always shown as HH:mm.
					interval = timeFormat.format(toTime);
				}
			} else {
				// When the end is not today, same-day pairs are shown as MM-dd HH:mm only when the
				// gap exceeds minutes, and pairs on different days always are.
				if (start.equals(end)) {
					long between_minutes = (toTime.getTime() - fromTime
							.getTime()) / (60000);
					if (between_minutes > minutes) {
						interval = monthDayTimeFormat.format(toTime);
					}
				} else {
					interval = monthDayTimeFormat.format(toTime);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return interval;
	}

	/**
	 * 判断后面传入的时间，与前面传入的时间差时是否小于或等于 seconds
	 *
	 * @param startTime
	 *            前面传入的值
	 * @param endTime
	 *            后面传入的值
	 * @param seconds
	 *            时间差,取前两个时间差的值，保证最小为 seconds
	 * @return 时间差时<=seconds时就返回false,反正true
	 */
	public static boolean checkDataDistance(String startTime, String endTime,
			int seconds) {
		// A null argument or a parse failure falls through to true.
		if (startTime != null && endTime != null) {
			Date fromTime;
			try {
				fromTime = dateTimeFormat.parse(startTime);
				Date toTime = dateTimeFormat.parse(endTime);
				int between_seconds = (int) ((toTime.getTime() - fromTime
						.getTime()) / (1000));
				// The test is strictly greater: with seconds = 60 a 60 s gap gives false and 61 s
				// gives true; an end before the start gives a negative gap and false.
				return between_seconds > seconds;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * 今天的时间返回HH:mm, 否则返回MM-dd HH:mm
	 *
	 * @param time
	 *            时间点, 格式: yyyy-MM-dd HH:mm:ss
	 * @return message时间 不能获取返回null
	 */
	public static String firstMsgTime(String time) {
		if (StringUtil.isEmpty(time)) {
			return null;
		}
		// 返回值
		String _time = null;
		// 当前时间
		String current = compactDateFormat.format(new Date());
		try {
			Date date = dateTimeFormat.parse(time);
			// 转换为yyyyMMdd格式然后比较
			String comTime = compactDateFormat.format(date);
			// 消息时间是今天
			if (current.equals(comTime)) {
				_time = timeFormat.format(date);
			} else {
				// 消息不是今天
				_time = monthDayTimeFormat.format(date);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return _time;
	}

	/**
	 * 往年返回日期, 今天之前返回MM-dd, 今天返回HH:mm
	 *
	 * @param strTime
	 * @return
	 */
	public static String getShorTime(String strTime) {
		String message = "";
		if (strTime == null || "".equals(strTime.trim()))
			return message;
		try {

			Date d0 = dateTimeFormat.parse(strTime);
			// 当前日期
			Date d1 = new Date();
			String todate = compactDateFormat.format(d1);// 当前日期

			String dateunit = compactDateFormat.format(d0);

			String currentYear = yearFormat.format(d1);
			String yearunit = yearFormat.format(d0);
			// Four-digit year strings compare lexically in numeric order; a year later than now
			// falls to the next test.
			if (currentYear.compareTo(yearunit) > 0) {// 早于今年
				// Earlier years keep the text before the first space.
				String[] sarr = strTime.split(" ");
				message = sarr[0];
			} else if (todate.compareTo(dateunit) > 0) {// 早于今天，显示MM-dd

				message = monthDayFormat.format(d0);
			} else {
				// Today and any later date reach this branch and show HH:mm; a parse failure
				// returns the empty string.
				message = timeFormat.format(d0);// 如果是今天的，只显示时分
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return message;
	}

	/**
	 * 判断发送消息是否超时
	 *
	 * @param type
	 *            消息类型
	 * @param timeString
	 *            消息时间
	 * @return 超时 true
	 */
	public static boolean checkSendingTimeOut(String type, String timeString) {
		// 默认超时时间 单位ms
		int timeoutMillis = 30 * 1000;
		// The default limit is 30,000 ms (30 s);
		// video and image raise it to 600,000 ms (10 min). A null type or an unparseable time
		// gives false.
		boolean result = false;
		try {
			// 获取消息时间
			Date dt = dateTimeFormat.parse(timeString);
			if (TextUtils.equals(type, "video") || TextUtils.equals(type, "image")) {
				timeoutMillis = 10 * 60 * 1000;
			}
			// The offset is now minus the message time in ms and must strictly exceed the limit,
			// so a message exactly 30,000 ms old is not timed out and a future time never is.
			long offset = new Date().getTime() - dt.getTime();
			if (offset > timeoutMillis) {
				result = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 将 yyyy-MM-dd HH:mm:ss 时间格式转换为 Long
	 *
	 * @param t
	 * @return
	 */
	public static long parseData(String t) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		// A parse failure returns 0, the same value as the epoch instant itself.
		long turnTime = 0;
		try {
			turnTime = format.parse(t).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return turnTime;
	}

	/**
	 * 今年的日期返回MM.dd, 其他年份返回yyyy.MM.dd
	 */
	public static String getWithDrawTime(String dataCurrent) {
		if (TextUtils.isEmpty(dataCurrent)) {
			return "未知";
		} else {
			Date date = null;
			try {
				// DateFormat.parse reads from the start and ignores text after the date, so a full
				// yyyy-MM-dd HH:mm:ss string also parses here.
				date = dateFormat.parse(dataCurrent);
			} catch (ParseException e) {
				e.printStackTrace();
				return "未知";
			}
			String time = "未知";
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int dataYear = calendar.get(Calendar.YEAR);
			Calendar now = Calendar.getInstance();
			now.setTime(new Date());
			int nowYear = now.get(Calendar.YEAR);
			// Only the calendar year decides the format; a date from any other year, earlier or
			// later, keeps the year.
			if (dataYear != nowYear) {
				try {
					time = dottedDateFormat.format(date);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					time = monthDotDayFormat.format(date);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return time;
		}
	}

	/**
	 * 转换为相对时间描述
	 *
	 * @param strTime
	 * @return
	 */
	public static String getBroadcastTime(String strTime) {
		String newStrTime = null;
		// Null, blank and unparseable input all give the unknown-time label instead of the input.
		if (strTime == null || StringUtil.isEmpty(strTime.trim())) {
			return "未知";
		}

		Date d0 = null;

		try {
			d0 = dateTimeFormat.parse(strTime);
		} catch (ParseException e) {
			return "未知";
		}
		// 当前日期
		Date d1 = new Date();
		String todate = dateTimeFormat.format(d1);// 当前时间

		int gapSeconds = (int) (formatTime(todate) / 1000 - formatTime(strTime) / 1000);

		// Buckets run from largest down and are exclusive at their lower bound: 45 days is
		// 3,888,000 s, above ONE_MONTH (2,592,000) but not above 5,184,000, so it gets the
		// one-month label; a future time gives a negative gap and the last label.
		if (gapSeconds > ONE_YEAR) {
			newStrTime = dateFormat.format(d0);
		} else if (gapSeconds > ONE_MONTH * 2) {
			newStrTime = monthDayFormat.format(d0);
		} else if (gapSeconds > ONE_MONTH) {
			newStrTime = "1月前";
		} else if (gapSeconds > ONE_WEEK) {
			newStrTime = "1周前";
		} else if (gapSeconds > ONE_DAY) {
			newStrTime = "1天前";
		} else if (gapSeconds > ONE_HOUR) {
			newStrTime = "1小时前";
		} else if (gapSeconds > 1800) {
			newStrTime = "30分钟前";
		} else if (gapSeconds > 1200) {
			newStrTime = "20分钟前";
		} else if (gapSeconds > 600) {
			newStrTime = "10分钟前";
		} else if (gapSeconds > 60 * 5) {
			newStrTime = "5分钟前";
		} else if (gapSeconds > 60 * 4) {
			newStrTime = "4分钟前";
		} else if (gapSeconds > 60 * 3) {
			newStrTime = "3分钟前";
		} else if (gapSeconds > 60 * 2) {
			newStrTime = "2分钟前";
		} else if (gapSeconds > 60) {
			newStrTime = "1分钟前";
		} else if (gapSeconds <= 60) {
			newStrTime = "刚刚";
		}

		if (newStrTime == null)
			newStrTime = strTime;
		return newStrTime;

	}

	public static String getContactTime(String strTime) {
		String newStrTime = null;
		if (strTime == null || StringUtil.isEmpty(strTime.trim())) {
			return "不记得了";
		}
		// 格式化输入的时间
		try {
			// The parse only validates; the year and month below come from splitting the input
			// text on the space and hyphens.
			dateTimeFormat.parse(strTime);
		} catch (ParseException e) {
			return "不记得了";
		}
		// 当前日期
		Date currentDate = new Date();
		String currentTime = dateTimeFormat.format(currentDate);// 当前时间

		String[] currentYmdHms = currentTime.split(" ")[0].split("-");
		String[] strTimes = strTime.split(" ")[0].split("-");

		int cur_Y = Integer.valueOf(currentYmdHms[0]);
		int s_Y = Integer.valueOf(strTimes[0]);
		int cur_M = Integer.valueOf(currentYmdHms[1]);
		int s_M = Integer.valueOf(strTimes[1]);

		if (cur_Y != s_Y) {
			// Two or more calendar years apart shows the year difference, whatever the months.
			if (cur_Y - s_Y >= 2) {
				newStrTime = (cur_Y - s_Y) + "年前";
			} else {
				if (cur_M >= s_M) {
					newStrTime = "1年前";
				} else {
					// One year apart with the input month later than the current month: input in
					// month 11 and current month 2 give m = 9 and a label of 12 - 9 = 3 months.
					int m = s_M - cur_M;
					if (m >= 2) {
						newStrTime = (12 - m) + "个月前";
					} else {
						// 相差一个月时间
						int gapSeconds = (int) (formatTime(currentTime) / 1000 - formatTime(strTime) / 1000);
						if (gapSeconds < 60) {
							newStrTime = "刚刚";
						} else if (gapSeconds < 60 * 60) {
							newStrTime = (gapSeconds / 60) + "分钟前";
						} else if (gapSeconds < 60 * 60 * 24) {
							newStrTime = (gapSeconds / 60 / 60) + "小时前";
						} else if (gapSeconds < 60 * 60 * 24 * 30) {
							newStrTime = (gapSeconds / 60 / 60 / 24) + "天前";
						} else {
							newStrTime = m + "个月前";
						}

					}
				}
			}
		} else {
			// 在同一年
			int gapSeconds = (int) (formatTime(currentTime) / 1000 - formatTime(strTime) / 1000);
			// Labels floor the gap, so 7,300 s gives 7300 / 3600 = 2 hours.
			if (gapSeconds < 60) {
				newStrTime = "刚刚";
			} else if (gapSeconds < 60 * 60) {
				newStrTime = (gapSeconds / 60) + "分钟前";
			} else if (gapSeconds < 60 * 60 * 24) {
				newStrTime = (gapSeconds / 60 / 60) + "小时前";
			} else if (gapSeconds < 60 * 60 * 24 * 30) {
				newStrTime = (gapSeconds / 60 / 60 / 24) + "天前";
			} else {
				// Same year and at least 30 days: the label uses the calendar month difference, so
				// a 35-day gap across one month boundary gives 1.
				newStrTime = (cur_M - s_M) + "个月前";
			}
		}
		if (newStrTime == null) {
			newStrTime = strTime;
		}

		return newStrTime;
	}

	/**
	 * 当前日期转成字符串
	 *
	 * @return
	 */
	public static String getYYYYMMDDDate() {
		// Builds a new default-locale formatter for each call, unlike getCurrentYYYYMMDDTime,
		// which reuses the shared dateFormat for the same layout.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		Date currentTime = new Date();
		return format.format(currentTime);
	}

	/**
	 * 当前日期转成字符串
	 *
	 * @return
	 */
	public static String getYYYYMMDDTime() {
		// Today's date as a yyyyMMdd key, the same layout the shared compactDateFormat produces.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd",
				Locale.getDefault());
		Date currentTime = new Date();
		return format.format(currentTime);
	}

	/**
	 * 得到系统当前时间 转为String
	 */
	public static String getCurrentTime() {
		// Uses the shared full date-time formatter, the layout every parse method here expects.
		Date currentTime = new Date();
		// 时间转为string
		String time = dateTimeFormat.format(currentTime);
		return time;
	}

	/**
	 * 得到系统当前时间 转为String
	 */
	public static String getCurrentYYYYMMDDTime() {
		Date currentTime = new Date();
		// 时间转为string
		String time = dateFormat.format(currentTime);
		return time;
	}

	/**
	 * 判断时间是否有效
	 *
	 * @param str
	 * @return
	 */
	public static boolean isDateStringValid(String str) {
		// Valid means only that parse returns without ParseException; the formatter stays in its
		// default lenient mode and reads from the start of the string.
		SimpleDateFormat sdf = new SimpleDateFormat(datetimePattern);
		try {
			sdf.parse(str);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * 获得服务器发送过来的时间，如果服务器过来的时间有效就返回，无效就返回手机当前时间
	 *
	 * @param datetime
	 * @return
	 */
	public static String getSendTime(String datetime) {
		boolean isValid = false;
		// Empty input skips validation and so falls back to the current device time.
		if (!TextUtils.isEmpty(datetime)) {
			isValid = isDateStringValid(datetime);
		}

		if (isValid) {
			return datetime;
		} else {
			return DateUtil.getDate();
		}

	}

	/**
	 * 发送的时间是 0 返回表示为 00:00 否则
	 * 表示公式为 xx:xx:xx 00~59(60) : 00~59 : 00~59
	 *
	 * @param sec
	 *            时间（sec）
	 * @return
	 */
	public static String secToTime(int sec) {

		// Zero and negative durations both give 00:00.
		if (sec <= 0) {
			return "00:00";
		} else {
			// 时间（秒）/60得到分钟取整
			// min是最终的分钟要显示的值，sec是最终的秒要显示的值
			// 假如 time = 136 最终的 min = 2, sec = 16
			int min = sec / 60;
			if (min < 60) {
				sec = sec % 60;
				return unitFormat(min) + ":" + unitFormat(sec);
			} else {
				// Past an hour the output gains an hour field: 3,725 s gives min 62, then hour 1,
				// min 2 and sec 3725 - 3600 - 120 = 5, so 01:02:05.
				int hour = min / 60;
				// 超过99小时的时候直接显示99:59:59
				if (hour > 99)
					return "99:59:59";
				min = min % 60;
				sec = sec - hour * 3600 - min * 60;
				return unitFormat(hour) + ":" + unitFormat(min) + ":"
						+ unitFormat(sec);
			}
		}
	}

	public static String unitFormat(int i) {
		String retStr = null;
		// Pads 0 to 9 with one leading zero; negative values and values of 10 or more are printed
		// as they are.
		if (i >= 0 && i < 10) {
			retStr = "0" + Integer.toString(i);
		} else {
			retStr = "" + i;
		}
		return retStr;
	}

	public static boolean isSameWeek(String dateString0, String dateString1) {
		// 参数检查
		if (TextUtils.isEmpty(dateString1)) {
			return false;
		}
		Date date0Value = null;
		Date date1Value = null;

		try {
			// A parse failure of either string returns false.
			date0Value = dateFormat.parse(dateString0);
			date1Value = dateFormat.parse(dateString1);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		Calendar cal0 = Calendar.getInstance();
		Calendar cal1 = Calendar.getInstance();
		cal0.setTime(date0Value);
		cal1.setTime(date1Value);
		// Weeks are compared through Calendar.WEEK_OF_YEAR under the default locale's week rules;
		// years two or more apart fall through to false.
		if (cal0.get(Calendar.YEAR) - cal1.get(Calendar.YEAR) == 0) {
			// 在同一年
			if (cal0.get(Calendar.WEEK_OF_YEAR) == cal1
					.get(Calendar.WEEK_OF_YEAR)) {
				return true;
			}

		} else if (cal0.get(Calendar.YEAR) - cal1.get(Calendar.YEAR) == 1) {
			// 跨年时只有较早的日期在十二月才有可能在同一周
			if (cal1.get(Calendar.MONTH) == Calendar.DECEMBER) {
				// Calendar can number late-December days as week 1 of the next year, so a December
				// date and an early-January date match when both report the same week.
				if (cal0.get(Calendar.WEEK_OF_YEAR) == cal1
						.get(Calendar.WEEK_OF_YEAR)) {
					return true;
				}
			}

		} else if (cal0.get(Calendar.YEAR) - cal1.get(Calendar.YEAR) == -1) {

			// 跨年时只有较早的日期在十二月才有可能在同一周
			if (cal0.get(Calendar.MONTH) == Calendar.DECEMBER) {
				if ((cal0.get(Calendar.WEEK_OF_YEAR) == cal1
						.get(Calendar.WEEK_OF_YEAR))) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * 将时间戳转为系统时间
	 *
	 * @param milSeconds
	 * @return
	 */
	public static String transferLongToDate(long milSeconds) {
		Date date = new Date(milSeconds);

		// Formats epoch milliseconds with the shared full date-time formatter in the default time
		// zone.
		return dateTimeFormat.format(date);
	}

}
