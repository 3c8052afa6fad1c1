/*
 * Main menu: each image button either starts a new patient profile, hands off to the toolbar's
 * navigation, opens help, or shows a bundled PDF. A new profile first clears the patient in
 * Registry and stores a fresh Session, then opens SaveProfileActivity. openPercheApp copies a PDF
 * from the app assets into internal storage on every call. It then asks an external app to display
 * the copy through an ACTION_VIEW intent with a file URI.
 */
package com.lanvenor.ivs.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lanvenor.ivs.R;
import com.lanvenor.ivs.models.Session;
import com.lanvenor.ivs.utils.Registry;
import com.lanvenor.ivs.views.ToolbarView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class HomeActivity extends AbstractActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        // Recupero gli elementi
        final ToolbarView toolbar = (ToolbarView) findViewById(R.id.home_toolbar);
        ImageView home_nuovo_utente = (ImageView) findViewById(R.id.home_nuovo_utente);
        ImageView home_anagrafica = (ImageView) findViewById(R.id.home_anagrafica);
        ImageView home_cronologia = (ImageView) findViewById(R.id.home_cronologia);
        ImageView home_info = (ImageView) findViewById(R.id.home_info);
        ImageView help_button = (ImageView) findViewById(R.id.help_button);
        ImageView btn_perche_app = (ImageView) findViewById(R.id.btn_perche_app);

        // Imposto il toolbar
        toolbar.setCurrentSection(getClass());

        home_nuovo_utente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Resetto il paziente e avvio il nuovo paziente
                Registry.set_paziente(null);
                Registry.set_session(new Session());

                Intent i = new Intent(getApplicationContext(), SaveProfileActivity.class);
                HomeActivity.this.startActivity(i);
            }
        });
        home_anagrafica.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Simulo il click sul toolbar
                toolbar.openAnagrafica();
            }
        });
        home_cronologia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Simulo il click sul toolbar
                toolbar.openCronologia();
            }
        });
        home_info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Simulo il click sul toolbar
                toolbar.openInfo();
            }
        });
        help_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AbstractActivity.openHelp();
            }
        });

        btn_perche_app.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HomeActivity.openPercheApp();
            }
        });

    }

    /**
     * Static, and using only the application context from Registry, so it can be called without a
     * HomeActivity instance. A failed copy is logged and the viewer is not started.
     */
    public static void openPercheApp() {

        AssetManager assetManager = Registry.get_application().getAssets();

        String pdfName = "testo_perche_questa_APP.pdf";
        // Used only for its name; openFileOutput writes into getFilesDir(), the same folder this
        // File points at.
        File file = new File(Registry.get_application().getFilesDir(), pdfName);

        try {

            // Apro lo streaming da e verso il file
            InputStream in = assetManager.open(pdfName);
            // Il file deve essere leggibile dal visualizzatore PDF esterno
            OutputStream out = Registry.get_application().openFileOutput(file.getName(), Context.MODE_WORLD_READABLE);

            // Copio il file
            _copyFile(in, out);

            // Chiudo lo streaming da e verso il file
            in.close();
            out.flush();
            out.close();

        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null" before logging.
            Log.e("tag", String.valueOf(e.getMessage()));
            // senza la copia il visualizzatore non va aperto su un file mancante o vecchio
            return;
        }

        // Apro il file copiato
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // Needed because the intent is started from the application context, not from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The URI is rebuilt from getFilesDir() and pdfName, so it names the file just written by
        // openFileOutput.
        intent.setDataAndType(Uri.parse("file://" + Registry.get_application().getFilesDir() + "/" + pdfName), "application/pdf");

        Registry.get_application().startActivity(intent);


    }
}
