/*
 * Modal licence dialog that shows the user name, a licence notice with a read-only link, a buy
 * button, a read-only message and an activation code field. The components are placed in a grid by
 * stepping a single constraints object from row to row. The buy button launches an external
 * browser on the link, chosen by language: index 0 gets one link, all others another. The validate
 * button hides and disposes the dialog, then compares the entered number with
 * Appointment.activationKey; on a match it adds the user, calls checkBlockedUser and marks the
 * appointment data as changed.
 */
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.io.File;

//
// Fenêtre d'enregistrement de la licence
//
final class SettingsDialog extends Dialog {
    private ColorButton buyButton;        // bouton "acheter une licence"
    private TextField codeField;          // zone de saisie du code
    /**
     * Lets update move keyboard focus to the code field only on the first repaint.
     */
    private boolean firstPaint = true;    // First time window has been drawn
    private Label infoLabel;                // libellé nom d'utilisateur
    private Label promptLabel;            // libellé du message
    private Label codeLabel;                // libellé saisir code
    private Label noticeLabel;              // libellé notice
    private TextField urlField;           // lien URL
    private TextField userField;            // champ message
    private ColorButton validateButton;   // Bouton valider code
    private GridBagLayout layout;   // Gestionnaire de composants de la boîte
    private GridBagConstraints constraints;
    /**
     * Executable that the buy button runs with the link as its argument.
     */
    private File browserFile = new File("C:\\Program Files\\Internet Explorer\\IEXPLORE.EXE");
    static String priceUrl = new String 
        ("http://calendar-tool.example/logiciels/calendar/leprix.html");
    private static String licenseUrl = new String 
        ("http://calendar-tool.example/logiciels/calendar/achat_licence.html");
    static String buyLicenseUrl = new String 
        ("http://calendar-tool.example/logiciels/calendar/buy_license.html");
    //
    // Constructeur de la fenêtre d'information
    //
    public SettingsDialog(int x, int y, Frame parent) {
        // Création de la fenêtre de saisie
        super(parent, Messages.get(Messages.SETTINGS), true);
        setFont(parent.getFont());
        setBackground(parent.getBackground());
        setForeground(parent.getForeground());
        move(100, 100);
        //
        // Création des composants
        //
        layout = new GridBagLayout();
        constraints = new GridBagConstraints();
        setLayout(layout);
        addNotify();
        constraints.weightx = 1.;
        constraints.weighty = 1.;
        constraints.fill = GridBagConstraints.WEST;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(10, 10, 10, 10);
        // Libellé 0 nom utilisateur
        String sUser =
            (Appointment.sharedUsers.size() > 0 ? (String) Appointment.sharedUsers.elementAt(0) : "");
        // With a first shared user the label ends with that name in parentheses and a comma, e.g.
        // "Name (X),"; otherwise with a bare comma.
        String another = ",";
        if (sUser.length() > 0) another = "(" + sUser + "),";
        infoLabel = new Label
            (Messages.get(Messages.userPrefix) + " " + Appointment.userName + another, Label.LEFT);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 2;
        layout.setConstraints(infoLabel, constraints);
        add(infoLabel);
        // Libellé 1 avant le lien
        noticeLabel = new Label(Messages.get(Messages.licenseNotice), Label.LEFT);
        constraints.gridx = 0;
        // Each row is placed by incrementing gridy from 0, so the order of these blocks sets the
        // row order.
        constraints.gridy++;
        constraints.gridwidth = 2;
        layout.setConstraints(noticeLabel, constraints);
        add(noticeLabel);
        // Lien 1
        String url;
        // Language 0 shows one link and every other language the other; handleEvent repeats this
        // choice for the buy button.
        switch (Messages.language) {
        case 0:
            url = licenseUrl;
            urlField = new TextField(url);
            break;
        default:
            url = buyLicenseUrl;
            urlField = new TextField(url);
            break;
        }
        // gridx is still 0 and gridwidth still 2, so the link field lands in column 2 beside the
        // notice.
        constraints.gridx = constraints.gridx + constraints.gridwidth;
        constraints.gridwidth = 2;
        layout.setConstraints(urlField, constraints);
        urlField.setEditable(false);
        add(urlField);
        // Bouton lien achat licence
        buyButton = new ColorButton(Messages.get(Messages.buyButton));
        // gridx stays at 2, so the buy button sits in column 2 on the row below the link.
        constraints.gridy++;
        constraints.gridwidth = 2;
        layout.setConstraints(buyButton, constraints);
        add(buyButton);
        //
        // Libellé 2 message
        promptLabel = new Label(Messages.get(Messages.messageLabel), Label.LEFT);
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.gridwidth = 2;
        layout.setConstraints(promptLabel, constraints);
        add(promptLabel);
        // Zone d'affichage du message
        userField = new TextField(Appointment.message);
        // The message field and the code field both sit in column 2 next to their labels.
        constraints.gridx = 2;
        constraints.gridwidth = 1;
        layout.setConstraints(userField, constraints);
        add(userField);
        userField.setEditable(false);
        //
        // Libellé 3 code
        //
        codeLabel = new Label(Messages.get(Messages.codeLabel), Label.LEFT);
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.gridwidth = 2;
        layout.setConstraints(codeLabel, constraints);
        add(codeLabel);
        // Zone de saisie du code
        codeField = new TextField(10);
        constraints.gridx = constraints.gridx + constraints.gridwidth;
        constraints.gridwidth = 1;
        layout.setConstraints(codeField, constraints);
        add(codeField);
        
        //
        // Bouton valider code
        //
        validateButton = new ColorButton(Messages.get(Messages.validateButton));
        // The validate button goes in column 2 on the last row, under the code field.
        constraints.gridx = 2;
        constraints.gridy++;
        constraints.gridwidth = 1;
        layout.setConstraints(validateButton, constraints);
        add(validateButton);
        validateButton.setBackground(parent.getBackground());
        validateButton.setForeground(parent.getForeground());
        pack();
        show();
    }
    //
    // Redessine la fenêtre
    //
    public final void update(Graphics g) {
        // Paints without any other work; on the first repaint it also gives the code field
        // keyboard focus so a code can be typed at once.
        paint(g);
        if (firstPaint) {
            codeField.requestFocus();
            firstPaint = false;
        }
    }

