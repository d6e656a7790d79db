/*
 * Drives a phone registration in polled steps that share the static webRes and errCode fields.
 * registerCode saves the code and phone number to tmpcodereg15.arp and tmpphreg15.arp and posts
 * checkPhoneRegisterCode.php. CheckCodeTaied compares the user's entry with actreg15.arp and, on a
 * match, posts addRegisterCode.php with the saved values. On success, CheckCodeTaiedResult copies
 * the temporary files to rgcPh15.arp and rgcCo15.arp, which CheckRegisterCode reads.
 * ResendCodeTaied repeats the first request once more than 60 seconds have passed since
 * startTimeCodeTaied.
 */
package arp.com.adok;

import android.util.Log;

import java.util.Calendar;

public class RegisterCode {
	public static Integer RegisterCodeResponseCode = -1;
	public static boolean IsRegisterCode = false;
	public static boolean IsRegisterCodeBeg = false;
	public static String RegisterCodeResultData = "-1";
	public static String webRes = "";
	public static String err = "";
	public static String errCode = "";
	public static String _regCode = "";
	public static String _PhoneNo = "";
	
	public static String CodeTaied = "";

	/**
	 * delayNeeded is the number of seconds since startTimeCodeTaied, recomputed by ResendCodeTaied
	 * and getDelayNeeded. startTimeCodeTaied must be in epoch seconds to match the millisecond
	 * clock divided by 1000 there.
	 */
	public static int delayNeeded = 0;
	public static long startTimeCodeTaied = -1;

	static RegisterCodeResults RegisterCodeResult = RegisterCodeResults.none;
	private static OnRegisterCodeListener onRegisterCodeChange = null;
	public enum RegisterCodeResults {
		NotInitialized, success, Fail, none, Loading,UsedCode,WrongCode
	};

	public interface OnRegisterCodeListener {
		void OnRegisterCodeChange(RegisterCodeResults result);
	}

	public static void setRegisterCodeChangeListener(
			OnRegisterCodeListener listener) {
		onRegisterCodeChange = listener;
	}

	/**
	 * The temporary files are written before the request is sent, so the later steps can read the
	 * values back from disk. Calls made while a registration is pending are ignored.
	 */
	public static void registerCode(String regCode,String PhoneNo) {
		if (!IsRegisterCodeBeg) {
			IsRegisterCode = false;
			IsRegisterCodeBeg = true;
			_regCode = regCode;
			_PhoneNo = PhoneNo;
			starter.writeFile(starter.FolderPathMe,"tmpcodereg15.arp",_regCode);
			starter.writeFile(starter.FolderPathMe,"tmpphreg15.arp",_PhoneNo);
			new SendDataPost(starter.currentActivity
					.getApplicationContext(), "checkPhoneRegisterCode.php",regCode,PhoneNo)
					.execute();
		}
	}

	/**
	 * Maps "1" in webRes to success. Otherwise errCode "405" gives "-2" UsedCode, "400" gives "-3"
	 * WrongCode, and anything else gives "-4" Fail. Clearing IsRegisterCodeBeg means each finished
	 * result is returned only once.
	 */
	public static String RegisterCodeResult() {
		String res = "none";
		Log.i(starter.TAG,"RegisterCodeResult: "+webRes+" "+errCode);
		if(!starter.CanUse){
			if (onRegisterCodeChange != null) {
				RegisterCodeResult = RegisterCodeResults.NotInitialized;
				onRegisterCodeChange
						.OnRegisterCodeChange(RegisterCodeResult);
			}
			res = "-1";
		} else if (IsRegisterCodeBeg) {
			if (IsRegisterCode) {
				if(webRes.trim().compareTo("1") == 0){
					IsRegisterCodeBeg = false;
					res = "1";
					RegisterCodeResult = RegisterCodeResults.success;
					if (onRegisterCodeChange != null) {
						onRegisterCodeChange.OnRegisterCodeChange(RegisterCodeResult);
					}
				} else {
					if(errCode.trim().compareTo("405") == 0){
						res = "-2";
						RegisterCodeResult = RegisterCodeResults.UsedCode;
						
					} else if(errCode.trim().compareTo("400") == 0){
						res = "-3";
						RegisterCodeResult = RegisterCodeResults.WrongCode;
					} else {
						res = "-4";
						RegisterCodeResult = RegisterCodeResults.Fail;
					}
					if (onRegisterCodeChange != null) {
						onRegisterCodeChange
								.OnRegisterCodeChange(RegisterCodeResult);
					}
					IsRegisterCodeBeg = false;
				}
				IsRegisterCodeBeg = false;

			} else {
				res = "2";
				if (onRegisterCodeChange != null) {
					RegisterCodeResult = RegisterCodeResults.Loading;
					onRegisterCodeChange
							.OnRegisterCodeChange(RegisterCodeResult);
				}
			}
			Log.i(starter.TAG,"RegisterCodeResult: "+res);
		} else {
			res = "none";
		}
		return res;
	}

	
	

