/*
 * Runs four account-edit requests (change nickname, change username, set phone number, confirm the
 * phone number with a code) as polled, one-at-a-time operations built from the same pieces. Each
 * operation has a start method that posts to a server script through SendDataPost, a pair of
 * static flags (request in progress, answer ready), a raw result string and an optional listener.
 * A caller starts an operation and then keeps calling the matching result method, which returns
 * "2" while waiting. Once the answer flag is set, the result method maps the raw code to an enum
 * value, tells the listener, clears the in-progress flag and returns the code.
 */
package arp.com.adok;

import java.util.Calendar;

public class edituserInfo {

    /**
     * Answer-ready flag: the result poll only interprets ChangeNickNameResult once this is true,
     * and this class itself only ever sets it to false.
     */
    public static boolean IsChangeNickName=false;
    /**
     * In-progress flag: it blocks a second ChangeNickName call and is cleared only when
     * ChangeNickNameResult() consumes a finished answer, so each request must be polled to
     * completion before another can start.
     */
    public static boolean IsChangeNickNameBeg=false;
    /**
     * Raw server code as a string; "1", "-1" and "-4" are interpreted, and any other value is
     * returned unchanged without notifying the listener.
     */
    public static String ChangeNickNameResult="-1";
    public static String newNickName="-1";
    public enum ChangeNickNameResults {NotInitialized,success, Fail, none,Loading};
    /**
     * Last enum state sent to the listener; it is only updated when a listener is registered, so
     * with no listener it stays at none.
     */
    static ChangeNickNameResults changeNickNameResult=ChangeNickNameResults.none;
    private static OnChangeNickNameListener onChangeNickNameChange = null;
    public interface OnChangeNickNameListener {
        public void OnChangeNickNameChange(ChangeNickNameResults ChangeNickNameResult);
    }
    public static void setChangeNickNameChangeListener(OnChangeNickNameListener listener)
    {
        onChangeNickNameChange = listener;
    }
    /**
     * Does nothing while a previous nickname request is still unconsumed; otherwise it resets the
     * answer flag, remembers the name for saving on success and starts the post.
     */
    public static void ChangeNickName(String nickName)
    {

            if(!IsChangeNickNameBeg)
            {
                IsChangeNickName=false;
                IsChangeNickNameBeg=true;
                newNickName=nickName;
                // starter.currentActivity must be non-null here, because the application context
                // is taken from it to build the request.
                SendDataPost sendData = new SendDataPost(starter.currentActivity.getApplicationContext(),"ChangeNickName.php",nickName);
                sendData.execute();
            }


    }
    /**
     * Polled status: "-1" when starter.CanUse is false, "2" while waiting, the raw code once the
     * answer is ready, and "none" when no request is in progress.
     */
    public static String ChangeNickNameResult() {
        // This check runs before the in-progress flag is looked at, so an unusable starter reports
        // NotInitialized even while a request is pending, and that request stays pending.
        if(!starter.CanUse)
        {
            if(onChangeNickNameChange!=null) {
                changeNickNameResult= ChangeNickNameResults.NotInitialized;
                onChangeNickNameChange.OnChangeNickNameChange(changeNickNameResult);
            }
            return "-1";

        }
        if(IsChangeNickNameBeg)
        {
            if(IsChangeNickName)
            {
                // Maps raw codes: "1" to success, "-4" to Fail and "-1" to NotInitialized. For
                // example, a "-4" answer calls the listener with Fail and this method returns
                // "-4".
                switch (ChangeNickNameResult)
                {
                    // An unknown code skips the listener, but the request is still finished below
                    // and the code is returned as is.
                    default:
                        break;
                    case "-1": {

                        if(onChangeNickNameChange!=null) {
                            changeNickNameResult= ChangeNickNameResults.NotInitialized;
                            onChangeNickNameChange.OnChangeNickNameChange(changeNickNameResult);
                        }
                        break;
                    }
                    case "1":
                    {
                        // The new nickname is stored locally only on success, using the value kept
                        // by ChangeNickName rather than anything from the answer.
                        starter.writeFile(starter.FolderPathDt, "nm15.arp", newNickName);
                        if(onChangeNickNameChange!=null)
                        {
                            changeNickNameResult= ChangeNickNameResults.success;
                            onChangeNickNameChange.OnChangeNickNameChange(changeNickNameResult);
                        }
                        break;
                    }
                    case "-4":
                    {
                        if(onChangeNickNameChange!=null)
                        {
                            changeNickNameResult= ChangeNickNameResults.Fail;
                            onChangeNickNameChange.OnChangeNickNameChange(changeNickNameResult);
                        }
                        break;
                    }

                }
                // Clearing the flag here makes the result one-shot: the next poll returns "none"
                // and a new ChangeNickName call is accepted.
                IsChangeNickNameBeg=false;
                return ChangeNickNameResult;
            }
            else
            {
                // Every poll before the answer arrives calls the listener again with Loading.
                if(onChangeNickNameChange!=null) {
                    changeNickNameResult= ChangeNickNameResults.Loading;
                    onChangeNickNameChange.OnChangeNickNameChange(changeNickNameResult);
                }
                return "2";
            }


        }


        // Reached when nothing has been started or the last result was already consumed.
        return "none";
    }


