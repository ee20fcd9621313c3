/*
 * Modal confirmation dialog placed at the given screen coordinates, taking its font and colours
 * from the parent frame. The constructor lays out two message lines above an OK and a Cancel
 * button in a grid held by a ControlGroup. It then loads a background image synchronously, which
 * paint tiles across the dialog. Confirming hides the parent frame, disposes the dialog, clears
 * Appointment.dirty and calls Javagenda.restart; cancelling only hides the dialog.
 */
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.MediaTracker;
import java.io.File;

//
// Boîte de dialogue de confirmation avec image de fond
//
final class CalendarPopup extends Dialog {
    private Frame parentFrame;
    /**
     * Holds the layout, constraints and the four components, so handleEvent can compare event
     * targets against its buttons.
     */
    private ControlGroup content;
    private Image backgroundImage;     // Image du fond
    //
    // Constructeur de boîte de dialogue
    //
    public CalendarPopup(int x, int y, Frame parent) {
        super(parent, true);
        parentFrame = parent;
        setFont(parent.getFont());
        setBackground(parent.getBackground());
        setForeground(parent.getForeground());
        move(x, y);
        content = new ControlGroup(this);
        // Construit les composants une seule fois
        ControlGroup group = content;
        // Builds the components only when the group is not yet marked built and has a container to
        // fill; setting built at the end makes any later pass skip this block.
        if (!group.built && group.container != null
            && group.container instanceof Container) {
            group.layout = new GridBagLayout();
            group.constraints = new GridBagConstraints();
            group.container.setLayout(group.layout);
            group.container.addNotify();
            // One constraints object is reused for every component, so each placement must reset
            // gridx, gridy and gridwidth before setConstraints copies them.
            group.constraints.weightx = 1.;
            group.constraints.weighty = 1.;
            group.constraints.fill = GridBagConstraints.NONE;
            group.constraints.insets = new Insets(10, 10, 10, 10);
            group.firstLabel = new Label(Messages.get(Messages.confirmLine1));
            group.constraints.gridx = 0;
            group.constraints.gridy = 0;
            // Both message lines span two columns so they sit above the two buttons, which share
            // row 2 in columns 0 and 1.
            group.constraints.gridwidth = 2;
            group.layout.setConstraints(group.firstLabel, group.constraints);
            group.container.add(group.firstLabel);
            group.secondLabel = new Label(Messages.get(Messages.confirmLine2));
            group.constraints.gridx = 0;
            group.constraints.gridy = 1;
            group.constraints.gridwidth = 2;
            group.layout.setConstraints(group.secondLabel, group.constraints);
            group.container.add(group.secondLabel);
            group.okButton = new ColorButton(Messages.get(Messages.okButton));
            group.constraints.gridx = 0;
            group.constraints.gridy = 2;
            group.constraints.gridwidth = 1;
            group.layout.setConstraints(group.okButton, group.constraints);
            group.container.add(group.okButton);
            group.cancelButton = new ColorButton(Messages.get(Messages.cancelLabel));
            group.constraints.gridx = 1;
            group.constraints.gridy = 2;
            group.constraints.gridwidth = 1;
            group.layout.setConstraints(group.cancelButton, group.constraints);
            group.container.add(group.cancelButton);
            group.built = true;
        }
        // Button colours are applied after the build block and follow the parent's current
        // colours.
        content.okButton.setBackground(parent.getBackground());
        content.cancelButton.setBackground(parent.getBackground());
        content.okButton.setForeground(parent.getForeground());
        content.cancelButton.setForeground(parent.getForeground());
        try {
            // Charge l'image du fond
            backgroundImage =
                getToolkit().getImage (new File(Appointment.appDirectory, "jaune.jpg").toString());
            if (backgroundImage != null) {
		// The MediaTracker makes the load finish here, so paint never tiles a half-loaded image.
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(backgroundImage, 0);
		tracker.waitForAll();
		// On a load error the image is dropped and paint draws nothing.
		if (tracker.isErrorAny()) {
		    System.out.println ("erreur lecture " + backgroundImage.toString());
		    backgroundImage = null;
		}
            }
        } catch (Exception e) {
            // Any failure while locating or loading the image likewise leaves the dialog without a
            // background.
            backgroundImage = null;
        }
        // Sizes the dialog to the preferred size of its grid.
        pack();
    }
    //
    // Gestionnaire d'événement
    //
    public final boolean handleEvent(Event e) {
        // Closing the window hides the dialog without disposing it; an action from OK or Cancel
        // still falls through to the superclass handler.
        switch (e.id) {
        case Event.WINDOW_DESTROY:
            hide();
            return true;
        case Event.ACTION_EVENT:
            if (e.target == content.okButton) {
                // Hides the parent frame before the restart, then frees this dialog's resources.
                parentFrame.hide();
                dispose();
                Appointment.dirty = false;
                Javagenda.restart ();
            }
            if (e.target == content.cancelButton) {
                hide();
            }
            break;
        }
        return super.handleEvent(e);
    }
    //
    // Dessine le fond
    //
    public final void paint(Graphics g) {
        // Without an image the default background stays as is.
        if (backgroundImage == null)
            return;
        // Tiles are drawn row by row; the inclusive bound adds one partial tile. For a 250 pixel
        // high dialog and a 100 pixel image, 250 / 100 = 2 gives rows at y = 0, 100 and 200,
        // covering up to 300.
        for (int i = 0; i <= size().height / backgroundImage.getHeight(this); ++i)
        for (int j = 0; j <= size().width / backgroundImage.getWidth(this); ++j)
            g.drawImage(backgroundImage,
                        j * backgroundImage.getWidth(this),
                        i * backgroundImage.getHeight(this),
                        backgroundImage.getWidth(this),
                        backgroundImage.getHeight(this), this);
        return;
    }
}
