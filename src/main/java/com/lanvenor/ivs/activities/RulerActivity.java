/*
 * Runs a measuring flow over the photos taken earlier, one step per entry of Config.scatti, which
 * scattoCorrente indexes. Step 0 calibrates: two taps on a 5 mm reference give pixelCmRatio. Each
 * later step shows the photo stored for its fase in the Session and turns a pair of taps into
 * millimetres, which it saves with setMeasure. nextStep advances the index, loads the next photo
 * and, past the last step, opens either profile saving or the summary, depending on whether
 * Registry holds a Paziente. The tap, scale and move handlers share the firstClick, firstPosition
 * and marker state.
 */
package com.lanvenor.ivs.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.lanvenor.ivs.Config;
import com.lanvenor.ivs.R;
import com.lanvenor.ivs.models.Paziente;
import com.lanvenor.ivs.models.Scatto;
import com.lanvenor.ivs.models.Session;
import com.lanvenor.ivs.utils.Registry;
import com.lanvenor.ivs.views.ToolbarView;

import java.io.IOException;

public class RulerActivity extends AbstractActivity {

    /**
     * Index into Config.scatti of the step being measured; 0 is the calibration step, which the
     * click handler treats apart.
     */
    protected int scattoCorrente = 0;
    protected TextView ruler_currentSecion;
    protected ImageView ruler_first_click;
    protected ImageView ruler_second_click;
    protected float image_side;
    protected float image_side2;
    protected RelativeLayout ruler_nextStep;
    protected SubsamplingScaleImageView ruler_image;
    /**
     * True when the next tap starts a pair, false when it ends one; a completed pair or a zoom
     * sets it back to true.
     */
    private boolean firstClick = true;
    private PointF firstPosition;
    private PointF secondPosition;
    /**
     * Image pixels per millimetre, set by calibration and 0 until then. The next-step button first
     * appears only after the second calibration tap, so later steps always divide by a value that
     * has been set.
     */
    private double pixelCmRatio = 0d;
    /**
     * Set once a measure pair is completed in the current step. nextStep stores 0.0 for the step
     * it leaves when this is false, and resets it for the new step.
     */
    protected boolean measureSaved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ruler);
        layoutId = R.id.ruler_view;
        Button ruler_nextStep_btn = (Button) findViewById(R.id.ruler_nextStep_btn);
        ToolbarView toolbar = (ToolbarView) findViewById(R.id.ruler_toolbar);
        ruler_nextStep = (RelativeLayout) findViewById(R.id.ruler_nextStep);
        ruler_image = (SubsamplingScaleImageView) findViewById(R.id.ruler_image);
        ruler_currentSecion = (TextView) findViewById(R.id.ruler_currentSecion);
        ruler_first_click = (ImageView) findViewById(R.id.ruler_first_click);
        ruler_second_click = (ImageView) findViewById(R.id.ruler_second_click);
        ImageView help_button = (ImageView) findViewById(R.id.help_button);

        ruler_first_click.setVisibility(View.GONE);
        ruler_second_click.setVisibility(View.GONE);

        toolbar.setCurrentSection(this.getClass());

        ruler_nextStep_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep();
            }
        });

        Resources r = getResources();
        // Marker sizes, 25 dp and 13 dp, in screen pixels; the marker placement formulas below use
        // them.
        image_side = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, r.getDisplayMetrics());
        image_side2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, r.getDisplayMetrics());

        ruler_image.setClickHandler(new SubsamplingScaleImageView.ScaledImageClickListener() {
            @Override
            public void click(View v, float eventX, float eventY, float scale, float sourceX, float sourceY) {

                // The calibration step only sets pixelCmRatio and stores no measure; every other
                // step measures with it.
                if(scattoCorrente == 0) {
                    if(firstClick) { // primo click, segna l'inizio del riferimento di calibrazione.
                        firstClick=false;
                        // Distances use the image (source) coordinates, not the screen ones, so a
                        // pan between the two taps of a pair does not change them.
                        firstPosition = new PointF(sourceX,sourceY);
                        ruler_currentSecion.setText(getResources().getString(R.string.calibra_stop));

                        ruler_second_click.setVisibility(View.GONE);
                        ruler_first_click.setVisibility(View.VISIBLE);
                        // Markers are placed from the screen coordinates of the tap. At density 1,
                        // X = eventX - 12.5 + 6.5 = eventX - 6 and Y = eventY + 37.5 + 6.5 =
                        // eventY + 44.
                        ruler_first_click.setX(eventX - image_side / 2 + image_side2 / 2);
                        ruler_first_click.setY(Math.round(eventY + image_side * 1.5 + image_side2 / 2));
                    } else { // secondo click, segna la fine del riferimento di calibrazione.
                        secondPosition = new PointF(sourceX,sourceY);
                        // distanza in pixel tra i due click
                        double pixelDistance = Math.sqrt(
                                (firstPosition.x - secondPosition.x) *
                                        (firstPosition.x - secondPosition.x) +
                                        (firstPosition.y - secondPosition.y) *
                                                (firstPosition.y - secondPosition.y));
                        // Example: taps 100 image pixels apart give 100 / 5 = 20, so later
                        // distances are pixels divided by 20 to get millimetres.
                        double mmDistance = 5; //5 millimetri di differenza
                        pixelCmRatio = pixelDistance/mmDistance;
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.calibra_done), Toast.LENGTH_LONG).show();
                        // Showing the next-step button only here keeps the user in calibration
                        // until a full pair is tapped.
                        ruler_nextStep.setVisibility(View.VISIBLE);
                        ruler_first_click.setVisibility(View.VISIBLE);
                        ruler_second_click.setVisibility(View.VISIBLE);
                        ruler_second_click.setX(eventX - image_side / 2 + image_side2 / 2);
                        ruler_second_click.setY(Math.round(eventY + image_side * 1.5 + image_side2 / 2));
                        // A new tap pair restarts calibration, so the ratio can be redone before
                        // moving on.
                        firstClick = true;
                    }
                } else {
                    if(firstClick) { // primo click, segna l'inizio dell'onda che vogliamo misurare.
                        firstClick=false;
                        firstPosition = new PointF(sourceX,sourceY);

                        ruler_second_click.setVisibility(View.GONE);
                        ruler_first_click.setVisibility(View.VISIBLE);
                        ruler_first_click.setX(eventX - image_side / 2 + image_side2 / 2);
                        ruler_first_click.setY(Math.round(eventY + image_side * 1.5 + image_side2 / 2));
                    } else { // secondo click, segna della fine dell'onda che vogliamo misurare.
                        Scatto scatto = Config.scatti.get(scattoCorrente);
                        secondPosition = new PointF(sourceX,sourceY);
                        double distance;
                        double pixelDistance;
                        // per l'onda QRS si misura la distanza orizzontale, per le altre quella verticale
                        if(scatto.nome.compareToIgnoreCase("QRS") == 0) {
                            // differenza di posizione sulla X
                            pixelDistance = Math.abs(firstPosition.x - secondPosition.x);
                            distance = pixelDistance / pixelCmRatio;
                        } else {
                            // differenza di posizione sulla Y
                            pixelDistance = Math.abs(firstPosition.y - secondPosition.y);
                            distance = pixelDistance / pixelCmRatio;
                        }
                        // Math.round shows whole millimetres, while the unrounded distance is what
                        // gets stored.
                        Toast t = Toast.makeText(getApplicationContext(),"Rilevamento: " + String.valueOf(Math.round(distance)) + "mm", Toast.LENGTH_LONG);
                        t.show();
                        ruler_currentSecion.setText( getSectionTitle(scatto) + ": " + String.valueOf(Math.round(distance)) + "mm");

                        // The Session is the one that holds the photo paths, so it is expected to
                        // exist by this point.
                        Session s = Registry.get_session();
                        s.setMeasure(scatto, distance, true);
                        measureSaved = true;

                        firstClick = true;
                        ruler_first_click.setVisibility(View.VISIBLE);
                        ruler_second_click.setVisibility(View.VISIBLE);
                        ruler_second_click.setX(eventX - image_side / 2 + image_side2 / 2);
                        ruler_second_click.setY(Math.round(eventY + image_side * 1.5 + image_side2 / 2));

                        ruler_nextStep.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        // A zoom during a half-finished pair discards it; the next tap starts a new pair.
        ruler_image.setScaleHandler(new SubsamplingScaleImageView.ScaledImageScaleListener() {
            @Override
            public void scale(View v, float eventX, float eventY, float scale) {
                ruler_first_click.setVisibility(View.GONE);
                ruler_second_click.setVisibility(View.GONE);
                firstClick = true;
            }
        });
        // Unlike scaling, a pan hides the markers but keeps firstClick, so a pair can be finished
        // after panning.
        ruler_image.setMoveHandler(new SubsamplingScaleImageView.ScaledImageMoveListener() {
            @Override
            public void move(View v, float eventX, float eventY, float scale) {
                ruler_first_click.setVisibility(View.GONE);
                ruler_second_click.setVisibility(View.GONE);
            }
        });

        // Hidden until a pair is completed in the step, or until a step's photo fails to load.
        ruler_nextStep.setVisibility(View.GONE);
        ruler_currentSecion.setText(getResources().getString(R.string.calibra_start));
        Session s = Registry.get_session();

        try {
            // Step 0 shows the Session's imageI file; later steps load their photo by fase in
            // nextStep. A failure here is only logged.
            ruler_image.setImageFile(s.imageI);
        } catch (IOException e) {
            e.printStackTrace();
        }

        help_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelp();
            }
        });
    }

    /**
     * Runs from the next-step button. The order matters: the index is raised first, so the step
     * just left is scattoCorrente - 1 when its null measure is stored.
     */
    protected void nextStep(){
        ruler_first_click.setVisibility(View.GONE);
        ruler_second_click.setVisibility(View.GONE);
        ruler_nextStep.setVisibility(View.GONE);
        scattoCorrente++;

        // se non abbiamo ancora salvato la misurazione, salviamo una misura nulla
        if(measureSaved == false){
            Scatto scatto = Config.scatti.get(scattoCorrente - 1);
            Session s = Registry.get_session();
            s.setMeasure(scatto,0.0,true);
        }

        // Once every step is done, the flow leaves this screen without calling finish.
        if(scattoCorrente >= Config.scatti.size()) {

            Paziente p = Registry.get_paziente();
            if(p == null) {
                // Without a stored patient the user saves a profile first; otherwise the summary
                // opens directly.
                Intent i = new Intent(getApplicationContext(), SaveProfileActivity.class);
                // Starting an activity from the application context rather than from an Activity
                // needs FLAG_ACTIVITY_NEW_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else {
                Intent i = new Intent(getApplicationContext(), SummaryActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        } else {
            // Each step starts with a fresh tap pair and no saved measure.
            firstClick = true;
            measureSaved = false;
            Scatto scatto = Config.scatti.get(scattoCorrente);
            ruler_currentSecion.setText(getSectionTitle(scatto));

            Session s = Registry.get_session();
            // The path was stored by PhotoActivity with setPathForFase for this same fase when the
            // user confirmed the photo.
            String imagePath = s.getPathForFase(scatto.fase);
            try {
                ruler_image.setImageFile(imagePath);
                // Shows the view again if an earlier step's load failure had hidden it.
                ruler_image.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                e.printStackTrace();
                // Without its photo the step can't be measured: the previous photo is hidden and
                // the step can only be passed, with a null measure.
                ruler_image.setVisibility(View.INVISIBLE);
                ruler_nextStep.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.ruler_image_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds the heading for a step. CALIBRA and QRS are shown by name. Any other name is split
     * into its first character as the wave and the rest as the position, so "AB" gives wave "A" in
     * "B". Those names must have at least one character, or substring throws.
     */
    private String getSectionTitle(Scatto scatto) {
        String s;
        if(scatto.nome.compareToIgnoreCase("CALIBRA") == 0) {
            s = getResources().getString(R.string.rilevazione) + " " + scatto.nome;
        } else {
            if(scatto.nome.compareToIgnoreCase("QRS") == 0) {
                s = getResources().getString(R.string.rilevazione) + " " + scatto.nome;
            } else {
                String onda = scatto.nome.substring(0, 1);
                String posizione = scatto.nome.substring(1, scatto.nome.length());
                s = getResources().getString(R.string.rilevazione) + " " + getResources().getString(R.string.onda) + " " + onda + " " +
                        getResources().getString(R.string.in) + " " + posizione;
            }
        }
        return s;
    }

    /**
     * An empty override without a super call makes the back key do nothing, so the steps can only
     * be left through nextStep.
     */
    @Override
    public void onBackPressed() {
    }
}
