/*
 * Modal dialog that lets the user choose the font, font size, mode, cover image, image-rule
 * switch, sort order and data file, keeping every edit in instance fields until Apply copies them
 * into the static fields of this class and of Appointment and ImageRules. The constructor builds a
 * GridBagLayout form row by row with one shared constraints object whose gridx and gridy are moved
 * between components, then packs and shows the dialog, which blocks because it is modal.
 * handleEvent routes each action by comparing the event target with the stored components. Close,
 * window destroy and Apply all reload the rules file when it was opened externally, and they keep
 * the dialog open if an image is missing. paint tiles the loaded background and draws the row
 * captions at positions read from the laid-out components.
 */
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Rôle
 * <p>
 * <br>Boîte de dialogue de choix de la police, du mode, de l'image de fond,
 *  de l'ordre et du fichier de données.
 *
 */


final class PreferencesDialog extends Dialog {

	// font index in the toolkit font list
	static int arialIndex = -1;

	// font size
	static int fontSize = 14;

	/**
	 * Combined with the image-rules checkbox state to decide whether the open-rules button is
	 * enabled, both on open and when the checkbox changes.
	 */
	static boolean checkboxEnabled = true;

	/**
	 * darkTheme - Dark theme is selected
	 */
	private static boolean darkTheme;

	/**
	 * Index of the selected item among the four mode options; it preselects the menu on open and
	 * is replaced on Apply.
	 */
	static int modeIndex = 3;

	/**
	 * True maps to the first order option (index 0) and false to the second; it is read on open
	 * and written on Apply.
	 */
	static boolean defaultFlag = true;

	// Fichier exporte
	static private File exportFile = new File(Appointment.appDirectory, "export.txt");


	// Values shown in dialog

	/**
	 * checkState - Image checkbox selected
	 */
	private boolean checkState = false;

	/**
	 * rulesOpened - Le fichier de règles a été ouvert par le programme externe
	 */
	private boolean rulesOpened = false;

	/**
	 * Selecteur de fichier
	 */
	private SettingsRow fileChooser;

	/**
	 * Menu de choix du mode
	 */
	private ChoiceField modeChoice;
	/**
	 * Checkbox d'activation des règles d'images
	 */
	private Checkbox flagCheckbox;
	/**
	 * Pied : Bouton Appliquer
	 */
	private ColorButton applyButton;
	/**
	 * Opens the rules file with the external program
	 */
	private ColorButton openButton;
	/**
	 * Bouton Aide
	 */
	private ColorButton helpButton;
	/**
	 * Pied : Bouton Fermer
	 */
	private ColorButton closeButton;
	/**
	 * Opens directoryDialog to pick the agenda data file; the choice stays in directory and
	 * fileName until Apply compares them with Appointment's.
	 */
	private ColorButton browseButton;
	/**
	 * Bouton Exporter
	 */
	private ColorButton exportButton;
	/**
	 * List box for the font selection
	 */
	private ChoiceField fontChoice;
	/**
	 * List box for the font size selection
	 */
	private ChoiceField sizeChoice;
	/**
	 * Order choice
	 */
	private ChoiceField orderChoice;
	/**
	 * Shared by every row; each block below sets gridx, gridy and gridwidth on the one constraints
	 * object before registering its component.
	 */
	private GridBagLayout layout;
	private GridBagConstraints constraints;
	/**
	 * Created once in the constructor and reused for each browse.
	 */
	private FileDialog directoryDialog;
	/**
	 * Working copy of the cover image name, replaced by the file chooser row and written to
	 * Appointment.coverImage only on Apply.
	 */
	private String cachedFileName;

	/**
	 * Directory as displayed in the dialog box upon open
	 */
	private String cachedDirectory;
	private Frame owner;
	/**
	 * Where the help box opens; it is updated each time a help box closes and saved to
	 * PanelState.helpLocation on Apply.
	 */
	private Point position;
	/**
	 * Pending data file location, initialised from Appointment.dataPath and agendaFileName and
	 * compared with them on Apply.
	 */
	private String directory;
	private String fileName;
	/**
	 * Background image tiled behind the dialog
	 */
	private Image backgroundImage;


