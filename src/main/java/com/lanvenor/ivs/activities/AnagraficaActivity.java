/*
 * Shows the stored patients, with a free-text search and a male/female toggle, and opens a
 * patient's archive on tap. The insert button puts a new Session in Registry and opens
 * SaveProfileActivity. Both filters go through the adapter's single Filter. _updateFilter restyles
 * the two buttons from _sexFilter and reruns the filter with the current search text, while typing
 * reruns it directly. Each pass rereads Storage.getOrderedList(), so results follow what is
 * currently stored rather than what the adapter shows. Deleting a row removes that patient from
 * Storage after a confirmation dialog and closes the screen.
 */
package com.lanvenor.ivs.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenor.ivs.R;
import com.lanvenor.ivs.models.Paziente;
import com.lanvenor.ivs.models.Session;
import com.lanvenor.ivs.utils.Registry;
import com.lanvenor.ivs.utils.Storage;
import com.lanvenor.ivs.views.ToolbarView;

import java.util.ArrayList;
import java.util.List;

public class AnagraficaActivity extends AbstractActivity {
	/**
	 * Both values are positive, which performFiltering relies on (_sexFilter > 0) to tell a chosen
	 * sex apart from the -1 "no filter" state.
	 */
	public static final int MASCHIO = 1, FEMMINA = 2;	
	
	/**
	 * Its contents are replaced on every filter pass, so positions in it always match the rows on
	 * screen.
	 */
	protected CustomListAdapter _adapter;
	
	// filtro selezionato dall'utente; -1, MASCHIO o FEMMINA
	private int _sexFilter = -1;
	
