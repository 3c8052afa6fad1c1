/*
 * Shows the session's measurements as editable decimal fields plus five yes/no questions. On
 * confirm it writes them back into the session, saves the patient and opens the results screen.
 * onCreate builds one row per configured Scatto except the calibration one, tags each EditText
 * with its Scatto and keeps it in _editList, and the click handler walks that list to read the
 * values back. Image files listed by the session are deleted while the screen is built. Back
 * navigation is ignored, so the screen is left through the next-step button.
 */
package com.lanvenor.ivs.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanvenor.ivs.Config;
import com.lanvenor.ivs.R;
import com.lanvenor.ivs.models.Paziente;
import com.lanvenor.ivs.models.Scatto;
import com.lanvenor.ivs.models.Session;
import com.lanvenor.ivs.utils.Registry;
import com.lanvenor.ivs.views.ToolbarView;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class SummaryActivity extends AbstractActivity {

	/**
	 * Edit fields in Config.scatti order, each tagged with its Scatto. They are filled in onCreate
	 * and read by the next-step handler.
	 */
	protected ArrayList<EditText> _editList = new ArrayList<EditText>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_summary);
		layoutId = R.id.summary_view;

		ToolbarView toolbar = (ToolbarView) findViewById(R.id.summary_toolbar);
		ImageView help_button = (ImageView) findViewById(R.id.help_button);
		toolbar.setCurrentSection(getClass());

		Session session = Registry.get_session();

		LinearLayout summary_results_container = (LinearLayout) findViewById(R.id.summary_results_container);

		LinearLayout.LayoutParams LLParams;
		for (Scatto scatto : Config.scatti) {
			// Shots named CALIBRA, in any letter case, get no field.
			if (scatto.nome.compareToIgnoreCase("CALIBRA") != 0) {

				LinearLayout LL = new LinearLayout(getApplicationContext());
				LLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				LLParams.setMargins(10, 0, 0, 0);
				LL.setOrientation(LinearLayout.HORIZONTAL);
				LL.setLayoutParams(LLParams);

				TextView label = new TextView(getApplicationContext());
				label.setTextSize(17);
				label.setTextColor(getResources().getColor(R.color.text_grey));
				LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				label.setLayoutParams(labelParams);
				label.setText(scatto.nome);
				// QRS is labelled in ms and every other shot in mm.
				if (scatto.nome.compareToIgnoreCase("QRS") == 0) {
					label.setText(scatto.nome + " [ms]");
				} else {
					label.setText(scatto.nome + " [mm]");
				}
				LL.addView(label);

				EditText value = new EditText(getApplicationContext());
				value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				value.setTextSize(17);
				value.setTextColor(getResources().getColor(R.color.dark_blue));
				value.setBackgroundDrawable(getResources().getDrawable(R.drawable.unselected_button));
				LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				valueParams.setMargins(20, 0, 20, 0);
				value.setLayoutParams(valueParams);
				value.setTag(scatto);
				// Rounds to two decimals before formatting: 12.345 becomes Math.round(1234.5) =
				// 1235, then 12.35. "###.##" drops trailing zeros, so 3.0 shows as "3", and the
				// separator follows the default locale.
				double valueDouble = (double) Math.round(session.getMeasure(scatto) * 100) / 100;
				DecimalFormat formatter = new DecimalFormat("###.##");
				value.setText(formatter.format(valueDouble));
				LL.addView(value);
				summary_results_container.addView(LL);

				View divider = new View(getApplicationContext());
				LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
				divider.setBackgroundColor(getResources().getColor(R.color.text_line));
				dividerParams.setMargins(20, 20, 20, 20);
				divider.setLayoutParams(dividerParams);
				summary_results_container.addView(divider);
				_editList.add(value);
			}
		}


		Button summary_nextStep_btn = (Button) findViewById(R.id.summary_nextStep_btn);

		summary_nextStep_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Session session = Registry.get_session();

				for (EditText e : _editList) {
					Scatto scatto = (Scatto) e.getTag();
					if (scatto != null) {
						String textValue = e.getText().toString();
						// A comma becomes a dot, so "1,5" parses as 1.5 and a locale-formatted
						// value from onCreate reads back.
						textValue = textValue.replace(",", ".");
						// An empty or unreadable field counts as 0, like a wave that was not measured.
						double measure = 0;
						try {
							measure = Double.valueOf(textValue);
						} catch (NumberFormatException e1) {
							e1.printStackTrace();
						}
						session.setMeasure(scatto, measure, false);
						// Also store the value in the matching misura* field of the session
						try {
							// The field name is "misura" plus the shot name, so a shot named QRS
							// writes misuraQRS. A name with no matching double field only prints
							// the stack trace, and the loop goes on.
							Field field = Session.class.getDeclaredField("misura" + scatto.nome);
							field.setDouble(session, measure);
						} catch (NoSuchFieldException e1) {
							e1.printStackTrace();
						} catch (IllegalAccessException e1) {
							e1.printStackTrace();
						}
					}
				}

				RadioGroup summary_question_1 = (RadioGroup) findViewById(R.id.summary_question_1);
				RadioGroup summary_question_2 = (RadioGroup) findViewById(R.id.summary_question_2);
				RadioGroup summary_question_3 = (RadioGroup) findViewById(R.id.summary_question_3);
				RadioGroup summary_question_4 = (RadioGroup) findViewById(R.id.summary_question_4);
				RadioGroup summary_question_5 = (RadioGroup) findViewById(R.id.summary_question_5);

				RadioButton summary_question_1_yes = (RadioButton) findViewById(R.id.summary_question_1_yes);
				RadioButton summary_question_2_yes = (RadioButton) findViewById(R.id.summary_question_2_yes);
				RadioButton summary_question_3_yes = (RadioButton) findViewById(R.id.summary_question_3_yes);
				RadioButton summary_question_4_yes = (RadioButton) findViewById(R.id.summary_question_4_yes);
				RadioButton summary_question_5_yes = (RadioButton) findViewById(R.id.summary_question_5_yes);

				// An unanswered group returns -1 from getCheckedRadioButtonId, so it counts as no.
				if (summary_question_1.getCheckedRadioButtonId() == summary_question_1_yes.getId()) {
					session.question_1 = true;
				} else {
					session.question_1 = false;
				}

				if (summary_question_2.getCheckedRadioButtonId() == summary_question_2_yes.getId()) {
					session.question_2 = true;
				} else {
					session.question_2 = false;
				}

				if (summary_question_3.getCheckedRadioButtonId() == summary_question_3_yes.getId()) {
					session.question_3 = true;
				} else {
					session.question_3 = false;
				}

				if (summary_question_4.getCheckedRadioButtonId() == summary_question_4_yes.getId()) {
					session.question_4 = true;
				} else {
					session.question_4 = false;
				}

				if (summary_question_5.getCheckedRadioButtonId() == summary_question_5_yes.getId()) {
					session.question_5 = true;
				} else {
					session.question_5 = false;
				}

				Paziente p = Registry.get_paziente();
				// The session is attached once (a new patient's form already attached it) and
				// saved before the results screen opens, so the results read it from the Registry.
				if (!p.sessioni.contains(session)) {
					p.sessioni.add(session);
				}
				// mm -> mV of the values just read from the form
				session.fixMeasure();
				p.save();
				Intent i = new Intent(getApplicationContext(), ShowResultsActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(i);

			}
		});

		// Runs once, while the screen is built. Null paths and files that do not exist are
		// skipped.
		for (String imagePath : Registry.get_session().getAllImages()) {
			if (imagePath != null) {
				File f = new File(imagePath);
				if (f.exists()) {
					f.delete();
				}
			}
		}

		help_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbstractActivity.openHelp();
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen
	}
}
