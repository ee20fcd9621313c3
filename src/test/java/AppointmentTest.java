/*
 * These tests check the stored agenda and its date rules through the static state of Appointment.
 * They cover a save followed by a reload, an unreadable file, an older format that is upgraded,
 * and the read-only trial case. They also cover how advanceDate moves weekday and periodic kinds,
 * which entries collectForDate picks up for today, and the text and status that formatDescription
 * produces. Entries are built with the add and day helpers of TestSupport and stored in the folder
 * dir.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Vector;

import org.junit.jupiter.api.Test;

// Jobs 2 and 11, then the date rules the reminders rest on.
class AppointmentTest extends TestSupport {

    // Job 2: what save() writes, loadData() reads back alike
    @Test
    void agendaSavedAndLoadedBackAlike() throws Exception {
        // The month is passed 1-based: 5 with 17 and 9h45 reads back as Fri May 17 09:45.
        new Appointment(Appointment.waitForTick(), "Vidange\nvoiture", 40, 3, 2030, 5, 17, 9, 45, true,
                        dir.getPath(), "voiture.jpg", 120, 80, true, 4, 6, true, false, true);
        add("R\u00e9union", 20, day(40, 0, 0), 0);
        Appointment.save();
        // loadData runs on an emptied table, as Javagenda.restart does, so the count of 2 comes
        // from the file alone.
        Appointment.entryCount = 0;
        Appointment.loadData();
        assertEquals(2, Appointment.entryCount);
        Appointment a = Appointment.entries[1];
        assertEquals("Vidange\nvoiture", a.text);
        assertEquals(40, a.kind);
        assertEquals(3, a.reminderDays);
        // The first 19 characters cover the weekday, month, day and time, which leaves the time
        // zone and year out of the comparison.
        assertEquals("Fri May 17 09:45:00", a.date.toString().substring(0, 19));
        assertEquals("voiture.jpg", a.fileName);
        assertEquals(dir.getPath(), a.directory);
        assertEquals(120, a.width);
        assertEquals(80, a.height);
        assertTrue(a.hidden && a.fixed && a.resetToToday && a.alarm);
        assertEquals(4, a.periodIndex);
        assertEquals(6, a.periodCount);
        assertEquals(20, Appointment.entries[0].kind);
        assertEquals("R\u00e9union", Appointment.entries[0].text);
    }

    // a location file that cannot be written does not keep the agenda from its new folder
    @Test
    void agendaSavedElsewhereWhenTheLocationFileCannotBeWritten() throws Exception {
        File elsewhere = new File(dir, "ailleurs");
        elsewhere.mkdir();
        // A folder named location.data cannot be opened as a file, so writing that location fails,
        // yet agenda.data must still reach dataPath.
        new File(dir, "location.data").mkdir();
        try {
            Appointment.dataPath = elsewhere.getPath();
            add("D\u00e9m\u00e9nagement", 0, day(5, 0, 0), 0);
            // The dirty flag is set so that save() has changes to write.
            Appointment.dirty = true;
            Appointment.save();
            assertTrue(new File(elsewhere, "agenda.data").exists());
        } finally {
            new File(elsewhere, "agenda.data").delete();
            elsewhere.delete();
            new File(dir, "location.data").delete();
        }
    }

    @Test
    void unreadableFileIsSetAside() throws Exception {
        FileOutputStream out = new FileOutputStream(new File(dir, "agenda.data"));
        // These five bytes are too short to be a whole agenda; the whole file is expected to be
        // set aside unchanged, hence the length check of 5.
        out.write(new byte[] {0, 0, 19, -120, 0});
        out.close();
        Appointment.loadData();
        assertEquals(Messages.get(Messages.loadFailedMessage), Appointment.message);
        String[] names = dir.list((d, n) -> n.startsWith("agenda.data_bug_"));
        assertEquals(1, names.length);
        assertEquals(5, new File(dir, names[0]).length());
    }

    @Test
    void olderFormatIsUpgradedAndKept() throws Exception {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "agenda.data")));
        // This writes a header in the older layout (an int, the version text, the save time, a
        // user name and a long), then an entry count of 1 and one entry.
        out.writeInt(5000);
        out.writeUTF("Version 2.1");
        out.writeLong(System.currentTimeMillis());
        out.writeUTF("someone");
        out.writeLong(0);
        out.writeInt(1);
        out.writeUTF("Ancienne entr\u00e9e");
        out.writeInt(0);
        out.writeInt(2);
        out.writeInt(2031);
        out.writeInt(3);
        out.writeInt(4);
        out.writeBoolean(true);
        out.writeUTF("");
        out.writeUTF("");
        out.close();
        Appointment.loadData();
        // The first load keeps a copy of the old file named after its version, with the space
        // turned into an underscore.
        assertTrue(new File(dir, "agenda.data_Version_2.1").exists());
        // The second load reads the upgraded file, so the entry must survive the conversion.
        Appointment.entryCount = 0;
        Appointment.loadData();
        assertEquals(1, Appointment.entryCount);
        assertEquals("Ancienne entr\u00e9e", Appointment.entries[0].text);
        assertEquals(0, Appointment.entries[0].kind);
        assertEquals(2, Appointment.entries[0].reminderDays);
        assertEquals(2031 - 1900, Appointment.entries[0].date.getYear());
    }

    // Job 11: an agenda saved longer ago than the trial turns read-only with a reminder entry
    @Test
    void trialOverMakesAgendaReadOnly() throws Exception {
        RandomAccessFile f = new RandomAccessFile(new File(dir, "agenda.data"), "rw");
        // writeUTF stores 2 length bytes and then the 11 ASCII bytes of "Version 6.2", so 4 + 2 +
        // 11 = 17 bytes lead to the saved-time long.
        f.seek(4 + 2 + "Version 6.2".length());
        // 200 days is 17,280,000,000 ms. The L suffix keeps this product in long, because it
        // exceeds the int maximum of about 2.1 billion.
        f.writeLong(System.currentTimeMillis() - 200L * 24 * 3600 * 1000);
        f.close();
        Appointment.loadData();
        assertTrue(Appointment.suppressWrite);
        boolean reminder = false;
        CalendarDate today = new CalendarDate();
        // Only the day and the month are compared, so the test does not depend on the time of day.
        for (int i = 0; i < Appointment.entryCount; i++)
            reminder |= Appointment.entries[i].text.equals(Messages.get(Messages.registrationReminder))
                && Appointment.entries[i].date.getDayOfMonth() == today.getDayOfMonth()
                && Appointment.entries[i].date.getMonth() == today.getMonth();
        assertTrue(reminder);
    }

    // Next date of a weekday kind from January 20th 2027, 8h15: the next month starts on a Monday
    static String nthWeekday(int kind) {
        // The year counts from 1900 (127 is 2027) and the month is 0-based (0 is January).
        CalendarDate d = new CalendarDate(127, 0, 20, 8, 15);
        Appointment.advanceDate(kind, d, 0, 0);
        return d.toString().substring(0, 16);
    }

    @Test
    void advanceDateWeekdayKindsAndPeriods() {
        // The weekday kinds are 12 + 7 × (ordinal − 1) + weekday, with Sunday as 0. So 22 = 12 + 7
        // + 3 is the 2nd Wednesday (Feb 3, then Feb 10), and 39 = 12 + 21 + 6 is the 4th Saturday,
        // Feb 27.
        assertEquals("Sun Feb 07 08:15", nthWeekday(12));     // 1st Sunday
        assertEquals("Mon Feb 01 08:15", nthWeekday(13));     // 1st Monday
        assertEquals("Wed Feb 10 08:15", nthWeekday(22));     // 2nd Wednesday
        assertEquals("Sat Feb 27 08:15", nthWeekday(39));     // 4th Saturday
        // periodic kind: days, weeks, months, hours, minutes, from January 30th 2027, 23h50
        CalendarDate d = new CalendarDate(127, 0, 30, 23, 50);
        // Each pair is {period index, period count}, applied in turn to the same date. Jan 30 + 3
        // days gives Feb 2, + 2 weeks gives Feb 16, + 1 month gives Mar 16, + 2 hours takes 23:50
        // past midnight to 01:50, and + 15 minutes gives 02:05.
        int[][] steps = {{0, 3}, {1, 2}, {2, 1}, {4, 2}, {5, 15}};
        String[] next = {"Tue Feb 02 23:50", "Tue Feb 16 23:50", "Tue Mar 16 23:50", "Wed Mar 17 01:50", "Wed Mar 17 02:05"};
        for (int i = 0; i < steps.length; i++) {
            Appointment.advanceDate(40, d, steps[i][0], steps[i][1]);
            assertEquals(next[i], d.toString().substring(0, 16));
        }
        // Kind 0 happens once, so advanceDate leaves the date where it is.
        Appointment.advanceDate(0, d, 0, 0);
        assertEquals("Wed Mar 17 02:05", d.toString().substring(0, 16));
    }

    @Test
    void collectForDateHonoursReminderDaysAndDismissals() {
        Appointment soon = add("dans trois jours", 0, day(3, 0, 0), 3);
        Appointment notYet = add("pas encore", 0, day(3, 0, 0), 2);
        Appointment dismissedPast = add("hier", 0, day(-1, 0, 0), 0);
        Appointment dismissedToday = add("ce soir", 0, day(0, 23, 59), 0);
        dismissedPast.discarded = true;
        dismissedToday.discarded = true;
        Vector v = new Vector();
        // The "hier" entry is dismissed and past, so it drops out. The "ce soir" entry was
        // dismissed too, but it is still collected because its time falls later today.
        Appointment.collectForDate(v);
        assertTrue(v.contains(soon));
        assertFalse(v.contains(notYet));
        assertFalse(v.contains(dismissedPast));
        assertTrue(v.contains(dismissedToday));
    }

    @Test
    void formatDescriptionStatuses() {
        Appointment a = add("A", 0, day(-1, 0, 0), 0);
        // The argument chooses the form: 1 gives ": text", 0 puts the text in parentheses, and 2
        // ends with " !" for an entry due now. Status is 1 for past, 2 for now, 3 for tomorrow and
        // 4 for later.
        assertEquals("A   : il y a 1 jour", a.formatDescription(1));
        assertEquals(1, a.status);
        a = add("B", 0, day(-3, 0, 0), 0);
        assertEquals("B   (il y a 3 jours)", a.formatDescription(0));
        a = add("C", 0, day(1, 9, 5), 0);
        assertEquals("C   : demain \u00e0 9h05", a.formatDescription(1));
        assertEquals(3, a.status);
        a = add("D", 0, day(5, 0, 0), 0);
        assertEquals("D   : dans 5 jours", a.formatDescription(1));
        assertEquals(4, a.status);
        a = add("E", 0, day(0, 0, 0), 0);
        assertEquals("E   : maintenant !", a.formatDescription(2));
        assertEquals(2, a.status);
    }
}
