/*
 * These tests drive the AWT editor and the dialogs it opens much as a user would. They type text,
 * pick Choice items and click buttons, then check what reaches Appointment, the list, and the
 * files in dir. Typing posts the same 1.0 Event kinds the editor reacts to, and the edt, click and
 * postLater helpers run each step on the event thread. One test covers a new entry read from its
 * typed date, the bounds that date recognition keeps, search and delete, and closing with unsaved
 * changes. Others cover export and preferences, a rule that names a missing image, and a wrong
 * licence code.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Choice;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.List;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

// Jobs 7, 8 and 10: the editor and the dialogs it opens.
class EditorTest extends TestSupport {
    /**
     * getYear counts from 1900, so 1900 is added back to get the current calendar year.
     */
    static final int year = new CalendarDate().getYear() + 1900;

    static AgendaFrame editor() throws Exception {
        // -1 is the same value Javagenda.main passes when there are no reminders to show.
        Javagenda.openEditor(-1);
        return waitFor(AgendaFrame.class);
    }

    static void type(AgendaFrame f, String text) throws Exception {
        TextArea area = find(f, TextArea.class);
        edt(() -> {
            // setText alone produces no key event, so a 1.0 KEY_RELEASE is posted afterwards so
            // that the editor reads the text as if it had been typed.
            area.setText(text);
            area.postEvent(new Event(area, Event.KEY_RELEASE, null));
        });
    }

    // Job 7
    @Test
    void newEntryTypedWithItsDateAndSaved() throws Exception {
        AgendaFrame f = editor();
        click(find(f, "Nouveau"));
        // After the marker " le ", the text 14/7/(year+2) fills in the date fields: day 14, month
        // index 6, and a year two ahead.
        type(f, "Cours de danse le 14/7/" + (year + 2));
        edt(() -> {
            // Each Choice is found by its current item. Index 15 of the hour choice gives hour 14,
            // index 31 of the minute choice gives minute 30, and index 2 of the reminder choice
            // gives 2 days.
            choice(f, "Une fois").select("Annuel");
            choice(f, "Sans heure").select(15);
            choice(f, "0 min").select(31);
            choice(f, "60").select(2);
        });
        click(find(f, "Enregistrer"));
        assertEquals(1, Appointment.entryCount);
        Appointment a = Appointment.entries[0];
        assertEquals("Cours de danse le 14/7/" + (year + 2), a.text);
        assertEquals(7, a.kind);
        assertEquals(2, a.reminderDays);
        assertEquals(year + 2 - 1900, a.date.getYear());
        assertEquals(6, a.date.getMonth());
        assertEquals(14, a.date.getDayOfMonth());
        assertEquals(14, a.date.getHour());
        assertEquals(30, a.date.getMinute());
        // The image is proposed from the word "danse" in the description.
        assertEquals("danse.jpg", a.fileName);
        assertEquals(dir.getPath(), a.directory);
        assertTrue(find(f, List.class).getItem(0).contains("Cours de danse"));
    }

    @Test
    void dateMarkerRefusesDatesOutOfRange() throws Exception {
        AgendaFrame f = editor();
        click(find(f, "Nouveau"));
        Choice years = choice(f, String.valueOf(year));
        // These are refused in turn: day 32, day 0, month 13, a space in place of a slash, and a
        // year 31 ahead. Each one leaves the year choice at index 1, the current year.
        String[] refused = {"x le 32/3/" + (year + 2), "x le 0/3/" + (year + 2), "x le 12/13/" + (year + 2),
                            "x le 12 3/" + (year + 2), "x le 12/3/" + (year + 31)};
        for (String text : refused) {
            type(f, text);
            assertEquals(1, years.getSelectedIndex(), text);
        }
        type(f, "x le 12/3/" + (year + 2));
        // The year choice is at index 3 for year + 2, so index 1 stands for the current year.
        // Month index 2 is March.
        assertEquals(3, years.getSelectedIndex());
        assertEquals(2, choice(f, "janvier").getSelectedIndex());
        // a date cut short after the marker is no date: leaving the field keeps the text
        type(f, "Rendez-vous le 25");
        TextArea area = find(f, TextArea.class);
        // On LOST_FOCUS the editor removes a recognised date from the text. "le 25" is no complete
        // date, so the text is kept whole.
        edt(() -> area.postEvent(new Event(area, Event.LOST_FOCUS, null)));
        assertEquals("Rendez-vous le 25", area.getText());
        // a recognised date is cut at its own place in a text with doubled spaces
        type(f, "Garage  vidange le 12/3/" + (year + 2));
        edt(() -> area.postEvent(new Event(area, Event.LOST_FOCUS, null)));
        // Only " le 12/3/..." is removed, and the doubled space inside "Garage  vidange" is kept.
        assertEquals("Garage  vidange", area.getText());
    }

    @Test
    void periodCountRevertsWhenNotPositive() throws Exception {
        AgendaFrame f = editor();
        click(find(f, "Nouveau"));
        type(f, "Arrosage");
        edt(() -> choice(f, "Une fois").select("P\u00e9riodique"));
        // The period count field is found by its starting text "2". Typing -2 into it is not
        // positive, so the entry is saved with 2.
        for (java.awt.Component c : f.getComponents())
            if (c instanceof TextField && ((TextField) c).getText().equals("2"))
                edt(() -> {
                    ((TextField) c).setText("-2");
                    c.postEvent(new Event(c, Event.KEY_RELEASE, null));
                });
        click(find(f, "Enregistrer"));
        assertEquals(2, Appointment.entries[0].periodCount);
    }

    @Test
    void searchFindsAndDeleteArchives() throws Exception {
        add("Plombier", 0, day(2, 0, 0), 0);
        add("Garage", 0, day(3, 0, 0), 0);
        AgendaFrame f = editor();
        click(find(f, "Rechercher"));
        type(f, "garage");
        // The search ignores case: "garage" finds "Garage" at list index 1.
        click(find(f, "Suivant"));
        assertEquals(1, find(f, List.class).getSelectedIndex());
        click(find(f, "Annuler"));
        click(find(f, "Supprimer"));
        assertEquals(1, Appointment.entryCount);
        assertEquals("Plombier", Appointment.entries[0].text);
        // Deleting the selected entry leaves one entry and appends " : Garage" to hist.wri.
        assertTrue(new String(Files.readAllBytes(new File(dir, "hist.wri").toPath())).endsWith(" : Garage\n"));
    }

    @Test
    void closingWithUnsavedChangesAsksAndOkReloadsTheAgenda() throws Exception {
        add("Enregistr\u00e9", 0, day(0, 0, 0), 0);
        Appointment.save();
        add("Pas enregistr\u00e9", 0, day(1, 0, 0), 0);
        AgendaFrame f = editor();
        // a real close through the JDK's dispatch, once a text field had the focus
        TextArea area = find(f, TextArea.class);
        // The text area takes focus first, so the close goes through the path where Javagenda's
        // static listener has turned off input methods.
        edt(area::requestFocus);
        for (int i = 0; i < 100 && !area.hasFocus(); i++)
            Thread.sleep(50);
        assertTrue(area.hasFocus());
        // A real WINDOW_CLOSING event is dispatched on the event thread, which should raise the
        // confirmation popup.
        EventQueue.invokeLater(() -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)));
        CalendarPopup p = waitFor(CalendarPopup.class);
        click(find(p, "Annuler"));
        assertFalse(p.isShowing());
        // Cancel keeps the editor open, with both entries, including the unsaved one.
        assertTrue(f.isShowing());
        assertEquals(2, Appointment.entryCount);
        postLater(f, Event.WINDOW_DESTROY);
        click(find(waitFor(CalendarPopup.class), "OK"));
        assertFalse(f.isShowing());
        // OK reloads the agenda from its file, which holds only the saved entry, and then the
        // reminder windows reopen for it.
        assertEquals(1, Appointment.entryCount);
        assertTrue(ReminderTest.window("Enregistr\u00e9").isShowing());
    }

    // Job 8
    @Test
    void preferencesExportAndApply() throws Exception {
        // The month is 0-based, so 2 is March, which is exported as "05/03".
        add("Ligne un\nLigne deux", 0, new CalendarDate(year + 2 - 1900, 2, 5, 14, 5), 0);
        add("Sans heure", 0, new CalendarDate(year + 2 - 1900, 2, 6, 0, 0), 0);
        AgendaFrame f = editor();
        int width = f.size().width;
        postLater(find(f, "Pr\u00e9f\u00e9rences"), Event.ACTION_EVENT);
        PreferencesDialog p = waitFor(PreferencesDialog.class);
        click(find(p, "Exporter"));
        java.util.List<String> lines = Files.readAllLines(new File(dir, "export.txt").toPath(), StandardCharsets.ISO_8859_1);
        assertEquals("05/03/" + (year + 2) + " 14h05 : Ligne un", lines.get(0));
        // 19 spaces is the width of "05/03/yyyy 14h05 : ", so continuation lines line up under the
        // text.
        assertEquals(String.format("%19sLigne deux", ""), lines.get(1));
        // A time of 0h00 is exported as 7 blanks, so ": " falls in the same column as on a timed
        // line.
        assertEquals("06/03/" + (year + 2) + String.format("%7s", "") + ": Sans heure", lines.get(2));
        edt(() -> {
            choice(p, "18").select("18");
            choice(p, "Aucun").select(2);
        });
        click(find(p, "Appliquer"));
        assertFalse(p.isShowing());
        assertEquals(18, PreferencesDialog.fontSize);
        assertEquals(2, PreferencesDialog.modeIndex);
        // The font is applied on another thread, so the test polls for up to 5 seconds.
        for (int i = 0; i < 100 && f.getFont().getSize() != 18; i++)
            Thread.sleep(50);
        assertEquals(18, f.getFont().getSize());
        // the handler ran to its end: the editor is packed anew for the new font
        edt(() -> {});
        assertTrue(f.size().width > width);
        Appointment.save();
        PreferencesDialog.fontSize = 14;
        PreferencesDialog.modeIndex = 3;
        Appointment.entryCount = 0;
        // The font size and mode are read back from the agenda file, overwriting the values of 14
        // and 3 set just before.
        Appointment.loadData();
        assertEquals(18, PreferencesDialog.fontSize);
        assertEquals(2, PreferencesDialog.modeIndex);
    }

    @Test
    void preferencesStayOpenWhileTheRulesNameAMissingImage() throws Exception {
        // The viewer becomes /bin/true, so opening the rules file runs a command that does
        // nothing.
        Appointment.viewerDirectory = "/bin/";
        Appointment.viewerName = "true";
        AgendaFrame f = editor();
        postLater(find(f, "Pr\u00e9f\u00e9rences"), Event.ACTION_EVENT);
        PreferencesDialog p = waitFor(PreferencesDialog.class);
        click(find(p, "Ouvrir les r\u00e8gles"));
        FileWriter w = new FileWriter(ImageRules.rulesPath, true);
        // This appended rule names an image that does not exist, with the flag g, which places it
        // behind the text.
        w.write("fleur : absente.jpg g\n");
        w.close();
        postLater(find(p, "Fermer"), Event.ACTION_EVENT);
        MessageDialog m = waitFor(MessageDialog.class);
        assertEquals("absente.jpg : introuvable", find(m, Label.class).getText());
        click(find(m, "OK"));
        // Closing while a rule names a missing image shows a message, and the preferences dialog
        // stays open until the rule is gone.
        assertTrue(p.isShowing());
        new File(ImageRules.rulesPath).delete();
        click(find(p, "Fermer"));
        assertFalse(p.isShowing());
    }

    // Job 10: a wrong code leaves the user unregistered
    @Test
    void wrongLicenceCodeChangesNothing() throws Exception {
        Appointment.loadData();     // the activation message comes from a saved agenda
        AgendaFrame f = editor();
        postLater(find(f, "Enregistrement"), Event.ACTION_EVENT);
        SettingsDialog s = waitFor(SettingsDialog.class);
        TextField code = null;
        boolean message = false;
        // The editable field takes the code, and a read-only field must show Appointment.message.
        for (java.awt.Component c : s.getComponents())
            if (c instanceof TextField) {
                if (((TextField) c).isEditable()) code = (TextField) c;
                message |= ((TextField) c).getText().equals(Appointment.message);
            }
        assertTrue(message && Appointment.message.startsWith("Code d'activation : "));
        code.setText("123456789");
        click(find(s, "Valider"));
        assertFalse(s.isShowing());
        // After the wrong code, neither the banned flag nor the shared users list has changed.
        assertFalse(Appointment.banned);
        assertEquals(0, Appointment.sharedUsers.size());
    }
}
