/*
 * Input filter for names that keeps only some of the typed or pasted characters. Mode 0 keeps
 * ASCII letters, digits, spaces and any char above 127, and mode 1 keeps the same set without
 * digits. Any other mode returns null, so the edit is accepted unchanged.
 */
package com.tortatec.perfectvocal;

import android.text.InputFilter;
import android.text.Spanned;

public class FileNameFilter implements InputFilter {
	
	int mode;
	
	public FileNameFilter(int mode) {
		this.mode = mode;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		String filtered = "";
		switch (mode) {
		case 0:
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);
				// For the input "a1/ b", mode 0 yields "a1 b" and mode 1 yields "a b".
				if ((c > '/' && c < ':') || (c > '@' && c < '[') || (c > '`' && c < '{') || (c > 127)
						|| (c == ' ')) {
					filtered += c;
				}
			}
			break;
		case 1:
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);
				if ((c > '@' && c < '[') || (c > '`' && c < '{') || (c > 127)
						|| (c == ' ')) {
					filtered += c;
				}
			}
			break;
		default:
			filtered = null;
		}
		return filtered;
	}

}
