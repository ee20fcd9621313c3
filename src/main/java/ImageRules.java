import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Each instance is one rule line; all loaded rules live in the static array filled by load().
 */
final class ImageRules {
	/* A rule has a set of keywords and one or several images. If one of the keywords corresponds
		to a word in a description, one of the rule's images is chosen for it. If
		several words correspond to keywords of several rules, the rule with the most corresponding
		keywords will win. The order of the whole rule set is not important if all keywords are different
		(any word can be a keyword or a picture name).
	*/

	static final String RULES_FILE = new String("regles.txt");

	private static int ruleCount;
	private static ImageRules[] rules;
	private static int bestIndex;
	private static int rotation;
	private String[] images;
	private String[] keywords;
	private boolean[] flags; // image(s) value
	static boolean lastFlag;
	static boolean enabled = true;
	static String rulesPath;
	
	/**
	 * Words before ":" are keywords, the rest are image names, each optionally followed by "p" or
	 * "g". Example: "danse : danse.jpg g" gives one keyword, one image, flag false. A rule with no
	 * keywords or no images is not stored.
	 */
	private ImageRules(String[] w, int wsize) {
		int i, numKeywords = 0, numImages = 0;
		
		// Count keywords before the separator (mandatory) and images after it
		for (i = 0; i < wsize && ! w[i].equals(":"); i++)
			numKeywords++;
		// Skips the ":" itself.
		i++;
		for (; i < wsize; i++)
			if (! w[i].equals("p") && ! w[i].equals("g")) numImages++;

		// Define this image rule (invalid ones will be discarded)
		if (numKeywords != 0 && numImages != 0) {
			keywords = new String[numKeywords];
			images = new String[numImages];
			flags = new boolean[numImages];
			for (i = 0; i < wsize && ! w[i].equals(":"); i++)
				keywords[i] = w[i];
			i++;
			int imageCount = 0;
			for (; i < wsize; i++) {
				if (! w[i].equals("p") && ! w[i].equals("g")) {
					images[imageCount] = w[i];
					// An image with no following flag defaults to true.
					flags[imageCount] = true;
					imageCount++;
				} else {
					// If the current word is a flag, it applies to the previous image only
					if (imageCount > 0) {
						flags[imageCount - 1] = w[i].equals("p");
					}
				}
			}
			// Registers itself as a side effect of construction; callers discard the reference.
			rules[ruleCount] = this;
			ruleCount++;
		}
	}

	/**
	 * Quotes act only as delimiters, so "a b" yields two words; consecutive delimiters produce no
	 * empty words. Array 't' must be large enough for every word.
	 */
	private static int tokenize(String s, String[] t) {
		// This tokenizer will return an array of strings (word = sequence of characters 
		//	delimited by blanks or double quotes)
		// Return value is number of words; array 't' is filled
		final byte S0 = 0, S1 = 1;
		int tokenCount = 0, currentState = S0, wordStart = 0, i = 0;
		char c = ' ';
		for (i = 0; i < s.length(); i++) {
			c = s.charAt(i);
			switch (currentState) {
			case S0: // searching start of a word
				if (c != ' ' && c != '"') {
					wordStart = i;
					currentState = S1;
				}
				break;
			case S1: // reading a word
				if (c == ' ' || c == '"') {
					t[tokenCount] = s.substring(wordStart, i);
					tokenCount++;
					currentState = S0;
				} 
				break;
			}
		}
		// Flushes a word that runs to the end of the string.
		if (currentState == S1 && (c != ' ' && c != '"')) {
			t[tokenCount] = s.substring(wordStart, i);
			tokenCount++;
		}
		return tokenCount;
	}

