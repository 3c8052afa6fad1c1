/*
 * Info screen with four topic icons that share one content panel. Tapping an icon toggles the
 * panel; when that leaves the panel shown, its background image and text are filled with that
 * icon's topic. _isVisible mirrors the panel's visibility and changes only through _hideContent
 * and _showContent. The close button always hides it. Because a tap toggles before it fills,
 * tapping another topic while the panel is open closes the panel instead of switching its content.
 */
package com.lanvenor.ivs.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvenor.ivs.R;
import com.lanvenor.ivs.views.ToolbarView;

public class InfoActivity extends AbstractActivity {
    /**
     * Holds the panel view that _hideContent and _showContent look up again by id.
     */
    protected RelativeLayout info_content_cnt;

    /**
     * Starts false and is forced to match the view by the _hideContent call in onCreate.
     */
    protected boolean _isVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        // Recupero gli elementi
        ToolbarView toolbar = (ToolbarView) findViewById(R.id.info_toolbar);

        // Imposto il toolbar
        toolbar.setCurrentSection(getClass());

        ImageView info_supporto = (ImageView) findViewById(R.id.info_supporto);
        ImageView info_legal = (ImageView) findViewById(R.id.info_legal);
        ImageView info_info = (ImageView) findViewById(R.id.info_info);
        ImageView info_privacy = (ImageView) findViewById(R.id.info_privacy);
        View info_close_btn = findViewById(R.id.info_close_btn);
        this.info_content_cnt = (RelativeLayout) findViewById(R.id.info_content_cnt);

        // Nascondo il contenuto di default
        this._hideContent();

        info_close_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nascondo il contenuto
                InfoActivity.this._hideContent();
            }
        });

        info_supporto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Mostro / nascondo il contenuto e imposto l'info relativo
                InfoActivity.this._toggleContent();

                if (InfoActivity.this._isVisible) {
                    // The background and text views are looked up again on every tap rather than
                    // kept in fields.
                    ImageView info_content_bg = (ImageView) findViewById(R.id.info_content_bg);
                    info_content_bg.setImageDrawable(InfoActivity.this.getResources().getDrawable(R.drawable.background_supporto));

                    TextView info_content_text = (TextView) findViewById(R.id.info_content_text);
                    // Built inline, unlike the other topics, which read string resources.
                    String infoText = "Per assistenza e supporto tecnico: "
                            + "\nNumero verde 800 00 00 00"
                            + "\nda lunedì al venerdì dalle 9:00 alle 19:00";
                    info_content_text.setText(infoText);
                }
            }
        });

        info_legal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Mostro / nascondo il contenuto e imposto l'info relativo
                InfoActivity.this._toggleContent();

                if (InfoActivity.this._isVisible) {
                    ImageView info_content_bg = (ImageView) findViewById(R.id.info_content_bg);
                    info_content_bg.setImageDrawable(InfoActivity.this.getResources().getDrawable(R.drawable.background_legal));

                    TextView info_content_text = (TextView) findViewById(R.id.info_content_text);
                    // The same disclaimer string that LoginActivity shows before its login form.
                    String infoText = getResources().getString(R.string.disclaimer);
                    info_content_text.setText(infoText);
                }
            }
        });

        info_info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Mostro / nascondo il contenuto e imposto l'info relativo
                InfoActivity.this._toggleContent();

                if (InfoActivity.this._isVisible) {
                    ImageView info_content_bg = (ImageView) findViewById(R.id.info_content_bg);
                    info_content_bg.setImageDrawable(InfoActivity.this.getResources().getDrawable(R.drawable.background_info));

                    TextView info_content_text = (TextView) findViewById(R.id.info_content_text);
                    String infoText = "Ideata da Dr. Mario Bianchi, sviluppata da Acme Software S.r.l e distribuita da Esempio Pharma S.r.l. \n\n" +
                            "Copyright 2015 Esempio Pharma Srl - Tutti i diritti riservati\n\n" +
                            "CARD-115849-000-CZR-IR";
                    info_content_text.setText(infoText);
                }
            }
        });

        info_privacy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Mostro / nascondo il contenuto e imposto l'info relativo
                InfoActivity.this._toggleContent();

                if (InfoActivity.this._isVisible) {
                    ImageView info_content_bg = (ImageView) findViewById(R.id.info_content_bg);
                    info_content_bg.setImageDrawable(InfoActivity.this.getResources().getDrawable(R.drawable.background_privacy));

                    TextView info_content_text = (TextView) findViewById(R.id.info_content_text);
                    // Privacy text comes from a string resource, set directly without a local
                    // variable.
                    info_content_text.setText(getResources().getString(R.string.info_text));
                }
            }
        });
    }

    /**
     * Mostro / nascondo il contenuto in base allo stato corrente
     */
    protected void _toggleContent() {
        // Decides from the flag, not from the view's current visibility, so the view must only be
        // changed through the two methods below.
        if (this._isVisible) {
            this._hideContent();

        } else {
            this._showContent();

        }
    }

    /**
     * Nascondo il contenuto
     */
    protected void _hideContent() {
        // Flag and visibility are always updated together, keeping _toggleContent's check
        // accurate.
        this._isVisible = false;
        findViewById(R.id.info_content_cnt).setVisibility(View.GONE);
    }

    /**
     * Mostro il contenuto
     */
    protected void _showContent() {
        this._isVisible = true;
        findViewById(R.id.info_content_cnt).setVisibility(View.VISIBLE);
    }
}
