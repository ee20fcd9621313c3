/*
 * Borderless popup windows that show help text for a component, registered in a static table of up
 * to 100 entries. Each instance's onMouseEvent, fed with mouse events of its frame, marks the tip
 * pending while the pointer is over the anchor and hides it when the pointer leaves. showPending,
 * called repeatedly from elsewhere, shows a pending tip only when the pointer has stayed at the
 * same point between two calls. disposeAll destroys every registered tip and resets the table.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.Window;

/**
 *
 * Rôle
 * <p>Fenêtre de bulle d'aide
 *
 */
final class TooltipWindow extends Window {

	/**
	 * When false, the constructor returns before registering or building the tip, and onMouseEvent
	 * only records coordinates.
	 */
	static boolean enabled;
	private static int count;
	/**
	 * Instances beyond the hundredth are not stored, so showPending never shows them.
	 */
	private static TooltipWindow tooltips[] = new TooltipWindow[100];
	/**
	 * Widens the hit area around the anchor by 5 pixels left and right, 3 above and 7 below.
	 */
	static boolean hoverMode;

	private Component anchor;
	private Label label;
	private TextArea textArea;
	private GridBagLayout layout;
	private GridBagConstraints constraints;
	private Frame frame;
	private boolean visible;
	private int mouseX;
	private int mouseY;
	/**
	 * Pointer position seen at the previous showPending call; a tip appears only when the current
	 * position matches it.
	 */
	private int lastX = 1;
	private int lastY = 1;
	private int posX;
	private int posY;
	private boolean pendingShow;

	/**
	 * <br>Détruit toutes les bulles
	 *
	 */
	public static void disposeAll() {
		int i;
		for (i = 0; i < count; i++) {
			if (tooltips[i] != null) tooltips[i].dispose();
		}
		count = 0;
		tooltips = new TooltipWindow[100];
	}

	/**
	 * <br>Constructeur
	 *
	 * @param anchor Composant
	 * @param text Texte
	 * @param frame  Fenêtre propriétaire
	 *
	 */
	public TooltipWindow(Component anchor, String text, Frame frame) {
		super(frame);
		if (!enabled) return;
		if (count < 100) {
			tooltips[count] = this;
			count++;
		}
		this.anchor = anchor;
		this.frame = frame;
		setFont(frame.getFont());
		if (Appointment.compactView) setBackground(Color.black);
		else setBackground(new Color(252, 252, 135));
		setForeground(frame.getForeground());

		layout = new GridBagLayout();
		constraints = new GridBagConstraints();
		setLayout(layout);
		addNotify();
		int maxLineLength, totalLineCount, lineLength, i, maxLineStart = 0;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets = new Insets(10, 10, 10, 10);
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		maxLineLength = 0;
		totalLineCount = 0;
		lineLength = 0;
		// Finds the longest line and its start, counting its newline. For "ab\ncde", the line
		// "ab\n" reaches 3 first and is kept, and one newline is counted.
		for (i = 0; i < text.length(); i++) {
			lineLength++;
			if (lineLength > maxLineLength) {
				maxLineLength = lineLength;
				maxLineStart = i + 1 - lineLength;
			}
			if (text.charAt(i) == '\n') {
				lineLength = 0;
				totalLineCount++;
			}
		}
		// Text without a newline uses a Label; otherwise a TextArea with two extra rows and
		// columns for the longest line.
		if (totalLineCount == 0) {
			label = new Label(text);
			layout.setConstraints(label, constraints);
			add(label);
		} else {
			textArea = new TextArea(text, totalLineCount + 2, maxLineLength);
			layout.setConstraints(textArea, constraints);
			add(textArea);
		}
		Component components[] = getComponents();
		for (i = 0; i < components.length; i++) {
			components[i].setBackground(getBackground());
			components[i].setForeground(getForeground());
		}
		pack();
		// Widens the packed window to the pixel width of the longest line plus 70, unless that
		// width reaches 2000.
		if ((i = getFontMetrics(getFont()).stringWidth(text.substring(maxLineStart, maxLineStart + maxLineLength))) < 2000) {
			resize(i + 70, size().height);
		}
		// Built hidden; only showPending makes it visible.
		hide();
		visible = false;
	}

