/*
 * Acts as the launcher's start screen: after inflating its layout, it wires two buttons, and each
 * one starts another activity by explicit intent while this screen stays beneath it on the back
 * stack.
 */
package com.garberia.pedometer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The start screen: Enter opens the history hub, About opens the about page.
 */
public class FirstAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the lookups below; otherwise they find no views and
		// setting the listeners fails.
		setContentView(R.layout.first);

		findViewById(R.id.IbtnEnter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(FirstAct.this, HistoryAct.class));
			}
		});

		findViewById(R.id.IbtnAbout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(FirstAct.this, WebAbout.class));
			}
		});
	}
}
