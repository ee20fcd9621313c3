//
// Textes du programme : une entrée par langue (0 français, 1 anglais, 2 espagnol, 3 italien)
//
final class Messages {
    /**
     * Every text array is indexed by this value; get() falls back to entry 0 for any index it
     * cannot use, so the initial -1 yields the French texts.
     */
    static int language = -1;           // langue choisie, -1 avant le choix
    static String accentChars = "";

    //
    // Texte dans la langue choisie, sinon la première entrée
    //
    static String get(String[] text) {
        if (language >= 0 && language < text.length)
            return text[language];
        // Single-entry arrays such as PROGRAM_NAME and defaultKeywords always end up here, so they
        // read the same in every language.
        return text[0];
    }

    // Choix de la langue
    static final String[] languages = {"fr", "en", "es", "it"};
    /**
     * The Unicode escapes keep the accents independent of the source file's encoding.
     */
    static final String[] languageNames = {"Fran\u00e7ais", "English", "Espa\u00f1ol", "Italiano"};
    static final String[] startLabels = {"D\u00e9marrer", "Start"};
    /**
     * This array has all four languages, so a Spanish or Italian user is told in their own
     * language that the remaining texts fall back to French.
     */
    static final String[] languageNotice = {
        "Les autres textes sont affich\u00e9s sans traduction.",
        "The other texts are shown untranslated.",
        "Los dem\u00e1s textos se muestran sin traducir.",
        "Gli altri testi sono mostrati senza traduzione."};
    /**
     * Only French and English are given, so languages 2 and 3 get the French welcome.
     */
    static final String[] firstRunNotice = {
        "Bienvenue ! L'agenda affiche une fen\u00eatre pour chaque rappel.\nDouble-cliquez sur un rappel pour ouvrir l'\u00e9diteur.",
        "Welcome! The agenda shows a window for each reminder.\nDouble-click a reminder to open the editor."};

    // Editeur
    static final String[] PROGRAM_NAME = {"Agenda"};
    static final String[] EDITOR_TITLE = {"\u00e9diteur", "editor"};
    static final String[] RESET_TO_TODAY = {"Recompter depuis aujourd'hui", "Count again from today"};
    static final String[] ALLOW_PAST = {"Dates pass\u00e9es permises", "Allow past dates"};
    static final String[] ALARM = {"Alarme", "Alarm"};
    static final String[] PREFERENCES = {"Pr\u00e9f\u00e9rences", "Preferences"};
    static final String[] CHOOSE_IMAGE = {"Choisir l'image", "Choose image"};
    static final String[] CHOOSE_IMAGE_TITLE = {"Image de l'entr\u00e9e", "Image of the entry"};
    static final String[] REMOVE_IMAGE = {"Retirer l'image", "Remove image"};
    static final String[] IMAGE_FLAG = {"Image \u00e0 c\u00f4t\u00e9 du texte", "Image beside the text"};
    static final String[] IMAGE_FLAG_TIP = {"L'image se place \u00e0 gauche du texte au lieu de le couvrir",
                                            "The image stands left of the text instead of behind it"};
    /**
     * The editor tests find these buttons by their French captions, such as "Nouveau",
     * "Enregistrer", "Supprimer" and "Rechercher".
     */
    static final String[] NEW_ENTRY = {"Nouveau", "New"};
    static final String[] MODIFY_ENTRY = {"Modifier", "Modify"};
    static final String[] SCHEDULE_ENTRY = {"Effectu\u00e9", "Done"};
    static final String[] DELETE_ENTRY = {"Supprimer", "Delete"};
    static final String[] SAVE_ENTRY = {"Enregistrer", "Save"};
    static final String[] HISTORY = {"Historique", "History"};
    static final String[] SEARCH = {"Rechercher", "Search"};
    static final String[] FIND_NEXT = {"Suivant", "Find next"};
    static final String[] SETTINGS = {"Enregistrement", "Registration"};
    static final String[] ORDINAL_FIRST = {"1er", "1st"};
    static final String[] ORDINAL_SECOND = {"2e", "2nd"};
    static final String[] ORDINAL_THIRD = {"3e", "3rd"};
    static final String[] ORDINAL_FOURTH = {"4e", "4th"};
    static final String[] OF_THE_MONTH = {"du mois", "of the month"};
    static final String[] PERIODIC = {"P\u00e9riodique", "Periodic"};
    /**
     * The hour choice shows this text as its current item. EditorTest selects index 15 of that
     * choice and reads back hour 14.
     */
    static final String[] NO_TIME = {"Sans heure", "No time"};
    static final String[] HOUR_SUFFIX = {"h", "h"};
    static final String[] MINUTE_SUFFIX = {"min", "min"};
    /**
     * As EditorTest shows, deleting "Garage" appends a line ending " : Garage" to hist.wri.
     */
    static final String[] DELETE_TIP = {"Supprime l'entr\u00e9e et la range dans l'historique",
                                        "Deletes the entry and files it in the history"};
    static final String[] CLOSE_TIP = {"Enregistre l'agenda et ferme l'\u00e9diteur",
                                       "Saves the agenda and closes the editor"};
    static final String[] IMAGE_LOAD_ERROR = {"lecture de l'image impossible", "the image cannot be read"};
    static final String[] IMAGE_TOO_LARGE = {"image trop grande", "image too large"};
    static final String[] DESCRIPTION_LABEL = {"Description", "Description"};
    static final String[] KIND_LABEL = {"Type", "Kind"};
    static final String[] DATE_LABEL = {"Date", "Date"};
    static final String[] TIME_LABEL = {"Heure", "Time"};
    static final String[] REMINDER_LABEL = {"Rappel", "Reminder"};
    /**
     * An entry three days away with reminderDays 3 is collected for today, but with reminderDays 2
     * it is not yet collected, as AppointmentTest checks.
     */
    static final String[] REMINDER_UNIT = {"jours avant", "days before"};
    static final String[] IMAGE_LABEL = {"Image", "Image"};
    // Mot cherché avant une date dans la description, espaces compris
    static final String[] DATE_MARKER = {" le ", " on "};

