package sk.minotra.soccer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * Game settings and match data shared by the screens, with their persistence in the "settings" and "cup" RecordStores.
 */
public final class Constants {
	/**
	 * Each store keeps a single record with id 1. writeRecord adds it to an empty store and
	 * overwrites it after that.
	 */
	private static final String SETTINGS_STORE = "settings";
	private static final String CUP_STORE = "cup";
	/** Format version of both records; a record of another version reads as absent. */
	static final int RECORD_VERSION = 1;

	// ---- teams and countries (country index 0..15) ----

	/** The player's country; its index + 1 picks the palette and the flag sheet. */
	public static int playerCountry = 0;
	/** The opponent's country, never equal to playerCountry. */
	public static int awayTeam = 1;
	/** Flag sheet page of the player's country: playerCountry >> 3. */
	public static int countryPage = 0;
	/** Country names in country-index order, filled from the texts by refreshNames. */
	public static String[] countryNames = new String[16];

	// ---- language ----

	/** The languages the options offer, each in its own language; the index is the text file number. */
	public static String[] languageNames = { "English", "Slovenčina", "Čeština", "Deutsch", "Español", "Français" };
	/** Index of the language in languageNames, 0..5. */
	public static int languageChoice = 0;
	/** Always languageNames[languageChoice]. */
	public static String selectedLanguageName = languageNames[0];

	// ---- match times, per half: minutes 3..45, seconds 0 or 30 ----

	public static int matchTimeMin = 3;
	public static int matchTimeSec = 0;
	public static int cupTimeMin = 3;
	public static int cupTimeSec = 0;

	// ---- difficulty and sound ----

	/** 0 easy, 1 normal, 2 hard. */
	public static int difficultyChoice = 1;
	public static String[] difficultyNames = new String[3];
	public static boolean soundOn = true;

	// ---- formations: player type ids of outfield players 0..9, index 10 is the keeper (type 1) ----

	private static final int[][] formations = {
		{ 2, 3, 5, 6, 12, 13, 15, 16, 23, 25, 1 },
		{ 2, 3, 5, 6, 13, 14, 15, 22, 24, 26, 1 },
		{ 3, 4, 5, 12, 13, 14, 15, 16, 23, 25, 1 },
		{ 2, 3, 4, 5, 6, 13, 14, 15, 23, 25, 1 },
	};
	public static String[] formationNames = { "4-4-2", "4-3-3", "3-5-2", "5-3-2" };
	/**
	 * formationCount is the number of formations. selectFormation needs an index from 0 to
	 * formationCount - 1.
	 */
	public static int formationCount = formations.length;
	/** The formation the player picked. */
	public static int[] formation = formations[0];

	/** Starting line-ups: the home team (side 4), the away team (side 2) and the tutorial teams. */
	public static int[] firstTeam = { 2, 3, 5, 6, 12, 13, 15, 16, 23, 25, 1 };
	public static int[] secondTeam = { 2, 3, 5, 6, 13, 14, 15, 22, 24, 26, 1 };
	public static int[] tutorialTeam = { 2, 3, 5, 6, 12, 13, 15, 16, 23, 25, 1 };

	/** Skill points 0..5 per skill; each point moves a tackle chance by 5 %. */
	public static int[] skills = new int[5];
	/** Above 0, biased targets make sprites run closer to their target (auto aim). */
	public static int aimLevel = 0;
	/** Run speed bonus of the first team (A) and the second team (B); 4 units are 1 px per tick. */
	public static int[] speedOffsetsA = { 0 };
	public static int[] speedOffsetsB = { 0 };

	/** Title of the pause dialog. */
	public static String[] pauseTitles = new String[1];
	public static int pauseTitleIndex = 0;

	private Constants() {
	}

	public static void selectFormation(int i) {
		// This shares the array with the formations table; it does not copy it.
		formation = formations[i];
	}

	/**
	 * Reloads the localized names (countries, difficulty levels, pause title) after the language changed.
	 */
	public static void refreshNames() {
		for (int i = 0; i < countryNames.length; i++) {
			countryNames[i] = MyApplication.texts.get("COUNTRY_" + i);
		}
		for (int i = 0; i < difficultyNames.length; i++) {
			difficultyNames[i] = MyApplication.texts.get("DIFFICULTY_" + i);
		}
		pauseTitles[0] = MyApplication.texts.get("PAUSE");
	}

	// ---- settings ----