	/**
	 * <br>Suit les coordonnées de la souris
	 *
	 * @param e Evénement
	 *
	 */
	public final void onMouseEvent(Event e) {
		int i;
		for (i = 0; i < count; i++) {
			// Cancels pending tips that belong to other frames.
			if ((tooltips[i].frame != frame) && (tooltips[i].pendingShow)) {
				tooltips[i].pendingShow = false;
			}
		}
		mouseX = e.x;
		mouseY = e.y;
		if (!enabled) return;
		// Focus loss or an event not aimed at a Frame cancels the pending show and resets the
		// recorded position.
		if ((e.id == Event.LOST_FOCUS) || !(e.target instanceof Frame)) {
			mouseX = 0;
			mouseY = 0;
			pendingShow = false;
			return;
		}
		if (!anchor.isEnabled()) return;
		Point anchorP = anchor.location();
		Dimension anchorD = anchor.size();
		if (anchor.isShowing()) {
			Point frameP = frame.location();
			Dimension frameD = frame.size();
			Dimension myD = this.size();
			// The tip goes 100 pixels left of the anchor and 10 pixels below it, pushed left so it
			// ends at the frame's right edge. For example, frame x 200 and anchor x 50 give 150.
			posX = frameP.x + anchorP.x - 100;
			if (posX + myD.width > frameP.x + frameD.width) posX = frameP.x + frameD.width - myD.width;
			posY = frameP.y + anchorP.y + anchorD.height + 10;
			int leftLess = 0, rightMore = 0, topLess = 0, bottomMore = 0;
			if (hoverMode) {
				leftLess = 5;
				rightMore = 5;
				topLess = 3;
				bottomMore = 7;
			}
			if ((e.x >= anchorP.x - leftLess) && (e.x <= anchorP.x + anchorD.width + rightMore) && (e.y >= anchorP.y - topLess) && (e.y <= anchorP.y + anchorD.height + bottomMore)) {
				if (!visible) pendingShow = true;
			} else {
				if (visible) {
					visible = false;
					this.hide();
				}
				pendingShow = false;
			}
		}
	}

	/**
	 * <br>Gestion des événements
	 *
	 * @param e Evénement
	 *
	 * @return boolean
	 */
	public final boolean handleEvent(Event e) {
		// Consumes every event so clicks on the tip go nowhere else.
		return true;
	}

	/**
	 * <br>Dessine la bulle
	 *
	 * @param g Graphique
	 */
	public final void paint(Graphics g) {
		// Draws a one-pixel border in the foreground colour before the children paint.
		g.drawLine(0, 0, size().width - 1, 0);
		g.drawLine(size().width - 1, 0, size().width - 1, size().height - 1);
		g.drawLine(0, 0, 0, size().height - 1);
		g.drawLine(0, size().height - 1, size().width - 1, size().height - 1);
		super.paint(g);
	}

	/**
	 * <br>Affiche les bulles en attente
	 *
	 */
	public static void showPending() {
		int i;
		for (i = 0; i < count; i++) {
			// For example, a pointer recorded at (40,12) at one call and still at (40,12) at the
			// next shows the tip; any movement just records the new position.
			if (tooltips[i].pendingShow && !tooltips[i].visible && (tooltips[i].mouseX == tooltips[i].lastX) && (tooltips[i].mouseY == tooltips[i].lastY)) {
				tooltips[i].move(tooltips[i].posX, tooltips[i].posY);
				tooltips[i].visible = true;
				tooltips[i].pendingShow = false;
				tooltips[i].show();
			} else {
				tooltips[i].lastX = tooltips[i].mouseX;
				tooltips[i].lastY = tooltips[i].mouseY;
			}
		}
	}
}
