/*
 * Holds three password-recovery flows, each kept as static request state that the caller polls. A
 * start method posts to a server script through SendDataPost, and a matching result method turns
 * the stored reply string into a code and reports it to an optional listener. Each flow keeps a
 * Beg flag meaning a request is open, a done flag meaning the reply string is ready, and the reply
 * text itself. A successful answer check sets auth, which SetPass requires before it sends
 * anything. All state is static, so there is one shared request per flow for the whole process.
 */
package arp.com.adok;

public class ForgetPass {
    /**
     * The result method reads IsForgetPassAuth as "reply ready" and IsForgetPassAuthBeg as
     * "request open". forgetPassAuthResult holds the raw reply and starts as "-1".
     */
    public static boolean IsForgetPassAuth = false;
    public static boolean IsForgetPassAuthBeg = false;
    public static String forgetPassAuthResult = "-1";
    public enum ForgetPassResult{
        NotInitialized,
        success, Fail, none, Loading, UserNameProblem, PassProblem, PhoneNoProblem, SecurityQuestionProblem
    }
    static ForgetPassResult forgetPassAuthResultv = ForgetPassResult.none;
    public interface OnForgetPassAuthListener {
        void OnForgetPassAuth(ForgetPassResult result);
    }

    /**
     * There is a single listener slot, so setting a new listener replaces the old one. With null,
     * callbacks stop but the result method still returns its codes.
     */
    private static OnForgetPassAuthListener onForgetPassAuth = null;

    public static void setOnForgetPassAuthListener(OnForgetPassAuthListener listener) {
        onForgetPassAuth = listener;
    }

    public static void ForgetPassAuth(String UserName, String SecurityQuestionAnswer)
    {

        // A call made while IsForgetPassAuthBeg is set sends nothing, so repeated taps do not post
        // twice.
        if (!IsForgetPassAuthBeg) {
            IsForgetPassAuthBeg = true;
            IsForgetPassAuth = false;
            // The user name is saved locally under "spunf", and the stored "sqqi" value is posted
            // along with the user name and the answer.
            starter.SetData("spunf",UserName, starter.SyncType.Local);
            String q=starter.GetData("sqqi");
            new SendDataPost(starter.currentActivity.getApplicationContext(), "ForgetPassAuth.php", UserName, q, SecurityQuestionAnswer).execute();
        }
    }
    static boolean auth=false;
    /**
     * Call this repeatedly. It returns "-1" when starter.CanUse is false, "none" with no open
     * request, "2" while the reply is not ready, and "1" or "-3" once it is ready; any other reply
     * also returns "-1". The listener fires on every poll except "none" and unrecognized replies,
     * so Loading can be reported many times.
     */
    public static String ForgetPassAuthResult()
    {
        String returnResult="-1";

        if (!starter.CanUse) {
            if(onForgetPassAuth!=null){
                forgetPassAuthResultv=ForgetPassResult.NotInitialized;
                onForgetPassAuth.OnForgetPassAuth(forgetPassAuthResultv);
            }
            return "-1";
        }
        if (IsForgetPassAuthBeg) {
            if (IsForgetPassAuth) {
                // Success needs the trimmed reply to be exactly "1", so " 1\n" counts. Failure
                // matches "-3" anywhere in the reply, so "err-3" counts.
                if (forgetPassAuthResult.trim().equals("1")) {
                    returnResult ="1";
                    // This flag unlocks SetPass. Nothing in this class clears it, so later SetPass
                    // calls stay allowed for the rest of the process.
                    auth=true;

                    starter.SetData("ccp","1", starter.SyncType.Local);
                    if(onForgetPassAuth!=null){
                        forgetPassAuthResultv=ForgetPassResult.success;
                        onForgetPassAuth.OnForgetPassAuth(forgetPassAuthResultv);
                    }
                } else if (forgetPassAuthResult.contains("-3")) {
                    returnResult="-3";

                    if(onForgetPassAuth!=null){
                        forgetPassAuthResultv=ForgetPassResult.Fail;
                        onForgetPassAuth.OnForgetPassAuth(forgetPassAuthResultv);
                    }
                }
                // Both flags are reset once a ready reply is consumed, whatever it was, so a later
                // poll returns "none" and ForgetPassAuth can post again.
                IsForgetPassAuthBeg = false;
                IsForgetPassAuth = false;
            } else {
                returnResult="2";
                if(onForgetPassAuth!=null){
                    forgetPassAuthResultv=ForgetPassResult.Loading;
                    onForgetPassAuth.OnForgetPassAuth(forgetPassAuthResultv);
                }
            }
        } else
        {returnResult="none";}
        return returnResult;
    }

   public static boolean IsSetPass=false;
    public static boolean IsSetPassBeg=false;
    public static String setPassResult = "-1";
    public enum SetPassResult{
        NotInitialized,
        success, Fail, none, Loading, PassProblem, notAuthorized
    }
    static SetPassResult setPassResultv = SetPassResult.none;

    public interface OnSetPassListener {
        void OnSetPass(SetPassResult result);
    }

    private static OnSetPassListener onSetPass = null;

