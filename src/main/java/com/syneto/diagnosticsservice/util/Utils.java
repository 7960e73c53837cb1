/*
 * Static helpers for a diagnostics app fall into three groups: device and storage probes (screen
 * diagonal, removable storage, USB power, free and total space), text and locale helpers (MD5 hex
 * digests, little-endian byte packing, mapping between short language tags and Locale objects),
 * and lookups that turn diagnostics enums into drawable, color and string resource IDs. The locale
 * helpers work as a round trip. setLocale changes the JVM default locale that getLanguageString
 * later reads, and getLanguageString produces tags that getLocaleFromLanguage maps back to the
 * same Locale. The external-storage size methods rely on isSDCardAvailable and
 * getExternalStorageDirectory scanning the same directory list in the same order. Each getIconName
 * asks the matching getIconID first and falls back to an unknown icon name whenever the ID lookup
 * returns the unknown drawable.
 */
package com.syneto.diagnosticsservice.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import com.syneto.diagnosticsservice.R;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssue;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestSet;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestSetResult;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Stateless helper holder: every method and field is static and the class cannot be subclassed.
 */
public final class Utils {

	private static ConnectivityManager mConnectivityManager;
	/**
	 * Bytes in one mebibyte (2^20). The memory methods divide byte counts by it, so their results
	 * are in MiB, not decimal megabytes.
	 */
	private static final long MEGA_BYTE = 1048576;

	/**
	 * Reports a tablet when the physical screen diagonal is at least 6.5 inches. Pixel counts are
	 * divided by the per-axis density to get inches, and Pythagoras then gives the diagonal.
	 * Example: 1080 x 2340 px at 400 dpi on both axes gives 2.7 and 5.85 inches, a diagonal of
	 * about 6.44, so the result is false. The same panel at 360 dpi gives 3.0 and 6.5 inches,
	 * about 7.16, so the result is true.
	 */
	public static boolean isTabletDevice(final Context context) {
		final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// Without a WindowManager there is nothing to measure, and the method answers false.
		if(wm != null) {
			final DisplayMetrics dm = new DisplayMetrics();
			// getMetrics fills dm in place. xdpi and ydpi are separate physical densities that may
			// differ, so each dimension is divided by its own density.
			wm.getDefaultDisplay().getMetrics(dm);
			// widthPixels is an int and xdpi a float, so this is floating-point division and
			// fractional inches are kept.
			float mScreenWidth = dm.widthPixels / dm.xdpi;
			float mScreenHeight = dm.heightPixels / dm.ydpi;
			// diagonal in inches
			double size = Math.sqrt(mScreenWidth * mScreenWidth + mScreenHeight * mScreenHeight);
			// The threshold is inclusive: a diagonal of exactly 6.5 counts as a tablet.
			if(size >= 6.5) {
				return true;
			}
		}
		return false;
	}

	// little-endian: low byte first
	public static byte[] shortArrayToByteArray(final short[] shortArray) {
		// Packs each short into two consecutive bytes, so the output is exactly twice the input
		// length. An empty array gives an empty array, and a null array throws
		// NullPointerException here. Example: {0x1234, -2} becomes {0x34, 0x12, 0xFE, 0xFF}.
		final int shortArrayLength = shortArray.length;
		byte[] byteArray = new byte[2 * shortArray.length];
		int indexByte = 0;
		int indexShort = 0;
		// indexByte always equals 2 * indexShort, so the pair written on each pass never overlaps
		// the previous one and the last pair ends at the final index.
		while(indexShort != shortArrayLength) {
			final short value = shortArray[indexShort];
			// Masking with 255 keeps the low eight bits. The cast then stores them as a signed
			// byte, so 0xFE is held as -2.
			byteArray[indexByte] = (byte)(value & 255);
			// The short is sign-extended to int before the mask, so a negative value has ones in
			// its upper 16 bits. Masking with 65280 (0xFF00) drops them before the shift and
			// leaves just the high byte in 0 to 255. For -2 this is 0xFF00 >> 8 = 0xFF.
			byteArray[indexByte + 1] = (byte)((value & 65280) >> 8);
			indexShort++;
			indexByte = indexByte + 2;
		}
		return byteArray;
	}

