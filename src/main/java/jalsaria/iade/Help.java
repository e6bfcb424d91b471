/*
 * Fills the help layout's text view with the entries of the string array helptext, one per line.
 */
package jalsaria.iade;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Iade Help Activity
 * 
 * Shows the help text.
 */
public class Help extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		TextView T=findViewById(R.id.help);
		String[] s = getResources().getStringArray(R.array.helptext);
		T.setText("");
		for(int i=0;i<s.length;i++) {
			// Every entry, the last included, ends with a newline, so the text ends in a line
			// break.
			T.append(s[i]+"\n");
		}
	}
}
