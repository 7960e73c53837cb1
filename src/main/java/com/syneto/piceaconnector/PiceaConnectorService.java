/*
 * Long-running service that owns the connector's servers, broadcast receivers and Wi-Fi connection
 * policy, and keeps them in step with ConnectionSettings. onCreate writes device-info and ID
 * marker files to external storage and registers USB, connectivity and hotspot receivers. It then
 * starts the secure server, the policy and SotfManager as the settings allow. The plain server
 * starts only after a USB-start command, and only while ADB is enabled. Receiver and settings
 * callbacks land in onWifiConnectivityChanged, onStateChanged, refreshServers and stopIfIdle,
 * which start, stop or replace those parts. Stopping is deferred while storage is shared and
 * resumed once the media is mounted again.
 */
package com.syneto.piceaconnector;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.syneto.piceaconnector.storage.FileRegistry;
import com.syneto.piceaconnector.storage.StorageVolume;
import com.syneto.piceaconnector.policy.ConnectionPolicy;
import com.syneto.piceaconnector.wifi.WifiConnectionPolicy;
import com.syneto.piceaconnector.sotf.NetworkReceiver;
import com.syneto.piceaconnector.sotf.SotfManager;
import com.syneto.piceaconnector.ui.ComposeSmsActivity;
import com.syneto.piceaconnector.wifihotspotutils.HotspotStateChecker;
import com.syneto.piceaconnector.wifihotspotutils.IWifiApStateObserver;
import com.syneto.piceaconnector.wifihotspotutils.WifiApStateChangedReceiver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the observer and controller handed to its own receivers, settings listener and
 * FsProtObserver, so their callbacks all land on this instance.
 */