	/**
	 * ================================ CheckCodeTaied =======================================
	 */
	public static boolean IsCheckCodeTaied = false;
	/**
	 * IsCheckCodeTaiedBeg marks a code check in progress and IsCheckCodeTaied marks it finished.
	 * CheckCodeTaiedResult holds "-4" after a local rejection.
	 */
	public static boolean IsCheckCodeTaiedBeg = false;
	public static String CheckCodeTaiedResult = "-1";
	static CodeTaiedResults codeTaiedResult = CodeTaiedResults.none;
	public enum CodeTaiedResults {
		NotInitialized, success, Fail, none, Loading,Incorrect,MustWait,UsedCode,WrongCode,notRegistered
	};

	public interface OnCodeTaiedListener {
		void OnCodeTaiedChange(CodeTaiedResults result);
	}
	
	private static OnCodeTaiedListener onCodeTaiedChange = null;
	
	
	public static void setRegisterCodeTaiedChangeListener(
			OnCodeTaiedListener listener) {
		onCodeTaiedChange = listener;
	}
	
	/**
	 * All three files are read on every call, even when a pending check makes the call do nothing
	 * else. The local CodeTaied shadows the static field of the same name.
	 */
	public static void CheckCodeTaied(String _CodeTaied) {
		String CodeTaied = starter.readFile(starter.FolderPathDt,"actreg15.arp");
		String PhoneNo = starter.readFile(starter.FolderPathMe,"tmpphreg15.arp");
		String regCode = starter.readFile(starter.FolderPathMe,"tmpcodereg15.arp");
		if (!IsCheckCodeTaiedBeg) {
			IsCheckCodeTaiedBeg = true;
			IsCheckCodeTaied = false;
			String regexStr = "^[0-9]*$";
			if(starter.IsDebug)Log.i(starter.TAG,"RegisterCodeCheckCodeTaied: "+_CodeTaied.trim().length()+" --- "+_CodeTaied.matches(regexStr)+" --- "+CodeTaied+" --- "+_CodeTaied+" --- "+PhoneNo);
			// Some entries are rejected without a request: blank input, any non-digit, or a
			// mismatch with actreg15.arp. The regex tests the untrimmed text, so " 1234" fails.
			// Each rejection stores "-4", marks the check finished and notifies Incorrect.
			if(_CodeTaied.trim().length() > 0){
				if(_CodeTaied.matches(regexStr)){
					if(_CodeTaied.equals(CodeTaied)){
						if(starter.IsDebug)Log.i(starter.TAG,"RegisterCodeCheckCodeTaied: "+"SendData");
						new SendDataPost(starter.currentActivity
								.getApplicationContext(), "addRegisterCode.php","0",regCode,PhoneNo)
								.execute();
					} else {
						CheckCodeTaiedResult = "-4";
						IsCheckCodeTaied = true;
						codeTaiedResult = CodeTaiedResults.Incorrect;
						if (onCodeTaiedChange != null) {
							onCodeTaiedChange.OnCodeTaiedChange(codeTaiedResult);
						}
					}
				} else {
					CheckCodeTaiedResult = "-4";
					IsCheckCodeTaied = true;
					codeTaiedResult = CodeTaiedResults.Incorrect;
					if (onCodeTaiedChange != null) {
						onCodeTaiedChange.OnCodeTaiedChange(codeTaiedResult);
					}
				}
			} else {
				CheckCodeTaiedResult = "-4";
				IsCheckCodeTaied = true;
				codeTaiedResult = CodeTaiedResults.Incorrect;
				if (onCodeTaiedChange != null) {
					onCodeTaiedChange.OnCodeTaiedChange(codeTaiedResult);
				}
			}
		}
	}
	

