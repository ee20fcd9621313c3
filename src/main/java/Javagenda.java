import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.util.Vector;

//
// Programme principal : ouvre une fenêtre par rappel, ou l'éditeur s'il n'y en a aucun
//
final class Javagenda {
    static String appTitle = "Agenda";
    static long selectedId;          // entrée double-cliquée
    static boolean doubleClicked;
    static int launchMode;           // 0 : lancé pour rappeler
    /**
     * Read only through windowList, which copies it under its own lock, so the loops below walk a
     * snapshot while onEditorClosed empties and refills it.
     */
    private static Vector windows = new Vector();
    private static AgendaFrame editor;

    // Sous X11, la méthode de saisie du JDK s'inscrit comme WindowListener de la fenêtre du champ
    // qui prend le focus, et cette fenêtre ne reçoit plus les Event 1.0 : le programme n'en utilise pas
    static {
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
            public void eventDispatched(AWTEvent e) {
                ((Component) e.getSource()).enableInputMethods(false);
            }
        }, AWTEvent.FOCUS_EVENT_MASK);
    }

    //
    // Arguments : code de langue Windows, dossier et nom du visualiseur de texte
    //
    public static void main(String[] args) throws Exception {
        LanguageFrame.selectLanguage(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 1) Appointment.viewerDirectory = args[1];
        if (args.length > 2) Appointment.viewerName = args[2];
        Appointment.resetDiscards();
        Appointment.loadData();
        ImageRules.load();
        TooltipWindow.enabled = true;
        TooltipWindow.hoverMode = true;
        // No reminder is due today, so the editor opens with no entry selected (-1).
        if (!openWindows()) openEditor(-1);
        long lastTick = 0;
        while (true) {
            // Scrolling images advance every 40 ms. The once-a-second work below is gated by
            // lastTick, which starts at 0, so it also runs on the first pass.
            Thread.sleep(40);
            PanelState[] list = windowList();
            for (int i = 0; i < list.length; i++)
                if (list[i].visible && list[i].scrolling) {
                    list[i].scroll();
                    list[i].drawScrolledImage();
                }
            long now = System.currentTimeMillis();
            if (now - lastTick < 1000) continue;
            lastTick = now;
            // onEditorClosed remplace les fenêtres et les bulles depuis le fil des événements
            synchronized (Javagenda.class) {
                list = windowList();
                TooltipWindow.showPending();
                // Rappel caché jusqu'à son heure : réaffiché quand elle arrive
                for (int i = 0; i < list.length; i++) {
                    Appointment a = list[i].settings;
                    if (!list[i].visible && a != null) {
                        long time = a.date.calendar.getTime().getTime();
                        // This only happens within 10 s after the due time. With one-second
                        // passes, a reminder due at 9h45:00 reappears by 9h45:09 at the latest,
                        // and one hidden later than that stays hidden.
                        if (now >= time && now - time < 10000) list[i].display();
                    }
                }
                if (doubleClicked) {
                    // Cleared before acting, so one double-click opens or raises the editor only
                    // once.
                    doubleClicked = false;
                    if (editor != null) editor.toFront();
                    else openEditor(selectedId);
                }
            }
        }
    }

    private static PanelState[] windowList() {
        synchronized (windows) {
            PanelState[] list = new PanelState[windows.size()];
            windows.copyInto(list);
            return list;
        }
    }

    static void openEditor(long selected) {
        editor = new AgendaFrame(appTitle, Color.lightGray, Color.black, Color.white, selected);
    }

    //
    // Ouvre les rappels du jour dans l'ordre choisi ; faux s'il n'y en a aucun
    //
    static boolean openWindows() {
        Vector due = new Vector();
        Appointment.collectForDate(due);
        for (int i = 0; i < due.size(); i++) {
            // Collection order when defaultFlag is set, reverse order otherwise. The loop index
            // still goes to PanelState as the window's position.
            Appointment a = (Appointment) due.elementAt(PreferencesDialog.defaultFlag ? i : due.size() - 1 - i);
            PanelState w = new PanelState(a, Color.lightGray, Color.black, Color.white, Color.red,
                                          Color.blue, new Color(0, 128, 0), Color.black, i, a.text.length(), true);
            windows.addElement(w);
            w.display();
        }
        return due.size() > 0;
    }

    //
    // Dernier rappel fermé : fin du programme si l'éditeur n'est pas ouvert
    //
    static void lastWindowClosed() {
        // Reminders closing while the editor is open do not end the program; onEditorClosed
        // decides then.
        if (editor != null) return;
        Appointment.save();
        System.exit(0);
    }

    //
    // Editeur fermé : les rappels sont rouverts depuis les entrées
    //
    static synchronized void onEditorClosed() {
        editor = null;
        PanelState[] list = windowList();
        for (int i = 0; i < list.length; i++) list[i].close();
        windows.removeAllElements();
        TooltipWindow.disposeAll();
        // Reset after every window is closed and before openWindows creates the new ones.
        PanelState.activeCount = 0;
        if (!openWindows()) {
            Appointment.save();
            System.exit(0);
        }
    }

    //
    // Sortie de l'éditeur sans enregistrer : l'agenda est relu depuis son fichier
    //
    static void restart() {
        // Entries are counted from zero again so the file is read into an empty agenda.
        Appointment.entryCount = 0;
        try {
            // A read failure is ignored, and the reminders reopen from whatever entries were read.
            Appointment.loadData();
        } catch (Exception e) {
        }
        onEditorClosed();
    }
}
