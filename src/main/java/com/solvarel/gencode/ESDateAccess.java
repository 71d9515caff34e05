/*
 * Turns the system time into values derived from it, each returned as a string of milliseconds
 * since the epoch and chosen by a name such as NOW, YEAR+1 or DAY-3. The one-argument get uses the
 * current time, and the two-argument get works from a given timestamp. getOffset reads the signed
 * suffix. YEAR and MONTH move calendar fields, DAY and HOUR add fixed millisecond amounts, and an
 * unknown name gives null.
 */
package com.solvarel.gencode;

import com.solvarel.util.ESDataTuple;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

/** access valaues of system date */
public class ESDateAccess implements ESDataTuple {

    /** returns the requested date value */
    public String get(String name) throws SQLException {
        return get(name, System.currentTimeMillis());
    }

    // name is NOW, YEAR, MONTH, DAY or HOUR, optionally followed by +n or -n
    public String get(String name, long tm) {
        // Trimming and upper-casing let " year+1 " match YEAR.
        name = name.trim().toUpperCase();
        if (name.equals("NOW"))
            return Long.toString(tm);

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(tm));

        int ny, nm;

        if (name.startsWith("YEAR")) {
            // The rest of the name is "+n", "-n" or empty; empty gives offset 0.
            int offset = getOffset(name.substring(4));

            if (offset != 0) cal.add(Calendar.YEAR, offset);

            return Long.toString(cal.getTime().getTime());
        }

        if (name.startsWith("MONTH")) {
            int offset = getOffset(name.substring(5));
            int curmonth = cal.get(Calendar.MONTH);

            // ny is the whole-year shift; for a negative sum, subtracting 11 makes Java's
            // truncating division round down: February (1) with offset -3 gives (-2-11)/12 = -1
            // and nm = ((-2%12)+12)%12 = 10, November of the previous year.
            if (offset >= 0)
                ny = (curmonth + offset) / 12;
            else
                ny = (curmonth + offset - 11) / 12;

            if (offset >= 0)
                nm = (curmonth + offset) % 12;
            else
                nm = ((curmonth + offset) % 12 + 12) % 12;

            // The day is kept, or the target month's last day where it has fewer days.
            int day = cal.get(Calendar.DAY_OF_MONTH);
            // Day 1 first keeps the year and month changes from rolling over, for example from 31
            // January into March.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            if (ny != 0) cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + ny);
            cal.set(Calendar.MONTH, nm);
            cal.set(Calendar.DAY_OF_MONTH, Math.min(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));

            return Long.toString(cal.getTime().getTime());
        }

        if (name.startsWith("DAY")) {
            int offset = getOffset(name.substring(3));
            // The long literals keep offset times a day in milliseconds from overflowing int.
            return Long.toString(cal.getTime().getTime()+offset*24L*60L*60L*1000L);
        }

        if (name.startsWith("HOUR")) {
            int offset = getOffset(name.substring(4));
            return Long.toString(cal.getTime().getTime()+offset*60L*60L*1000L);
        }

        return null;
    }

    private int getOffset(String off) {
        int val;

        try {
            // The first character is taken as the sign and skipped; empty or unparsable text gives
            // 0.
            val = Integer.parseInt(off.substring(1));
        } catch(Exception e) {
            val = 0;
        }

        if (off.startsWith("-"))
            return -val;
        else
            return val;
    }
}
