/*
 * Tests the results and image screens. Each results case builds a patient with one session of
 * measurements and answers, registers both, and starts ShowResultsActivity. It then reads the
 * screen back, either as every TextView text in tree order or as criterion rows mapped from label
 * to result in display order. The image case opens ShowImageActivity with an asset name or a file
 * path, lays its view out at 400 by 400 and taps the centre to see which image pixel is reported.
 */
package com.lanvenor.ivs;

import static org.junit.Assert.*;
import static com.lanvenor.ivs.R.string.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.lanvenor.ivs.activities.ShowImageActivity;
import com.lanvenor.ivs.activities.ShowResultsActivity;
import com.lanvenor.ivs.models.Paziente;
import com.lanvenor.ivs.models.Session;
import com.lanvenor.ivs.utils.Registry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ResultsTest extends AppFixture {

    // Patient data, BMI, band notice, criteria rows, identical on reopening; details opens the band's chart.
    @Test
    public void resultsShowPatientCriteriaAndChart() {
        Paziente p = patient("mario", "rossi", "M");
        p.fumatore = true;
        Session s = p.sessioni.get(0);
        s.misuraQRS = 80;
        s.misuraRI = 1.5;
        s.misuraSIII = 1.2;
        Registry.set_paziente(p);
        Registry.set_session(s);
        ShowResultsActivity a = start(ShowResultsActivity.class);
        List<String> shown = texts(a.getWindow().getDecorView(), new ArrayList<>());
        // The BMI comes from weight 70 kg and height 175 cm: 70 / (1.75 × 1.75) = 22.857...,
        // formatted with two decimals in the default locale.
        for (String t : new String[]{"Rossi Mario", "1.01.1960", "70", "175", String.format("%.2f", 70 / (1.75 * 1.75)), str(result_title_qrs_low)})
            assertTrue(t, shown.contains(t));
        // Only fumatore was set to true, so the answers read yes, no, no in the order smoker, past
        // events, therapy.
        assertEquals(Arrays.asList(str(yes), str(no), str(no)), Arrays.asList(text(a, R.id.show_fumatore), text(a, R.id.show_eventi_pregressi), text(a, R.id.show_terapia)));
        Map<String, String> rows = rows(a);
        assertEquals(str(risultato_positivo), rows.get(str(risultato_gubner)));
        assertEquals(str(risultato_positivo), rows.get(str(risultato_lewis)));
        assertEquals(str(risultato_negativo), rows.get(str(risultato_sokolow)));
        // Starting the screen a second time must give the same texts in the same order, so nothing
        // is added twice on reopening.
        assertEquals(shown, texts(start(ShowResultsActivity.class).getWindow().getDecorView(), new ArrayList<>()));
        a.findViewById(R.id.show_results_details).performClick();
        Intent i = nextStarted();
        assertEquals(ShowImageActivity.class.getName(), i.getComponent().getClassName());
        // QRS 80 lies below 90, so details opens the chart of the lowest band.
        assertEquals("sens_spec_inf_90.png", i.getStringExtra("image_asset_name"));
    }

    // Rules: each QRS band (boundaries 90/90.5/120/120.5) lists its criteria, notice and chart; Romhilt-Estes 4 doubtful, 5 positive, 3 negative.
    @Test
    public void qrsBandsAndRomhiltEstes() {
        // Labels expected, in display order, for QRS 90 and also for QRS 120 when question 3 is
        // set and question 4 is clear.
        int[] narrow = {risultato_gubner, risultato_lewis, risultato_perugia_maschi, risultato_perugia_femmine, risultato_perugia2_maschi,
                risultato_perugia2_femmine, risultato_framingham, risultato_sokolow, risultato_romhilt_estes, risultato_cornel_modif,
                risultato_RV6_RV5, risultato_cornel_prodotto, risultato_cornel_voltaggio_maschi, risultato_cornel_voltaggio_femmine};
        // At the boundaries, 90 belongs to the lowest band. 90.5, with SII 1 above the fixed RII
        // 0.5, gives the middle band's own list. 120 keeps the narrow list but shows the middle
        // notice. 120.5 is the highest band.
        band(90, 0, true, true, narrow, result_title_qrs_low, "sens_spec_inf_90.png");
        band(90.5, 1, false, true, new int[]{risultato_romhilt_estes, risultato_lewis, risultato_cornel_modif, risultato_onda_s_in_iii,
                risultato_siii_r_s_max, risultato_s_in_v1_r5_r6}, result_title_qrs_medium, "sens_spec_90_120_SII_magg_RII.png");
        band(120, 0, true, false, narrow, result_title_qrs_medium, "sens_spec_inf_120.png");
        band(120.5, 0, false, false, new int[]{risultato_sokolow, risultato_r_in_avl, risultato_asse_qrs, risultato_s_in_v1_r5_r6,
                risultato_sv2_30, risultato_sv2_sv3, risultato_klein, risultato_klein_2, risultato_aumento_qrs,
                risultato_alterazione_onda_p}, result_title_qrs_high, "sens_spec_sup_120.png");
        // With questions 1, 3 and 4 all set the Romhilt-Estes row reads positive. With question 3
        // alone it reads negative.
        assertEquals(str(risultato_positivo), rows(open(90, 0, true, true, true)).get(str(risultato_romhilt_estes)));
        assertEquals(str(risultato_negativo), rows(open(90, 0, false, true, false)).get(str(risultato_romhilt_estes)));
    }

    /**
     * Question 1 is always clear here. The rows must match the given labels exactly and in order.
     * Romhilt-Estes is checked as doubtful only up to 120, because the highest band's list does
     * not contain it.
     */
    private void band(double qrs, double sii, boolean q3, boolean q4, int[] labels, int notice, String chart) {
        ShowResultsActivity a = open(qrs, sii, false, q3, q4);
        Map<String, String> rows = rows(a);
        List<String> expected = new ArrayList<>();
        for (int id : labels) expected.add(str(id));
        assertEquals(expected, new ArrayList<>(rows.keySet()));
        if (qrs <= 120) assertEquals(str(risultato_dubbio), rows.get(str(risultato_romhilt_estes)));
        assertEquals(str(notice), text(a, R.id.show_results_qrs_notice));
        a.findViewById(R.id.show_results_details).performClick();
        assertEquals(chart, nextStarted().getStringExtra("image_asset_name"));
    }

    /**
     * Builds a fresh female patient on each call. RII is fixed at 0.5, so the sii argument decides
     * whether SII is above RII.
     */
    private ShowResultsActivity open(double qrs, double sii, boolean q1, boolean q3, boolean q4) {
        Paziente p = patient("anna", "bianchi", "F");
        Session s = p.sessioni.get(0);
        s.misuraQRS = qrs;
        s.misuraRII = 0.5;
        s.misuraSII = sii;
        s.question_1 = q1;
        s.question_3 = q3;
        s.question_4 = q4;
        Registry.set_paziente(p);
        Registry.set_session(s);
        return start(ShowResultsActivity.class);
    }

    // An asset or a file is shown fitted to the view (a tap reports its image pixel); a missing file leaves the screen open.
    @Test
    public void imageShowsAssetOrFile() throws Exception {
        // The tap is at the centre of a 400×400 view. The 100×50 file fits at scale min(4, 8) = 4
        // with y offset 100, so the tap maps to (200/4, (200−100)/4) = (50, 25). A missing file
        // leaves scale 1 and no offset, which gives back (200, 200).
        assertArrayEquals(new float[]{32, 24}, tapImage("image_asset_name", "sens_spec_inf_90.png"), 0.01f);
        assertArrayEquals(new float[]{50, 25}, tapImage("image_url", MeasureTest.png(100, 50)), 0.01f);
        assertArrayEquals(new float[]{200, 200}, tapImage("image_url", "/nonexistent.png"), 0.01f);
    }

    private static float[] tapImage(String key, String value) {
        ShowImageActivity a = Robolectric.buildActivity(ShowImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShowImageActivity.class).putExtra(key, value)).setup().get();
        // The screen must stay open after setup, even when the file cannot be read.
        assertFalse(a.isFinishing());
        SubsamplingScaleImageView v = a.findViewById(R.id.show_image_output);
        float[] at = new float[2];
        // Keeps only the source coordinates. If no click is reported, the array stays at zero.
        v.setClickHandler((view, x, y, scale, sx, sy) -> { at[0] = sx; at[1] = sy; });
        // The view is measured and laid out by hand at 400 by 400 so that its size, and with it
        // the fitted scale, is known.
        v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 400, 400);
        MeasureTest.tap(v, 200, 200);
        return at;
    }

    /**
     * Only LinearLayout children count as rows, read as first TextView to second TextView. The
     * LinkedHashMap keeps display order so key lists can be compared, but a repeated label would
     * overwrite the earlier row.
     */
    private static Map<String, String> rows(ShowResultsActivity a) {
        Map<String, String> rows = new LinkedHashMap<>();
        ViewGroup box = a.findViewById(R.id.show_results_container);
        for (int i = 0; i < box.getChildCount(); i++)
            if (box.getChildAt(i) instanceof LinearLayout) {
                LinearLayout row = (LinearLayout) box.getChildAt(i);
                rows.put(((TextView) row.getChildAt(0)).getText().toString(), ((TextView) row.getChildAt(1)).getText().toString());
            }
        return rows;
    }

    /**
     * Pre-order depth-first walk that collects the text of every TextView, including subclasses
     * such as buttons.
     */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static String text(ShowResultsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
