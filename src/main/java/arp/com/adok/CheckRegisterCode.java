/*
 * Checks whether a phone number and code from an earlier registration are stored, and reports the
 * outcome by polling. checkRegisterCode reads rgcPh15.arp and rgcCo15.arp and then either posts
 * CheckRegisterCode.php or records a local failure. checkRegisterCodeResult turns the shared
 * static flags and strings into a status string and an optional listener callback.
 * IsCheckRegisterCodeBeg marks a check in progress and IsCheckRegisterCode marks it finished, so
 * polling only means something after a start call.
 */
package arp.com.adok;

public class CheckRegisterCode {
	public static Integer checkRegisterCodeResponseCode;
	public static boolean IsCheckRegisterCode = false;
	public static boolean IsCheckRegisterCodeBeg = false;
	public static String checkRegisterCodeResultData = "-1";
	static checkRegisterCodeResults checkRegisterCodeResult = checkRegisterCodeResults.none;
	private static OnCheckRegisterCodeListener onCheckRegisterCodeChange = null;
	public static String webRes;
	public static String err;
	public static String errCode;

	public enum checkRegisterCodeResults {
		NotInitialized, success, Fail, none, Loading,notRegistered
	};

	public interface OnCheckRegisterCodeListener {
		void OnCheckRegisterCodeChange(
				checkRegisterCodeResults result);
	}

	public static void setcheckRegisterCodeChangeListener(
			OnCheckRegisterCodeListener listener) {
		onCheckRegisterCodeChange = listener;
	}

	/**
	 * Calls made while a check is pending do nothing, so only one request runs until its result is
	 * polled.
	 */
	public static void checkRegisterCode() {
		if (!IsCheckRegisterCodeBeg) {
			IsCheckRegisterCode = false;
			IsCheckRegisterCodeBeg = true;
			String ph = starter.readFile(starter.FolderPathMe,"rgcPh15.arp");
			String co = starter.readFile(starter.FolderPathMe,"rgcCo15.arp");
			// If either stored value is "none" or blank, no request is sent: webRes "-1" with
			// errCode "400" marks the check finished at once, so the next poll returns "-2"
			// (notRegistered).
			if(!"none".equals(ph) && !"none".equals(co) && !ph.trim().equals("") && !co.trim().equals("")){
				new SendDataPost(starter.currentActivity
						.getApplicationContext(), "CheckRegisterCode.php")
						.execute();
			} else {
				webRes = "-1";
				errCode = "400";
				IsCheckRegisterCode = true;
			}
		}
	}

	/**
	 * Returns "-1" when starter.CanUse is false, "none" when no check was started, and "2" while
	 * pending. A finished result comes back once, because IsCheckRegisterCodeBeg is then cleared.
	 */
	public static String checkRegisterCodeResult() {
		String res = "none";
		if(!starter.CanUse){
			if (onCheckRegisterCodeChange != null) {
				checkRegisterCodeResult = checkRegisterCodeResults.NotInitialized;
				onCheckRegisterCodeChange
						.OnCheckRegisterCodeChange(checkRegisterCodeResult);
			}
			res = "-1";
		} else if (IsCheckRegisterCodeBeg) {
			if (IsCheckRegisterCode) {
				// webRes "1" takes priority, and errCode is consulted only when webRes is anything
				// else.
				if(webRes.trim().compareTo("1") == 0){
					res = "1";
					checkRegisterCodeResult = checkRegisterCodeResults.success;
				} else if(errCode.trim().compareTo("400") == 0){
					res = "-2";
					checkRegisterCodeResult = checkRegisterCodeResults.notRegistered;
				} else {
					res = "-3";
					checkRegisterCodeResult = checkRegisterCodeResults.Fail;
				}
				IsCheckRegisterCodeBeg = false;
				if (onCheckRegisterCodeChange != null) {
					onCheckRegisterCodeChange
							.OnCheckRegisterCodeChange(checkRegisterCodeResult);
				}

			} else {
				res = "2";
				if (onCheckRegisterCodeChange != null) {
					checkRegisterCodeResult = checkRegisterCodeResults.Loading;
					onCheckRegisterCodeChange
							.OnCheckRegisterCodeChange(checkRegisterCodeResult);
				}
			}

		} else {
			res = "none";
		}
		return res;
	}
}
