/*
 * Fills an owner frame with a read-only text view above OK and Cancel buttons, choosing a one-line
 * TextField or a multi-line TextArea sized from the given text. showMessage builds the panel only
 * once: a prior build or a null owner makes it return false. The text is used only for sizing
 * here, and the text view and both buttons are left in package fields for the caller to fill and
 * to match events against.
 */
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.TextField;

/**
 *
 * Rôle
 * <p>Panneau de message
 *
 */
public final class TextMessagePanel {

	private Frame owner;
	private boolean built = false;

	private GridBagLayout layout;
	private GridBagConstraints constraints;
	ColorButton okButton;
	ColorButton cancelButton;
	TextComponent textView;
	int charWidth;

	/**
	 * <br>Constructeur
	 *
	 * @param owner Fenêtre propriétaire
	 *
	 */
	public TextMessagePanel(Frame owner) {
		this.owner = owner;
	}

	/**
	 * <br>Affiche le panneau de message
	 *
	 * @param okLabels Textes du bouton OK
	 * @param columns Largeur du champ de texte en colonnes
	 * @param text Texte
	 *
	 * @return boolean
	 *
	 */
	public final boolean showMessage(String okLabels[], int columns, String text) {
		FontMetrics metrics;
		int ct = 0, i;
		int lf = 0;
		if (built || (owner == null)) return false;
		if (!(owner instanceof Container)) return false;
		layout = new GridBagLayout();
		constraints = new GridBagConstraints();
		owner.setLayout(layout);
		owner.addNotify();
		metrics = owner.getFontMetrics(owner.getFont());
		// Average character width, taken as the width of the lowercase alphabet divided by 26.
		charWidth = metrics.stringWidth("abcdefghijklmnopqrstuvwxyz") / "abcdefghijklmnopqrstuvwxyz".length();
		ct = text.length();
		lf = 0;
		// Newlines in the last two characters are not counted, e.g. "ab\n" gives 0, so a trailing
		// newline alone does not force a TextArea.
		for (i = 0; i < ct - 2; i++) {
			if (text.charAt(i) == '\n') lf++;
		}
		// With 40 columns, 30 characters without newlines get a TextField; 100 characters get a
		// TextArea of 100/40+3 = 5 rows; two newlines give 6 rows.
		if ((lf <= 0) && (ct <= columns)) textView = new TextField(columns);
		else {
			if (lf > 0) textView = new TextArea(lf + 4, columns);
			else textView = new TextArea(ct / columns + 3, columns);
		}
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 2;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		// The text view spans both button columns with 60-pixel side margins; the buttons below
		// use 60 outside and 10 between them.
		constraints.insets = new Insets(10, 60, 10, 60);
		layout.setConstraints(textView, constraints);
		owner.add(textView);
		textView.setEditable(false);
		okButton = new ColorButton(Messages.get(okLabels));
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets = new Insets(10, 60, 10, 10);
		layout.setConstraints(okButton, constraints);
		owner.add(okButton);
		constraints.insets = new Insets(10, 10, 10, 60);
		cancelButton = new ColorButton(Messages.get(Messages.cancelLabel));
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		layout.setConstraints(cancelButton, constraints);
		owner.add(cancelButton);
		built = true;
		return true;
	}
}
