/*
 * Runs a single server check through forceUpdate.php and exposes its outcome by polling.
 * ForceUpdate sets IsForceUpdateBeg and posts the request. ForceUpdateResult reads IsForceUpdate
 * and ForceUpdateResultData, returns a status string and notifies the listener, and clears
 * IsForceUpdateBeg once a finished result is reported. GetServerLastVersion and GetDownloadLink
 * return the stored ForceUpdateVersion and ForceUpdateLink, which are null until assigned.
 */
package arp.com.adok;

public class ForceUpdate {
	public static Integer ForceUpdateResponseCode;
	public static boolean IsForceUpdate = false;
	public static boolean IsForceUpdateBeg = false;
	public static String ForceUpdateResultData = "-1";
	public static String ForceUpdateVersion;
	public static String ForceUpdateLink;
	static ForceUpdateResults ForceUpdateResult = ForceUpdateResults.none;
	private static OnForceUpdateListener onForceUpdateChange = null;

	/**
	 * 
	 * 
	 * 			Check ForceUpdate
	 * 
	 * 
	 * 
	 */
	public enum ForceUpdateResults {
		NotInitialized, success, Fail, none, Loading,
	};

	public interface OnForceUpdateListener {
		void OnForceUpdateChange(ForceUpdateResults result);
	}

	public static void setForceUpdateChangeListener(
			OnForceUpdateListener listener) {
		onForceUpdateChange = listener;
	}

	public static String GetServerLastVersion() {
		return ForceUpdateVersion;
	}

	public static String GetDownloadLink() {
		return ForceUpdateLink;
	}

	/**
	 * Calls made while a request is pending are ignored, so one request runs until its result is
	 * polled.
	 */
	public static void ForceUpdate() {
		if (!IsForceUpdateBeg) {
			IsForceUpdate = false;
			IsForceUpdateBeg = true;
			new SendDataPost(starter.currentActivity
					.getApplicationContext(), "forceUpdate.php").execute();
		}
	}

	public static String ForceUpdateResult() {
		String res = "none";
		if(!starter.CanUse){
			if (onForceUpdateChange != null) {
				ForceUpdateResult = ForceUpdateResults.NotInitialized;
				onForceUpdateChange.OnForceUpdateChange(ForceUpdateResult);
			}
			res = "-1";
		} else  if (IsForceUpdateBeg) {
			if (IsForceUpdate) {
				// Only "1" and "-2" produce a callback. Any other data, including the initial
				// "-1", returns "-1" silently but still ends the request.
				if ("1".equals(ForceUpdateResultData)) {
					res = "1";
					if (onForceUpdateChange != null) {
						ForceUpdateResult = ForceUpdateResults.success;
						onForceUpdateChange.OnForceUpdateChange(ForceUpdateResult);
					}
				} else if ("-2".equals(ForceUpdateResultData)) {
					res = "-2";
					if (onForceUpdateChange != null) {
						ForceUpdateResult = ForceUpdateResults.Fail;
						onForceUpdateChange.OnForceUpdateChange(ForceUpdateResult);
					}
				} else {
					res = "-1";
				}
				IsForceUpdateBeg = false;
			} else {
				res = "2";
				if (onForceUpdateChange != null) {
					ForceUpdateResult = ForceUpdateResults.Loading;
					onForceUpdateChange.OnForceUpdateChange(ForceUpdateResult);
				}
			}

		} else {
			// not started;
			res = "none";
		}
		return res;
	}
}
