/*
 * Runs the agenda editor window: a list of appointments above a form of choices, text fields and
 * buttons, with labels, a background image and a preview of the entry's image drawn by paint. The
 * constructor lays out the shared form panel once, fills every choice, preselects the entry whose
 * id it is given, then loads the background image and shows the window. After that, handleEvent
 * drives everything. List selections go to selectEntry, and the buttons move the form between a
 * read-only browsing state set by resetForm, an editing state and a search state. Save builds an
 * Appointment from the choice indexes. While a new entry is typed, checkAutomaticProposal proposes
 * an image and a date from the text, and lostFocus later cuts the recognised date out. Fields such
 * as currentEntry, imageFile, imageDir, pendingImage, imageX and imageY carry state between these
 * paths, and resetForm runs after each finished action to return the form to browsing.
 */
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Window for viewing and editing the agenda entries.
 */
final class AgendaFrame extends Frame {

    /**
     * Static switch read by resetForm: the history button is enabled in browsing state only while
     * this is true.
     */
    static boolean editable = true;

    /**
     * First day of the month that showMonth last put into dayChoice. It is static, so it is shared
     * by every frame, and showMonth skips its work when asked for the same month again.
     */
    private static CalendarDate lastDate = null;

    /**
     * Becomes true when the background image or a saved entry image has more than one frame. Save
     * and the preferences path only ever set it, never clear it, and paint then skips most
     * repaints.
     */
    private boolean animated = false;

    /**
     * Window size recorded by Close and restored after pack. Zero means the packed size is kept.
     * The preferences path sets both to zero when the font changes, so the window fits the new
     * font.
     */
    public static int savedWidth, savedHeight;

    /**
     * Position passed to move by the constructor. Close overwrites it with the current location.
     */
    public static Point windowLocation = new Point(10, 40);

    /**
     * When false, showMonth records the month in lastDate but leaves dayChoice as it is.
     */
    public static boolean ready = true;

    /**
     * When true, selecting the entry that is already current clears the selection and resets the
     * form instead of reloading the entry.
     */
    public static boolean allowDeselect = true;


    /**
     * The associated form panel.
     */
    private FormPanel form;

    /**
     * The currently selected appointment.
     */
    private Appointment currentEntry;

    /**
     * Shown when the window is closed with unsaved changes.
     */
    private CalendarPopup popupWindow;

    /**
     * The file picker.
     */
    private FileDialog fileDialog;

    /**
     * Frame background, also given to every direct child except ColorButtons, unless compact view
     * is on.
     */
    private Color backColor;

    /**
     * Foreground given to the frame and its direct children outside compact view.
     */
    private Color foreColor;

    /**
     * Background of the editable fields and the list, applied after the frame colours in
     * applyColors.
     */
    Color panelColor;

    /**
     * Name of the image attached to the entry being shown or edited. An empty string means no
     * image. Save stores it in the new Appointment.
     */
    private String imageFile;

    /**
     * Directory that imageFile is resolved against. The file dialog, ImageRules proposals
     * (Appointment.dataPath) or the selected entry set it.
     */
    private String imageDir;

    /**
     * The image attached to the entry being shown or edited.
     */
    private Image pendingImage;

    /**
     * Midnight of the day the frame was built. Its year is used as years since 1900, since the
     * code adds 1900 to get the shown year.
     */
    private CalendarDate today;

    /**
     * AWT toolkit used for font lists and for loading images from files.
     */
    private Toolkit toolkit;

    /**
     * Values loaded from an entry's width and height fields and passed back into a new Appointment
     * on Save. resetForm and Remove image set them to zero, and Save sets imageY to zero for an
     * image beside the text.
     */
    private int imageX, imageY;

    /**
     * Tooltips for the image flag box, the schedule button, the delete button and the close
     * button. handleEvent feeds every event to each non-null one. scheduleHandler is rebuilt per
     * selected entry with that entry's kind label and dropped by resetForm.
     */
    private TooltipWindow checkHandler, scheduleHandler, deleteHandler, exitHandler;

    /**
     * Cover image loaded from the shared directory. It is null when it fails to load, and paint
     * then fills with the plain background colour.
     */
    private Image backgroundImage;

    private boolean selectionPending = false;

    /**
     * Most common colour among the first quarter of the background image's top row. It fills the
     * band above a scaled background, and paint draws nothing while an image is set but this is
     * still null.
     */
    private Color upperColor;

    /**
     * Average colour of one column in the lower half of the background image, set by extractColor.
     * paint uses its brightness to pick black or white label text.
     */
    private Color averageColor = Color.black;

    /**
     * Set at the end of the constructor. Before that, handleEvent consumes every event and paint
     * draws nothing, so neither touches half-built state.
     */
    private boolean initialized = false;

    /**
     * Start of the date marker and index of the last digit of the date that parseDate recognised,
     * both as positions in the description's own text. matchStart is -1 when no date was found.
     * lostFocus cuts the text between them.
     */
    private int matchStart, matchEnd;

    /**
     * Both are turned on by New. autoComplete stops when the user chooses or removes an image by
     * hand, and autoDate stops when the user changes a date choice, so hand edits are not
     * overwritten.
     */
    private boolean autoComplete, autoDate;

    /**
     * Last valid period count typed. handleEvent writes it back when the field holds an invalid
     * value.
     */
    private int defaultDuration = 2;

    /**
     * Number of paints in the current burst. It restarts after a two-second gap, on a new
     * selection, on a new proposal and in resetForm, and limits repainting of animated images.
     */
    private int paintCount;

    /**
     * Time of the previous paint, used to detect the two-second gap that restarts paintCount.
     */
    private CalendarDate lastPaint;

    /**
     * True from Search until Cancel. During that time Save acts as "find next", and every event
     * re-runs the search when the typed text changed.
     */
    private boolean searching = false;

    /**
     * Upper-cased text of the last search. When the same text is searched again, the search
     * continues after the current selection.
     */
    private String searchText = new String("");


