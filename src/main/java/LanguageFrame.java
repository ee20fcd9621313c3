/*
 * Picks the interface language at startup. selectLanguage maps a few numeric codes to language
 * indices; if none is chosen and neither the agenda file nor the location file exists, it opens a
 * frame listing the languages, polls until the start button is pressed, then shows a first-run
 * notice. The frame builds and shows itself in its constructor. Its event handler stores the
 * chosen index in Messages.language, shows a notice for indices other than 0 and 1, and clears the
 * waiting flag that releases the polling loop.
 */
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

//
// Sélecteur de langue
//
final class LanguageFrame extends Frame {
    private Choice languageChoice; // Liste déroulante des langues
    private Button startButton;    // Bouton lancer la suite
    private GridBagLayout layout;  // Gestionnaire de composants du tableau
    private GridBagConstraints constraints;
    private Font font;
    /**
     * Written by the event-handling thread and read by the thread polling in selectLanguage;
     * volatile makes the change visible to the poller.
     */
    private volatile boolean waiting = true;
    //
    // Constructeur du panneau d'affichage
    //
    private LanguageFrame (int x, int y) {
        super(Javagenda.appTitle);
        setBackground(Color.lightGray);
        setForeground(Color.black);
        move(100, 100);
        layout = new GridBagLayout();
        constraints = new GridBagConstraints();
        setLayout(layout);
        addNotify();
        constraints.weightx = 1.;
        constraints.weighty = 1.;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new Insets(10, 10, 10, 10);
        // Liste des langues
        languageChoice = new Choice();
        // Items are added in language-index order, so the choice's selected index serves directly
        // as the language index.
        for (int i = 0; i < Messages.languages.length; ++i)
            languageChoice.addItem(Messages.languageNames[i]);
        languageChoice.select(0);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 2;
        layout.setConstraints(languageChoice, constraints);
        add(languageChoice);
        // Bouton lancer le programme
        startButton = new Button(Messages.startLabels[0]);
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        layout.setConstraints(startButton, constraints);
        add(startButton);
        // Formate les composants
        Component[] comp = getComponents();
        for (int i = 0; i < comp.length; ++i) {
            comp[i].setBackground(getBackground());
            comp[i].setForeground(getForeground());
        }
        pack();
        //  Change la police
        Font old = getFont();
        // Keeps the current font family and sets it to plain style at the preference size; packing
        // again resizes the frame for the new font.
        font = new Font(old.getName(), Font.PLAIN, PreferencesDialog.fontSize);
        setFont(font);
        pack();
        // Elargit un peu la fenêtre
        Dimension s = size();
        // Doubles the width only, e.g. 150 by 80 becomes 300 by 80.
        resize(s.width << 1, s.height);
        show();
    }
    //
    // Gestionnaire de l'interface créée
    //
    public final boolean handleEvent(Event e) {
        switch (e.id) {
        case Event.WINDOW_DESTROY:
            // Closing the window is consumed and ignored, so the frame stays until the start
            // button is pressed.
            return true;
        case Event.ACTION_EVENT:
            if (e.target == startButton) {
                Messages.language = languageChoice.getSelectedIndex();
		// Indices 0 and 1 pass straight through; any other index shows a modal notice in the newly
		// selected language first.
		switch (Messages.language) {
		case 0:
		case 1:
		    break;
		default:
		    new MessageDialog (100, 100, this, Messages.get(Messages.languageNotice), true).show();
		}
                dispose();
                // Cleared after dispose so the polling loop resumes only once the frame is gone.
                waiting = false;
                return true;
            }
            return false;
        default:
        }
        return super.handleEvent(e);
    }
    //
    // Sélection de la langue 
    //
    public static void selectLanguage (int code) {
        File appl = new File (Appointment.appDirectory, Appointment.agendaFileName);
        File prefs = new File (Appointment.appDirectory, Appointment.locationFileName);
        // trouve un groupe:langue par défaut
        switch (code) {
        case 1033:
            Messages.language = 1;
            break;
        case 1034:
            Messages.language = 2;
            break;
        case 1036:
            Messages.language = 0;
            break;
        case 1040:
            Messages.language = 3;
            break;
        default:
        }
        // The chooser appears only while no language is set and neither saved file exists.
        if (Messages.language == -1 && !appl.exists() && !prefs.exists()) {
            // Lance la configuration régionale
            LanguageFrame f = new LanguageFrame(100, 100);
            // Blocks the calling thread, checking once per second, until the start button clears
            // the flag.
            while (f.waiting) {
                // Attend la configuration de la langue par l'utilisateur
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
            // Emet le message de premier lancement
            new MessageDialog(100, 100, f, Messages.get(Messages.firstRunNotice), true).show();
            PanelState.position = MessageDialog.closedLocation;
        } 
    }
    //
}
