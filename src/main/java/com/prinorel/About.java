/*
 * Shows the about page and reports its resume and pause to StatService. Its only control, the menu
 * button, asks another screen to open the side menu.
 */
package com.prinorel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.mobstat.StatService;

public class About extends Activity implements View.OnClickListener {

	Button menuButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_about);

		menuButton = (Button)findViewById(R.id.buttonmenu);
		menuButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// This screen has no menu of its own; the screen that registered for the "menulist" action
		// opens it.
		sendBroadcast(new Intent("menulist"));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		StatService.onPause(this);
	}
}