    /**
     * Username change uses the same flag, result and listener scheme as the nickname change. Of
     * ChangeUsernameResults, only NotInitialized, success, Fail and Loading are ever produced by
     * this class.
     */
    public static boolean IsChangeUsername=false;
    public static boolean IsChangeUsernameBeg=false;
    public static String ChangeUsernameResult="-1";
    public static String newUsername="-1";
    public enum ChangeUsernameResults {NotInitialized,success, Fail, none,Loading,Exist,UserNameProblem,mustLogin};
    static ChangeUsernameResults changeUsernameResult=ChangeUsernameResults.none;
    private static OnChangeUsernameListener onChangeUsernameChange = null;
    public interface OnChangeUsernameListener {
        public void OnChangeUsernameChange(ChangeUsernameResults ChangeUsernameResult);
    }

    public static void setChangeUsernameChangeListener(OnChangeUsernameListener listener)
    {
        onChangeUsernameChange = listener;
    }
    /**
     * Ignored while a username request is unconsumed; the name is kept in newUsername so it can be
     * saved once "1" comes back.
     */
    public static void ChangeUsername(String Username)
    {
        if(!IsChangeUsernameBeg)
        {
            IsChangeUsername=false;
            IsChangeUsernameBeg=true;
            newUsername=Username;
            SendDataPost sendData = new SendDataPost(starter.currentActivity.getApplicationContext(),"ChangeUsername.php",Username);
            sendData.execute();
        }

    }
    public static String ChangeUsernameResult() {
        if(!starter.CanUse)
        {
            if(onChangeUsernameChange!=null) {
                changeUsernameResult= ChangeUsernameResults.NotInitialized;
                onChangeUsernameChange.OnChangeUsernameChange(changeUsernameResult);
            }
            return "-1";

        }
        if(IsChangeUsernameBeg)
        {
            if(IsChangeUsername)
            {
                // Same code mapping as the nickname result: "1" success, "-4" Fail, "-1"
                // NotInitialized, and other codes are returned without a listener call.
                switch (ChangeUsernameResult)
                {
                    default:
                        break;
                    case "-1": {
                        if(onChangeUsernameChange!=null) {
                            changeUsernameResult= ChangeUsernameResults.NotInitialized;
                            onChangeUsernameChange.OnChangeUsernameChange(changeUsernameResult);
                        }
                        break;
                    }
                    case "1":
                    {
                        // The local username file is written only on success, with the value
                        // remembered at request time.
                        starter.writeFile(starter.FolderPathDt, "un15.arp", newUsername);
                        if(onChangeUsernameChange!=null)
                        {
                            changeUsernameResult= ChangeUsernameResults.success;
                            onChangeUsernameChange.OnChangeUsernameChange(changeUsernameResult);
                        }
                        break;
                    }
                    case "-4":
                    {
                        if(onChangeUsernameChange!=null)
                        {
                            changeUsernameResult= ChangeUsernameResults.Fail;
                            onChangeUsernameChange.OnChangeUsernameChange(changeUsernameResult);
                        }
                        break;
                    }

                }
                IsChangeUsernameBeg=false;
                return ChangeUsernameResult;
            }
            else
            {
                if(onChangeUsernameChange!=null) {
                    changeUsernameResult= ChangeUsernameResults.Loading;
                    onChangeUsernameChange.OnChangeUsernameChange(changeUsernameResult);
                }
                return "2";
            }


        }

        return "none";
    }




