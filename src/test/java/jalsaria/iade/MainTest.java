/*
 * Robolectric tests that start Main, type into its field ET, start a search and read back the
 * TextView main, both as plain text and as its bold spans. Searches run on the thread RT, so every
 * check goes through done before it reads the screen. Options chosen through menu dialogs are then
 * checked on a new activity from start(), so these tests need the settings to outlast the
 * activity. Expected words come from the app's own dictionary and example resources.
 */
package jalsaria.iade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives Main as a user does: typing, the search button, Enter, the menu and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * setupActivity runs the activity through create, start and resume, so the startup screen is
	 * already shown.
	 */
	static Main start() { return Robolectric.setupActivity(Main.class); }

	static String screen(Main m) { return ((TextView) m.findViewById(R.id.main)).getText().toString(); }

	/** The bold parts of the screen: headings and hits, each followed by "|". */
	static String bold(Main m) {
		Spanned t = (Spanned) ((TextView) m.findViewById(R.id.main)).getText();
		String b = "";
		// Only spans whose style is exactly BOLD count; a heading Dictionary and a hit groß give
		// Dictionary|groß|.
		for (StyleSpan x : t.getSpans(0, t.length(), StyleSpan.class))
			if (x.getStyle() == Typeface.BOLD) b += t.subSequence(t.getSpanStart(x), t.getSpanEnd(x)) + "|";
		return b;
	}

	/** Waits for the search thread, then lets the main looper deliver its result. */
	static String done(Main m) throws Exception {
		// Joining first makes sure the thread has posted its result before the looper is drained;
		// otherwise the old screen could be read.
		m.RT.join();
		shadowOf(Looper.getMainLooper()).idle();
		return screen(m);
	}

	static String find(Main m, String s) throws Exception {
		m.ET.setText(s);
		m.B.performClick();
		return done(m);
	}

	/** Chooses item i in the dialog that the menu item opens. */
	static void choose(Main m, int item, int i) {
		// The menu item opens a list dialog, and the latest alert dialog is taken to be that one.
		shadowOf(m).clickMenuItem(item);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
	}

	@Test public void showsPrompt() {
		Main m = start();
		assertTrue(screen(m).contains(m.getResources().getStringArray(R.array.prompt)[0]));
	}

	@Test public void buttonSearchConvertsAndHighlights() throws Exception {
		Main m = start();
		String s = find(m, "Gros,");
		// The field itself is rewritten: Gros, becomes groß, the same comma rule as the help's
		// mu,de example.
		assertEquals("groß", m.ET.getText().toString());
		assertTrue(s, s.startsWith("Dictionary") && s.contains("groß\nbig, tall"));
		assertEquals("Dictionary|groß|", bold(m));
	}

	@Test public void enterSearchesAndCapitalises() throws Exception {
		Main m = start();
		m.ET.setText("HAUS");
		// Enter in the field starts a search just as the button does, and the field is lowered to
		// haus.
		m.ET.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		String s = done(m);
		assertEquals("haus", m.ET.getText().toString());
		assertTrue(s, s.contains("das Haus\nthe house") && s.contains("Wo ist das Haus?"));
		// Haus is bold twice, once as the dictionary hit and once inside the example sentence.
		assertEquals("Dictionary|Haus|Haus|", bold(m));
	}

	@Test public void dotsChooseThePartOfTheLine() throws Exception {
		Main m = start();
		// Dots say where the match may lie: nach... finds the headword (after, to), ...nach...
		// finds only the sentence, and ...nach finds no line at all.
		String s = find(m, "nach...");
		assertTrue(s, s.contains("after, to") && s.contains("nach Hause\nhome") && s.contains("Ich gehe"));
		s = find(m, "...nach...");
		assertTrue(s, s.contains("Ich gehe") && !s.contains("after"));
		s = find(m, "...home");
		assertTrue(s, s.contains("zu Hause\nat home") && s.contains("Ich gehe"));
		assertTrue(find(m, "...nach").contains("Nothing found."));
		assertTrue(find(m, "...").contains("Nothing found."));
	}

	@Test public void completeWordsOffIsKeptAndFindsParts() throws Exception {
		Main m = start();
		assertFalse(find(m, "haus").contains("Rathaus"));
		// Item 0 turns off whole-word matching, so haus then also matches inside Rathaus and
		// Hausaufgabe.
		choose(m, R.id.options, 0);
		String s = find(start(), "haus");
		assertTrue(s, s.contains("Rathaus") && s.contains("Hausaufgabe"));
	}

	@Test public void searchInExamplesAndBothIsKept() throws Exception {
		Main m = start();
		// Item 1 limits the search to examples, and item 2 searches the dictionary and the
		// examples.
		choose(m, R.id.searchin, 1);
		String s = find(m, "haus");
		assertTrue(s, s.startsWith("Examples") && s.contains("Das Haus ist groß. = The house is big.") && !s.contains("Dictionary"));
		choose(m, R.id.searchin, 2);
		s = find(start(), "...hause");
		assertTrue(s, s.startsWith("Dictionary") && s.contains("Examples") && s.contains("Zu Hause ist es warm (sehr)."));
	}

	@Test public void cutsOffAtMaxresults() throws Exception {
		Main m = start();
		m.maxresults = 2;
		String s = find(m, "das");
		// With maxresults 2 the screen splits at blank lines into exactly four blocks and ends
		// with the cut-off notice.
		assertTrue(s, s.contains("More results were cut off.") && s.split("\n\n").length == 4);
	}

	@Test public void recreateTwiceKeepsResultAndField() throws Exception {
		ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
		find(c.get(), "alt");
		// Recreating twice checks that the restored state is saved again, not only restored once.
		Main m = c.recreate().recreate().get();
		assertEquals("alt", m.ET.getText().toString());
		assertTrue(screen(m).contains("alt\nold"));
	}

	@Test public void helpShowsHelpText() {
		Main m = start();
		shadowOf(m).clickMenuItem(R.id.help);
		// The started intent is only recorded, so Help is built from it by hand on the next line.
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(Help.class.getName(), i.getComponent().getClassName());
		Help h = Robolectric.buildActivity(Help.class, i).setup().get();
		String s = ((TextView) h.findViewById(R.id.help)).getText().toString();
		assertTrue(s, s.contains("mu,de finds müde."));
	}
}
