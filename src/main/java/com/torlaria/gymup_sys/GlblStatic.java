/*
 * Holds app-wide constants and static helpers: folder and file names under external storage, menu
 * and request codes, and small utilities for locale, number and date formatting, preferences,
 * resource lookup, photo rotation and effort-level labels and colors. The mutable static
 * currLanguage is shared state: checkAndUpdateLocale loads it once from the saved "language"
 * preference and afterwards reapplies it whenever a context's configuration no longer matches.
 * prepareSDCardDirectories must build the folder tree before it moves legacy files, because every
 * move targets one of those folders. The preference readers catch any read or parse error, drop
 * the bad key and fall back to the caller's default.
 */
package com.torlaria.gymup_sys;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.torlaria.gymup.R;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class GlblStatic {
	public final static String ROOT_FOLDER="GymUP";
	/**
	 * These paths are relative to the external storage root; prepareSDCardDirectories prefixes
	 * them with that directory and a separator before creating anything.
	 */
	public final static String BACKUPS_FOLDER=GlblStatic.ROOT_FOLDER+File.separator+"Backups";
	public final static String EXCEL_FOLDER=GlblStatic.ROOT_FOLDER+File.separator+"Excel";
	public final static String PROGRAMS_FOLDER=GlblStatic.ROOT_FOLDER+File.separator+"Programs";
	public final static String PHOTOS_FOLDER=GlblStatic.ROOT_FOLDER+File.separator+"Photos";
	public final static String THEX_FOLDER=GlblStatic.ROOT_FOLDER+File.separator+"Imgs";
	/**
	 * The male and female folders sit inside THEX_FOLDER, so they can only be created after it
	 * exists.
	 */
	public final static String THEX_MALE_FOLDER=GlblStatic.THEX_FOLDER+File.separator+"Male";
	public final static String THEX_FEMALE_FOLDER=GlblStatic.THEX_FOLDER+File.separator+"Female";
	
	public final static String DB_FILE_NAME="gymup.db";
	public final static String EXPPROGRAM_NAME = "program.xml";
	public final static String OLD_BACKUP_FILE_NAME = "GymUP_backup.db";
	public final static String OLD_AUTO_BACKUP_FILE_NAME = "GymUP_autobackup.db";
	public final static String OLD_PROGRAM_FILE_NAME = "GymUP_program.xml";
	public final static String OLD_EXCEL_FILE_NAME = "GymUP_excel.csv";
	public final static String OLD_IN_NEW_BACKUP_FILE_NAME = "old_backup.db";
	public final static String OLD_IN_NEW_AUTO_BACKUP_FILE_NAME = "old_autobackup.db";
	public final static String OLD_IN_NEW_PROGRAM_FILE_NAME = "program.xml";
	public final static String OLD_IN_NEW_EXCEL_FILE_NAME = "old_all.csv";
	public final static String EXCEL_TRAININGS = "trainings.csv";
	public final static String EXCEL_PROGRAMS = "programs.csv";
	public final static String EXCEL_BPARAMS = "bodyparams.csv";
	
	public static Boolean isLocaleChanged = false; 
	public static String APP_TITLE=null;
	public static String APP_PNAME=null;
	public static final String APP_PNAME_PRO = "com.torlaria.gymup_pro";
	public static boolean APP_IS_PRO_VERSION = false;
	
	public static String currLanguage = null;
	public static final long TRAINING_AMOUNT_ON_SCREEN=25L;
	public static final long BPARAM_AMOUNT_ON_SCREEN=15L;
	public static final long HISTORY_AMOUNT_ON_SCREEN=15L;
	public static int HISTORY_RESTRICTION_AMOUNT = 5;
	public static int EXCEL_TRAININGS_RESTRICTION_AMOUNT = 5;
	
	//размер большей стороны уменьшенной фотографии
	public static final int THUMBNAIL_BIG_SIDE_SIZE=240;
	
	//ид активити/диалога
	public static final int DATE_DIALOG_ID = 0;
	public static final int TIME_DIALOG_ID = 1;
	public static final int PROGRAM_DIALOG_ID = 2;
	public static final int WORKOUT_DIALOG_ID = 3;

	//ид пунктов меню
	public final static int IDM_ADD = 101;
	public final static int IDM_DEL = 102;
	public final static int IDM_EDIT = 103;
	public final static int IDM_COMMENT = 134;
	public final static int IDM_MARK = 109;
	public final static int IDM_UNMARK = 110;
	public final static int IDM_EXPORT = 111;
	public final static int IDM_CLONE = 112;
	public final static int IDM_SELECT = 124;
	public final static int IDM_SETDURATION = 120;
	public final static int IDM_NOWIUSEIT = 121;
	public final static int IDM_EQUIP_CFG = 122;
	public final static int IDM_BPARAM_HISTORY = 123;
	public final static int IDM_OPEN_IN_EXT_APP = 126;
	public final static int IDM_ADDTOPROGRAM = 125;
	public final static int IDM_HISTORY = 114;
	public final static int IDM_INFO = 117;
	public final static int IDM_INFO2 = 124;
	public final static int IDM_REPLACE_FROM = 118;
	public final static int IDM_REPLACE_TO = 119;
	public final static int IDM_LOAD_FROM_INTERNET = 127;
	public final static int IDM_DEL_IMG_FROM_CACHE = 128;
	public final static int IDM_ADD_TRAIN_TO_PROG_AS_DAY = 129;
	public final static int IDM_ADD_THPROG_TO_PROG = 130;
	public final static int IDM_ADD_FROM_THIS = 131;
	public final static int IDM_HARDSENSE = 132;
	public final static int IDM_ADDIT_INFO = 133;
	
	//Ид активити
	public final static int NEED_TO_UPDATE_LIST_REQUEST_ID = 104;
	public final static int BPHOTO_REQUEST_ID = 1113;
	public final static int CAMERA_PIC_ON_CARD_REQUEST = 1114;
	public final static int PROGRAM_REQUEST_ID = 108;
	public final static int DAY_REQUEST_ID = 109;
	
	//ИД активити
	public final static int TH_EXERCISE_REQUEST_ID = 100;
	public final static int TH_EXERCISE_REQUEST_ID2 = 103;
	public final static int TH_EXERCISE_REQUEST_ID3 = 135;
	public final static int TH_BPARAM_REQUEST_ID = 101;	
	public final static int TH_PROGRAM_REQUEST_ID = 102;	
	public static final int TH_TRAINING_REQUEST_ID = 107;	



	public static void checkAndUpdateLocale(Context cntxt) {
		// On the first call only "ru" or "en" is accepted; any other stored value, including the
		// empty default, leaves currLanguage null, so the system locale stays and the preference
		// is read again on the next call.
		if(currLanguage==null)	{
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cntxt);
			String currLang = settings.getString("language", "");
				
			if (currLang.equals("ru") || currLang.equals("en")) {
				currLanguage = currLang;
				Locale locale;
				locale = new Locale(currLanguage);
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				cntxt.getResources().updateConfiguration(config,cntxt.getResources().getDisplayMetrics());				
			}
		}
		else if(!currLanguage.equals(cntxt.getResources().getConfiguration().locale.getLanguage())) {
			Locale locale = new Locale(currLanguage);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			cntxt.getResources().updateConfiguration(config, cntxt.getResources().getDisplayMetrics());
		}
	}
	
	public static float round(float fValue, int decPlace) {
		// Going through Float.toString gives BigDecimal the short decimal text instead of the
		// exact binary value: 2.675f becomes "2.675" and rounds HALF_UP to 2.68, whereas the exact
		// float 2.67499995... would round to 2.67.
		BigDecimal bd = new BigDecimal(Float.toString(fValue));
		// scale: длина знаков после запятой, конвертирование в float
		float fConvertedValue = bd.setScale(decPlace,BigDecimal.ROUND_HALF_UP).floatValue();
		return fConvertedValue;
	}
	
	/** вернуть дату в заданном формате
	 * @param milliSeconds	дата в мс
	 * @param dateFormat	формат даты. Например: dd/MM/yyyy hh:mm:ss.SS
	 * @return	дата строкой
	 */
	public static String getDate(long milliSeconds, String dateFormat) {
		// The pattern is applied in the default locale and the Calendar uses the default time
		// zone, so the same milliseconds can format differently on differently configured devices.
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}

	public static String addZeros(long th_exercise_id) {
		String norm_id; 
		// Pads to at least three digits: 7 gives "007", 42 gives "042", 1234 stays "1234".
		if(th_exercise_id<10)
			norm_id="00"+String.valueOf(th_exercise_id);
		else if(th_exercise_id<100)
			norm_id="0"+String.valueOf(th_exercise_id);
		else
			norm_id=String.valueOf(th_exercise_id);
		return norm_id;
	}
	
	public static String getLookWellNumber(float number) {
		// Rounds to two decimals by scaling through an int: 3.14159 becomes 314.159, rounds to
		// 314, gives 3.14; 2.999 becomes 300, gives 3.0.
		float num = Math.round(number * 100) / 100f;
		// A whole result is printed without the fraction, so 3.0 returns "3" rather than "3.0".
		if (num - (int) num == 0)
			return String.valueOf((int) num);
		return String.valueOf(num);
	}

	public static String getMeasureDescription(int measureId, Context cntxt) {
		// Ids 1 to 4 map to localized names; any other id keeps this "?" placeholder.
		String measureDescr = "?";
		switch (measureId) {
		case 1:
			measureDescr = cntxt
					.getString(R.string.exs_dia_weightRepsMeasure);
			break;
		case 2:
			measureDescr = cntxt.getString(R.string._time);
			break;
		case 3:
			measureDescr = cntxt.getString(R.string._distance);
			break;
		case 4:
			measureDescr = cntxt.getString(R.string._distanceTime);
			break;
		}
		return measureDescr;
	}

	/**Создать основные папки на SD карте, переместить старые файлы* 
	 * @return false если возникла ошибка
	 */
	public static Boolean prepareSDCardDirectories() {
		// Set only when the root folder did not exist yet, which is how the method recognises the
		// first access to the card and decides to move legacy files.
		Boolean needToMove=false;
		
		//папки создаются, если не существуют
		try {
			File sd = Environment.getExternalStorageDirectory();		
			File folder = new File(sd+File.separator + ROOT_FOLDER);
			if (!folder.exists()) {
				boolean success = folder.mkdir();
				// File.mkdir creates only the last path component, so parents are created before
				// children, and any failed step returns false at once without trying the remaining
				// folders.
				if (!success) return false;
				else needToMove=true;
			}
			
			folder = new File(sd+File.separator + BACKUPS_FOLDER);
			if (!folder.exists()) {
				boolean success = folder.mkdir();
				if (!success) return false;
			}
	
			folder = new File(sd+File.separator + EXCEL_FOLDER);
			if (!folder.exists()) {
				boolean success = folder.mkdir();
				if (!success) return false;
			}
			
			folder = new File(sd+File.separator + PROGRAMS_FOLDER);
			if (!folder.exists()) {
				boolean success = folder.mkdir();
				if (!success) return false;
			}
	
			folder = new File(sd+File.separator + PHOTOS_FOLDER);
			if (!folder.exists()) {
				boolean success = folder.mkdir();
				if (!success) return false;
			}
	
			folder = new File(sd+File.separator + THEX_FOLDER);
			if (!folder.exists()) {
				boolean success = folder.mkdir();
				if (!success) return false;
			}
	
			folder = new File(sd+File.separator + THEX_MALE_FOLDER);
			if (!folder.exists()) {
				boolean success = folder.mkdir();
				if (!success) return false;
			}
	
			folder = new File(sd+File.separator + THEX_FEMALE_FOLDER);
			if (!folder.exists()) {
				boolean success = folder.mkdir();
				if (!success) return false;
			}
			
		} catch (Exception e) {
			// Any exception while probing or creating folders, such as missing storage permission,
			// is reported the same way as a failed mkdir.
			return false;
		}
		
		//перенос необходим только при первом доступе к SD карте
		try {
			File sd = Environment.getExternalStorageDirectory();			
			File oldfile,newfile;
			// The old automatic backup, CSV export and program file are moved only on that first
			// run, when the freshly created folders cannot yet hold files of those names.
			if (needToMove) {			
				oldfile=new File(sd+File.separator+OLD_AUTO_BACKUP_FILE_NAME);
				if(oldfile.exists()) {
					newfile=new File(sd+File.separator+BACKUPS_FOLDER+File.separator+OLD_IN_NEW_AUTO_BACKUP_FILE_NAME);
					oldfile.renameTo(newfile);
				}

				oldfile=new File(sd+File.separator+OLD_EXCEL_FILE_NAME);
				if(oldfile.exists()) {
					newfile=new File(sd+File.separator+EXCEL_FOLDER+File.separator+OLD_IN_NEW_EXCEL_FILE_NAME);
					oldfile.renameTo(newfile);
				}
				
				oldfile=new File(sd+File.separator+OLD_PROGRAM_FILE_NAME);
				if(oldfile.exists()) {
					newfile=new File(sd+File.separator+PROGRAMS_FOLDER+File.separator+EXPPROGRAM_NAME);
					oldfile.renameTo(newfile);
				}
			}
			
			// The old manual backup is checked on every call, outside the first-run condition.
			oldfile=new File(sd+File.separator+OLD_BACKUP_FILE_NAME);
			if(oldfile.exists()) {
				newfile=new File(sd+File.separator+BACKUPS_FOLDER+File.separator+OLD_IN_NEW_BACKUP_FILE_NAME);
				oldfile.renameTo(newfile);
			}
		} catch (Exception e) {
		}
		// The result of renameTo is not checked and move errors are swallowed, so once the folders
		// exist the method returns true whether or not any legacy file was moved.
		return true;
	}
	
	public static boolean getBooleanPrefSafely(Context cntxt, SharedPreferences settings, String setName, Boolean defValue) {
		boolean value;
		try {
			// getBoolean throws when the key was stored with another type; the catch then removes
			// the key, commits it synchronously and shows a toast whose text ends with the key
			// name.
			value = settings.getBoolean(setName,defValue);
		} catch (Exception e) {
			//если вдруг параметр сохранен неверно, то сброс этого параметра
			Editor editor=settings.edit();
			editor.remove(setName);
			editor.commit();				
			value=defValue;
			Toast.makeText(cntxt,cntxt.getString(R.string.st_toast_resetSettings)+setName,Toast.LENGTH_LONG).show();
		}
		return value;
	}

	public static int getIntPrefSafely(Context cntxt, SharedPreferences settings, String setName, int defValue) {
		int value;
		try {
			// The int is stored as a string and parsed here; a stored "abc" throws
			// NumberFormatException, and a key stored as a non-string type makes getString throw,
			// so both cases reset the key and return defValue.
			value = Integer.parseInt(settings.getString(setName, String.valueOf(defValue)));
		} catch (Exception e) {
			Editor editor=settings.edit();
			editor.remove(setName);
			editor.commit();				
			value=defValue;
			Toast.makeText(cntxt,cntxt.getString(R.string.st_toast_resetSettings)+setName,Toast.LENGTH_LONG).show();			
		}
		return value;
	}
	
	public static float getFloatPrefSafely(Context cntxt, SharedPreferences settings, String setName, float defValue) {
		float value;
		try {
			// Float.parseFloat expects a dot, so a stored "1,5" fails, triggers the same reset and
			// yields defValue, while "1.5" parses normally.
			value = Float.parseFloat(settings.getString(setName, String.valueOf(defValue)));
		} catch (Exception e) {
			Editor editor=settings.edit();
			editor.remove(setName);
			editor.commit();				
			value=defValue;
			Toast.makeText(cntxt,cntxt.getString(R.string.st_toast_resetSettings)+setName,Toast.LENGTH_LONG).show();			
		}
		return value;
	}
	
	public static String getStringResSafely(String strResName, Context cntxt) {
		String strRecValue;
		try {
			// getIdentifier returns 0 when no string resource has that name, and getString(0) then
			// throws, which the catch turns into the resError text.
			int resId = cntxt.getResources().getIdentifier(strResName, "string", cntxt.getPackageName());	//поиск строкового ресурса по имени
			strRecValue=cntxt.getString(resId);
		} catch (Exception e) {
			strRecValue=cntxt.getResources().getString(R.string.resError);
		}
		return strRecValue;
	}

	public static Bitmap getRotatedImg(Bitmap imgBitmap, String imgPath) throws IOException {
		// Orientation comes from the EXIF data of the file at imgPath, not from the bitmap; the
		// constructor's IOException is passed on to the caller.
		ExifInterface exif = new ExifInterface(imgPath);
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);

		Matrix matrix = new Matrix();

		// Only the three pure rotations are handled; normal orientation, flips, transposes and an
		// absent tag fall through and return the input bitmap unchanged.
		switch (orientation) {
	    case ExifInterface.ORIENTATION_ROTATE_90: {
	        matrix.postRotate(90f);
	        // A 90 or 270 degree turn swaps the dimensions, so a 640x480 bitmap comes back
	        // 480x640; the original bitmap is neither recycled nor altered here.
	        imgBitmap = Bitmap.createBitmap(imgBitmap, 0, 0, imgBitmap.getWidth(), imgBitmap.getHeight(), matrix, true);     
	        break;
	    }
	    case ExifInterface.ORIENTATION_ROTATE_180: {
	        matrix.postRotate(180f);
	        imgBitmap = Bitmap.createBitmap(imgBitmap, 0, 0, imgBitmap.getWidth(), imgBitmap.getHeight(), matrix, true);      
	        break;
	    }
	    case ExifInterface.ORIENTATION_ROTATE_270: {
	        matrix.postRotate(270f);
	        imgBitmap = Bitmap.createBitmap(imgBitmap, 0, 0, imgBitmap.getWidth(), imgBitmap.getHeight(), matrix, true);     
	        break;
	    }
		}
		return imgBitmap;
	}	
	
	/**
	 * Расшифровать читабельное описание жёсткости по коду
	 */
	public static String getHardSenseDescrById(int hard_sense_id, Context cntxt) {
		String description = "";
        // Both -1 and 0 show "-", ids 1 to 5 show the localized effort levels from warm-up to
        // maximum, and any other id shows "?".
        switch (hard_sense_id) {
        case -1:
        	description = "-";
        	break;	
		case 0:
			description = "-";
			break;	
		case 1:
			description = cntxt.getString(R.string.aps_text_hardSense_warmup);
			break;
		case 2:
			description = cntxt.getString(R.string.aps_text_hardSense_easy);
			break;
		case 3:
			description = cntxt.getString(R.string.aps_text_hardSense_medium);
			break;
		case 4:
			description = cntxt.getString(R.string.aps_text_hardSense_hard);
			break;
		case 5:
			description = cntxt.getString(R.string.aps_text_hardSense_maxCapabilities);
			break;
		default:
			description = "?";
		}
        return description;
	}
	
	public static int getHardSenseColorById(Context cntxt, int hardSenseId) {
		// Resolves the color resource chosen below into an actual color value through the
		// context's resources.
		return cntxt.getResources().getColor(getHardSenseColorResourceById(hardSenseId));
	}
	
	public static int getHardSenseColorResourceById(int hardSenseId) {
		// Every id outside 1 to 5, including the -1 and 0 that get "-" as text, maps to the
		// not-set color, so text and color agree on unset values.
		switch (hardSenseId) {
		case 1: return R.color.hardSense_warmup;
		case 2: return R.color.hardSense_easy;
		case 3: return R.color.hardSense_medium;
		case 4: return R.color.hardSense_hard;
		case 5: return R.color.hardSense_max;
		default: return R.color.hardSense_notSet;
		}
	}
}