	/**
	 * <p> Constructeur
	 *
	 * @param owner Fenetre appelante
	 */
	public PreferencesDialog(AgendaFrame owner) {
		// Modal, so the show() at the end of this constructor blocks until the dialog is disposed.
		super(owner, Messages.get(Messages.PREFERENCES), true);
		this.owner = owner;
		// Seeds the working values from the current settings; Close and window destroy discard
		// them, and only Apply writes them back.
		cachedFileName = new String(Appointment.coverImage);
		cachedDirectory = new String(Appointment.sharedDirectory);
		checkState = ImageRules.enabled;
		setFont(getParent().getFont());
		setBackground(getParent().getBackground());
		setForeground(getParent().getForeground());
		// Places the dialog a quarter of the owner's width and height in from the owner's corner,
		// e.g. owner at (100,50) sized 800x600 gives (300,200).
		move(owner.location().x + owner.size().width / 4, owner.location().y + owner.size().height / 4);
		darkTheme = Appointment.compactView;
		layout = new GridBagLayout();
		constraints = new GridBagConstraints();
		position = PanelState.helpLocation;
		setLayout(layout);
		// Creates the native peer before the background image is tracked against this component
		// and the form is filled.
		addNotify();
		try {
			// The image file sits in the application directory; waitForAll blocks until loading
			// ends, and on a load error or any exception the image stays null so paint skips
			// tiling.
			backgroundImage = getToolkit().getImage(new File(Appointment.appDirectory, "jaune.jpg").toString());
			if (backgroundImage != null) {
				MediaTracker tracker;
				tracker = new MediaTracker(this);
				tracker.addImage(backgroundImage, 0);
				tracker.waitForAll();
				if (tracker.isErrorAny()) {
					System.out.println("erreur lecture " + backgroundImage.toString());
					backgroundImage = null;
				}
			}
		} catch (Exception e) {
			backgroundImage = null;
		}
		// Defaults for every row: 7-pixel insets, preferred sizes (fill NONE) and left alignment
		// until the footer switches to EAST.
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets = new Insets(7, 7, 7, 7);
		{
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.gridwidth = 1;
			String fontList[] = getToolkit().getFontList();
			fontChoice = new ChoiceField();
			for (int i = 0; i < fontList.length; i++) fontChoice.addItem(fontList[i]);
			fontChoice.select(arialIndex);
			// gridx moves from 0 to 1 before the font list is placed, leaving column 0 empty for
			// the font caption that paint draws at the help button's x.
			constraints.gridx++;
			constraints.gridwidth = 1;
			layout.setConstraints(fontChoice, constraints);
			add(fontChoice);
            {
                constraints.gridx++;
			    constraints.gridwidth = 1;
			    sizeChoice = new ChoiceField();
			    // Offers sizes 10 to 30; the index is the size minus 10, e.g. fontSize 14 selects
			    // index 4.
			    for (int i = 10; i < 31; i++) sizeChoice.addItem(new Integer(i).toString());
			    sizeChoice.select(fontSize - 10);
                // gridx reaches 3, leaving column 2 for the size caption, which paint draws at the
                // mode menu's x because the mode menu also starts in column 2.
                constraints.gridx++;
                constraints.gridwidth = 1;
				layout.setConstraints(sizeChoice, constraints);
				add(sizeChoice);
			}
		}
		{
            constraints.gridx = 0;
            constraints.gridy++;
            constraints.gridwidth = 2;
            modeChoice = new ChoiceField();
            modeChoice.addItem(Messages.get(Messages.modeOption0));
            modeChoice.addItem(Messages.get(Messages.modeOption1));
            modeChoice.addItem(Messages.get(Messages.modeOption2));
            modeChoice.addItem(Messages.get(Messages.modeOption3));
            modeChoice.select(modeIndex);
            // Puts the mode menu at column 2 with width 2, leaving columns 0 and 1 for its
            // caption.
            constraints.gridx = constraints.gridx + constraints.gridwidth;
            constraints.gridwidth = 2;
            layout.setConstraints(modeChoice, constraints);
            add(modeChoice);
        }
        {
			// Builds the cover image row on the shared layout and constraints; its browse and
			// clear buttons are handled at the end of handleEvent, which copies the result into
			// cachedFileName and cachedDirectory.
			fileChooser = new SettingsRow(this, this.owner, cachedDirectory, cachedFileName, layout, constraints, null,
					Messages.browseLabel, Messages.clearLabel, "*.jpg;*.gif", true);
		}
		{
		    // Checkbox des règles d'images
			constraints.gridx = 0;
			// Continues from whatever gridy the file chooser row left in the shared constraints.
			constraints.gridy++;
			constraints.gridwidth = 2;
			flagCheckbox = new Checkbox(Messages.get(Messages.imageRulesLabel));
			layout.setConstraints(flagCheckbox, constraints);
			add(flagCheckbox);
		}
		{
		    // Bouton d'ouverture du fichier de règles
			flagCheckbox.setState(checkState);
			openButton = new ColorButton(Messages.get(Messages.openRulesLabel));
			constraints.gridx = constraints.gridx + constraints.gridwidth;
			constraints.gridwidth = 2;
			layout.setConstraints(openButton, constraints);
			add(openButton);
			// The button is usable only when the rules checkbox is checked and checkboxEnabled is
			// true.
			openButton.enable(checkState && checkboxEnabled);
		}
        {
            // Choix de l'ordre
            constraints.gridx = 0;
            constraints.gridy++;
            constraints.gridwidth = 2;
            orderChoice = new ChoiceField();
            orderChoice.addItem(Messages.get(Messages.orderOption0));
            orderChoice.addItem(Messages.get(Messages.orderOption1));
            if(defaultFlag == true) {
                orderChoice.select(0);
            }else {
                orderChoice.select(1);
            }
            constraints.gridx = constraints.gridx + constraints.gridwidth;
            constraints.gridwidth = 2;
            layout.setConstraints(orderChoice, constraints);
            add(orderChoice);
            orderChoice.enable(true);
        }
        {

            // Bouton Aide
            helpButton = new ColorButton(Messages.get(Messages.helpLabel));
            constraints.gridx = 0;
            constraints.gridy++;
            constraints.gridwidth = 3;
            layout.setConstraints(helpButton, constraints);
            add(helpButton);
        }
        {
            // Bouton Exporter
            exportButton = new ColorButton(Messages.get(Messages.exportLabel));
            constraints.gridx++;
            constraints.gridx++;
            constraints.gridwidth = 2;
            layout.setConstraints(exportButton, constraints);
            add(exportButton);
        }
		{
			// Browse button
			browseButton = new ColorButton(Messages.get(Messages.browseLabel));
			constraints.gridx = 0;
			constraints.gridy++;
			constraints.gridwidth = 2;
			layout.setConstraints(browseButton, constraints);
			add(browseButton);
			// The data file browser starts at the current data directory and file name.
			directoryDialog = new FileDialog(this.owner, "", FileDialog.LOAD);
			directory = Appointment.dataPath;
			fileName = Appointment.agendaFileName;
		}
		{
		    // Pied : Bouton Appliquer
			applyButton = new ColorButton(Messages.get(Messages.applyLabel));
			constraints.gridx = 0;
			constraints.gridy++;
			constraints.gridwidth = 1;
			// Anchors the footer buttons to the right of their cells; the close button below
			// inherits this anchor.
			constraints.anchor = GridBagConstraints.EAST;
			layout.setConstraints(applyButton, constraints);
			add(applyButton);
		}
		{
		    // Pied : Bouton Fermer
			closeButton = new ColorButton(Messages.get(Messages.closeLabel));
			// Two increments move the close button to column 2.
			constraints.gridx++;
			constraints.gridx++;
			constraints.gridwidth = 1;
			layout.setConstraints(closeButton, constraints);
			add(closeButton);
		}
		// Gives every child the dialog's colours, after which the four choice lists are switched
		// to the owner's panel colour.
		Component components[] = getComponents();
		for (int i = 0; i < components.length; i++) {
			components[i].setBackground(getBackground());
			components[i].setForeground(getForeground());
		}
		fontChoice.setBackground(owner.panelColor);
		sizeChoice.setBackground(owner.panelColor);
		modeChoice.setBackground(owner.panelColor);
        orderChoice.setBackground(owner.panelColor);
		pack();
		show();
	}

