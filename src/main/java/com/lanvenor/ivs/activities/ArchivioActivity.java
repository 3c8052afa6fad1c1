/*
 * Lists archived sessions as ArchivioItem rows. The rows cover the patient Registry held when the
 * screen opened, or every patient when there was none, optionally narrowed by a start and end day
 * typed in two fields. Tapping a row puts that row's patient and session in Registry and opens
 * ShowResultsActivity. When a patient is set, two buttons show a guide dialog and on confirmation
 * start a new Session and open PhotoActivity or SummaryActivity. updateList rebuilds the rows from
 * Storage on resume, on a date field's editor action and on clear. Deleting a row removes the
 * session from its patient and from the adapter without leaving the screen.
 */
package com.lanvenor.ivs.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvenor.ivs.R;
import com.lanvenor.ivs.models.ArchivioItem;
import com.lanvenor.ivs.models.Paziente;
import com.lanvenor.ivs.models.Session;
import com.lanvenor.ivs.utils.Registry;
import com.lanvenor.ivs.utils.Storage;
import com.lanvenor.ivs.views.ToolbarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

// archivio delle sessioni
public class ArchivioActivity extends AbstractActivity {
	
	// adattatore della lista
	protected ArrayAdapter<ArchivioItem> _adapter;
	
	// lista da cui recuperare i valori al momento del filtraggio
	protected ArrayList<ArchivioItem> list;
	
	// paziente scelto all'apertura dell'archivio; null per tutti i pazienti
	protected Paziente paziente;
	
