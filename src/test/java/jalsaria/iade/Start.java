/*
 * Prints Main's startup screen and, when the system property search is set, runs that search and
 * prints the field and the result.
 */
package jalsaria.iade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts Main as Android does and prints the screen; with -Dsearch=WORD it types WORD, presses
 * the search button and prints the field and the result:
 * mvn -q test -Dtest=Start -Dsearch=haus
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test public void start() throws Exception {
		Main m = Robolectric.buildActivity(Main.class).setup().get();
		System.out.println(MainTest.screen(m));
		String s = System.getProperty("search");
		if(s == null) return;
		String r = MainTest.find(m, s);	// types, presses the button, waits for the result
		// The field is printed too because the search may rewrite what was typed.
		System.out.println(m.ET.getText() + "\n\n" + r);
	}
}
