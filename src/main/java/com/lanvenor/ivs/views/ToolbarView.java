/*
 * Provides a four-button navigation bar that inflates its own layout and wires each button to an
 * open method for one section. Each open method either starts the target activity at once, after
 * calling Registry.set_paziente(null), or first asks the user through a yes/no dialog when
 * requireConfirmation is set. Activities call setCurrentSection with their own class to highlight
 * the matching button label and, for some screens, to turn confirmation on. Nothing here ever
 * turns that flag off again; only a setRequireConfirmation(false) call from elsewhere can.
 */
package com.lanvenor.ivs.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvenor.ivs.R;
import com.lanvenor.ivs.activities.AnagraficaActivity;
import com.lanvenor.ivs.activities.ArchivioActivity;
import com.lanvenor.ivs.activities.HelpActivity;
import com.lanvenor.ivs.activities.HomeActivity;
import com.lanvenor.ivs.activities.InfoActivity;
import com.lanvenor.ivs.activities.PhotoActivity;
import com.lanvenor.ivs.activities.RulerActivity;
import com.lanvenor.ivs.activities.SaveProfileActivity;
import com.lanvenor.ivs.activities.ShowResultsActivity;
import com.lanvenor.ivs.activities.SummaryActivity;
import com.lanvenor.ivs.utils.Registry;

public class ToolbarView extends LinearLayout implements ViewInterface {

	/**
	 * Context passed at inflation; every intent and the confirmation dialog are built from it.
	 */
	protected Context _context;
	protected AttributeSet _attrs;	
	
	/**
	 * When true, every open method routes through askConfirmation instead of navigating at once;
	 * only setRequireConfirmation and setCurrentSection change it.
	 */
	protected boolean requireConfirmation = false;
	/**
	 * Target chosen by the latest askConfirmation call; the dialog's yes handler reads this field
	 * when clicked, not the method parameter.
	 */
	protected Class nextActivity;
	
	public ToolbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		_context = context;
		_attrs = attrs;
		
		// Attaching to this view (third argument true) is what makes the toolbar ids below
		// findable through findViewById.
		LayoutInflater.from(context).inflate(R.layout.toolbar_view, this, true);
				
		LinearLayout home = (LinearLayout)findViewById(R.id.toolbar_home);
		LinearLayout cronologia = (LinearLayout)findViewById(R.id.toolbar_cronologia);
		LinearLayout anagrafica = (LinearLayout)findViewById(R.id.toolbar_anagrafica);
		LinearLayout info = (LinearLayout)findViewById(R.id.toolbar_info);
		
		home.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				openHome();
			}
		});
		
		cronologia.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				openCronologia();
			}
		});
		
		anagrafica.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				openAnagrafica();
			}
		});
		
		info.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				openInfo();
			}
		});
		
	}

	/*
	 * set/unset confirmation requirement when user touches a toolbar button
	 */
	public void setRequireConfirmation(boolean value) {
		requireConfirmation = value;
	}
	
	/*
	 * click on home button or programmatically
	 */
	public void openHome() {
		if (requireConfirmation) {
			askConfirmation(HomeActivity.class);
		} else {
			//reset state
			Registry.set_paziente(null);
			Intent i = new Intent(_context, HomeActivity.class);
			// REORDER_TO_FRONT brings an existing HomeActivity instance in the task to the front
			// instead of stacking a new copy; one is created only if none exists.
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			_context.startActivity(i);	
		}
	}

	/**
	 * Same flow as openHome with ArchivioActivity as the target; openAnagrafica and openInfo
	 * follow it too.
	 */
	public void openCronologia() {
		if (requireConfirmation) {
			askConfirmation(ArchivioActivity.class);
		} else {
			//reset state
			Registry.set_paziente(null);
			Intent i = new Intent(_context, ArchivioActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			_context.startActivity(i);	
		}
	}

	public void openAnagrafica() {
		if (requireConfirmation) {
			askConfirmation(AnagraficaActivity.class);
		} else {
			//reset state
			Registry.set_paziente(null);
			Intent i = new Intent(_context, AnagraficaActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			_context.startActivity(i);	
		}
	}

	public void openInfo() {
		if (requireConfirmation) {
			askConfirmation(InfoActivity.class);
		} else {
			//reset state
			Registry.set_paziente(null);
			Intent i = new Intent(_context, InfoActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			_context.startActivity(i);	
		}
	}
	
	/*
	 * update toolbar ui based on current activity
	 */
	public void setCurrentSection(Class className) {
		
		// Stays null for classes mapped to no button, such as HelpActivity, so nothing is
		// recolored.
		TextView label = null;
		
		// Each class appears in only one of these groups, so at most one label is picked; for
		// example PhotoActivity highlights the anagrafica label.
		if (className == HomeActivity.class) {label = (TextView) findViewById(R.id.toolbar_home_label);}
		if (className == ArchivioActivity.class || className == ShowResultsActivity.class) {label = (TextView) findViewById(R.id.toolbar_cronologia_label);}
		if (className == AnagraficaActivity.class || className == PhotoActivity.class || className == RulerActivity.class ||
				className == SaveProfileActivity.class || className == SummaryActivity.class) {label = (TextView) findViewById(R.id.toolbar_anagrafica_label);}
		if (className == InfoActivity.class) {label = (TextView) findViewById(R.id.toolbar_info_label);}

		// Only ever turns confirmation on: HelpActivity gets no highlighted label but still
		// requires confirmation, and a later call with HomeActivity leaves the flag set.
		if (className == PhotoActivity.class || className == RulerActivity.class || className == SaveProfileActivity.class ||
				className == HelpActivity.class) {setRequireConfirmation(true);}

		if (label != null) {
			label.setTextColor(_context.getResources().getColor(R.color.light_blue));
		}
	}
	
	private void askConfirmation(final Class newActivity) {
		
		nextActivity = newActivity;
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		String message = getResources().getString(R.string.confirm_change);
		// Not cancelable, so back presses and outside taps cannot dismiss it; yes repeats the
		// direct-navigation steps of the open methods, no leaves the current screen as it is.
		builder.setMessage(message)
		       .setCancelable(false)
		       .setPositiveButton(getResources().getString(R.string.yes),
		    		   new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   //reset state
		       			Registry.set_paziente(null);
		       			Intent i = new Intent(_context, nextActivity);
		       			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		       			_context.startActivity(i);	
		           }
		       })
		       .setNegativeButton(getResources().getString(R.string.no),
		    		   new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                //do nothing
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();	
	}
	
	/**
	 * Holds nothing that needs releasing, so unload does nothing.
	 */
	@Override
	public void unload() {}

}