	// operazioni di inizializzazione
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archivio);

        // recupera gli oggetti in layout
		ToolbarView           toolbar              = (ToolbarView) findViewById(R.id.archivio_toolbar);
		ListView              archivio_list        = (ListView)    findViewById(R.id.archivio_list);
		RelativeLayout        archivio_inserisci   = (RelativeLayout)     findViewById(R.id.archivio_inserisci);
		Button                archivio_inserisci_btn   = (Button)     findViewById(R.id.archivio_inserisci_btn);
		EditText              data_inizio          = (EditText)	  findViewById(R.id.archivio_data_inizio);
		EditText              data_fine            = (EditText)	  findViewById(R.id.archivio_data_fine);
        ImageView             archivio_cancel      = (ImageView)    findViewById(R.id.archivio_cancel);
        Button                archivio_quick_btn   = (Button)    findViewById(R.id.archivio_quick_btn);
        RelativeLayout        archivio_quick   	   = (RelativeLayout)    findViewById(R.id.archivio_quick);
        ImageView			  help_button		  = (ImageView) findViewById(R.id.help_button);

        toolbar.setCurrentSection(getClass());
        
        // recupera il paziente dal registro.
        Paziente p = Registry.get_paziente();
        // Saved in a field so updateList keeps using this patient after row taps overwrite
        // Registry's patient.
        paziente = p;
        // list becomes the adapter's backing list. The adapter's clear and addAll in updateList
        // change this same list object, so list always holds the rows on screen.
        list = Storage.getOrderedSessionList(p);

        _adapter = new CustomListAdapter(getApplicationContext(), R.layout.anagrafica_item, R.id.anagrafica_item_text, list);

        archivio_list.setAdapter(_adapter);
        archivio_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Since list is the adapter's backing list, position indexes the filtered row that
                // was tapped.
                ArchivioItem a = list.get(position);
                Registry.set_paziente(a.paziente);
                Registry.set_session(a.sessione);
                Intent intent = new Intent(getApplicationContext(), ShowResultsActivity.class);
                startActivity(intent);
			}
		});
        
        // gli inserimenti sono disponibili solo se è selezionato un paziente.
        if (p != null)
        {
        	// paziente selezionato, mostro gli inserimenti
        	archivio_inserisci.setVisibility(View.VISIBLE);
        	// Both insert controls act on the selected patient, so they are only shown when one
        	// exists.
        	archivio_quick.setVisibility(View.VISIBLE);
        } else {
        	// paziente non selezionato, nascondo gli inserimenti e adatto i margini della lista
        	archivio_inserisci.setVisibility(View.GONE);
        	archivio_quick.setVisibility(View.GONE);
        	
        	DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) archivio_list.getLayoutParams();
        	// Converts 110 and 70 dp to pixels with the screen density. At density 2 that gives
        	// 220 px top and 140 px bottom.
        	params.topMargin = Math.round(110 * displayMetrics.density);
        	params.bottomMargin = Math.round(70 * displayMetrics.density);
        	archivio_list.setLayoutParams(params);
        }
        
        // gestione dei click
        archivio_inserisci_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
	        	// Only the yes button acts. It replaces Registry's session with a new one and
	        	// opens PhotoActivity. Dismissing the dialog starts nothing.
	        	new AlertDialog.Builder(ArchivioActivity.this)
	        	   .setTitle(getString(R.string.guida))
	        	   .setMessage(getString(R.string.guida_acquisizione_fotografica))
	        	   .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	        	        public void onClick(DialogInterface dialog, int which) {
	        	            Session s = new Session();
	        	            Registry.set_session(s);
	        	            Intent intent = new Intent(getApplicationContext(), PhotoActivity.class);
	        	            startActivity(intent);
	        	        }
	        	    })
	        	   .setIcon(android.R.drawable.ic_dialog_info).show();
			}
		});
        
        data_inizio.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Runs for any editor action on the field. Returning false leaves the event
				// unconsumed, so the keyboard's default handling still happens.
				updateList();
				return false;
			}
		});

        data_fine.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				updateList();
				return false;
			}
		});
        
        archivio_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying both fields sends updateList down its unfiltered branch.
				EditText data_inizio = (EditText)	  findViewById(R.id.archivio_data_inizio);
				EditText data_fine   = (EditText)	  findViewById(R.id.archivio_data_fine);
			
				data_inizio.setText("");
				data_fine.setText("");
				updateList();
			}
		});
        
        archivio_quick_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	        	new AlertDialog.Builder(ArchivioActivity.this)
		     	   .setTitle(getString(R.string.guida))
		     	   .setMessage(getString(R.string.guida_acquisizione_manuale))
		     	   .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		     	        public void onClick(DialogInterface dialog, int which) {
		     	            // Same flow as the photo button, but the new session opens
		     	            // SummaryActivity instead.
		     	            Session s = new Session();
		     	            Registry.set_session(s);
            	            Intent intent = new Intent(getApplicationContext(), SummaryActivity.class);
            	            startActivity(intent);
		     	        }
		     	    }).setIcon(android.R.drawable.ic_dialog_info).show();
			}
		});
        help_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbstractActivity.openHelp();
			}
		});
	}
	
	// aggiorna la lista in base ai filtri di ricerca
    protected void updateList()
    {
        // Clearing the adapter also empties list, its backing store, before the fresh rows are
        // added.
        _adapter.clear();

        // The patient chosen when the archive opened, not the Registry's, which a row click
        // changes to that row's patient.
        Paziente p = paziente;
        // Reloaded from Storage each time, so sessions added on other screens appear here.
        ArrayList<ArchivioItem> lista = Storage.getOrderedSessionList(p);
        
        EditText data_inizio = (EditText)	  findViewById(R.id.archivio_data_inizio);
        EditText data_fine   = (EditText)	  findViewById(R.id.archivio_data_fine);
        
        ArrayList<ArchivioItem> filtered_list;
        
        // filtro
        if (data_inizio.getText().length() == 0 && data_fine.getText().length() == 0)
        {
        	// With both fields empty, every session is shown.
        	filtered_list = lista;
        } else {
        	filtered_list = new ArrayList<ArchivioItem>();
        	
        	// Expects day.month.year separated by dots. SimpleDateFormat is lenient by default, so
        	// an out-of-range day rolls into the following month. The start bound is midnight at
        	// the start of its day, the end bound midnight at the end of its day, in the default
        	// time zone.
        	SimpleDateFormat df = new SimpleDateFormat("d.MM.yyyy"); 
        	// A field that fails to parse, including an empty one, leaves its bound null. Only the
        	// other bound then applies, so an empty start with a valid end filters by the end day
        	// alone.
        	Date inizio=null, fine=null;
			try { inizio = df.parse(data_inizio.getText().toString()); } catch (ParseException e) { e.printStackTrace(); }
			try { fine   = df.parse(data_fine.getText().toString());   } catch (ParseException e) { e.printStackTrace(); }
			if (fine != null) {
				Calendar giornoDopo = Calendar.getInstance();
				giornoDopo.setTime(fine);
				// Calendar.add rolls over months and years, so the last day of a month moves to
				// the first day of the next.
				giornoDopo.add(Calendar.DAY_OF_MONTH, 1);
				fine = giornoDopo.getTime();
			}

			for(ArchivioItem item : lista)
        	{
				// Both days are inclusive: a session at the start bound or at any time on the end
				// day is kept. Every session must have a non-null date.
				if ((inizio != null && item.sessione.date.getTime() < inizio.getTime()) ||
					(fine   != null && item.sessione.date.getTime() >= fine.getTime())) 
					continue;
					
				filtered_list.add(item);
        	}
        }
        
        // Refills the adapter, and so list, with the filtered rows.
        _adapter.addAll(filtered_list);
        _adapter.notifyDataSetChanged();
    }
    
    // viene chiamato al rientro nell'activity, aggiorna la lista
	@Override
	public void onResume() {
		// onResume also runs right after onCreate, so the rows are rebuilt on every return with
		// any typed date range still applied.
		super.onResume();
		updateList();
	}
    
	// adapter della lista archivio
	protected class CustomListAdapter extends ArrayAdapter<ArchivioItem> {
		/**
		 * Kept so getView can inflate rows and find the label itself.
		 */
		private int _resource;
		private int _textViewResourceId;
		
		public CustomListAdapter(Context context, int resource, int textViewResourceId, List<ArchivioItem> objects) {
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
			ArchivioItem archivio = getItem(position);
			// Recycled rows are reused. New ones are inflated with a null parent.
			if (convertView == null) {
				LayoutInflater li = LayoutInflater.from(getApplicationContext());
				convertView = li.inflate(_resource, null);
			}
			
			TextView textv = (TextView) convertView.findViewById(_textViewResourceId);
			// The row label is ArchivioItem.toString().
			textv.setText(archivio.toString());
			
			ImageView btnDelete = (ImageView) convertView.findViewById(R.id.anagrafica_item_delete);
			// The tag carries this row's item, so the dialog deletes the item the row shows now,
			// even after recycling.
			btnDelete.setTag(archivio);
			btnDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final View currentTarget = v;
					new AlertDialog.Builder(ArchivioActivity.this)
					    .setIcon(android.R.drawable.ic_dialog_alert)
					    .setTitle(R.string.messaggio_cancellazione_title)
					    .setMessage(R.string.messaggio_cancellazione)
					    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
								ArchivioItem archivio = (ArchivioItem) currentTarget.getTag();
								// The session leaves its patient through removeSession, and its
								// row leaves the adapter and therefore list. The screen stays open
								// and Storage is not reread here.
								Paziente p = archivio.paziente;
								p.removeSession(archivio.sessione);
								_adapter.remove(archivio);
								_adapter.notifyDataSetChanged();
					        }
					    })
					    .setNegativeButton(R.string.no, null)
					    .show();
				}});
			return convertView;
		}
	}	
}
