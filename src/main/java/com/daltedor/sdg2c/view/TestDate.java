package com.daltedor.sdg2c.view;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TestDate {
    public static void main(String[] args) {
        String S = "2019-01-10 12:20:35";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date parse = simpleDateFormat.parse(S);
            String s = String.valueOf(parse.getTime());
            System.out.println(s+"======");

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }
}