    public static void setOnSetPassListener(OnSetPassListener listener) {
        onSetPass = listener;
    }

   public static void SetPass(String Pass)
    {
// Without a prior successful answer check, no request is sent. Setting "-4" with both flags makes
// the next SetPassResult poll report notAuthorized at once.
if(!IsSetPassBeg) {

    if (auth) {
        IsSetPassBeg = true;
        IsSetPass = false;
        new SendDataPost(starter.currentActivity.getApplicationContext(), "SetPass.php", Pass).execute();
    } else {
        setPassResult = "-4";
        IsSetPassBeg = true;
        IsSetPass = true;

    }
}
    }


    /**
     * Follows the same polling contract as ForgetPassAuthResult, with one extra reply: a reply
     * containing "-4" maps to notAuthorized. The "-3" check comes first, so a reply containing
     * both reports Fail.
     */
    public static String SetPassResult()
    {
        String returnResult="-1";

        if (!starter.CanUse) {
            if(onSetPass!=null){
                setPassResultv=SetPassResult.NotInitialized;
                onSetPass.OnSetPass(setPassResultv);
            }
            return "-1";
        }
        if (IsSetPassBeg) {
            if (IsSetPass) {
                if (setPassResult.trim().equals("1")) {
                    returnResult ="1";
                    if(onSetPass!=null){
                        setPassResultv=SetPassResult.success;
                        onSetPass.OnSetPass(setPassResultv);
                    }
                } else if (setPassResult.contains("-3")) {
                    returnResult="-3";
                    if(onSetPass!=null){
                        setPassResultv=SetPassResult.Fail;
                        onSetPass.OnSetPass(setPassResultv);
                    }
                } else if (setPassResult.contains("-4")) {
                    returnResult="-4";
                    if(onSetPass!=null){
                        setPassResultv=SetPassResult.notAuthorized;
                        onSetPass.OnSetPass(setPassResultv);
                    }
                }
                IsSetPassBeg = false;
                IsSetPass = false;
            } else {
                returnResult="2";
                if(onSetPass!=null){
                    setPassResultv=SetPassResult.Loading;
                    onSetPass.OnSetPass(setPassResultv);
                }
            }
        } else
        {returnResult="none";}
        return returnResult;
    }

    public static boolean IsGetPassWithPhone=false;
    public static boolean IsGetPassWithPhoneBeg=false;
    public static String getPassWithPhoneResult = "-1";
    public enum GetPassWithPhoneResult{
        NotInitialized,
        success, Fail, none, Loading, PassProblem, notAuthorized
    }
    static GetPassWithPhoneResult GetPassWithPhoneResultv = GetPassWithPhoneResult.none;

    public interface OnGetPassWithPhoneListener {
        void OnGetPassWithPhone(GetPassWithPhoneResult result);
    }

    private static OnGetPassWithPhoneListener onGetPassWithPhone = null;

    public static void setOnGetPassWithPhoneListener(OnGetPassWithPhoneListener listener) {
        onGetPassWithPhone = listener;
    }

    public static void GetPassWithPhone(String PhoneNo)
    {

        // Only the phone number is posted; unlike SetPass, this flow needs no prior auth.
        if (!IsGetPassWithPhoneBeg) {
            IsGetPassWithPhoneBeg = true;
            IsGetPassWithPhone = false;
            new SendDataPost(starter.currentActivity.getApplicationContext(), "GetPassWithPhone.php", PhoneNo).execute();
        }
    }


    /**
     * Returns the same codes as ForgetPassAuthResult; success here changes no other state.
     */
    public static String GetPassWithPhoneResult()
    {
        String returnResult="-1";

        if (!starter.CanUse) {
            if(onGetPassWithPhone!=null){
                GetPassWithPhoneResultv=GetPassWithPhoneResult.NotInitialized;
                onGetPassWithPhone.OnGetPassWithPhone(GetPassWithPhoneResultv);
            }
            return "-1";
        }
        if (IsGetPassWithPhoneBeg) {
            if (IsGetPassWithPhone) {
                if (getPassWithPhoneResult.trim().equals("1")) {
                    returnResult ="1";

                    if(onGetPassWithPhone!=null){
                        GetPassWithPhoneResultv=GetPassWithPhoneResult.success;
                        onGetPassWithPhone.OnGetPassWithPhone(GetPassWithPhoneResultv);
                    }
                } else if (getPassWithPhoneResult.contains("-3")) {
                    returnResult="-3";
                    if(onGetPassWithPhone!=null){
                        GetPassWithPhoneResultv=GetPassWithPhoneResult.Fail;
                        onGetPassWithPhone.OnGetPassWithPhone(GetPassWithPhoneResultv);
                    }
                }
                IsGetPassWithPhoneBeg = false;
                IsGetPassWithPhone = false;
            } else {
                returnResult="2";
                if(onGetPassWithPhone!=null){
                    GetPassWithPhoneResultv=GetPassWithPhoneResult.Loading;
                    onGetPassWithPhone.OnGetPassWithPhone(GetPassWithPhoneResultv);
                }
            }
        } else
        {returnResult="none";}
        return returnResult;
    }
}