    /**
     * The arguments are the window title prefix, the frame, foreground and panel colours, and the
     * id of the entry to preselect. An id that matches no entry leaves the list unselected.
     */
    public AgendaFrame(String title, Color bk, Color fg, Color pk, long selected) {
        super(title+" : "+Messages.get(Messages.EDITOR_TITLE));
        today = new CalendarDate();
        // Rebuilds today from its year, month and day alone, so that isBefore comparisons in
        // onChoiceChanged treat the whole of today as not past.
        today = new CalendarDate(today.getYear(), today.getMonth(), today.getDayOfMonth());
        backColor = bk;
        foreColor = fg;
        panelColor = pk;
        Appointment.relocateFiles();
        toolkit = getToolkit();
        String[] fonts = toolkit.getFontList();
        // The font face is taken by index from the toolkit font list, at the index that
        // PreferencesDialog.findArialIndex returns. The size comes from
        // PreferencesDialog.fontSize.
        Font f = new Font(fonts[PreferencesDialog.findArialIndex(toolkit)], Font.PLAIN, PreferencesDialog.fontSize);
        move(windowLocation.x, windowLocation.y);
        setFont(f);
        form = new FormPanel(this);
        // Lay out the form components once.
        if (!form.built && form.container != null && form.container instanceof Container) {
            // The grid has twelve columns. Each form row resets gridx to 0 and steps it past
            // columns 0 and 1, which stay empty so that paint can draw the row labels at the new
            // button's x.
            form.gridBag = new GridBagLayout();
            form.constraints = new GridBagConstraints();
            form.container.setLayout(form.gridBag);
            // Creates the peer before the window is shown so that getFontMetrics returns real
            // metrics for padding the button labels.
            form.container.addNotify();
            FontMetrics metrics = form.container.getFontMetrics(form.container.getFont());
            // The entry list fills row 0 across all twelve columns and stretches horizontally. Its
            // item indexes match Appointment.entries, because resetForm adds items in that order.
            form.optionList = new List(12, false);
            form.constraints.gridx = 0;
            form.constraints.gridy = 0;
            form.constraints.gridwidth = 12;
            form.constraints.weightx = 1.0;
            form.constraints.weighty = 1.0;
            form.constraints.fill = GridBagConstraints.HORIZONTAL;
            form.constraints.insets = new Insets(7, 7, 7, 7);
            form.gridBag.setConstraints(form.optionList, form.constraints);
            form.container.add(form.optionList);
            form.constraints.gridx = 0;
            form.constraints.gridy++;
            form.constraints.gridwidth = 2;
            // Three-line description area spanning columns 2 to 11 of the second row. Text typed
            // here drives the image and date proposals.
            form.descriptionArea = new TextArea("", 3, 10);
            form.descriptionArea.setEditable(true);
            form.constraints.gridx++;
            form.constraints.gridx++;
            form.constraints.gridwidth = 10;
            form.gridBag.setConstraints(form.descriptionArea, form.constraints);
            form.container.add(form.descriptionArea);
            form.constraints.gridx = 0;
            form.constraints.gridy++;
            form.kindChoice = new ChoiceField();
            form.constraints.gridx++;
            form.constraints.gridx++;
            form.constraints.gridwidth = 3;
            // From here on the choices keep their preferred size and sit at the west of their
            // cells, instead of stretching like the list and the description.
            form.constraints.fill = GridBagConstraints.NONE;
            form.constraints.anchor = GridBagConstraints.WEST;
            form.gridBag.setConstraints(form.kindChoice, form.constraints);
            form.container.add(form.kindChoice);
            // Holds the count of a periodic entry. Its initial text is replaced with "2" by
            // resetForm, and it stays hidden except for the periodic kind.
            form.periodCountField = new TextField("  ");
            form.constraints.gridx++;
            form.constraints.gridwidth = 2;
            form.constraints.anchor = GridBagConstraints.EAST;
            form.gridBag.setConstraints(form.periodCountField, form.constraints);
            form.container.add(form.periodCountField);
            form.periodUnitChoice = new ChoiceField();
            form.constraints.gridx++;
            form.constraints.gridx++;
            form.constraints.gridwidth = 2;
            form.constraints.anchor = GridBagConstraints.WEST;
            form.gridBag.setConstraints(form.periodUnitChoice, form.constraints);
            form.container.add(form.periodUnitChoice);
            // Checkbox whose state is saved as the restart flag. It is only enabled for kinds
            // other than 0.
            form.resetToTodayBox = new Checkbox(Messages.get(Messages.RESET_TO_TODAY));
            form.constraints.gridx++;
            form.constraints.gridx++;
            form.constraints.gridwidth = 6;
            form.constraints.anchor = GridBagConstraints.WEST;
            form.gridBag.setConstraints(form.resetToTodayBox, form.constraints);
            form.container.add(form.resetToTodayBox);
            form.constraints.ipadx = 0;
            form.constraints.gridx = 0;
            form.constraints.gridy++;
            form.constraints.gridwidth = 2;
            // Day, month and year choices share one row, followed by the checkbox that lets a date
            // stay in the past.
            form.dayChoice = new ChoiceField();
            form.constraints.gridx++;
            form.constraints.gridx++;
            form.constraints.gridwidth = 2;
            form.constraints.anchor = GridBagConstraints.WEST;
            form.gridBag.setConstraints(form.dayChoice, form.constraints);
            form.container.add(form.dayChoice);
            form.monthChoice = new ChoiceField();
            form.constraints.gridx++;
            form.constraints.gridx++;
            form.constraints.gridwidth = 1;
            form.constraints.anchor = GridBagConstraints.WEST;
            form.gridBag.setConstraints(form.monthChoice, form.constraints);
            form.container.add(form.monthChoice);
            form.yearChoice = new ChoiceField();
            form.constraints.gridx++;
            form.constraints.gridwidth = 1;
            form.constraints.gridx++;
            form.constraints.anchor = GridBagConstraints.WEST;
            form.gridBag.setConstraints(form.yearChoice, form.constraints);
            form.container.add(form.yearChoice);
            form.constraints.gridx++;
            form.constraints.gridwidth = 6;
            form.allowPastBox = new Checkbox(Messages.get(Messages.ALLOW_PAST));
            form.constraints.anchor = GridBagConstraints.WEST;
            form.gridBag.setConstraints(form.allowPastBox, form.constraints);
            form.container.add(form.allowPastBox);
            form.constraints.gridx = 0;
            form.constraints.gridy++;
            form.constraints.gridwidth = 2;
            // Hour and minute choices. Index 0 of each means "no time", and handleEvent keeps the
            // two in step.
            form.hourChoice = new ChoiceField();
            form.constraints.gridx++;
            form.constraints.gridx++;
            form.constraints.gridwidth = 2;
            form.gridBag.setConstraints(form.hourChoice, form.constraints);
            form.container.add(form.hourChoice);
            form.minuteChoice = new ChoiceField();
            form.constraints.gridx++;
            form.constraints.gridx++;
            form.gridBag.setConstraints(form.minuteChoice, form.constraints);
            form.container.add(form.minuteChoice);
            form.constraints.gridx = 0;
            form.constraints.gridy++;
            form.constraints.gridwidth = 2;
            // Reminder choice. The selected index is used directly as the number of reminder days.
            form.reminderChoice = new ChoiceField();
            form.constraints.gridx++;
            form.constraints.gridx++;
            form.constraints.gridwidth = 1;
            form.gridBag.setConstraints(form.reminderChoice, form.constraints);
            form.container.add(form.reminderChoice);
            // The state of this alarm checkbox is saved as the record flag of the appointment.
            form.enabledBox = new Checkbox(Messages.get(Messages.ALARM));
            form.constraints.gridx++;
            form.constraints.gridx++;
            form.constraints.gridx++;
            form.constraints.gridwidth = 8;
            form.constraints.anchor = GridBagConstraints.WEST;
            form.gridBag.setConstraints(form.enabledBox, form.constraints);
            form.container.add(form.enabledBox);
            // Read-only display of the chosen image file name, filled by the image buttons,
            // proposals and selection.
            form.nameField = new TextField("");
            form.constraints.gridx = 0;
            form.constraints.gridy++;
            form.constraints.fill = GridBagConstraints.HORIZONTAL;
            form.constraints.anchor = GridBagConstraints.CENTER;
            form.constraints.gridx++;
            form.constraints.gridx++;
            form.constraints.gridx++;
            form.constraints.gridx++;
            form.constraints.gridwidth = 2;
            form.gridBag.setConstraints(form.nameField, form.constraints);
            form.container.add(form.nameField);
            // Button labels are padded to the width of the preferences label.
            int referenceWidth = metrics.stringWidth(Messages.get(Messages.PREFERENCES));
            int spaceWidth = metrics.stringWidth(" ");
            String label = Messages.get(Messages.CHOOSE_IMAGE);
            // Each button label is padded with spaces by FormPanel.padLabel, using its own pixel
            // width, the reference width and a space width, so that the buttons come out at
            // similar widths.
            form.chooseImageButton = new ColorButton(FormPanel.padLabel(label, metrics.stringWidth(label),
                                                                 referenceWidth, spaceWidth));
            form.constraints.gridx++;
            form.constraints.gridx++;
            form.constraints.fill = GridBagConstraints.NONE;
            form.constraints.gridwidth = 2;
            form.gridBag.setConstraints(form.chooseImageButton, form.constraints);
            form.container.add(form.chooseImageButton);
            label = Messages.get(Messages.REMOVE_IMAGE);
            form.removeImageButton = new ColorButton(FormPanel.padLabel(label, metrics.stringWidth(label),
                                                                referenceWidth, spaceWidth));
            form.constraints.gridx++;
            form.constraints.gridx++;
            form.gridBag.setConstraints(form.removeImageButton, form.constraints);
            form.container.add(form.removeImageButton);
            form.imageBesideBox = new Checkbox(Messages.get(Messages.IMAGE_FLAG));
            form.constraints.gridx++;
            form.constraints.gridx++;
            form.constraints.gridwidth = 2;
            form.gridBag.setConstraints(form.imageBesideBox, form.constraints);
            form.container.add(form.imageBesideBox);
            // The bottom action row gets a larger top inset to separate it from the form fields.
            // The inset is restored to 7 after the Cancel button.
            form.constraints.insets = new Insets(21, 7, 7, 7);
            label = Messages.get(Messages.NEW_ENTRY);
            form.newButton = new ColorButton(FormPanel.padLabel(label, metrics.stringWidth(label),
                                                                referenceWidth, spaceWidth));
            form.constraints.gridx = 0;
            form.constraints.gridy++;
            form.constraints.gridwidth = 2;
            form.constraints.fill = GridBagConstraints.NONE;
            form.constraints.anchor = GridBagConstraints.CENTER;
            form.gridBag.setConstraints(form.newButton, form.constraints);
            form.container.add(form.newButton);
            label = Messages.get(Messages.MODIFY_ENTRY);
            form.modifyButton = new ColorButton(FormPanel.padLabel(label, metrics.stringWidth(label),
                                                                referenceWidth, spaceWidth));
            form.constraints.gridwidth = 2;
            form.constraints.gridx++;
            form.constraints.gridx++;
            form.gridBag.setConstraints(form.modifyButton, form.constraints);
            form.container.add(form.modifyButton);
            label = new String(Messages.get(Messages.SCHEDULE_ENTRY));
            form.scheduleButton = new ColorButton(FormPanel.padLabel(label, metrics.stringWidth(label),
                                                                  referenceWidth, spaceWidth));
            form.constraints.gridx++;
            form.constraints.gridx++;
            form.gridBag.setConstraints(form.scheduleButton, form.constraints);
            form.container.add(form.scheduleButton);
            label = new String(Messages.get(Messages.DELETE_ENTRY));
            form.deleteButton = new ColorButton(FormPanel.padLabel(label, metrics.stringWidth(label),
                                                                referenceWidth, spaceWidth));
            form.constraints.gridx++;
            form.constraints.gridx++;
            form.gridBag.setConstraints(form.deleteButton, form.constraints);
            form.container.add(form.deleteButton);
            label = new String(Messages.get(Messages.SAVE_ENTRY));
            form.saveButton = new ColorButton(FormPanel.padLabel(label, metrics.stringWidth(label),
                                                                 referenceWidth, spaceWidth));
            form.constraints.gridx++;
            form.constraints.gridx++;
            form.gridBag.setConstraints(form.saveButton, form.constraints);
            form.container.add(form.saveButton);
            label = new String(Messages.get(Messages.cancelLabel));
            form.cancelButton = new ColorButton(FormPanel.padLabel(label, metrics.stringWidth(label),
                                                                  referenceWidth, spaceWidth));
            form.constraints.gridx++;
            form.constraints.gridx++;
            form.gridBag.setConstraints(form.cancelButton, form.constraints);
            form.container.add(form.cancelButton);
            form.constraints.insets = new Insets(7, 7, 7, 7);
            form.versionLabel = new Label(Messages.get(Messages.PROGRAM_NAME)+" "+"6.2", Label.LEFT);
            form.constraints.gridx = 0;
            form.constraints.gridy++;
            form.gridBag.setConstraints(form.versionLabel, form.constraints);
            // The preferences label is the reference width, so it is used unpadded.
            form.preferencesButton = new ColorButton(Messages.get(Messages.PREFERENCES));
            form.constraints.gridx++;
            form.constraints.gridx++;
            form.constraints.gridwidth = 2;
            form.gridBag.setConstraints(form.preferencesButton, form.constraints);
            form.container.add(form.preferencesButton);
            label = new String(Messages.get(Messages.HISTORY));
            form.historyButton = new ColorButton(FormPanel.padLabel(label, metrics.stringWidth(label),
                                                             referenceWidth, spaceWidth));
            form.constraints.gridx++;
            form.constraints.gridx++;
            form.constraints.gridwidth = 2;
            form.gridBag.setConstraints(form.historyButton, form.constraints);
            form.container.add(form.historyButton);
            label = new String(Messages.get(Messages.SEARCH));
            form.searchButton = new ColorButton(FormPanel.padLabel(label, metrics.stringWidth(label),
                                                                referenceWidth, spaceWidth));
            form.constraints.gridx++;
            form.constraints.gridx++;
            form.constraints.gridwidth = 2;
            form.gridBag.setConstraints(form.searchButton, form.constraints);
            form.container.add(form.searchButton);
            // When Appointment.banned is set, this button shows Appointment.message instead of the
            // settings label.
            label = new String(Appointment.banned ? Appointment.message : Messages.get(Messages.SETTINGS));
            form.registrationButton = new ColorButton(FormPanel.padLabel(label, metrics.stringWidth(label),
                                                               referenceWidth, spaceWidth));
            form.constraints.gridx++;
            form.constraints.gridx++;
            form.gridBag.setConstraints(form.registrationButton, form.constraints);
            form.container.add(form.registrationButton);
            label = new String(Messages.get(Messages.closeLabel));
            form.closeButton = new ColorButton(FormPanel.padLabel(label, metrics.stringWidth(label),
                                                               referenceWidth, spaceWidth));
            form.constraints.gridx++;
            form.constraints.gridx++;
            form.gridBag.setConstraints(form.closeButton, form.constraints);
            form.container.add(form.closeButton);
            // Marks the panel as laid out, so a later frame on the same FormPanel skips this
            // block.
            form.built = true;
        }
        int i;
        // today.getYear() counts years since 1900, so 1900 is added for the displayed year.
        int today_year = today.getYear() + 1900;
        // The order of kinds matters. Other methods treat index 40 as periodic and indexes 12 to
        // 39 as kinds whose day is derived rather than chosen, so these loops must stay in step
        // with those ranges.
        for (i = 0; i < Appointment.kindNames.length; i++)
            form.kindChoice.addItem(Appointment.kindNames[i]);
        for (i = 0; i < Appointment.weekdayNames.length; i++)
            form.kindChoice.addItem(Messages.get(Messages.ORDINAL_FIRST)+" "+Appointment.weekdayNames[i]+" "+
                                   Messages.get(Messages.OF_THE_MONTH));
        for (i = 0; i < Appointment.weekdayNames.length; i++)
            form.kindChoice.addItem(Messages.get(Messages.ORDINAL_SECOND)+" "+Appointment.weekdayNames[i]+" "+
                                   Messages.get(Messages.OF_THE_MONTH));
        for (i = 0; i < Appointment.weekdayNames.length; i++)
            form.kindChoice.addItem(Messages.get(Messages.ORDINAL_THIRD)+" "+Appointment.weekdayNames[i]+" "+
                                   Messages.get(Messages.OF_THE_MONTH));
        for (i = 0; i < Appointment.weekdayNames.length; i++)
            form.kindChoice.addItem(Messages.get(Messages.ORDINAL_FOURTH)+" "+Appointment.weekdayNames[i]+" "+
                                   Messages.get(Messages.OF_THE_MONTH));
        form.kindChoice.addItem(Messages.get(Messages.PERIODIC));
        // Selected index becomes the period index of a periodic entry: 0 days, 1 weeks, 2 months,
        // 3 years, 4 hours, 5 minutes.
        form.periodUnitChoice.addItem(Messages.get(Messages.daysWord));
        form.periodUnitChoice.addItem(Messages.get(Messages.unitWeeks));
        form.periodUnitChoice.addItem(Messages.get(Messages.unitMonths));
        form.periodUnitChoice.addItem(Messages.get(Messages.unitYears));
        form.periodUnitChoice.addItem(Messages.get(Messages.unitHours));
        form.periodUnitChoice.addItem(Messages.get(Messages.unitMinutes));
        // Fourteen consecutive years starting at last year, so index = year - this year + 1. For
        // example, if this year is 2024, index 0 is 2023, index 1 is 2024 and index 13 is 2036.
        // Later code appends more years on demand.
        for (i = 0; i < 14; i++)
            form.yearChoice.addItem(new Integer(today_year-1+i).toString());
        for (i = 0; i < Appointment.monthNames.length; i++)
            form.monthChoice.addItem(Appointment.monthNames[i]);
        // Plain day numbers 1 to 31 are a first fill. showMonth replaces them with
        // weekday-labelled items for the shown month.
        for (i = 1; i < 32; i++)
            form.dayChoice.addItem(new Integer(i).toString());
        for (i = 0; i < 61; i++)
            form.reminderChoice.addItem(new Integer(i).toString());
        // Hour index 0 means no time and index h+1 means hour h. Minutes use the same scheme with
        // a blank first item. Save subtracts 1 from both indexes.
        form.hourChoice.addItem(Messages.get(Messages.NO_TIME));
        for (i = 0; i < 24; i++)
            form.hourChoice.addItem(new Integer(i).toString()+" "+Messages.get(Messages.HOUR_SUFFIX));
        form.minuteChoice.addItem("         ");
        for (i = 0; i < 60; i++)
            form.minuteChoice.addItem(new Integer(i).toString()+" "+Messages.get(Messages.MINUTE_SUFFIX));
        // Colours are applied only after all components exist, so that every child gets them.
        applyColors();
        resetForm();
        // Clears the month remembered by resetForm's showMonth call, so the next showMonth call
        // rebuilds dayChoice.
        lastDate = null;
        // Linear search for the preselected id. The list index equals the entries index, so the
        // match is selected, scrolled to and loaded.
        for (i = 0; i < Appointment.entryCount; i++)
            if (Appointment.entries[i].id == selected) {
                form.optionList.select(i);
                form.optionList.makeVisible(i);
                selectEntry(i);
                break;
            }
        validate();
        pack();
        // After packing, a size saved by Close replaces the packed size.
        if (savedWidth != 0)
            resize(savedWidth, savedHeight);
        // The period controls are shown while the window packs so the layout reserves room for
        // them. They are hidden again after show.
        form.periodUnitChoice.show();
        form.periodCountField.show();
        popupWindow = new CalendarPopup(location().x, location().y, this);
        checkHandler = new TooltipWindow(form.imageBesideBox, Messages.get(Messages.IMAGE_FLAG_TIP), this);
        deleteHandler = new TooltipWindow(form.deleteButton, Messages.get(Messages.DELETE_TIP), this);
        exitHandler = new TooltipWindow(form.closeButton, Messages.get(Messages.CLOSE_TIP), this);
        // The cover image path is the shared directory joined with Appointment.coverImage.
        backgroundImage = toolkit.getImage(new File(Appointment.sharedDirectory,
                                                    Appointment.coverImage).toString());
        long t = System.currentTimeMillis();
        if (backgroundImage != null) {
            MediaTracker tracker = new MediaTracker(this);
            tracker.addImage(backgroundImage, 0);
            try {
                // Blocks until the image has finished loading. A load error leaves backgroundImage
                // null, and extractColor then returns white.
                tracker.waitForAll();
                if (tracker.isErrorAny()) {
                    backgroundImage = null;
                }
                t = System.currentTimeMillis();
                ImageInspector ii = new ImageInspector();
                ii.load(new File(Appointment.sharedDirectory,
                                 Appointment.coverImage).toString());
                // An image with more than one frame is treated as animated and is not used as the
                // window icon.
                animated = ii.getFrameCount()>1;
                if (! animated)
                    setIconImage(backgroundImage);
                // Computes upperColor, and averageColor as a side effect, from the loaded cover
                // image. paint waits for upperColor.
                upperColor = extractColor(backgroundImage);
            }
            catch (Exception ex) {
                backgroundImage = null;
            }
        }
        System.out.println("go"+(System.currentTimeMillis()-t));
        initialized = true;
        repaint();
        show();
        form.periodUnitChoice.hide();
        form.periodCountField.hide();
    }

