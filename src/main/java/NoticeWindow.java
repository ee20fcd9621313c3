/*
 * Opens a light-grey frame titled with Javagenda.appTitle, uses it as the owner of a MessageDialog
 * showing the given message, and brings that dialog to the front.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;

/**
 * Frame showing a message in a dialog.
 */

final class NoticeWindow extends Frame {

	/**
	 * Constructor.
	 **/
	public NoticeWindow(int width, int height, String message) {
		super(Javagenda.appTitle);

		setBackground(Color.lightGray);
		setForeground(Color.black);
		move(100, 100);

		Toolkit toolkit = getToolkit();
		String fontNames[] = toolkit.getFontList();
		// Uses the same font as other windows: the toolkit font at findArialIndex's position,
		// sized by PreferencesDialog.fontSize.
		int index = PreferencesDialog.findArialIndex(toolkit);

		setFont(new Font(fontNames[index], Font.PLAIN,
				PreferencesDialog.fontSize));

		MessageDialog dialog = new MessageDialog(100, 100, this, message, true);

		dialog.show();
		dialog.toFront();
	}
}
