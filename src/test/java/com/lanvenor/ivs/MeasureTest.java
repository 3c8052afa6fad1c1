/*
 * Covers RulerActivity's calibration and measuring, SummaryActivity's editing and storing, and
 * Session's measure scaling and photo paths. png() writes a blank PNG of a chosen size into the
 * app's files dir. layout400() gives the ruler image a 400 x 400 px view. tap() and two() build
 * touch events. A measure is the distance between the two taps of a pair, turned into millimetres
 * by the calibration pair made on the first photo.
 */
package com.lanvenor.ivs;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvenor.ivs.activities.RulerActivity;
import com.lanvenor.ivs.activities.SaveProfileActivity;
import com.lanvenor.ivs.activities.ShowResultsActivity;
import com.lanvenor.ivs.activities.SummaryActivity;
import com.lanvenor.ivs.models.Paziente;
import com.lanvenor.ivs.models.Scatto;
import com.lanvenor.ivs.models.Session;
import com.lanvenor.ivs.utils.Registry;
import com.lanvenor.ivs.utils.Storage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public class MeasureTest extends AppFixture {

    // Calibration on lead I, each shot measured on its lead's photo, shown and stored; then summary (or profile without patient).
    @Test
    public void rulerCalibratesMeasuresEachShotThenSummary() throws Exception {
        // With a current patient, the final next opens the summary; with none, it opens the
        // profile form.
        assertEquals(SummaryActivity.class.getName(), measureAll(patient("mario", "rossi", "M")));
        assertEquals(SaveProfileActivity.class.getName(), measureAll(null));
    }

    private String measureAll(Paziente p) throws Exception {
        Session s = new Session();
        // The photo for phase i is 100 + 20 i px wide and 100 px high, so each lead is drawn at
        // its own scale, for example 4 view px per image px for the 100 px photo.
        for (int i = 0; i < Config.fasi.size(); i++) s.setPathForFase(Config.fasi.get(i), png(100 + 20 * i, 100));
        Registry.set_session(s);
        Registry.set_paziente(p);
        RulerActivity a = start(RulerActivity.class);
        View v = a.findViewById(R.id.ruler_image), marker = a.findViewById(R.id.ruler_first_click);
        TextView label = a.findViewById(R.id.ruler_currentSecion);
        layout400(v);
        // Calibration: two taps 50 view px apart on the 100 px photo cover 12.5 image px, which at
        // 2.5 image px per mm is a 5 mm reference. The toast confirms it.
        tap(v, 200, 200);
        // offset is the marker's shift from the tap point; every later first tap must place the
        // marker at the same shift.
        float offset = marker.getX() - 200;
        tap(v, 250, 200);
        assertEquals(a.getString(R.string.calibra_done), ShadowToast.getTextOfLatestToast());
        // Shot 0 is the calibration; shots 1 onward are measured one per next click.
        for (int k = 1; k < Config.scatti.size(); k++) {
            a.findViewById(R.id.ruler_nextStep_btn).performClick();
            Scatto sc = Config.scatti.get(k);
            boolean qrs = sc.nome.equals("QRS");
            tap(v, 200, 200);
            assertEquals(200 + offset, marker.getX(), 0.01);
            // QRS is measured horizontally and every other shot vertically, with the two taps
            // always 10 k view px apart.
            tap(v, qrs ? 200 + 10 * k : 200, qrs ? 200 : 200 + 10 * k);
            // a photo w px wide shows at 400 / w view px per image px; calibration gave 2.5 image px per mm
            double mm = k * (100 + 20 * Config.fasi.indexOf(sc.fase)) / 100.0;
            // The label shows rounded millimetres. For example, k = 2 on a 120 px photo: 20 view
            // px are 6 image px, which is 2.4 mm and is shown as 2mm.
            assertTrue(label.getText().toString(), label.getText().toString().endsWith(": " + Math.round(mm) + "mm"));
            // For QRS the session stores 40 times the millimetres; for every other shot it stores
            // the millimetres.
            assertEquals(qrs ? 40 * mm : mm, s.getMeasure(sc), 1e-4);
        }
        // Nothing starts before the final next.
        assertNull(nextStarted());
        a.findViewById(R.id.ruler_nextStep_btn).performClick();
        return nextStarted().getComponent().getClassName();
    }

    // Ruler rules: a pan between the two taps of a pair keeps the image distance; a lead whose photo can't be read is hidden and can only be passed.
    @Test
    public void rulerPanBetweenTapsAndUnreadablePhoto() throws Exception {
        Session s = new Session();
        s.imageI = png(100, 100);
        Registry.set_session(s);
        RulerActivity a = start(RulerActivity.class);
        View v = a.findViewById(R.id.ruler_image), next = a.findViewById(R.id.ruler_nextStep);
        layout400(v);
        // Two fingers go down 100 px apart, spread to 200 px apart and lift, all before the first
        // calibration tap.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 200, 0));
        // The pointer index in the action's upper bits marks pointer 1 as the finger going down.
        v.dispatchTouchEvent(two(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 150, 250));
        v.dispatchTouchEvent(two(MotionEvent.ACTION_MOVE, 100, 300));
        v.dispatchTouchEvent(two(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 300));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 200, 0));
        // Between this tap and the second calibration tap, a one-finger drag moves 40 px to the
        // left.
        tap(v, 200, 200);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 260, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 260, 300, 0));
        tap(v, 250, 200);
        // Two measured shots on the same photo, each a vertical pair of taps 45 view px apart.
        for (int k = 1; k <= 2; k++) {
            a.findViewById(R.id.ruler_nextStep_btn).performClick();
            tap(v, 200, 200);
            tap(v, 200, 245);
        }
        assertEquals(5, s.misuraRI, 1e-4);
        assertEquals(View.VISIBLE, v.getVisibility());
        // Only imageI was set, so the lead reached by this next has no readable photo: its image
        // is hidden and next stays available.
        a.findViewById(R.id.ruler_nextStep_btn).performClick();
        assertEquals(View.INVISIBLE, v.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(a.getString(R.string.ruler_image_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a two-pointer event with ids 0 and 1 at the given x values, both at y 200.
     */
    static MotionEvent two(int action, float x0, float x1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = 200;
        }
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    // Measures shown and editable (decimals typed, an emptied field is 0), answers kept, session stored once and
    // converted once, photos deleted, results open.
    @Test
    public void summaryStoresSessionOnceThenResults() throws Exception {
        Paziente p = patient("mario", "rossi", "M");
        Session s = p.sessioni.get(0);
        String photo = png(10, 10);
        s.setPathForFase("V1", photo);
        // Shot k gets the value k with true, so the summary fields show k, or 40 k for QRS.
        for (int k = 1; k < Config.scatti.size(); k++) s.setMeasure(Config.scatti.get(k), k, true);
        Registry.set_paziente(p);
        Registry.set_session(s);
        SummaryActivity a = start(SummaryActivity.class);
        // Opening the summary deletes the session's photo file.
        assertFalse(new File(photo).exists());
        LinearLayout box = a.findViewById(R.id.summary_results_container);
        int k = 0;
        for (int i = 0; i < box.getChildCount(); i++) {
            // Only LinearLayout children are measure rows; each row's second child is the field,
            // and its tag is the Scatto it edits.
            if (!(box.getChildAt(i) instanceof LinearLayout)) continue;
            EditText e = (EditText) ((LinearLayout) box.getChildAt(i)).getChildAt(1);
            Scatto sc = Config.scatti.get(++k);
            assertSame(sc, e.getTag());
            assertEquals(String.valueOf(sc.nome.equals("QRS") ? 40 * k : k), e.getText().toString());
            // Shot 1 gets a comma decimal, shot 2 an empty field, and shot 3 typed keys. Each is
            // stored as a tenth of what is shown: 12,5 gives 1.25, an empty field gives 0, and 3.5
            // gives 0.35.
            if (k == 1) e.setText("12,5");
            if (k == 2) e.setText("");
            if (k == 3) {
                e.setText("");
                for (int key : new int[] {KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_5}) e.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
                assertEquals("3.5", e.getText().toString());
            }
        }
        assertEquals(Config.scatti.size() - 1, k);
        a.findViewById(R.id.summary_question_1_yes).performClick();
        a.findViewById(R.id.summary_question_2_no).performClick();
        a.findViewById(R.id.summary_question_3_yes).performClick();
        a.findViewById(R.id.summary_nextStep_btn).performClick();
        assertEquals(ShowResultsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(Arrays.asList(s), p.sessioni);
        assertEquals(Arrays.asList(p), Storage.getOrderedList());
        assertEquals(Arrays.asList(true, false, true, false, false), Arrays.asList(s.question_1, s.question_2, s.question_3, s.question_4, s.question_5));
        assertEquals(1.25, s.misuraRI, 1e-9);
        assertEquals(0, s.misuraSI, 1e-9);
        assertEquals(0.35, s.misuraRII, 1e-9);
        // Untouched shots read k / 10, not k / 100, which shows the conversion ran once.
        for (k = 4; k < Config.scatti.size(); k++) {
            Scatto sc = Config.scatti.get(k);
            assertEquals(sc.nome, sc.nome.equals("QRS") ? 40 * k : k / 10.0, s.getMeasure(sc), 1e-9);
        }
    }

    // Session rules: setMeasure scaling per shot, fixMeasure, and a photo path per lead.
    @Test
    public void sessionMeasureScalingAndPaths() {
        Session s = new Session();
        for (int k = 0; k < Config.scatti.size(); k++) s.setMeasure(Config.scatti.get(k), k, true);
        s.fixMeasure();
        for (int k = 0; k < Config.scatti.size(); k++) {
            Scatto sc = Config.scatti.get(k);
            assertEquals(sc.nome, sc.nome.equals("QRS") ? 40 * k : k / 10.0, s.getMeasure(sc), 1e-9);
            // With false every shot reads 40 k, for example 120 for k = 3, and shot 0 reads 0.
            s.setMeasure(sc, k, false);
            assertEquals(sc.nome, k == 0 ? 0 : 40 * k, s.getMeasure(sc), 1e-9);
        }
        String[] leads = {"I", "II", "III", "eVR", "aVL", "aVF", "V1", "V2", "V3", "V4", "V5", "V6"};
        for (String lead : leads) s.setPathForFase(lead, "/ecg/" + lead);
        // Lead lookup ignores case, and an unknown name gives null.
        for (String lead : leads) assertEquals("/ecg/" + lead, s.getPathForFase(lead.toLowerCase()));
        assertNull(s.getPathForFase("X"));
    }

    static String png(int w, int h) throws Exception {
        // createTempFile gives every photo its own name in the files dir, where the summary test
        // later checks that the file was deleted.
        File f = File.createTempFile("ecg", ".png", RuntimeEnvironment.getApplication().getFilesDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /** Lays the ruler's image view out at 400 x 400 px, as a screen would. */
    static void layout400(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 400, 400);
    }

    static void tap(View v, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN at time 0 and UP at 10 ms at the same point make a tap with no movement.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }
}