    /**
     * Sets colours and fonts on the frame's direct children. Compact view forces black and white
     * everywhere and returns early. Otherwise buttons get a fixed beige, other children get the
     * back colour, and the form's input fields then get panelColor.
     */
    private void applyColors() {
        int i;
        Color buttonColor;
        if (Appointment.compactView) {
            setBackground(Color.black);
            setForeground(Color.white);
            Component[] list = getComponents();
            for (i=0; i<list.length; i++) {
                list[i].setBackground(getBackground());
                list[i].setForeground(getForeground());
                list[i].setFont(getFont());
            }
            return;
        }
        setBackground(backColor);
        setForeground(foreColor);
        // Button background colour given as RGB components.
        buttonColor = new Color(232, 224, 200);
        Component[] list = getComponents();
        for (i=0; i<list.length; i++) {
            list[i].setForeground(foreColor);
            if (list[i] instanceof ColorButton) {
                list[i].setBackground(buttonColor);
            }
            else
                list[i].setBackground(backColor);
            list[i].setFont(getFont());
        }
        // The form-specific colours are applied only once the form panel exists.
        if (form != null) {
            form.descriptionArea.setBackground(panelColor);
            form.optionList.setBackground(panelColor);
            form.kindChoice.setBackground(panelColor);
            form.periodUnitChoice.setBackground(panelColor);
            form.periodCountField.setBackground(panelColor);
            form.reminderChoice.setBackground(panelColor);
            form.dayChoice.setBackground(panelColor);
            form.monthChoice.setBackground(panelColor);
            form.yearChoice.setBackground(panelColor);
            form.allowPastBox.setBackground(panelColor);
            form.hourChoice.setBackground(panelColor);
            form.minuteChoice.setBackground(panelColor);
            form.nameField.setBackground(panelColor);
            form.resetToTodayBox.setBackground(panelColor);
        }
    }

