package jalsaria.iade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Iade Main Activity
 * 
 * Main activity of Iade, displays the search results.
 */
public class Main extends Activity implements Runnable,Handler.Callback {

	ImageButton B;
	EditText ET;

	Handler H;
	Thread RT=null;		// Search thread


	/** State: 
	 * search: what was searched for
	 * Result: full text result
	 * SearchThrough: 
	 * 		0 search in dictionary 
	 * 		1 search in examples
	 * 		2 search in both
	 **/
	String Search="";
	String Result="";
	int SearchThrough=0;
	public int maxresults=400;
	boolean inthes=false;
	int CompleteWords=1;

	int[] words = {R.raw.words1,R.raw.words2,R.raw.words3,R.raw.words4,
			R.raw.words5,R.raw.words6,R.raw.words7,R.raw.words8,
			R.raw.words9,R.raw.words10,R.raw.words11};
	int[] thes={R.raw.thes1,R.raw.thes2,R.raw.thes3,R.raw.thes4,
			R.raw.thes5,R.raw.thes6,R.raw.thes7,R.raw.thes8,
			R.raw.thes9,R.raw.thes10,R.raw.thes11,R.raw.thes12};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Loads SearchThrough and CompleteWords before the dialogs or a search can use them.
		readDefaults();

		TextView T=findViewById(R.id.main);
		ET = findViewById(R.id.edit);

		B = findViewById(R.id.search);