    // Fenêtre de rappel
    static final String[] okButton = {"OK", "OK"};
    static final String[] cancelLabel = {"Annuler", "Cancel"};
    /**
     * Hiding relies on the main loop of Javagenda, which shows a hidden reminder again once its
     * time has passed by less than 10000 ms.
     */
    static final String[] cancelKeepTip = {"Cache le rappel jusqu'\u00e0 son heure", "Hides the reminder until its time"};
    static final String[] cancelDeleteTip = {"Ferme le rappel sans le marquer fait", "Closes the reminder without marking it done"};

    // Agenda
    static final String[] accessNotice = {"Le fichier de donn\u00e9es est inaccessible : nouvel essai chaque seconde",
                                          "The data file cannot be reached: trying again every second"};
    /**
     * Appointment.message is set to this text when agenda.data cannot be read. The unreadable
     * bytes are kept in a file whose name starts with agenda.data_bug_.
     */
    static final String[] loadFailedMessage = {"Fichier de donn\u00e9es illisible, mis de c\u00f4t\u00e9",
                                               "Unreadable data file, set aside"};
    /**
     * The activation message starts with this label followed by one space, "Code d'activation : ",
     * which EditorTest checks.
     */
    static final String[] activationLabel = {"Code d'activation :", "Activation code:"};
    static final String[] blockedMessage = {"Version enregistr\u00e9e", "Registered version"};
    /**
     * This is the text of the entry dated today that loadData adds when the last save is older
     * than the trial; the agenda then turns read-only.
     */
    static final String[] registrationReminder = {"Pensez \u00e0 enregistrer votre agenda", "Remember to register your agenda"};
    static final String[] sampleYesterday = {"Exemple : rendez-vous d'hier", "Example: yesterday's appointment"};
    static final String[] sampleInFiveMinutes = {"Exemple : payer le loyer dans cinq minutes", "Example: pay the rent in five minutes"};
    static final String[] sampleYearly = {"Exemple : anniversaire de Paul 3 ans", "Example: Paul's anniversary 3 years"};
    static final String[] archivedLabel = {"Archiv\u00e9", "Archived"};
    // Mots lus dans le texte d'un anniversaire annuel ("anniversaire 3 ans")
    static final String[] yearsWord = {"ans", "years"};
    static final String[] anniversaryWord = {"anniversaire", "anniversary"};
    /**
     * With dayWord or daysWord this builds "il y a 1 jour" and "il y a 3 jours": the singular is
     * used for a count of 1.
     */
    static final String[] agoPrefix = {"il y a ", "overdue by "};
    static final String[] dayWord = {"jour", "day"};
    static final String[] daysWord = {"jours", "days"};
    /**
     * A count of days ahead reads "dans 5 jours"; formatDescription gives such an entry status 4.
     */
    static final String[] countPrefix = {"dans ", "in "};
    static final String[] atPrefix = {"\u00e0 ", "at "};
    static final String[] today = {"aujourd'hui", "today"};
    /**
     * An entry that is due now shows todayShort, not today: "E   : maintenant !" with status 2.
     */
    static final String[] todayShort = {"maintenant", "now"};
    static final String[] tomorrow = {"demain", "tomorrow"};
    static final String[] sunday = {"dimanche", "Sunday"};
    static final String[] monday = {"lundi", "Monday"};
    static final String[] tuesday = {"mardi", "Tuesday"};
    static final String[] wednesday = {"mercredi", "Wednesday"};
    static final String[] thursday = {"jeudi", "Thursday"};
    static final String[] friday = {"vendredi", "Friday"};
    static final String[] saturday = {"samedi", "Saturday"};
    /**
     * Months are listed in calendar order. The editor's month choice shows "janvier" at index 0,
     * and for the date 12/3 EditorTest reads index 2.
     */
    static final String[] january = {"janvier", "January"};
    static final String[] february = {"f\u00e9vrier", "February"};
    static final String[] march = {"mars", "March"};
    static final String[] april = {"avril", "April"};
    static final String[] may = {"mai", "May"};
    static final String[] june = {"juin", "June"};
    static final String[] july = {"juillet", "July"};
    static final String[] august = {"ao\u00fbt", "August"};
    static final String[] september = {"septembre", "September"};
    static final String[] october = {"octobre", "October"};
    static final String[] november = {"novembre", "November"};
    static final String[] december = {"d\u00e9cembre", "December"};
    // Types d'entrée, dans l'ordre de Appointment.advanceDate
    static final String[] kindOnce = {"Une fois", "Once"};
    /**
     * The position in this list is the kind number: "Une fois" is 0, and selecting "Annuel" stores
     * kind 7, as EditorTest asserts.
     */
    static final String[] kindDaily = {"Quotidien", "Daily"};
    static final String[] kindWeekly = {"Hebdomadaire", "Weekly"};
    static final String[] kindFortnightly = {"Quinzaine", "Fortnightly"};
    static final String[] kindMonthly = {"Mensuel", "Monthly"};
    static final String[] kindQuarterly = {"Trimestriel", "Quarterly"};
    static final String[] kindHalfYearly = {"Semestriel", "Half-yearly"};
    static final String[] kindYearly = {"Annuel", "Yearly"};
    static final String[] kindEveryTwoYears = {"Bisannuel", "Every 2 years"};
    static final String[] kindEveryThreeYears = {"Triennal", "Every 3 years"};
    static final String[] kindEveryFourYears = {"Quadriennal", "Every 4 years"};
    static final String[] kindEveryFiveYears = {"Quinquennal", "Every 5 years"};
    // Bulle du bouton OK d'un rappel
    static final String[] labelOnce = {"Une seule fois", "Once only"};
    /**
     * The trailing space separates the prefix from the text appended after it.
     */
    static final String[] labelRepeat = {"R\u00e9p\u00e9tition ", "Repeats "};
    static final String[] labelDay = {"chaque jour", "each day"};
    static final String[] labelWeek = {"chaque semaine", "each week"};
    static final String[] labelTwoWeeks = {"toutes les deux semaines", "every second week"};
    static final String[] labelMonth = {"chaque mois", "each month"};
    static final String[] labelThreeMonths = {"tous les trois mois", "every third month"};
    static final String[] labelSixMonths = {"tous les six mois", "every sixth month"};
    static final String[] labelYear = {"chaque ann\u00e9e", "each year"};
    static final String[] labelTwoYears = {"tous les deux ans", "every second year"};
    static final String[] labelThreeYears = {"tous les trois ans", "every third year"};
    static final String[] labelFourYears = {"tous les quatre ans", "every fourth year"};
    static final String[] labelFiveYears = {"tous les cinq ans", "every fifth year"};
    /**
     * AppointmentTest steps a periodic date by period index 0 (days), 1 (weeks), 2 (months), 4
     * (hours) and 5 (minutes).
     */
    static final String[] unitWeeks = {"semaines", "weeks"};
    static final String[] unitMonths = {"mois", "months"};
    static final String[] unitYears = {"ann\u00e9es", "years"};
    static final String[] unitHours = {"heures", "hours"};
    static final String[] unitMinutes = {"minutes", "minutes"};

