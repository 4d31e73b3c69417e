package com.tortatec.perfectvocal;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the tests: a fresh app state, WAV files, the main screen and its dialogs. */
class TestSupport {
	/** Clears what a previous test left in AppUI's static state; the Application itself is new. */
	static void resetApp() {
		AppUI.fileAdapter = null;
		AppUI.nextNameNumber = 1;
		AppUI.sharedSelections = null;
		AppUI.mainActivity = null;
		AppUI.pendingRefresh = false;
		AppUI.dialogType = -1;
	}

	/** Writes a 16-bit mono 44.1 kHz WAV file holding a sine tone (silence for hz 0). */
	static File writeWav(File file, double hz, int samples) throws IOException {
		file.getParentFile().mkdirs();
		ByteBuffer b = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(44100).putInt(88200).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(2 * samples);
		for (int i = 0; i < samples; i++) b.putShort((short) (12000 * Math.sin(2 * Math.PI * hz * i / 44100)));
		FileOutputStream out = new FileOutputStream(file);
		out.write(b.array());
		out.close();
		return file;
	}

	static MainActivity startMain() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return c.get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The labels of the rows the main list shows, top to bottom. */
	static String rows() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < AppUI.fileAdapter.getCount(); i++) s.append(i > 0 ? "," : "").append(AppUI.fileAdapter.getItem(i).label);
		return s.toString();
	}

	/** What the main screen shows: the rows or the empty-list text, and the open dialog. */
	static String mainScreen() {
		String shown = AppUI.noFilesText.getVisibility() == View.VISIBLE ? "[" + AppUI.noFilesText.getText() + "]" : rows();
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) shown += " | dialog: " + dialogText(d);
		return shown;
	}

	static String dialogText(Dialog d) {
		CharSequence title = shadowOf(d).getTitle();
		String text = title == null ? "" : title.toString();
		if (d instanceof AlertDialog) {
			TextView message = (TextView) d.findViewById(android.R.id.message);
			if (message != null && message.getText().length() > 0) text += ": " + message.getText();
		}
		return text;
	}

	/** Starts the Application again, as when the app's process is started anew. */
	static void restartApp() {
		AppUI.appInstance.onCreate();
		resetApp();
	}
}