    /**
     * Refills dayChoice for one month. Each item is the weekday name padded with spaces to the
     * widest weekday, then the day number, with "*" after today's date. month is zero-based and
     * year uses the same form as CalendarDate.getYear.
     */
    private void showMonth(int month, int year) {
        CalendarDate date = new CalendarDate(year, month, 1);
        // The same month as last time is compared by its millisecond time and skipped, which
        // avoids rebuilding dayChoice on every event.
        if (lastDate != null)
            if (date.calendar.getTime().getTime() ==
                lastDate.calendar.getTime().getTime())
                return;
        lastDate = date;
        FontMetrics fm = getFontMetrics(getFont());
        int maxw = 0;
        int i;
        for (i=0; i<7; i++)
            if (fm.stringWidth(Appointment.weekdayNames[i]) > maxw)
                maxw = fm.stringWidth(Appointment.weekdayNames[i]);
        int spaceW = fm.stringWidth(" ");
        if (! ready)
            return;
        form.dayChoice.hide();
        form.dayChoice.removeAll();
        Date today = new Date();
        // Stops at the first i whose constructed date reports a different month, so the list ends
        // at the month's last day.
        for (i=1; i<32; i++) {
            date = new CalendarDate(year, month, i);
            if (month!=date.getMonth())
                break;
            int lineW;
            int day = date.getDayOfWeek();
            // The weekday index is taken modulo 7 before it indexes the seven weekday names.
            String str = Appointment.weekdayNames[day%7];
            lineW = fm.stringWidth(str);
            int j;
            // Pads by whole spaces. For example, with a widest name of 60 pixels, this name at 42
            // pixels and a 4-pixel space, (60-42)/4 = 4 spaces are added.
            for (j=0; j<(maxw-lineW)/spaceW; j++)
                str+=" ";
            String slash = "";
            // java.util.Date.getYear counts from 1900 and getMonth from 0, the same forms as the
            // year and month arguments, so only today's item gets the star.
            if (today.getYear() == year && today.getMonth() == month &&
                today.getDate() == i) {
                slash = "*";
            }
            form.dayChoice.addItem(str+" "+new Integer(i).toString()+slash);
        }
        form.dayChoice.show();
    }

    /**
     * Returns the form to browsing state. It clears the fields, selects today's date, disables
     * every editing control, leaves New, Close, Search and Preferences enabled, drops the current
     * entry and image, and rebuilds the list from Appointment.entries.
     */
    private void resetForm() {
        autoDate = false;
        autoComplete = false;
        form.reminderChoice.select(0);
        form.descriptionArea.setText("");
        form.kindChoice.select(0);
        form.periodUnitChoice.select(0);
        form.periodCountField.setText("2");
        form.monthChoice.select(today.getMonth());
        // Year index 1 is this year, because yearChoice starts at last year.
        form.yearChoice.select(1);
        // dayChoice is rebuilt for today's month before the day is selected, so the index today -
        // 1 exists.
        showMonth(today.getMonth(), today.getYear());
        form.dayChoice.select(today.getDayOfMonth()-1);
        form.hourChoice.select(0);
        form.minuteChoice.select(0);
        form.enabledBox.setState(true);
        form.resetToTodayBox.setState(false);
        form.imageBesideBox.setState(false);
        form.dayChoice.enable(false);
        form.monthChoice.enable(false);
        form.yearChoice.enable(false);
        form.allowPastBox.enable(false);
        form.kindChoice.enable(false);
        form.periodUnitChoice.enable(false);
        form.periodCountField.enable(false);
        form.periodUnitChoice.hide();
        form.periodCountField.hide();
        // The description stays enabled but read-only, so an entry's text can still be scrolled
        // and read.
        form.descriptionArea.enable(true);
        form.descriptionArea.setEditable(false);
        form.nameField.enable(false);
        form.nameField.setText("");
        form.hourChoice.enable(false);
        form.minuteChoice.enable(false);
        form.chooseImageButton.enable(false);
        form.removeImageButton.enable(false);
        form.enabledBox.enable(false);
        form.resetToTodayBox.enable(false);
        form.imageBesideBox.enable(false);
        form.saveButton.enable(false);
        form.cancelButton.enable(false);
        form.deleteButton.enable(false);
        form.modifyButton.enable(false);
        form.reminderChoice.enable(false);
        form.newButton.enable(true);
        form.scheduleButton.enable(false);
        form.closeButton.enable(true);
        form.searchButton.enable(true);
        form.preferencesButton.enable(true);
        form.historyButton.enable(editable);
        if (deleteHandler != null)
            deleteHandler.hide();
        if (scheduleHandler != null)
            scheduleHandler.hide();
        // The schedule tooltip belongs to one entry. selectEntry builds a new one.
        scheduleHandler = null;
        imageFile = new String("");
        currentEntry = null;
        if (Appointment.banned)
            form.registrationButton.enable(false);
        else
            form.registrationButton.enable(true);
        // When Appointment.suppressWrite is set, New stays disabled even in browsing state.
        // selectEntry likewise keeps modify, schedule and delete off.
        if (Appointment.suppressWrite)
            form.newButton.enable(false);
        FontMetrics fm = getFontMetrics(getFont());
        int i;
        // Rebuilds the list in entries order, so selectEntry can use a list index as an entries
        // index.
        form.optionList.clear();
        CalendarDate date = new CalendarDate();
        for (i=0; i<Appointment.entryCount; i++) {
            int spaceW = fm.stringWidth(" ");
            int j;
            String pad = new String("");
            // Each item is weekday, day and month, then the full year when it is not the current
            // year, then the time when it is not 0:00. Minutes are zero-padded through 100+m: for
            // 9:05, "105".substring(1) gives "05", for "9h05" after the atPrefix text.
            String item = Appointment.weekdayNames[Appointment.entries[i].date.getDayOfWeek()] + " "+
                Appointment.entries[i].date.getDayOfMonth() + " " +
                Appointment.monthNames[Appointment.entries[i].date.getMonth()];
            if (Appointment.entries[i].date.getYear()!=date.getYear())
                item += " " + (Appointment.entries[i].date.getYear()+1900);
            if (Appointment.entries[i].date.getHour()!=0 ||
                Appointment.entries[i].date.getMinute()!=0)
            item += " "+Messages.get(Messages.atPrefix)+Appointment.entries[i].date.getHour()+
                "h" +
                new Integer
                (100+Appointment.entries[i].date.getMinute()).toString().
                substring(1);
            // Pad the date so that the descriptions line up.
            for (j=0; j<
                 (fm.stringWidth("dimanche xx septembre 2005 a 15h00   ") -
                  fm.stringWidth(item))/spaceW; j++)
                pad+=" ";
            // The padded date is followed by the formatted description. Newlines become '+'
            // because a list item holds a single line.
            item = item + pad + Appointment.entries[i].formatDescription(0);
            item = item.replace('\n', '+');
            form.optionList.addItem(item, i);
        }
        form.optionList.enable(true);
        form.optionList.makeVisible(0);
        repaint();
        imageX = 0;
        imageY = 0;
        // Releases the previous preview image's resources before the reference is dropped.
        if (pendingImage != null)
          pendingImage.flush();
        pendingImage = null;
        selectionPending = false;
        paintCount = 0;
    }

