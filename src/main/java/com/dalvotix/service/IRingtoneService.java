/*
 * Declares the playback and update calls as a Binder interface, with a Stub that a service
 * subclasses and returns from onBind. Clients turn the binder back into the interface with
 * asInterface.
 */
package com.dalvotix.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The playback service's interface, in the form AIDL gives it. The service runs in the app's own
 * process, so asInterface hands back the service's binder itself.
 */
public interface IRingtoneService extends IInterface {
	/** Plays a file path or an http URL, replacing what plays. */
	void PlayStart(String path) throws RemoteException;
	void PlayStop() throws RemoteException;
	boolean isPlaying() throws RemoteException;
	/** Milliseconds played, and the length in milliseconds (0 while unknown). */
	int getPosition() throws RemoteException;
	int getDuration() throws RemoteException;
	void seekTo(int msec) throws RemoteException;
	/** Downloads the APK at url as fileName and opens the installer on it. */
	void DownApk(String url, String fileName, String info) throws RemoteException;

	public static abstract class Stub extends Binder implements IRingtoneService {
		private static final String DESCRIPTOR = "com.dalvotix.service.IRingtoneService";

		public Stub() {
			// Registers this object under the descriptor, so queryLocalInterface on it returns it.
			attachInterface(this, DESCRIPTOR);
		}

		public static IRingtoneService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A binder without this descriptor yields null, since no remote proxy exists here.
			return (IRingtoneService) obj.queryLocalInterface(DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
