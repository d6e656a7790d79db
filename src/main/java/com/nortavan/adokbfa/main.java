package com.nortavan.adokbfa;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.nortavan.ADokUtilsPlug.ADokUtils;
import com.nortavan.adokbfa.designerscripts.LS_layout1;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.LayoutBuilder;

/**
 * The sample B4A app's main activity: layout1 (the buttons showadvbtn and btncrash, placed by its
 * designer script), ADok initialised with the key the user gives in the "apiKey" extra, an ad on
 * the first button and a crash report on the second. It prints the events it receives.
 */
public class main extends Activity {

	public BA ba;
	public ADokUtils adok = new ADokUtils();
	public Button showadvbtn;
	public Button btncrash;
	public String initializeResult;
	public final List<String> events = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ba = new BA(this, this);
		FrameLayout layout1 = new FrameLayout(this);
		showadvbtn = new Button(this);
		showadvbtn.setText("Show ad");
		btncrash = new Button(this);
		btncrash.setText("Crash");
		layout1.addView(showadvbtn, new FrameLayout.LayoutParams(0, 0));
		layout1.addView(btncrash, new FrameLayout.LayoutParams(0, 0));
		setContentView(layout1);

		LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views = new LinkedHashMap<>();
		views.put("showadvbtn", new LayoutBuilder.ViewWrapperAndAnchor(showadvbtn));
		views.put("btncrash", new LayoutBuilder.ViewWrapperAndAnchor(btncrash));
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		LS_layout1.LS_general(views, metrics.widthPixels, metrics.heightPixels, metrics.density);

		String key = getIntent().getStringExtra("apiKey");
		initializeResult = ADokUtils.Initialize(ba, key == null ? "" : key, "0", true, "def", this);
		System.out.println("ADok Initialize: " + initializeResult);

		showadvbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				adok.ShowAdv(ba, "adv");
			}
		});
		btncrash.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ADokUtils.Crash(ba, new Exception("Crash button pressed"));
				System.out.println("ADok crash reported");
			}
		});
	}

	public void _adv_onvideoviewend(String result) {
		events.add("adv_onvideoviewend " + result);
		System.out.println("ADok event adv_onvideoviewend: " + result);
	}
}
