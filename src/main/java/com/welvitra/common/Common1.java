/*
 * Shared display settings and small formatting helpers: screen width, a random placeholder colour,
 * HTML-to-text conversion and dates from epoch milliseconds.
 */
package com.welvitra.common;

import android.content.Context;
import android.text.Html;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class Common1 {
    // 图库分组标题用
    public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());
    // false: 用户手动检查更新
    public static boolean autoUpdate = true;
    public static boolean isLoginForCreater = false;

    private static final int[] sColors = {0xffd6d6d6, 0xffc9d3dc, 0xffdcd3c9, 0xffccdcc9, 0xffdcc9d6};
    private static final Random sRandom = new Random();

    public static int getScrWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Placeholder colour of an image cell, shown until the picture is drawn.
     */
    public static int getAnColor() {
        // Picks uniformly among the five entries, so neighbouring cells can get the same colour.
        return sColors[sRandom.nextInt(sColors.length)];
    }

    public static String HtmlText(String html) {
        // Drops the tags and resolves entities, so "<b>a</b>&amp;b" gives "a&b".
        return Html.fromHtml(html).toString();
    }

    /**
     * style 1: yyyy年MM月dd日, style 2: yyyy年MM月dd日 HH:mm. Text that is not a number gives "".
     */
    public static String getStrTime(String millis, int style) {
        long time;
        try {
            // Null also lands in the catch, because Long.parseLong throws NumberFormatException
            // for it.
            time = Long.parseLong(millis);
        } catch (NumberFormatException e) {
            return "";
        }
        // Any style other than 2, not just 1, gives the date-only pattern, and the time is shown
        // in the device's default time zone.
        String pattern = style == 2 ? "yyyy年MM月dd日 HH:mm" : "yyyy年MM月dd日";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
