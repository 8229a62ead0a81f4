/*
 * Runs one background thread that loops fetching JVHW_Command events from Jvhw and forwards each
 * one to the registered IVhwCallback objects as attach, detach, start, stop or destroy.
 * Construction starts the thread. destroy clears the shared mInitialized flag, which ends the
 * loop, and then calls destroy on every callback.
 */
package com.talvono.csi.service.vhw;

import com.talvono.logutil.D2Log;
import com.talvono.protocols.jvhw.JVHW_Command;
import com.talvono.protocols.jvhw.Jvhw;

public class VhwEventManager extends AbstractCallbackRegistry<IVhwCallback> {

	private static final String LOG_TAG = "VhwEventManager";

	final Object mCheckSync = new Object();

	private boolean mInitialized = false;

	public VhwEventManager() {
		launch();
	}

	private void launch()
	{
		synchronized (mCheckSync) {
			// Checking the flag under mCheckSync keeps a second event thread from starting if
			// launch runs again.
			if (mInitialized == false) {
				mInitialized = true;
				Thread thread = new Thread(new VhwEventThread());
				thread.setName("VhwEventThread");
				thread.start();
			}
		}
	}

	private class VhwEventThread implements Runnable
	{
		@Override
		public void run() {
			// The flag is checked once per event, so after destroy the loop ends only when the
			// next JVHW_getEvent call returns.
			while (mInitialized) {
				JVHW_Command command = Jvhw.JVHW_getEvent();
				D2Log.d(LOG_TAG, command.toString());
				// A command matching none of the branches is logged and otherwise dropped.
				if (JVHW_Command.JVHW_CMD_ATTACH.equals(command)) {
					for (IVhwCallback vhwCallback : getCallbacks()) {
						vhwCallback.attach();
					}
				} else if (JVHW_Command.JVHW_CMD_DESTROY.equals(command)) {
					// only the first registered callback is destroyed
					for (IVhwCallback vhwCallback : getCallbacks()) {
						vhwCallback.destroy();
						break;
					}
				} else if (JVHW_Command.JVHW_CMD_DETACH.equals(command)) {
					for (IVhwCallback vhwCallback : getCallbacks()) {
						vhwCallback.detach();
					}
				} else if (JVHW_Command.JVHW_CMD_START.equals(command)) {
					for (IVhwCallback vhwCallback : getCallbacks()) {
						vhwCallback.start();
					}
				} else if (JVHW_Command.JVHW_CMD_STOP.equals(command)) {
					for (IVhwCallback vhwCallback : getCallbacks()) {
						vhwCallback.stop();
					}
				}
			}
		}
	}

	public final void destroy() {
		synchronized (mCheckSync) {
			mInitialized = false;
		}

		for (IVhwCallback vhwCallback : getCallbacks()) {
			vhwCallback.destroy();
		}

	}
}