	/**
	 * Returns "-1" when starter.CanUse is false, "none" when no check is pending and "2" while
	 * waiting. Otherwise the result is built in two passes.
	 */
	public static String CheckCodeTaiedResult() {
		String res = "none";
		if(!starter.CanUse){
			if (onCodeTaiedChange != null) {
				codeTaiedResult = CodeTaiedResults.NotInitialized;
				onCodeTaiedChange
						.OnCodeTaiedChange(codeTaiedResult);
			}
			res = "-1";
		} else if (IsCheckCodeTaiedBeg) {
			if (IsCheckCodeTaied) {
				// The first pass reads the shared webRes and errCode. On "1" it copies the
				// temporary files into rgcPh15.arp and rgcCo15.arp. Otherwise errCode "400" gives
				// "-2", "402" gives "-3", and anything else gives "-4"; this path also notifies
				// the registerCode listener and clears IsRegisterCodeBeg.
				if(webRes.trim().compareTo("1") == 0){
					res = "1";
					starter.writeFile(starter.FolderPathMe,"rgcPh15.arp",starter.readFile(starter.FolderPathMe,"tmpphreg15.arp"));
					starter.writeFile(starter.FolderPathMe,"rgcCo15.arp",starter.readFile(starter.FolderPathMe,"tmpcodereg15.arp"));
					codeTaiedResult = CodeTaiedResults.success;
				} else {
					if(errCode.trim().compareTo("400") == 0){
						res = "-2";
						codeTaiedResult = CodeTaiedResults.notRegistered;
					} else if(errCode.trim().compareTo("402") == 0){
						res = "-3";
						codeTaiedResult = CodeTaiedResults.Fail;
					} else {
						res = "-4";
						codeTaiedResult = CodeTaiedResults.Fail;
					}
					if (onRegisterCodeChange != null) {
						onRegisterCodeChange
								.OnRegisterCodeChange(RegisterCodeResult);
					}
					IsRegisterCodeBeg = false;
				}
			
				// In the second pass, a CheckCodeTaiedResult of "-2", "-3" or "-4" overrides the
				// first pass. After a local rejection in CheckCodeTaied it is "-4", so the poll
				// returns "-4" with Incorrect.
				if(CheckCodeTaiedResult == "-2") {
					res = "-2";
					codeTaiedResult = CodeTaiedResults.Fail;
				}else if(CheckCodeTaiedResult == "-3") {
					res = "-3";
					codeTaiedResult = CodeTaiedResults.Fail;
					
				}else if(CheckCodeTaiedResult == "-4") {
					res = "-4";
					codeTaiedResult = CodeTaiedResults.Incorrect;
				}else if(CheckCodeTaiedResult == "1") {
					
				}
				
				// The listener is notified and the flag is cleared here, so the next poll returns
				// "none".
				if (onCodeTaiedChange != null) {
					onCodeTaiedChange
							.OnCodeTaiedChange(codeTaiedResult);
				}
				IsCheckCodeTaiedBeg = false;
			} else {
				res = "2";
				codeTaiedResult = CodeTaiedResults.Loading;
				if (onCodeTaiedChange != null) {
					onCodeTaiedChange
							.OnCodeTaiedChange(codeTaiedResult);
				}
			}
			if(starter.IsDebug)Log.i(starter.TAG,"CheckCodeTaiedResult: "+res);
		} else {
			res = "none";
		}
		return res;
	}
	
	
	
	
	
	
	/**
	 * ================================ CodeTaiedResend =======================================
	 */
	public static boolean IsGetCodeTaiedResend = false;
	/**
	 * These are the start and finish flags for resends. ResendCodeTaied sets both to true itself
	 * when it refuses locally, so the next poll reports the refusal.
	 */
	public static boolean IsGetCodeTaiedResendBeg = false;
	public static String CodeTaiedResendResult = "-1";
	public static boolean CanSendCodeTaied = false;
	
	static CodeTaiedResults codeTaiedResendResult = CodeTaiedResults.none;
	public interface OnCodeTaiedResendListener {
		void OnCodeTaiedResendChange(CodeTaiedResults result);
	}
	
	private static OnCodeTaiedResendListener onCodeTaiedResendChange = null;
	public static void setCodeTaiedResendChangeListener(
			OnCodeTaiedResendListener listener) {
		onCodeTaiedResendChange = listener;
	}
	

