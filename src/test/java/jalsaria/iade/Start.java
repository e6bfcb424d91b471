package jalsaria.iade;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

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
		TextView T = (TextView) m.findViewById(R.id.main);
		System.out.println(T.getText());
		String s = System.getProperty("search");
		if(s == null) return;
		m.ET.setText(s);
		m.B.performClick();
		m.RT.join();		// the search thread
		shadowOf(Looper.getMainLooper()).idle();	// delivers its result
		System.out.println(m.ET.getText() + "\n\n" + T.getText());
	}
}