	/**
	 * <p> Afficher image fond d'écran, si chargée
	 */
	public final void paint(Graphics g) {
		if (backgroundImage != null) {
			// The outer loop steps rows by image height and the inner loop steps columns by image
			// width. The <= adds one extra tile to cover a partial edge. For example, a 300-wide
			// dialog with a 128-wide image draws 3 columns.
			for (int y = 0; y <= size().height / backgroundImage.getHeight(this); y++) {
				for (int x = 0; x <= size().width / backgroundImage.getWidth(this); x++) {
					g.drawImage(backgroundImage, x * backgroundImage.getWidth(this), y * backgroundImage.getHeight(this), backgroundImage.getWidth(this), backgroundImage.getHeight(this), this);
				}
			}
		}
        // Each caption's baseline sits 2 pixels above the bottom of the component in its row, in
        // the column left empty by the constructor.
        g.drawString(Messages.get(Messages.fontCaption), helpButton.location().x, fontChoice.location().y + fontChoice.size().height - 2);
        g.drawString(Messages.get(Messages.sizeCaption), modeChoice.location().x, sizeChoice.location().y + sizeChoice.size().height - 2);
		// The file caption is drawn halfway between the mode row and the checkbox row, the span
		// occupied by the file chooser row.
		g.drawString(Messages.get(Messages.fileCaption), helpButton.location().x, (modeChoice.location().y + flagCheckbox.location().y) / 2 + modeChoice.size().height - 2);
		g.drawString(Messages.get(Messages.modeCaption), helpButton.location().x, modeChoice.location().y + modeChoice.size().height - 2);
        g.drawString(Messages.get(Messages.orderCaption), helpButton.location().x, orderChoice.location().y + orderChoice.size().height - 2);
	}

