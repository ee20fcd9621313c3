/*
 * Wraps a GregorianCalendar in the default time zone and exposes its fields with java.util.Date
 * conventions: years are counted from 1900, months are zero-based, and days of the week run from
 * 0. Each setter changes one calendar field in place. Each getter reads that field back, so a year
 * or day of week is translated in both directions. isBefore and isAfter compare the exact instants
 * of two wrappers rather than their calendar fields.
 */
import java.util.Date;
import java.util.GregorianCalendar;

final class CalendarDate {
        /**
         * The single mutable state shared by all setters, getters and comparisons.
         */
        GregorianCalendar calendar;
        /**
         *      Default constructor use today date.
         */
        public CalendarDate()
        {
                calendar = new GregorianCalendar();
        }

        /**
         *      Init JavaDate using year, month and day of month
         */
        public CalendarDate(int year, int month, int date)
        {
                // The year is an offset from 1900, so (99, 0, 5) builds 5 January 1999. Because
                // the calendar is lenient, out-of-range values roll over instead of failing.
                calendar = new GregorianCalendar(1900 + year, month, date);
        }
        /**
         *      Init JavaDate using year, month, day of month, hour and min
         */
        public CalendarDate(int year, int month, int date, int hrs, int min)
        {
                calendar = new GregorianCalendar(1900 + year, month, date, hrs, min);
        }
        /**
         *      Init DateTime using a time value in milliseconds.
         */
        public CalendarDate(long time)
        {
                // Start from the current time, then replace it, so the milliseconds are read as an
                // instant and shown in the default zone.
                calendar = new GregorianCalendar();
                setTimeMillis(time);
        }

        final void setDayOfMonth(int date)
        {
                // Lenient set: day 32 of January resolves to 1 February when a field is next read.
                calendar.set(GregorianCalendar.DAY_OF_MONTH, date);
        }

        final void setMonth(int month)
        {
                calendar.set(GregorianCalendar.MONTH, month);
        }

        final void setYear(int year)
        {
                // Adds 1900 to mirror getYear, so setYear(124) stores 2024.
                calendar.set(GregorianCalendar.YEAR, year+1900);
        }

        final void setHour(int hour)
        {
                calendar.set(GregorianCalendar.HOUR_OF_DAY, hour);
        }

        final void setMinute(int min)
        {
                calendar.set(GregorianCalendar.MINUTE, min);
        }


        final void setTimeMillis(long time)
        {
                calendar.setTime(new Date(time));
        }


        public final int getYear()
        {
                // For 2024 this returns 124, the inverse of setYear.
                return calendar.get(GregorianCalendar.YEAR) - 1900;
        }

        public final int getMonth()
        {
                return calendar.get(GregorianCalendar.MONTH);
        }

        public final int getDayOfMonth()
        {
                return calendar.get(GregorianCalendar.DAY_OF_MONTH);
        }

        public final int getDayOfWeek()
        {
                // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, so this yields 0 for Sunday
                // through 6.
                return calendar.get(GregorianCalendar.DAY_OF_WEEK) - 1;
        }

        public final int getHour()
        {
                return calendar.get(GregorianCalendar.HOUR_OF_DAY);
        }

        public final int getMinute()
        {
                return calendar.get(GregorianCalendar.MINUTE);
        }


        /**
         *      Return true if this date is before comparedDate.
         */
        public final boolean isBefore(CalendarDate comparedDate) {
                // Equal instants make both isBefore and isAfter return false.
                return (calendar.getTime().before(comparedDate.calendar.getTime()));
        }
        /**
         *      Return true if this date is after comparedDate.
         */
        public final boolean isAfter(CalendarDate comparedDate) {
                return (calendar.getTime().after(comparedDate.calendar.getTime()));
        }

        public final String toString() {
                // Uses the Date text form in the default time zone.
                return calendar.getTime().toString();
        }

}
