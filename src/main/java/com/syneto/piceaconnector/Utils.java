/*
 * Static helpers for locale tags, date and currency formatting, permission listing, connectivity
 * checks, a Luhn check digit and a device fingerprint kept in preferences. The language and
 * formatting methods read Locale.getDefault(), so they follow whatever setLocale last installed.
 * isForceRemove, updateAppIdentifier and clearSharedPrefs share the private preferences file named
 * by TAG and its app_identifier entry, whose value generateAppIdentifier produces.
 */
package com.syneto.piceaconnector;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import com.syneto.helpermodule.Log;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class Utils {

    private static final String TAG = "Utils";
    /**
     * Language codes accepted by isSupportedLanguage; the formatting helpers fall back to
     * Locale.US when the default language is not among them.
     */
    private static final String[] mSupportedLanguages = {"en", "ar", "da", "de", "el", "es", "fi", "fr", "it", "nb", "nl", "pl", "pt", "ru", "sv", "tr", "cs", "sk"};
    private static final long MEGA_BYTE = 1024 * 1024;

    private Utils() {
    }

    public static String[] getSupportedLanguages() {
        return mSupportedLanguages;
    }

    /**
     * Builds a language tag from the default locale: most listed languages get a fixed suffix,
     * while Portuguese and Dutch choose it from the country. For example pt_BR gives pt-br, pt_PT
     * gives pt-pt, nl_BE gives nl-be, nl_NL gives plain nl, sv gives sv-se, and an unlisted
     * language such as de comes back lowercased as de.
     */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String languageExtension;
        switch (language) {
            case "cs":
                languageExtension = "cz";
                return language + "-" + languageExtension;
            case "nb":
                languageExtension = "no";
                return language + "-" + languageExtension;
            case "pt":
                // The country is lowercased with Locale.ENGLISH so the comparison does not depend
                // on the device's own casing rules.
                if (locale.getCountry().toLowerCase(Locale.ENGLISH).equals("br")) {
                    languageExtension = "br";
                    return language + "-" + languageExtension;
                } else {
                    languageExtension = "pt";
                    return language + "-" + languageExtension;
                }
            case "nl":
                if (locale.getCountry().toLowerCase(Locale.ENGLISH).equals("be")) {
                    languageExtension = "be";
                    return language + "-" + languageExtension;
                } else {
                    return language;
                }
            case "pl":
                languageExtension = "pl";
                return language + "-" + languageExtension;
            case "ru":
                languageExtension = "ru";
                return language + "-" + languageExtension;
            case "sk":
                languageExtension = "sk";
                return language + "-" + languageExtension;
            case "sv":
                languageExtension = "se";
                return language + "-" + languageExtension;
            case "tr":
                languageExtension = "tr";
                return language + "-" + languageExtension;
            default:
                return language.toLowerCase(Locale.ENGLISH);
        }
    }

    /**
     * Both the input and each list entry go through the Locale constructor and getLanguage, so
     * they are compared in the same normalized form; de matches, while ja is not listed and yields
     * false.
     */
    private static boolean isSupportedLanguage(String language) {
        Locale locale = new Locale(language);
        String lang = locale.getLanguage();
        for (String supportedLanguage : mSupportedLanguages) {
            Locale supportedLocale = new Locale(supportedLanguage);
            if (lang.equals(supportedLocale.getLanguage()))
                return true;
        }
        return false;
    }

    /**
     * Uses a short date with a medium time in the device locale, or in Locale.US when the language
     * is unsupported; only the language, not the country, decides the fallback.
     */
    public static String getFormattedDateString(final Date date) {
        DateFormat dateFormat;
        Locale locale = Locale.getDefault();
        if (isSupportedLanguage(locale.getLanguage())) {
            dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, locale);
        } else {
            dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.US);
        }
        return dateFormat.format(date);
    }

    /**
     * Formats amount with the locale's grouping and decimal marks but no currency symbol, then
     * attaches the currency code itself. With default locale de_DE and EUR, 1234.5 becomes
     * 1.234,50 followed by EUR; with an English locale the code comes first, as EUR 1,234.50.
     * Every space in the result, including the one joining code and amount, ends as a no-break
     * space, so the pair stays on one line.
     */
    public static String getFormattedCurrencyString(String currencyCodeParam, double amount) {
        NumberFormat numberFormat;
        String currencyCode = currencyCodeParam;

        Locale locale = Locale.getDefault();
        if (isSupportedLanguage(locale.getLanguage())) {
            numberFormat = NumberFormat.getCurrencyInstance(locale);
        } else {
            numberFormat = NumberFormat.getCurrencyInstance(Locale.US);
        }
        try {
            // Fraction digits follow the currency, two for EUR; a null or unknown code throws, the
            // trace is printed and the locale's own digit settings stay in effect.
            numberFormat.setMaximumFractionDigits(Currency.getInstance(currencyCode).getDefaultFractionDigits());
            numberFormat.setMinimumFractionDigits(Currency.getInstance(currencyCode).getDefaultFractionDigits());
        } catch (NullPointerException | IllegalArgumentException exception) {
            exception.printStackTrace();
        }

        // Remove possible currency string
        DecimalFormat decimalFormat = (DecimalFormat) numberFormat;
        // Blanking the symbol leaves the number plus any spacing the pattern put around the
        // symbol, which the trim below removes.
        DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
        decimalFormatSymbols.setCurrencySymbol("");
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        String formatted = numberFormat.format(amount);
        // Replace nbsp characters with normal spaces
        formatted = formatted.replace("\u00A0", " ").trim();

        // Layout options for currencies and amounts
        if (locale.getLanguage().equals(new Locale("en").getLanguage())) {
            // Only the language is checked, so en_US and en_GB both put the code first; every
            // other language puts it after the number.
            formatted = currencyCode + " " + formatted;
        } else {
            formatted = formatted + " " + currencyCode;
        }

        // Replace normal space character with a nbsp character
        return formatted.replace(" ", "\u00A0");
    }

    /**
     * Reads the permissions declared in this app's manifest and drops a fixed set of names.
     * List.remove takes out one occurrence and ignores names that are absent. When the package
     * cannot be found the empty array is returned; when no permissions are declared at all,
     * requireNonNull throws NullPointerException, which is not caught here.
     */
    public static String[] getRequestedPermissions(Context context) {
        String[] requestedPermissions = new String[0];
        try {
            List<String> permissionsList = new ArrayList<>(Arrays.asList(Objects.requireNonNull(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions)));
            // Filter out permissions that are not to be requested by this application.
            permissionsList.remove("com.mediatek.permission.CTA_ENABLE_WIFI");
            permissionsList.remove("com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY");
            permissionsList.remove(Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS);
            permissionsList.remove(Manifest.permission.MOUNT_FORMAT_FILESYSTEMS);
            permissionsList.remove(Manifest.permission.WRITE_SETTINGS);
            permissionsList.remove("com.google.android.gm.permission.READ_GMAIL");
            permissionsList.remove("com.google.android.gm.permission.WRITE_GMAIL");
            permissionsList.remove("android.permission.WIPE_RESET_PROTECTION_DATA");

            requestedPermissions = permissionsList.toArray(new String[0]);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return requestedPermissions;
    }

    /**
     * Returns true only when there is an active network that reports both available and connected;
     * a missing ConnectivityManager or no active network gives false. The result is logged on
     * every call.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean networkConnectionAvailable = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            networkConnectionAvailable = activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();
        }
        Log.d(TAG, "isNetworkAvailable()", "Network connection status: " + networkConnectionAvailable);
        return networkConnectionAvailable;
    }

    /**
     * Changes the process default locale, which getLanguage and the formatting helpers read on
     * their next call, and updates the given context's resources at once. The AppCompat
     * application locale is applied through a post to the main looper, so it runs after the
     * current main-thread work even when called from the main thread.
     */
    public static void setLocale(Context context, Locale locale) {
        Locale.setDefault(locale);

        Resources resources = context.getResources();

        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);

        resources.updateConfiguration(configuration, metrics);

        // Apply the application locales on the main thread
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> AppCompatDelegate.setApplicationLocales(LocaleListCompat.create(locale)));
    }

    /**
     * Computes a Luhn check digit: walking from the right, every second digit starting with the
     * rightmost is doubled, and a two-digit result adds its digits (16 counts as 7). The total
     * times 9, modulo 10, is the result. For 12: 2 doubles to 4, plus 1 gives 5, and 5 times 9 is
     * 45, so it returns 5. An empty string gives 0; null gives null.
     */
    public static String calculateCheckDigit(String baseNumber) {
        if (baseNumber == null)
            return null;
        // Digits at positions with the same parity as the length are doubled
        int weight = baseNumber.length() % 2;
        int sum = 0;
        int digit;
        int length = baseNumber.length();
        for (int i = length; i > 0; i--) {
            digit = Character.getNumericValue(baseNumber.charAt(i - 1));
            if (weight == i % 2)
                digit *= 2;
            sum += digit / 10 + digit % 10;
        }
        return String.valueOf(sum * 9 % 10);
    }

    /**
     * Returns false on the first call and stores the current fingerprint; afterwards it returns
     * true whenever the fresh fingerprint differs from the stored string, for instance after the
     * SDK level changes. It never rewrites a differing value, so it keeps returning true until
     * updateAppIdentifier or clearSharedPrefs resets the entry.
     */
    public static Boolean isForceRemove(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String appIdentifier = sharedPreferences.getString("app_identifier", null);
        String appNewIdentifier = generateAppIdentifier();

        if(appIdentifier == null){
            sharedPreferences.edit().putString("app_identifier",appNewIdentifier).apply();
        }else if(!appIdentifier.equals(appNewIdentifier)){
            Log.d("isForceRemove","appIdentifier: " + appIdentifier);
            Log.d("isForceRemove","appNewIdentifier: " + appNewIdentifier);
            return true;
        }else {
            return false;
        }
        return false;
    }

    /**
     * Builds a JSON string from the SDK level, model, manufacturer, device name and the summed
     * total size of the data and system partitions; isForceRemove compares these strings for exact
     * equality.
     */
    public static String generateAppIdentifier(){
        long systemAvailableStorage = Environment.getDataDirectory().getTotalSpace() + Environment.getRootDirectory().getTotalSpace();
        Map<String, Object> identifier = new HashMap<>();
        identifier.put("systemVersion",Build.VERSION.SDK_INT);
        identifier.put("model",Build.MODEL);
        identifier.put("manufacturer", Build.MANUFACTURER);
        identifier.put("hardware", Build.DEVICE);
        identifier.put("internalMemory", systemAvailableStorage);
        JSONObject identifierJson = new JSONObject(identifier);
        return identifierJson.toString();
    }

    /**
     * Overwrites the stored fingerprint with the current one, so a following isForceRemove returns
     * false until a recorded property changes again.
     */
    public static void updateAppIdentifier(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String appNewIdentifier = generateAppIdentifier();
        sharedPreferences.edit().putString("app_identifier",appNewIdentifier).apply();
    }

    /**
     * Removes every key in the TAG-named preferences file, app_identifier included, so the next
     * isForceRemove call takes the first-run path and returns false.
     */
    public static void clearSharedPrefs(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }
}
