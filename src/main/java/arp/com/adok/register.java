/*
 * Tracks two asynchronous account operations, registration and log out, through static flags
 * shared by every caller. A request method marks the operation as begun and either settles its
 * result code at once or posts a request with SendDataPost. The matching poll method,
 * RegisterResult() or LogOutResult(), turns the stored code into a return string and reports it to
 * the optional listener. Once a finished result has been read, the poll clears the flags. The
 * expected order is one request call, then repeated polls until the answer is no longer "2".
 */
package arp.com.adok;

import java.util.Calendar;

public class register {

/*?*****************************************İnterface register---------------------------------------*/

    public static interface OnRegisterChangeListener {
        public void OnRegisterChange(RegisterResult value);
    }
    /**
     * Records which overload started the current registration: false for the phone number path,
     * true for the user name and password path.
     */
    static public boolean withPass=false;
    static public boolean IsRegister = false;

    /*
    * نشان میدهد که درخواست ثبت نام شروع شده و هنوز نتیجه آن خوانده نشده است
    * */
    static public boolean IsRegisterBeg =false;
    /**
     * Raw result code of the current registration. RegisterResult() recognises "1", "5", "6",
     * "-2", "0", "-3" and "-4"; any other code, including the initial "-1", is returned as "-1"
     * with no listener call, but the flags are still cleared.
     */
    static  public  String RsgisterResult="-1";

    /* برای ذخیره نتیجه عملیات
    * */
    static RegisterResult registerResult = RegisterResult.none;

    /**
     * Only one listener is kept; setting another replaces it, and null stops notifications.
     */
    static private OnRegisterChangeListener onRegisterChange = null;

