package com.dalnelin.qalvin;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnelin.qalvin.activities.SetupActivity;

import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: runs SetupActivity for 3 s of looper time and prints its screen (mvn -q test -Dtest=Start). */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Rule public final TestApp app = new TestApp();

	@Test
	public void run()
	{
		// SetupActivity sends System.out to its master log, so the screen goes to the console kept here.
		PrintStream out = System.out;
		SetupActivity a = TestApp.start();
		TestApp.idle(3000);
		out.println("== " + a.getTitle() + " ==");
		ListView list = (ListView)a.findViewById(R.id.list);
		for(int i=0;i<list.getAdapter().getCount();++i){
			View row = TestApp.row(a,i);
			TextView text1 = (TextView)row.findViewById(android.R.id.text1);
			TextView text2 = (TextView)row.findViewById(android.R.id.text2);
			out.println(text1==null? "[" + row.getClass().getSimpleName() + "]" : text1.getText() + (text2.getText().length()>0? "\n    " + text2.getText() : ""));
		}
		AlertDialog dialog = TestApp.dialog();
		if(dialog!=null && dialog.isShowing()){
			out.println("-- " + TestApp.title(dialog) + ": " + TestApp.message(dialog));
		}
	}
}
