/*
 * Parses a fixed "yyyy-MM-dd HH:mm:ss" timestamp in the default time zone and prints its epoch
 * milliseconds followed by a marker; a ParseException is printed as a stack trace.
 */
package com.daltedor.sdg2c.view;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TestDate {
    public static void main(String[] args) {
        String text = "2019-01-10 12:20:35";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = simpleDateFormat.parse(text);
            String millis = String.valueOf(date.getTime());
            System.out.println(millis+"======");

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }
}