    /**
     * AWT 1.0 event dispatcher. Each event first goes to the four tooltips, then to either the
     * search refresh or the image/date proposal and period-count check. Events aimed at disabled
     * components are then consumed, and what remains is handled by event id. Every action event is
     * consumed, and other ids go to Frame.
     */
    public final boolean handleEvent(Event e) {
        Component c;
        // Until the constructor finishes, every event is consumed so that no handler sees
        // half-built fields.
        if (! initialized)
            return true;
        if (checkHandler != null) checkHandler.onMouseEvent(e);
        if (deleteHandler != null) deleteHandler.onMouseEvent(e);
        if (scheduleHandler != null) scheduleHandler.onMouseEvent(e);
        if (exitHandler != null) exitHandler.onMouseEvent(e);
        if (searching) {
            // In search mode, any event after an edit to the search text re-runs the search.
            // Because searchEntry stores the new text, the next event with unchanged text does
            // nothing.
            String search = form.descriptionArea.getText().toUpperCase();
            if (searchText.compareTo(search)!=0)
                searchEntry();
        }
        else {
            checkAutomaticProposal(e);
            // The period count field always holds a positive number once any event passes. An
            // empty, zero, negative or unparsable value reverts to the last valid count, which
            // starts at 2. The save action relies on this when it calls parseInt.
            try {
                int count;
                if ((count = Integer.parseInt(form.periodCountField.getText())) <= 0)
                    form.periodCountField.setText(Integer.toString(defaultDuration));
                else
                    defaultDuration = count;
            }
            catch (Exception ex) {
                form.periodCountField.setText(Integer.toString(defaultDuration));
            }
        }
        if (e.target instanceof Component) {
            c = (Component)e.target;
            // Events whose target component is disabled are consumed here, so no handler below
            // acts on them.
            if (c.isEnabled()==false) return true;
        }
        switch (e.id) {
        case Event.WINDOW_DESTROY:
          // Closing the window with unsaved changes shows the popup instead. Otherwise the frame
          // and its tooltips are hidden, the preview is released and Javagenda is told that the
          // editor closed.
          if (Appointment.dirty) popupWindow.show();
          else {
             hide();
             if (checkHandler != null) checkHandler.hide();
             if (deleteHandler != null) deleteHandler.hide();
             if (scheduleHandler != null) scheduleHandler.hide();
             if (exitHandler != null) exitHandler.hide();
             Appointment.dirty = false;
             if (pendingImage != null) pendingImage.flush();
             pendingImage = null;
             Javagenda.onEditorClosed();
          }
          return true;
        case Event.LIST_SELECT:
          // The event argument is the list index of the selected item, which is also the entries
          // index.
          if (e.target == form.optionList)
              selectEntry(((Integer)e.arg).intValue());
          return true;
        case Event.ACTION_EVENT:
          if (e.target == form.registrationButton) {
              new SettingsDialog(100, 100, this);
              // Once the settings dialog returns, a banned state replaces the button label with
              // Appointment.message and resets the form.
              if (Appointment.banned) {
                  form.registrationButton.setLabel(Appointment.banned?
                                         Appointment.message:
                                         (Messages.get(Messages.SETTINGS)));
                  this.show();
                  resetForm();
              }
          }
          if (e.target == form.historyButton) {
              try {
                  // Runs the viewer program from the viewer directory with the history file in the
                  // data path as its argument. A launch failure is ignored.
                  String cmd = new String(Appointment.viewerDirectory+Appointment.viewerName);
                  String[] lst = {cmd, new File(Appointment.dataPath, Appointment.historyFileName).toString()};
                  Runtime.getRuntime().exec(lst);
              }
              catch (IOException ioe) { }
          }
          if (e.target == form.preferencesButton) {
            new PreferencesDialog(this);
            // Rebuilds the font from the index and size now held by PreferencesDialog.
            String[] fonts = toolkit.getFontList();
            Font f = new Font(fonts[PreferencesDialog.arialIndex], Font.PLAIN, PreferencesDialog.fontSize);
            if (f.toString().compareTo(getFont().toString())!=0) {
              savedWidth = 0;
              savedHeight = 0;
            }
            // The X11 peer of a shown TextArea loops on a new font (JDK defect): it is made anew
            form.descriptionArea.removeNotify();
            setFont(f);
            applyColors();
            form.descriptionArea.addNotify();
            // The cover image is reloaded because the preferences may have changed it. This
            // follows the same steps as the constructor.
            backgroundImage = toolkit.getImage(new File(Appointment.sharedDirectory,
                                                        Appointment.coverImage).toString());
            if (backgroundImage != null) {
              MediaTracker tracker = new MediaTracker(this);
              tracker.addImage(backgroundImage, 0);
              try {
                tracker.waitForAll();
                if (tracker.isErrorAny()) {
                  backgroundImage = null;
                }
                upperColor = extractColor(backgroundImage);
              }
              catch (Exception ex) {
                backgroundImage = null;
              }
              ImageInspector ii = new ImageInspector();
              ii.load(new File(Appointment.sharedDirectory,
                               Appointment.coverImage).toString());
              // Once animation has been detected, it stays on even if the new cover image has one
              // frame.
              animated = ii.getFrameCount()>1 || animated;
              if (backgroundImage != null && !animated)
                setIconImage(backgroundImage);
            }
            // The period controls are shown during pack so their room is reserved. resetForm hides
            // them again afterwards.
            form.periodUnitChoice.show();
            form.periodCountField.show();
            validate();
            pack();
            if (savedWidth != 0)
              resize(savedWidth, savedHeight);
            this.show();
            resetForm();
          }
          if (e.target == form.chooseImageButton) {
              autoComplete = false;
              fileDialog = new FileDialog(this, Messages.get(Messages.CHOOSE_IMAGE_TITLE), FileDialog.LOAD);
              fileDialog.setFile(new String("*.jpg;*.gif"));
              // The dialog opens in the last image directory only when an image is currently
              // chosen. If the dialog is cancelled, getFile is null and the previous image stays.
              if (imageFile.length()!=0)
                fileDialog.setDirectory(imageDir);
              fileDialog.move(100, 100);
              fileDialog.show();
              if (fileDialog.getFile()!=null) {
                  imageFile = new String(fileDialog.getFile());
                  imageDir  = new String(fileDialog.getDirectory());
              }
              form.nameField.setText(imageFile);
              if (pendingImage!=null) pendingImage.flush();
              if (imageFile.length()!=0)
                  pendingImage = toolkit.getImage(new File(imageDir, imageFile).toString());
              else
                  pendingImage = null;
              repaint();
          }
          if (e.target == form.removeImageButton) {
              autoComplete = false;
              imageFile = new String("");
              imageDir = new String("");
              form.nameField.setText(imageFile);
              if (pendingImage!=null) pendingImage.flush();
              pendingImage = null;
              form.imageBesideBox.setState(false);
              imageX = 0;
              imageY = 0;
              repaint();
          }
          // Keeps hour and minute consistent. "No time" clears the minute, and picking an hour
          // while the minute is blank selects minute 0, at index 1.
          if (e.target == form.hourChoice) {
              if (form.hourChoice.getSelectedIndex()==0)
                  form.minuteChoice.select(0);
              else
                if (form.minuteChoice.getSelectedIndex()==0) form.minuteChoice.select(1);
          }
          if (e.target == form.minuteChoice) {
              if (form.minuteChoice.getSelectedIndex()==0)
                  form.hourChoice.select(0);
              else
                if (form.hourChoice.getSelectedIndex()==0) {
                    CalendarDate now = new CalendarDate();
                    form.hourChoice.select(now.getHour()+1);
                }
          }
          if (e.target == form.dayChoice
              || e.target == form.monthChoice
              || e.target == form.yearChoice
              || e.target == form.kindChoice) {
              // A hand change to the date turns off date proposals from the text, then the date is
              // recomputed and pushed out of the past.
              autoDate = false;
              onChoiceChanged(e.target);
          }
          if (e.target == form.kindChoice) {
              // Reset to today applies only to a kind other than 0, and only while the day
              // is editable.
              form.resetToTodayBox.enable(form.kindChoice.getSelectedIndex() != 0 &&
                              form.dayChoice.isEnabled());
              if (form.kindChoice.getSelectedIndex()==0)
                form.resetToTodayBox.setState(false);
          }
          // Close records the window location and size, marks the local configuration as changed
          // and saves before hiding. Unlike the window close box, it does not check
          // Appointment.dirty.
          if (e.target == form.closeButton) {
            windowLocation = location();
            Dimension size = size();
            savedWidth = size.width;
            savedHeight = size.height;
            Appointment.localConfigDirty = true;
            Appointment.save();
            hide();
            popupWindow.hide();
            checkHandler.hide();
            if (scheduleHandler != null) scheduleHandler.hide();
            Javagenda.onEditorClosed();
          }
          if (e.target == form.searchButton) {
            // Enters search mode. The description area becomes the search box, Save becomes "find
            // next", and everything except Save and Cancel is disabled.
            searching = true;
            searchText = form.descriptionArea.getText();
            form.descriptionArea.setEditable(true);
            form.saveButton.setLabel(Messages.get(Messages.FIND_NEXT));
            form.saveButton.enable(true);
            form.cancelButton.enable(true);
            form.newButton.enable(false);
            form.scheduleButton.enable(false);
            form.deleteButton.enable(false);
            form.modifyButton.enable(false);
            form.closeButton.enable(false);
            form.searchButton.enable(false);
            form.optionList.deselect(form.optionList.getSelectedIndex());
            form.optionList.enable(false);
            form.preferencesButton.enable(false);
            form.historyButton.enable(false);
            form.registrationButton.enable(false);
            form.descriptionArea.requestFocus();
          }
          if (e.target == form.cancelButton) {
            form.saveButton.setLabel(Messages.get(Messages.SAVE_ENTRY));
            // The found item's index is read before resetForm clears the list. After a search it
            // is reselected and loaded, so Cancel leaves the found entry shown.
            int i = form.optionList.getSelectedIndex();
            resetForm();
            if (i!=-1 && searching) {
              form.optionList.select(i);
              form.optionList.makeVisible(i);
              selectEntry(i);
            }
            searching = false;
          }
          // Kinds below 12 or from 40 on have a day chosen by hand, so the day choice is enabled.
          // Kinds 12 to 39 derive the day, so it is disabled.
          if (currentEntry != null &&
                  e.target == form.modifyButton &&
                  (currentEntry.kind < 12 || currentEntry.kind >= 40))
                form.dayChoice.enable(true);
          else
          if (currentEntry != null &&
                  e.target == form.modifyButton &&
                  (currentEntry.kind >= 12 && currentEntry.kind < 40))
                form.dayChoice.enable(false);
          // Enters the editing state for the selected entry. Fields become editable, Save and
          // Cancel are enabled, and browsing controls are disabled until Save or Cancel calls
          // resetForm.
          if (currentEntry != null && e.target == form.modifyButton) {
            form.monthChoice.enable(true);
            form.yearChoice.enable(true);
            form.allowPastBox.enable(true);
            form.allowPastBox.setState(false);
            form.reminderChoice.enable(true);
            form.kindChoice.enable(true);
            form.periodUnitChoice.enable(true);
            form.periodCountField.enable(true);
            form.descriptionArea.setEditable(true);
            form.enabledBox.enable(true);
            form.resetToTodayBox.enable(form.kindChoice.getSelectedIndex() != 0 &&
                            form.dayChoice.isEnabled());
            form.imageBesideBox.enable(true);
            form.saveButton.enable(true);
            form.cancelButton.enable(true);
            form.chooseImageButton.enable(true);
            form.removeImageButton.enable(true);
            form.hourChoice.enable(true);
            form.minuteChoice.enable(true);
            form.newButton.enable(false);
            form.scheduleButton.enable(false);
            form.deleteButton.enable(false);
            form.modifyButton.enable(false);
            form.optionList.enable(false);
            form.closeButton.enable(false);
            form.searchButton.enable(false);
            form.registrationButton.enable(false);
            form.preferencesButton.enable(false);
            form.historyButton.enable(false);
            form.descriptionArea.requestFocus();
          }
          if (currentEntry != null && e.target == form.deleteButton) {
            // Delete archives the entry with false. Save archives with true before it builds the
            // replacement.
            currentEntry.archive(false);
            resetForm();
          }
          if (e.target == form.scheduleButton) {
            currentEntry.schedule();
            resetForm();
          }
          // New starts from a cleared form with proposals on. The reset-to-today box stays
          // disabled because kind 0 is selected.
          if (e.target == form.newButton) {
            resetForm();
            autoComplete = true;
            autoDate = true;
            imageFile = new String("");
            imageDir = new String("");
            pendingImage = null;
            form.descriptionArea.setEditable(true);
            form.dayChoice.enable(true);
            form.monthChoice.enable(true);
            form.yearChoice.enable(true);
            form.allowPastBox.enable(true);
            form.allowPastBox.setState(false);
            form.reminderChoice.enable(true);
            form.kindChoice.enable(true);
            form.enabledBox.enable(true);
            form.resetToTodayBox.enable(false);
            form.imageBesideBox.enable(true);
            form.saveButton.enable(true);
            form.cancelButton.enable(true);
            form.chooseImageButton.enable(true);
            form.removeImageButton.enable(true);
            form.hourChoice.enable(true);
            form.minuteChoice.enable(true);
            form.newButton.enable(false);
            form.scheduleButton.enable(false);
            form.deleteButton.enable(false);
            form.modifyButton.enable(false);
            form.closeButton.enable(false);
            form.optionList.enable(false);
            form.preferencesButton.enable(false);
            form.registrationButton.enable(false);
            form.historyButton.enable(false);
            form.searchButton.enable(false);
            form.descriptionArea.requestFocus();
          }
          if (e.target == form.saveButton) {
              // In search mode Save finds the next match instead of saving.
              if (searching) {
                searchEntry();
              }
              else {
                  String re = form.descriptionArea.getText();
                  // Drops a single trailing newline from the description.
                  int max = re.length()-1;
                  if (max>=0 && re.charAt(max)=='\n') {
                      re = re.substring(0, max);
                  }
                  int k = form.kindChoice.getSelectedIndex();
                  int day = form.dayChoice.getSelectedIndex()+1;
                  int month = form.monthChoice.getSelectedIndex()+1;
                  // Turns the year index back into a full year. For example, with the current year
                  // 2024 (getYear 124), index 1 gives 1 + 124 - 1 + 1900 = 2024.
                  int year = form.yearChoice.getSelectedIndex()+new CalendarDate().getYear()-1+1900;
                  int reminderDays = form.reminderChoice.getSelectedIndex();
                  boolean record = form.enabledBox.getState();
                  // Index 0 means no time, which gives hour -1 below. The entry is then stored at
                  // 0:00, which selectEntry shows as no time again.
                  int hour = form.hourChoice.getSelectedIndex()-1;
                  int minute = form.minuteChoice.getSelectedIndex()-1;
                  int periode = form.periodUnitChoice.getSelectedIndex();
                  // Safe to parse here, because earlier in this same handleEvent call the field
                  // was set to a positive number.
                  int n = Integer.parseInt(form.periodCountField.getText());
                  boolean restart = form.resetToTodayBox.getState();
                  if (hour == -1) {
                      hour = 0;
                      minute = 0;
                  }
                  if (minute<0) minute = 0;
                  boolean imageBeside = form.imageBesideBox.getState();
                  // A new entry gets a fresh id from Appointment.waitForTick. An edited entry
                  // keeps its id and its old version is archived first.
                  long id = Appointment.waitForTick();
                  if (currentEntry != null) {
                      id = currentEntry.id;
                      currentEntry.archive(true);
                  }
                  // An image beside the text stores imageY as 0.
                  if (imageBeside) imageY = 0;
                  // Inspects the chosen image for frames. A multi-frame image marks this entry
                  // animated and turns on reduced repainting.
                  ImageInspector ii = new ImageInspector();
                  ii.load(new File(imageDir, imageFile).toString());
                  boolean an = ii.getFrameCount()>1;
                  animated = an || animated;
                  currentEntry = new Appointment(id, re, k, reminderDays, year, month, day,
                                                 hour, minute, record, imageDir, imageFile,
                                                 imageX, imageY, imageBeside, periode, n, an,
                                                 false, restart);
                  // Returns to browsing, which rebuilds the list from Appointment.entries.
                  resetForm();
              }
          }
          return true;
        default:
          return super.handleEvent(e);
        }
    }