    // Préférences
    static final String[] fontCaption = {"Police", "Font"};
    static final String[] sizeCaption = {"Taille", "Size"};
    static final String[] fileCaption = {"Image de fond", "Cover image"};
    static final String[] modeCaption = {"D\u00e9filement", "Scrolling"};
    static final String[] orderCaption = {"Ordre", "Order"};
    static final String[] modeOption0 = {"Aucun", "None"};
    static final String[] modeOption1 = {"Pass\u00e9s et du jour", "Past and today"};
    static final String[] modeOption2 = {"Pass\u00e9s seulement", "Past only"};
    static final String[] modeOption3 = {"Tous", "All"};
    /**
     * Javagenda.openWindows walks the collected reminders forward when
     * PreferencesDialog.defaultFlag is true, and backward otherwise.
     */
    static final String[] orderOption0 = {"Plus anciens d'abord", "Oldest first"};
    static final String[] orderOption1 = {"Plus r\u00e9cents d'abord", "Newest first"};
    static final String[] browseLabel = {"Parcourir", "Browse"};
    static final String[] clearLabel = {"Effacer", "Clear"};
    static final String[] imageRulesLabel = {"Images propos\u00e9es par les r\u00e8gles", "Images proposed by the rules"};
    static final String[] openRulesLabel = {"Ouvrir les r\u00e8gles", "Open the rules"};
    static final String[] helpLabel = {"Aide", "Help"};
    static final String[] exportLabel = {"Exporter", "Export"};
    static final String[] applyLabel = {"Appliquer", "Apply"};
    static final String[] closeLabel = {"Fermer", "Close"};
    /**
     * This text follows an image name that a rule refers to but that cannot be found: "absente.jpg
     * : introuvable".
     */
    static final String[] notFoundMessage = {"introuvable", "not found"};
    /**
     * In export.txt each entry takes one line per text line, for example "05/03/yyyy 14h05 : Ligne
     * un", with continuation lines indented to the same column.
     */
    static final String[] helpText = {
        "Police et taille : texte des fen\u00eatres.\nD\u00e9filement : rappels dont l'image d\u00e9file.\n"
        + "Image de fond : image de l'\u00e9diteur.\nR\u00e8gles : image propos\u00e9e d'apr\u00e8s les mots de la description.\n"
        + "Ordre : ordre d'ouverture des rappels.\nExporter : liste des entr\u00e9es dans export.txt.\n"
        + "Parcourir : fichier de donn\u00e9es de l'agenda.",
        "Font and size: text of the windows.\nScrolling: reminders whose image scrolls.\n"
        + "Cover image: image of the editor.\nRules: image proposed from the words of the description.\n"
        + "Order: order in which the reminders open.\nExport: list of the entries in export.txt.\n"
        + "Browse: data file of the agenda."};
    // Règles d'images : commentaire en tête du fichier, mot clé de la règle par défaut
    static final String[] rulesFileHeader = {"// mots cl\u00e9s : images (p : \u00e0 c\u00f4t\u00e9 du texte, g : en fond)",
                                             "// keywords : images (p: beside the text, g: behind it)"};
    /**
     * There is one entry, so the keyword is "defaut" for every language. Rules follow the header's
     * form "keywords : image flag", as in the test rule "fleur : absente.jpg g".
     */
    static final String[] defaultKeywords = {"defaut"};

    // Enregistrement et confirmation
    static final String[] userPrefix = {"Utilisateur", "User"};
    static final String[] licenseNotice = {"Licence en vente sur la page :", "Licence on sale at:"};
    static final String[] buyButton = {"Acheter une licence", "Buy a licence"};
    static final String[] messageLabel = {"Message d'activation", "Activation message"};
    static final String[] codeLabel = {"Code de licence", "Licence code"};
    static final String[] validateButton = {"Valider", "Validate"};
    /**
     * These lines are shown when the editor closes with unsaved changes. OK reloads the agenda
     * from its file, while Cancel leaves the editor open with the changes.
     */
    static final String[] confirmLine1 = {"Les modifications ne sont pas enregistr\u00e9es.", "The changes are not saved."};
    static final String[] confirmLine2 = {"Les abandonner ?", "Drop them?"};
}