	/**
	 * No in-progress flag guards this request. Example: with startTimeCodeTaied 1000 and the clock
	 * at 1045 seconds, delayNeeded is 45, which is not over 60. So errCode "406" is recorded and
	 * the poll returns "-5" MustWait. At 1075 the request is sent.
	 */
	public static void ResendCodeTaied() {
		if(starter.IsDebug)Log.i(starter.TAG,"ResendCodeTaied: "+startTimeCodeTaied);
		if(CanSendCodeTaied){
			long cur = Calendar.getInstance().getTimeInMillis()/1000;
			delayNeeded = (int)(cur - startTimeCodeTaied);
			if(delayNeeded > 60){
				IsGetCodeTaiedResendBeg = true;
				IsGetCodeTaiedResend = false;
				new SendDataPost(starter.currentActivity
						.getApplicationContext(), "checkPhoneRegisterCode.php")
						.execute();
			} else {
				webRes = "-1";
				errCode = "406";
				CodeTaiedResendResult = "-4";
				IsGetCodeTaiedResendBeg = true;
				IsGetCodeTaiedResend = true;
				if (onCodeTaiedResendChange != null) {
					codeTaiedResendResult = CodeTaiedResults.Fail;
					onCodeTaiedResendChange
							.OnCodeTaiedResendChange(codeTaiedResendResult);
				}
			}
		} else {
			// When CanSendCodeTaied is false, nothing is sent and no listener is called. errCode
			// "407" makes the poll return "-6" MustWait.
			webRes = "-1";
			errCode = "407";
			CodeTaiedResendResult = "-3";
			IsGetCodeTaiedResendBeg = true;
			IsGetCodeTaiedResend = true;
		}
	}
	
	/**
	 * Returns the seconds left before a resend, floored at zero. For example, 45 seconds elapsed
	 * gives 15, and 75 gives -15, which becomes 0.
	 */
	public static int getDelayNeeded(){
		long cur = Calendar.getInstance().getTimeInMillis()/1000;
		delayNeeded = (int)(cur - startTimeCodeTaied);
		int w = 60-delayNeeded;
		if(w <0){
			w =0;
			
		}
		return w;
	}
	
	
	
	/**
	 * Checks webRes for null before trimming it. It then maps errCode "405" to "-2" UsedCode,
	 * "406" and "407" to "-5" and "-6" MustWait, "400" to "-3" WrongCode, and anything else to
	 * "-4" Fail.
	 */
	public static String ResendCodeTaiedResult() {
		String res = "none";
		if(!starter.CanUse){
			if (onCodeTaiedResendChange != null) {
				codeTaiedResendResult = CodeTaiedResults.NotInitialized;
				onCodeTaiedResendChange
						.OnCodeTaiedResendChange(codeTaiedResendResult);
			}
			res = "-1";
		} else if (IsGetCodeTaiedResendBeg) {
			if (IsGetCodeTaiedResend) {
				if(webRes != null && webRes.trim().compareTo("1") == 0){
					res = "1";
					codeTaiedResendResult = CodeTaiedResults.success;
				} else if(errCode.trim().compareTo("405") == 0){
					res = "-2";
					codeTaiedResendResult = CodeTaiedResults.UsedCode;
				} else if(errCode.trim().compareTo("406") == 0){
					res = "-5";
					codeTaiedResendResult = CodeTaiedResults.MustWait;
				}else if(errCode.trim().compareTo("407") == 0){
					res = "-6";
					codeTaiedResendResult = CodeTaiedResults.MustWait;
				}else if(errCode.trim().compareTo("400") == 0){
					res = "-3";
					codeTaiedResendResult = CodeTaiedResults.WrongCode;
				} else {
					res = "-4";
					codeTaiedResendResult = CodeTaiedResults.Fail;
				}
				if (onCodeTaiedResendChange != null) {
					onCodeTaiedResendChange
							.OnCodeTaiedResendChange(codeTaiedResendResult);
				}
				IsGetCodeTaiedResendBeg = false;

			} else {
				res = "2";
				codeTaiedResendResult = CodeTaiedResults.Loading;
				if (onCodeTaiedResendChange != null) {
					onCodeTaiedResendChange
							.OnCodeTaiedResendChange(codeTaiedResendResult);
				}
			}

		} else {
			res = "none";
		}
		return res;
	}

	
}