    /**
     * Proposes an image and a date from the text being typed.
     */
    private void checkAutomaticProposal(Event e) {
        try {
            // Image proposals run only on mouse-down and key-release events. A proposal is applied
            // only when it is non-empty and differs from the current name.
            if (autoComplete && (e.id == Event.MOUSE_DOWN || e.id == Event.KEY_RELEASE)) {
                String text = form.descriptionArea.getText();
                String current = form.nameField.getText();
                String proposal;
                if ((proposal = ImageRules.chooseImage(text)).length() > 0 &&
                    proposal.compareTo(current) != 0) {
                    // The image-beside flag comes from ImageRules.lastFlag, which goes with the
                    // proposal just returned. The image is resolved against Appointment.dataPath.
                    form.imageBesideBox.setState(ImageRules.lastFlag);
                    imageFile = new String(proposal);
                    imageDir  = new String(Appointment.dataPath);
                    form.nameField.setText(imageFile);
                    paintCount = 0;
                    pendingImage = toolkit.getImage(new File(imageDir, imageFile).toString());
                    repaint();
                }
            }
            if (autoDate) {
                // The recognised date is copied into the day, month and year choices. parseDate
                // also records matchStart and matchEnd for lostFocus.
                CalendarDate date = parseDate(form.descriptionArea.getText());
                if (date != null) {
                    showMonth(date.getMonth(), date.getYear());
                    form.dayChoice.select(date.getDayOfMonth()-1);
                    form.monthChoice.select(date.getMonth());
                    // yearChoice lists consecutive years starting at last year, so index = year -
                    // this year + 1. Missing years are appended first. Example: with 14 items and
                    // a date 15 years ahead, index is 16 and three years are added so that
                    // select(16) exists.
                    int count = form.yearChoice.countItems();
                    int index = date.getYear()-today.getYear()+1;
                    int k;
                    for (k = 0; k < index+1-count; k++)
                        form.yearChoice.addItem(new Integer(1900+today.getYear()+count+k-1).toString());
                    form.yearChoice.select(index);
                }
            }
        }
        catch (Exception ex) {
            // Any failure is printed and ignored, so a bad proposal does not stop event handling.
            System.out.println("checkAutomaticProposal "+ex);
        }
    }

    /**
     * Loads entry i into the form in read-only mode, or clears the selection when entry i is
     * already current and deselecting is allowed. i indexes both the list and Appointment.entries.
     */
    private void selectEntry(int i) {
        if (currentEntry==null || currentEntry!=Appointment.entries[i]) {
            if (pendingImage != null)
              pendingImage.flush();
            paintCount = 0;
            currentEntry = Appointment.entries[i];
            // A new schedule tooltip is built for the newly selected entry, showing its kind
            // label.
            scheduleHandler = new TooltipWindow(form.scheduleButton, currentEntry.getKindLabel(), this);
            form.descriptionArea.setText(currentEntry.text);
            form.descriptionArea.setEditable(false);
            form.reminderChoice.select(currentEntry.reminderDays);
            form.kindChoice.select(currentEntry.kind);
            form.enabledBox.setState(currentEntry.alarm);
            form.resetToTodayBox.setState(currentEntry.resetToToday);
            form.imageBesideBox.setState(currentEntry.hidden);
            form.monthChoice.select(currentEntry.date.getMonth());
            // dayChoice is rebuilt for the entry's month before the day index is selected, so
            // months shorter than 31 days still have the index.
            showMonth(currentEntry.date.getMonth(), currentEntry.date.getYear());
            form.dayChoice.select(currentEntry.date.getDayOfMonth()-1);
            // Appends years until the entry's year index exists. For example, an entry 20 years
            // ahead needs index 21, so with 14 items eight years are added.
            int i0 = form.yearChoice.countItems();
            int i1 = currentEntry.date.getYear()-new CalendarDate().getYear()+1;
            int k;
            for (k = 0; k < i1+1-i0; k++)
                form.yearChoice.addItem(new Integer(1900+today.getYear()+i0+k-1).toString());
            form.yearChoice.select(i1);
            // An entry stored at exactly 0:00 is shown as having no time.
            if (currentEntry.date.getHour()==0 && currentEntry.date.getMinute() == 0) {
                form.hourChoice.select(0);
                form.minuteChoice.select(0);
            }
            else {
                form.hourChoice.select(currentEntry.date.getHour()+1);
                form.minuteChoice.select(currentEntry.date.getMinute()+1);
            }
            // Only the periodic kind, 40, shows its unit and count. Other kinds reset them to days
            // and 2 and hide them.
            if (currentEntry.kind == 40) {
                form.periodUnitChoice.select(currentEntry.periodIndex);
                form.periodUnitChoice.show();
                form.periodCountField.setText(Integer.toString(currentEntry.periodCount));
                form.periodCountField.show();
            }
            else {
                form.periodUnitChoice.select(0);
                form.periodUnitChoice.hide();
                form.periodCountField.setText("2");
                form.periodCountField.hide();
            }
            imageFile = new String(currentEntry.fileName);
            imageDir  = new String(currentEntry.directory);
            if (imageFile.length()!=0)
                pendingImage = toolkit.getImage(new File(imageDir, imageFile).toString());
            else
                pendingImage = null;
            form.nameField.setText(imageFile);
            // While Appointment.suppressWrite is set, the entry can be viewed but not scheduled,
            // modified or deleted.
            if (! Appointment.suppressWrite) {
                form.scheduleButton.enable(true);
                form.modifyButton.enable(true);
                form.deleteButton.enable(true);
            }
            repaint();
            // Position values are copied from the entry so that Save writes them back unchanged.
            imageX = currentEntry.width;
            imageY = currentEntry.height;
        }
        else {
            if (allowDeselect) {
                // Clicking the current entry again deselects it and returns to an empty form.
                form.optionList.deselect(i);
                resetForm();
            }
        }
    }

