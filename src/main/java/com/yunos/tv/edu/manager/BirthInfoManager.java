package com.yunos.tv.edu.manager;

import android.content.Context;

import com.yunos.tv.edu.EduApplication;
import com.yunos.tv.edu.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * The child's birth date and the age in months worked out from it. The date is kept in the
 * application's SharedPreferences file PREF_NAME under KEY_BIRTH_DATE as a "yyyy-MM-dd" string;
 * the screen that sets it is not part of this app, so nothing here writes it. The child's name is kept
 * there too, under KEY_NICK_NAME, and the child's sex under KEY_SEX (0 unknown).
 */
public class BirthInfoManager {
    public static final String PREF_NAME = "birth_info";
    public static final String KEY_BIRTH_DATE = "birth_date";
    public static final String KEY_NICK_NAME = "nick_name";
    public static final String KEY_SEX = "sex";

    private static final int MONTHS_PER_YEAR = 12;

    private static final BirthInfoManager sInstance = new BirthInfoManager();

    public static BirthInfoManager instance() {
        return sInstance;
    }

    private BirthInfoManager() {
    }

    /**
     * True when a birth date is stored, reads as a date and is not in the future.
     */
    public boolean hasValidBirthInfo() {
        // The null rules of getBirthDate decide validity; see there.
        return getBirthDate() != null;
    }

    /**
     * Whole months from the birth date to today, or 0 without a valid birth date.
     */
    public int getAgeMonth() {
        Date birthDate = getBirthDate();
        if (birthDate == null) {
            return 0;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthDate);
        Calendar today = Calendar.getInstance();
        // Born on the 20th of May, and today the 10th of March two years later: 24 + (2 - 4) = 22,
        // then 21, since the 10th comes before the 20th.
        int months = (today.get(Calendar.YEAR) - birth.get(Calendar.YEAR)) * MONTHS_PER_YEAR
                + today.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        // The month counts only once its day of the month is reached.
        if (today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        return months;
    }

    /**
     * The child's stored name, or defaultName when none is stored.
     */
    public String getNickName(String defaultName) {
        return EduApplication.getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(KEY_NICK_NAME, defaultName);
    }

    /** The child's name for usage reports, null when none is stored. */
    public String getOwnerName() {
        return getNickName(null);
    }

    public int getSex() {
        // 0 means unknown; it is also the value when nothing is stored.
        return EduApplication.getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(KEY_SEX, 0);
    }

    /** The child's age in whole years, as text for usage reports. */
    public String getAge() {
        // Division rounds down, so 21 months gives "1".
        return String.valueOf(getAgeMonth() / MONTHS_PER_YEAR);
    }

    /**
     * The stored birth date, or null when it is absent, unreadable or in the future.
     */
    private Date getBirthDate() {
        String text = EduApplication.getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(KEY_BIRTH_DATE, null);
        if (text == null) {
            return null;
        }
        Date date = DateUtils.str2Date(text);
        // A future date reads as no date, so getAgeMonth gives 0 for it, never a negative count.
        if (date == null || date.after(new Date())) {
            return null;
        }
        return date;
    }
}