    /* لیسنری را تنظیم میکند که هر بار با خواندن نتیجه ثبت نام
    * وضعیت آن را به عنوان پارامتر دریافت میکند */
    static public void  setOnRegisterChangeListener(OnRegisterChangeListener Listener)
    {
        onRegisterChange = Listener;
    }
    /* درخواست ثبت نام با شماره تلفن */
    static public void RegisterUser(String PhoneNo)
    {
        // While a request is pending, further calls are ignored until RegisterResult() has read a
        // finished result and cleared IsRegisterBeg.
        if(IsRegisterBeg==false)
        {
            withPass=false;
            IsRegisterBeg = true;
            IsRegister = false;
            // If the user is already logged in, the result is settled immediately as code "5" and
            // no request is sent, so the next poll reports alreadyRegistered.
            if(starter.IsLogined()==true)
            {
                IsRegisterBeg = true;
                RsgisterResult = "5";
                IsRegister = true;
            }
            else /* درصورت لاگین نشده*/
            {
                // Marks that a code may be sent and stores the start time in whole seconds; for
                // example 12,345 ms becomes 12 because the division drops the remainder.
                starter.CanSendCodeTaied = true;
                starter.startTimeCodeTaied = Calendar.getInstance().getTimeInMillis() / 1000;
                // The phone number is written to tmpph15.arp in FolderPathMe before the request
                // goes out.
                starter.writeFile(starter.FolderPathMe,"tmpph15.arp",PhoneNo);
                // IsRegister stays false here, so every poll returns "2" (Loading) until
                // IsRegister becomes true.
                new SendDataPost(starter.currentActivity.getApplicationContext(),"CheckPhone.php",PhoneNo).execute();
            }
        }
    }
    /* درخواست ثبت نام با نام کاربری، رمز عبور و پاسخ سوال امنیتی */
    static public void RegisterUser(String UserName, String Pass, String Answer)
    {
        if(IsRegisterBeg==false)
        {
            withPass=true;
            IsRegisterBeg = true;
            IsRegister = false;
            if(starter.IsLogined()==true)
            {
                IsRegisterBeg = true;
                RsgisterResult = "5";
                IsRegister = true;
            }
            else /* درصورت لاگین نشده*/
            {
                // The stored security question value "sqqi" is sent with the credentials only if
                // it passes these checks: not empty and containing neither "none" nor "-1".
                String q =starter.GetData("sqqi");
                if (q != "" && q.contains("none") == false && q.contains("-1") == false) {
                    new SendDataPost(starter.currentActivity.getApplicationContext(), "RegisterUser.php", UserName, Pass, q, Answer).execute();
                }
                else
                {
                    // Without a usable security question, the result is settled at once with code
                    // "6".
                    IsRegisterBeg = true;
                    RsgisterResult = "6";
                    IsRegister = true;
                }
            }
        }
    }
    /* نتیجه عملیات ثبت نام را برمیگرداند:
    * -1 کتابخانه مقداردهی نشده یا نتیجه نامعلوم
    * 2 در حال انجام
    * 1 موفق
    * 5 قبلا وارد شده یا مشکل سوال امنیتی
    * -2 کاربری با همین نام وجود دارد
    * -3 ناموفق
    * none هیچ درخواستی داده نشده
    */
    static public String RegisterResult() {
        String R = "-1";
        // When the library cannot be used, the poll returns "-1" and leaves the flags untouched,
        // so a pending request stays pending.
        if (starter.CanUse == false) {
            if(onRegisterChange!=null)
            {
                registerResult = RegisterResult.NotInitialized;
                onRegisterChange.OnRegisterChange(registerResult);
            }
            return R;
        } else {
            if (IsRegisterBeg == true )
            {
                // IsRegister being true means a final code is available to read.
                if (IsRegister == true) {
                    if (RsgisterResult == "1")
                    {
                        R = "1";  /*موفق*/
                        if(onRegisterChange!=null)
                        {
                            registerResult = RegisterResult.success;
                            onRegisterChange.OnRegisterChange(registerResult);
                        }
                    }
                    /*اگر قبلا بوده*/
                    else if (RsgisterResult == "5")
                    {
                        R = "5";
                        if(onRegisterChange!=null)
                        {
                            registerResult = RegisterResult.alreadyRegistered;
                            onRegisterChange.OnRegisterChange(registerResult);
                        }
                    }
                    /*مشکل سوال امنیتی*/
                    else if (RsgisterResult == "6")
                    {
                        // Code "6" returns "5", the same as an existing login, so only the
                        // listener value SecurityQuestionProblem tells the two apart.
                        R = "5";
                        if(onRegisterChange!=null)
                        {
                            registerResult = RegisterResult.SecurityQuestionProblem;
                            onRegisterChange.OnRegisterChange(registerResult);
                        }
                    }
                    /*وجود کاربری با همین نام */
                    else if (RsgisterResult == "-2")
                    {
                        R = "-2";
                        if(onRegisterChange!=null)
                        {
                            registerResult = RegisterResult.Exsist;
                            onRegisterChange.OnRegisterChange(registerResult);
                        }
                    }
                    /*ناموفق*/
                    else if (RsgisterResult == "0")
                    {
                        // Codes "0", "-3" and "-4" all collapse into the return value "-3" and the
                        // Fail outcome.
                        R = "-3"; //Fail
                        if(onRegisterChange!=null)
                        {
                            registerResult = RegisterResult.Fail;
                            onRegisterChange.OnRegisterChange(registerResult);
                        }
                    }
                    else if (RsgisterResult == "-3")
                    {
                        R = "-3"; //Fail
                        if(onRegisterChange!=null)
                        {
                            registerResult = RegisterResult.Fail;
                            onRegisterChange.OnRegisterChange(registerResult);
                        }
                    }
                    else if (RsgisterResult == "-4")
                    {
                        R = "-3"; //Fail
                        if(onRegisterChange!=null)
                        {
                            registerResult = RegisterResult.Fail;
                            onRegisterChange.OnRegisterChange(registerResult);
                        }
                    }
                    // Clearing both flags delivers a finished result only once: the next poll
                    // returns "none" and a new RegisterUser call is accepted. RsgisterResult
                    // itself keeps its old value.
                    if (IsRegisterBeg == true)
                    {
                        IsRegisterBeg = false;
                    }
                    if (IsRegister == true)
                    {
                        IsRegister = false;
                    }
                } else {
                    // While pending, each poll returns "2" and calls the listener with Loading
                    // again.
                    R = "2"; //loading
                    if(onRegisterChange!=null)
                    {
                        registerResult = RegisterResult.Loading;
                        onRegisterChange.OnRegisterChange(registerResult);
                    }
                }

            } /*در صورتی که هنوز اصلا درخواستی داده نشده باشد*/
            else
            {
                // With no request begun, the poll returns "none" and does not call the listener.
                R = "none";
            }
            return R;
        }


    }

//----------------------------------------------------------------------------------------
/*?*****************************************İnterface logOut---------------------------------------*/
    public static interface OnLogOutChangeListener {
        public void OnLogOutChange(LogOutResult value);
    }