	/**
	 * <p> Identifier la police Arial dans la liste, si elle existe
	 */
	public static int findArialIndex(Toolkit toolkit) {
		// The search runs only while the index is still -1, so later calls return the cached
		// value.
		if (arialIndex == -1) {
			String fontList[] = toolkit.getFontList();
			for (int i = 0; i < fontList.length; i++) {
				// Case-insensitive match, e.g. a list {"Dialog", "Arial"} gives 1; with no match
				// the index falls back to 0.
				if (fontList[i].toLowerCase().equals("arial")) {
					arialIndex = i;
					break;
				}
			}
			if (arialIndex == -1) {
				arialIndex = 0;
			}
		}
		return arialIndex;
	}

    /**
     *
     * <p> Gestion des événements
     *
     * @param e Instance d'evenement Event
     * @return boolean
     */
    public final boolean handleEvent(Event e) {
		boolean found;
		switch (e.id) {
			// Closing the window applies the same rules check as the Close button.
			case Event.WINDOW_DESTROY: {
				found = true;
				boolean exiting = true;
				// When the rules file was opened in the external program, it is reloaded, and any
				// image name returned by findMissingImage is reported while the dialog stays open.
				if (rulesOpened) {
					ImageRules.load();
					String message;
					if ((message = ImageRules.findMissingImage()).length() > 0) {
						(new MessageDialog(100, 100, owner, message + " : " + Messages.get(Messages.notFoundMessage), true)).show();
						exiting = false;
					}
				}
				if (exiting) {
					dispose();
					rulesOpened = false;
				}
				break;
			}
			case Event.ACTION_EVENT: {
				found = true;
				int i;
				{
					// This branch does not return, so the event runs through the remaining tests
					// and handleEvent ends with false.
					if (e.target == flagCheckbox) {
						checkState = flagCheckbox.getState();
						openButton.enable(checkState && checkboxEnabled);
					}
					// A font or size change is applied to the dialog at once: it is hidden,
					// refonted, recoloured with its children, relaid out and packed, then shown
					// again. The stored font settings change only on Apply.
					if ((e.target == fontChoice) || (e.target == sizeChoice)) {
						// Mise a jour immediate
						String name = fontChoice.getSelectedItem();
						// The size index plus 10 is the point size, e.g. index 4 gives 14.
						int size = sizeChoice.getSelectedIndex() + 10;
						Font font = new Font(name, Font.PLAIN, size);
						hide();
						this.setFont(font);
						darkTheme = false;
						if (darkTheme) {
							setBackground(Color.black);
							setForeground(Color.white);
						} else {
							setBackground(Color.lightGray);
							setForeground(Color.black);
						}
						Component components[] = getComponents();
						for (i = 0; i < components.length; i++) {
							components[i].setBackground(getBackground());
							components[i].setForeground(getForeground());
						}
						resize(0, 0);
						validate();
						pack();
						show();
						return true;
					}
					if (e.target == openButton) {
						try {
							String exportString = new String(Appointment.viewerDirectory + Appointment.viewerName);
							String programCall[] = new String[2];
							programCall[0] = exportString;
							programCall[1] = ImageRules.rulesPath;
							// The program named by viewerDirectory + viewerName is started with the rules
							// file as its only argument. Any exec failure is ignored and
							// rulesOpened stays false.
							Runtime.getRuntime().exec(programCall);
							// Set only after exec returns, so the rules reload and check on
							// closing happen only after a successful launch.
							rulesOpened = true;
						} catch (IOException ex) {
						}
						return true;
					}
					if (e.target == helpButton) {
						(new MessageDialog(position.x, position.y, owner, Messages.get(Messages.helpText), true)).show();
						position = MessageDialog.closedLocation;
						return true;
					}
					if (e.target == exportButton) {
						// Writes the export file, then opens it with the same viewer program used
						// for the rules file.
						writeExportFile(exportFile);
						try {
							String exportString = new String(Appointment.viewerDirectory + Appointment.viewerName);
							String programCall[] = new String[2];
							programCall[0] = exportString;
							programCall[1] = exportFile.toString();
							Runtime.getRuntime().exec(programCall);
						} catch (IOException ex) {
						}
						return true;
					}
					if (e.target == browseButton) {
						directoryDialog.setDirectory(directory);
						directoryDialog.setFile(fileName);
						directoryDialog.show();
						// getFile returns null when the user cancels, and the previous choice is
						// then kept.
						if (directoryDialog.getFile() != null) {
							directory = directoryDialog.getDirectory();
							fileName = directoryDialog.getFile();
						}
						return true;
					}
					if (e.target == closeButton) {
						boolean exiting = true;
						if (rulesOpened) {
							ImageRules.load();
							String message;
							if ((message = ImageRules.findMissingImage()).length() > 0) {
								(new MessageDialog(100, 100, owner, message + " : " + Messages.get(Messages.notFoundMessage), true)).show();
								exiting = false;
							}
						}
						if (exiting) {
							dispose();
							rulesOpened = false;
						}
						return true;
					}
					if (e.target == applyButton) {
						// Apply first runs the same rules check as Close, and commits nothing
						// while an image is missing.
						boolean closing = true;
						if (rulesOpened) {
							ImageRules.load();
							String message;
							if ((message = ImageRules.findMissingImage()).length() > 0) {
								(new MessageDialog(100, 100, owner, message + " : " + Messages.get(Messages.notFoundMessage), true)).show();
								closing = false;
							}
						}
						if (closing) {
							arialIndex = fontChoice.getSelectedIndex();
							// Parses the selected item text, e.g. "14".
							fontSize = new Integer(sizeChoice.getSelectedItem()).intValue();
							Appointment.compactView = darkTheme;
							ImageRules.enabled = checkState;
							// Marks the configuration as changed after the display settings are
							// copied.
							Appointment.localConfigDirty = true;
							modeIndex = modeChoice.getSelectedIndex();
							if(orderChoice.getSelectedIndex() ==0){
							    defaultFlag = true;
                            }else{
							    defaultFlag = false;
                            }
							Appointment.coverImage = new String(cachedFileName);
							Appointment.sharedDirectory = new String(cachedDirectory);
							if (!directory.equals(Appointment.dataPath) || !fileName.equals(Appointment.agendaFileName)) {
								// Need to transfer data to new data file
								Appointment.dirty = true;
								Appointment.dataPath = new String(directory);
								Appointment.agendaFileName = new String(fileName);
								try {
									// Once the new path is set, the current entries are saved, the
									// entry count is reset and the data is reloaded; a user who
									// was banned before is added back with addUser. Any exception
									// stops the sequence silently.
									boolean wasBanned = Appointment.banned;
									Appointment.suppressWrite = false;
									System.out.println("close");
									Appointment.save();
									Appointment.entryCount = 0;
									Appointment.loadData();
									if (wasBanned) {
										Appointment.addUser(Appointment.userName);
									}
								} catch (Exception ex) {
								}
							}
							// The help box position is kept only when Apply succeeds.
							PanelState.helpLocation = position;
							dispose();
							rulesOpened = false;
						}
						return true;
					}
					// Selecteur de fichier : parcourir ou effacer
					boolean handled = false;
					// The browse dialog takes its title from the row caption when there is one and
					// starts in the row's directory only when a value is set. The field is
					// refreshed even after a cancel.
					if (e.target == fileChooser.firstButton) {
						String title = Messages.get(Messages.fileCaption);
						if (fileChooser.caption != null) {
							title = fileChooser.caption.getText();
						}
						FileDialog dialog = new FileDialog(fileChooser.owner, title, FileDialog.LOAD);
						dialog.setFile(fileChooser.fileFilter);
						if (fileChooser.valueText.length() != 0) {
							dialog.setDirectory(fileChooser.directory);
						}
						dialog.move(100, 100);
						dialog.show();
						if (dialog.getFile() != null) {
							fileChooser.valueText = new String(dialog.getFile());
							fileChooser.directory = new String(dialog.getDirectory());
						}
						fileChooser.valueField.setText(fileChooser.valueText);
						handled = true;
					} else if (fileChooser.hasSecondButton && e.target == fileChooser.secondButton) {
						fileChooser.valueText = new String("");
						fileChooser.directory = new String("");
						fileChooser.valueField.setText(fileChooser.valueText);
						handled = true;
					}
					// Either button copies the row's values into the cached fields that Apply
					// later writes to Appointment.
					if (handled) {
						cachedFileName = new String(fileChooser.valueText);
						cachedDirectory = new String(fileChooser.directory);
						return true;
					}
				}
				// Actions not matched above return false so the caller can handle them.
				found = false;
				break;
			}
			default:
				// Non-action events go to the default Dialog handling.
				found = super.handleEvent(e);
		}
		return found;
	}

