/*
 * Builds the results screen for the patient and session held in the Registry. It fills fixed text
 * views with the patient's data and BMI, then picks a set of criteria from the QRS duration and
 * appends one row per criterion. Each row is made by addResult, which adds a label, a positive or
 * negative value and a divider to show_results_container, and returns the value view so the caller
 * can restyle it. The container field must be found before the first addResult call. The details
 * button maps the same QRS bands to an image asset name and opens ShowImageActivity with it.
 */
package com.lanvenor.ivs.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvenor.ivs.R;
import com.lanvenor.ivs.models.Paziente;
import com.lanvenor.ivs.models.Session;
import com.lanvenor.ivs.utils.Registry;
import com.lanvenor.ivs.views.ToolbarView;

public class ShowResultsActivity extends AbstractActivity {

	/**
	 * Parent of every result row. It is found in onCreate before the criteria run, because
	 * addResult appends to it.
	 */
	protected LinearLayout show_results_container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_show_results);

		ToolbarView toolbar = (ToolbarView) findViewById(R.id.show_results_toolbar);

		Button show_results_details = (Button) findViewById(R.id.show_results_details);
		TextView show_results_name = (TextView) findViewById(R.id.show_results_name);
		TextView show_results_bmi = (TextView) findViewById(R.id.show_results_bmi);
		TextView show_results_qrs_notice = (TextView) findViewById(R.id.show_results_qrs_notice);
		TextView show_data_nascita = (TextView) findViewById(R.id.show_data_nascita);
		TextView show_eventi_pregressi = (TextView) findViewById(R.id.show_eventi_pregressi);
		TextView show_fumatore = (TextView) findViewById(R.id.show_fumatore);
		TextView show_terapia = (TextView) findViewById(R.id.show_terapia);
		TextView show_results_altezza = (TextView) findViewById(R.id.show_results_altezza);
		TextView show_results_peso = (TextView) findViewById(R.id.show_results_peso);

		ImageView help_button = (ImageView) findViewById(R.id.help_button);

		show_results_container = (LinearLayout) findViewById(R.id.show_results_container);

		toolbar.setCurrentSection(getClass());
		// Both objects come from the Registry, not from the Intent. SummaryActivity fills this
		// same session in place before it starts this screen.
		Session s = Registry.get_session();
		Paziente p = Registry.get_paziente();

		show_data_nascita.setText(p.dataNascita);

		if (p.eventiPregressi) {
			show_eventi_pregressi.setText(getResources().getString(R.string.yes));
		} else {
			show_eventi_pregressi.setText(getResources().getString(R.string.no));
		}

		if (p.fumatore) {
			show_fumatore.setText(getResources().getString(R.string.yes));
		} else {
			show_fumatore.setText(getResources().getString(R.string.no));
		}

		if (p.inTerapiaFarmacologica) {
			show_terapia.setText(getResources().getString(R.string.yes));
		} else {
			show_terapia.setText(getResources().getString(R.string.no));
		}

		show_results_peso.setText(String.valueOf(p.peso));
		show_results_altezza.setText(String.valueOf(p.altezza));
		show_results_name.setText(p.toString());
		// Weight divided by height squared, with height turned from centimetres to metres: peso 70
		// and altezza 175 give 70 / (1.75 * 1.75) ≈ 22.86. The value is reused by the modified
		// Cornell rows.
		double BMI = (p.peso / ((p.altezza / 100.0) * (p.altezza / 100.0)));
		// String.format uses the default locale, so the decimal separator may be a comma.
		show_results_bmi.setText(String.format("%.2f", BMI));
		// QRS bands are up to 90, above 90 up to 120, and above 120. The same bands choose the criteria
		// branch below and the image opened by the details button.
		if (s.misuraQRS <= 90) {
			show_results_qrs_notice.setText(getResources().getString(R.string.result_title_qrs_low));
		} else if (s.misuraQRS > 90 && s.misuraQRS <= 120) {
			show_results_qrs_notice.setText(getResources().getString(R.string.result_title_qrs_medium));
		} else {
			show_results_qrs_notice.setText(getResources().getString(R.string.result_title_qrs_high));
		}




		// Above 120 ms only the wide-QRS list runs. Otherwise the code splits at 90, and between
		// 90 and 120 it splits again on whether SII exceeds RII.
		if (s.misuraQRS > 120) {
			// SV1 plus the larger of RV5 and RV6: SV1 1.5 with RV5 2.0 and RV6 2.2 gives 3.7,
			// which passes the 3.5 limit.
			addResult(R.string.risultato_sokolow, ((s.misuraSV1 + (s.misuraRV6 > s.misuraRV5 ? s.misuraRV6 : s.misuraRV5)) >= 3.5));
			addResult(R.string.risultato_r_in_avl, s.misuraRaVL >= 1.1);
			addResult(R.string.risultato_asse_qrs, s.misuraRII < s.misuraSII);
			// The same sum as the row above plus the larger of SV5 and SV6. The limit is 4 here,
			// against 2.5 in the 90–120 branch.
			addResult(R.string.risultato_s_in_v1_r5_r6, (s.misuraSV1 + (s.misuraRV6 > s.misuraRV5 ? s.misuraRV6 : s.misuraRV5) + (s.misuraSV6 > s.misuraSV5 ? s.misuraSV6 : s.misuraSV5)) >= 4);
			addResult(R.string.risultato_sv2_30, s.misuraSV2 > 3);
			// This needs SV2 over 3 as well, so it can be positive only when the previous row is.
			addResult(R.string.risultato_sv2_sv3, s.misuraSV2 > 3 && s.misuraSV3 > 2.5);
			addResult(R.string.risultato_klein, s.misuraSV2 + s.misuraRV6 > 3.5);
			addResult(R.string.risultato_klein_2, s.misuraSV2 + s.misuraRV6 > 4.5);
			// This tests the raw duration in ms, not a voltage.
			addResult(R.string.risultato_aumento_qrs, s.misuraQRS > 155);
			// This shows the question_3 answer from the summary form as it stands.
			addResult(R.string.risultato_alterazione_onda_p, s.question_3);
		} else {
			if (s.misuraQRS > 90) {
				// Equal SII and RII fall into the else branch, which gets the same list as the
				// up-to-90 band.
				if (s.misuraSII > s.misuraRII) {
					// Romhilt-Estes points: 3 for a lead over its limit, 3 for question_3, 1 for
					// question_1 without question_2, 3 for question_5 with question_2, 2 for RII
					// below SII, 1 for QRS over 90 and 1 for question_4. The other two branches
					// repeat this scoring, so a change must be made in each.
					int romhilt = 0;
					// The limit is 2 for leads I, II and aVL and 3 for V1, V2, V5 and V6. Any
					// single lead over its limit earns the 3 points once.
					if (s.misuraRI > 2 || s.misuraSI > 2 || s.misuraRII > 2 || s.misuraSII > 2 || s.misuraRaVL > 2 || s.misuraSaVL > 2 || s.misuraSV1 > 3 || s.misuraSV2 > 3 || s.misuraRV5 > 3 || s.misuraRV6 > 3) {
						romhilt += 3;
					}
					if (s.question_3) {
						romhilt += 3;
					}
					if (s.question_1 && !s.question_2) {
						romhilt += 1;
					}
					if (s.question_5 && s.question_2) {
						romhilt += 3;
					}
					if (s.misuraRII < s.misuraSII) {
						romhilt += 2;
					}
					if (s.misuraQRS > 90) {
						romhilt += 1;
					}
					if (s.question_4) {
						romhilt += 1;
					}

					// A score above 4 is positive, and exactly 4 replaces the value's text and
					// colour with the doubtful ones. In this branch RII < SII and QRS > 90 both
					// hold, so the score starts at 3, and question_4 alone makes it 4, shown as
					// doubtful.
					TextView romhiltText = addResult(R.string.risultato_romhilt_estes, romhilt > 4);
					if (romhilt == 4) {
						romhiltText.setTextColor(getResources().getColor(R.color.colore_indeciso));
						romhiltText.setText(getResources().getString(R.string.risultato_dubbio));
					}

					// (RI + SIII) − (SI + RIII) must reach 1.7.
					addResult(R.string.risultato_lewis, s.misuraRI + s.misuraSIII - s.misuraSI - s.misuraRIII >= 1.7);

					// Java evaluates SV3 * 10 / 2 * BMI left to right, so the sum is RaVL×10 +
					// ((SV3×10)/2)×BMI. RaVL 1.0, SV3 1.5 and BMI 25 give 10 + 187.5 = 197.5,
					// which is below 420.
					addResult(R.string.risultato_cornel_modif, s.misuraRaVL * 10 + s.misuraSV3 * 10 / 2 * BMI > 420.0);
					addResult(R.string.risultato_onda_s_in_iii, s.misuraSIII > 1.5);
					// SIII plus the larger S of V1 and V2 plus the larger R of V5 and V6 must
					// exceed 3.
					addResult(R.string.risultato_siii_r_s_max, s.misuraSIII + (s.misuraSV2 > s.misuraSV1 ? s.misuraSV2 : s.misuraSV1) + (s.misuraRV6 > s.misuraRV5 ? s.misuraRV6 : s.misuraRV5) > 3);
					addResult(R.string.risultato_s_in_v1_r5_r6, (s.misuraSV1 + (s.misuraRV6 > s.misuraRV5 ? s.misuraRV6 : s.misuraRV5) + (s.misuraSV6 > s.misuraSV5 ? s.misuraSV6 : s.misuraSV5)) >= 2.5);

				} else {
					// RI + SIII must reach 2.5.
					addResult(R.string.risultato_gubner, s.misuraRI + s.misuraSIII >= 2.5);

					addResult(R.string.risultato_lewis, s.misuraRI + s.misuraSIII - s.misuraSI - s.misuraRIII >= 1.7);

					// Here SII does not exceed RII, so the 2 points for RII below SII cannot be
					// added.
					int romhilt = 0;
					if (s.misuraRI > 2 || s.misuraSI > 2 || s.misuraRII > 2 || s.misuraSII > 2 || s.misuraRaVL > 2 || s.misuraSaVL > 2 || s.misuraSV1 > 3 || s.misuraSV2 > 3 || s.misuraRV5 > 3 || s.misuraRV6 > 3) {
						romhilt += 3;
					}
					if (s.question_3) {
						romhilt += 3;
					}
					if (s.question_1 && !s.question_2) {
						romhilt += 1;
					}
					if (s.question_5 && s.question_2) {
						romhilt += 3;
					}
					if (s.misuraRII < s.misuraSII) {
						romhilt += 2;
					}
					if (s.misuraQRS > 90) {
						romhilt += 1;
					}
					if (s.question_4) {
						romhilt += 1;
					}

					// The Perugia rows need question_5, a score of at least 5, and SV3 + RaVL over
					// 2.4 or 2. The two rows after them drop the score condition. Both limits are
					// shown side by side.
					addResult(R.string.risultato_perugia_maschi, (romhilt >= 5 && s.question_5) && s.misuraSV3 + s.misuraRaVL > 2.4);
					addResult(R.string.risultato_perugia_femmine, (romhilt >= 5 && s.question_5) && s.misuraSV3 + s.misuraRaVL > 2);
					addResult(R.string.risultato_perugia2_maschi, s.question_5 && s.misuraSV3 + s.misuraRaVL > 2.4);
					addResult(R.string.risultato_perugia2_femmine, s.question_5 && s.misuraSV3 + s.misuraRaVL > 2);
					// Besides question_5, any one of five voltage tests is enough: RaVL, RI+SIII,
					// the larger S of V1/V2 plus the larger R of V5/V6, or either of those alone.
					addResult(R.string.risultato_framingham, s.question_5 && (s.misuraRaVL > 1.1 || s.misuraRI + s.misuraSIII >= 2.5 || Math.max(s.misuraSV1, s.misuraSV2) + Math.max(s.misuraRV5, s.misuraRV6) >= 3.5 || Math.max(s.misuraSV1, s.misuraSV2) >= 2.5 || Math.max(s.misuraRV5, s.misuraRV6) >= 2.5));
					addResult(R.string.risultato_sokolow, s.misuraSV1 + Math.max(s.misuraRV5, s.misuraRV6) >= 3.5);

					TextView romhiltText = addResult(R.string.risultato_romhilt_estes, romhilt > 4);
					if (romhilt == 4) {
						romhiltText.setTextColor(getResources().getColor(R.color.colore_indeciso));
						romhiltText.setText(getResources().getString(R.string.risultato_dubbio));
					}

					addResult(R.string.risultato_cornel_modif, s.misuraRaVL * 10 + s.misuraSV3 * 10 / 2 * BMI > 420.0);
					addResult(R.string.risultato_RV6_RV5, s.misuraRV6 / s.misuraRV5 > 1);
					// The same SV3 + RaVL sum feeds the product row and both voltage rows.
					double voltaggioCornel = s.misuraSV3 + s.misuraRaVL;
					// The voltage is scaled by 10 before it is multiplied by the QRS duration:
					// voltage 2.0 and QRS 100 give 20 × 100 = 2000, which is below 2440.
					addResult(R.string.risultato_cornel_prodotto, (voltaggioCornel*10) * s.misuraQRS > 2440);
					addResult(R.string.risultato_cornel_voltaggio_maschi, voltaggioCornel > 2.8);
					addResult(R.string.risultato_cornel_voltaggio_femmine, voltaggioCornel > 2);
				}


			} else {
				// Up to 90 ms this is the same list, in the same order, as the 90–120 branch where
				// SII does not exceed RII.
				addResult(R.string.risultato_gubner, s.misuraRI + s.misuraSIII >= 2.5);

				addResult(R.string.risultato_lewis, s.misuraRI + s.misuraSIII - s.misuraSI - s.misuraRIII >= 1.7);

				int romhilt = 0;
				if (s.misuraRI > 2 || s.misuraSI > 2 || s.misuraRII > 2 || s.misuraSII > 2 || s.misuraRaVL > 2 || s.misuraSaVL > 2 || s.misuraSV1 > 3 || s.misuraSV2 > 3 || s.misuraRV5 > 3 || s.misuraRV6 > 3) {
					romhilt += 3;
				}
				if (s.question_3) {
					romhilt += 3;
				}
				if (s.question_1 && !s.question_2) {
					romhilt += 1;
				}
				if (s.question_5 && s.question_2) {
					romhilt += 3;
				}
				if (s.misuraRII < s.misuraSII) {
					romhilt += 2;
				}
				if (s.misuraQRS > 90) {
					romhilt += 1;
				}
				if (s.question_4) {
					romhilt += 1;
				}

				addResult(R.string.risultato_perugia_maschi, (romhilt >= 5 && s.question_5) && s.misuraSV3 + s.misuraRaVL > 2.4);
				addResult(R.string.risultato_perugia_femmine, (romhilt >= 5 && s.question_5) && s.misuraSV3 + s.misuraRaVL > 2);
				addResult(R.string.risultato_perugia2_maschi, s.question_5 && s.misuraSV3 + s.misuraRaVL > 2.4);
				addResult(R.string.risultato_perugia2_femmine, s.question_5 && s.misuraSV3 + s.misuraRaVL > 2);
				addResult(R.string.risultato_framingham, s.question_5 && (s.misuraRaVL > 1.1 || s.misuraRI + s.misuraSIII >= 2.5 || Math.max(s.misuraSV1, s.misuraSV2) + Math.max(s.misuraRV5, s.misuraRV6) >= 3.5 || Math.max(s.misuraSV1, s.misuraSV2) >= 2.5 || Math.max(s.misuraRV5, s.misuraRV6) >= 2.5));
				addResult(R.string.risultato_sokolow, s.misuraSV1 + Math.max(s.misuraRV5, s.misuraRV6) >= 3.5);

				TextView romhiltText = addResult(R.string.risultato_romhilt_estes, romhilt > 4);
				if (romhilt == 4) {
					romhiltText.setTextColor(getResources().getColor(R.color.colore_indeciso));
					romhiltText.setText(getResources().getString(R.string.risultato_dubbio));
				}

				addResult(R.string.risultato_cornel_modif, s.misuraRaVL * 10 + s.misuraSV3 * 10 / 2 * BMI > 420.0);
				addResult(R.string.risultato_RV6_RV5, s.misuraRV6 / s.misuraRV5 > 1);
				double voltaggioCornel = s.misuraSV3 + s.misuraRaVL;
				// With QRS at most 90 here, voltage 2.8 gives 28 × 90 = 2520, which is over 2440.
				addResult(R.string.risultato_cornel_prodotto, (voltaggioCornel*10) * s.misuraQRS > 2440);
				addResult(R.string.risultato_cornel_voltaggio_maschi, voltaggioCornel > 2.8);
				addResult(R.string.risultato_cornel_voltaggio_femmine, voltaggioCornel > 2);
			}

		}

		show_results_details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The session is read from the Registry again when the button is clicked.
				Session s = Registry.get_session();
				String image;

				// The bands match the notice text. In the 90–120 band the image depends on the
				// same SII versus RII test as the criteria.
				if (s.misuraQRS <= 90) {
					image = "sens_spec_inf_90.png";
				} else if (s.misuraQRS > 90 && s.misuraQRS <= 120) {
					if (s.misuraSII > s.misuraRII) {
						image = "sens_spec_90_120_SII_magg_RII.png";
					} else {
						image = "sens_spec_inf_120.png";
					}
				} else {
					image = "sens_spec_sup_120.png";
				}

				Intent i = new Intent(getApplicationContext(), ShowImageActivity.class);
				// The start goes through the application context rather than this activity, which
				// Android allows only with FLAG_ACTIVITY_NEW_TASK.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// ShowImageActivity receives only the asset name, under the "image_asset_name"
				// key.
				i.putExtra("image_asset_name", image);
				getApplicationContext().startActivity(i);

			}
		});

		help_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbstractActivity.openHelp();
			}
		});

	}

	/**
	 * Adds one horizontal row, with the label string and a positive or negative value in its
	 * colour, then a 1-pixel divider; rows appear in call order. Returns the value TextView so a
	 * caller can overwrite its text and colour after the fact, as the Romhilt rows do for a score
	 * of 4.
	 */
	private TextView addResult(int labelId, boolean isPositive) {

		String positivo = getResources().getString(R.string.risultato_positivo);
		String negativo = getResources().getString(R.string.risultato_negativo);

		int colore_positivo = getResources().getColor(R.color.colore_positivo);
		int colore_negativo = getResources().getColor(R.color.colore_negativo);
		int colore_label = getResources().getColor(R.color.text_grey);


		LinearLayout LL = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams LLParams;
		LLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixels, so spacing is not scaled for screen density.
		LLParams.setMargins(0, 10, 0, 10);
		LL.setOrientation(LinearLayout.HORIZONTAL);
		LL.setLayoutParams(LLParams);

		TextView label = new TextView(getApplicationContext());
		label.setTextSize(17);
		label.setTextColor(colore_label);
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		label.setLayoutParams(labelParams);
		label.setText(getResources().getString(labelId));
		LL.addView(label);

		TextView valore = new TextView(getApplicationContext());
		valore.setTextSize(17);
		if (isPositive) {
			valore.setTextColor(colore_positivo);
			valore.setText(positivo);
		} else {
			valore.setTextColor(colore_negativo);
			valore.setText(negativo);
		}
		LinearLayout.LayoutParams labelParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		labelParams2.setMargins(10, 0, 0, 0);
		valore.setLayoutParams(labelParams2);
		LL.addView(valore);
		show_results_container.addView(LL);

		View divider = new View(getApplicationContext());
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
		divider.setBackgroundColor(getResources().getColor(R.color.text_line));
		dividerParams.setMargins(0, 10, 0, 10);
		divider.setLayoutParams(dividerParams);

		show_results_container.addView(divider);
		return valore;
	}



}
