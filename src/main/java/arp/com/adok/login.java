/*
 * Starts a login by phone number or by user name and password, and reports its progress through a
 * polled result method and an optional listener. Both start methods mark a request as in progress.
 * If starter already reports a login, they record the answer "5" at once; otherwise they post to a
 * server script. LoginResult() turns the answer into a listener event and a returned code, and
 * ends the request once an answer is present.
 */
package arp.com.adok;

import java.util.Calendar;

public class login {

    /**
     * Records which start method was used last: true for user name and password, false for phone.
     */
    public static boolean withPass=false;
    public static boolean IsLogin=false;
    public static boolean IsLoginBeg=false;
    public static String LoginResult="-1";
    public enum LoginResults{NotInitialized,success,Fail,none,Loading,notExsist,UserNameProblem,PassProblem,alreadyRegistered};
    static LoginResults loginResult=LoginResults.none;
    private static OnLoginListener onLoginChange = null;
    public interface OnLoginListener {
        public void OnLoginChange(LoginResults LoginResult);
    }
    public static void setLoginChangeListener(OnLoginListener listener)
    {
        onLoginChange = listener;
    }

    /**
     * There is no in-progress guard here, so calling it again restarts the flags and sends a new
     * request.
     */
    public static void LoginUser(String phoneNo)
    {
        withPass=false;
        IsLogin=false;
        IsLoginBeg=true;

        // When already logged in, no request is sent and the answer is ready at once, so the next
        // LoginResult() reports alreadyRegistered and returns "5".
        if(starter.IsLogined())
        {
            LoginResult="5";
            IsLogin=true;
            IsLoginBeg=true;
        }
        else
        {
            // Phone login opens the code-sending window, stamps its start in epoch seconds and
            // saves the number to a temporary file before asking the server to check it.
            starter.CanSendCodeTaied=true;
            starter.startTimeCodeTaied= Calendar.getInstance().getTimeInMillis()/1000;
            starter.writeFile(starter.FolderPathMe,"tmpph15.arp",phoneNo);

            SendDataPost sendData = new SendDataPost(starter.currentActivity.getApplicationContext(),"CheckPhone.php","login",phoneNo);
            sendData.execute();
        }
    }
    public static void LoginUserWithPass(String UserName,String pass)
    {
        withPass=true;
        IsLogin=false;
        IsLoginBeg=true;

        if(starter.IsLogined())
        {
            IsLogin=true;
            LoginResult="5";
            IsLoginBeg=true;
        }
        else
        {
            SendDataPost sendData = new SendDataPost(starter.currentActivity.getApplicationContext(),"LoginUser.php","1",UserName,pass);
            sendData.execute();
        }

    }

    /**
     * Returns "-1" when starter.CanUse is false, "2" while waiting, "none" with no request, and
     * otherwise the matched code "1", "5", "-2" or "-3".
     */
    public static String LoginResult() {
        String res="-1";

        if(!starter.CanUse)
        {
            if(onLoginChange!=null) {
                loginResult=LoginResults.NotInitialized;
                onLoginChange.OnLoginChange(loginResult);
            }

        }
        else
        {
            if(IsLoginBeg)
            {
                if(IsLogin)
                {
                    // An answer that matches none of the four codes leaves res at "-1" and makes
                    // no listener call, but the request is still ended below.
                    if(LoginResult=="1")
                    {
                        res="1";
                        if(onLoginChange!=null) {
                            loginResult=LoginResults.success;
                            onLoginChange.OnLoginChange(loginResult);
                        }
                    }
                    else if(LoginResult=="5")
                    {
                        res="5";
                        if(onLoginChange!=null) {
                            loginResult=LoginResults.alreadyRegistered;
                            onLoginChange.OnLoginChange(loginResult);
                        }
                    }
                    else if(LoginResult=="-2")
                    {
                        res="-2";
                        if(onLoginChange!=null) {
                            loginResult=LoginResults.Fail;
                            onLoginChange.OnLoginChange(loginResult);
                        }
                    }
                    else if(LoginResult=="-3")
                    {
                        res="-3";
                        if(onLoginChange!=null) {
                            loginResult=LoginResults.notExsist;
                            onLoginChange.OnLoginChange(loginResult);
                        }
                    }
                    // Ends the request, so later polls return "none" until LoginUser or
                    // LoginUserWithPass is called again.
                    IsLoginBeg=false;
                }
                else
                {
                    res="2";
                    if(onLoginChange!=null) {
                        loginResult=LoginResults.Loading;
                        onLoginChange.OnLoginChange(loginResult);
                    }
                }
            }
            else
            {
                res="none";
            }

        }
        return  res;
    }
}
