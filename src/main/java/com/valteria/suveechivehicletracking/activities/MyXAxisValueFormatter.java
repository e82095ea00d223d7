/*
 * Formats chart x-axis values by turning a string of epoch milliseconds into a day and short-month
 * label; a string that fails to parse is returned unchanged.
 */
package com.valteria.suveechivehicletracking.activities;

import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyXAxisValueFormatter {

    public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {

        try {
            String format = "dd MMM";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            Date fromDate = new Date(Long.parseLong(original));
            return simpleDateFormat.format(fromDate);
        } catch (Exception e) {

        }

        return original;

    }
}
