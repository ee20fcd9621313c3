/*
 * Builds and runs one reminder window for an Appointment. The constructor picks colours and fonts,
 * cascades the window's position, fills a TextMessagePanel, optionally loads the appointment's
 * image, and decides from the status and PreferencesDialog.modeIndex whether the image scrolls; if
 * it does, prepareImage builds the pixel buffers. display() makes the window visible and, once the
 * appointment is due, opens any URL or document path found in its text. scroll() only advances the
 * offset; drawScrolledImage() must follow to redraw the back buffer that paint() copies to the
 * screen. Static state is shared by all windows: activeCount, the cascade origin, titleBarHeight
 * and the grabbed-pixel buffer.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.File;

final class PanelState extends Frame {
	private Graphics bufferGraphics;
	private Image backBuffer;
	private Image image;
	private Image sourceImage;
	/**
	 * Horizontal image shift in pixels, kept in 0..imageWidth-1 by scroll().
	 */
	private int scrollOffset;
	/**
	 * Final-size pixels (colour packed in an int, alpha in the top byte) from which sourceImage is
	 * built.
	 */
	private int[] scrolledPixels;
	private int[] scaledPixels;
	boolean scrolling = false;
	boolean visible = false;
	/**
	 * Becomes true only after prepareImage has created backBuffer; until then, paint never copies
	 * the back buffer.
	 */
	private boolean ready = false;
	/**
	 * Window size at the end of the constructor, compared on close to detect a user resize.
	 */
	private int savedWidth;
	private int savedHeight;
	private int imageHeight;
	private int imageWidth;
	/**
	 * True when the window is at least twice as wide as the image, so the image is repeated rather
	 * than stretched.
	 */
	private boolean tiled = false;
	/**
	 * Button tooltips; handleEvent passes every event to them before its own handling.
	 */
	private TooltipWindow okHandler;
	private TooltipWindow cancelHandler;
	Appointment settings;
	private long lastClickTime;
	private TextMessagePanel panel;

	/* permanent */
	static int[] pixelBuffer = null;

	/**
	 * Incremented per constructed window and decremented when a close releases its appointment;
	 * reaching zero calls Javagenda.lastWindowClosed.
	 */
	static int activeCount = 0;
	static Point position = new Point(10, 40);
	static Point helpLocation = new Point(100, 100);
	/**
	 * Set from insets().top at the end of each constructor and used as the cascade step by the
	 * next window, so the first window gets no offset.
	 */
	private static int titleBarHeight;

	/**
	 * Only ever set to false here, when OK closes an appointment with periodIndex 4 or 5.
	 */
	boolean confirmed = false;

	/**
	 * Constructor for new window.
	 * 
	 * @param settings
	 *            appointment shown
	 * @param background
	 *            color
	 * @param foreground
	 *            color
	 * @param textBackground
	 *            text area color
	 * @param status1Color
	 *            color for status 1
	 * @param status2Color
	 *            color for status 2
	 * @param status3Color
	 *            color for status 3
	 * @param defaultStatusColor
	 *            color for other status
	 * @param cascadeIndex
	 *            offset index of the window position
	 * @param windowWidth
	 *            text width, clamped to 30..45
	 * @param loadImage
	 *            load the appointment image
	 */
	public PanelState(Appointment settings, Color background,
			Color foreground, Color textBackground, Color status1Color,
			Color status2Color, Color status3Color, Color defaultStatusColor,
			int cascadeIndex, int windowWidth, boolean loadImage) {
		super(settings.text);

		Toolkit toolkit = getToolkit();
		String fontNames[] = toolkit.getFontList();
		int index = PreferencesDialog.findArialIndex(toolkit);
		setFont(new Font(fontNames[index], Font.PLAIN,
				PreferencesDialog.fontSize));

		// Compact view overrides every colour argument with plain black and white.
		if (Appointment.compactView) {
			background = Color.black;
			foreground = Color.white;
			textBackground = Color.black;
			status1Color = Color.white;
			status2Color = Color.white;
			status3Color = Color.white;
			defaultStatusColor = Color.white;
		}

		setBackground(background);
		setForeground(foreground);

		// The offset is capped at 10 steps; for example, cascadeIndex 3 with a 25-pixel title bar
		// places the window at (85, 115).
		move(position.x + titleBarHeight * Math.min(cascadeIndex, 10),
				position.y + titleBarHeight * Math.min(cascadeIndex, 10));

		panel = new TextMessagePanel(this);

		FontMetrics metrics = getFontMetrics(getFont());

		// Clamps the text width; for example, 50 becomes 45 and 10 becomes 30.
		int width = Math.max(30, Math.min(45, windowWidth));
		String text = new String(settings.formatDescription(1));

		panel.showMessage(Messages.okButton, width, text);

		Color buttonColor = new Color(232, 224, 200);

		panel.okButton.setBackground(buttonColor);
		panel.okButton.setForeground(foreground);
		panel.cancelButton.setBackground(buttonColor);
		panel.cancelButton.setForeground(foreground);

		if (Appointment.suppressWrite)
			panel.okButton.enable(false);

		panel.textView.setBackground(textBackground);

		// pack() must run after the panel is filled, because the later size(), location() and
		// image-fitting calculations depend on the laid-out sizes.
		pack();

		switch (settings.status) {
		case 1:
			panel.textView.setForeground(status1Color);
			break;
		case 2:
			panel.textView.setForeground(status2Color);
			break;
		case 3:
			panel.textView.setForeground(status3Color);
			break;
		default:
			panel.textView.setForeground(defaultStatusColor);
			break;
		}

		panel.textView.enable(true);
		// Counted before any image work, so a window whose image fails still counts as open.
		activeCount++;
		this.settings = settings;

		MediaTracker tracker;
		ImageInspector inspectorObject;

		try {
			/* image */
			if (loadImage && settings.fileName.length() != 0) {
				image = toolkit.getImage(new File(settings.directory,
						settings.fileName).toString());

				if (image != null) {
					tracker = new MediaTracker(this);

					tracker.addImage(image, 0);
					// Blocks until the image is fully loaded, so its width and height are known
					// below; on a load error the window continues without an image.
					tracker.waitForAll();

					if (tracker.isErrorAny()) {
						System.out.println ("erreur lecture "+image.toString());
						image = null;
					} else {
						/* detect image with frames */
						inspectorObject = new ImageInspector();
						inspectorObject.load(new File(settings.directory,
								settings.fileName).toString());

						// Only a single-frame image becomes the window icon.
						boolean hasFrames = inspectorObject.getFrameCount() > 1;

						/* gif non animé */
						if (!hasFrames) {
							setIconImage(image);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure while loading leaves the window with no image and no scrolling.
			System.out.println ("event frame "+e);

			scrolling = false;
			scrolledPixels = null;
			image = null;
		}

		/* resize window if a size was saved */
		savedWidth = this.settings.width;
		savedHeight = this.settings.height;

		// A saved size is applied only to windows that show an image.
		if (image != null && savedWidth != 0 && savedHeight != 0)
			resize(savedWidth, savedHeight);

		/* fit image to window */
		int messageHeight = size().height;
		Dimension previousWindowSize = size();

		tiled = false;

		if (image != null) {
			if (!this.settings.hidden) {
				// For example, a 400-pixel window tiles a 150-pixel image but scales a 250-pixel
				// one.
				tiled = !(size().width < 2 * image.getWidth(this));
				imageWidth = previousWindowSize.width;
				imageHeight = previousWindowSize.height;

				// Scaled images keep their aspect ratio: a 200x100 image in a 400-pixel window
				// gets height 200.
				if (!tiled)
					imageHeight = imageWidth * image.getHeight(this)
							/ image.getWidth(this);

				// The window can grow to fit the image height but never shrinks here.
				if (imageHeight > messageHeight)
					messageHeight = imageHeight;

				if (savedWidth == 0 && savedHeight == 0) {
					resize(previousWindowSize.width, messageHeight
							+ insets().top + insets().bottom);
				}
			} else {
				// When hidden is set, the image fits in the strip left of the text view, with a
				// 5-pixel gap.
				imageWidth = panel.textView.location().x - 5;
				imageHeight = imageWidth * image.getHeight(this)
						/ image.getWidth(this);
			}
		}

		Dimension windowSize = size();

		// These become the baseline against which handleEvent detects a resize on close.
		savedWidth = windowSize.width;
		savedHeight = windowSize.height;

		/* scrolling image */
		if (!settings.fixed && image != null) {
			// Status 1 scrolls unless modeIndex is 0, status 2 scrolls only in mode 1, and other
			// statuses do not scroll; mode 3 then forces scrolling for every status; fixed
			// appointments and windows without an image never scroll.
			switch (settings.status) {
			case 1:
				scrolling = PreferencesDialog.modeIndex != 0;
				break;

			case 2:
				scrolling = PreferencesDialog.modeIndex == 1;
				break;

			default:
				scrolling = false;
			}

			if (PreferencesDialog.modeIndex == 3) {
				scrolling = true;
			}
		} else {
			scrolling = false;
		}

		if (scrolling) {
			// prepareImage sets up sourceImage and backBuffer; drawScrolledImage then renders the
			// first frame at offset 0.
			prepareImage();

			drawScrolledImage();
		}

		/* center string in its panel */
		String padding = new String("");

		// A single-line view is centred with leading spaces equal to half the free width; for
		// example, a 300-pixel view, 200-pixel text and 5-pixel spaces give 10 spaces.
		if (!(panel.textView instanceof TextArea)) {
			/* pad with spaces to center the text */
			int spaceWidth = metrics.stringWidth(" ");
			int spaces = (panel.textView.size().width - metrics.stringWidth(text))
					/ (spaceWidth * 2);

			for (int i = 0; i < spaces; i++)
				padding += " ";
		} else {
			// A TextArea instead gets wrapped, centred text, with a margin of four character
			// widths.
			text = wrapText(text, panel.textView.size().width - 4
					* panel.charWidth, metrics);
		}

		panel.textView.setText(padding + text);

		repaint();

		/* set button tooltips */
		okHandler = new TooltipWindow(panel.okButton,
				settings.getKindLabel(), this);

		CalendarDate now = new CalendarDate();

		// Compares only the day of month and the month, not the year, and needs a non-midnight
		// time; only an appointment still in the future today gets the keep-tip on Cancel.
		if ((settings.date.getHour() != 0 || settings.date.getMinute() != 0)
				&& settings.date.getDayOfMonth() == now.getDayOfMonth()
				&& settings.date.getMonth() == now.getMonth()) {
			if (settings.date.calendar.getTime().getTime() > now.calendar
					.getTime().getTime()) {
				cancelHandler = new TooltipWindow(panel.cancelButton,
						Messages
								.get(Messages.cancelKeepTip),
						this);

				// titleBarHeight is updated on both return paths, so the next window's cascade
				// uses the current insets.
				titleBarHeight = insets().top;
				return;
			}
		}

		cancelHandler = new TooltipWindow(panel.cancelButton,
				Messages
						.get(Messages.cancelDeleteTip),
				this);

		titleBarHeight = insets().top;
	}

	/**
	 * Expects a colon with at least two characters before it. The text before the colon is wrapped
	 * (if it is one line) or centred; then " :", a blank line and the centred remainder follow.
	 * For example, "Meeting : 10h" gives preamble "Meeting" and epilogue " 10h".
	 */
	private static String wrapText(String str, int width, FontMetrics metrics) {
		int i;

		/* find the last colon */
		for (i = str.length(); i > 0; i--) {
			if (str.charAt(i - 1) == ':')
				break;
		}

		// Moves i from just after the colon back two places, dropping the colon and the character
		// before it; the later i += 2 restores it so the epilogue starts after the colon.
		i -= 2;

		/* text before the last colon */
		String preamble = str.substring(0, i);
		int remains = 0;
		int j;

		/* count current lines */
		for (j = 0; j < preamble.length() - 1; j++) {
			if (preamble.charAt(j) == '\n')
				remains++;
		}

		// Only a preamble with no line breaks is wrapped: when the run since the last break
		// reaches width, the nearest space at or before that point becomes a newline; if no space
		// is found, that run stays unbroken.
		if (remains == 0) {
			int start = 0;
			int end;

			for (end = 0; end < preamble.length(); end++) {
				if (metrics.stringWidth(preamble.substring(start, end)) >= width) {
					for (j = end; j > 0 && preamble.charAt(j) != '\n'
							&& preamble.charAt(j) != ' '; j--)
						;

					if (preamble.charAt(j) == ' ') {
						remains++;
						preamble = new String(preamble.substring(0, j))
								+ '\n'
								+ preamble.substring(j + 1, preamble
										.length());
						end = j;
						start = j + 1;
					}
				}
			}
		}

		i += 2;

		/* center the first part if it was not wrapped */
		String padding = "";
		int spaces;

		// Centres the preamble only if no break was inserted; a negative space count gives no
		// padding.
		if (remains == 0) {
			spaces = (width - metrics.stringWidth(preamble))
					/ metrics.stringWidth(" ");

			for (j = 0; j < spaces / 2; j++)
				padding += " ";

			preamble = padding + preamble;
		}

		/* centered text after the last colon */
		String epilogue = str.substring(i, str.length());

		padding = "";
		spaces = (width - metrics.stringWidth(epilogue))
				/ metrics.stringWidth(" ");

		for (j = 0; j < spaces / 2; j++)
			padding += " ";

		return new String(preamble) + " :" + '\n' + '\n' + padding + epilogue;
	}

	/**
	 * Handle events for this window.
	 * 
	 * @param event
	 * @return result
	 **/
	public final boolean handleEvent(Event event) {
		// Tooltip handlers see every event, including those handled below.
		if (okHandler != null)
			okHandler.onMouseEvent(event);

		if (cancelHandler != null)
			cancelHandler.onMouseEvent(event);

		switch (event.id) {
		// OK schedules and saves the appointment; OK, Cancel and window-close all fall through to
		// the close handling below, while other action events go to Frame.
		case Event.ACTION_EVENT:
			if (event.target == panel.okButton) {
				settings.schedule();
				Appointment.save();
			}

			if (event.target != panel.okButton
					&& event.target != panel.cancelButton)
				return super.handleEvent(event);
			break;

		case Event.WINDOW_DESTROY:
			break;

		default:
			return super.handleEvent(event);
		}

		// Every close marks the appointment discarded and writes the acknowledgements, even when
		// the window is kept for reuse below.
		settings.discarded = true;
		Appointment.writeAcks();

		Dimension windowSize = size();

		/* save new size if modified */
		if (windowSize.width != savedWidth || windowSize.height != savedHeight) {
			settings.setSize(windowSize);
			Appointment.save();
		}

		hide();

		okHandler.hide();
		cancelHandler.hide();

		CalendarDate now = new CalendarDate();

		visible = false;

		// Appointments with periodIndex 4 or 5 keep their settings and stay counted after hiding.
		if (settings.periodIndex == 5 || settings.periodIndex == 4) {
			if (event.target == panel.okButton) {
				confirmed = false;
			}

			return true;
		}

		/* keep task if not OK and it is still due later today */
		if (event.target != panel.okButton
				&& settings.date.getYear() == now.getYear()
				&& settings.date.getMonth() == now.getMonth()
				&& settings.date.getDayOfMonth() == now.getDayOfMonth()) {
			if (now.isBefore(settings.date))
				return true;
		}

		// Releases the appointment and image; the last window to release its appointment triggers
		// Javagenda.lastWindowClosed.
		settings = null;
		image = null;
		activeCount--;

		if (activeCount == 0)
			Javagenda.lastWindowClosed();

		return true;
	}

	/**
	 * Handle mouse click for window.
	 * 
	 * @param event
	 * @return result
	 **/
	public final boolean mouseUp(Event event, int x, int y) {
		CalendarDate now = new CalendarDate();
		long time = now.calendar.getTime().getTime();

		// Two mouse-ups within 300 ms count as a double click; Javagenda is told which appointment
		// was selected through its static fields. lastClickTime starts at 0, so the first click
		// never counts.
		if (time - lastClickTime < 300) {
			/* double click */

			System.out.println("double-click " + (time - lastClickTime));

			/* get settings for window clicked */
			if (settings != null)
				Javagenda.selectedId = settings.id;

			Javagenda.doubleClicked = true;
		}

		lastClickTime = time;

		return true;
	}

	/**
	 * Draw window and scrolling image.
	 * 
	 * @param g
	 *            graphic
	 **/
	public final void paint(Graphics g) {
		// Nothing is drawn until display() sets visible.
		if (!visible)
			return;

		int inset = insets().top;
		int imageY = inset;

		// With hidden set, the image is placed at the text view's top and centred vertically
		// within its height.
		if (settings.hidden) {
			imageY = panel.textView.location().y;

			if (image != null)
				imageY += Math.max(0, (panel.textView.size().height - imageWidth
						* image.getHeight(this) / image.getWidth(this)) / 2);

			if (backBuffer != null)
				imageY += Math.max(0, (panel.textView.size().height - imageWidth
						* backBuffer.getHeight(this) / backBuffer.getWidth(this)) / 2);
		}

		if (image != null) {
			Dimension windowSize = size();
			int y;

			if (!settings.hidden)
				imageWidth = windowSize.width;

			if (tiled) {
				// The <= bounds draw one extra row and column of tiles, so partly visible tiles at
				// the right and bottom edges are covered.
				for (y = 0; y <= size().height / image.getHeight(this); y++)
					for (int x = 0; x <= size().width
							/ image.getWidth(this); x++)
						g.drawImage(image, x * image.getWidth(this), y
								* image.getHeight(this), image.getWidth(this),
								image.getHeight(this), this);
			} else {
				// The height follows the current width, which, unless hidden is set, tracks the
				// window width on every paint.
				imageHeight = imageWidth * image.getHeight(this)
						/ image.getWidth(this);

				g.drawImage(image, 0, imageY, imageWidth, imageHeight, this);
			}
		}

		// After prepareImage, the original image is released, so a scrolling window shows only the
		// back buffer.
		if (sourceImage != null && ready) {
			g.drawImage(backBuffer, 0, imageY, null);
		}

		super.paint(g);
	}

	/**
	 * Redraw without clearing.
	 * 
	 * @param g
	 *            graphic
	 **/
	public final void update(Graphics g) {
		// Overrides Component.update, which would clear the background first; painting directly
		// keeps the scrolling frames from flickering.
		paint(g);
	}

	/**
	 * Scroll image 1 pixel to the right.
	 **/
	public final void scroll() {
		if (!visible)
			return;

		// Wraps around: with width 200, offset 199 becomes 0.
		scrollOffset = (scrollOffset + 1) % imageWidth;
	}

	/**
	 * Draw image scrolled by the current offset.
	 **/
	public final void drawScrolledImage() {
		// Does nothing until prepareImage has succeeded.
		if (bufferGraphics == null || backBuffer == null)
			return;

		Image scrollingImage;
		int height = imageHeight;

		// Columns 0..width-offset-1 are drawn shifted right by the offset, and the last offset
		// columns are wrapped to the left edge. With width 200 and offset 50, columns 0..149 land
		// at 50..199 and columns 150..199 land at 0..49.
		CropImageFilter filter = new CropImageFilter(0, 0, imageWidth
				- scrollOffset, height);

		scrollingImage = createImage(new FilteredImageSource(sourceImage
				.getSource(), filter));

		bufferGraphics.drawImage(scrollingImage, scrollOffset, 0, imageWidth
				- scrollOffset, height, null);

		/* remaining part of image */
		filter = new CropImageFilter(imageWidth - scrollOffset, 0, scrollOffset,
				height);

		scrollingImage = createImage(new FilteredImageSource(sourceImage
				.getSource(), filter));

		bufferGraphics.drawImage(scrollingImage, 0, 0, scrollOffset, height,
				null);

		repaint();
	}

	private void prepareImage() {
		try {
			int xExcess;
			int yExcess;
			// Percentage of extra width used to build a seamless wrap.
			int zoomFactor = 20;

			int width = imageWidth;
			int height = imageHeight;

			xExcess = yExcess = 0;

			if (scrolling) {
				// With width 200 and height 100: xExcess = 40, yExcess = 100*240/200-100 = 20, so
				// the scaled image is 240x120.
				xExcess = (width * zoomFactor) / 100;
				yExcess = height * (width + xExcess) / width - height;
			}

			/* permanent buffer usable for all scrolled images */
			if (pixelBuffer == null)
				pixelBuffer = new int[4000 * 4000];

			/* get pixels from Image */
			PixelGrabber grabber = new PixelGrabber(image, 0, 0, image
					.getWidth(this), image.getHeight(this), pixelBuffer, 0,
					image.getWidth(this));

			// PixelGrabber fills pixelBuffer with the image's natural-size pixels, one row per
			// image width.
			if (!grabber.grabPixels()) {
				System.out.println("grab error");
				scrolledPixels = null;
				return;
			}

			// Tiled images copy each source row into every tile position across a window-sized
			// buffer, clipping at the buffer end; the result is as large as the window.
			if (tiled) {
				int i;

				imageWidth = image.getWidth(this);
				imageHeight = image.getHeight(this);
				scrolledPixels = new int[size().width * size().height];

				for (i = 0; i < imageHeight; i++) {
					for (int y = 0; y <= size().height / imageHeight; y++)
						for (int x = 0; x <= size().width / imageWidth
								&& y
										* size().width
										* imageHeight
										+ i
										* size().width
										+ x
										* imageWidth <= scrolledPixels.length; x++) {
							System.arraycopy(pixelBuffer, i * imageWidth,
									scrolledPixels, y * imageHeight
											* size().width + i * size().width
											+ x * imageWidth, Math.max(0, Math
											.min(imageWidth, scrolledPixels.length
													- y * (size().width * imageHeight)
													- i * size().width
													- x * imageWidth)));
						}
				}

				imageWidth = size().width;
				imageHeight = size().height;
			} else {
				scaledPixels = new int[(width + xExcess) * (height + yExcess)];

				// Nearest-neighbour scaling: each target pixel samples the source pixel at the
				// same proportional position.
				for (int i = 0; i < scaledPixels.length; i++) {
					int x = i % (width + xExcess);
					int y = i / (width + xExcess);

					int srcX = x * image.getWidth(this) / (width + xExcess);
					int srcY = y * image.getHeight(this) / (height + yExcess);

					scaledPixels[i] = pixelBuffer[srcY
							* image.getWidth(this) + srcX];
				}

				scrolledPixels = new int[imageWidth * imageHeight];

				for (int i = 0; i < imageWidth * imageHeight; i++) {
					int x = i % width;
					// Takes rows from the vertical middle of the enlarged image, skipping
					// yExcess/2 rows at the top.
					int y = i / width + yExcess / 2;

					/* excess part of scaled image */
					if (x < xExcess) {
						int weight0 = (x * 100 / xExcess);
						int weight1 = ((xExcess - x) * 100 / xExcess);

						scrolledPixels[i] = scaledPixels[y * (width + xExcess)
								+ x] >> 24 << 24
								| ((scaledPixels[y * (width + xExcess) + x] >> 16 & 0xff)
										* weight0 + (scaledPixels[y
										* (width + xExcess) + width
										+ x] >> 16 & 0xff)
										* weight1)
								/ 100 << 16
								| ((scaledPixels[y * (width + xExcess) + x] >> 8 & 0xff)
										* weight0 + (scaledPixels[y
										* (width + xExcess) + width
										+ x] >> 8 & 0xff)
										* weight1)
								/ 100 << 8
								| ((scaledPixels[y * (width + xExcess) + x] >> 0 & 0xff)
										* weight0 + (scaledPixels[y
										* (width + xExcess) + width
										+ x] >> 0 & 0xff)
										* weight1)
								/ 100 << 0;
					} else {
						scrolledPixels[i] = scaledPixels[y
								* (width + xExcess) + x];
					}
				}
			}

			scaledPixels = null;

			// Turns the pixel array into sourceImage and creates a same-size off-screen back
			// buffer for drawScrolledImage.
			sourceImage = createImage(new MemoryImageSource(imageWidth, imageHeight,
					scrolledPixels, 0, imageWidth));
			backBuffer = createImage(imageWidth, imageHeight);
			bufferGraphics = backBuffer.getGraphics();

			ready = true;
			// The original is released; from here on, paint draws only the back buffer.
			image.flush();
			image = null;

		} catch (Exception e) {
			// On any failure, clearing sourceImage stops paint from using the back buffer.
			System.out.println("convertToArray " + e);

			scrolledPixels = null;
			image = null;
			sourceImage = null;
		}
	}

	/**
	 * Close window.
	 **/
	public final void close() {
		dispose();
	}

	/**
	 * Show window.
	 **/
	public final void display() {
		CalendarDate now = new CalendarDate();

		visible = true;

		long windowTime = settings.date.calendar.getTime().getTime() / 1000;
		long currentTime = now.calendar.getTime().getTime() / 1000;

		// When displayed within 10 seconds of the appointment time, Cancel gets the delete tip and
		// the text is rebuilt with formatDescription(2), centred or wrapped as in the constructor.
		if (Math.abs(windowTime - currentTime) < 10) {
			/* due now: reset cancel tooltip and text */
			if (cancelHandler != null)
				cancelHandler.hide();

			cancelHandler = new TooltipWindow(panel.cancelButton,
					Messages
							.get(Messages.cancelDeleteTip),
					this);

			FontMetrics metrics = getFontMetrics(getFont());
			String str = new String("");
			String text = new String(settings.formatDescription(2));

			/* center string in its panel */
			if (!(panel.textView instanceof TextArea)) {
				/* pad with spaces to center the text */
				int spaceWidth = metrics.stringWidth(" ");
				int spaces = (panel.textView.size().width - metrics.stringWidth(text))
						/ (spaceWidth * 2);

				for (int i = 0; i < spaces; i++)
					str += " ";
			} else {
				text = wrapText(text, panel.textView.size().width - 4
						* panel.charWidth, metrics);
			}

			panel.textView.setText(str + text);
		}

		show();

		String text = new String(settings.text);

		// Only in launch mode 0 and once the appointment is due does the text launch anything.
		if (Javagenda.launchMode == 0)
			if (now.calendar.getTime().getTime() >= settings.date.calendar
					.getTime().getTime()) {
				int start;

				/* open URLs */
				if ((start = text.indexOf("http")) != -1) {
					int end;
					/* the URL ends at the first space or line break */
					if ((end = text.indexOf(" ", start)) == -1
							|| (text.indexOf("\n", start) != -1 && text.indexOf("\n", start) < end)) {
						end = text.indexOf("\n", start);
					}

					if (end == -1) {
						end = text.length();
					}

					String url = text.substring(start, end);

					try {
						Runtime.getRuntime().exec(
								"rundll32 url.dll,FileProtocolHandler " + url);
					} catch (Exception e) {
					}
				}

				/* extract pathname from task */
				String doctypes[] = {".mp3", ".wav", ".doc", ".pdf", ".exe",
						".bat", ".cmd", ".txt", ".xls", ".ppt"};

				// For each extension, only its first occurrence is checked, and an extension at
				// index 0 is skipped.
				for (int i = 0; i < doctypes.length; i++) {
					int last;

					if ((last = text.indexOf(doctypes[i])) < 1)
						continue;

					int first = last - 1;

					// Walks back from the extension; it stops after a newline, or at a space when
					// the text after that space names an existing file; otherwise it runs to the
					// start of the text. For example, in "see C:\My Docs\a.pdf", "Docs\a.pdf" is
					// tried first, then "C:\My Docs\a.pdf".
					for (int j = 1; j < last; j++) {
						if (text.charAt(last - j) == '\n') {
							first++;
							break;
						}

						if (text.charAt(last - j) == ' ') {
							String pathname = text.substring(first + 1, last
									+ doctypes[i].length());

							File file = new File(pathname);

							System.out.println(pathname);

							if (file.exists()) {
								first++;
								break;
							}
						}

						first--;
					}

					if (first == -1)
						first = 0;

					String pathname = text.substring(first, last + doctypes[i].length());

					File file = new File(pathname);

					// A candidate path is opened only if the file exists.
					if (!file.exists())
						continue;

					try {
						Runtime.getRuntime().exec(
								"rundll32 url.dll,FileProtocolHandler "
										+ pathname);
					} catch (Exception e) {
					}
				}
			}

		panel.okButton.requestFocus();
	}
}