    static public boolean IsLogOut =false;

    /*
    * نشان میدهد که درخواست خروج شروع شده و هنوز نتیجه آن خوانده نشده است
    * */
    static public boolean IsLogOutBeg =false;
    /**
     * Raw log out result code, read by LogOutResult() after trimming.
     */
    static  public  String LogOutResultv="-1";

    /* برای ذخیره نتیجه عملیات
    * */
    static LogOutResult logOutResult = LogOutResult.none;

    static private OnLogOutChangeListener onLogOutChange = null;

    /* لیسنری را تنظیم میکند که هر بار با خواندن نتیجه خروج
    * وضعیت آن را به عنوان پارامتر دریافت میکند */
    static public void  setOnLogOutChangeListener(OnLogOutChangeListener Listener)
    {
        onLogOutChange = Listener;
    }
    /* اجرای لاگاوت */
    static public void LogOut()
    {
        // As with registration, a second log out request is ignored until the previous result has
        // been read.
        if(IsLogOutBeg==false)
        {
            // If no user is logged in, the result is settled immediately as "-3" without any
            // network request.
            if(starter.IsLogined()==false)
            {
                LogOutResultv="-3";
                IsLogOutBeg = true;
                IsLogOut = true;
            }
            else /* درصورت لاگین شده*/
            {
                IsLogOutBeg = true;
                IsLogOut = false;
                // IsLogOut stays false, so polls report Loading until IsLogOut becomes true.
                new SendDataPost(starter.currentActivity.getApplicationContext(), "LogOut.php").execute();
            }
        }
    }
    /* نتیجه عملیات خروج را برمیگرداند:
    * -1 کتابخانه مقداردهی نشده
    * 2 در حال انجام
    * 1 موفق
    * -3 کاربری وارد نشده است
    * -2 ناموفق
    * none هیچ درخواستی داده نشده
    */
    static public String LogOutResult() {


        String R = "-1";
        if (starter.CanUse == false) {
            if(onLogOutChange!=null)
            {
                logOutResult = LogOutResult.NotInitialized;
                onLogOutChange.OnLogOutChange(logOutResult);
            }
            return R;
        } else {
            if (IsLogOutBeg==true)
            {
                if (IsLogOut == true) {
                    // The code is compared after trim(), so " 1 " still counts as success. Any
                    // code other than "-3" or "1", including the initial "-1", is reported as "-2"
                    // (Fail).
                    if(LogOutResultv.trim().compareTo("-3")==0) /*کاربری وارد نشده است*/
                    {
                        R = "-3";
                        if(onLogOutChange!=null)
                        {
                            logOutResult = LogOutResult.MustLogIn;
                            onLogOutChange.OnLogOutChange(logOutResult);
                        }
                    }
                    else
                    {
                        if(LogOutResultv.trim().compareTo("1")==0)
                        {
                            R = "1";
                            if(onLogOutChange!=null)
                            {
                                logOutResult = LogOutResult.success;
                                onLogOutChange.OnLogOutChange(logOutResult);
                            }
                        }
                        else
                        {
                            R="-2";
                            if(onLogOutChange!=null)
                            {
                                logOutResult = LogOutResult.Fail;
                                onLogOutChange.OnLogOutChange(logOutResult);
                            }
                        }
                    }
                    // Both flags are cleared so this result is reported only once and a new
                    // LogOut() call can start.
                    if (IsLogOutBeg == true)
                    {
                        IsLogOutBeg = false;
                    }
                    if (IsLogOut == true)
                    {
                        IsLogOut = false;
                    }
                } else {
                    R = "2"; //loading
                    if(onLogOutChange!=null)
                    {
                        logOutResult = LogOutResult.Loading;
                        onLogOutChange.OnLogOutChange(logOutResult);
                    }
                }
            } /*در صورتی که هنوز اصلا درخواستی داده نشده باشد*/
            else
            {
                R = "none";
            }
            return R;
        }


    }


    public enum RegisterResult
    {
        NotInitialized, success, Fail, none, Loading, Exsist, UserNameProblem, PassProblem, PhoneNoProblem, NickNameProblem,alreadyRegistered,SecurityQuestionProblem
    }
    public enum LogOutResult
    {
        NotInitialized, success, Fail, none, Loading,MustLogIn
    }

}
