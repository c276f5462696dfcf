/*
 * Looks up localized strings by numeric id from a resource chosen by the device locale, and fills
 * placeholders in them. The file opens with a table of two-byte offsets, one per id, each pointing
 * at a length-prefixed UTF string. getText opens the resource once and marks its start, then for
 * each call seeks through the table to the string and resets to the mark. All state is static and
 * the lookup methods are synchronized, so calls take turns on one shared stream.
 */
package com.nokia.mid.appl.sico;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Local {

	/**
	 * Created only to reach getClass for resource loading; the constructor is private.
	 */
	private static Local instance = null;
	/**
	 * Kept open between calls and left at the file start after each successful lookup. Null means
	 * the next call reopens it.
	 */
	private static DataInputStream dataInput = null;

	/**
	 * Each id is the index of its entry in the offset table at the start of the language file.
	 */
	public final static short QTJ_SICO_NAME = 0;
	public final static short QHJ_SICO_INSTRUCTIONS = 1;
	public final static short QTJ_GAME_BACK = 2;
	public final static short QTJ_GAME_CANCEL = 3;
	public final static short QTJ_GAME_EXIT = 4;
	public final static short QTJ_GAME_INSTR = 5;
	public final static short QTJ_GAME_INSTR_HDR = 6;
	public final static short QTJ_GAME_NEXT = 7;
	public final static short QTJ_GAME_OK = 8;
	public final static short QTJ_GAME_SELECT = 9;
	public final static short QTJ_GAME_SEND = 10;
	public final static short QTJ_SICO_ADD = 11;
	public final static short QTJ_SICO_ADD_NAME = 12;
	public final static short QTJ_SICO_AUSTR = 13;
	public final static short QTJ_SICO_AUSTR_M = 14;
	public final static short QTJ_SICO_AUSTRA_W = 15;
	public final static short QTJ_SICO_AUSTRALIAN = 16;
	public final static short QTJ_SICO_AUSTRALIAN_MEN = 17;
	public final static short QTJ_SICO_AUSTRALIAN_WOMEN = 18;
	public final static short QTJ_SICO_BOOKMARK_1 = 19;
	public final static short QTJ_SICO_BOOKMARKS = 20;
	public final static short QTJ_SICO_BOOKMARKS_HDR = 21;
	public final static short QTJ_SICO_BRA = 22;
	public final static short QTJ_SICO_BRAS_HDR = 23;
	public final static short QTJ_SICO_CENTIMETERS = 24;
	public final static short QTJ_SICO_CM = 25;
	public final static short QTJ_SICO_COAT = 26;
	public final static short QTJ_SICO_COATS_HDR = 27;
	public final static short QTJ_SICO_CONVERT = 28;
	public final static short QTJ_SICO_DETAILS = 29;
	public final static short QTJ_SICO_DRESS = 30;
	public final static short QTJ_SICO_DRESSES_HDR = 31;
	public final static short QTJ_SICO_EDIT = 32;
	public final static short QTJ_SICO_ENTER_SIZE = 33;
	public final static short QTJ_SICO_ENTER_SIZE_NUMBER_PART = 34;
	public final static short QTJ_SICO_ERASE = 35;
	public final static short QTJ_SICO_EURO = 36;
	public final static short QTJ_SICO_EURO_M = 37;
	public final static short QTJ_SICO_EURO_W = 38;
	public final static short QTJ_SICO_EUROPEAN = 39;
	public final static short QTJ_SICO_EUROPEAN_MEN = 40;
	public final static short QTJ_SICO_EUROPEAN_WOMEN = 41;
	public final static short QTJ_SICO_FEMALE = 42;
	public final static short QTJ_SICO_FRE = 43;
	public final static short QTJ_SICO_FRENCH = 44;
	public final static short QTJ_SICO_IN = 45;
	public final static short QTJ_SICO_INCHES = 46;
	public final static short QTJ_SICO_INTERNATIONAL = 47;
	public final static short QTJ_SICO_INTL = 48;
	public final static short QTJ_SICO_JAPAN_M = 49;
	public final static short QTJ_SICO_JAPAN_MEN = 50;
	public final static short QTJ_SICO_JAPAN_W = 51;
	public final static short QTJ_SICO_JAPAN_WOMEN = 52;
	public final static short QTJ_SICO_MALE = 53;
	public final static short QTJ_SICO_MESSAGE_FAIL = 54;
	public final static short QTJ_SICO_MESSAGE_SENT = 55;
	public final static short QTJ_SICO_MEX = 56;
	public final static short QTJ_SICO_MEXICO = 57;
	public final static short QTJ_SICO_MY_SIZE = 58;
	public final static short QTJ_SICO_MYSIZE_SAVED = 59;
	public final static short QTJ_SICO_NAME_ADDED = 60;
	public final static short QTJ_SICO_NAME_ERASE = 61;
	public final static short QTJ_SICO_NAME_ERASED = 62;
	public final static short QTJ_SICO_NO_SIZES = 63;
	public final static short QTJ_SICO_OPTIONS_HDR = 64;
	public final static short QTJ_SICO_PHONE_NUMBER = 65;
	public final static short QTJ_SICO_RUS_W = 66;
	public final static short QTJ_SICO_RUSSIAN_WOMEN = 67;
	public final static short QTJ_SICO_SAVE = 68;
	public final static short QTJ_SICO_SAVE_FOR = 69;
	public final static short QTJ_SICO_SAVED = 70;
	public final static short QTJ_SICO_SHIRT = 71;
	public final static short QTJ_SICO_SHIRTS_HDR = 72;
	public final static short QTJ_SICO_SHOE = 73;
	public final static short QTJ_SICO_SHOES_HDR = 74;
	public final static short QTJ_SICO_SIZE_BOOK_FULL = 75;
	public final static short QTJ_SICO_SIZE_NOT_FOUND = 76;
	public final static short QTJ_SICO_SIZEBOOK = 77;
	public final static short QTJ_SICO_SIZEBOOK_HDR = 78;
	public final static short QTJ_SICO_SIZES_HDR = 79;
	public final static short QTJ_SICO_SKIRT = 80;
	public final static short QTJ_SICO_SKIRTS_HDR = 81;
	public final static short QTJ_SICO_SMS_BRA = 82;
	public final static short QTJ_SICO_SMS_COAT = 83;
	public final static short QTJ_SICO_SMS_DRESS = 84;
	public final static short QTJ_SICO_SMS_SHIRT = 85;
	public final static short QTJ_SICO_SMS_SHOE = 86;
	public final static short QTJ_SICO_SMS_SKIRT = 87;
	public final static short QTJ_SICO_SMS_SUIT = 88;
	public final static short QTJ_SICO_SMS_SWEATER = 89;
	public final static short QTJ_SICO_SMS_TEXT = 90;
	public final static short QTJ_SICO_SMS_TROUSER = 91;
	public final static short QTJ_SICO_STORIES = 92;
	public final static short QTJ_SICO_STORIES_HDR = 93;
	public final static short QTJ_SICO_STORY_BRA = 94;
	public final static short QTJ_SICO_STORY_COAT = 95;
	public final static short QTJ_SICO_STORY_DRESS = 96;
	public final static short QTJ_SICO_STORY_SHIRT = 97;
	public final static short QTJ_SICO_STORY_SHOE = 98;
	public final static short QTJ_SICO_STORY_SKIRT = 99;
	public final static short QTJ_SICO_STORY_SUIT = 100;
	public final static short QTJ_SICO_STORY_SWEATER = 101;
	public final static short QTJ_SICO_STORY_TROUSER = 102;
	public final static short QTJ_SICO_STORYN = 103;
	public final static short QTJ_SICO_SUIT = 104;
	public final static short QTJ_SICO_SUITS_HDR = 105;
	public final static short QTJ_SICO_SWEATER = 106;
	public final static short QTJ_SICO_SWEATERS_HDR = 107;
	public final static short QTJ_SICO_TROUSER = 108;
	public final static short QTJ_SICO_TROUSERS_HDR = 109;
	public final static short QTJ_SICO_UK = 110;
	public final static short QTJ_SICO_UK_M = 111;
	public final static short QTJ_SICO_UK_MEN = 112;
	public final static short QTJ_SICO_UK_W = 113;
	public final static short QTJ_SICO_UK_WOMEN = 114;
	public final static short QTJ_SICO_US = 115;
	public final static short QTJ_SICO_US_M = 116;
	public final static short QTJ_SICO_US_MEN = 117;
	public final static short QTJ_SICO_US_W = 118;
	public final static short QTJ_SICO_US_WOMEN = 119;
	public final static short QTJ_SICO_VIEW = 120;
	public final static short QTJ_SICO_YOUR_GENDER = 121;

	/**
	 * Read once at class load. The resource name is "/lang." followed by this value, which becomes
	 * "/lang.null" if the property is absent.
	 */
	public final static String phoneLang = System
			.getProperty("microedition.locale");

	private Local() {
	}

	/**
	 * Replaces every occurrence of findText from left to right. For example, "%U of %U" with "x"
	 * becomes "x of x".
	 */
	public static String replace(String text, String findText,
			String replaceText) {
		int loc = 0;
		for (;;) {
			loc = text.indexOf(findText, loc);
			if (loc < 0)
				return text;

			text = text.substring(0, loc) + replaceText
					+ text.substring(loc + findText.length());
			// Resuming after the inserted text stops a replacement that itself contains findText
			// from being expanded again.
			loc += replaceText.length();
		}
	}

	public static synchronized String getText(int id) {
		return getText(id, null);
	}

	/**
	 * Returns "X" when neither the locale file nor "/lang.xx" exists and "E" on any read error.
	 * Otherwise it returns the string with its placeholders filled.
	 */
	public static synchronized String getText(int id, String[] substitution) {
		String text;
		try {
			if (instance == null)
				instance = new Local();

			if (dataInput == null) {
				InputStream inputStream = instance.getClass()
						.getResourceAsStream("/lang." + phoneLang);
				// Fallback used when no file matches the device locale.
				if (inputStream == null)
					inputStream = instance.getClass().getResourceAsStream(
							"/lang.xx");
				if (inputStream == null)
					return "X";
				dataInput = new DataInputStream(inputStream);
				// Marks the file start so reset can rewind there after each lookup. The readlimit
				// of 512 bounds how far reading may go before the mark may be lost.
				dataInput.mark(512);
			}

			// Seek to entry id; for id 3 this skips 6 bytes.
			dataInput.skipBytes(id * 2);
			// The entry holds the string's absolute offset, but two bytes past the entry have
			// already been read. So an entry of 300 for id 3 leaves 300 - 6 - 2 = 292 bytes to
			// skip.
			int delta = dataInput.readShort() - id * 2 - 2;
			dataInput.skipBytes(delta);
			// readUTF reads a two-byte length and then that many bytes of modified UTF-8.
			text = dataInput.readUTF();
			// Without mark support the stream cannot rewind, so it is closed and reopened on the
			// next call.
			if (!dataInput.markSupported()) {
				dataInput.close();
				dataInput = null;
			} else {
				try {
					dataInput.reset();
				} catch (IOException e) {
					// A failed reset also drops the stream, so the next call starts from a fresh
					// open.
					dataInput.close();
					dataInput = null;
				}
			}

			if (substitution != null) {
				// A single value fills "%U"; several values fill "%0U", "%1U" and so on by
				// position.
				if (substitution.length == 1)
					text = replace(text, "%U", substitution[0]);
				else {
					for (int i = 0; i < substitution.length; i++) {
						text = replace(text, "%" + i + "U", substitution[i]);
					}
				}
			}

			return text;

		} catch (IOException ee) {
			// Dropping the stream makes the next call reopen the resource.
			dataInput = null;
			return "E";
		}
	}
}
