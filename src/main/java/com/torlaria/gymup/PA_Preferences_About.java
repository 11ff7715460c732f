/*
 * Builds an About screen from the pref_about preference XML and gives each entry its own action: a
 * version-history dialog, store links to rate or buy, an email chooser and two browser links.
 * onCreate first applies the stored locale, then reads the installed version name, and only then
 * inflates the preferences. The version string is kept in appVersion and is used by both the title
 * and the email subject. GlblStatic.APP_IS_PRO_VERSION decides whether the PRO category is removed
 * or its two buttons get listeners.
 */
package com.torlaria.gymup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.torlaria.gymup_sys.GlblStatic;

/**
 * The class also implements the activity-wide click listener, but every button set up in onCreate
 * gets its own anonymous listener instead.
 */
public class PA_Preferences_About extends PreferenceActivity 
	implements Preference.OnPreferenceClickListener 	{
	/**
	 * Holds this activity so the anonymous listeners and the dialog builders can reach a Context.
	 */
	private Context cntxt;
	/**
	 * Stays null if the package lookup fails, and string concatenation then renders it as "null"
	 * in the title and the subject.
	 */
	private String appVersion;
	
    @Override 
    protected void onCreate (Bundle savedInstanceState) { 
    	super.onCreate (savedInstanceState);
    	cntxt = this;
    	// Runs before the preferences are inflated, so any locale change it makes is in place when
    	// the resource strings are read.
    	GlblStatic.checkAndUpdateLocale(cntxt);
    	
		try {
			// Flags 0 asks for no extra package data, because only versionName is needed.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			appVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// The preferences must be inflated before any findPreference call below, otherwise those
		// lookups find nothing.
		addPreferencesFromResource(R.xml.pref_about);

		Preference btn_app = (Preference) findPreference("btn_app");       
		// For example, a PRO build with version name "2.1" is titled "GymUP PRO v2.1".
		btn_app.setTitle("GymUP " + (GlblStatic.APP_IS_PRO_VERSION ? "PRO":"FREE") + " v" + appVersion);
        btn_app.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	showVerHistoryDialog();
                // Returning false leaves the preference's default click handling in place; each
                // listener below returns false the same way.
                return false;
            }
        });
		
    	// In a PRO build the purchase category is removed from the main screen; the keys
    	// "categ_PRO" and "prefscr_main" must match the XML.
    	if (GlblStatic.APP_IS_PRO_VERSION) {
	        PreferenceCategory categ_PRO = (PreferenceCategory) findPreference("categ_PRO"); 
	        PreferenceScreen prscr_main = (PreferenceScreen) findPreference("prefscr_main");
	        prscr_main.removePreference(categ_PRO);
    	} else {
    		// btn_advantPRO
    		Preference btn_advantPRO = (Preference) findPreference("btn_advantPRO");      
            btn_advantPRO.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                	showAdvantProDialog();
                    return false;
                }
            });
            
    		// btn_buy
            Preference btn_buy = (Preference) findPreference("btn_buy");      
            btn_buy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    try {
                    	// The market: URI opens the store page of the PRO package. If no installed
                    	// app handles it, startActivity throws, and the catch shows a toast
                    	// instead.
                    	startActivity(new Intent(Intent.ACTION_VIEW,
                    			Uri.parse("market://details?id=com.torlaria.gymup_pro"))); 
                    } catch (Exception e) {
                    	Toast.makeText(cntxt, getString(R.string.ab_toast_pro_error), Toast.LENGTH_LONG).show();
                    }
                    return false;
                }
            });
    	}
        
        // btn_rate
        Preference btn_rate = (Preference) findPreference("btn_rate");      
        btn_rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // Points at this app's own package name from GlblStatic.APP_PNAME, so the
                    // rating page matches the installed build.
                    startActivity(new Intent(Intent.ACTION_VIEW, 
                            Uri.parse("market://details?id=" + GlblStatic.APP_PNAME)));
                } catch (Exception e) {
                	Toast.makeText(cntxt, getString(R.string.rtr_toast_rateError), Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });
        
        // btn_sendEmail
        Preference btn_sendEmail = (Preference) findPreference("btn_sendEmail");      
        btn_sendEmail.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	// The subject is built like the title, for example the app name followed by " FREE
            	// v2.1".
            	String emailSubject = getString(R.string.app_name);
            	if (GlblStatic.APP_IS_PRO_VERSION)
            		emailSubject += " PRO";
            	else
            		emailSubject += " FREE";
            	emailSubject += " v" + appVersion;
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.app_author_email)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                // The chooser lets the user pick a sending app, and the author address from
                // resources is filled into the recipient field.
                cntxt.startActivity(Intent.createChooser(emailIntent, 
                		getString(R.string.ab_tv_actionDescr)));
                return false;
            }
        });
        
		// btn_vkGroup
        Preference btn_vkGroup = (Preference) findPreference("btn_vkGroup");      
        btn_vkGroup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
                		Uri.parse("http://vk.com/example_group"));
                startActivity(browserIntent);
                return false;
            }
        });
        
		// btn_4pda
        Preference btn_4pda = (Preference) findPreference("btn_4pda");      
        btn_4pda.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
                		Uri.parse("http://4pda.ru/forum/index.php?showtopic=100000"));
                startActivity(browserIntent);
                return false;
            }
        });
    }

    @Override
	public boolean onPreferenceClick(Preference preference) {
		// Never reached by the buttons above, since each one has its own listener; returning false
		// keeps default handling.
		return false;
	}
    
    protected void showAdvantProDialog () {
    	// Sets only a message and no buttons, so the dialog is closed by cancelling it.
    	AlertDialog.Builder dia1 = new AlertDialog.Builder(cntxt);
		dia1.setMessage(getString(R.string.ab_dia_proWhy));
        dia1.show();
    }
    
    protected void showVerHistoryDialog () {
    	AlertDialog.Builder dia1 = new AlertDialog.Builder(cntxt);
    	// Uses the resource-id overload of setMessage, whereas showAdvantProDialog resolves the
    	// string first; both end in the same kind of dialog.
    	dia1.setMessage(R.string.verHistory);
        dia1.show();
    }
}