    /**
     * Phone-number registration follows the same polled pattern but keeps no copy of the number
     * sent. Its codes are "1" success, "-2" Exist, "-3" Fail and "-1" NotInitialized.
     */
    public static boolean IsSetPhoneNo=false;
    public static boolean IsSetPhoneNoBeg=false;
    public static String SetPhoneNoResult="-1";
    public enum SetPhoneNoResults {NotInitialized,success, Fail, none,Loading,Exist,PhoneNoProblem,mustLogin};
    static SetPhoneNoResults setPhoneNoResult=SetPhoneNoResults.none;
    private static OnSetPhoneNoListener onSetPhoneNoChange = null;
    public interface OnSetPhoneNoListener {
        public void OnSetPhoneNoChange(SetPhoneNoResults SetPhoneNoResult);
    }

    public static void setSetPhoneNoChangeListener(OnSetPhoneNoListener listener)
    {
        onSetPhoneNoChange = listener;
    }
    /**
     * Sends the number to the server once per unconsumed request; any later calls are dropped
     * until SetPhoneNoResult() reports the answer.
     */
    public static void SetPhoneNo(String phoneNo)
    {
        if(!IsSetPhoneNoBeg)
        {
            IsSetPhoneNo =false;
            IsSetPhoneNoBeg=true;
            SendDataPost sendData = new SendDataPost(starter.currentActivity.getApplicationContext(),"SetPhoneNo.php",phoneNo);
            sendData.execute();
        }

    }
    public static String SetPhoneNoResult() {
        if(!starter.CanUse)
        {

            if(onSetPhoneNoChange!=null) {
                setPhoneNoResult= SetPhoneNoResults.NotInitialized;
                onSetPhoneNoChange.OnSetPhoneNoChange(setPhoneNoResult);
            }
            return "-1";

        }
        if(IsSetPhoneNoBeg)
        {
            if(IsSetPhoneNo)
            {
                switch (SetPhoneNoResult)
                {
                    default:
                        break;
                    case "-1": {
                        if(onSetPhoneNoChange!=null) {
                            setPhoneNoResult= SetPhoneNoResults.NotInitialized;
                            onSetPhoneNoChange.OnSetPhoneNoChange(setPhoneNoResult);
                        }
                        break;
                    }
                    case "1":
                    {

                        // On success this opens the code-sending window and stamps its start in
                        // whole seconds since the epoch, for example 1700000000123 ms becomes
                        // 1700000000, then saves the "ccpn" flag locally.
                        starter.CanSendCodeTaied=true;
                        starter.startTimeCodeTaied= Calendar.getInstance().getTimeInMillis()/1000;
                        starter.SetData("ccpn", "1", starter.SyncType.Local);
                        if(onSetPhoneNoChange!=null) {
                            setPhoneNoResult= SetPhoneNoResults.success;
                            onSetPhoneNoChange.OnSetPhoneNoChange(setPhoneNoResult);
                        }
                        break;
                    }
                    case "-2":
                    {
                        if(onSetPhoneNoChange!=null) {
                            setPhoneNoResult= SetPhoneNoResults.Exist;
                            onSetPhoneNoChange.OnSetPhoneNoChange(setPhoneNoResult);
                        }
                        break;
                    }
                    case "-3":
                    {
                        if(onSetPhoneNoChange!=null) {
                            setPhoneNoResult= SetPhoneNoResults.Fail;
                            onSetPhoneNoChange.OnSetPhoneNoChange(setPhoneNoResult);
                        }
                        break;
                    }

                }
                IsSetPhoneNoBeg=false;
                return SetPhoneNoResult;
            }
            else
            {
                if(onSetPhoneNoChange!=null) {
                    setPhoneNoResult= SetPhoneNoResults.Loading;
                    onSetPhoneNoChange.OnSetPhoneNoChange(setPhoneNoResult);
                }
                return "2";
            }


        }

        return "none";
    }


