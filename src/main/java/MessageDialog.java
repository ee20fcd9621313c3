import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.TextArea;
import java.io.File;

/**
 * Dialog that shows a message above an OK button in a two-row grid-bag. The static closedLocation
 * keeps the last position where any instance was closed with OK.
 */
final class MessageDialog extends Dialog
{
        private Label messageLabel;
        private TextArea messageArea;
        private Button okButton;
        private GridBagLayout gridLayout;
        private GridBagConstraints gridConstraints;
        static Point closedLocation;
        private Image backgroundImage;

public MessageDialog(int x, int y, Frame frame, String message, boolean modal) {
                // Call Dialog constructor with modal=true
                super(frame, true);

                // Change Dialog setting
                setFont(frame.getFont());
                setBackground(frame.getBackground());
                setForeground(frame.getForeground());

                // Position dialog near the Frame instance
                move(x, y);


                // Layout : 2 rows grid-bag
                gridLayout = new GridBagLayout();
                gridConstraints = new GridBagConstraints();
                setLayout(gridLayout);
                // addNotify creates the native peer now, so getFontMetrics below returns metrics
                // for the real font before the dialog is shown.
                addNotify();

                // Insert message box (Label or TextAra depends on the message size).
                // A multiline message (some returns) will require the use of a
                // TexArea. Otherwize, use a Label, which is more simple! ;-)

                // 10pixel margin around elements, center anchor and spread weight
                gridConstraints.weightx = 1.0;
                gridConstraints.weighty = 1.0;
                gridConstraints.fill = GridBagConstraints.NONE;
                gridConstraints.insets = new Insets(10, 10, 10, 10);

                // The scan finds the number of newlines, the longest line's length, and how many
                // spaces that line held when it became the longest.
                int nbOfReturns = 0;                // number of \n in message
                int maxThisChar = 0;                        // length of this line
                int maxChar = 0;                        // longer line
                int originChar = 0;                 // count spaces in longer line
                int spaces = 0;

                // Look at message to know if it is multiline
                for (int i = 0; i < message.length(); i++)
                {
                    if (message.charAt(i) == ' ') spaces++;
                    if (message.charAt(i) == '\n')
                    {
                        // Counters restart at each newline, so they always describe the current
                        // line only.
                        spaces = 0;
                        maxThisChar = 0;
                        nbOfReturns++;
                    } else
                    {
                        maxThisChar++;
                        if (maxThisChar > maxChar)
                        {
                            maxChar = maxThisChar;
                            // For "ab cd\nx", maxChar is 5 and originChar is 1. On a tie, the
                            // first line keeps the record because the test is strictly greater.
                            originChar = spaces;
                        }
                    }
                }



                // A message without newlines goes in a single-line Label. An empty message also
                // takes this path.
                if (nbOfReturns == 0)
                {
                    // Message is unique line
                    // 1Lx1C box, non editable
                    gridConstraints.gridx = 0;
                    gridConstraints.gridy = 0;
                    gridConstraints.gridwidth = 1;
                    messageLabel = new Label(message);
                    gridLayout.setConstraints(messageLabel, gridConstraints);
                    add(messageLabel);
                } else
                {
                    // Multiline message with Carriage returns
                    nbOfReturns++;

                    // Gross compute of the sice of the textarea to avoid scroll and
                    // fit the message size.
                    FontMetrics fm = getFontMetrics(getFont());
                    // The average letter width is taken from the lowercase alphabet. It scales the
                    // width of spaces into letter columns.
                    int abcLength = fm.stringWidth("abcdefghijklmnopqrstuvwxyz");
                    float abcLetters = abcLength / (float) "abcdefghijklmnopqrstuvwxyz".length();

                    float blkLength = fm.stringWidth(" ");
                    // blkLetters is the width of one space as a fraction of one letter column.
                    float blkLetters = blkLength / abcLetters;
                    // Rows are the line count plus one spare. Columns are the longest line's
                    // letters, plus 2, plus its spaces scaled by blkLetters. For example, maxChar
                    // 20, originChar 4 and blkLetters 0.5 give 16 + 2 + 2 = 20 columns.
                    messageArea = new TextArea(message, nbOfReturns + 1,
                                               maxChar - originChar + 2 + (int) (originChar * blkLetters));
                    messageArea.setEditable(false);

                    gridConstraints.gridx = 0;
                    gridConstraints.gridy = 0;
                    gridConstraints.gridwidth = 1;
                    gridLayout.setConstraints(messageArea, gridConstraints);
                    add(messageArea);
                }

                // Insert Button...
                okButton = new Button(Messages.get(Messages.okButton));
                gridConstraints.gridx = 0;
                gridConstraints.gridy = 1;
                gridConstraints.gridwidth = 1;
                gridLayout.setConstraints(okButton, gridConstraints);
                add(okButton);

        // Make all subcomponents take on the dialog's background and
        // foreground colors.
        Component c[] = getComponents();
        for (int i = 0; i < c.length; i++) {
            c[i].setBackground(getBackground());
            c[i].setForeground(getForeground());
        }

        try {
            // waitForAll blocks the constructor until the image is loaded. Because of this, paint
            // can read its width and height.
            backgroundImage = getToolkit().getImage(new File (Appointment.appDirectory, "jaune.jpg").toString());
            if (backgroundImage != null) {
                MediaTracker tracker;
                tracker = new MediaTracker(this);
                tracker.addImage (backgroundImage, 0);
                tracker.waitForAll();
                // On a load error the image reference is cleared, and paint then draws no tiles.
                if (tracker.isErrorAny()) {
                    System.out.println("erreur lecture "+backgroundImage.toString());
                    backgroundImage=null;
                }
            }
        }catch (Exception e) {
            backgroundImage=null;
        }



                // pack must come last so the size reflects the components added above.
                pack();
        }

/**
 *      Standard dialog wait and handle events.
 */
public final boolean handleEvent(Event evt)
{
        switch (evt.id)
        {
        // Closing from the window frame is swallowed. Only the OK button disposes the dialog.
        case Event.WINDOW_DESTROY:
                return true;
        case Event.ACTION_EVENT:
                if (evt.target == okButton)
                {
                    // Save new position of the dialog (for next use)
                    closedLocation = new Point (location().x, location().y);
                    dispose();
                    return true;
                } else
                {
                    // Other actions return false so they can be handled elsewhere.
                    return false;
                }
        default:
                return super.handleEvent(evt);
        }
}

public final void paint (Graphics gc) {
        // No tiling when the background image could not be loaded
        if (backgroundImage == null) {
                return;
        }
        int i,j;
        // Loop bounds use <=, so one extra row and column of tiles cover the partly filled right
        // and bottom edges.
        for (j = 0; j <= ((size().height / backgroundImage.getHeight(this)) ); j++)
        {
                for (i = 0; i <= ((size().width / backgroundImage.getWidth(this))); i++)
                {
                        gc.drawImage (backgroundImage, i * backgroundImage.getWidth(this),
                                j * backgroundImage.getHeight(this),
                                backgroundImage.getWidth(this),
                                backgroundImage.getHeight(this), this);
                }
        }

    }

}
