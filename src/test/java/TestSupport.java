import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;

// One temporary start folder with the placeholder images; the program's state is reset before
// each test to a first start whose four sample entries are saved and then cleared from memory.
abstract class TestSupport {
    static final File dir;

    static {
        try {
            dir = Files.createTempDirectory("agenda").toFile();
            for (File f : new File("data").listFiles())
                if (!f.getName().startsWith("."))
                    Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        Appointment.appDirectory = dir.getPath();
        // PreferencesDialog makes its export file from appDirectory when it loads
        PreferencesDialog.fontSize = 14;
    }

    @BeforeEach
    void reset() throws Exception {
        Appointment.appDirectory = dir.getPath();
        for (Window w : Window.getWindows())
            w.dispose();
        TooltipWindow.disposeAll();
        for (String name : dir.list())
            if (!name.endsWith(".jpg") && !name.endsWith(".gif"))
                new File(dir, name).delete();
        Appointment.entryCount = 0;
        Appointment.sharedUsers.removeAllElements();
        Appointment.banned = false;
        Appointment.suppressWrite = false;
        Messages.language = 0;
        PreferencesDialog.fontSize = 14;
        PreferencesDialog.modeIndex = 3;
        PreferencesDialog.defaultFlag = true;
        PanelState.activeCount = 100;   // a reminder closed by a test never ends the program
        Appointment.loadData();
        Appointment.entryCount = 0;
        ImageRules.enabled = true;
        ImageRules.load();
        TooltipWindow.enabled = true;
        TooltipWindow.hoverMode = true;
    }

    // Date relative to today, at the given time
    static CalendarDate day(int offset, int hour, int minute) {
        CalendarDate t = new CalendarDate();
        return new CalendarDate(t.getYear(), t.getMonth(), t.getDayOfMonth() + offset, hour, minute);
    }

    static Appointment add(String text, int kind, CalendarDate d, int reminderDays) {
        return new Appointment(Appointment.waitForTick(), text, kind, reminderDays, d.getYear() + 1900,
                               d.getMonth() + 1, d.getDayOfMonth(), d.getHour(), d.getMinute(), true,
                               dir.getPath(), "", 0, 0, false, 0, 0, false, false, false);
    }

    // Button or checkbox by its label, padding spaces left out
    static Component find(Container c, String label) {
        for (Component k : c.getComponents()) {
            String l = k instanceof Button ? ((Button) k).getLabel() : k instanceof Checkbox ? ((Checkbox) k).getLabel() : null;
            if (l != null && l.trim().equals(label))
                return k;
        }
        throw new AssertionError("no component " + label);
    }

    static <T> T find(Container c, Class<T> type) {
        for (Component k : c.getComponents())
            if (type.isInstance(k))
                return type.cast(k);
        throw new AssertionError("no " + type.getName());
    }

    // Choice holding the given item
    static Choice choice(Container c, String item) {
        for (Component k : c.getComponents())
            if (k instanceof Choice)
                for (int i = 0; i < ((Choice) k).getItemCount(); i++)
                    if (((Choice) k).getItem(i).trim().equals(item))
                        return (Choice) k;
        throw new AssertionError("no choice with " + item);
    }

    // Events go through the event thread, as a click's would
    static void edt(Runnable r) throws Exception {
        EventQueue.invokeAndWait(r);
    }

    static void click(Component c) throws Exception {
        edt(() -> c.postEvent(new Event(c, Event.ACTION_EVENT, null)));
    }

    // For the modal dialogs, whose show() returns only once they close
    static void postLater(Component c, int id) {
        EventQueue.invokeLater(() -> c.postEvent(new Event(c, id, null)));
    }

    static <T extends Window> T waitFor(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing())
                    return type.cast(w);
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getName() + " shown");
    }
}
