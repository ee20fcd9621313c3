/*
 * Opens reminder windows through Javagenda.openWindows for entries made by TestSupport.add, finds
 * them by title among AWT windows, and drives them with events posted on the event thread. The
 * tests check the text, colour and tooltip, image scrolling and window order, what OK and Annuler
 * do to entries and to the ack, agenda and history files, and the double click that asks for the
 * editor. All shared state is static in Javagenda, Appointment, PreferencesDialog and ImageRules,
 * reset before each test by TestSupport.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Label;
import java.awt.TextComponent;
import java.awt.Window;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

// Jobs 3 to 6 and 9: the reminder windows as the main class opens them.
class ReminderTest extends TestSupport {

    /**
     * Disposed windows stay in Window.getWindows but are no longer displayable, so only a live
     * reminder is returned.
     */
    static PanelState window(String title) {
        for (Window w : Window.getWindows())
            if (w instanceof PanelState && w.isDisplayable() && ((PanelState) w).getTitle().equals(title))
                return (PanelState) w;
        throw new AssertionError("no reminder " + title);
    }

    // Job 3
    @Test
    void reminderShowsItsTimeInTheStatusColourAndTooltips() throws Exception {
        // For example, at 9h this gives 21 and at 23h it gives 11.
        int hour = (new CalendarDate().getHour() + 12) % 24;     // far from now, which would read "now"
        add("Dentiste", 0, day(0, hour, 30), 0);
        assertTrue(Javagenda.openWindows());
        PanelState w = window("Dentiste");
        assertTrue(w.isShowing());
        TextComponent t = find(w, TextComponent.class);
        assertTrue(t.getText().contains("Dentiste   :"));
        // The hour is written without padding, e.g. "aujourd'hui à 21h30 !".
        assertTrue(t.getText().contains("aujourd'hui \u00e0 " + hour + "h30 !"));
        assertEquals(Color.blue, t.getForeground());
        // the pointer rests a few pixels beside OK: the main loop's next ticks show its tooltip (in
        // one go, so that the window's own focus events do not come between)
        Button ok = (Button) find(w, "OK");
        edt(() -> {
            // The event is placed three pixels left of the button and two pixels below its top.
            w.postEvent(new Event(w, 0, Event.MOUSE_MOVE, ok.location().x - 3, ok.location().y + 2, 0, 0));
            TooltipWindow.showPending();
            TooltipWindow.showPending();
        });
        boolean shown = false;
        // The tooltip is an owned window of the reminder, showing the kind-0 label.
        for (Window k : w.getOwnedWindows())
            shown |= k instanceof TooltipWindow && k.isShowing() && find(k, Label.class).getText().equals("Une seule fois");
        assertTrue(shown);
    }

    @Test
    void imageScrollsByModeAndWindowsOpenInTheChosenOrder() {
        Appointment past = add("Pass\u00e9", 0, day(-2, 0, 0), 0);
        past.fileName = "nuages.jpg";
        add("Du jour", 0, day(0, 0, 0), 0);
        // Reset leaves mode 3 and the default flag on; mode 0 with the flag off must not scroll.
        PreferencesDialog.modeIndex = 0;
        PreferencesDialog.defaultFlag = false;
        Javagenda.openWindows();
        assertFalse(window("Pass\u00e9").scrolling);
        // The index counts only reminder windows, in the order Window.getWindows lists them.
        int first = -1, second = -1, i = 0;
        for (Window w : Window.getWindows())
            if (w instanceof PanelState) {
                if (((PanelState) w).getTitle().equals("Du jour")) first = i;
                if (((PanelState) w).getTitle().equals("Pass\u00e9")) second = i;
                i++;
            }
        assertTrue(first < second);
        // Disposing the first window lets window() find the one opened by the next call.
        window("Pass\u00e9").dispose();
        PreferencesDialog.modeIndex = 2;
        Javagenda.openWindows();
        assertTrue(window("Pass\u00e9").scrolling);
    }

    // Job 4
    @Test
    void okMovesAnniversaryOnAndArchivesOneTimeEntry() throws Exception {
        // Kind 7 is the yearly kind; OK must raise the age in the text and the year by one.
        Appointment birthday = add("Anniversaire de Paul 3 ans", 7, day(0, 0, 0), 0);
        add("Facture", 0, day(-1, 0, 0), 0);
        Javagenda.openWindows();
        click(find(window("Anniversaire de Paul 3 ans"), "OK"));
        assertEquals("Anniversaire de Paul 4 ans", birthday.text);
        assertEquals(day(0, 0, 0).getYear() + 1, birthday.date.getYear());
        click(find(window("Facture"), "OK"));
        // The one-time entry leaves the table, so the birthday moves to index 0.
        assertEquals(1, Appointment.entryCount);
        assertSame(birthday, Appointment.entries[0]);
        // Clearing memory and reloading proves the change was written to disk.
        Appointment.entryCount = 0;
        Appointment.loadData();
        assertEquals(1, Appointment.entryCount);
        assertEquals("Anniversaire de Paul 4 ans", Appointment.entries[0].text);
    }

    // Job 5
    @Test
    void cancelDismissesAndHoldsEntryDueLaterToday() throws Exception {
        CalendarDate now = new CalendarDate();
        // Minute + 30 may pass 59; the test is skipped when this lands on the next day, e.g. at
        // 23h45.
        CalendarDate later = day(0, now.getHour(), now.getMinute() + 30);
        assumeTrue(later.getDayOfMonth() == now.getDayOfMonth());
        // The whole text, both lines, is the window's title.
        Appointment a = add("Appeler Marc http://exemple.org/marc\nson num\u00e9ro est sur le site", 0, later, 0);
        Javagenda.openWindows();
        PanelState w = window(a.text);
        click(find(w, "Annuler"));
        assertFalse(w.isShowing());
        // The hidden window keeps its entry, so it can show it again.
        assertSame(a, w.settings);
        // The ack file is read as a count of 1, a long that is skipped, the entry's id and a true
        // flag.
        DataInputStream in = new DataInputStream(new FileInputStream(new File(dir, "ack.data")));
        assertEquals(1, in.readInt());
        in.readLong();
        assertEquals(a.id, in.readLong());
        assertTrue(in.readBoolean());
        in.close();
        // its time comes: the main loop shows it again with the "now" text and opens its URL
        File opened = new File("target/rundll32.out");
        // Emptied first so the wait below sees only the URL this reminder opens.
        opened.delete();
        // Putting the date at now makes display() use the "now" wording.
        a.date = new CalendarDate();
        w.display();
        assertTrue(w.isShowing());
        assertTrue(find(w, TextComponent.class).getText().contains("maintenant !"));
        // Waits up to 100 × 50 ms = 5 s, since the URL is opened without blocking this thread.
        for (int i = 0; i < 100 && opened.length() == 0; i++)
            Thread.sleep(50);
        assertEquals("http://exemple.org/marc", new String(Files.readAllBytes(opened.toPath())).trim());
    }

    // Job 6
    @Test
    void doubleClickAsksForTheEditorOnThatEntry() throws Exception {
        Appointment a = add("Courses", 0, day(0, 0, 0), 0);
        Javagenda.openWindows();
        PanelState w = window("Courses");
        // Reset does not clear this flag.
        Javagenda.doubleClicked = false;
        // A lone MOUSE_UP is not enough; two at the same point must set the flag and select this
        // entry's id.
        edt(() -> w.postEvent(new Event(w, 0, Event.MOUSE_UP, 20, 20, 0, 0)));
        assertFalse(Javagenda.doubleClicked);
        edt(() -> w.postEvent(new Event(w, 0, Event.MOUSE_UP, 20, 20, 0, 0)));
        assertTrue(Javagenda.doubleClicked);
        assertEquals(a.id, Javagenda.selectedId);
    }

    // Job 9
    @Test
    void historyKeepsArchivedLinesAndOpensInTheViewer() throws Exception {
        add("Ligne un\nLigne deux", 0, day(0, 0, 0), 0);
        Javagenda.openWindows();
        click(find(window("Ligne un\nLigne deux"), "OK"));
        // ISO-8859-1 keeps the accented "é" of the archive prefix readable.
        List<String> lines = Files.readAllLines(new File(dir, "hist.wri").toPath(), StandardCharsets.ISO_8859_1);
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).startsWith("Archiv\u00e9 : ") && lines.get(0).endsWith(" : Ligne un"));
        String prefix = lines.get(0).substring(0, lines.get(0).length() - "Ligne un".length());
        // The second line is indented by one space per character of the first line's prefix, so
        // both text lines start in the same column.
        assertEquals(prefix.replaceAll(".", " ") + "Ligne deux", lines.get(1));

        File viewer = new File(dir, "viewer.sh");
        // The script writes its first argument to viewer.sh.out, showing which file the viewer was
        // asked to open.
        Files.write(viewer.toPath(), "#!/bin/sh\necho \"$1\" > \"$0.out\"\n".getBytes());
        viewer.setExecutable(true);
        Appointment.viewerDirectory = dir.getPath() + "/";
        Appointment.viewerName = "viewer.sh";
        Javagenda.openEditor(-1);
        // waitFor polls up to 200 × 50 ms for the editor frame to show.
        click(find(waitFor(AgendaFrame.class), "Historique"));
        File out = new File(dir, "viewer.sh.out");
        for (int i = 0; i < 100 && out.length() == 0; i++)
            Thread.sleep(50);
        // The history button must hand the viewer the path of hist.wri under dataPath.
        assertEquals(new File(Appointment.dataPath, "hist.wri").getPath(), new String(Files.readAllBytes(out.toPath())).trim());
    }
}
