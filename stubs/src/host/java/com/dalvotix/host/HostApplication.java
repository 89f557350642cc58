/*
 * Stand-in for the device the app runs on, under Robolectric: before the app's own start it
 * mounts the card (the folder in -Dringtone.card) with free space, connects a network, gives a
 * device id, lets MediaPlayer play any source, puts the system's media and contacts providers in
 * place and hands the real RingtoneService to bindService.
 */
package com.dalvotix.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.dalvotix.ringtone.MyApplication;
import com.dalvotix.service.RingtoneService;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

public class HostApplication extends MyApplication {
	/** The card; the app reads its path once, so it stays the same for the whole run. */
	public static final File CARD = new File(System.getProperty("ringtone.card",
			new File(System.getProperty("java.io.tmpdir"), "ringtone-card").getPath())).getAbsoluteFile();
	/** A 1 GiB card in 4 KiB blocks, all free. */
	public static final int CARD_BLOCKS = 262144;

	@Override
	public void onCreate() {
		// The app leaves cursors to the collector, as old Android let it; no leak reports.
		dalvik.system.CloseGuard.setEnabled(false);
		CARD.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(CARD.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every block counts as free, whatever the folder holds; a real StatFs reports the
		// volume's actual use.
		ShadowStatFs.registerStats(CARD, CARD_BLOCKS, CARD_BLOCKS, CARD_BLOCKS);
		setNetwork(true);
		shadowOf(this).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// A fixed id, where a real TelephonyManager gives the handset's own.
		shadowOf((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// Any file or URL plays for 30 seconds; nothing is decoded.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		super.onCreate();
		// The service is built here and its binder handed to bindService, so binding never has the
		// system start it.
		RingtoneService service = Robolectric.buildService(RingtoneService.class).create().get();
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, RingtoneService.class),
				service.onBind(new Intent(this, RingtoneService.class)));
	}

	/** Wi-Fi connected, or no network at all. */
	public void setNetwork(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detail = connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED;
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, connected, state);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
	}
}
