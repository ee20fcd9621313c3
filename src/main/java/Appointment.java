/*
 * Keeps the agenda's appointments in one static array sorted by date, and loads and saves them
 * with the user's display settings in a versioned binary file. loadData finds the data directory
 * through an optional location file and reads the agenda file field by field, skipping fields that
 * older format names lack. It rolls overdue repeating entries forward with advanceDate and inserts
 * each record through the constructor, which keeps the array ordered. save writes the local
 * settings file, the acknowledgement file, the location file and then the agenda file, using a
 * temporary name that is swapped in. The shared static flags dirty, localConfigDirty and
 * suppressWrite decide what save writes, and the instance methods format countdown text, archive
 * entries to a history file and reschedule repeating ones.
 */
import java.awt.Dimension;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

public final class Appointment {

private static CalendarDate             refDate = new CalendarDate (107, 6, 1);

	/**
	 * Text history file in dataPath; archive appends one or more lines to it for each archived
	 * entry.
	 */
	static String                       historyFileName = new String ("hist.wri");
	/**
	 * The agenda file loadData opened; save overwrites an existing agenda file only when it is
	 * this same path.
	 */
	private static File                 loadedFile;
	static String                       viewerDirectory;
	static String                       viewerName;

	/**
	 * Stored in both the agenda file and the local file as an int length followed by UTF-16 chars.
	 */
	static String                       coverImage=new String ("soleil.jpg");
	/**
	 * Written to the agenda file as length 0 when it equals dataPath, and loadData turns a length
	 * of 0 back into dataPath.
	 */
	static String                       sharedDirectory=new String ("");

	/**
	 * When set, the next save rewrites the local settings file even if the agenda itself is not
	 * dirty.
	 */
	static boolean                      localConfigDirty;
	/**
	 * While true, save skips the acknowledgement, location and agenda files. loadData sets it when
	 * it adds the registration reminder, and checkBlockedUser clears it.
	 */
	static boolean       				suppressWrite;
	/**
	 * Only the first entryCount slots are in use, kept in ascending date order; loadData allocates
	 * 5000 slots.
	 */
	public static Appointment[]         entries;
	public static int                   entryCount;
	/**
	 * Timestamp stored in the agenda header; it starts as the load time and is replaced by the
	 * file's value unless that value lies too far ahead.
	 */
	private static long                 savedTime;
	/**
	 * Last modification time seen by hasFileChanged, so each change of the data file is reported
	 * once.
	 */
	private static long                 lastFileModified;
	/**
	 * Recomputed in loadData from savedTime and the length of the user name.
	 */
	static long                         activationKey = 1;

	static String                       message = new String ("");
	static boolean                      banned;

	private static Properties           systemProperties = System.getProperties();

	static String                       appDirectory = systemProperties.getProperty ("user.dir");
	static String                       userName = systemProperties.getProperty ("user.name");
	/**
	 * Optional file in appDirectory holding dataPath and agendaFileName as two UTF strings;
	 * loadData reads it first and save keeps it only when the agenda lives elsewhere.
	 */
	static String                       locationFileName = new String ("location.data");
	/**
	 * Holds the discarded flag for each entry id, together with the time it was written.
	 */
	private static String               ackFileName = new String ("ack.data");
	/**
	 * Copy of the display settings, applied after the agenda file so its values win.
	 */
	private static String               localFileName = new String ("local.data");
	static String                       dataPath;
	static String                       agendaFileName = new String ("agenda.data");
	/**
	 * Captures the default agenda name when the class initializes, before loadData may replace
	 * agendaFileName; save compares the two locations to decide whether a location file is needed.
	 */
	private static String               previousAgendaFileName = new String (agendaFileName);
	private static long                 lastAckTime;
	static boolean                      dirty;

	/**
	 * Names compared with userName by checkBlockedUser; the presence of the current user marks the
	 * session as blocked.
	 */
	static Vector                       sharedUsers = new Vector();