	/**
	 * Resets the rule table on each call; any IOException leaves only the rules read so far.
	 */
	static void load() {
		// Load all image retrieval rules from the rules file in the data directory
		// If the data directory does not contain this file, it is created with a set of samples 

		rules = new ImageRules[1000];
		try {
			ruleCount = 0;
			lastFlag = true;
			File f = new File(Appointment.dataPath, RULES_FILE);
			rulesPath = f.toString();
			if (! f.exists()) {
				FileOutputStream fs = new FileOutputStream(f);
				// Written in ISO-8859-1, the single-byte charset that readLine below reads
				PrintStream ps = new PrintStream(fs, false, "ISO-8859-1");
				ps.println(Messages.get(Messages.rulesFileHeader));
				ps.println("argent imp\u00f4t imp\u00f4ts loyer taxe payer : argent.jpg g");
				ps.println("danse : danse.jpg g");
				ps.println("coiffeur : frankenstein.jpg g");
				ps.println("sport rugby match : sport.jpg g");
				ps.println("\u00e9cole : nuages.jpg g");
				ps.println("t\u00e9l\u00e9 t\u00e9l\u00e9vision tv : tvmouse.gif g");
				ps.println("voiture garage auto : voiture.jpg g course.jpg g");
				ps.println("piscine poisson mer : poisson.jpg g");
				ps.println("anniversaire gateau : gateau.jpg g");
				ps.println("mariage : mariage.jpg g");
				ps.println("edf nuit : eclairs-animation.gif g");
				ps.println("defaut : nuages.jpg g soleil.jpg g bateau.jpg g campagne.jpg g leverSoleil.jpg g jaune.jpg g colza.jpg g");
				
				ps.close();
				fs.close();
			}
			FileInputStream fs = new FileInputStream(f);
			DataInputStream ds = new DataInputStream(fs);
			String line;
			String[] w = new String[200];
			while ((line = ds.readLine()) != null) {
				// Lines of two characters or fewer and lines starting with "//" are skipped.
				if (line.length() > 2 &&
						(line.charAt(0) != '/' || line.charAt(1) != '/')) {
					int wordCount = tokenize(line, w);
					new ImageRules(w, wordCount);
				}
			}
			ds.close();
			fs.close();
		} catch (IOException ioe) {
			// Ignore, file won't be used
		}
	}

	/**
	 * Rotation makes repeated calls on the same best rule cycle through its images.
	 */
	static String chooseImage(String text) {
		// Parameter "text" = description for which a picture is required
		// Return value = file path for the picture if one could be found by matching keywords; otherwise empty string
		if (enabled) {
			final int MAX_WORDS = 100;
			// A word takes at least one character, so the text never holds more words than characters
			String[] w = new String[Math.max(MAX_WORDS, text.length())];
			int wordCount = tokenize(text, w);
			int matchCount;
			int bestCount = 0;
			bestIndex = -1;
			for (int i = 0; i < ruleCount; i++) {
				matchCount = 0;
				for (int k = 0; k < rules[i].keywords.length; k++) {
					for (int j = 0; j < wordCount; j++) {
						if (w[j].toUpperCase().equals(rules[i].keywords[k].toUpperCase()))
							matchCount++;
					}
				}
				// Strict comparison means ties go to the earliest rule.
				if (matchCount > bestCount) {
					bestCount = matchCount;
					bestIndex = i;
				}
			}
			rotation++;
			if (bestCount > 0) {
				int index = rotation % rules[bestIndex].images.length;
				lastFlag = rules[bestIndex].flags[index];
				return rules[bestIndex].images[index];
			} else {
				if (text.compareTo(Messages.get(Messages.defaultKeywords)) != 0) {
					// Undoes this call's increment so the fallback lookup advances rotation only
					// once.
					rotation--;
					// Falls back to the default keywords; the equality test above stops the
					// recursion when they match nothing.
					return chooseImage(Messages.get(Messages.defaultKeywords));
				} else {
					return "";
				}
			}
		} else {
			return "";
		}
	}

	/**
	 * Returns the first image name, in rule order, with no file in the data directory, or an empty
	 * string if all exist.
	 */
	static String findMissingImage() {
		for (int i = 0; i < ruleCount; i++) {
			for (int k = 0; k < rules[i].images.length; k++) {
				File f = new File(Appointment.dataPath, rules[i].images[k]);
				if (! f.exists())
					return rules[i].images[k];
			}
		}
		return "";
	}

}