    //
    // Réception des événements
    //
    public final boolean handleEvent(Event e) {
        switch(e.id) {
            case Event.WINDOW_DESTROY:
                // Closing the window disposes the dialog, as validation does.
                hide();
                dispose();
                return true;
            case Event.ACTION_EVENT:
                if (e.target == buyButton) {
                    String url;
                    switch (Messages.language) {
                    case 0:
                        url = licenseUrl;
                        break;
                    default:
                        url = buyLicenseUrl;
                        break;
                    }
                    // Passing the program and link as separate array elements keeps the link a
                    // single argument; launch failures are ignored.
                    String s[] = {browserFile.toString(), url};
                    try {
                        Runtime.getRuntime().exec(s);
                    } catch (Exception ec) {
                    }
                }
                if (e.target == validateButton) {
                    // The entered text is read before dispose so it is still available to the
                    // check below.
                    hide();
                    long x, code;
                    String s1 = codeField.getText();
		    dispose();
		    try {
			// Non-numeric input makes the Long conversion throw, which is caught, and the dialog
			// closes with no change.
			x = new Long(s1).longValue();
			code = Appointment.activationKey / 3;
			// Both sides use integer division: an activationKey of 3000 gives 1000, so any entry
			// from 100000 to 100099 matches.
			if (code == x / 100) {
			    Appointment.addUser(Appointment.userName);
			    Appointment.checkBlockedUser();
			    Appointment.dirty = true;
			}
		    } catch (Exception ec) { }
                    // Validation consumes the event; other actions, including the buy button,
                    // return false after their handling.
                    return true;
                }
                return false;
            default:
        }
        return super.handleEvent(e);
    }
}