    /**
     * Confirmation-code check for the phone number. Unlike the other operations, it can finish
     * locally: an invalid or mismatched code sets the answer to "-4" at once, without any network
     * request.
     */
    public static boolean IsGetCodeTaiedSetPhoneNo=false;
    public static boolean IsGetCodeTaiedSetPhoneNoBeg=false;
    public static String GetCodeTaiedSetPhoneNoResult="-1";
    static starter.CodeTaiedResults getCodeTaiedSetPhoneNoResult=starter.CodeTaiedResults.none;
    private static OnGetCodeTaiedSetPhoneNoListener onGetCodeTaiedSetPhoneNoChange = null;
    public interface OnGetCodeTaiedSetPhoneNoListener {
        public void OnGetCodeTaiedSetPhoneNoChange(starter.CodeTaiedResults GetCodeTaiedSetPhoneNoResult);
    }

    public static void setGetCodeTaiedSetPhoneNoChangeListener(OnGetCodeTaiedSetPhoneNoListener listener)
    {
        onGetCodeTaiedSetPhoneNoChange = listener;
    }
    /**
     * Compares the entered code with the stored one and, only when they match, posts the stored
     * phone number to the server.
     */
    public static void SetPhoneNoCheckCodeTaied(String _CodeTaied)
    {
        if(!IsGetCodeTaiedSetPhoneNoBeg)
        {
            // Accepts only strings made of ASCII digits; the empty-string match does not matter
            // because empty input is rejected first.
            final String regexStr = "^[0-9]*$";
            // The expected code and the phone number both come from local files, not from the
            // caller.
            String CodeTaied= starter.readFile(starter.FolderPathDt,"act15.arp");
            String PhoneNo=starter.readFile(starter.FolderPathDt,"ppnt15.arp");

            // The in-progress flag is set before validation, so every call path leaves a request
            // that must be consumed by SetPhoneNoCheckCodeTaiedResult().
            IsGetCodeTaiedSetPhoneNoBeg=true;
            IsGetCodeTaiedSetPhoneNo =false;
            // Whitespace-only input such as "   " trims to length 0 and becomes "-4" Incorrect.
            if(_CodeTaied.trim().length()>0)
            {
                // The regex is applied to the untrimmed text, so " 1234" with a leading space
                // fails here and is reported as Incorrect.
                if(_CodeTaied.matches(regexStr))
                {
                    // Exact string equality with the stored code, so "01234" and "1234" do not
                    // match.
                    if(_CodeTaied.equals(CodeTaied))
                    {
                        SendDataPost sendData = new SendDataPost(starter.currentActivity.getApplicationContext(),"SetPhoneNoUser.php",PhoneNo);
                        sendData.execute();
                    }
                    else
                    {
                        // Setting the answer flag directly means the next poll returns "-4" right
                        // away instead of "2".
                        GetCodeTaiedSetPhoneNoResult="-4";
                        getCodeTaiedSetPhoneNoResult= starter.CodeTaiedResults.Incorrect;
                        IsGetCodeTaiedSetPhoneNo =true;
                    }
                }
                else
                {
                    GetCodeTaiedSetPhoneNoResult="-4";
                    getCodeTaiedSetPhoneNoResult= starter.CodeTaiedResults.Incorrect;
                    IsGetCodeTaiedSetPhoneNo =true;
                }
            }
            else
            {
                GetCodeTaiedSetPhoneNoResult="-4";
                getCodeTaiedSetPhoneNoResult= starter.CodeTaiedResults.Incorrect;
                IsGetCodeTaiedSetPhoneNo =true;
            }

        }

    }
    public static String SetPhoneNoCheckCodeTaiedResult() {
        if(!starter.CanUse)
        {
            if(onGetCodeTaiedSetPhoneNoChange!=null) {
                getCodeTaiedSetPhoneNoResult= starter.CodeTaiedResults.NotInitialized;
                onGetCodeTaiedSetPhoneNoChange.OnGetCodeTaiedSetPhoneNoChange(getCodeTaiedSetPhoneNoResult);
            }
            return "-1";

        }
        if(IsGetCodeTaiedSetPhoneNoBeg)
        {
            if(IsGetCodeTaiedSetPhoneNo)
            {
                // "-2" and "-3" both become Fail, "-4" becomes Incorrect (from the local checks
                // above), "1" becomes success and "-1" becomes NotInitialized.
                switch (GetCodeTaiedSetPhoneNoResult)
                {
                    default:
                        break;
                    case "-1": {
                        if(onGetCodeTaiedSetPhoneNoChange!=null) {
                            getCodeTaiedSetPhoneNoResult= starter.CodeTaiedResults.NotInitialized;
                            onGetCodeTaiedSetPhoneNoChange.OnGetCodeTaiedSetPhoneNoChange(getCodeTaiedSetPhoneNoResult);
                        }
                        break;
                    }
                    case "1":
                    {

                        // A confirmed code saves the same local "ccpn" flag that a successful
                        // SetPhoneNo saves.
                        starter.SetData("ccpn", "1", starter.SyncType.Local);
                        if(onGetCodeTaiedSetPhoneNoChange!=null) {
                            getCodeTaiedSetPhoneNoResult= starter.CodeTaiedResults.success;
                            onGetCodeTaiedSetPhoneNoChange.OnGetCodeTaiedSetPhoneNoChange(getCodeTaiedSetPhoneNoResult);
                        }
                        break;
                    }
                    case "-2":
                    {
                        if(onGetCodeTaiedSetPhoneNoChange!=null) {
                            getCodeTaiedSetPhoneNoResult= starter.CodeTaiedResults.Fail;
                            onGetCodeTaiedSetPhoneNoChange.OnGetCodeTaiedSetPhoneNoChange(getCodeTaiedSetPhoneNoResult);
                        }
                        break;
                    }
                    case "-3":
                    {
                        if(onGetCodeTaiedSetPhoneNoChange!=null) {
                            getCodeTaiedSetPhoneNoResult= starter.CodeTaiedResults.Fail;
                            onGetCodeTaiedSetPhoneNoChange.OnGetCodeTaiedSetPhoneNoChange(getCodeTaiedSetPhoneNoResult);
                        }
                        break;
                    }
                    case "-4":
                    {
                        if(onGetCodeTaiedSetPhoneNoChange!=null) {
                            getCodeTaiedSetPhoneNoResult= starter.CodeTaiedResults.Incorrect;
                            onGetCodeTaiedSetPhoneNoChange.OnGetCodeTaiedSetPhoneNoChange(getCodeTaiedSetPhoneNoResult);
                        }
                        break;
                    }

                }
                // Consuming the answer here allows a new code to be checked on the next
                // SetPhoneNoCheckCodeTaied call.
                IsGetCodeTaiedSetPhoneNoBeg=false;

                return GetCodeTaiedSetPhoneNoResult;
            }
            else
            {
                if(onGetCodeTaiedSetPhoneNoChange!=null) {
                    getCodeTaiedSetPhoneNoResult= starter.CodeTaiedResults.Loading;
                    onGetCodeTaiedSetPhoneNoChange.OnGetCodeTaiedSetPhoneNoChange(getCodeTaiedSetPhoneNoResult);
                }
                return "2";
            }


        }

        return "none";
    }






}
