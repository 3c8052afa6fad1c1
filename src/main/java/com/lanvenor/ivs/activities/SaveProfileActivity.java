/*
 * Collects a new patient's profile from a form and moves on to the photo screen. After the layout
 * is inflated, every input is looked up and kept in a field so the button's click handler can read
 * it later. On a click, the required inputs are checked in a fixed order and the first one that is
 * missing shows its own error toast. Once all of them pass, a Paziente is filled in, linked to the
 * current session, stored in Registry, saved, and PhotoActivity is started.
 */
package com.lanvenor.ivs.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lanvenor.ivs.R;
import com.lanvenor.ivs.models.Paziente;
import com.lanvenor.ivs.utils.Registry;
import com.lanvenor.ivs.views.ToolbarView;

public class SaveProfileActivity extends AbstractActivity
{
    /**
     * Text inputs and radio controls are looked up once in onCreate, so they are non-null only
     * after the layout has been set.
     */
    protected EditText save_profile_name;
    protected EditText save_profile_surname;
    protected EditText save_profile_height;
    protected EditText save_profile_weight;
    protected EditText save_profile_datanascita;

    protected RadioButton save_profile_sesso_maschio;
    protected RadioButton save_profile_sesso_femmina;

    protected RadioGroup save_profile_sesso;
    protected RadioGroup save_profile_eventi;
    protected RadioGroup save_profile_fumatore;
    protected RadioGroup save_profile_terapia;

    protected RadioButton save_profile_eventi_no;
    protected RadioButton save_profile_eventi_yes;
    protected RadioButton save_profile_fumatore_yes;
    protected RadioButton save_profile_fumatore_no;
    protected RadioButton save_profile_terapia_yes;
    protected RadioButton save_profile_terapia_no;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_save_profile);
        // The layout must be set first, because findViewById below searches only the inflated
        // content.
        this.layoutId = R.id.save_profile_view;

        ToolbarView toolbar = (ToolbarView) findViewById(R.id.save_profile_toolbar);
        Button save_profile_nextStep = (Button) findViewById(R.id.save_profile_nextStep);

        this.save_profile_name = (EditText) findViewById(R.id.save_profile_name);
        this.save_profile_surname = (EditText) findViewById(R.id.save_profile_surname);
        this.save_profile_height = (EditText) findViewById(R.id.save_profile_height);
        this.save_profile_weight = (EditText) findViewById(R.id.save_profile_weight);

        this.save_profile_datanascita = (EditText) findViewById(R.id.save_profile_datanascita);

        this.save_profile_sesso = (RadioGroup) findViewById(R.id.save_profile_sesso);
        this.save_profile_eventi = (RadioGroup) findViewById(R.id.save_profile_eventi);
        this.save_profile_fumatore = (RadioGroup) findViewById(R.id.save_profile_fumatore);
        this.save_profile_terapia = (RadioGroup) findViewById(R.id.save_profile_terapia);

        this.save_profile_sesso_maschio = (RadioButton) findViewById(R.id.save_profile_sesso_maschio);
        this.save_profile_sesso_femmina = (RadioButton) findViewById(R.id.save_profile_sesso_femmina);
        this.save_profile_eventi_yes = (RadioButton) findViewById(R.id.save_profile_eventi_yes);
        this.save_profile_eventi_no = (RadioButton) findViewById(R.id.save_profile_eventi_no);
        this.save_profile_fumatore_yes = (RadioButton) findViewById(R.id.save_profile_fumatore_yes);
        this.save_profile_fumatore_no = (RadioButton) findViewById(R.id.save_profile_fumatore_no);
        this.save_profile_terapia_yes = (RadioButton) findViewById(R.id.save_profile_terapia_yes);
        this.save_profile_terapia_no = (RadioButton) findViewById(R.id.save_profile_terapia_no);

        ImageView help_button = (ImageView) findViewById(R.id.help_button);

        // The toolbar receives this activity's class so it can mark the section that is currently
        // shown.
        toolbar.setCurrentSection(this.getClass());

        save_profile_nextStep.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Toast t;

                // A blank field counts the same as a null Editable, so a cleared input is rejected
                // too.
                if(save_profile_name.getText() == null || save_profile_name.getText().length() == 0)
                {
                    t = Toast.makeText(getApplicationContext(), getResources().getString(R.string.form_error_name), Toast.LENGTH_SHORT);
                    t.show();
                }
                else if(save_profile_surname.getText() == null || save_profile_surname.getText().length() == 0)
                {
                    t = Toast.makeText(getApplicationContext(), getResources().getString(R.string.form_error_surname), Toast.LENGTH_SHORT);
                    t.show();
                }
                else if(save_profile_height.getText() == null || save_profile_height.getText().length() == 0)
                {
                    t = Toast.makeText(getApplicationContext(), getResources().getString(R.string.form_error_height), Toast.LENGTH_SHORT);
                    t.show();
                }
                else if(save_profile_weight.getText() == null || save_profile_weight.getText().length() == 0)
                {
                    t = Toast.makeText(getApplicationContext(), getResources().getString(R.string.form_error_weight), Toast.LENGTH_SHORT);
                    t.show();
                }
                else if(save_profile_sesso.getCheckedRadioButtonId() < 0)
                {
                    t = Toast.makeText(getApplicationContext(), getResources().getString(R.string.form_error_sex), Toast.LENGTH_SHORT);
                    t.show();
                }
                else if(save_profile_datanascita.getText() == null || save_profile_datanascita.getText().length() == 0)
                {
                    t = Toast.makeText(getApplicationContext(), getResources().getString(R.string.form_error_birth), Toast.LENGTH_SHORT);
                    t.show();
                }
                else
                {
                    // Crea un nuovo paziente.

                    Paziente p = new Paziente();

                    // Height and weight are stored as whole numbers, so the text "178" becomes
                    // 178.
                    p.altezza   = Integer.valueOf(save_profile_height.getText().toString());
                    p.peso      = Integer.valueOf(save_profile_weight.getText().toString());

                    p.nome      = save_profile_name.getText().toString();
                    p.cognome   = save_profile_surname.getText().toString();

                    // Each yes/no group becomes true only when its "yes" button is the checked
                    // one, so an unanswered group reads as false because -1 matches no id.
                    p.eventiPregressi          = save_profile_eventi.getCheckedRadioButtonId() == save_profile_eventi_yes.getId();
                    p.fumatore                 = save_profile_fumatore.getCheckedRadioButtonId() == save_profile_fumatore_yes.getId();
                    p.inTerapiaFarmacologica   = save_profile_terapia.getCheckedRadioButtonId() == save_profile_terapia_yes.getId();

                    if(save_profile_datanascita.getText() != null)
                        p.dataNascita = save_profile_datanascita.getText().toString();

                    // The sex group is already known to have a checked button at this point, so
                    // any choice other than the female button is saved as "maschio".
                    if(save_profile_sesso.getCheckedRadioButtonId() == save_profile_sesso_femmina.getId())
                        p.sesso = "femmina";
                    else
                        p.sesso = "maschio";
                    // The current session from Registry is added to the patient's session list
                    // before the patient is stored and saved.
                    p.sessioni.add(Registry.get_session());

                    // The patient is placed in Registry before save() and before the next screen
                    // opens, so code that runs afterwards can reach it.
                    Registry.set_paziente(p);

                    p.save();

                    // The Intent is built with the application context rather than this activity,
                    // and it carries the new-task flag.
                    Intent i = new Intent(getApplicationContext(), PhotoActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            }
        });

        // The help icon delegates to openHelp from the base activity.
        help_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openHelp();
            }
        });
    }
}