    /**
     * Case-insensitive substring search over the list items. When the text is the same as last
     * time, it starts after the current selection. A new text starts from the top. If nothing is
     * found from the start point, it wraps to the first match from the top.
     */
    private void searchEntry() {
        String string = form.descriptionArea.getText().toUpperCase();
        int start = 0;
        // When nothing is selected, getSelectedIndex is -1, so a repeated search starts at 0.
        if (string.equals(searchText))
          start = form.optionList.getSelectedIndex()+1;
        searchText = string;
        form.optionList.deselect(form.optionList.getSelectedIndex());
        boolean ok = false;
        for (int i=start; i<form.optionList.countItems(); i++)
          if (form.optionList.getItem(i).toUpperCase().indexOf(string)!=-1) {
            form.optionList.select(i);
            form.optionList.makeVisible(i);
            ok = true;
            break;
          }
        // Wrap-around. For example, with matches at items 2 and 7 and item 7 selected, the first
        // loop finds nothing after 7 and this loop selects 2.
        if (! ok) {
          for (int i=0; i<form.optionList.countItems(); i++)
            if (form.optionList.getItem(i).toUpperCase().indexOf(string)!=-1) {
              form.optionList.select(i);
              form.optionList.makeVisible(i);
              break;
            }
        }
    }

    /**
     * Draws the background (a plain fill, a tiled image or a scaled image over a colour band),
     * then the row labels to the left of the form, then the entry's image preview. It validates
     * the preview first and clears it with a message dialog on failure.
     */
    public final void paint(Graphics g) {
      int i, j;
      CalendarDate now;
      if (! initialized) return;
      // Nothing is drawn until the colours have been extracted from the background image.
      if (backgroundImage!=null && upperColor==null) {
        System.out.println("paint when backgroundImage_!=null and upColor==null");
        return;
      }
      now = new CalendarDate();
      if (lastPaint != null)
        if (now.calendar.getTime().getTime()-
            lastPaint.calendar.getTime().getTime()>2L*1000L)
          paintCount = 0;
      lastPaint = now;
      paintCount++;
      // For an animated image, the first 20 paints of a burst are drawn and after that only every
      // 25th. For example, paints 21 to 24 are skipped and 25 is drawn.
      if (animated && paintCount>20 && (paintCount%25)!=0) return;
      Color currentColor = g.getColor();
      if (backgroundImage == null) {
          g.setColor(getBackground());
          g.fillRect(0, 0, size().width, size().height);
          g.setColor(getForeground());
      }
      else {
          // Tiles the image when the window is at least twice its size both ways. The loops go one
          // tile past the edge so the partial tiles at the borders are covered.
          if (size().width >= 2*backgroundImage.getWidth(this) &&
              size().height >= 2*backgroundImage.getHeight(this)) {
              for (i=0; i<=size().height/backgroundImage.getHeight(this); i++)
                for (j=0; j<=size().width/backgroundImage.getWidth(this); j++)
                  g.drawImage(backgroundImage,
                              j*backgroundImage.getWidth(this),
                              i*backgroundImage.getHeight(this),
                              backgroundImage.getWidth(this),
                              backgroundImage.getHeight(this),
                              this);
          }
          else {
              // Otherwise the image is scaled to the window width and placed at the bottom, and
              // the band above it is filled with upperColor. The band starts no higher than a
              // quarter of the way down the list. For example, in a 600x500 window a 400x300 image
              // scales to 450 high, so yMin is 50 unless the list bound is lower.
              int yMin;
              if (size().height-
                  size().width*backgroundImage.getHeight(this)/backgroundImage.getWidth(this)>=
                   form.optionList.size().height/4+form.optionList.location().y)
                yMin = size().height-
                       size().width*backgroundImage.getHeight(this)/backgroundImage.getWidth(this);
              else
                yMin = form.optionList.size().height/4+form.optionList.location().y;
              g.setColor(upperColor);
              g.fillRect(0, 0, size().width, yMin);
              g.drawImage(backgroundImage, 0, yMin, size().width,
                          size().width*backgroundImage.getHeight(this)/
                          backgroundImage.getWidth(this), this);
          }
          // Dark text goes on a light background. An average colour of (200,200,200) sums to 600,
          // which is above 384, so the labels are black.
          if ((averageColor.getBlue()+averageColor.getGreen()+averageColor.getRed())>3*256/2)
            g.setColor(Color.black);
          else
            g.setColor(Color.white);
      }
      // Labels are drawn at the new button's x, in the empty first columns, with the baseline 2
      // pixels above the bottom of the matching row's component. The description label uses the
      // kind choice's height.
      g.drawString(Messages.get(Messages.DESCRIPTION_LABEL), form.newButton.location().x,
                   form.descriptionArea.location().y+
                   form.kindChoice.size().height-2);
      g.drawString(Messages.get(Messages.KIND_LABEL), form.newButton.location().x,
                   form.kindChoice.location().y+
                   form.kindChoice.size().height-2);
      g.drawString(Messages.get(Messages.DATE_LABEL), form.newButton.location().x,
                   form.dayChoice.location().y+
                   form.dayChoice.size().height-2);
      g.drawString(Messages.get(Messages.TIME_LABEL), form.newButton.location().x,
                   form.hourChoice.location().y+
                   form.hourChoice.size().height-2);
      g.drawString(Messages.get(Messages.REMINDER_LABEL), form.newButton.location().x,
                   form.reminderChoice.location().y+
                   form.reminderChoice.size().height-2);
      g.drawString(Messages.get(Messages.IMAGE_LABEL), form.newButton.location().x,
                   form.nameField.location().y+
                   form.nameField.size().height-2);
      g.drawString(Messages.get(Messages.REMINDER_UNIT), form.reminderChoice.location().x+
                   form.reminderChoice.size().width+5,
                   form.reminderChoice.location().y+
                   form.reminderChoice.size().height-2);
      g.drawString(Messages.get(Messages.PROGRAM_NAME)+" "+"6.2", form.newButton.location().x,
                   form.closeButton.location().y+
                   form.closeButton.size().height-2);
      // Restores the colour that was current on entry before the preview is drawn.
      g.setColor(currentColor);
      if (pendingImage != null) {
          try {
              MediaTracker tracker = new MediaTracker(this);
              tracker.addImage(pendingImage, 0);
              // Waits for the preview to load. A load error or a side over 4000 pixels clears the
              // chosen image and name and shows a message dialog instead of drawing.
              tracker.waitForAll();
              if (tracker.isErrorAny()) {
                Dialog dialog = new MessageDialog
                                              (100, 100,
                                               this,
                                               imageFile+" : "+Messages.get(Messages.IMAGE_LOAD_ERROR),
                                               true);
                pendingImage = null;
                imageFile = new String("");
                imageDir = new String("");
                form.nameField.setText("");
                dialog.show();
                return;
              }
              else
                if (pendingImage.getWidth(this)>4000 ||
                    pendingImage.getHeight(this)>4000) {
                    Dialog dialog = new MessageDialog
                                               (100, 100,
                                                this,
                                                imageFile+" : "+Messages.get(Messages.IMAGE_TOO_LARGE)+" : "+
                                                4000+" x "+4000,
                                               true);
                    pendingImage = null;
                    imageFile = new String("");
                    imageDir = new String("");
                    form.nameField.setText("");
                    dialog.show();
                    return;
                }
              Point p = form.hourChoice.location();
              Point q = form.chooseImageButton.location();
              Dimension cellSize = form.hourChoice.size();
              // The preview is drawn at the hour choice's x and just above the image buttons,
              // stretched to the hour choice's width and 20 pixels taller than it.
              g.drawImage(pendingImage, p.x,
                          q.y-5,
                          cellSize.width,
                          cellSize.height+20,
                          this);
          }
          catch (Exception e) {
              Dialog dialog = new MessageDialog
                                         (100, 100,
                                          this,
                                          imageFile+" : "+Messages.get(Messages.IMAGE_LOAD_ERROR),
                                          true);
              dialog.show();
              pendingImage = null;
              imageFile = new String("");
              imageDir = new String("");
              form.nameField.setText("");
              return;
          }
      }
    }

    /**
     * Paints directly over the old content instead of clearing it first, as the default update
     * would.
     */
    public final void update(Graphics g) {
       paint(g);
    }

    /**
     * Returns the most common colour among the first quarter of the image's top row, or white when
     * the image is null, has no known size or the grab fails. It also sets averageColor from one
     * column of the lower half.
     */
    private Color extractColor(Image image) {
        Color c;
        if (image == null ||
            image.getWidth(this)<=0 ||
            image.getHeight(this)<=0) return Color.white;
        try {
          // One int per pixel, row by row, each packed as ARGB by PixelGrabber.
          int[] pixels = new int[image.getHeight(this)*image.getWidth(this)];
          int i;
          PixelGrabber pg =
              new PixelGrabber(image, 0, 0,
                               image.getWidth(this),
                               image.getHeight(this),
                               pixels, 0, image.getWidth(this));
          if (! pg.grabPixels())
            System.out.println("grab error");
          // Average color of column 20 over the lower half of the image.
          int sumRed, sumGreen, sumBlue, weight, k, n;
          weight = sumRed = sumGreen = sumBlue = 0;
          for (i=image.getHeight(this)/2; i<image.getHeight(this); i++) {
            weight++;
            // Index row * width + 20 is the pixel in column 20 of that row.
            n = pixels[i*image.getWidth(this)+20];
            // Unpacks the red, green and blue bytes of the ARGB pixel.
            sumRed   += (n>>16)&0xff;
            sumGreen += (n>>8)&0xff;
            sumBlue  += n&0xff;
          }
          // Integer average over the rows from the middle of the image to the bottom.
          sumRed = sumRed/weight;
          sumGreen = sumGreen/weight;
          sumBlue = sumBlue/weight;
          averageColor = new Color(sumRed, sumGreen, sumBlue);
          // Most common color among the first pixels of the top row.
          final int level = image.getWidth(this)/4;
          int[] values = new int[level];
          int v = 0;
          int count[] = new int[level];
          for (k=0; k<level; k++)
            values[k] = count[k] = 0;
          int maxN, max;
          maxN = max = 0;
          // Counts distinct colours with a linear search. When a colour is found, v is decremented
          // and then incremented, so it stays the same and k points to the existing slot. When it
          // is not found, k equals v and a new slot opens. For example, pixels A, B, A give A a
          // count of 2, so A wins. On a tie, the colour that first reached the count wins.
          for (i=0; i<level; i++) {
            for (k=0; k<v; k++)
              if (pixels[i]==values[k]) {
                v--;
                break;
              }
            v++;
            values[k] = pixels[i];
            count[k]++;
            if (count[k] > maxN) {
              maxN = count[k];
              max = values[k];
            }
          }
          // Color(int) takes only the RGB bits, so the pixel's alpha is ignored.
          c = new Color(max);
        }
        catch (Exception e) {
          System.out.println("extractImage "+e);
          c = Color.white;
        }
        return c;
    }

