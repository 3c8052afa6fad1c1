/*
 * Holds app-wide constants and two static lists: the lead names (fasi) and the ordered list of
 * shots (scatti). Both lists stay empty until init() fills them, and IvsApp.onCreate calls init()
 * once per process. Other code reads these lists and the constants directly, with no instance of
 * Config ever created.
 */
package com.lanvenor.ivs;

import com.lanvenor.ivs.models.Scatto;

import java.util.ArrayList;

/**
 * Every member is static. fasi and scatti are public mutable lists that init() appends to without
 * clearing them first, so a second call would add every entry again.
 */
public class Config {
	public static final String LOGIN_URL = "https://login.ivs-portal.example/tools/authentication_app.asp";
	public static final String LOGIN_SOURCE = "IVS_ANDROID";
	
	public static final String TEALIUM_ACCOUNT_NAME = "YOUR_TEALIUM_ACCOUNT";
	public static final String TEALIUM_PROFILE_NAME = "YOUR_TEALIUM_PROFILE";
	
	public static final String SERIALIZATION_FILE = "ivs.data";
	
	// dimensioni massime dell'immagine
	public static final int MAX_IMAGE_WIDTH = 480;
	public static final int MAX_IMAGE_HEIGHT = 640;
	
	// impostazioni relative all'overlay di scatto fotografico
	public static final int PHOTO_OVERLAY_WIDTH  = 640;
	public static final int PHOTO_OVERLAY_HEIGHT = 534;
	public static final int PHOTO_OVERLAY_HOLE_WIDTH  = 434;
	public static final int PHOTO_OVERLAY_HOLE_HEIGHT = 435;
	
	// fasi del tracciato
	public static ArrayList<String> fasi = new ArrayList<String>(); 
	
	// scatti di un ECG a 12 derivazioni
	public static ArrayList<Scatto> scatti = new ArrayList<Scatto>(); 
	
	// impostazioni ritardi
	public static final int SPLASH_SCREEN_DELAY = 3000;
	/**
	 * 1000 * 3600 is computed in int arithmetic, which gives 3,600,000, and is then widened to
	 * long; it stays well inside int range.
	 */
	public static final long LOGIN_MIN_TIME = 1000 * 3600;
	
	// lato massimo di proporzione tra immagine scalata e cliccabile
	public static final int SCALED_IMAGE_CLICK_TRESHOLD = 10;
	
	public static final String SETTINGS_KEY = "ivs-settings";

	// inizializzazione
	public static void init() {
		// fasi non ordinate
		Config.fasi.add("I");
		Config.fasi.add("II");
		Config.fasi.add("III");
		Config.fasi.add("aVL");
		Config.fasi.add("V1");
		Config.fasi.add("V2");
		Config.fasi.add("V3");
		Config.fasi.add("V5");
		Config.fasi.add("V6");
		
		// impostiamo gli scatti ECG a 12 derivazioni
		
		Config.scatti.add(new Scatto(null, "CALIBRA"));
		// The list order is the shot order, 19 entries in all: a CALIBRA entry with a null lead,
		// then shots grouped by lead in the same order as fasi, then a final QRS shot tied to lead
		// I. Each lead used here also appears in fasi.
		Config.scatti.add(new Scatto("I",         "RI"));
		Config.scatti.add(new Scatto("I",         "SI"));
		Config.scatti.add(new Scatto("II",      "RII"));
		Config.scatti.add(new Scatto("II",      "SII"));
		Config.scatti.add(new Scatto("III",    "RIII"));
		Config.scatti.add(new Scatto("III",    "SIII"));
		Config.scatti.add(new Scatto("aVL",  "RaVL"));
		Config.scatti.add(new Scatto("aVL",  "SaVL"));
		Config.scatti.add(new Scatto("V1",     "RV1"));
		Config.scatti.add(new Scatto("V1",     "SV1"));
		Config.scatti.add(new Scatto("V2",     "RV2"));
		Config.scatti.add(new Scatto("V2",     "SV2"));
		Config.scatti.add(new Scatto("V3",     "SV3"));
		Config.scatti.add(new Scatto("V5",     "RV5"));
		Config.scatti.add(new Scatto("V5",     "SV5"));
		Config.scatti.add(new Scatto("V6",     "RV6"));
		Config.scatti.add(new Scatto("V6",     "SV6"));
		Config.scatti.add(new Scatto("I",        "QRS"));
	}
}