public class PiceaConnectorService extends Service implements IWifiConnectivityObserver, ServiceController,
        SmsPackageListener, IWifiApStateObserver {

    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {

    }

    /**
     * Cleared on both create and destroy, so a locale cached during one service lifetime is not
     * reused in the next.
     */
    public static Locale cachedLocale = null;
    public static String STOP_SERVICE_ACTION = "STOP_SERVICE_ACTION";

    private UsbStateReceiver usbReceiver = null;
    private ConnectivityStatusReceiver connectivityReceiver = null;
    private BroadcastReceiver storageReceiver = null;
    private WifiApStateChangedReceiver hotspotReceiver = null;
    private FsProtObserver fsProtObserver = null;

    private ServerThread serverThread = null;
    private ServerThread secureServerThread = null;

    private ConnectionPolicy connectionPolicy = null;

    private ConnectionSettings settings = null;
    /**
     * True while external storage is shared. stopIfIdle then only sets pendingStop, and the
     * storage receiver performs the stop after remounting.
     */
    private boolean storageShared = false;
    private boolean pendingStop = false;
    /**
     * Keeps this default unless, on KitKat or later, the system default SMS app is a different
     * package.
     */
    private String smsPackage = "com.android.mms";
    /**
     * True when all three connection settings exist at creation. refreshServers sets it after
     * rewriting device info the first time any setting appears.
     */
    private boolean hasSavedSettings = false;
    /**
     * Set only by a USB-start command; updateAdbServer won't create the plain server until then.
     */
    private boolean started = false;

    // Binder given to clients
    private final IBinder binder = new LocalBinder();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Commands without the extra, such as the plain start from the receiver when Wi-Fi
        // connects, only ensure the service is running, since onCreate already did the setup.
        if (intent != null && intent.hasExtra("relatedAction")) {
            String action = intent.getStringExtra("relatedAction");
            if (action.equals(ConnectivityStatusReceiver.usbStartedAction)) {
                // onCreate called updateAdbServer while started was still false, so the plain
                // server first appears here. Repeated USB-start commands are ignored.
                if (!started) {
                    started = true;
                    updateAdbServer();
                }
            } else if (action.equals(NetworkReceiver.START_SOFT_SERVICE_ACTION)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    SotfManager.start(getApplicationContext());
                }
            }
        }

        // If the system kills the service, it is not recreated until a new start command arrives.
        return Service.START_NOT_STICKY;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onCreate() {
        super.onCreate();
        cachedLocale = null;
        final Thread t = Thread.currentThread();
        // Installs CrashHandler on the thread running onCreate and hands it the handler that was
        // there before.
        t.setUncaughtExceptionHandler(new CrashHandler(t.getUncaughtExceptionHandler(), this));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // When this app is itself the default SMS app, smsPackage keeps its built-in value.
            if (!getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this))) {
                smsPackage = Telephony.Sms.getDefaultSmsPackage(this);
            }
        }
        // Writes device info and ID markers if storage is mounted, or registers a mount receiver
        // if it is shared.
        refreshDeviceInfo();

        settings = ConnectionSettings.getInstance(this);
        // update the list of configured network SSIDs
        WifiManager manager = (WifiManager) getSystemService(Service.WIFI_SERVICE);
        // Same SSID refresh as in the receiver, done here so the list is current at startup
        // without waiting for a connectivity broadcast.
        List<WifiConfiguration> configuredNetworks = manager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            ArrayList<String> networks = new ArrayList<String>();
            for (WifiConfiguration c : configuredNetworks) {
                if (c.SSID != null) {
                    networks.add(c.SSID.replace("\"", ""));
                }
            }
            settings.setConfiguredNetworks(networks);
            settings.save(this);
        }
        settings.addListener(this, getApplicationContext());
        // All three settings must be present here, while refreshServers needs only one. Partial
        // settings therefore still trigger one device-info rewrite later.
        hasSavedSettings = (settings.getPrimarySetting() != null && settings.getSecondarySetting() != null
                && settings.getTertiarySetting() != null);
        // register for USB events
        IntentFilter usbIntentFilter = new IntentFilter(Intent.ACTION_POWER_DISCONNECTED);
        usbIntentFilter.addAction("android.hardware.usb.action.USB_STATE");
        usbIntentFilter.addAction(UsbStateReceiver.ACTION);
        usbReceiver = new UsbStateReceiver(this);
        registerReceiver(usbReceiver, usbIntentFilter);
        // The same receiver also hears STOP_SERVICE_ACTION sent through the in-process
        // LocalBroadcastManager, which system broadcasts don't reach.
        LocalBroadcastManager.getInstance(this).registerReceiver(usbReceiver, new IntentFilter(STOP_SERVICE_ACTION));

        // Passing this makes the receiver call onWifiConnectivityChanged instead of starting the
        // service again.
        connectivityReceiver = new ConnectivityStatusReceiver(this);
        IntentFilter wifiFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, wifiFilter);
        hotspotReceiver = new WifiApStateChangedReceiver(this);
        IntentFilter hotspotFilter = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
        registerReceiver(hotspotReceiver, hotspotFilter);

        // started is still false and serverThread is null here, so no plain server is created at
        // this point.
        updateAdbServer();

        // Start servers
        if (settings.isSecureServerEnabled()) {
            secureServerThread = new ServerThread(this, 38579, true);
            secureServerThread.start();
        }

        // Enable Wi-Fi connection policy
        if (settings.isWifiConnectionEnabled()) {
            // The policy is created here but not started; onWifiConnectivityChanged decides from
            // the hotspot and Wi-Fi state whether to start it.
            if (connectionPolicy == null) {
                connectionPolicy = new WifiConnectionPolicy(this);
            }
            onWifiConnectivityChanged();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            SotfManager.start(getApplicationContext());
        }

        setupFsProtDir();
    }

    /**
     * Deletes every entry of the external fsprot directory by passing each entry's path to
     * FileRegistry.delete.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private void cleanFsProtFiles() {
        File externalDataDir = new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.syneto.piceaconnector/files");

        File monitoredDir = new File(externalDataDir, "fsprot");
        if (monitoredDir.exists()) {
            // listFiles returns null on an I/O error or when the path is not a directory, and
            // nothing is deleted then.
            File[] garbage = monitoredDir.listFiles();
            if (garbage != null) {
                FileRegistry fsProtReg = new FileRegistry(this);
                for (File f : garbage) {
                    fsProtReg.delete(f.toString());
                }
            }
        }
    }

    /**
     * Makes sure the external fsprot path is a directory, restarts FsProtObserver on it and
     * creates a started.dat marker.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private void setupFsProtDir() {
        File externalDataDir = new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.syneto.piceaconnector/files");

        File monitoredDir = new File(externalDataDir, "fsprot");
        boolean ready = monitoredDir.isDirectory();
        // A plain file named fsprot would block mkdirs, so it is removed first.
        if (monitoredDir.exists() && !ready) {
            // delete unexpected file
            FileRegistry fsProtReg = new FileRegistry(this);
            fsProtReg.delete(monitoredDir.getAbsolutePath());
        }

        // mkdirs returns false when the directory already exists, so the OR keeps ready true for
        // an existing directory.
        ready |= monitoredDir.mkdirs();

        if (ready) {
            // The old observer is stopped before it is replaced, so two observers never watch the
            // same path.
            if (fsProtObserver != null) {
                fsProtObserver.stopWatching();
                fsProtObserver = null;
            }
            fsProtObserver = new FsProtObserver(this, this, monitoredDir.getAbsolutePath());
            fsProtObserver.startWatching();
            // notify it is started
            File started = new File(monitoredDir, "started.dat");
            // createNewFile returns false if the marker already exists, so notifyChanged runs only
            // for a newly created file. Emptying the directory first, as resetFsProtWatch does,
            // gets it announced again.
            boolean created = false;
            try {
                created = started.createNewFile();
            } catch (IOException e) {
                // do nothing
            }
            if (created) {
                FileRegistry.notifyChanged(getBaseContext(), started);
            }
        }
    }

    /**
     * Adds 53 to each character code; for example, '7' (55) becomes char 108. Returns null as soon
     * as any code exceeds 122, dropping the whole ID rather than returning it partly shifted. An
     * empty input gives an empty string.
     */
    private String shiftChars(String pin) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < pin.length(); i++) {
            int code = (int) pin.charAt(i);
            code += 53;
            if (code > 122) {
                return null;
            }
            sb.append((char) code);
        }

        return sb.toString();
    }

    /**
     * Writes deviceinfo.xml and the androidid_/androidci_ marker files when external storage is
     * mounted. When storage is shared, it registers a receiver that reruns this after the next
     * mount. It is synchronized on the service, as refreshServers is, so the two never rewrite the
     * files at once.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private synchronized void refreshDeviceInfo() {
        String state = Environment.getExternalStorageState();
        final String deviceinfo = "deviceinfo.xml";
        // Any other storage state, such as removed or unmounted, does nothing and leaves
        // storageReceiver as it was.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            storageShared = false;

            File externalDataDir = new File(Environment.getExternalStorageDirectory(),
                    "Android/data/com.syneto.piceaconnector/files");
            File multifileDir = externalDataDir;
            // clean up old files if moved to another volume
            String datadirGuess = multifileDir.getAbsolutePath();
            FileRegistry reg = new FileRegistry(this);
            List<StorageVolume> ls = reg.getVolumes();
            for (StorageVolume vol : ls) {
                // Builds the app's data path on every known volume. Each one that differs from the
                // primary path and exists as a directory is treated as a leftover copy.
                String yeah = vol.path + "/Android/data/com.syneto.piceaconnector/files";
                if (yeah.compareTo(datadirGuess) != 0) {
                    File garbage = new File(yeah);
                    if (garbage.isDirectory() && garbage.exists()) {
                        // Deletes the parent, the package's whole Android/data folder on that
                        // volume, not just its files directory.
                        File todel = garbage.getParentFile();
                        if (todel != null) {
                            reg.delete(todel.getAbsolutePath());
                        }
                    }
                }
            }

            // mkdirs is false for an existing directory, hence the isDirectory fallback.
            if (multifileDir.mkdirs() || multifileDir.isDirectory()) {
                // write deviceinfo.xml file here
                ByteBuffer bb = DeviceInfoEncoder.encode(getBaseContext());
                File data = new File(multifileDir, deviceinfo);

                if (data.exists()) {
                    data.delete();
                }

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(data);
                    fos.write(bb.array());
                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException fnfe) {
                    // do nothing
                } catch (IOException ioe) {
                    // On a write error the stream is closed and the partial file removed. A
                    // FileNotFoundException leaves no stream to close.
                    if (fos != null) {
                        try {
                            fos.close();
                            data.delete();
                        } catch (IOException ux) {
                            // do nothing
                        }
                    }
                }
                // Runs whether or not the write succeeded.
                FileRegistry.notifyChanged(getBaseContext(), data);

                String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
                String ci = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                if (ci != null) {
                    // shiftChars can turn a non-null ID into null, which is then handled like a
                    // missing ID below.
                    ci = shiftChars(ci);
                }

                // cleanup storage directory
                File[] aged = multifileDir.listFiles();
                if (aged != null) {
                    for (File id : aged) {
                        String fname = id.getName();
                        if (fname.startsWith("androidid_")) {
                            // substring(10) strips the ten-character prefix, so androidid_abc is
                            // kept only if the current ANDROID_ID is abc. A null current ID makes
                            // equals false, and every such file is deleted.
                            if (!fname.substring(10).equals(android_id)) {
                                if (id.delete()) {
                                    FileRegistry.notifyChanged(getBaseContext(), id);
                                }
                            }
                        } else if (fname.startsWith("androidci_")) {
                            // When ci is null, every androidci_ file is deleted and none is
                            // recreated below.
                            if (!fname.substring(10).equals(ci)) {
                                if (id.delete()) {
                                    FileRegistry.notifyChanged(getBaseContext(), id);
                                }
                            }
                        }
                    }
                }

                File uniqueId = new File(multifileDir, "androidid_" + android_id);
                // The marker is created only when absent, so an unchanged ID causes no
                // notification.
                if (!uniqueId.exists() && android_id != null) {
                    boolean created = false;
                    try {
                        created = uniqueId.createNewFile();
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (created) {
                        FileRegistry.notifyChanged(getBaseContext(), uniqueId);
                    }
                }

                if (ci != null) {
                    File serialId = new File(multifileDir, "androidci_" + ci);
                    if (!serialId.exists()) {
                        boolean created = false;
                        try {
                            created = serialId.createNewFile();
                        } catch (IOException e) {
                            // do nothing
                        }
                        if (created) {
                            FileRegistry.notifyChanged(getBaseContext(), serialId);
                        }
                    }
                }

                // deregister
                if (storageReceiver != null) {
                    unregisterReceiver(storageReceiver);
                    storageReceiver = null;
                }
            }
        } else if (Environment.MEDIA_SHARED.equals(state)) {
            storageShared = true;
            // Only one receiver is registered, however often this runs while storage stays shared.
            if (storageReceiver == null) {
                // register receiver
                storageReceiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        refreshDeviceInfo();
                        // A stop requested while storage was shared is carried out now that
                        // refreshDeviceInfo has run after the mount.
                        if (pendingStop) {
                            pendingStop = false;
                            stopIfIdle();
                        }
                    }
                };

                IntentFilter storageFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
                // Media broadcasts carry a file: URI, and a filter without a data scheme would not
                // match them.
                storageFilter.addDataScheme("file");
                registerReceiver(storageReceiver, storageFilter);
            }
        }
    }

    /**
     * Releases what onCreate set up. Both servers are signalled to shut down before either is
     * joined, so they wind down in parallel.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onDestroy() {
        super.onDestroy();
        cachedLocale = null;
        if (fsProtObserver != null) {
            fsProtObserver.stopWatching();
            fsProtObserver = null;
        }
        settings.removeListener(this, getApplicationContext());

        unregisterReceiver(usbReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(usbReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(hotspotReceiver);
        // storageReceiver exists only while storage was shared at the last refresh.
        if (storageReceiver != null) {
            unregisterReceiver(storageReceiver);
        }

        if (connectionPolicy != null) {
            connectionPolicy.stop();
            connectionPolicy = null;
        }

        if (serverThread != null) {
            serverThread.shutdown();
        }
        if (secureServerThread != null) {
            secureServerThread.shutdown();
        }

        try {
            if (serverThread != null) {
                serverThread.join();
                serverThread = null;
            }
            if (secureServerThread != null) {
                secureServerThread.join();
            }
        } catch (InterruptedException e) {
            // do nothing
        }

        // While this app is the default SMS app, its compose activity is disabled. Flags of 0
        // rather than DONT_KILL_APP let the system kill the app process on this change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this))) {
                getPackageManager().setComponentEnabledSetting(new ComponentName(this, ComposeSmsActivity.class),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
            }
        }

        // Called on every version, although SotfManager is only started on Honeycomb or later.
        SotfManager.stop(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // LocalBinder has no methods, so a bound client gets nothing to call; binding only keeps
        // the service alive while it lasts.
        return binder;
    }

    /**
     * Stops the plain server and fsprot watching, then calls stopSelf only when nothing else needs
     * the service. With the secure server enabled, that means no connected Wi-Fi, no hotspot and
     * no active SotfManager; otherwise it means only an inactive SotfManager. The secure server
     * thread is left for onDestroy to shut down.
     */
    @Override
    public void stopIfIdle() {
        // Work is deferred while storage is shared; the mount receiver calls this method again
        // afterwards.
        if (storageShared) {
            pendingStop = true;
        } else {
            if (serverThread != null) {
                serverThread.shutdown();

                try {
                    serverThread.join();
                    serverThread = null;
                } catch (InterruptedException e) {
                }
            }

            if (fsProtObserver != null) {
                fsProtObserver.stopWatching();
                fsProtObserver = null;
            }
            // Clears leftover fsprot entries. setupFsProtDir must run again, as in
            // resetFsProtWatch, before watching resumes.
            cleanFsProtFiles();

            boolean netBusy = SotfManager.isActive();

            // For example, with the secure server on and Wi-Fi, hotspot and SotfManager all idle,
            // the service stops. With Wi-Fi connected, it stays up for the secure server.
            if (settings.isSecureServerEnabled()) {
                // check if either there is a wifi or a hotspot connection
                if (!((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                    HotspotStateChecker hssc = new HotspotStateChecker(this);
                    if (!hssc.isHotspotEnabled() && !netBusy) {
                        stopSelf();
                    }
                }
            } else {
                if (!netBusy) {
                    stopSelf();
                }
            }

        }
    }

    @Override
    public void disableWifiAndStop() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Turns Wi-Fi off if it is on, then applies the usual idle check.
        if (wm.isWifiEnabled()) {
            wm.setWifiEnabled(false);
        }
        // try to stop
        stopIfIdle();
    }

    /**
     * Keeps the plain server on port 38578 in step with the ADB setting. The server is created
     * once ADB is on and a USB-start command has set started, and it is shut down and joined when
     * ADB is off.
     */
    @Override
    public void updateAdbServer() {
        if (isAdbEnabled()) {
            if (serverThread == null && started) {
                serverThread = new ServerThread(this, 38578, false);
                serverThread.start();
            }
        } else {
            if (serverThread != null) {
                serverThread.shutdown();

                try {
                    serverThread.join();
                    serverThread = null;
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Stops without the idle checks or the storage deferral that stopIfIdle applies.
     */
    @Override
    public void stopSelfNow() {
        stopSelf();
    }

    /**
     * Decides whether the Wi-Fi connection policy runs, and does nothing while no policy exists.
     * Wi-Fi connection disabled in settings stops it, and an enabled hotspot starts it regardless
     * of Wi-Fi. Otherwise DISCONNECTING or DISCONNECTED stops it and CONNECTED starts it, subject
     * to the SSID filter. Any other detailed state, such as CONNECTING, leaves the policy as it
     * is.
     */
    @Override
    public void onWifiConnectivityChanged() {

        if (connectionPolicy != null) {
            if (!settings.isWifiConnectionEnabled()) {
                connectionPolicy.stop();
            } else {
                // check if there is hotspot conntection
                HotspotStateChecker hssc = new HotspotStateChecker(this);
                if (hssc.isHotspotEnabled()) {
                    connectionPolicy.start();
                } else {
                    // check if there is wifi connection
                    NetworkInfo nPing = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (nPing != null) {
                        NetworkInfo.DetailedState s = nPing.getDetailedState();
                        if (s == NetworkInfo.DetailedState.DISCONNECTING) {
                            connectionPolicy.stop();
                        }

                        if (s == NetworkInfo.DetailedState.DISCONNECTED) {
                            connectionPolicy.stop();
                        } else if (s == NetworkInfo.DetailedState.CONNECTED) {
                            if (settings.isSsidFilterEnabled()) {
                                WifiInfo info = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                                // getSSID gives the name in quotes, so "Office" with its quotes
                                // becomes Office before it is matched against the allowed list.
                                String ssid = info.getSSID();
                                if (ssid != null) {
                                    ssid = ssid.replace("\"", "");
                                }
                                if (settings.getAllowedNetworks().contains(ssid)) {
                                    connectionPolicy.start();
                                } else {
                                    connectionPolicy.stop();
                                }
                            } else {
                                connectionPolicy.start();
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Hotspot state callback: states 0 and 1 stop the policy, 3 starts it, and any other value
     * leaves it unchanged. With Wi-Fi connection disabled in settings, the policy is always
     * stopped.
     */
    @Override
    public void onStateChanged(int state) {
        if (connectionPolicy != null) {
            // connectionPolicy is null if WiFi is not checked
            if (!settings.isWifiConnectionEnabled()) {
                connectionPolicy.stop();
            } else {
                switch (state) {
                    case 0: {
                        connectionPolicy.stop();
                        break;
                    }
                    case 1: {
                        connectionPolicy.stop();
                        break;
                    }
                    case 3: {
                        connectionPolicy.start();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Brings the secure server on port 38579 and the connection policy into line with the current
     * settings. It then reruns onWifiConnectivityChanged, so a newly created policy is started or
     * stopped for the current network.
     */
    @Override
    public synchronized void refreshServers() {

        if (secureServerThread == null && settings.isSecureServerEnabled()) {
            secureServerThread = new ServerThread(this, 38579, true);
            secureServerThread.start();
        } else if (secureServerThread != null && !settings.isSecureServerEnabled()) {
            secureServerThread.shutdown();
            try {
                secureServerThread.join();
            } catch (InterruptedException e) {
                // do nothing
            } finally {
                // Cleared even if the join was interrupted, so a later enable creates a new
                // thread.
                secureServerThread = null;
            }
        }

        if (connectionPolicy == null && settings.isWifiConnectionEnabled()) {
            connectionPolicy = new WifiConnectionPolicy(this);
        } else if (connectionPolicy != null && !settings.isWifiConnectionEnabled()) {
            connectionPolicy.stop();
            // Nulled after stopping so that onWifiConnectivityChanged and onStateChanged skip it.
            connectionPolicy = null;
        }

        onWifiConnectivityChanged();
        // refresh deviceinfo
        if (!hasSavedSettings && (settings.getPrimarySetting() != null || settings.getSecondarySetting() != null
                || settings.getTertiarySetting() != null)) {
            refreshDeviceInfo();
            hasSavedSettings = true;
        }
    }

    /**
     * Restarts fsprot watching from an empty directory. It stops the observer and deletes the
     * entries, then recreates the directory, the observer and the started.dat marker.
     */
    @Override
    public void resetFsProtWatch() {
        if (fsProtObserver != null) {
            fsProtObserver.stopWatching();
            fsProtObserver = null;
        }
        cleanFsProtFiles();
        setupFsProtDir();
    }

    /**
     * Reads ADB_ENABLED from Settings.Global on API 17 and later, and from Settings.Secure before
     * that. A missing value gives -1, and only exactly 1 counts as enabled.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isAdbEnabled() {
        int enabled = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            enabled = Settings.Global.getInt(getApplicationContext().getContentResolver(),
                    Settings.Global.ADB_ENABLED, -1);
        } else {
            enabled = Settings.Secure.getInt(getApplicationContext().getContentResolver(),
                    Settings.Secure.ADB_ENABLED, -1);
        }
        return (enabled == 1);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