	// operazioni da eseguire al caricamento.
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anagrafica);
        
        // ottieni i riferimenti agli oggetti.
		ToolbarView          toolbar              = (ToolbarView)findViewById(R.id.anagrafica_toolbar);
		ImageView            anagrafica_cancel    = (ImageView) findViewById(R.id.anagrafica_cancel);
        Button               anagrafica_maschio   = (Button)    findViewById(R.id.anagrafica_maschio);
        Button               anagrafica_femmina   = (Button)    findViewById(R.id.anagrafica_femmina);
        Button               anagrafica_inserisci = (Button)    findViewById(R.id.anagrafica_inserisci);
        ListView             anagrafica_list      = (ListView)  findViewById(R.id.anagrafica_list);
        EditText			 anagrafica_search	  = (EditText)	findViewById(R.id.anagrafica_search);
        ImageView			 help_button		  = (ImageView) findViewById(R.id.help_button);

        toolbar.setCurrentSection(getClass());
        
		// imposta gli handler.
        anagrafica_maschio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// _sexFilter must be set before _updateFilter runs, because that method reads it
				// both to style the buttons and, through the filter, to select patients.
				_sexFilter = MASCHIO;
				_updateFilter();
			}
		});
        anagrafica_femmina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				_sexFilter = FEMMINA;
				_updateFilter();
			}
		});
        anagrafica_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears only the sex filter. Any text in the search box still applies on the
				// rerun.
				_sexFilter = -1;
				_updateFilter();
			}
		});
        anagrafica_inserisci.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
	            // Replaces whatever session Registry holds with a new one before the profile
	            // screen opens.
	            Session s = new Session();
	            Registry.set_session(s);
	            Intent i = new Intent(getApplicationContext(),SaveProfileActivity.class);
	            startActivity(i);
			}
		});
        
        // recupera la lista di tutti i pazienti.
        ArrayList<Paziente> list = Storage.getOrderedList();
        // The adapter starts with the full ordered list. Later filter passes clear it and refill
        // it with their results.
        _adapter = new CustomListAdapter(getApplicationContext(), R.layout.anagrafica_item, R.id.anagrafica_item_text, list);
        anagrafica_list.setAdapter(_adapter);
        anagrafica_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Reads from the adapter, not from the onCreate list, so the position maps to the
                // filtered row that was actually tapped.
                Paziente p = _adapter.getItem(position);
                Registry.set_paziente(p);
                Intent intent = new Intent(getApplicationContext(),ArchivioActivity.class);
                startActivity(intent);
			}
		});
        anagrafica_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
				// Each edit refilters with the whole current text, not just the changed
				// characters.
				_adapter.getFilter().filter(text);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }

			@Override
			public void afterTextChanged(Editable arg0) { }
        });
		help_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbstractActivity.openHelp();
			}
		});
    }
	
	// aggiorna la lista cambiando il filtro
	protected void _updateFilter () {
        // The buttons are looked up again here because the onCreate locals are out of scope.
        Button anagrafica_maschio   = (Button)    findViewById(R.id.anagrafica_maschio);
        Button anagrafica_femmina   = (Button)    findViewById(R.id.anagrafica_femmina);
        
        // Three styling states. The chosen button gets selected_button with white text and the
        // other gets unselected_button with dark_blue text. With -1, both get the unselected
        // style.
        if (_sexFilter == MASCHIO) {
			anagrafica_maschio.setBackground(getResources().getDrawable(R.drawable.selected_button));
			anagrafica_femmina.setBackground(getResources().getDrawable(R.drawable.unselected_button));
			anagrafica_maschio.setTextColor(getResources().getColor(R.color.white));
			anagrafica_femmina.setTextColor(getResources().getColor(R.color.dark_blue));
        }
        else
        if (_sexFilter == FEMMINA) {
        	anagrafica_femmina.setBackground(getResources().getDrawable(R.drawable.selected_button));
        	anagrafica_maschio.setBackground(getResources().getDrawable(R.drawable.unselected_button));
        	anagrafica_femmina.setTextColor(getResources().getColor(R.color.white));
        	anagrafica_maschio.setTextColor(getResources().getColor(R.color.dark_blue));
        }
        else {
        	anagrafica_femmina.setBackground(getResources().getDrawable(R.drawable.unselected_button));
        	anagrafica_femmina.setTextColor(getResources().getColor(R.color.dark_blue));
        	anagrafica_maschio.setBackground(getResources().getDrawable(R.drawable.unselected_button));
        	anagrafica_maschio.setTextColor(getResources().getColor(R.color.dark_blue));
        }
        
		EditText anagrafica_search = (EditText) findViewById(R.id.anagrafica_search);
        
        // Reruns the filter with the current search text, so a change of sex is combined with
        // whatever the user has typed.
        _adapter.getFilter().filter(anagrafica_search.getText()); 
	}
	
	@Override
	public void onResume() {
		super.onResume();
        // Re-runs the filter, which reloads from Storage, so that patients added or removed on
        // other screens appear on return while the search text and sex filter stay applied.
		_updateFilter();
	}
	
	// adapter della lista con filtro
	protected class CustomListAdapter extends ArrayAdapter<Paziente> implements Filterable {
		/**
		 * The layout and TextView ids are kept so that getView can inflate rows and find the label
		 * itself.
		 */
		private int _resource;
		private int _textViewResourceId;
		/**
		 * Created on the first getFilter() call and reused after that.
		 */
		private Filter _filter;
		
		public CustomListAdapter(Context context, int resource, int textViewResourceId, List<Paziente> objects) {
			super(context, resource, textViewResourceId, objects);
			_resource = resource;
			_textViewResourceId = textViewResourceId;
		}
		
		@Override
		public int getViewTypeCount() { return 1; }
		@Override
		public boolean hasStableIds()  { return true; }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Paziente p = getItem(position);
			// Recycled rows are reused as they are. A new row is inflated with a null parent, so
			// its root layout parameters are not taken from the ListView.
			if (convertView == null) {
				LayoutInflater li = LayoutInflater.from(getApplicationContext());
				convertView = li.inflate(_resource, null);
			}
			
			TextView textv = (TextView) convertView.findViewById(_textViewResourceId);
			// The label is Paziente.toString(), the same string the search text is matched
			// against.
			textv.setText(p.toString());

			ImageView btnDelete = (ImageView) convertView.findViewById(R.id.anagrafica_item_delete);
			// The tag carries this row's patient, so the dialog reads the patient the row shows
			// now. A recycled row gets both a new tag and a new listener on each getView.
			btnDelete.setTag(p);
			btnDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The clicked view is captured in a final local so the dialog's inner listener
					// can read its tag.
					final View currentTarget = v;
					new AlertDialog.Builder(AnagraficaActivity.this)
					    .setIcon(android.R.drawable.ic_dialog_alert)
					    .setTitle(R.string.messaggio_cancellazione_title)
					    .setMessage(R.string.messaggio_cancellazione)
					    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
								Paziente p = (Paziente) currentTarget.getTag();								
								// After removing the patient from Storage, the activity finishes
								// instead of refreshing this list, which returns the user to the
								// previous screen.
								Storage.remove(p);
								AnagraficaActivity.this.finish();
					        }
					    })
					    .setNegativeButton(R.string.no, null)
					    .show();
				}});
			return convertView;
		}

		@Override
	    public Filter getFilter() {
	        // One Filter serves every call, so a new request cancels the pending one and results
	        // are published in order. It reads _sexFilter when it runs, not when it was created.
	        if (_filter != null) return _filter;
	        Filter filter = new Filter() {
	            @SuppressWarnings("unchecked")
	            @Override
	            protected void publishResults(CharSequence constraint, FilterResults results) {
	                // On the UI thread (as Filter calls publishResults), the adapter's current
	                // items are swapped for the filtered list.
	                _adapter.clear();
	                _adapter.addAll((ArrayList<Paziente>) results.values);
	                CustomListAdapter.this.notifyDataSetChanged();
	            }

	            @Override
	            protected FilterResults performFiltering(CharSequence constraint) {
		            // Every pass starts again from a fresh copy of Storage's ordered list, on
		            // Filter's background thread.
		            ArrayList<Paziente> fullList = Storage.getOrderedList();

	            	FilterResults results = new FilterResults();
	                // Both callers pass the search box's text, so constraint is not null here.
	                // Lowercasing both sides makes the match case-insensitive.
	                constraint = constraint.toString().toLowerCase(); 
	                
	                // liste filtrate per stringa e per sesso.
	                ArrayList<Paziente> listFilteredyByString = new ArrayList<Paziente>();
	                ArrayList<Paziente> listFilteredyBySex    = new ArrayList<Paziente>();
	                
	                // With text, a patient is kept if its lowercased toString() contains the text
	                // anywhere, so "ros" keeps a label containing "Rossi". With no text, the whole
	                // list passes to the sex step.
	                if (constraint.length()>0) {
		                // filtra per stringa di ricerca.
		                for(Paziente p : fullList)
		                {
		                	if (p.toString().toLowerCase().contains(constraint))
		                		listFilteredyByString.add(p);
		                }                	
	                }
	                else
	                	listFilteredyByString = fullList;

	                // A sex filter compares each patient's sesso with "maschio" or "femmina",
	                // ignoring case, so "Maschio" passes MASCHIO. sesso must be non-null whenever
	                // this branch runs.
	                if (_sexFilter>0) {
		                String sesso = "maschio";
		                if (_sexFilter == FEMMINA) 
		                	sesso = "femmina";
		                
		                for(Paziente p : listFilteredyByString)
		                {
		                	if (p.sesso.compareToIgnoreCase(sesso) == 0)
		                		listFilteredyBySex.add(p);
		                }                	
	                }
	                else
	                	listFilteredyBySex = listFilteredyByString;

	                // risultati di filtraggio.
	                results.count  = listFilteredyBySex.size();
	                results.values = listFilteredyBySex;
	                return results;
	            }
	        };

	        _filter = filter;
	        return filter;
	    }
	}	
}