		B.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			} 
		});

		// Restore saved state if necessary
		if(savedInstanceState!=null) {
			// Kept in the state too, so a second recreation saves them again.
			Search=savedInstanceState.getString("search");
			Result=savedInstanceState.getString("result");
			// The saved result is HTML, so it is parsed again just like a fresh result.
			T.setText(Html.fromHtml(Result));
			ET.setText(Search);
		} else {
			String[] s = getResources().getStringArray(R.array.prompt);
			T.setText("");
			for(int i=0;i<s.length;i++) {
				T.append(s[i]+"\n");
			}
		}

		// Search when "Return" is pressed
		H = new Handler(this);
		ET.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					search();
					return true;
				}
				return false;
			}
		});
	}
	
	void search() {
		// Hide keyboard
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(ET.getWindowToken(), 0);

		// Start search thread
		Search = ET.getText().toString();
		Search=translate(Search);
		// Shows the converted text in the field, so the user sees what is actually searched for.
		ET.setText(Search);
		TextView T=findViewById(R.id.main);
		String s[]=getResources().getStringArray(R.array.searching);
		// Indexed by SearchThrough, so the searching array needs an entry for each of 0, 1 and 2.
		T.setText(s[SearchThrough]);
		startSearch();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) { // hook if we change the configuration
		outState.putString("search", Search);
		outState.putString("result", Result);
	}




	/** search in background **/

	private void startSearch() {
		// The old thread is only interrupted, not joined; because searchFor is synchronized the
		// new thread waits for it to finish.
		if (RT !=null) RT.interrupt();     // Kill any old thread
		RT = new Thread(this);   
		RT.start();         // Start search thread
	}

	///
	/// Search Algorithm ---------------------------------------------------------------
	/// 

	public synchronized void searchFor(String s) {
		// Searches are synchronized, so a new thread waits here until an interrupted older one
		// leaves its loops.
		Thread thread = Thread.currentThread();
		int mode=0; // directly
		// mode 1: "...word", search in the part after "="
		// mode 2: "word...", search in the part before "="
		// mode 3: "...word...", not at the start or end of the line

		// Fewer than six dots can't be both a leading and a trailing "...", so they count as "...word".
		if((s.length()>=6)&&(s.startsWith("..."))&&(s.endsWith("..."))) {
			// Strips the leading and trailing "..." so "...haus..." becomes "haus"; s.length() is
			// still the length before the first substring.
			s=s.substring(3).substring(0, s.length()-6);
			mode=3;
		} else if (s.startsWith("...")) {
			s=s.substring(3);
			mode=1;
		} else if (s.endsWith("...")) {
			s=s.substring(0,s.length()-3);
			mode=2;
		} 
		// With complete words on, "haus" becomes " haus ", so it only matches when spaces surround
		// it in a line.
		if(CompleteWords==1) s = " "+s.trim()+" ";

		int count=0;								// count results 


		try {

			Result="";

			if((SearchThrough==0)||(SearchThrough==2)) {		// In small dictionary:

				Result="<h2>"+getResources().getString(R.string.found)+"</h2>";
				inthes=false;

				// Loop over files in dictionary
				for(int i=0;i < words.length &&! Thread.currentThread().isInterrupted();i++) {
					BufferedReader in = new BufferedReader(new InputStreamReader(getResources().openRawResource(words[i]),"utf8"));
					count = checkFile(in, count, mode, thread, s);
					in.close();
				}
			}
			// What about Examples?
			if((SearchThrough==1)||(SearchThrough==2)) {  // From example search for stuff
				Result+="<h2>"+getResources().getString(R.string.examples)+"</h2><p>"; 
				inthes=true;
				// Examples are always searched directly; the "..." markers only narrow the
				// dictionary search.
				mode=0;
				// Loop over files in thesaurus
				for(int i=0;i < thes.length &&! Thread.currentThread().isInterrupted();i++) {
					BufferedReader in = new BufferedReader(new InputStreamReader(getResources().openRawResource(thes[i]),"utf8"));
					count = checkFile(in, count, mode, thread, s);
					in.close();
				}
				Result+="</p>";
			}
			// Did we have to cut off the search?
			if(count>=maxresults) {
				Result+="<p><b>"+getResources().getString(R.string.more)+"</b></p>";
			} 
			if(count==0) {
				Result+="<p><b>"+getResources().getString(R.string.none)+"</b></p>";
			} 
		} catch  (Exception e) {
			Result=e.toString();
		}

	}

	private int checkFile (BufferedReader in, int count, int mode, Thread thread, String s) 
			throws IOException {
		String line="";
		// Stops at the result limit or as soon as the thread is interrupted, even in the middle of
		// a file.
		while( count<maxresults &&!thread.isInterrupted()) {
			line = in.readLine();
			if(line == null) break;
			switch(mode) {
			case 0: if(line.contains(s)) {add(line,s); count++;} break;
			case 1: {int n=line.indexOf('=');
			// n>0 skips lines without "=" and lines that start with it; only the part after "=" is
			// searched.
			if((n>0)&&(line.substring(n+1)).contains(s)) {add(line,s); count++;} }
			break;
			case 2: {int n=line.indexOf('=');
			if((n>0)&&(line.substring(0,n)).contains(s)) {add(line,s); count++;} }
			break;
			case 3: 
			if((line.contains(s)) && (!line.startsWith(s)) && (!line.endsWith(s))) {add(line,s); count++;}
			break;
			default: break;
			}
		}
		return count;
	}



	///
	/// Menu -----------------------------------------------------------------------------
	///

	/* Options menu. */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) { getMenuInflater().inflate(R.menu.main, menu);return super.onCreateOptionsMenu(menu); }

	/* Dialogs. */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		// Dialog ids 0 and 1 match the showDialog calls in onOptionsItemSelected.
		if(id==0) { 				// Choose where to search:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.search));
			String s[]=getResources().getStringArray(R.array.searches);
			builder.setSingleChoiceItems(s, SearchThrough, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					SearchThrough=item;
					saveDefaults();
					dialog.dismiss(); } });
			dialog = builder.create();
		}
		else if(id==1) {           // Options: complete words only?
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.options));
			String s[]=getResources().getStringArray(R.array.options);
			builder.setSingleChoiceItems(s, CompleteWords, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					CompleteWords=item;
					saveDefaults();
					dialog.dismiss(); } });
			dialog = builder.create();
		} 
		return dialog;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		// Help
		case R.id.help:
			Intent intent = new Intent(this, Help.class);
			startActivityForResult(intent, 1);
			break;

			// Options
		case R.id.options:
			showDialog(1); 
			break;

			// Where to search?
		case R.id.searchin:
			showDialog(0); 
			break;
		}
		return true;
	}



	///
	/// Preferences
	///

	/* Defaults: search range and complete words. */
	void saveDefaults()
	{
		SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// These keys must match the ones in readDefaults.
		editor.putInt("search", SearchThrough);
		editor.putInt("completewords",CompleteWords);
		editor.commit();
	}
	void readDefaults() {
		SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
		SearchThrough= settings.getInt("search", SearchThrough);
		CompleteWords=settings.getInt("completewords", CompleteWords);
	}

	/////
	///// Search Thread funcs ------------------------------------------------------------
	/////

	public void run() {		// Run in the search thread.

		// Holds the lock of searchFor until the result is copied, so a newer search can't empty it
		// first; the copy goes with the message, as the UI thread reads it later.
		synchronized(this) {
			searchFor(Search); 

			// An interrupted search posts nothing, so a result from an older search never replaces
			// a newer one.
			if(!Thread.currentThread().isInterrupted()) H.obtainMessage(0, Result).sendToTarget();
		}
	}

	public boolean handleMessage(Message msg) { 	  // Send from search thread and displays result.
		// Create result text:
		TextView T=findViewById(R.id.main);
		// The Handler was created on the UI thread, so this runs there and may touch the view.
		T.setText(Html.fromHtml((String) msg.obj));
		return true;
	}


	public void onStop() 
	{
		// Interrupting stops the search loops and keeps the result from being posted after the
		// activity stops.
		if(RT!=null) RT.interrupt();  // Kill any old thread
		super.onStop();
	}


	///
	/// Translation Helpers --------------------------------------------------------------
	///

	/** Add result to Result.**/

	void add(String result,String s) {	// add to Result string
		// German format
		if(result.contains("\006")) {
			// "\006" followed by a space marks the next letter as a capital: "\006 haus" becomes
			// "Haus".
			for(int i='a';i<='z';i++) 
				result=result.replace("\006 "+((char) i),Character.toUpperCase((char)i)+"");
			result=result.replace("\006 ä", "Ä")
					.replace("\006 ü", "Ü")
					.replace("\006 ö", "Ö");
		}		
		// Formatting
		result=result.replace(" ,", ",")
				.replace(" .", ".")
				.replace(" ;", ";")
				.replace(" ?", "?")
				.replace(" !", "!")
				.replace("( ", "(")
				.replace(" )", ")")
				.replace("[ ", "[")
				.replace(" ]", "]")
				.replace("{ ", "{")
				.replace(" }", "}")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.trim();
		if(!inthes) {
			// Highlight Translation:
			int n=result.indexOf(" = ");
						// n+3 skips the " = " separator, so the translation goes on the next line
						// after the coloured source text.
						if(n >= 0) result="<font color=#806000>"+result.substring(0,n)+"</font><br />"+result.substring(n+3);
		}
		// Highlight Search Word:
		s=s.trim();
		// The search text is already lower case from translate(), so it is matched against a
		// lower-cased copy of the line, in which the tags added above are blanked out; "<" in the
		// text itself is "&lt;" by now.
		char[] c=result.toLowerCase().toCharArray();
		for(int i=0,t=0;i<c.length;i++) { if(c[i]=='<') t=1; if(t==1) { if(c[i]=='>') t=0; c[i]=0; } }
		int n=new String(c).indexOf(s); 
				if(n >= 0) result=result.substring(0,n)+"<b>"+result.substring(n,s.length()+n)+"</b>"+result.substring(s.length()+n);
		if(inthes) {
			Result+=result+"<br />"; } else{
				Result+="<p>"+result+"</p>";
			}
	}
	
	String translate(String s) {
		String s1=s.toLowerCase();
		char[] a = {'ä', 'ü', 'ö', 'ß'};
		char[] b = {'a', 'u', 'o', 's'};
		for(int i=0;i<a.length;i++) {
			// Typed "a,", "u,", "o,", "s," stand for ä, ü, ö, ß: "mu,de" becomes "müde".
			s1=s1.replace(b[i]+",",a[i]+"");
		}
		return s1;
	}

}