	/**
	 * Maps a kind index to the code written to disk; slot 0 stays 0, and loadData searches the
	 * array backwards to turn a code into an index.
	 */
	private static int[]                typeCodes = new int[13];
	static String[]                     kindNames = new String[12];
	static String[]                     monthNames = new String[12];
	static String[]                     weekdayNames = new String[7];
	/**
	 * Chooses byte 13 instead of byte 10 as the line terminator in the history file.
	 */
	static boolean                      useCarriageReturn;
	static boolean       				compactView;

// attend que l'horloge change pour obtenir un identifiant unique
static long waitForTick  ()
{
	// Polls the clock every 20 ms until the millisecond time differs from the first reading, so
	// two consecutive calls never return the same value; the result serves as an entry id.
	CalendarDate today = new CalendarDate ();
	long before = today.calendar.getTime ().getTime ();
	long actual = before;
	while (before == actual)
		{
		try { Thread.sleep (20);}
		catch (Exception e) {}
		today = new CalendarDate ();
		actual = today.calendar.getTime ().getTime ();
		}
	return actual;
}
static
	{
	CalendarDate xx = new CalendarDate (refDate.getYear (), refDate.getMonth () + 3 +  6, refDate.getDayOfMonth ());
	// Starts at slot 1, so the kind index i is stored as typeCodes[i]: for example kind 1 is
	// written as 11, kind 2 as 1, and kind 11 as 10, while kind 0 stays 0.
	int pos = 1;
	typeCodes[pos++] = 11; typeCodes[pos++] = 1; typeCodes[pos++] = 2; typeCodes[pos++] = 3; typeCodes[pos++] = 4; typeCodes[pos++] = 5; typeCodes[pos++] = 6; typeCodes[pos++] = 7;
	typeCodes[pos++] = 8; typeCodes[pos++] = 9; typeCodes[pos++] = 10; typeCodes[pos++] = 12;
	}

/**
 * Written to both the agenda and acknowledgement files; readAcks matches flags to entries by this
 * value.
 */
long                id;
/**
 * 0 is one-time, 1 to 11 are the fixed intervals in advanceDate, 12 to 39 are a weekday-in-month
 * rule, and 40 is a custom period given by periodIndex and periodCount.
 */
int                 kind;
String              text;
/**
 * collectForDate starts listing the entry this many days before its date.
 */
int                 reminderDays;
/**
 * Overdue entries loaded with this false are dropped when they are one-time, or rolled forward to
 * their next occurrence when they repeat.
 */
boolean				alarm;
CalendarDate        date;
String              directory;
String              fileName;
int                 width, height;
boolean             hidden;
/**
 * Unit of the custom period for kind 40: 0 days, 1 weeks, 2 months, 3 years, 4 hours, 5 minutes;
 * periodCount is the number of units.
 */
int                 periodIndex;
int                 periodCount;
boolean             fixed;
boolean             discarded;
/**
 * Set by formatDescription: 1 past, 2 today, 3 tomorrow, 4 later.
 */
int     			status;
/**
 * readAcks applies a stored discarded flag only when this is earlier than the acknowledgement
 * file's time, and schedule resets it when an occurrence is completed.
 */
private long        createdTime;
/**
 * When true, schedule moves the date to today, keeping its hour and minute, before advancing it by
 * one period.
 */
boolean             resetToToday;

/**
 * Builds an entry from a real year and 1-based month and registers it in entries; callers can drop
 * the returned object because the array holds it.
 */
Appointment (long id, String text, int kind, int reminderDays, int year, int month, int day, int hour, int minute, boolean alarm, String directory, String fileName, int width, int height, boolean hidden, int periodIndex, int periodCount, boolean fixed, boolean discarded, boolean resetToToday)
{
// Set before the marker test, so even a text that only sets accent characters marks the data as
// changed.
dirty = true;

// A text beginning with this marker is not an appointment: the rest of the text becomes
// Messages.accentChars and the object is never added to entries.
if (text.startsWith ("javagenda accent "))
	{
	Messages.accentChars = new String (text.substring (new String ("javagenda accent ").length ()));
	return;
	}
this.id = id;
this.text = new String (text);
this.alarm = alarm;
this.kind = kind;
this.reminderDays = reminderDays;
this.fileName = new String (fileName);
this.directory = new String (directory);
this.width = width;
this.height = height;
this.hidden = hidden;
this.periodIndex = periodIndex;
this.periodCount = periodCount;
this.fixed = fixed;
this.discarded = false;
CalendarDate today = new CalendarDate ();
createdTime = today.calendar.getTime ().getTime ();
this.resetToToday = resetToToday;
// CalendarDate takes the year minus 1900 and a zero-based month, so month 3 is passed as 2.
this.date = new CalendarDate (year - 1900, month - 1, day, hour, minute);

// Finds the first entry strictly later than this one and shifts the tail up one slot, so entries
// with equal dates keep insertion order; when none is later, i equals entryCount and the entry is
// appended.
int i = 0;
for (i = 0; i < entryCount; i++)
	if (this.date.isBefore (entries[i].date))
		{
		for (int j = entryCount - 1; j >= i; j--) entries[j+1] = entries[j];
		break;
		}
entries[i] = this;
entryCount++;
}

/**
 * Returns true only when the agenda file could not be opened or its header could not be read,
 * since loaded becomes false right after the header fields.
 */
public static boolean loadData () throws IOException
{
File                dataFile;
FileInputStream     inputStream = null;
DataInputStream     dataInputStream;
// Discards any previously loaded entries; every later insertion goes into this fresh array.
entries = new Appointment[5000];
boolean loaded = true;
dataPath = appDirectory;
sharedDirectory = new String (dataPath);
String formatName = null;
CalendarDate timeCalendar = new CalendarDate ();
// Default header time for a new data set, used when no agenda file is read.
savedTime = timeCalendar.calendar.getTime ().getTime ();
try  {
	// Any failure here, such as a missing location file, drops to the catch block and leaves the
	// agenda in appDirectory.
	dataFile = new File (appDirectory, locationFileName);
	inputStream = new FileInputStream (dataFile);
	dataInputStream = new DataInputStream (inputStream);
	dataPath = dataInputStream.readUTF ();
	agendaFileName = dataInputStream.readUTF ();
	System.out.println (dataPath  + " " +  agendaFileName);
	dataInputStream.close ();
	inputStream.close ();
	File test;
	boolean first = true;
	// Keeps waiting, checking once per second, for as long as the named agenda file is absent; the
	// access notice is shown only on the first miss.
	while (true)
		{
		test = new File (dataPath, agendaFileName);
		if (test.exists ())
			break;
		else
			{
			if (first)
				{
				first = false;
				new NoticeWindow (100, 100, Messages.get (Messages.accessNotice));
				}
			Thread.sleep (1000);
			}
		}
	}
catch (Exception e)
	{
	dataPath = appDirectory;
	if (inputStream != null) inputStream.close ();
	}
dataFile = null;
inputStream = null;
dataInputStream = null;
// The reads below must follow exactly the order in which save writes the fields.
try  {
	dataFile = new File (dataPath, agendaFileName);
	loadedFile = dataFile;
	inputStream = new FileInputStream (dataFile);
	dataInputStream = new DataInputStream (inputStream);
	// save always writes 5000 here; the value is not used.
	dataInputStream.readInt ();
	formatName = dataInputStream.readUTF ();
	savedTime = dataInputStream.readLong ();
	// delta is in seconds, so the limit is 60*60*24*2 = 172800 seconds.
	long delta = (savedTime - timeCalendar.calendar.getTime ().getTime ()) / 1000L;
// date d'enregistrement trop loin dans le futur : on reprend la date courante
	if (delta > 60 * 60 * 24 * 2)
		{
		savedTime = timeCalendar.calendar.getTime ().getTime ();
		}
	// The user name that save writes into the header is skipped.
	dataInputStream.readUTF ();
	loaded = false;
	// Records the file's current modification time, so later calls report only changes made after
	// this load.
	hasFileChanged ();
	// Format names are ordered with String.compareTo; a name sorting after the current one ends
	// the program.
	if (formatName.compareTo ("Version 6.2") > 0)
		{
		System.out.println ("le fichier de données est dans une version plus recente que la version de Javagenda");
		System.exit (1);
		}
	if (formatName.compareTo ("Version 4.4") >= 0)
		{
		Messages.language = dataInputStream.readInt ();
		int len = dataInputStream.readInt ();
		char[] chars = new char[len];
		for (int i = 0; i < len; i++)
			chars[i] = dataInputStream.readChar ();
		coverImage = new String (chars);
		int lenPath = dataInputStream.readInt ();
		// Length 0 mirrors save, which writes 0 when the shared directory equals dataPath.
		if (lenPath != 0)
			{
			chars = new char[lenPath];
			for (int i = 0; i < lenPath; i++)
				chars[i] = dataInputStream.readChar ();
			sharedDirectory = new String (chars);
			}
		else
				sharedDirectory = dataPath;
		ImageRules.enabled = dataInputStream.readBoolean ();
		}
	else
			Messages.language = 0;
	CalendarDate splitDate;
	int shift = 0;
	splitDate = new CalendarDate (savedTime);
	// Builds a date three months after the saved time, plus one more month when the saved month
	// index is 3 and two more when it is 4; for example month index 3 yields month index 7.
	if (splitDate.getMonth () + 3 ==  6) shift = 1;
	if (splitDate.getMonth () + 3 ==  7) shift = 2;
	splitDate = new CalendarDate (splitDate.getYear (), splitDate.getMonth () + 3 + shift, splitDate.getDayOfMonth ());
// clé dérivée de la date d'enregistrement et du nom de l'utilisateur
	activationKey = savedTime / 1000L;
	activationKey += userName .length ();
	// Worked example: savedTime/1000 of 1000 with a five-letter user name gives 1005; 1005 % 9 is
	// 6, so the key is 1005 * 10 + 3 = 10053.
	activationKey = activationKey * 10L + (9L - (activationKey % 9L));
	message = Messages.get (Messages.activationLabel) + " ";
	String chain = new Long (activationKey).toString  ();
	// Puts a dash before every third digit, so 10053 is shown as 10-053.
	for (int i = 0; i < chain.length (); i++)
		{
		if (i % 3 == 2) message += "-";
		message += chain.substring (i, i + 1);
		}
	lastAckTime = 0;
	if (formatName.compareTo ("Version 2.1") >= 0)
		lastAckTime = dataInputStream.readLong ();
	// Both sides are multiples of 3; when the key rounded down to a multiple of 3 equals
	// lastAckTime/100 times 3, the current user is added to sharedUsers and so becomes blocked.
	long authTime = (activationKey / 3L) * 3L;
	long testKey = lastAckTime / 100L;
	testKey *=  3L;
	if (authTime == testKey)
		{
		addUser (userName);
		checkBlockedUser ();
		dirty = true;
		}
	if (formatName.compareTo ("Version 5.5") >= 0)
		{
		int count = dataInputStream.readInt ();
		for (int i = 0; i < count; i++)
			{
			String user = dataInputStream.readUTF ();
			addUser (user);
			}
		}
	if (formatName.compareTo ("Version 3.4") >= 0)
		{
		int code, size;
		code = dataInputStream.readInt ();
		size = dataInputStream.readInt ();
		PreferencesDialog.arialIndex = code;
		PreferencesDialog.fontSize = size;
		int len = dataInputStream.readInt ();
		char[] chars = new char[len];
		for (int i = 0; i < len; i++)
			chars[i] = dataInputStream.readChar ();
		Messages.accentChars = new String (chars);
		}
	if (formatName.compareTo ("Version 3.7") >= 0)
		{
		AgendaFrame.windowLocation.x = dataInputStream.readInt ();
		AgendaFrame.windowLocation.y = dataInputStream.readInt ();
		PanelState.position.x = dataInputStream.readInt ();
		PanelState.position.y = dataInputStream.readInt ();
		compactView = dataInputStream.readBoolean ();
		}
	if (formatName.compareTo ("Version 4.5") >= 0)
		{
		AgendaFrame.savedWidth = dataInputStream.readInt ();
		AgendaFrame.savedHeight = dataInputStream.readInt ();
		}
	if (formatName.compareTo ("Version 4.6") >= 0)
		{
		PreferencesDialog.modeIndex = dataInputStream.readInt ();
		}
	if (formatName.compareTo ("Version 5.2") >= 0)
		{
		PreferencesDialog.defaultFlag = dataInputStream.readBoolean ();
		}
	// save always writes false for this flag; true adds the current user to sharedUsers.
	if (formatName.compareTo ("Version 4.2") >= 0)
		{
		boolean banni;
		banni = dataInputStream.readBoolean ();
		if (banni) addUser (userName);
		}
	checkBlockedUser ();
	// With no block and no shared users, once the current time is past splitDate a registration
	// reminder is inserted for today and agenda writes are suspended.
	if (!banned && sharedUsers.size () == 0)
		{
		if (timeCalendar.isAfter (splitDate))
			{
			suppressWrite = true;
			new Appointment (waitForTick (), Messages.get (Messages.registrationReminder), 0, 0, timeCalendar.getYear () + 1900, timeCalendar.getMonth () + 1, timeCalendar.getDayOfMonth (), 0, 0, false, appDirectory, "eclairs-animation.gif", 0, 0, false, 0, 0, true, false, false);
			}
		}
	int entriesCount = dataInputStream.readInt ();
	for (int i = 0; i < entriesCount; i++)
		{
		String text;
		int    kind;
		int    reminderDays;
		int    kindIndex = 0;
		int    periodIndex=0, periodCount=0;
		String  directory = new String ("");
		String  fileName = new String ("");
		int[]    sizes = new int[2];
		boolean hidden, fixed;
		int    year, month, day, hour, minute;
		boolean alarm = true;
		boolean suppress = false;
		// From format 3.3 the text is an int length plus UTF-16 chars; older files use readUTF.
		if (formatName.compareTo ("Version 3.3") >= 0)
			{
			int len = dataInputStream.readInt ();
			char[] chars = new char[len];
			for (int j = 0; j < len; j++)
				chars[j] = dataInputStream.readChar ();
			text = new String (chars);
			}
		else
				text = new String (dataInputStream.readUTF ());
// token -> kindIndex
		kind = dataInputStream.readInt ();
		// Codes 12 and above are kept as they are; smaller codes are searched in typeCodes, so a
		// stored 11 becomes kind 1 and a stored 1 becomes kind 2.
		if (kind >= 12)
			kindIndex = kind;
		else
			for (kindIndex = 0; kindIndex < typeCodes.length; kindIndex++)
				if (kind == typeCodes[kindIndex]) break;
		if (formatName.compareTo ("Version 4.9") >= 0)
			{
			periodIndex = dataInputStream.readInt ();
			periodCount = dataInputStream.readInt ();
			}
		reminderDays = dataInputStream.readInt ();
		year = dataInputStream.readInt ();
		month = dataInputStream.readInt ();
		day = dataInputStream.readInt ();
		if (formatName.compareTo ("Version 3.3") >= 0)
			{
			hour = dataInputStream.readInt ();
			minute = dataInputStream.readInt ();
			}
		else
			{
			hour = 0; minute = 0;
			}
		if (formatName.compareTo ("Version 1.5") >= 0)
			alarm = dataInputStream.readBoolean ();
		if (formatName.compareTo ("Version 2.1") >= 0)
			{
			directory = new String (dataInputStream.readUTF ());
			// An empty directory means the entry's file lives in dataPath, matching save, which
			// writes "" in that case.
			if (directory .equals (""))
				directory = dataPath;
			fileName = new String (dataInputStream.readUTF ());
			}
		if (formatName.compareTo ("Version 3.2") >= 0)
			{
			sizes[0] = dataInputStream.readInt ();
			sizes[1] = dataInputStream.readInt ();
			}
		if (formatName.compareTo ("Version 3.6") >= 0)
			hidden = dataInputStream.readBoolean ();
		else
				hidden = false;
		CalendarDate fromFileDate = new CalendarDate (year - 1900, month - 1, day, hour, minute);
		CalendarDate today = timeCalendar;
		// Midnight at the start of today, used for entries that have no time of day.
		CalendarDate todayOfDay = new CalendarDate (today.getYear (), today.getMonth (), today.getDayOfMonth ());
		// A timed entry, with a nonzero hour or minute, is overdue once its moment has passed; an
		// untimed one is overdue only when its day is before today.
		if (fromFileDate.isBefore (today) && (hour != 0 || minute != 0) || fromFileDate.isBefore (todayOfDay))
			{
			// Entries with the alarm on stay overdue so they can still be shown; only entries with
			// the alarm off are dropped or rolled forward.
			if (!alarm && kindIndex == 0) suppress = true;
			if (!alarm && kindIndex != 0)
				{
				// Advances one period at a time: for example an untimed weekly entry ten days old
				// moves to three days ago and then to four days ahead, where the loop stops.
				while (true)
					{
					advanceDate (kindIndex, fromFileDate, periodIndex, periodCount);
					if (!fromFileDate.isBefore (today) || hour == 0 && minute == 0)
						if (!fromFileDate.isBefore (todayOfDay)) break;
					}
				}
			}
		if (formatName.compareTo ("Version 5.0") >= 0)
			fixed = dataInputStream.readBoolean ();
		else
				fixed = false;
		// Reads and ignores the flag save always writes as false.
		if (formatName.compareTo ("Version 5.1") >= 0)
			dataInputStream.readBoolean ();
		long id;
		long created;
		// Files older than 5.4 carry no ids, so each entry gets a fresh clock-based one.
		if (formatName.compareTo ("Version 5.4") >= 0)
			id = dataInputStream.readLong ();
		else
				id = waitForTick ();
		if (formatName.compareTo ("Version 5.5") >= 0)
			created = dataInputStream.readLong ();
		else
			{
			CalendarDate now = new CalendarDate ();
			created = now.calendar.getTime ().getTime ();
			}
		boolean resetToToday = false;
		if (formatName.compareTo ("Version 6.2") >= 0)
			resetToToday = dataInputStream.readBoolean ();
		// The constructor sets createdTime to now, so the value read from the file is written back
		// afterwards.
		if (!suppress)
			{
			Appointment a = new Appointment (id, text, kindIndex, reminderDays, fromFileDate.getYear () + 1900, fromFileDate.getMonth () + 1, fromFileDate.getDayOfMonth (), fromFileDate.getHour (), fromFileDate.getMinute (), alarm, directory, fileName, sizes[0], sizes[1], hidden, periodIndex, periodCount, fixed, false, resetToToday);
			a.createdTime = created;
			}
		}
	dataInputStream.close ();
	inputStream.close ();
	// Both run after the entries exist: readAcks needs their ids, and the local settings override
	// those just read from the agenda file.
	readAcks ();
	readLocalConfig ();
	// A file in an older format is kept under a suffixed name, such as agenda.data_Version_5_5,
	// and rewritten at once in the current format.
	if (formatName.compareTo ("Version 6.2") != 0)
		{
		relocateFiles ();
		String tag = "_" + formatName.replace (' ', '_');
		dataFile.renameTo (new File (dataPath, agendaFileName + tag));
		dirty = true;
		localConfigDirty = true;
		// suppressWrite is lowered only for this upgrade save, so the converted file is written
		// even while the reminder has suspended writes.
		if (suppressWrite)
			{
			suppressWrite = false;
			save ();
			suppressWrite = true;
			}
		else
			save ();
		}
	else
			dirty = false;
	}
catch (IOException e)
	{
	// A file that fails to parse is renamed with _bug_ plus the hour, minute and second, so the
	// next load does not read it again.
	message = new String (Messages.get (Messages.loadFailedMessage));
	if (dataFile.exists ())
		{
		if (dataInputStream != null) dataInputStream.close ();
		if (inputStream != null) inputStream.close ();
// je nomme l'ancien fichier de données par date
		String folder = dataPath;
		File target = new File (folder, agendaFileName + "_bug_" + timeCalendar.getHour () + "_"  + timeCalendar.getMinute () + "_"  + timeCalendar.calendar.get (Calendar.SECOND));
		if (target.exists ()) target.delete ();
		dataFile.renameTo (target);
		}
	}
// The labels are looked up only after loading, because Messages.language may have been read from
// the file.
weekdayNames[0] = Messages.get (Messages.sunday);
weekdayNames[1] = Messages.get (Messages.monday);
weekdayNames[2] = Messages.get (Messages.tuesday);
weekdayNames[3] = Messages.get (Messages.wednesday);
weekdayNames[4] = Messages.get (Messages.thursday);
weekdayNames[5] = Messages.get (Messages.friday);
weekdayNames[6] = Messages.get (Messages.saturday);
monthNames[0] = Messages.get (Messages.january);
monthNames[1] = Messages.get (Messages.february);
monthNames[2] = Messages.get (Messages.march);
monthNames[3] = Messages.get (Messages.april);
monthNames[4] = Messages.get (Messages.may);
monthNames[5] = Messages.get (Messages.june);
monthNames[6] = Messages.get (Messages.july);
monthNames[7] = Messages.get (Messages.august);
monthNames[8] = Messages.get (Messages.september);
monthNames[9] = Messages.get (Messages.october);
monthNames[10] = Messages.get (Messages.november);
monthNames[11] = Messages.get (Messages.december);
kindNames[0] = Messages.get (Messages.kindOnce);
kindNames[1] = Messages.get (Messages.kindDaily);
kindNames[2] = Messages.get (Messages.kindWeekly);
kindNames[3] = Messages.get (Messages.kindFortnightly);
kindNames[4] = Messages.get (Messages.kindMonthly);
kindNames[5] = Messages.get (Messages.kindQuarterly);
kindNames[6] = Messages.get (Messages.kindHalfYearly);
kindNames[7] = Messages.get (Messages.kindYearly);
kindNames[8] = Messages.get (Messages.kindEveryTwoYears);
kindNames[9] = Messages.get (Messages.kindEveryThreeYears);
kindNames[10] = Messages.get (Messages.kindEveryFourYears);
kindNames[11] = Messages.get (Messages.kindEveryFiveYears);
// formatName stays null when no agenda file was read; four sample entries are then created and
// saved, the third of them yearly.
if (formatName == null || formatName.compareTo ("Version 2.0") <= 0)
	{
	Appointment a;
	CalendarDate today = timeCalendar;
	a = new Appointment (waitForTick (), Messages.get (Messages.sampleYesterday), 0, 0, today.getYear () + 1900, today.getMonth () + 1, today.getDayOfMonth () - 1, 0, 0, true, appDirectory, "nuages.jpg", 0, 0, false, 0, 0, false, false, false);
	a = new Appointment (waitForTick (), Messages.get (Messages.sampleInFiveMinutes), 0, 0, today.getYear () + 1900, today.getMonth () + 1, today.getDayOfMonth (), today.getHour (), today.getMinute () + 5, true, appDirectory, "argent.jpg", 0, 0, false, 0, 0, false, false, false);
	a = new Appointment (waitForTick (), Messages.get (Messages.sampleYearly), 7, 1, today.getYear () + 1900, today.getMonth () + 1, today.getDayOfMonth () + 1, 0, 0, true, appDirectory, "gateau.jpg", 0, 0, false, 0, 0, false, false, false);
	a = new Appointment (waitForTick (), Messages.get (Messages.registrationReminder), 0, 7, today.getYear () + 1900, today.getMonth () + 4, today.getDayOfMonth (), 0, 0, false, appDirectory, "nuages.jpg", 0, 0, false, 0, 0, false, false, false);
	save ();
	}
return loaded;
}

/**
 * Appends to the text the distance in whole days from today to the entry's date and sets status.
 * Form 0 wraps it in parentheses, form 1 adds the time for today and tomorrow, and form 2 uses the
 * short word for today.
 */
public final String formatDescription (int form)
{
CalendarDate today = new CalendarDate ();
CalendarDate date = new CalendarDate (today.getYear (), today.getMonth (), today.getDayOfMonth ());
// Both days are taken at midnight and divided by 86400000 ms, so only the difference in calendar
// days counts.
long referenceDate = date.calendar.getTime ().getTime () / 86400000L;
CalendarDate d = new CalendarDate (this.date.getYear (), this.date.getMonth (), this.date.getDayOfMonth ());
long eventDate = d.calendar.getTime ().getTime () / 86400000L;
String description = new String (text);
if (form == 0) description += "   (";
else
							description += "   : ";
// Past entries return early: two days back gives the ago prefix, then 2 and the plural day word.
if (referenceDate > eventDate)
	{
	status = 1;
	if (referenceDate - eventDate == 1) description += Messages.get (Messages.agoPrefix) + (referenceDate - eventDate) + " " + Messages.get (Messages.dayWord);
	else
			description += Messages.get (Messages.agoPrefix) + (referenceDate - eventDate) + " " + Messages.get (Messages.daysWord);
	if (form == 0) description += ")";
	return description;
	}
if (referenceDate == eventDate)
	{
	status = 2;
	switch (form)
		{
		case 0: description += Messages.get (Messages.today); break;
		case 1: description += Messages.get (Messages.today);
			// The minute is padded by adding 100 and dropping the first digit, so 9:05 is shown as
			// 9h05.
			if (this.date.getHour () != 0 || this.date.getMinute () != 0)
				description += " " + Messages.get (Messages.atPrefix) + this.date.getHour () + "h"  + (new Integer (100 + this.date.getMinute ()).toString ()) .substring (1);
			break;
		case 2: description += Messages.get (Messages.todayShort); break;
		default: break;
		}
	}
if (referenceDate == eventDate - 1)
	{
	status = 3;
	description += Messages.get (Messages.tomorrow);
	if (form == 1)
		{
		if (this.date.getHour () != 0 || this.date.getMinute () != 0)
			description += " " + Messages.get (Messages.atPrefix) + this.date.getHour () + "h"  + (new Integer (100 + this.date.getMinute ()).toString ()) .substring (1);
		}
	}
// For example, an entry three days ahead gets the count prefix, then 3 and the plural day word,
// with status 4.
if (referenceDate < eventDate - 1)
	{
	status = 4;
	description += Messages.get (Messages.countPrefix) + (eventDate - referenceDate) + " " + Messages.get (Messages.daysWord);
	}
if (referenceDate == eventDate)
		description += " !";
if (form == 0)
		description += ")";
return description;
}
/**
 * Unless discard is true, first appends the entry's text with a timestamp to the history file;
 * then, in both cases, removes the entry from entries and marks the data dirty.
 */
public final void archive (boolean discard)
{
String    line;
long      fileLength;
CalendarDate    calendar;
if (!discard)
	{
	RandomAccessFile historyStream = null;
	try  {
		File historyFile = new File (dataPath, historyFileName);
		historyStream = new RandomAccessFile (historyFile, "rw");
		fileLength = historyStream.length ();
		// Moves the file pointer to the end, so the new lines are appended after the existing
		// history.
		historyStream.skipBytes ((int)fileLength);
		calendar = new CalendarDate ();
		// Each number is padded to two digits by adding 100 and dropping the first character.
		line = Messages.get (Messages.archivedLabel) + " : " + String.valueOf (calendar.getDayOfMonth () + 100).substring (1) + " " + monthNames[calendar.getMonth ()] + " "  + (calendar.getYear () + 1900) + " "  + String.valueOf (calendar.getHour () + 100).substring (1) + "h"  + String.valueOf (calendar.getMinute () + 100).substring (1) + " : ";
		String   sub;
		int charPosition, length, k;
		char[] chars;
		String s = text;
		// Each line of a multi-line text is written separately: the first gets the timestamp
		// prefix, and the later ones get the same number of spaces so they line up, for example
		// "a\nb" becomes prefix+"a" and then spaces+"b".
		while ((charPosition = s.indexOf (10)) != -1)
			{
			historyStream.writeBytes (line + s.substring (0, charPosition));
			length = line.length ();
			chars = new char[length];
			for (k = 0; k < length; k++) chars[k] = ' ';
			line = new String (chars);
			if (useCarriageReturn) historyStream.writeByte (13);
			else
					historyStream.writeByte (10);
			if (charPosition == s.length () - 1) sub = "";
			else
						sub = s.substring (charPosition + 1, s.length ());
			s = sub;
			}
		historyStream.writeBytes (line + s);
		if (useCarriageReturn) historyStream.writeByte (13);
		else
						historyStream.writeByte (10);
		historyStream.close ();
		}
	catch (IOException e)
		{
		System.out.println ("Archive " + e.toString ());
		if (historyStream != null) try {historyStream.close ();} catch (IOException ce) {}
		}
	}
dirty = true;
// Removes the first slot holding this object and shifts the tail down; if the object is not in the
// array, nothing moves but dirty is still set.
for (int i = 0; i < entryCount; i++)
	if (entries[i] ==  this)
		{
		for (int j = i; j < entryCount - 1; j++) entries[j] = entries[j+1];
		entryCount--;
		break;
		}
}

/**
 * Completes the current occurrence: it is archived, which removes it, and a repeating entry is
 * moved to its next date and inserted again in order, while a one-time entry stays removed.
 */
public final void schedule ()
{
dirty = true;
CalendarDate today = new CalendarDate ();
// A new createdTime keeps older acknowledgement records from marking the next occurrence as
// discarded.
createdTime = today.calendar.getTime ().getTime ();
archive (false);
switch (kind)
	{
	case 0: break;
	default:
		   String s = text.toLowerCase ();
		   // For a yearly entry whose text contains the anniversary word, the number just before
		   // the localized years word is incremented, so 4 years becomes 5 years.
		   int c = s.lastIndexOf (" " + Messages.get (Messages.yearsWord));
		   if (kind == 7 && c != -1 && s.lastIndexOf (Messages.get (Messages.anniversaryWord)) != -1)
			   {
			   int i;
			   // Scans backwards over digits; if none precede the years word, i stays at c-1 and
			   // the text is unchanged.
			   for (i = c - 1; i >= 0 && s.charAt (i) >= '0' && s.charAt (i) <= '9'; i--);
			   if (i != c - 1)
				   {
				   String begin = text.substring (0, i + 1);
				   String end = text.substring (c, text.length ());
				   String num = text.substring (i + 1, c);
				   int r = Integer.parseInt (num);
				   r++;
				   text = begin + new Integer (r).toString () + end;
				   }
			   }
		   if (resetToToday) date = new CalendarDate (new CalendarDate ().getYear (), new CalendarDate ().getMonth (), new CalendarDate ().getDayOfMonth (), date.getHour (), date.getMinute ());
		   advanceDate (kind, date, periodIndex, periodCount);
		   // Inserts the entry again the same way the constructor does, after any entries with an
		   // equal date.
		   int i = 0;
		   for (i = 0; i < entryCount; i++)
			   if (date.isBefore (entries[i].date))
				   {
				   for (int j = entryCount - 1; j >= i; j--) entries[j+1] = entries[j];
				   break;
				   }
		   entries[i] = this;
		   entryCount++;
	}
}
/**
 * Moves ls forward by one period of the given kind, in place; kind 0, and any kind at or above 40
 * other than 40 itself, leave it unchanged.
 */
static void advanceDate (int kind, CalendarDate ls, int periodIndex, int periodCount)
{
int              year, month;
int              hour, minute;
CalendarDate      calendar;
CalendarDate date;
switch (kind)
	{
	case 0: break;
	case 1: ls.setDayOfMonth (ls.getDayOfMonth () + 1); break;
	case 2: ls.setDayOfMonth (ls.getDayOfMonth () + 7); break;
	case 3: ls.setDayOfMonth (ls.getDayOfMonth () + 14); break;
	case 4: ls.setMonth (ls.getMonth () + 1); break;
	case 5: ls.setMonth (ls.getMonth () + 3); break;
	case 6: ls.setMonth (ls.getMonth () + 6); break;
	case 7: ls.setYear (ls.getYear () + 1); break;
	case 8: ls.setYear (ls.getYear () + 2); break;
	case 9: ls.setYear (ls.getYear () + 3); break;
	case 10: ls.setYear (ls.getYear () + 4); break;
	case 11: ls.setYear (ls.getYear () + 5); break;
	case 40: switch (periodIndex)
		{
		case 0: ls.setDayOfMonth (ls.getDayOfMonth () + periodCount); break;
		case 1: ls.setDayOfMonth (ls.getDayOfMonth () + periodCount * 7); break;
		case 2: ls.setMonth (ls.getMonth () + periodCount); break;
		case 3: ls.setYear (ls.getYear () + periodCount); break;
		case 4: ls.setHour (ls.getHour () + periodCount); break;
		case 5: ls.setMinute (ls.getMinute () + periodCount); break;
		default: System.out.println ("user period non valide");
		}
		break;
	// Kinds 12 to 39 pick a day in the following month: with k = kind - 12 and first the weekday
	// of that month's first day, the day is k + 1 - first, or k + 8 - first when k % 7 is below
	// first; for example kind 20 with first 3 gives day 13.
	default: if (kind >= 12 && kind < 40)
		{
		year = ls.getYear ();
		month = ls.getMonth () + 1;
		hour = ls.getHour ();
		minute = ls.getMinute ();
		calendar = new CalendarDate (year, month, 1);
		int first = calendar.getDayOfWeek ();
		date = new CalendarDate (year, month, kind + 1 - 12 - first);
		if ((kind - 12) % 7 < first)
			{
			date = new CalendarDate (year, month, kind + 8 - 12 - first);
			}
		// Only the day comes from the computed date; the original hour and minute are put back.
		ls.setTimeMillis (date.calendar.getTime ().getTime ());
		ls.setHour (hour);
		ls.setMinute (minute);
		}
	break;
	}
}
/**
 * Deletes the acknowledgement file when it is writable and clears every entry's discarded flag.
 */
public static void resetDiscards ()
{
File file = new File (appDirectory, ackFileName);
if (file.exists () && file.canWrite ())
	{
	file.delete ();
	}
System.out.println ("ResetDiscard");
for (int i = 0; i < entryCount; i++) entries[i].discarded = false;
}
/**
 * Adds to collection each entry whose reminder window has started, meaning the current time is
 * after midnight of the date minus reminderDays; for example reminderDays 2 on day 10 shows it
 * from day 8.
 */
public static void collectForDate (Vector collection)
{
CalendarDate today = new CalendarDate ();
for (int i = 0; i < entryCount; i++)
	{
	// Entries that are not discarded always pass; discarded ones pass only when dated today at a
	// time not yet past.
	if ((!entries[i].discarded || !entries[i].date.isBefore (today)) && (!entries[i].discarded || entries[i].date.getYear () == today.getYear () && entries[i].date.getMonth () == today.getMonth () && entries[i].date.getDayOfMonth () == today.getDayOfMonth ()))
		{
		CalendarDate date = new CalendarDate (entries[i].date.getYear (), entries[i].date.getMonth (), entries[i].date.getDayOfMonth () - entries[i].reminderDays);
		if (today.isAfter (date)) collection.addElement (entries[i]);
		}
	}
}
/**
 * Writes the local settings when they are flagged, then, if the data is dirty and writes are not
 * suspended, the acknowledgement, location and agenda files.
 */
public static void save ()
{
boolean first = true;
if (localConfigDirty)
	{
	if (localConfigDirty)
		{
		try  {
			File local = new File (appDirectory, localFileName);
			FileOutputStream stream = new FileOutputStream (local);
			DataOutputStream dos = new DataOutputStream (stream);
			dos.writeUTF ("Version 6.2");
			dos.writeInt (Messages.language);
			dos.writeInt (coverImage.length ());
			dos.writeChars (coverImage);
			dos.writeInt (sharedDirectory.length ());
			dos.writeChars (sharedDirectory);
			dos.writeBoolean (ImageRules.enabled);
			dos.writeInt (PreferencesDialog.arialIndex);
			dos.writeInt (PreferencesDialog.fontSize);
			dos.writeInt (Messages.accentChars.length ());
			dos.writeChars (Messages.accentChars);
			dos.writeInt (AgendaFrame.windowLocation.x);
			dos.writeInt (AgendaFrame.windowLocation.y);
			dos.writeInt (PanelState.position.x);
			dos.writeInt (PanelState.position.y);
			dos.writeInt (AgendaFrame.savedWidth);
			dos.writeInt (AgendaFrame.savedHeight);
			dos.writeInt (PreferencesDialog.modeIndex);
			dos.writeBoolean (PreferencesDialog.defaultFlag);
			dos.close ();
			stream.close ();
			}
		catch (IOException ie)
			{
			System.out.println ("WriteLocalConfig " + ie.toString ());
			}
		}
	localConfigDirty = false;
	}
if (!dirty) return;
dirty = false;
if (!suppressWrite)
	{
	try  {
		writeAcks ();
		// When the agenda sits in appDirectory under its default name, no location file is needed
		// and any old one is deleted; otherwise the location file records where it is, for the
		// next loadData.
		File readFile = new File (appDirectory, previousAgendaFileName);
		File writeFile = new File (dataPath, agendaFileName);
		File f = new File (appDirectory, locationFileName);

		if (readFile.toString () .equals (writeFile.toString ()))
			{
			if (f.exists ())
				{
				try {f.delete ();} catch (Exception e) {}
				}
			}
		else
					{
					try  {
					FileOutputStream stream = new FileOutputStream (f);
					DataOutputStream dos = new DataOutputStream (stream);
					dos.writeUTF (dataPath);
					dos.writeUTF (agendaFileName);
					dos.close ();
					stream.close ();
					}
					catch (IOException ie)
						{
						System.out.println ("WriteLocation " + ie.toString ());
						}
					}
		File test = new File (dataPath, agendaFileName);
		// Writes only over the file that was loaded, or where no file exists yet, so another
		// agenda already in the chosen directory is left alone; otherwise save returns without
		// refreshing lastFileModified.
		if (loadedFile != null && test.toString () .equals (loadedFile.toString ()) || !test.exists ())
			{
			// Retries every second until a write succeeds, showing the access notice only on the
			// first failure.
			while (true)
				{
				FileOutputStream  outputStream = null;
				try  {
					// The data goes first to a per-user temporary name; the live file is then
					// renamed to a time-stamped name and the temporary file takes the live name.
					File   dataFile = new File (dataPath, agendaFileName + "_" + userName);
					outputStream = new FileOutputStream (dataFile);
					DataOutputStream   dataOutputStream = new DataOutputStream (outputStream);
					int             i;
					Appointment         entry;
					// The header and record layout must stay in the same order as the reads in
					// loadData.
					dataOutputStream.writeInt (5000);
					dataOutputStream.writeUTF ("Version 6.2");
					dataOutputStream.writeLong (savedTime);
					dataOutputStream.writeUTF (userName);
					dataOutputStream.writeInt (Messages.language);
					dataOutputStream.writeInt (coverImage.length ());
					dataOutputStream.writeChars (coverImage);
					if (dataPath.equals (sharedDirectory)) dataOutputStream.writeInt (0);
					else
							{
							dataOutputStream.writeInt (sharedDirectory.length ());
							dataOutputStream.writeChars (sharedDirectory);
							}
					dataOutputStream.writeBoolean (ImageRules.enabled);
					dataOutputStream.writeLong (lastAckTime);
					dataOutputStream.writeInt (sharedUsers.size ());
					for (i = 0; i < sharedUsers.size (); i++)
						{
						String user = (String)sharedUsers.elementAt (i);
						dataOutputStream.writeUTF (user);
						}
					dataOutputStream.writeInt (PreferencesDialog.arialIndex);
					dataOutputStream.writeInt (PreferencesDialog.fontSize);
					dataOutputStream.writeInt (Messages.accentChars.length ());
					dataOutputStream.writeChars (Messages.accentChars);
					dataOutputStream.writeInt (AgendaFrame.windowLocation.x);
					dataOutputStream.writeInt (AgendaFrame.windowLocation.y);
					dataOutputStream.writeInt (PanelState.position.x);
					dataOutputStream.writeInt (PanelState.position.y);
					dataOutputStream.writeBoolean (compactView);
					dataOutputStream.writeInt (AgendaFrame.savedWidth);
					dataOutputStream.writeInt (AgendaFrame.savedHeight);
					dataOutputStream.writeInt (PreferencesDialog.modeIndex);
					dataOutputStream.writeBoolean (PreferencesDialog.defaultFlag);
					// Read in loadData as the flag that adds the current user to sharedUsers.
					dataOutputStream.writeBoolean (false);
					dataOutputStream.writeInt (entryCount);
					for (i = 0; i < entryCount; i++)
						{
						entry = entries[i];
						dataOutputStream.writeInt (entry.text.length ());
						dataOutputStream.writeChars (entry.text);
						// Kinds below 12 go through typeCodes; higher kinds are written unchanged.
						if (entry.kind < 12) dataOutputStream.writeInt (typeCodes[entry.kind]);
						else
								dataOutputStream.writeInt (entry.kind);
						dataOutputStream.writeInt (entry.periodIndex);
						dataOutputStream.writeInt (entry.periodCount);
						dataOutputStream.writeInt (entry.reminderDays);
						dataOutputStream.writeInt (entry.date.getYear () + 1900);
						dataOutputStream.writeInt (entry.date.getMonth () + 1);
						dataOutputStream.writeInt (entry.date.getDayOfMonth ());
						dataOutputStream.writeInt (entry.date.getHour ());
						dataOutputStream.writeInt (entry.date.getMinute ());
						dataOutputStream.writeBoolean (entry.alarm);
						if (dataPath.equals (entry.directory)) dataOutputStream.writeUTF (new String (""));
						else
								dataOutputStream.writeUTF (entry.directory);
						dataOutputStream.writeUTF (entry.fileName);
						dataOutputStream.writeInt (entry.width);
						dataOutputStream.writeInt (entry.height);
						dataOutputStream.writeBoolean (entry.hidden);
						dataOutputStream.writeBoolean (entry.fixed);
						// Placeholder that loadData reads and discards.
						dataOutputStream.writeBoolean (false);
						dataOutputStream.writeLong (entry.id);
						dataOutputStream.writeLong (entry.createdTime);
						dataOutputStream.writeBoolean (entry.resetToToday);
						}
					dataOutputStream.close ();
					outputStream.close ();
					Date today = new Date ();
					File oldFile = new File (dataPath, agendaFileName + "_" + today.getHours () + "_"  + today.getMinutes () + "_"  + today.getSeconds ());
					if (oldFile.exists ()) oldFile.delete ();
					if (test.exists ()) test.renameTo (oldFile);
					// If the temporary file cannot take the live name, the live file is put back.
					if (dataFile.renameTo (test)) oldFile.delete ();
					else
							oldFile.renameTo (test);
					break;
					}
				catch (IOException e)
					{
					if (outputStream != null) try {outputStream.close ();} catch (IOException ce) {}
					if (first)
						{
						first = false;
						new NoticeWindow (100, 100, Messages.get (Messages.accessNotice));
						}
					// Thread.sleep can throw InterruptedException, which the outer catch handles.
					Thread.sleep (1000);
					}
				}
			}
		else
				return;
		}
	catch (Exception e)
		{
		System.out.println ("Write " + e.toString ());
		int c;
		// After printing the error, blocks until one byte is read from standard input.
		try { c = System.in.read (); }
		catch (IOException ie) {}
		}
	}
// Records the modification time after this process's own write, so hasFileChanged does not report
// it as an outside change.
hasFileChanged ();
}
/**
 * For each entry whose image file is missing from its directory but present in dataPath, points
 * the entry at dataPath and marks the data dirty.
 */
static void relocateFiles ()
{
for (int i = 0; i < entryCount; i++)
	{
	File test = new File (entries[i].directory, entries[i].fileName);
	if (!test.exists ())
		{
		File test2 = new File (dataPath, entries[i].fileName);
		if (test2.exists ())
			{
			entries[i].directory = dataPath;
			dirty = true;
			}
		}
	}
}
/**
 * Reads the count, the write time and then id and flag pairs; a flag is applied only to entries
 * with that id created before the write time, and a missing or non-writable file is ignored.
 */
private static void readAcks ()
{
File file = new File (appDirectory, ackFileName);
if (!file.exists () || !file.canWrite ()) return;
try  {
	FileInputStream inputStream = new FileInputStream (file);
	DataInputStream dataInputStream = new DataInputStream (inputStream);
	int count = dataInputStream.readInt ();
	long time = dataInputStream.readLong ();
	for (int i = 0; i < count; i++)
		{
		long id = dataInputStream.readLong ();
		boolean discard = dataInputStream.readBoolean ();
		for (int j = 0; j < entryCount; j++) if (entries[j].id == id && entries[j].createdTime < time) entries[j].discarded = discard;
		}
	dataInputStream.close ();
	inputStream.close ();
	}
catch (Exception e)
	{
	System.out.println ("ReadAck " + e.toString ());
	}
}
/**
 * Records every entry's id and discarded flag with the current time; an existing file that is not
 * writable is left untouched.
 */
public static void writeAcks ()
{
try  {
	File file = new File (appDirectory, ackFileName);
	if (file.exists () && !file.canWrite ()) return;
	FileOutputStream outputStream = new FileOutputStream (file);
	DataOutputStream dataOutputStream = new DataOutputStream (outputStream);
	dataOutputStream.writeInt (entryCount);
	CalendarDate timeCalendar = new CalendarDate ();
	dataOutputStream.writeLong (timeCalendar.calendar.getTime ().getTime ());
	for (int i = 0; i < entryCount; i++)
		{
		dataOutputStream.writeLong (entries[i].id);
		dataOutputStream.writeBoolean (entries[i].discarded);
		}
	dataOutputStream.close ();
	outputStream.close ();
	}
catch (IOException e)
	{
	System.out.println ("WriteAck " + e.toString ());
	}
}
/**
 * Reads the fields in the same order as the local block of save; if the file is missing or short,
 * the values already loaded from the agenda file stay as they were.
 */
private static void readLocalConfig ()
{
File local = new File (appDirectory, localFileName);
try  {
	FileInputStream stream = new FileInputStream (local);
	DataInputStream dis = new DataInputStream (stream);
	String formatName;
	formatName = dis.readUTF ();
	if (formatName.compareTo ("Version 6.2") > 0)
		{
		System.out.println ("le fichier de données est dans une version plus recente que la version de Javagenda");
		System.exit (1);
		}
	{
	Messages.language = dis.readInt ();
	int len = dis.readInt ();
	char[] chars = new char[len];
	for (int i = 0; i < len; i++)
		chars[i] = dis.readChar ();
	coverImage  = new String (chars);
	int lenPath = dis.readInt ();
	chars = new char[lenPath];
	for (int i = 0; i < lenPath; i++)
		chars[i] = dis.readChar ();
	sharedDirectory = new String (chars);
	ImageRules.enabled = dis.readBoolean ();
	{
	int code, size;
	code = dis.readInt ();
	size = dis.readInt ();
	PreferencesDialog.arialIndex = code;
	PreferencesDialog.fontSize = size;
	int len2 = dis.readInt ();
	char[] chars2 = new char[len2];
	for (int i = 0; i < len2; i++)
		chars2[i] = dis.readChar ();
	Messages.accentChars = new String (chars2);
	}
	{
	AgendaFrame.windowLocation.x = dis.readInt ();
	AgendaFrame.windowLocation.y = dis.readInt ();
	PanelState.position.x = dis.readInt ();
	PanelState.position.y = dis.readInt ();
	}
	{
	AgendaFrame.savedWidth = dis.readInt ();
	AgendaFrame.savedHeight = dis.readInt ();
	}
	{
	PreferencesDialog.modeIndex = dis.readInt ();
	}
	{
	PreferencesDialog.defaultFlag = dis.readBoolean ();
	}
	dis.close ();
	stream.close ();
	}
	}
catch (Exception e)
	{
	System.out.println ("ReadLocalConfig " + e.toString ());
	}
}
/**
 * Adds name only when no equal string is already listed, so the list holds no duplicates.
 */
public static void addUser (String name)
{
boolean found = false;
for (int i = 0; i < sharedUsers.size (); i++)
	if (name.equals ((String)sharedUsers.elementAt (i)))
		found = true;
if (found == false)
		sharedUsers.addElement (name);
}
/**
 * When the current user is listed, sets the blocked message and banned, and lowers suppressWrite;
 * an unlisted user leaves banned unchanged.
 */
public static void checkBlockedUser ()
{
for (int i = 0; i < sharedUsers.size (); i++)
	{
	String name = (String)sharedUsers.elementAt (i);
	if (userName.equals (name))
		{
		message = Messages.get (Messages.blockedMessage);
		banned = true;
		suppressWrite = false;
		}
	}
}
/**
 * Clears the discarded flag of every entry dated after time and before now, so those entries can
 * be collected again.
 */
public static void checkChange (CalendarDate time)
{
System.out.println ("CheckChange");
if (time ==  null) System.out.println ("time null");
CalendarDate today = new CalendarDate ();
for (int i = 0; i < entryCount; i++)
	{
	Appointment a = entries[i];
	if (a.discarded && a.date.isBefore (today) && a.date.isAfter (time))
		a.discarded = false;
	}
}
/**
 * Compares the data file's modification time with the last seen value and stores the new one, so
 * each change is reported once; on any exception it returns false.
 */
public static synchronized boolean hasFileChanged ()
{
try  {
	if (dataPath != null && agendaFileName != null)
		{
		File result = new File (dataPath, agendaFileName);
		long fileTime = result.lastModified ();
		boolean changed = fileTime != lastFileModified;
		lastFileModified = fileTime;
		return changed;
		}
	else
			return false;
	}
catch (Exception e)
	{
	return false;
	}
}

/**
 * Marks the data dirty so the new size is written by the next save.
 */
public final void setSize (Dimension size)
{
width = size.width;
height = size.height;
dirty = true;
}
/**
 * Builds the label from localized words; for example kind 40 with periodCount 3 and periodIndex 1
 * gives the repeat word, the count prefix, " 3 " and the weeks word.
 */
public final String getKindLabel ()
{
String res;
switch (kind)
	{
	case 0: res = Messages.get (Messages.labelOnce); break;
	case 1: res = Messages.get (Messages.labelRepeat) + Messages.get (Messages.labelDay); break;
	case 2: res = Messages.get (Messages.labelRepeat) + Messages.get (Messages.labelWeek); break;
	case 3: res = Messages.get (Messages.labelRepeat) + Messages.get (Messages.labelTwoWeeks); break;
	case 4: res = Messages.get (Messages.labelRepeat) + Messages.get (Messages.labelMonth); break;
	case 5: res = Messages.get (Messages.labelRepeat) + Messages.get (Messages.labelThreeMonths); break;
	case 6: res = Messages.get (Messages.labelRepeat) + Messages.get (Messages.labelSixMonths); break;
	case 7: res = Messages.get (Messages.labelRepeat) + Messages.get (Messages.labelYear); break;
	case 8: res = Messages.get (Messages.labelRepeat) + Messages.get (Messages.labelTwoYears); break;
	case 9: res = Messages.get (Messages.labelRepeat) + Messages.get (Messages.labelThreeYears); break;
	case 10: res = Messages.get (Messages.labelRepeat) + Messages.get (Messages.labelFourYears); break;
	case 11: res = Messages.get (Messages.labelRepeat) + Messages.get (Messages.labelFiveYears); break;
	case 40: res = Messages.get (Messages.labelRepeat) + Messages.get (Messages.countPrefix) + " " + periodCount + " ";
		switch (periodIndex)
			{
			case 0: res += Messages.get (Messages.daysWord); break;
			case 1: res += Messages.get (Messages.unitWeeks); break;
			case 2: res += Messages.get (Messages.unitMonths); break;
			case 3: res += Messages.get (Messages.unitYears); break;
			case 4: res += Messages.get (Messages.unitHours); break;
			case 5: res += Messages.get (Messages.unitMinutes); break;
			}
		break;
	// Every other kind, including the weekday rules 12 to 39, gets the monthly label.
	default: res = Messages.get (Messages.labelRepeat) + Messages.get (Messages.labelMonth); break;
	}
return res;
}
}
