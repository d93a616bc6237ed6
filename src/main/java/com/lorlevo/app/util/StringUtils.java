/*
 * Date and time helpers turn epoch values or "yyyy-MM-dd HH:mm:ss" strings into relative labels,
 * countdowns, clock strings and ages. Alongside them sit small string checks, lenient number
 * parsing and a random code generator. The two shared formatters live in ThreadLocals, so each
 * thread gets its own SimpleDateFormat. Relative labels compare local calendar dates to decide
 * "today" and otherwise count whole days from epoch milliseconds. end_time reports its unit
 * through the static is_hour, so a caller has to read that flag right after the call, before
 * another call changes it.
 */
package com.lorlevo.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * SimpleDateFormat keeps mutable state while formatting and parsing, so each thread gets its
     * own copy; this one is the full timestamp pattern used by toDate and the old-date branches.
     */
    private final static ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    /**
     * A date-only pattern used to test whether two instants fall on the same local day.
     */
    private final static ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy/MM/dd");
        }
    };

    /**
     * Written by end_time: true when its result counts hours, false when it counts days.
     */
    public static boolean is_hour = false;

    public static String friendly_time(long time) {
        // time is given in seconds
        Date d = new Date(time * 1000);

        Calendar s2 = Calendar.getInstance();

        // On the same local date it reports hours elapsed, or minutes with a floor of 1. For
        // example, 90 minutes ago gives hour 1 and "1小时前", 30 minutes ago gives "30分钟前", and 20
        // seconds ago gives 0 minutes, which is raised to 1.
        if (dateFormater2.get().format(s2.getTime())
                .equals(dateFormater2.get().format(d))) {
            int hour = (int) ((s2.getTimeInMillis() - d.getTime()) / 3600000);

            if (hour == 0) {
                return Math.max(
                        (s2.getTimeInMillis() - d.getTime()) / 60000, 1)
                        + "分钟前";
            } else {
                return hour + "小时前";
            }
        } else {
            // Each epoch time is divided by 86,400,000 ms, so days split at midnight UTC rather
            // than local midnight; that is why days can be 0 here even though the local dates
            // differ.
            int days = (int) (s2.getTimeInMillis() / 86400000 - d.getTime() / 86400000);
            String ftime = "";
            if (days == 0) {

                int hour = (int) ((s2.getTimeInMillis() - d.getTime()) / 3600000);

                if (hour == 0) {
                    ftime = Math.max(
                            (s2.getTimeInMillis() - d.getTime()) / 60000, 1)
                            + "分钟前";
                } else {
                    ftime = hour + "小时前";
                }

            } else if (days == 1) {
                // 1 day gives the yesterday label, 2 days the day-before-yesterday label, and more
                // than 2 days gives "N天前", so 5 gives "5天前". A future time gives a negative count
                // and returns the empty ftime.
                ftime = "昨天";
            } else if (days == 2) {
                ftime = "前天";
            } else if (days > 2) {
                ftime = days + "天前";
            } else if (days > 3) {
                ftime = dateFormater.get().format(d);
            }
            return ftime;
        }
    }

    /**
     * Returns the whole days left until a time given in seconds, rounded up, or whole hours when
     * less than a day remains. At 36 h ahead, days is 1.5, so the result is 2 with is_hour false.
     * At 5.5 h ahead, the result is 5 with is_hour true. Past times give 0.
     */
    public static int end_time(long time) {

        // Returns before touching is_hour, so the flag keeps its value from the previous call.
        if (time == 0) {
            return 0;
        }
        Date d = new Date(time * 1000);

        Calendar c = Calendar.getInstance();
        is_hour = false;
        long dif = d.getTime() - c.getTimeInMillis();
        double days = dif / 8.64E07F;
        if (days < 0) {
            days = 0;
        }
        if (days > 0 && days < 1) {
            // Integer division truncates to whole hours before ceil, so 5.5 h becomes 5, not 6,
            // and less than an hour gives 0 with is_hour true.
            days = dif / (1000 * 3600);

            is_hour = true;
        }

        return (int) Math.ceil(days);
    }

    /**
     * The time is in seconds; the result is true when it is at or before now, including exactly
     * now.
     */
    public static boolean isOverdue(long time) {

        Date d = new Date(time * 1000);

        Calendar c = Calendar.getInstance();

        long dif = d.getTime() - c.getTimeInMillis();

        return dif <= 0;
    }

    /**
     * Gives the same labels and day counting as friendly_time(long), but the value is not
     * multiplied by 1000.
     */
    public static String friendly_time2(long time) {
        // time is given in milliseconds
        Date d = new Date(time);

        Calendar s2 = Calendar.getInstance();

        if (dateFormater2.get().format(s2.getTime())
                .equals(dateFormater2.get().format(d))) {
            int hour = (int) ((s2.getTimeInMillis() - d.getTime()) / 3600000);

            if (hour == 0) {
                return Math.max(
                        (s2.getTimeInMillis() - d.getTime()) / 60000, 1)
                        + "分钟前";
            } else {
                return hour + "小时前";
            }
        } else {
            int days = (int) (s2.getTimeInMillis() / 86400000 - d.getTime() / 86400000);
            String ftime = "";
            if (days == 0) {

                int hour = (int) ((s2.getTimeInMillis() - d.getTime()) / 3600000);

                if (hour == 0) {
                    ftime = Math.max(
                            (s2.getTimeInMillis() - d.getTime()) / 60000, 1)
                            + "分钟前";
                } else {
                    ftime = hour + "小时前";
                }

            } else if (days == 1) {
                ftime = "昨天";
            } else if (days == 2) {
                ftime = "前天";
            } else if (days > 2) {
                ftime = days + "天前";
            } else if (days > 3) {
                ftime = dateFormater.get().format(d);
            }
            return ftime;
        }
    }

    /**
     * Formats seconds as mm:ss under an hour and as HH:mm:ss above that. For example, 75 gives
     * "01:15", and 3725 gives hour 1, minute 2, second 5, so "01:02:05". From 360,000 s (100
     * hours) on, the result is capped at "99:59:59", and zero or negative input gives "00:00".
     */
    public static String secToTime(int second) {
        if (second <= 0)
            return "00:00";
        else {
            int minute = second / 60;
            if (minute < 60) {
                int secondR = second % 60;
                return unitFormat2(minute) + ":" + unitFormat2(secondR);
            } else {
                int hour = minute / 60;
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                int second1 = second - hour * 3600 - minute * 60;
                return unitFormat2(hour) + ":" + unitFormat2(minute) + ":" + unitFormat2(second1);
            }
        }
    }

    /**
     * Pads 0 to 9 to two digits; other values, negatives included, are printed as they are.
     */
    public static String unitFormat2(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

    /**
     * Parses the text with its own formatter and returns "Unknown" when parsing fails. Its labels
     * use traditional characters. 3 to 10 days give "N天前", and more than 10 days, for example 12,
     * give the yyyy/MM/dd date.
     */
    public static String friendly_time2(String time) {

        SimpleDateFormat sdfStr = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date d = null;
        try {
            d = sdfStr.parse(time);
        } catch (Exception e) {

            e.printStackTrace();
        }
        if (d == null) {
            return "Unknown";
        }
        Calendar s2 = Calendar.getInstance();

        if (dateFormater2.get().format(s2.getTime())
                .equals(dateFormater2.get().format(d))) {
            int hour = (int) ((s2.getTimeInMillis() - d.getTime()) / 3600000);

            if (hour == 0) {
                return Math.max(
                        (s2.getTimeInMillis() - d.getTime()) / 60000, 1)
                        + "分鐘前";
            } else {
                return hour + "小時前";
            }
        } else {
            int days = (int) (s2.getTimeInMillis() / 86400000 - d.getTime() / 86400000);
            String ftime = "";
            if (days == 0) {

                int hour = (int) ((s2.getTimeInMillis() - d.getTime()) / 3600000);

                if (hour == 0) {
                    ftime = Math.max(
                            (s2.getTimeInMillis() - d.getTime()) / 60000, 1)
                            + "分鐘前";
                } else {
                    ftime = hour + "小時前";
                }

            } else if (days == 1) {
                ftime = "昨天";
            } else if (days == 2) {
                ftime = "前天";
            } else if (days > 2 && days <= 10) {
                ftime = days + "天前";
            } else if (days > 3) {
                ftime = dateFormater2.get().format(d);
            }
            return ftime;
        }
    }

    /**
     * A ParseException yields null.
     */
    public static Date toDate(String sdate) {
        try {
            return dateFormater.get().parse(sdate);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Returns the parsed timestamp's date as yyyy/MM/dd rather than a relative label, or "Unknown"
     * when the text can't be parsed.
     */
    public static String friendly_time(String sdate) {
        Date time = toDate(sdate);
        if (time == null) {
            return "Unknown";
        }
        String ftime = dateFormater2.get().format(time);
        return ftime;
    }

    /**
     * 判断给定字符串时间是否为今日
     *
     * @param sdate
     * @return boolean
     */
    public static boolean isToday(String sdate) {
        // Compares local dates only, so any time of day today counts, and an unparsable string
        // gives false.
        boolean b = false;
        Date time = toDate(sdate);
        Date today = new Date();
        if (time != null) {
            String nowDate = dateFormater2.get().format(today);
            String timeDate = dateFormater2.get().format(time);
            if (nowDate.equals(timeDate)) {
                b = true;
            }
        }
        return b;
    }

    /**
     * The literal text "null" also counts as empty, and only space, tab, carriage return and line
     * feed count as blank, so " \t" is empty while a non-breaking space is not.
     */
    public static boolean isEmpty(String input) {
        if (input == null || "".equals(input) || "null".equals(input))
            return true;

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }

    /**
     * Null or blank input is rejected first. After the regex, any lowercased text containing both
     * '@' and '.' is also accepted, so "a@b" fails while "@." passes.
     */
    public static boolean isEmail(String email) {
        if (email == null || email.trim().length() == 0)
            return false;
        email = email.toLowerCase();
        boolean flag = Pattern
                .compile(
                        "^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)*(\\.[a-z]{2,})$")
                .matcher(email).matches();
        if (!flag && email.contains("@") && email.contains(".")) {
            flag = true;
        }
        return flag;
    }

    /**
     * Any exception gives defValue, including null, non-numeric or out-of-range text; surrounding
     * spaces also fail.
     */
    public static int toInt(String str, int defValue) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
        }
        return defValue;
    }

    /**
     * Parses the object's toString, so an Integer 7 gives 7 while a Double 7.0 gives 0, because
     * "7.0" does not parse as an int.
     */
    public static int toInt(Object obj) {
        if (obj == null)
            return 0;
        return toInt(obj.toString(), 0);
    }

    /**
     * Returns 0 for null or unparsable input, so a failure looks the same as a real 0.
     */
    public static long toLong(String obj) {
        try {
            return Long.parseLong(obj);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * parseBoolean is true only for "true" in any letter case; anything else, null included, is
     * false.
     */
    public static boolean toBool(String b) {
        try {
            return Boolean.parseBoolean(b);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Treats time as milliseconds and prints the minutes and seconds of that instant in the
     * default time zone. 65,000 gives "01:05" in whole-hour zones, and the minutes wrap every
     * hour.
     */
    public static String simpleTime(int time) {

        SimpleDateFormat format1 = new SimpleDateFormat(
                "mm:ss");
        return format1.format(new Date(time));
    }

    /**
     * Converts seconds to mm:ss with no hour field, so the minutes can exceed 59: 3725 gives
     * "62:05".
     */
    public static String postionToTime(int postion) {
        int mins = postion / 60;

        int secs = postion % 60;
        return String.format("%02d:%02d", mins, secs);
    }

    /**
     * Gives the same result as secToTime but pads with unitFormat.
     */
    public static String postionToTime1(int second) {
        if (second <= 0)
            return "00:00";
        else {
            int minute = second / 60;
            if (minute < 60) {
                int secondR = second % 60;
                return unitFormat(minute) + ":" + unitFormat(secondR);
            } else {
                int hour = minute / 60;
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                int second1 = second - hour * 3600 - minute * 60;
                return unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second1);
            }
        }
    }

    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

    /**
     * The values go to Date(long), so they are milliseconds. The result is true when both fall on
     * the same local date and their floored minute counts differ by less than 3. For example,
     * 10:00:59 and 10:03:00 fail at about two minutes apart, while 10:00:00 and 10:02:59 pass.
     */
    public static boolean isCloseEnough(long sec1, long sec2) {
        Date date1 = new Date(sec1);
        Date date2 = new Date(sec2);

        String str1 = dateFormater2.get().format(date1);
        String str2 = dateFormater2.get().format(date2);
        long min1 = date1.getTime() / 60000;
        long min2 = date2.getTime() / 60000;
        if (str1.equals(str2) && Math.abs(min1 - min2) < 3) {

            return true;
        } else {
            return false;
        }
    }

    /**
     * Numbers 0 to 10 become single Chinese numeral characters; anything else, such as 11 or -1,
     * is returned as decimal digits.
     */
    public static String numberToChinese(int number) {
        String name = "";
        switch (number) {

            case 0:
                name = "零";
                break;
            case 1:
                name = "一";
                break;
            case 2:
                name = "二";
                break;
            case 3:
                name = "三";
                break;
            case 4:
                name = "四";
                break;
            case 5:
                name = "五";
                break;
            case 6:
                name = "六";
                break;
            case 7:
                name = "七";
                break;
            case 8:
                name = "八";
                break;
            case 9:
                name = "九";
                break;
            case 10:
                name = "十";
                break;
            default:
                name = number + "";

        }

        return name;
    }

    /**
     * Parses a yyyy-MM-dd birthday, subtracts the birth year from the current year and takes one
     * off when this year's birthday hasn't come yet. Current month/day 5/10 against a birth 5/20
     * lowers the age by one, while 5/20 against 5/20 does not. A parse failure or a negative
     * result gives 0.
     */
    public static int getAge(String birthday) {
        int age = 0;
        try {
            Date myDate = new SimpleDateFormat("yyyy-MM-dd").parse(birthday);
            Calendar calendar = Calendar.getInstance();
            if (calendar.before(myDate)) {
                return 0;
            }
            int yearNow = calendar.get(Calendar.YEAR);
            int monthNow = calendar.get(Calendar.MONTH);
            int dayOfMonthNow = calendar.get(Calendar.DAY_OF_MONTH);

            calendar.setTime(myDate);
            int yearBirth = calendar.get(Calendar.YEAR);
            int monthBirth = calendar.get(Calendar.MONTH);
            int dayOfMonthBirth = calendar.get(Calendar.DAY_OF_MONTH);

            age = yearNow - yearBirth;

            // Equal months fall back to the day comparison; an earlier current month always
            // subtracts one.
            if (monthNow <= monthBirth) {
                if (monthNow == monthBirth) {
                    // monthNow==monthBirth
                    if (dayOfMonthNow < dayOfMonthBirth) {
                        age--;
                    }
                } else {
                    // monthNow<monthBirth
                    age--;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return age < 0 ? 0 : age;
    }

    /**
     * Each character is drawn uniformly from the table with Math.random. The letter table has 34
     * characters: the digits plus the lowercase letters other than l and o.
     */
    public static String createRandom(boolean numberFlag, int length) {
        String retStr = "";
        String strTable = numberFlag ? "1234567890"
                : "1234567890abcdefghijkmnpqrstuvwxyz";
        int len = strTable.length();
        // While bDone is true the loop draws again; it becomes false once a draw holds at least
        // two digits, so length must be at least 2 or the loop never ends.
        boolean bDone = true;
        do {
            retStr = "";
            int count = 0;
            for (int i = 0; i < length; i++) {
                double dblR = Math.random() * len;
                int intR = (int) Math.floor(dblR);
                char c = strTable.charAt(intR);
                if (('0' <= c) && (c <= '9')) {
                    count++;
                }
                retStr += strTable.charAt(intR);
            }
            // repeat until at least two digits are present
            if (count >= 2) {
                bDone = false;
            }
        } while (bDone);

        return retStr;

    }

}