	/** Stores language, sound and difficulty. */
	public static void saveOptions() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The version comes first. openRecord rejects a record whose first int differs and
			// reads past it otherwise.
			out.writeInt(RECORD_VERSION);
			out.writeInt(languageChoice);
			out.writeBoolean(soundOn);
			out.writeInt(difficultyChoice);
			out.flush();
			// A failure to store is only printed. The settings in memory stay as they are.
			writeRecord(SETTINGS_STORE, bytes.toByteArray());
		} catch (IOException e) {
			System.out.println("saveOptions: " + e);
		}
	}

	/**
	 * Reads language, sound and difficulty back (times, countries and the cup stay as they are) and
	 * refreshes the localized names once the texts exist.
	 */
	public static void loadConfig() {
		DataInputStream in = openRecord(SETTINGS_STORE);
		if (in != null) {
			try {
				// openRecord has already read the version. The fields follow in the order
				// saveOptions wrote them.
				int language = in.readInt();
				boolean sound = in.readBoolean();
				int difficulty = in.readInt();
				// One value out of range discards all three, so languageNames and difficultyNames
				// are indexed only with values read from a valid record.
				if (language >= 0 && language < languageNames.length && difficulty >= 0 && difficulty < difficultyNames.length) {
					languageChoice = language;
					soundOn = sound;
					difficultyChoice = difficulty;
				}
			} catch (IOException e) {
				System.out.println("loadConfig: " + e);
			}
		}
		// This runs even when no record was read, so selectedLanguageName stays equal to
		// languageNames[languageChoice].
		selectedLanguageName = languageNames[languageChoice];
		// Before the texts are loaded, the names are left as they are.
		if (MyApplication.texts != null) {
			refreshNames();
		}
	}

	// ---- the cup in progress ----

	/** Stores the cup: player, last opponent, cup time and the Tournament. */
	public static void saveProgress() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(RECORD_VERSION);
			out.writeInt(playerCountry);
			out.writeInt(awayTeam);
			out.writeInt(cupTimeMin);
			out.writeInt(cupTimeSec);
			// The tournament appends its own state after the four ints. loadCupState reads it back
			// in the same order.
			MyApplication.tournament.save(out);
			out.flush();
			writeRecord(CUP_STORE, bytes.toByteArray());
		} catch (IOException e) {
			System.out.println("saveProgress: " + e);
		}
	}

	/** Restores what saveProgress stored, into these fields and into the Tournament. */
	public static void loadCupState() {
		DataInputStream in = openRecord(CUP_STORE);
		if (in == null) {
			return;
		}
		try {
			// The fields are read in the order saveProgress wrote them. If an IOException happens
			// partway, the fields already read stay changed.
			playerCountry = in.readInt();
			awayTeam = in.readInt();
			cupTimeMin = in.readInt();
			cupTimeSec = in.readInt();
			// The page is derived, not stored. For example, country 11 gives page 1.
			countryPage = playerCountry >> 3;
			MyApplication.tournament.load(in);
		} catch (IOException e) {
			System.out.println("loadCupState: " + e);
		}
	}

	public static boolean hasSavedCup() {
		// This reads the whole record, version included. A cup stored in another format therefore
		// counts as no saved cup.
		return openRecord(CUP_STORE) != null;
	}

	public static void clearCupState() {
		try {
			// Deleting the whole store removes the cup. The next saveProgress creates the store
			// again.
			RecordStore.deleteRecordStore(CUP_STORE);
		} catch (Exception e) {
			// no cup was stored
		}
	}

	/** A new cup: the skill points of the last cup are dropped. */
	public static void initCup() {
		for (int i = 0; i < skills.length; i++) {
			skills[i] = 0;
		}
	}

	/**
	 * The match reads the chosen countries, times and difficulty straight from these fields, so
	 * there is nothing to copy before a cup or a match starts.
	 */
	public static void startCup() {
	}

	public static void prepareMatch() {
	}

	/** Nothing here lives for one match only; countries, times and the formation carry over. */
	public static void resetMatchState() {
	}

	// ---- RecordStore access ----

	/**
	 * Opens the first record of a store and reads past its version. Returns null when the store is
	 * missing or empty, or the record has another version.
	 */
	static DataInputStream openRecord(String name) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(name, false);
			// An empty store holds no cup or settings. This is treated like a missing store.
			if (store.getNumRecords() == 0) {
				return null;
			}
			byte[] data = store.getRecord(1);
			// Fewer than four bytes cannot hold the version int.
			if (data == null || data.length < 4) {
				return null;
			}
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			if (in.readInt() != RECORD_VERSION) {
				return null;
			}
			// The stream reads a byte array that was already fetched, so it remains usable after
			// finally closes the store.
			return in;
		} catch (Exception e) {
			// Any failure reads as no record. This includes a missing store, because
			// openRecordStore with false does not create one.
			return null;
		} finally {
			closeStore(store);
		}
	}

	static void writeRecord(String name, byte[] data) {
		RecordStore store = null;
		try {
			// true creates the store when it is missing, so the first save works.
			store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e) {
			System.out.println("writeRecord " + name + ": " + e);
		} finally {
			closeStore(store);
		}
	}

	private static void closeStore(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
				// already closed
			}
		}
	}
}