	/**
	 * <p> Generer l'export du fichier
	 */
	private static void writeExportFile(File outputFile) {
		// Writes one line per newline-separated segment of each entry as "dd/mm/yyyy hhhmm :
		// text". Continuation lines are indented with spaces equal to the prefix length so their
		// text aligns.
		RandomAccessFile output = null;
		try {
			if (outputFile.exists()) {
				// The old file is deleted because opening it in "rw" mode does not truncate it,
				// which would leave the tail of a longer previous export.
				outputFile.delete();
			}
			output = new RandomAccessFile(outputFile, "rw");
			Appointment entry;
			for (int i = 0; i < Appointment.entryCount; i++) {
				entry = Appointment.entries[i];
				String text = entry.text;
				String prefix, intro;
				// Adding 100 and dropping the first digit pads to two digits, e.g. day 5 gives
				// "105", then "05". getMonth is zero-based, hence 101.
				prefix = String.valueOf(entry.date.getDayOfMonth() + 100).substring(1) + "/" + String.valueOf(entry.date.getMonth() + 101).substring(1) + "/" + (entry.date.getYear() + 1900) + " ";
				// At exactly midnight, five spaces replace the five-character time so the text
				// column stays aligned.
				if ((entry.date.getHour() == 0) && (entry.date.getMinute() == 0)) {
					prefix += "     ";
				} else {
					prefix += String.valueOf(entry.date.getHour() + 100).substring(1) + "h" + String.valueOf(entry.date.getMinute() + 100).substring(1);
				}
				prefix += " : ";
				intro = prefix;
				int index;
				while ((index = text.indexOf('\n')) != -1) {
					output.writeBytes(intro + text.substring(0, index));
					int ct = intro.length();
					intro = "";
					for (int i1 = 0; i1 < ct; i1++) intro += " ";
					// Each line ends with a single byte, 13 or 10, chosen by
					// Appointment.useCarriageReturn.
					if (Appointment.useCarriageReturn) output.writeByte(13);
					else output.writeByte(10);
					// A newline at the very end empties the text, so the final write after the
					// loop outputs only the indent.
					if (index == text.length() - 1) text = "";
					else text = text.substring(index + 1, text.length());
				}
				output.writeBytes(intro + text);
				if (Appointment.useCarriageReturn) output.writeByte(13);
				else output.writeByte(10);
			}
			output.close();
		} catch (IOException ex) {
			System.out.println(ex.toString());
			// Closes the file after a failed write; the error itself is only printed.
			if (output != null) try { output.close(); } catch (IOException ce) { }
		}
	}
}