	/**
	 * Returns the MD5 digest of data as 32 lowercase hex characters, two per digest byte. The text
	 * is encoded with the platform default charset, so identical strings give identical hashes
	 * only where that charset is the same. A null data throws NullPointerException. If the runtime
	 * has no MD5 provider, the method returns null instead of throwing.
	 */
	public static String MD5(String data) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			final byte[] bytes = md.digest(data.getBytes());
			StringBuilder sb = new StringBuilder();
			// OR-ing 256 forces a three-digit hex string, so small bytes keep their leading zero.
			// Byte 0x0A gives 0x10A, "10a", and substring(1, 3) keeps "0a". Byte -1 gives 255 |
			// 256 = 0x1FF, "1ff", which becomes "ff".
			for(byte b : bytes) {
				// two lowercase hex digits per byte, zero-padded
				sb.append(Integer.toHexString((b & 255) | 256).substring(1, 3));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	/**
	 * True when any app-specific external files directory sits on removable storage.
	 * getExternalFilesDirs returns one entry per shared storage volume, and an entry can be null
	 * while its volume is unavailable, so each entry is null-checked before the removable test. A
	 * null context gives false.
	 */
	public static boolean isSDCardAvailable(Context context) {
		if(context != null) {
			final File[] externalFilesDirs = context.getExternalFilesDirs(null);
			for (final File file : externalFilesDirs) {
				// The first removable entry ends the scan. Built-in or emulated shared storage is
				// not removable and is passed over.
				if (file != null && Environment.isExternalStorageRemovable(file)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the first removable entry from the same directory list isSDCardAvailable scans, or
	 * null when there is none or context is null. The list is fetched again here, so the result
	 * reflects the storage state at this call, not at the availability check.
	 */
	public static File getExternalStorageDirectory(Context context) {
		if(context != null && isSDCardAvailable(context)) {
			final File[] externalFilesDirs = context.getExternalFilesDirs(null);
			for (final File file : externalFilesDirs) {
				if (file != null && Environment.isExternalStorageRemovable(file)) {
					return file;
				}
			}
		}
		return null;
	}

	/**
	 * Reads the last battery status broadcast. Registering a null receiver for
	 * ACTION_BATTERY_CHANGED registers nothing and just returns the sticky Intent, so nothing
	 * needs unregistering afterwards. Only USB power counts: AC or wireless charging gives false.
	 * context must not be null.
	 */
	public static boolean isUSBConnected(Context context) {
		final Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// A null Intent means no battery broadcast has been recorded yet, and this is treated as
		// not connected.
		if(intent != null) {
			// getIntExtra falls back to -1 when the plug extra is absent, and -1 never equals
			// BATTERY_PLUGGED_USB.
			return intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_USB;
		}
		return false;
	}

	public static boolean isAndroidQApiRequired(Context context) {
		return true;
	}

	/**
	 * Free space on the data partition in MiB, rounded to the nearest whole number. The data
	 * directory is always present, so unlike the external variants there is no -1 result.
	 */
	public static float getAvailableInternalMemory() {
		final StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long availableBlocks = stat.getAvailableBlocks();
		long blockSize = stat.getBlockSize();

		// The multiplication is done in float, so the byte count cannot overflow. Math.round on a
		// float returns an int, which is widened back to float on return. Example: 1,000,000 free
		// blocks of 4096 bytes is 4,096,000,000 bytes; divided by 1,048,576 that is 3906.25,
		// returned as 3906.0.
		return Math.round((float) availableBlocks * blockSize / (float) MEGA_BYTE);
	}

	/**
	 * Same calculation as getAvailableInternalMemory, but over all blocks of the data partition.
	 * It therefore gives the partition's total size in MiB rather than the free part.
	 */
	public static float getTotalInternalMemory() {
		final StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockCount = stat.getBlockCount();
		long blockSize = stat.getBlockSize();

		return Math.round((float) blockCount * blockSize / (float) MEGA_BYTE);
	}

	/**
	 * Free space on the removable volume in MiB, computed as in getAvailableInternalMemory, or -1
	 * when no removable volume is found. Any exception from the lookup or from StatFs is printed
	 * and also becomes -1. That includes a null directory if the volume disappears between
	 * isSDCardAvailable and getExternalStorageDirectory. Callers must therefore treat a negative
	 * value as "not available".
	 */
	public static float getAvailableExternalMemory(Context context) {
		try {
			if (Utils.isSDCardAvailable(context)) {
				// The sizes come from the removable directory that was detected.
				final StatFs stat = new StatFs(Utils.getExternalStorageDirectory(context).getPath());

				long availableBlocks = stat.getAvailableBlocks();
				long blockSize = stat.getBlockSize();

				return Math.round((float) availableBlocks * blockSize / (float) MEGA_BYTE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Total size of the removable volume in MiB, with the same -1 result when there is no
	 * removable volume or the lookup fails. Like getAvailableExternalMemory, it detects the volume
	 * afresh on every call, so the two values come from separate lookups.
	 */
	public static float getTotalExternalMemory(Context context) {
		try {
			if (Utils.isSDCardAvailable(context)) {
				final StatFs stat = new StatFs(Utils.getExternalStorageDirectory(context).getPath());

				long blockCount = stat.getBlockCount();
				long blockSize = stat.getBlockSize();

				return Math.round((float) blockCount * blockSize / (float) MEGA_BYTE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Switches the app language in three places: the JVM default locale (read later by
	 * getLanguageString), the Configuration of the given context's Resources, and the AppCompat
	 * per-app locale list. A null context or null locale makes the whole call a no-op.
	 */
	public static void setLocale(Context context, final Locale locale) {
		if(context != null && locale != null) {
			// Locale.setDefault is process-wide, so every later Locale-dependent formatting call
			// sees the new locale, not just this context.
			Locale.setDefault(locale);
			Resources resources = context.getResources();
			DisplayMetrics displayMetrics = resources.getDisplayMetrics();
			Configuration configuration = resources.getConfiguration();
			configuration.setLocale(locale);
			// updateConfiguration applies the locale to this context's Resources at once, so
			// strings fetched through this context right after the call already use it.
			resources.updateConfiguration(configuration, displayMetrics);
			// The AppCompat call is posted to the main looper. It therefore runs on the main
			// thread even when setLocale is called from a worker thread. It runs only after the
			// current main-thread task finishes, so code that follows setLocale cannot rely on it
			// having happened yet.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(() -> AppCompatDelegate.setApplicationLocales(LocaleListCompat.create(locale)));
		}
	}

	/**
	 * Turns a short language tag into a Locale with a fixed country for the listed tags. Matching
	 * ignores case because the tag is lowercased first. Example: "PT-BR" becomes "pt-br" and
	 * yields pt_BR, while "pt" and "pt-pt" both yield pt_PT.
	 */
	public static Locale getLocaleFromLanguage(String language) {
		Locale locale = null;
		// An empty string is treated like null, so callers get null rather than a Locale with an
		// empty language.
		if(language != null && !language.isEmpty()) {
			// Locale.ENGLISH keeps the lowercasing independent of the device locale. Under a
			// Turkish default, for instance, "I" would not lower to "i" and the cases below would
			// miss.
			String language_temp = language.toLowerCase(Locale.ENGLISH);
			switch (language_temp) {
				// "no", "nb" and "nb-no" are all folded into nb_NO, so any of them gives the same
				// Locale back.
				case "nb":
				case "no":
				case "nb-no":
					locale = new Locale("nb", "NO");
					break;
				case "pt":
				case "pt-pt":
					locale = new Locale("pt", "PT");
					break;
				case "pt-br":
					locale = new Locale("pt", "BR");
					break;
				case "sv":
				case "sv-se":
					locale = new Locale("sv", "SE");
					break;
				case "tr":
				case "tr-tr":
					locale = new Locale("tr", "TR");
					break;
				case "ru":
				case "ru-ru":
					locale = new Locale("ru", "RU");
					break;
				case "pl":
				case "pl-pl":
					locale = new Locale("pl", "PL");
					break;
				case "cs":
				case "cs-cz":
					locale = new Locale("cs", "CZ");
					break;
				case "sk":
				case "sk-sk":
					locale = new Locale("sk", "SK");
					break;
				// Only "nl-be" is listed. A bare "nl" goes to the default branch and gets a Locale
				// with no country.
				case "nl-be":
					locale = new Locale("nl", "BE");
					break;
				// Unlisted tags are passed as given, not as the lowercased copy, as the language
				// of a Locale with no country. Locale itself lowercases the language, so "DE" and
				// "de" give equal Locales.
				default:
					locale = new Locale(language);
					break;
			}
		}
		return locale;
	}

	/**
	 * Builds a tag for the current default locale, the inverse of getLocaleFromLanguage: languages
	 * that getLocaleFromLanguage pairs with a fixed country get that country as a suffix. Example:
	 * after setLocale with sv_SE it returns "sv-se", which getLocaleFromLanguage maps back to
	 * sv_SE.
	 */
	public static String getLanguageString() {
		final Locale locale = Locale.getDefault();
		String lang_string = locale.getLanguage();
		switch(lang_string) {
			case "nb":
				// The suffix comes from the language alone, so nb_NO and an nb locale without a
				// country both come out as "nb-no".
				lang_string = locale.getLanguage() + "-no";
				break;
			case "pt":
				// Portuguese is one of two languages whose suffix depends on the actual country.
				// "BR" gives "pt-br", and any other country, or none, gives "pt-pt".
				String country = locale.getCountry().toLowerCase(Locale.ENGLISH);
				lang_string = locale.getLanguage() + "-" + (country.equals("br") ? "br" : "pt");
				break;
			case "sv":
				lang_string = locale.getLanguage() + "-se";
				break;
			case "tr":
				lang_string = locale.getLanguage() + "-tr";
				break;
			case "ru":
				lang_string = locale.getLanguage() + "-ru";
				break;
			case "pl":
				lang_string = locale.getLanguage() + "-pl";
				break;
			case "cs":
				lang_string = locale.getLanguage() + "-cz";
				break;
			case "sk":
				lang_string = locale.getLanguage() + "-sk";
				break;
			case "nl":
				// Dutch gets "-be" only for Belgium. Every other Dutch locale is reported as plain
				// "nl", which getLocaleFromLanguage turns into a country-less Dutch Locale.
				lang_string = locale.getCountry().toLowerCase(Locale.ENGLISH).equals("be") ? locale.getLanguage() + "-be" : locale.getLanguage();
				break;
			default:
				// Any other language is returned bare, without its country: de_DE, for example,
				// becomes "de".
				lang_string = lang_string.toLowerCase(Locale.ENGLISH);
				break;
		}
		return lang_string;
	}

	/**
	 * Resource name of the icon for a test case, for callers that look icons up by name. The
	 * getIconID result decides first. Whenever it is the unknown drawable, the name is
	 * "icon_tc_unknown"; this covers TC_GENERAL_AUTO, TC_GENERAL_MANUAL and every constant
	 * getIconID does not list. c must not be null: getIconID accepts null, but the switch here
	 * then throws NullPointerException.
	 */
	public static String getIconName(final TestCase c) {
		if(getIconID(c) != R.drawable.icon_tc_unknown) {
			// These five constants share or rename a drawable in getIconID, so their names are
			// given explicitly instead of being derived from the constant.
			switch (c) {
				case TC_FRONT_CAMERA_VIDEO:
					return "icon_tc_front_camera";
				case TC_REAR_CAMERA_VIDEO:
					return "icon_tc_rear_camera";
				case TC_CHIPSET_NFC:
					return "icon_tc_nfc";
				case TC_CHIPSET_FINGERPRINT:
					return "icon_tc_fingerprint";
				case TC_SCREEN_SCRATCH:
					return "icon_tc_screen_grading";
				// The name is derived from the enum's string form, lowercased with Locale.ENGLISH.
				// If toString gives "TC_WIFI", the result is "icon_tc_wifi", the same name as
				// R.drawable.icon_tc_wifi.
				default:
					return "icon_" + c.toString().toLowerCase(Locale.ENGLISH);
			}
		}
		return "icon_tc_unknown";
	}

	/**
	 * Maps a test case to its drawable resource ID. A null test case gets the general icon.
	 * Constants with no case of their own, plus TC_GENERAL_AUTO and TC_GENERAL_MANUAL, get the
	 * unknown icon, which getIconName uses as its "no icon" signal.
	 */
	public static int getIconID(final TestCase c) {
		if(c != null) {
			switch (c) {
				case TC_GENERAL:
					return R.drawable.icon_tc_general;
				case TC_GENERAL_AUTO:
				case TC_GENERAL_MANUAL:
					return R.drawable.icon_tc_unknown;
				case TC_HEADSET_PORT:
					return R.drawable.icon_tc_headset_port;
				case TC_SDCARD_PORT:
					return R.drawable.icon_tc_sdcard_port;
				case TC_CHARGER_PORT:
					return R.drawable.icon_tc_charger_port;
				case TC_USB_PORT:
					return R.drawable.icon_tc_usb_port;
				case TC_SOFTWARE_UPDATES:
					return R.drawable.icon_tc_software_updates;
				case TC_SECURITY_UPDATE:
					return R.drawable.icon_tc_security_update;
				case TC_UPTIME:
					return R.drawable.icon_tc_uptime;
				case TC_SLEEPTIME:
					return R.drawable.icon_tc_sleeptime;
				case TC_MALWARE:
					return R.drawable.icon_tc_malware;
				case TC_APPLICATION_CRASHES:
					return R.drawable.icon_tc_application_crashes;
				case TC_RAM:
					return R.drawable.icon_tc_ram;
				case TC_STORAGE:
					return R.drawable.icon_tc_storage;
				case TC_APPLICATIONS:
					return R.drawable.icon_tc_applications;
				case TC_BATTERY:
					return R.drawable.icon_tc_battery;
				case TC_BATTERY_OPTIMIZATION:
					return R.drawable.icon_tc_battery_optimization;
				case TC_WDI:
					return R.drawable.icon_tc_wdi;
				case TC_DEVICE_GRADE:
					return R.drawable.icon_tc_device_grade;
				case TC_SALES_BOX_CONTENT:
					return R.drawable.icon_tc_sales_box_content;
				case TC_MICROPHONE:
					return R.drawable.icon_tc_microphone;
				case TC_PHONE_SPEAKER:
					return R.drawable.icon_tc_phone_speaker;
				case TC_SPEAKER:
					return R.drawable.icon_tc_speaker;
				case TC_RECORD_PLAY:
					return R.drawable.icon_tc_record_play;
				// The still and video tests of each camera share one drawable.
				case TC_FRONT_CAMERA:
				case TC_FRONT_CAMERA_VIDEO:
					return R.drawable.icon_tc_front_camera;
				case TC_REAR_CAMERA:
				case TC_REAR_CAMERA_VIDEO:
					return R.drawable.icon_tc_rear_camera;
				case TC_FLASH:
					return R.drawable.icon_tc_flash;
				case TC_FRONT_CAMERA_AUTO_FOCUS:
					return R.drawable.icon_tc_front_camera_auto_focus;
				case TC_REAR_CAMERA_AUTO_FOCUS:
					return R.drawable.icon_tc_rear_camera_auto_focus;
				// The screen-scratch test uses the screen-grading drawable, whose name differs
				// from the constant's. That is why getIconName lists it separately.
				case TC_SCREEN_SCRATCH:
					return R.drawable.icon_tc_screen_grading;
				case TC_SCREEN_CONDITION:
					return R.drawable.icon_tc_screen_condition;
				case TC_DISPLAY_PINCH:
					return R.drawable.icon_tc_display_pinch;
				case TC_DISPLAY_TOUCH:
					return R.drawable.icon_tc_display_touch;
				case TC_DISPLAY_MULTITOUCH:
					return R.drawable.icon_tc_display_multitouch;
				case TC_DISPLAY_COLORS:
					return R.drawable.icon_tc_display_colors;
				case TC_DISPLAY_BURNED:
					return R.drawable.icon_tc_display_burned;
				case TC_DISPLAY_BAD_PIXELS:
					return R.drawable.icon_tc_display_bad_pixels;
				case TC_DISPLAY_FORCE_TOUCH:
					return R.drawable.icon_tc_display_force_touch;
				case TC_HWBTN_VOLUME_DOWN:
					return R.drawable.icon_tc_hwbtn_volume_down;
				case TC_HWBTN_VOLUME_UP:
					return R.drawable.icon_tc_hwbtn_volume_up;
				case TC_HWBTN_CAMERA:
					return R.drawable.icon_tc_hwbtn_camera;
				case TC_HWBTN_HOME:
					return R.drawable.icon_tc_hwbtn_home;
				case TC_HWBTN_MUTE:
					return R.drawable.icon_tc_hwbtn_mute;
				case TC_HWBTN_MENU:
					return R.drawable.icon_tc_hwbtn_menu;
				case TC_HWBTN_POWER:
					return R.drawable.icon_tc_hwbtn_power;
				case TC_HWBTN_BACK:
					return R.drawable.icon_tc_hwbtn_back;
				case TC_HWBTN_QWERTY:
					return R.drawable.icon_tc_hwbtn_qwerty;
				// NFC and the NFC chipset test share a drawable, as do the two fingerprint cases
				// further down.
				case TC_NFC:
				case TC_CHIPSET_NFC:
					return R.drawable.icon_tc_nfc;
				case TC_GPS:
					return R.drawable.icon_tc_gps;
				case TC_BLUETOOTH:
					return R.drawable.icon_tc_bluetooth;
				case TC_WIFI:
					return R.drawable.icon_tc_wifi;
				case TC_NETWORK:
					return R.drawable.icon_tc_network;
				case TC_ESIM:
					return R.drawable.icon_tc_esim;
				case TC_MOBILE_DATA:
					return R.drawable.icon_tc_mobile_data;
				case TC_CALL:
					return R.drawable.icon_tc_call;
				case TC_SIM:
					return R.drawable.icon_tc_sim;
				case TC_LIGHT_SENSOR:
					return R.drawable.icon_tc_light_sensor;
				case TC_PRESSURE:
					return R.drawable.icon_tc_pressure;
				case TC_MAGNETIC_SENSOR:
					return R.drawable.icon_tc_magnetic_sensor;
				case TC_GYROSCOPE:
					return R.drawable.icon_tc_gyroscope;
				case TC_ACCELEROMETER:
					return R.drawable.icon_tc_accelerometer;
				case TC_PROXIMITY_SENSOR:
					return R.drawable.icon_tc_proximity_sensor;
				case TC_STOLEN_CHECK:
					return R.drawable.icon_tc_stolen_check;
				case TC_ROOTED_CHECK:
					return R.drawable.icon_tc_rooted_check;
				case TC_WARRANTY_BIT:
					return R.drawable.icon_tc_warranty_bit;
				case TC_BACK_COVER:
					return R.drawable.icon_tc_back_cover;
				case TC_BODY_SHAPE:
					return R.drawable.icon_tc_body_shape;
				case TC_FREE_TEXT:
					return R.drawable.icon_tc_free_text;
				case TC_HEADSET:
					return R.drawable.icon_tc_headset;
				case TC_SDCARD:
					return R.drawable.icon_tc_sdcard;
				case TC_CHARGER:
					return R.drawable.icon_tc_charger;
				case TC_USB:
					return R.drawable.icon_tc_usb;
				case TC_SPEN:
					return R.drawable.icon_tc_spen;
				case TC_BATTERY_STRESS:
					return R.drawable.icon_tc_battery_stress;
				case TC_FINGERPRINT:
				case TC_CHIPSET_FINGERPRINT:
					return R.drawable.icon_tc_fingerprint;
				case TC_VIBRATE:
					return R.drawable.icon_tc_vibrate;
				case TC_FACE_ID:
					return R.drawable.icon_tc_face_id;
				case TC_WIRELESS_CHARGER:
					return R.drawable.icon_tc_wireless_charger;
				case TC_NETWORK_SPEED:
					return R.drawable.icon_tc_network_speed;
				case TC_MEMORY_SPEED:
					return R.drawable.icon_tc_memory_speed;
				case TC_INTERNAL_STORAGE_SPEED:
					return R.drawable.icon_tc_internal_storage_speed;
				case TC_EXTERNAL_STORAGE_SPEED:
					return R.drawable.icon_tc_external_storage_speed;
				case TC_CPU_SPEED:
					return R.drawable.icon_tc_cpu_speed;
			}
		} else {
			return R.drawable.icon_tc_general;
		}
		// Reached only for a non-null constant with no case above, so a new TestCase constant
		// shows the unknown icon until it is given a case.
		return R.drawable.icon_tc_unknown;
	}

	/**
	 * Localized display name of a test set, read from the given context's string resources, so it
	 * follows that context's configured locale. testCaseSet must not be null, because switching on
	 * a null enum throws NullPointerException. A constant with no case returns null rather than a
	 * string.
	 */
	public static String getTestSetsName(TestSet testCaseSet, Context context) {
		switch (testCaseSet) {
			case TS_GENERAL:
				return context.getString(R.string.ts_general_name);
			case TS_AUDIO:
				return context.getString(R.string.ts_audio_name);
			case TS_CAMERA:
				return context.getString(R.string.ts_camera_name);
			case TS_DISPLAY:
				return context.getString(R.string.ts_display_name);
			case TS_HW_BUTTONS:
				return context.getString(R.string.ts_hw_buttons_name);
			case TS_CONNECTIVITY:
				return context.getString(R.string.ts_connectivity_name);
			case TS_SENSORS:
				return context.getString(R.string.ts_sensors_name);
			case TS_CONNECTORS:
				return context.getString(R.string.ts_connectors_name);
			case TS_SOFTWARE:
				return context.getString(R.string.ts_software_name);
			case TS_BATTERY:
				return context.getString(R.string.ts_battery_name);
			case TS_CONDITION:
				return context.getString(R.string.ts_condition_name);
			case TS_ACCESSORIES:
				return context.getString(R.string.ts_accessories_name);
			case TS_PERFORMANCE:
				return context.getString(R.string.ts_performance_name);
			case TS_CHIPSETS:
				return context.getString(R.string.ts_chipsets_name);
			case TS_ROBOTIC:
				return context.getString(R.string.ts_robotic_name);
		}
		return null;
	}

	/**
	 * Icon resource name for a test set, derived from the constant as in the TestCase version:
	 * "icon_ts_audio" when toString gives "TS_AUDIO". Constants that getIconID maps to the unknown
	 * drawable get "icon_ts_unknown". A null t throws inside getIconID's switch.
	 */
	public static String getIconName(final TestSet t) {
		if(getIconID(t) != R.drawable.icon_ts_unknown) {
			return "icon_" + t.toString().toLowerCase(Locale.ENGLISH);
		}
		return "icon_ts_unknown";
	}

	/**
	 * Unlike the TestCase version there is no null branch, so t must not be null. The default
	 * branch covers every constant without a case.
	 */
	public static int getIconID(final TestSet t) {
		switch (t) {
			case TS_GENERAL:
				return R.drawable.icon_ts_general;
			case TS_AUDIO:
				return R.drawable.icon_ts_audio;
			case TS_CAMERA:
				return R.drawable.icon_ts_camera;
			case TS_DISPLAY:
				return R.drawable.icon_ts_display;
			case TS_HW_BUTTONS:
				return R.drawable.icon_ts_hw_buttons;
			case TS_CONNECTIVITY:
				return R.drawable.icon_ts_connectivity;
			case TS_SENSORS:
				return R.drawable.icon_ts_sensors;
			case TS_CONNECTORS:
				return R.drawable.icon_ts_connectors;
			case TS_SOFTWARE:
				return R.drawable.icon_ts_software;
			case TS_BATTERY:
				return R.drawable.icon_ts_battery;
			case TS_CONDITION:
				return R.drawable.icon_ts_condition;
			case TS_ACCESSORIES:
				return R.drawable.icon_ts_accessories;
			case TS_PERFORMANCE:
				return R.drawable.icon_ts_performance;
			case TS_CHIPSETS:
				return R.drawable.icon_ts_chipsets;
			case TS_ROBOTIC:
				return R.drawable.icon_ts_robotic;
			default:
				return R.drawable.icon_ts_unknown;
		}
	}

	/**
	 * Returns a color resource ID, not a color value, so callers must resolve it through Resources
	 * or a compat helper before drawing. Both skip results share one color, and every result
	 * without a case uses the not-implemented color. r must not be null.
	 */
	public static int getResultColor(final TestCaseResult r) {
		switch (r) {
			case TCR_PASSED:
				return R.color.dgslibrary_test_result_passed;
			case TCR_FAILURE:
				return R.color.dgslibrary_test_result_failed;
			case TCR_WARNING:
				return R.color.dgslibrary_test_result_warning;
			case TCR_CANCELED:
				return R.color.dgslibrary_test_result_canceled;
			case TCR_SKIPPED_BY_USER:
			case TCR_SKIPPED:
				return R.color.dgslibrary_test_result_skipped;
			case TCR_NOT_SUPPORTED_BY_THE_DEVICE:
				return R.color.dgslibrary_test_result_not_supported_by_the_device;
			default:
				return R.color.dgslibrary_test_result_not_implemented;
		}
	}

	/**
	 * Drawable counterpart of getResultColor for test case results. Both switches group the same
	 * results, so a result's icon and color stay paired, and ic_help is the default. r must not be
	 * null.
	 */
	public static int getResultIcon(final TestCaseResult r) {
		switch (r) {
			case TCR_PASSED:
				return R.drawable.ic_done;
			case TCR_WARNING:
				return R.drawable.ic_warning;
			case TCR_FAILURE:
				return R.drawable.ic_close;
			case TCR_CANCELED:
				return R.drawable.ic_cancel;
			case TCR_SKIPPED_BY_USER:
			case TCR_SKIPPED:
				return R.drawable.ic_priority_high;
			case TCR_NOT_SUPPORTED_BY_THE_DEVICE:
				return R.drawable.ic_not_supported_by_device;
			default:
				return R.drawable.ic_help;
		}
	}

	/**
	 * Colors for a whole test set. A set passed with exceptions shows the warning color, the same
	 * as TSR_WARNING, and unlisted results use the not-implemented color. r must not be null.
	 */
	public static int getResultColor(final TestSetResult r) {
		switch (r) {
			case TSR_FAILURE:
				return R.color.dgslibrary_test_result_failed;
			case TSR_PASSED:
				return R.color.dgslibrary_test_result_passed;
			case TSR_PASSED_WITH_EXCEPTIONS:
			case TSR_WARNING:
				return R.color.dgslibrary_test_result_warning;
			case TSR_CANCELED:
				return R.color.dgslibrary_test_result_canceled;
			case TSR_SKIPPED:
				return R.color.dgslibrary_test_result_skipped;
			default:
				return R.color.dgslibrary_test_result_not_implemented;
		}
	}

	/**
	 * Icon counterpart of the TestSetResult colors, grouping results the same way, so
	 * passed-with-exceptions gets the warning icon.
	 */
	public static int getResultIcon(final TestSetResult r) {
		switch (r) {
			case TSR_FAILURE:
				return R.drawable.ic_close;
			case TSR_PASSED:
				return R.drawable.ic_done;
			case TSR_PASSED_WITH_EXCEPTIONS:
			case TSR_WARNING:
				return R.drawable.ic_warning;
			case TSR_CANCELED:
				return R.drawable.ic_cancel;
			case TSR_SKIPPED:
				return R.drawable.ic_priority_high;
			default:
				return R.drawable.ic_help;
		}
	}

	/**
	 * Localized, human-readable text for a test issue, looked up in the given context's string
	 * resources. Any constant without a case falls back to the generic unknown-issue text rather
	 * than null. issue must not be null, or the switch throws NullPointerException.
	 */
	public static String getTestIssueDescription(final Context context, final TestIssue issue) {
		switch (issue) {
			case TI_GENERIC_FAILURE:
				return context.getString(R.string.test_case_issue_description_TI_GenericFailure);
			case TI_GENERIC_WARNING:
				return context.getString(R.string.test_case_issue_description_TI_GenericWarning);
			case TI_SOFTWARE_UPDATE:
				return context.getString(R.string.test_case_issue_description_TI_SoftwareUpdate);
			case TI_UPTIME_EXCEEDED:
				return context.getString(R.string.test_case_issue_description_TI_UptimeExceeded);
			case TI_WAKE_TIME_EXCEEDED:
				return context.getString(R.string.test_case_issue_description_TI_WakeTimeExceeded);
			case TI_INTERNAL_MEMORY_FULL:
				return context.getString(R.string.test_case_issue_description_TI_InternalMemoryFull);
			case TI_RUNNING_OUT_RAM:
				return context.getString(R.string.test_case_issue_description_TI_RunningOutRAM);
			case TI_DEVICE_IS_ROOTED:
				return context.getString(R.string.test_case_issue_description_TI_DeviceIsRooted);
			case TI_DEVICE_LEFT_SPEAKER_BROKEN:
				return context.getString(R.string.test_case_issue_description_TI_DeviceLeftSpeaker);
			case TI_DEVICE_RIGHT_SPEAKER_BROKEN:
				return context.getString(R.string.test_case_issue_description_TI_DeviceRightSpeaker);
			case TI_HEADSET_VOLUME_DOWN:
				return context.getString(R.string.test_case_issue_description_TI_HeadsetVolumeDown);
			case TI_HEADSET_VOLUME_UP:
				return context.getString(R.string.test_case_issue_description_TI_HeadsetVolumeUp);
			case TI_HEADSET_MICROPHONE:
				return context.getString(R.string.test_case_issue_description_TI_HeadsetMicrophone);
			case TI_HEADSET_LEFT_SPEAKER:
				return context.getString(R.string.test_case_issue_description_TI_HeadsetLeftSpeaker);
			case TI_HEADSET_RIGHT_SPEAKER:
				return context.getString(R.string.test_case_issue_description_TI_HeadsetRightSpeaker);
			case TI_HEADSET_GESTURE:
				return context.getString(R.string.test_case_issue_description_TI_HeadsetGesture);
			case TI_HEADSET_SPEAKERS:
				return context.getString(R.string.test_case_issue_description_TI_HeadsetSpeakers);
			case TI_HEADSET_VOICE_ASSIST:
				return context.getString(R.string.test_case_issue_description_TI_HeadsetVoiceAssist);
			case TI_HEADSET_MEDIA_BUTTON:
				return context.getString(R.string.test_case_issue_description_TI_HeadsetMediaButton);
			case TI_SD_CARD_READ_FAILURE:
				return context.getString(R.string.test_case_issue_description_TI_SDCardReadFailure);
			case TI_SD_CARD_WRITE_FAILURE:
				return context.getString(R.string.test_case_issue_description_TI_SDCardWriteFailure);
			case TI_SD_CARD_READ_ONLY:
				return context.getString(R.string.test_case_issue_description_TI_SDCardReadOnly);
			case TI_SD_CARD_LOW_MEMORY:
				return context.getString(R.string.test_case_issue_description_TI_SDCardLowMemory);
			case TI_EXTERNAL_STORAGE_NOT_REMOVABLE:
				return context.getString(R.string.test_case_issue_description_TI_ExternalStorageNotRemovable);
			case TI_DEVICE_MICROPHONE_BROKEN:
				return context.getString(R.string.test_case_issue_description_TI_DeviceMicrophoneBroken);
			case TI_DEVICE_MICROPHONE_NOT_TESTED:
				return context.getString(R.string.test_case_issue_description_TI_DeviceMicrophoneNotTested);
			case TI_HEADSET_NO_BUTTONS:
				return context.getString(R.string.test_case_issue_description_TI_HeadsetNoButtons);
			case TI_SALES_BOX_CHARGER:
				return context.getString(R.string.test_case_issue_description_TI_SalesBoxCharger);
			case TI_SALES_BOX_DEVICE:
				return context.getString(R.string.test_case_issue_description_TI_SalesBoxDevice);
			case TI_SALES_BOX_HEADSET:
				return context.getString(R.string.test_case_issue_description_TI_SalesBoxHeadset);
			case TI_SALES_BOX_USB_CABLE:
				return context.getString(R.string.test_case_issue_description_TI_SalesBoxUsbCable);
			case TI_SALES_BOX_GUIDES:
				return context.getString(R.string.test_case_issue_description_TI_SalesBoxGuides);
			case TI_SALES_BOX_SIM_TOOL:
				return context.getString(R.string.test_case_issue_description_TI_SalesBoxSimTool);
			case TI_TOO_MANY_BAD_PIXELS_BLACK:
				return context.getString(R.string.test_case_issue_description_TI_TooManyBadPixelsBlack);
			case TI_TOO_MANY_BAD_PIXELS_WHITE:
				return context.getString(R.string.test_case_issue_description_TI_TooManyBadPixelsWhite);
			case TI_NETWORK_UNREACHABLE:
				return context.getString(R.string.test_case_issue_description_TI_NetworkUnreachable);
			case TI_NO_BLUETOOTH_DEVICES_FOUND:
				return context.getString(R.string.test_case_issue_description_TI_NoBluetoothDevicesFound);
			case TI_BATTERY_PERFORMANCE_BELOW_AVERAGE:
				return context.getString(R.string.test_case_issue_description_TI_BatteryPerformanceBelowAverage);
			case TI_BATTERY_PERFORMANCE_POOR:
				return context.getString(R.string.test_case_issue_description_TI_BatteryPerformancePoor);
			case TI_SECURITY_UPDATES_OLD:
				return context.getString(R.string.test_case_issue_description_TI_SecurityUpdatesOld);
			case TI_S_PEN_MISSING:
				return context.getString(R.string.test_case_issue_description_TI_SPenMissing);
			case TI_S_PEN_ATTACHMENT_DETECTION_BROKEN:
				return context.getString(R.string.test_case_issue_description_TI_SPenAttachmentDetectionBroken);
			case TI_S_PEN_HOVER_DETECTION_BROKEN:
				return context.getString(R.string.test_case_issue_description_TI_SPenHoverDetectionBroken);
			case TI_S_PEN_DRAWING_DETECTION_BROKEN:
				return context.getString(R.string.test_case_issue_description_TI_SPenDrawingDetectionBroken);
			case TI_FIND_MY_IPHONE_ENABLED:
				return context.getString(R.string.test_case_issue_description_TI_FindMyIphoneEnabled);
			case TI_GOOGLE_ACCOUNT_ENABLED:
				return context.getString(R.string.test_case_issue_description_TI_GoogleAccountEnabled);
			case TI_SAMSUNG_ACCOUNT_ENABLED:
				return context.getString(R.string.test_case_issue_description_TI_SamsungAccountEnabled);
			case TI_XIAOMI_ACCOUNT_ENABLED:
				return context.getString(R.string.test_case_issue_description_TI_XiaomiAccountEnabled);
			case TI_NO_ACTIVATED_SIM_CARD:
				return context.getString(R.string.test_case_issue_description_TI_NoActivatedSIMCard);
			case TI_CALL_NO_PHONE_NUMBER_SET:
				return context.getString(R.string.test_case_issue_description_TI_CallNoPhoneNumberSet);
			case TI_OPERATING_SYSTEM_API_ERROR:
				return context.getString(R.string.test_case_issue_description_TI_OperatingSystemApiError);
			case TI_INFORMATION_NOT_AVAILABLE:
				return context.getString(R.string.test_case_issue_description_TI_InformationNotAvailable);
			case TI_SAMSUNG_WARRANTY_BIT_SET:
				return context.getString(R.string.test_case_issue_description_TI_SamsungWarrantyBitSet);
			case TI_ACCESS_SUPERUSER_PACKAGES_FOUND:
				return context.getString(R.string.test_case_issue_description_TI_AccessSuperuserPackagesFound);
			case TI_SU_BINARIES_FOUND:
				return context.getString(R.string.test_case_issue_description_TI_SuBinariesFound);
			case TI_DEVICE_PHONE_SPEAKER_BROKEN:
				return context.getString(R.string.test_case_issue_description_TI_DevicePhoneSpeakerBroken);
			case TI_PERMISSION_NOT_GRANTED:
				return context.getString(R.string.test_case_issue_description_TI_PermissionNotGranted);
			case TI_REAR_CAMERA_BROKEN:
				return context.getString(R.string.test_case_issue_description_TI_RearCameraBroken);
			case TI_FRONT_CAMERA_BROKEN:
				return context.getString(R.string.test_case_issue_description_TI_FrontCameraBroken);
			case TI_NO_DATA_FROM_COMPONENT:
				return context.getString(R.string.test_case_issue_description_TI_NoDataFromComponent);
			case TI_TOUCHSCREEN_BROKEN:
				return context.getString(R.string.test_case_issue_description_TI_TouchscreenBroken);
			case TI_FLASH_BROKEN:
				return context.getString(R.string.test_case_issue_description_TI_FlashBroken);
			case TI_MULTITOUCH_NOT_DETECTED:
				return context.getString(R.string.test_case_issue_description_TI_MultitouchNotDetected);
			case TI_HARDWARE_BUTTON_PRESS_NOT_DETECTED:
				return context.getString(R.string.test_case_issue_description_TI_HardwareButtonPressNotDetected);
			case TI_URL_REQUEST_FAILURE:
				return context.getString(R.string.test_case_issue_description_TI_URLRequestFailure);
			case TI_SERVICE_DISABLED:
				return context.getString(R.string.test_case_issue_description_TI_ServiceDisabled);
			case TI_DEVICE_MAIN_SPEAKER_BROKEN:
				return context.getString(R.string.test_case_issue_description_TI_DeviceMainSpeakerBroken);
			case TI_HEADSET_NOT_DETECTED:
				return context.getString(R.string.test_case_issue_description_TI_HeadsetNotDetected);
			case TI_USB_CONNECTION_NOT_DETECTED:
				return context.getString(R.string.test_case_issue_description_TI_UsbConnectionNotDetected);
			case TI_DEVICE_NOT_CHARGING:
				return context.getString(R.string.test_case_issue_description_TI_DeviceNotCharging);
			case TI_WDI_INDICATOR_TRIGGERED:
				return context.getString(R.string.test_case_issue_description_TI_WdiIndicatorTriggered);
			case TI_LOCATION_SERVICE_DISABLED:
				return context.getString(R.string.test_case_issue_description_TI_LocationServiceDisabled);
			case TI_NO_SIGNIFICANT_CHANGE_IN_SENSOR_VALUES:
				return context.getString(R.string.test_case_issue_description_TI_NoSignificantChangeInSensorValues);
			case TI_BIOMETRIC_AUTHENTICATION_LOCKOUT:
				return context.getString(R.string.test_case_issue_description_TI_BiometricAuthenticationLockout);
			case TI_BIOMETRIC_AUTHENTICATION_FAILED:
				return context.getString(R.string.test_case_issue_description_TI_BiometricAuthenticationFailed);
			case TI_VIBRATIONS_NOT_DETECTED:
				return context.getString(R.string.test_case_issue_description_TI_VibrationsNotDetected);
			case TI_BLUETOOTH_DISABLED:
				return context.getString(R.string.test_case_issue_description_TI_BluetoothDisabled);
			case TI_FORCE_TOUCH_BROKEN:
				return context.getString(R.string.test_case_issue_description_TI_ForceTouchBroken);
			case TI_LOCATION_MANAGER_FAILED_WITH_ERROR:
				return context.getString(R.string.test_case_issue_description_TI_LocationManagerFailedWithError);
			case TI_BATTERY_HEALTH_STATUS_NOT_GOOD:
				return context.getString(R.string.test_case_issue_description_TI_BatteryHealthStatusNotGood);
			case TI_CHARGER_CONNECTION_NOT_DETECTED:
				return context.getString(R.string.test_case_issue_description_TI_ChargerConnectionNotDetected);
			case TI_OUTGOING_CALL_FAILED:
				return context.getString(R.string.test_case_issue_description_TI_OutgoingCallFailed);
			case TI_GPS_DISABLED:
				return context.getString(R.string.test_case_issue_description_TI_GpsDisabled);
			case TI_SATELLITES_NOT_FOUND:
				return context.getString(R.string.test_case_issue_description_TI_SatellitesNotFound);
			case TI_MOBILE_DATA_DISABLED:
				return context.getString(R.string.test_case_issue_description_TI_MobileDataDisabled);
			case TI_COLORS_BROKEN:
				return context.getString(R.string.test_case_issue_description_TI_ColorsBroken);
			case TI_PINCH_NOT_DETECTED:
				return context.getString(R.string.test_case_issue_description_TI_PinchNotDetected);
			case TI_SIM_CARD_STATE_UNKNOWN:
				return context.getString(R.string.test_case_issue_description_TI_SimCardStateUnknown);
			case TI_SIM_CARD_NOT_INSERTED:
				return context.getString(R.string.test_case_issue_description_TI_SimCardNotInserted);
			case TI_SIM_CARD_PIN_LOCKED:
				return context.getString(R.string.test_case_issue_description_TI_SimCardPinLocked);
			case TI_SIM_CARD_PUK_LOCKED:
				return context.getString(R.string.test_case_issue_description_TI_SimCardPukLocked);
			case TI_SIM_CARD_NETWORK_LOCKED:
				return context.getString(R.string.test_case_issue_description_TI_SimCardNetworkLocked);
			case TI_SIM_CARD_PERMANENTLY_DISABLED:
				return context.getString(R.string.test_case_issue_description_TI_SimCardPermanentlyDisabled);
			case TI_SIM_CARD_IO_ERROR:
				return context.getString(R.string.test_case_issue_description_TI_SimCardIoError);
			case TI_SIM_CARD_CARRIER_RESTRICTED:
				return context.getString(R.string.test_case_issue_description_TI_SimCardCarrierRestricted);
			case TI_SCREEN_BURNED:
				return context.getString(R.string.test_case_issue_description_TI_ScreenBurned);
			case TI_ENABLING_BLUETOOTH_ADAPTER_FAILED:
				return context.getString(R.string.test_case_issue_description_TI_EnablingBluetoothAdapterFailed);
			case TI_STARTING_BLUETOOTH_DISCOVERY_FAILED:
				return context.getString(R.string.test_case_issue_description_TI_StartingBluetoothDiscoveryFailed);
			case TI_JAILBREAK_FOUND_SYM_LINKS:
				return context.getString(R.string.test_case_issue_description_TI_JailbreakFoundSymlinks);
			case TI_JAILBREAK_FOUND_FILES:
				return context.getString(R.string.test_case_issue_description_TI_JailbreakFoundFiles);
			case TI_JAILBREAK_OPENING_CYDIA_PACKAGE:
				return context.getString(R.string.test_case_issue_description_TI_JailbreakOpeningCydiaPackage);
			case TI_JAILBREAK_EXTENDED_WRITE_PERMISSION:
				return context.getString(R.string.test_case_issue_description_TI_JailbreakExtendedWritePermission);
			case TI_NO_LOCATION_UPDATES_RECEIVED:
				return context.getString(R.string.test_case_issue_description_TI_NoLocationUpdatesReceived);
			case TI_ENABLING_WIFI_FAILED:
				return context.getString(R.string.test_case_issue_description_TI_EnablingWifiFailed);
			case TI_CONNECTING_TO_PROVIDED_WIFI_FAILED:
				return context.getString(R.string.test_case_issue_description_TI_ConnectingToProvidedWifiFailed);
			case TI_CONNECTING_TO_WIFI_FAILED:
				return context.getString(R.string.test_case_issue_description_TI_ConnectingToWifiFailed);
			case TI_WIFI_CONNECTED_BUT_NO_INTERNET_CONNECTION:
				return context.getString(R.string.test_case_issue_description_TI_WifiConnectedButNoInternetConnection);
			case TI_MOBILE_DATA_CONNECTED_BUT_NO_INTERNET_CONNECTION:
				return context.getString(R.string.test_case_issue_description_TI_MobileDataConnectedButNoInternetConnection);
			case TI_BIOMETRIC_AUTHENTICATION_CANCELED:
				return context.getString(R.string.test_case_issue_description_TI_BiometricAuthenticationCanceled);
			case TI_BIOMETRIC_AUTHENTICATION_HW_NOT_PRESENT:
				return context.getString(R.string.test_case_issue_description_TI_BiometricAuthenticationHwNotPresent);
			case TI_BIOMETRIC_AUTHENTICATION_HW_UNAVAILABLE:
				return context.getString(R.string.test_case_issue_description_TI_BiometricAuthenticationHwUnavailable);
			case TI_BIOMETRIC_AUTHENTICATION_LOCKOUT_PERMANENT:
				return context.getString(R.string.test_case_issue_description_TI_BiometricAuthenticationLockoutPermanent);
			case TI_BIOMETRIC_AUTHENTICATION_NO_FINGERPRINTS:
				return context.getString(R.string.test_case_issue_description_TI_BiometricAuthenticationNoFingerprints);
			case TI_BIOMETRIC_AUTHENTICATION_NO_SPACE:
				return context.getString(R.string.test_case_issue_description_TI_BiometricAuthenticationNoSpace);
			case TI_BIOMETRIC_AUTHENTICATION_TIMEOUT:
				return context.getString(R.string.test_case_issue_description_TI_BiometricAuthenticationTimeout);
			case TI_BIOMETRIC_AUTHENTICATION_UNABLE_TO_PROCESS:
				return context.getString(R.string.test_case_issue_description_TI_BiometricAuthenticationUnableToProcess);
			case TI_BIOMETRIC_AUTHENTICATION_CANCELED_BY_USER:
				return context.getString(R.string.test_case_issue_description_TI_BiometricAuthenticationCanceledByUser);
			case TI_BIOMETRIC_AUTHENTICATION_VENDOR_ERROR:
				return context.getString(R.string.test_case_issue_description_TI_BiometricAuthenticationVendorError);
			case TI_BIOMETRIC_AUTHENTICATION_NO_PASSCODE:
				return context.getString(R.string.test_case_issue_description_TI_BiometricAuthenticationNoPasscode);
			case TI_BLUETOOTH_CB_MANAGER_STATE_RESETTING:
				return context.getString(R.string.test_case_issue_description_TI_BLUETOOTH_CB_MANAGER_STATE_RESETTING);
			case TI_BLUETOOTH_CB_MANAGER_STATE_UNSUPPORTED:
				return context.getString(R.string.test_case_issue_description_TI_BLUETOOTH_CB_MANAGER_STATE_UNSUPPORTED);
			case TI_BLUETOOTH_CB_MANAGER_STATE_UNAUTHORIZED:
				return context.getString(R.string.test_case_issue_description_TI_BLUETOOTH_CB_MANAGER_STATE_UNAUTHORIZED);
			case TI_BLUETOOTH_CB_MANAGER_STATE_UNKNOWN:
				return context.getString(R.string.test_case_issue_description_TI_BLUETOOTH_CB_MANAGER_STATE_UNKNOWN);
			case TI_MALFORMED_PHONE_NUMBER:
				return context.getString(R.string.test_case_issue_description_TI_MALFORMED_PHONE_NUMBER);
			case TI_NO_CHANGE_IN_SCREEN_BRIGHTNESS:
				return context.getString(R.string.test_case_issue_description_TI_NO_CHANGE_IN_SCREEN_BRIGHTNESS);
			case TI_NFC_FIRST_TAG_INVALID:
				return context.getString(R.string.test_case_issue_description_TI_NFC_FIRST_TAG_INVALID);
			case TI_NFC_SESSION_TIMEOUT:
				return context.getString(R.string.test_case_issue_description_TI_NFC_SESSION_TIMEOUT);
			case TI_NFC_SYSTEM_BUSY:
				return context.getString(R.string.test_case_issue_description_TI_NFC_SYSTEM_BUSY);
			case TI_NFC_RETRY_EXCEEDED:
				return context.getString(R.string.test_case_issue_description_TI_NFC_RETRY_EXCEEDED);
			case TI_NFC_TAG_RESPONSE_ERROR:
				return context.getString(R.string.test_case_issue_description_TI_NFC_TAG_RESPONSE_ERROR);
			case TI_MOBILE_DATA_ENABLED_BUT_NOT_CONNECTED:
				return context.getString(R.string.test_case_issue_description_TI_MOBILE_DATA_ENABLED_BUT_NOT_CONNECTED);
			case TI_NFC_DISABLED:
				return context.getString(R.string.test_case_issue_description_TI_NfcDisabled);
			case TI_NFC_TAG_READ_FAILED:
				return context.getString(R.string.test_case_issue_description_TI_NfcTagReadFailed);
			case TI_WIRELESS_CHARGER_NOT_DETECTED:
				return context.getString(R.string.test_case_issue_description_TI_WirelessChargerNotDetected);
			case TI_AUTO_FOCUS_EVENT_NOT_RECEIVED:
				return context.getString(R.string.test_case_issue_description_TI_AUTO_FOCUS_EVENT_NOT_RECEIVED);
			case TI_AUTO_FOCUS_FAILED:
				return context.getString(R.string.test_case_issue_description_TI_AUTO_FOCUS_FAILED);
			case TI_BIOMETRIC_AUTHENTICATION_FALLBACK:
				return context.getString(R.string.test_case_issue_description_TI_BIOMETRIC_AUTHENTICATION_FALLBACK);
			case TI_BIOMETRIC_AUTHENTICATION_SYSTEM_CANCELED:
				return context.getString(R.string.test_case_issue_description_TI_BIOMETRIC_AUTHENTICATION_SYSTEM_CANCELED);
			case TI_BIOMETRIC_AUTHENTICATION_TOUCH_ID_NOT_AVAILABLE:
				return context.getString(R.string.test_case_issue_description_TI_BIOMETRIC_AUTHENTICATION_TOUCH_ID_NOT_AVAILABLE);
			case TI_BIOMETRIC_AUTHENTICATION_TOUCH_ID_NOT_ENROLLED:
				return context.getString(R.string.test_case_issue_description_TI_BIOMETRIC_AUTHENTICATION_TOUCH_ID_NOT_ENROLLED);
			case TI_BIOMETRIC_AUTHENTICATION_APP_CANCELLED:
				return context.getString(R.string.test_case_issue_description_TI_BIOMETRIC_AUTHENTICATION_APP_CANCELLED);
			case TI_BIOMETRIC_AUTHENTICATION_INVALID_CONTEXT:
				return context.getString(R.string.test_case_issue_description_TI_BIOMETRIC_AUTHENTICATION_INVALID_CONTEXT);
			case TI_BIOMETRIC_AUTHENTICATION_NOT_INTERACTIVE:
				return context.getString(R.string.test_case_issue_description_TI_BIOMETRIC_AUTHENTICATION_NOT_INTERACTIVE);
			case TI_INCORRECT_LOCATION_PROVIDER:
				return context.getString(R.string.test_case_issue_description_TI_INCORRECT_LOCATION_PROVIDER);
			case TI_BIOMETRIC_AUTHENTICATION_IMAGER_DIRTY:
				return context.getString(R.string.test_case_issue_description_TI_BIOMETRIC_AUTHENTICATION_IMAGER_DIRTY);
			case TI_BIOMETRIC_AUTHENTICATION_INSUFFICIENT:
				return context.getString(R.string.test_case_issue_description_TI_BIOMETRIC_AUTHENTICATION_INSUFFICIENT);
			case TI_BIOMETRIC_AUTHENTICATION_PARTIAL:
				return context.getString(R.string.test_case_issue_description_TI_BIOMETRIC_AUTHENTICATION_PARTIAL);
			case TI_BIOMETRIC_AUTHENTICATION_TOO_FAST:
				return context.getString(R.string.test_case_issue_description_TI_BIOMETRIC_AUTHENTICATION_TOO_FAST);
			case TI_BIOMETRIC_AUTHENTICATION_TOO_SLOW:
				return context.getString(R.string.test_case_issue_description_TI_BIOMETRIC_AUTHENTICATION_TOO_SLOW);
			case TI_DEVICE_CRASHES_DETECTED:
				return context.getString(R.string.test_case_issue_description_TI_DEVICE_CRASHES_DETECTED);
			case TI_DEVICE_NATIVE_CRASHES_DETECTED:
				return context.getString(R.string.test_case_issue_description_TI_DEVICE_NATIVE_CRASHES_DETECTED);
			case TI_DEVICE_SPRINGBOARD_CRASHES_DETECTED:
				return context.getString(R.string.test_case_issue_description_TI_DEVICE_SPRINGBOARD_CRASHES_DETECTED);
			case TI_DEVICE_KERNEL_PANICS_DETECTED:
				return context.getString(R.string.test_case_issue_description_TI_DEVICE_NATIVE_CRASHES_DETECTED);
			case TI_TEST_CASE_TIMEOUT:
				return context.getString(R.string.test_case_issue_description_TI_TEST_CASE_TIMEOUT);
			case TI_BIOMETRIC_AUTHENTICATION_FACE_ID_NOT_AVAILABLE:
				return context.getString(R.string.test_case_issue_description_TI_BIOMETRIC_AUTHENTICATION_FACE_ID_NOT_AVAILABLE);
			case TI_BIOMETRIC_AUTHENTICATION_FACE_ID_NOT_ENROLLED:
				return context.getString(R.string.test_case_issue_description_TI_BIOMETRIC_AUTHENTICATION_FACE_ID_NOT_ENROLLED);
			case TI_CAMERA_NOT_DETECTED:
				return context.getString(R.string.test_case_issue_description_TI_CAMERA_NOT_DETECTED);
			case TI_BIOMETRIC_AUTHENTICATION_NO_BIOMETRICS:
				return context.getString(R.string.test_case_issue_description_TI_BiometricAuthenticationNoBiometrics);
			case TI_QWERTY_KEYBOARD_BROKEN:
				return context.getString(R.string.test_case_issue_description_TI_QWERTY_KEYBOARD_BROKEN);
			case TI_ESIM_NOT_CONFIGURED:
				return context.getString(R.string.test_case_issue_description_TI_ESIM_NOT_CONFIGURED);
			case TI_SIM_CARD_NOT_PRIMARY:
				return context.getString(R.string.test_case_issue_description_TI_SIM_CARD_NOT_PRIMARY);
			case TI_SD_CARD_NOT_MOUNTED:
				return context.getString(R.string.test_case_issue_description_TI_SD_CARD_NOT_MOUNTED);
			case TI_SENSOR_NOT_DETECTED:
				return context.getString(R.string.test_case_issue_description_TI_SENSOR_NOT_DETECTED);
			case TI_FORCE_TOUCH_NOT_ENABLED:
				return context.getString(R.string.test_case_issue_description_TI_FORCE_TOUCH_NOT_ENABLED);
			case TI_SECURITY_UPDATES_AVAILABLE:
				return context.getString(R.string.test_case_issue_description_TI_SECURITY_UPDATES_AVAILABLE);
			case TI_TRUEDEPTH_CAMERA_BROKEN:
				return context.getString(R.string.test_case_issue_description_TI_TrueDepthCameraBroken);
			case TI_DEVICE_THERMAL_STATE_SERIOUS:
				return context.getString(R.string.test_case_issue_description_TI_DeviceThermalStateSerious);
			case TI_HUAWEI_ACCOUNT_ENABLED:
				return context.getString(R.string.test_case_issue_description_TI_HuaweiAccountEnabled);
			case TI_BATTERY_LEVEL_BELOW_THRESHOLD:
				return context.getString(R.string.test_case_issue_description_TI_BatteryLevelBelowThreshold);
			case TI_BATTERY_HEALTH_BELOW_THRESHOLD:
				return context.getString(R.string.test_case_issue_description_TI_BatteryHealthBelowThreshold);
			// TI_BATTERY_HIGH_TEMPERATURE and TI_BATTERYHIGHTEMPERATURE are separate constants
			// with separate strings, so editing one text leaves the other unchanged. The same
			// holds for the two invalid-capacity constants.
			case TI_BATTERY_HIGH_TEMPERATURE:
				return context.getString(R.string.test_case_issue_description_high_temperature);
			case TI_BATTERY_INVALID_CAPACITY_VALUE:
				return context.getString(R.string.test_case_issue_description_invalid_capacity);
			case TI_INVALIDGRADEDATA:
				return context.getString(R.string.test_case_issue_description_invalid_grade_data);
			case TI_NOTENOUGHDATATOGIVEREALIABLEGRADE:
				return context.getString(R.string.test_case_issue_description_not_enough_data_to_give_reliable_grade);
			case TI_NOBATTERYCAPACITY:
				return context.getString(R.string.test_case_issue_description_no_battery_capacity);
			case TI_CURRENTDEVIATION:
				return context.getString(R.string.test_case_issue_description_current_deviation);
			case TI_TOOSMALLCHARGELEVELDROP:
				return context.getString(R.string.test_case_issue_description_too_small_charge_level_drop);
			case TI_NOCURRENTMEASUREMENTS:
				return context.getString(R.string.test_case_issue_description_no_current_measurement);
			case TI_SMALLCURRENTAVERAGE:
				return context.getString(R.string.test_case_issue_description_small_current_average);
			case TI_BATTERYHIGHTEMPERATURE:
				return context.getString(R.string.test_case_issue_description_battery_high_temperature);
			case TI_BATTERYINVALIDCAPACITYVALUE:
				return context.getString(R.string.test_case_issue_description_battery_invalid_capacity_value);
			case TI_CONSTANTCURRENT:
				return context.getString(R.string.test_case_issue_description_constant_current);
			case TI_GRADEGIVENBYCURRENTMEASUREMENTS:
				return context.getString(R.string.test_case_issue_description_grade_given_with_current);
			case TI_CPUSPEEDDEVIATION:
				return context.getString(R.string.test_case_issue_Description_cpu_speed_devation);
			case TI_POWERSAVEMODE:
				return context.getString(R.string.test_case_issue_description_power_save_mode);
			case TI_DEVICECHARGING:
				return context.getString(R.string.test_case_issue_description_device_charging);
			case TI_STARTCHARGELEVELLOW:
				return context.getString(R.string.test_case_issue_description_start_charge_low);
			case TI_FLASHISNOTON:
				return context.getString(R.string.test_case_issue_description_flash_not_on);
			// Every TestIssue without a case gets the unknown description here, so for a non-null
			// issue the method always yields a string.
			default:
				return context.getString(R.string.test_case_issue_description_UNKNOWN);
		}
	}

	/**
	 * Never called; declaring it removes the implicit public constructor, so the class cannot be
	 * instantiated.
	 */
	private Utils() { }
}
