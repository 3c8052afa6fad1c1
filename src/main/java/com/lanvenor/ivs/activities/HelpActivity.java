/*
 * Shows a sequence of help pages in a ViewFlipper, with seven indicator circles below them; the
 * circle matching the shown page is drawn full and the rest empty. Each tap on the next-step
 * button first moves the highlight one step ahead. It then either flips to the next page or, on
 * the last page, starts RulerActivity. The back key does nothing, so the help is left only by
 * going past its last page.
 */
package com.lanvenor.ivs.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.lanvenor.ivs.R;
import com.lanvenor.ivs.views.ToolbarView;

import java.util.ArrayList;

public class HelpActivity extends AbstractActivity {
    /**
     * Circles in layout order, so a list index is meant to match a flipper child index.
     */
    private ArrayList<ImageView> circles;

    protected ViewFlipper flipper;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);
        // Stores this screen's root view id in the inherited layoutId field.
        layoutId = R.id.help_view;

        System.gc();

        // Recupero gli elementi
        Button help_nextStep_btn = (Button) findViewById(R.id.help_nextStep_btn);
        ToolbarView toolbar = (ToolbarView) findViewById(R.id.help_toolbar);
        flipper = (ViewFlipper) findViewById(R.id.help_flipper);

        // Imposto il toolbar
        toolbar.setCurrentSection(getClass());

        // Inizializzo i circles
        this.circles = new ArrayList<>();
        this.circles.add((ImageView) findViewById(R.id.circle_1));
        this.circles.add((ImageView) findViewById(R.id.circle_2));
        this.circles.add((ImageView) findViewById(R.id.circle_3));
        this.circles.add((ImageView) findViewById(R.id.circle_4));
        this.circles.add((ImageView) findViewById(R.id.circle_5));
        this.circles.add((ImageView) findViewById(R.id.circle_6));
        this.circles.add((ImageView) findViewById(R.id.circle_7));

        help_nextStep_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The position of the page still on screen, read before flipping; highlighting
                // position + 1 marks the page about to appear. For example, on page 0 circle 1
                // becomes full and showNext then shows page 1. Past the seventh circle no index
                // matches, so every circle is drawn empty.
                int position = HelpActivity.this.flipper.indexOfChild(HelpActivity.this.flipper.getCurrentView());
                HelpActivity.this._highlightCircle(position + 1);

                // Only the last child starts the ruler screen, so the flipper never wraps back to
                // the first page.
                if (HelpActivity.this.flipper.getCurrentView() == HelpActivity.this.flipper.getChildAt(HelpActivity.this.flipper.getChildCount() - 1)) {
                    // Ho finito l'help, passo alla finestra del righello.
                    Intent i = new Intent(HelpActivity.this.getApplicationContext(), RulerActivity.class);
                    // The start goes through the application context, not an Activity, which
                    // Android allows only with FLAG_ACTIVITY_NEW_TASK.
                    i.setFlags(Intent .FLAG_ACTIVITY_NEW_TASK);
                    HelpActivity.this.getApplicationContext().startActivity(i);

                } else {
                    HelpActivity.this.flipper.showNext();

                }
            }
        });

        // Evidenzio il cerchietto giusto
        this._highlightCircle(0);
    }

    /**
     * Imposto il highlight del circle indicato
     * @param index Indice del circle da evidenziare
     */
    protected void _highlightCircle(int index) {
        // Post-increment compares each circle's own index before moving on. Exactly one circle is
        // full when index is from 0 to 6; any other value leaves all seven empty.
        int i = 0;
        for (ImageView image : this.circles) {
            if (i++ == index) {
                image.setImageDrawable(this.getResources().getDrawable(R.drawable.circle_full));

            } else {
                image.setImageDrawable(this.getResources().getDrawable(R.drawable.circle_empty));

            }
        }
    }

    // Il tasto indietro e' disabilitato
    @Override
    public void onBackPressed() {
    }
}