    /**
     * Returns the index of the last digit of the number starting at k
     * (leading spaces skipped), or -1 if there is none.
     */
    private static int findDateStart(String string, int k) {
        boolean res = false;
        for (; k<string.length(); k++) {
            char c = string.charAt(k);
            if (res) {
              if (c=='/' || c==' ') break;
              if (c<'0' || c>'9') {
                  res = false;
                  break;
              }
            }
            else
              if (c==' ') continue;
              else
                if (c>='0' && c<='9')
                  res = true;
                else
                  break;
        }
        // Returns the position before the stopping character. For example, in "  12/5" from k = 0
        // the spaces are skipped, digits are read at 2 and 3, '/' stops the loop and the result is
        // 3. A number running to the end of the string returns length - 1, and a letter right
        // after the digits returns -1.
        if (res)
          return k-1;
        else
          return -1;
    }

    /**
     * Finds the first occurrence of the date marker that is followed by day/month, with an
     * optional /year, and returns that date. It retries after each marker that does not parse and
     * returns null when none is left. Years are worked as offsets from 2000 and then converted to
     * years since 1900 for CalendarDate.
     */
    private CalendarDate parseDate(String string) {
        String s1 = string.toLowerCase();
        int len;
        // Collapses each run of spaces to one, so s1 no longer lines up with the original text.
        // originalIndex maps positions back.
        while ((len = s1.indexOf("  "))!=-1)
          s1 = s1.substring(0, len)+s1.substring(len+1, s1.length());
        int k0, k1, jour, mois, annee, offset = 0, shift = 0;
        // Default year from the year choice as an offset from 2000. For example, in 2024 (getYear
        // 124), index 1 gives 1 + 124 - 1 - 100 = 24.
        annee = form.yearChoice.getSelectedIndex()+today.getYear()-1-100;
        int len0 = Messages.get(Messages.DATE_MARKER).length();
        while (true) {
            // shift is the position of s1 in the collapsed text
            shift += offset;
            // Each pass searches only after the previous marker. That is why offsets found in this
            // s1 need shift added to become positions in the collapsed text.
            int pos = (s1=s1.substring(offset)).indexOf(Messages.get(Messages.DATE_MARKER));
            matchStart = pos;
            // matchStart is -1 when no date is recognised, which tells lostFocus to leave the text
            // untouched.
            if (pos==-1) return null;
            offset = pos+len0;
            if (offset>=s1.length()) { matchStart = -1; return null; }
            if ((k0=findDateStart(s1, offset))==-1) continue;
            // The day digits run from just after the marker to the digit findDateStart returned,
            // with the spaces removed before parsing.
            jour = Integer.parseInt(removeSpaces(s1.substring(offset, k0+1)));
            if (jour < 1 || jour > 31) continue;
            // Moves past the day's last digit and its separator, which must be '/'.
            offset = k0+2;
            if (offset>=s1.length()) { matchStart = -1; return null; }
            if (s1.charAt(offset-1)!='/') continue;
            if ((k1=findDateStart(s1, offset))==-1) continue;
            mois = Integer.parseInt(removeSpaces(s1.substring(offset, k1+1)));
            if (mois < 1 || mois > 12) continue;
            offset = k1+2;
            // The year is optional. When the text ends right after the month, the default year
            // from the choice is kept and k1 still points at the month's last digit.
            if (offset<s1.length()) {
                if (s1.charAt(offset-1)!='/') continue;
                if ((k1=findDateStart(s1, offset))==-1) continue;
                annee = Integer.parseInt(removeSpaces(s1.substring(offset, k1+1)));
                // A four-digit year above 2000 becomes an offset, so "2025" gives 25. Offsets from
                // last year to 30 years ahead are accepted. Anything else restores the default
                // year and keeps searching.
                if (annee>2000) annee = annee-2000;
                if (annee<today.getYear()-100-1 ||
                    annee>today.getYear()-100+30) {
                    annee = form.yearChoice.getSelectedIndex()+
                            today.getYear()-1-100;
                    continue;
                }
            }
            // matchEnd is the index of the last digit. Both positions are taken back from the
            // collapsed text to the description's own, where lostFocus cuts.
            matchEnd = originalIndex(string, k1+shift);
            if (matchStart != -1) matchStart = originalIndex(string, matchStart+shift);
            // Adding 100 turns the 2000-based year into years since 1900, and the month is made
            // zero-based. For example, "12/5/25" gives CalendarDate(125, 4, 12).
            return new CalendarDate(annee+100, mois-1, jour);
        }
    }

    /**
     * Returns the position in text of the character at index in text with its runs of spaces
     * collapsed as parseDate does.
     */
    private static int originalIndex(String text, int index) {
        // Walks the original text one collapsed character at a time, skipping each space that
        // follows a space. For example, for "a  b" index 2 ('b' in "a b") maps to 3.
        int k = 0;
        for (int n = 0; n < index; n++) {
            k++;
            // a space after a space is not in the collapsed text
            while (text.charAt(k)==' ' && text.charAt(k-1)==' ') k++;
        }
        return k;
    }

    /**
      * AWT hook called when some component has lost the focus.
      */
    public final boolean lostFocus(Event e, Object what) {
        // Only in new-entry mode, when the description loses focus, the recognised date text is
        // removed. The text before the marker and everything from two characters after the date's
        // last digit are kept, which drops one separator character after the date.
        if (autoDate && e.target == form.descriptionArea) {
            String text = form.descriptionArea.getText();
            String s1 = new String("");
            if (matchStart != -1) {
              if (matchStart>0)
                s1 = text.substring(0, matchStart);
              // When the date ends within the last two characters, nothing after it is kept.
              if (matchEnd<text.length()-2)
                s1 += text.substring(matchEnd+2, text.length());
              form.descriptionArea.setText(s1);
            }
        }
        return super.lostFocus(e, what);
    }

    /**
     * Recomputes the date after one of the date choices changed.
     */
    private void onChoiceChanged(Object what) {
        int kind     = form.kindChoice.getSelectedIndex();
        int oldDay   = form.dayChoice.getSelectedIndex()+1;
        // The month is zero-based and the year is in years since 1900, as CalendarDate takes them.
        int oldMonth = form.monthChoice.getSelectedIndex();
        int oldYear  = form.yearChoice.getSelectedIndex()+
                             today.getYear()-1;
        CalendarDate date;
        if (kind < 12 || kind >= 40) {
          form.dayChoice.enable(true);
        }
        else {
          form.dayChoice.enable(false);
          while (true) {
            // For a derived day, the calculation starts from the first day of the month before the
            // selected one. Appointment.advanceDate moves it by the kind's rule, and it is retried
            // a month later while it is in the past.
            date = new CalendarDate(oldYear, oldMonth-1, 1);
            Appointment.advanceDate(kind, date, 0, 0);
            // Unless past dates are allowed, the derived date is pushed forward one month
            // at a time until it is not before today.
            if (form.allowPastBox.getState()==false &&
                date.isBefore(today))
                oldMonth++;
            else break;
          }
          oldDay   = date.getDayOfMonth();
          oldMonth = date.getMonth();
          oldYear  = date.getYear();
        }
        date = new CalendarDate(oldYear, oldMonth, oldDay);
        // Pushes a past date forward according to which choice changed. A month change moves to
        // next year, a day change moves to next month, and a year change leaves a past date as it
        // is. For example, with today 15 March, choosing day 10 in March gives 10 April. A kind
        // change is handled above.
        if (form.allowPastBox.getState()==false && what!=form.kindChoice)
        while (true) {
          date = new CalendarDate(oldYear, oldMonth, oldDay);
          if (date.isBefore(today)) {
            if (what == form.monthChoice) oldYear++;
            else
              if (what == form.yearChoice)
                break;
              else
                oldMonth++;
          }
          else break;
        }
        // dayChoice is rebuilt for the resulting month before its day is selected.
        form.monthChoice.select(date.getMonth());
        showMonth(date.getMonth(), date.getYear());
        form.dayChoice.select(date.getDayOfMonth()-1);
        int i1 = form.yearChoice.countItems();
        int i2 = date.getYear()-today.getYear()+1;
        int i;
        // Appends years until the date's index exists, in the same way as selectEntry.
        for (i = 0; i < i2+1-i1; i++)
          form.yearChoice.addItem(new Integer(1900+today.getYear()+i1+i-1).toString());
        form.yearChoice.select(i2);
        if (what == form.kindChoice) {
            // The period unit and count are visible and editable only for the periodic kind, 40.
            if (kind == 40) {
                form.periodUnitChoice.enable(true);
                form.periodUnitChoice.show();
                form.periodCountField.enable(true);
                form.periodCountField.show();
            }
            else {
                form.periodUnitChoice.hide();
                form.periodCountField.hide();
            }
        }
    }

    /**
     * Returns the string with every space removed. For example, " 1 2" gives "12", so a spaced
     * number can be parsed.
     */
    private static String removeSpaces(String string) {
        int k;
        String result = new String("");
        for (k=0; k<string.length(); k++)
            if (string.charAt(k)!=' ')
                result += string.substring(k, k+1);
        return result;
    }

}
