/*
 * Parses a TM array of time ranges into LifeCyc objects, each range being two yyyyMMddHHmm dates
 * joined by an underscore. Ranges keep array order, and an overall span runs from the first
 * range's start to the last range's end. isDeliverableTime tests each range, isInTime tests the
 * span, and calculateTotalDays counts days across the span through DateUtils.
 */
package com.zalmefen.vo;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.ixvatro.common.util.DateUtils;

public class XAdNativeLifeCyc {
    private List<LifeCyc> ranges = new ArrayList<LifeCyc>();
    private LifeCyc mLifeCyc;

    public XAdNativeLifeCyc(JSONArray array) {
        if (array == null) {
            array = new JSONArray();
        }

        this.ranges = new ArrayList<LifeCyc>();
        try {
            for (int i = 0; i < array.length(); i++) {
                /* LifeCyc rangeDate is like "201305311729_201305311730"*/
                String[] range = ((String) array.get(i)).split("_");
                // Entries that do not split into exactly two parts, or whose dates do not parse,
                // are skipped. A JSONException ends parsing and keeps the ranges already read.
                if (range != null && range.length == 2) {
                    LifeCyc lifeCyc = new LifeCyc(range[0], range[1]);
                    if (lifeCyc.isValidLifeCyc()) {
                        this.ranges.add(lifeCyc);
                    }
                }
            }
        } catch (JSONException e) {
        }
        if (this.ranges.size() > 0) {
            // Array order is taken as is, with no sort: for ranges listed as B then A, the span
            // runs from B's start to A's end.
            this.mLifeCyc = new LifeCyc(this.ranges.get(0).getStartDate(), this.ranges.get(this.ranges.size() - 1).getEndDate());
        }
    }

    public Boolean isDeliverableTime(Date now) {
        Boolean b = false;
        for (int i = 0; i < this.ranges.size(); i++) {
            b = this.ranges.get(i).contains(now);
            if (b) {
                break;
            }
        }
        return b;
    }

    public Boolean isInTime(Date now) {
        return this.mLifeCyc != null && this.mLifeCyc.contains(now);
    }

    public int calculateTotalDays() {
        // These fixed dates are used only when no range was parsed.
        Date startDate = new Date(2000, 11, 11);
        Date endDate = new Date(2099, 11, 11);
        if (this.ranges.size() > 0) {
            startDate = this.ranges.get(0).getStartDate();
            endDate = this.ranges.get(this.ranges.size() - 1).getEndDate();
        }
        return DateUtils.betweenDays(startDate, endDate);
    }

    public Boolean before(Date date) {
        // True when the last range ended before date; false when there are no ranges.
        return this.ranges.size() > 0 ? this.ranges.get(this.ranges.size() - 1).getEndDate().before(date) : false;
    }

    public Boolean beforeCurrentSystemDate() {
        return this.before(new Date());
    }

    public Boolean after(Date date) {
        // True when the first range starts after date; false when there are no ranges.
        return this.ranges.size() > 0 ? this.ranges.get(0).getStartDate().after(date) : false;
    }

    public Boolean afterCurrentSystemDate() {
        return this.after(new Date());
    }

    public class LifeCyc {

        private static final String TAG = "LifeCyc";
        private Date mStartDate;
        private Date mEndDate;
        private Boolean mIsValidLifeCyc = true;

        public LifeCyc(String startDate, String endDate) {
            this(startDate, endDate, "yyyyMMddHHmm");
        }

        @SuppressLint("SimpleDateFormat")
        public LifeCyc(String startDate, String endDate, String dateFormat) {
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

            // If either date fails to parse, the range is marked invalid and contains returns
            // false for it.
            try {
                this.mStartDate = formatter.parse(startDate);
                this.mEndDate = formatter.parse(endDate);
            } catch (ParseException e) {
                this.mIsValidLifeCyc = false;
                Log.e(TAG, e.getMessage());
            }
        }

        /**
         * The dates are stored as given, and the range counts as valid.
         */
        public LifeCyc(Date startDate, Date endDate) {
            this.mStartDate = startDate;
            this.mEndDate = endDate;
        }


        public Boolean isValidLifeCyc() {

            return this.mIsValidLifeCyc;
        }

        public Date getStartDate() {
            return this.mStartDate;
        }

        public Date getEndDate() {
            return this.mEndDate;
        }

        public Boolean contains(Date date) {
            Boolean inDate = false;

            if (this.isValidLifeCyc()) {
                date = date != null ? date : new Date();
                // Both ends are exclusive, so a date equal to the start or the end is outside. A
                // null date is replaced by the current time.
                inDate = date.after(this.getStartDate()) && date.before(this.getEndDate());
            }

            return inDate;
        }

    }
}
