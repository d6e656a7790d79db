/*
 * Holds the static state for four server requests: submitting a referral code, the referral count,
 * the total referral count and the referral reward. Each request has a start method, a polling
 * method, flags, a result string and one listener. The start method sets the request's "Beg" flag,
 * clears its done flag and posts to a PHP script through SendDataPost. Start calls are ignored
 * while a request is pending. The polling method returns a string code and reports the matching
 * enum value to the listener. This class only clears the done flags and never fills the result
 * strings; both are public fields written from elsewhere.
 */
package arp.com.adok;

public class CodeMoaref {
    /**
     * Set true from outside once the referral-code reply has arrived.
     */
    public static boolean IsCodeMoaref = false;
    /**
     * True from SetCodeMoaref until a poll returns the finished reply; while true, further
     * SetCodeMoaref calls send nothing.
     */
    public static boolean IsCodeMoarefBeg = false;
    /**
     * Raw reply code; the poll recognises "1", "-2", "0" and "-3".
     */
    public static String CodeMoarefResult = "-1";
    /**
     * Last state reported; it is updated only when a listener is registered.
     */
    static CodeMoarefResultVals codeMoarefResult = CodeMoarefResultVals.none;
    /**
     * One listener only; each set replaces the previous one, and null stops the callbacks.
     */
    private static OnCodeMoarefChangeListener onCodeMoarefChange = null;

    public interface OnCodeMoarefChangeListener {
        // Called with the current state of the referral code request
        void OnCodeMoarefChange(CodeMoarefResultVals result);
    }

    public static void setOnCodeMoarefChangeListener(OnCodeMoarefChangeListener eventListener) {
        onCodeMoarefChange = eventListener;
    }

    public enum CodeMoarefResultVals {
        NotInitialized, success, Fail, none, Loading, RegisteredBefore, MoarefNotExist
    }

    /**
     * The code is posted to CodeMoarefUser.php, using starter.currentActivity's application
     * context, so currentActivity must be non-null.
     */
    public static void SetCodeMoaref(String CodeMOaref) {
        if (!IsCodeMoarefBeg) {
            IsCodeMoarefBeg = true;
            IsCodeMoaref = false;
            new SendDataPost(starter.currentActivity.getApplicationContext(), "CodeMoarefUser.php", CodeMOaref).execute();
        }
    }

    /**
     * A finished reply maps to the return value as follows: "1" returns "1" (success), "-2"
     * returns "-2" (RegisteredBefore), "0" returns "-3" (Fail) and "-3" returns "-4"
     * (MoarefNotExist). Any other reply returns "-1" with no callback but still ends the request.
     */
    public static String CodeMoarefResult() {
        String result = "-1";
        // When starter.CanUse is false, the poll returns "-1" and reports NotInitialized; the
        // request flags are untouched, so a pending request stays pending.
        if (!starter.CanUse) {
            if (onCodeMoarefChange != null) {
                codeMoarefResult = CodeMoarefResultVals.NotInitialized;
                onCodeMoarefChange.OnCodeMoarefChange(codeMoarefResult);
            }
            return result;
        } else {
            result = "-1";
            if (IsCodeMoarefBeg) {
                if (IsCodeMoaref) {
                    if ("1".equals(CodeMoarefResult)) {
                        result = "1";
                        if (onCodeMoarefChange != null) {
                            codeMoarefResult = CodeMoarefResultVals.success;
                            onCodeMoarefChange.OnCodeMoarefChange(codeMoarefResult);
                        }
                    } else if ("-2".equals(CodeMoarefResult)) {
                        result = "-2";
                        if (onCodeMoarefChange != null) {
                            codeMoarefResult = CodeMoarefResultVals.RegisteredBefore;
                            onCodeMoarefChange.OnCodeMoarefChange(codeMoarefResult);
                        }
                    } else if ("0".equals(CodeMoarefResult)) {
                        result = "-3";
                        if (onCodeMoarefChange != null) {
                            codeMoarefResult = CodeMoarefResultVals.Fail;
                            onCodeMoarefChange.OnCodeMoarefChange(codeMoarefResult);
                        }
                    } else if ("-3".equals(CodeMoarefResult)) {
                        result = "-4";
                        if (onCodeMoarefChange != null) {
                            codeMoarefResult = CodeMoarefResultVals.MoarefNotExist;
                            onCodeMoarefChange.OnCodeMoarefChange(codeMoarefResult);
                        }
                    }
                    // Clearing the flag means a finished result is returned only once: the next
                    // poll returns "none", and a new SetCodeMoaref can send again.
                    IsCodeMoarefBeg = false;
                } else {
                    // "2" is returned until the done flag is set, and every such poll repeats the
                    // Loading callback.
                    result = "2";
                    if (onCodeMoarefChange != null) {
                        codeMoarefResult = CodeMoarefResultVals.Loading;
                        onCodeMoarefChange.OnCodeMoarefChange(codeMoarefResult);
                    }
                }
            } else {
                // No request is pending or started, so no callback is made.
                result = "none";
            }
            return result;
        }
    }

    /**
     * Referral-count request; it follows the same flag protocol as the referral-code request
     * above.
     */
    public static boolean IsMoarefiCount = false;
    public static boolean IsMoarefiCountBeg = false;
    /**
     * Raw reply; any reply containing "-1" counts as failure.
     */
    public static String moarefiCountResult = "-1";
    /**
     * Returned by GetMoreafiCountVal; it is not derived from moarefiCountResult in this class.
     */
    public static int MorefiCount = 0;
    static MoarefiCountResult CountMoarefiResultv = MoarefiCountResult.none;
    private static OnMoarefiCountChangeListener onMoarefiCountChange = null;

    public interface OnMoarefiCountChangeListener {
        // Called with the current state of the referral count request
        void OnMoarefiCountChange(MoarefiCountResult result);
    }

    public static void setOnMoarefiCountChangeListener(OnMoarefiCountChangeListener eventListener) {
        onMoarefiCountChange = eventListener;
    }

    public enum MoarefiCountResult {
        NotInitialized, success, Fail, none, Loading
    }

    /**
     * Posts to getMorefiCount.php with no extra payload; ignored while a request is pending.
     */
    public static void GetMoarefiCount() {
        if (!IsMoarefiCountBeg) {
            IsMoarefiCountBeg = true;
            IsMoarefiCount = false;
            new SendDataPost(starter.currentActivity.getApplicationContext(), "getMorefiCount.php").execute();
        }
    }

    /**
     * A finished reply containing "-1" anywhere, such as "-1" or "-12", returns "-3" (Fail). Any
     * other reply, such as "5", is returned unchanged (success). Apart from that, the steps match
     * CodeMoarefResult: "-1" when not usable, "2" while pending and "none" when idle.
     */
    public static String GetMoarefiCountResult() {
        String result = "-1";
        if (!starter.CanUse) {
            if (onMoarefiCountChange != null) {
                CountMoarefiResultv = MoarefiCountResult.NotInitialized;
                onMoarefiCountChange.OnMoarefiCountChange(CountMoarefiResultv);
            }
            return result;
        } else {
            if (IsMoarefiCountBeg) {
                if (IsMoarefiCount) {
                    if (moarefiCountResult.contains("-1")) {
                        result = "-3";
                        if (onMoarefiCountChange != null) {
                            CountMoarefiResultv = MoarefiCountResult.Fail;
                            onMoarefiCountChange.OnMoarefiCountChange(CountMoarefiResultv);
                        }
                    } else {
                        result = moarefiCountResult;
                        if (onMoarefiCountChange != null) {
                            CountMoarefiResultv = MoarefiCountResult.success;
                            onMoarefiCountChange.OnMoarefiCountChange(CountMoarefiResultv);
                        }
                    }
                    // The request ends here, so the result is returned only once and
                    // GetMoarefiCount can send again.
                    IsMoarefiCountBeg = false;
                } else {
                    result = "2";
                    if (onMoarefiCountChange != null) {
                        CountMoarefiResultv = MoarefiCountResult.Loading;
                        onMoarefiCountChange.OnMoarefiCountChange(CountMoarefiResultv);
                    }
                }
            } else {
                result = "none";
            }
            return result;
        }
    }

    /**
     * Returns the stored int, not a parse of the last reply.
     */
    public static int GetMoreafiCountVal() {
        return MorefiCount;
    }


    /**
     * Total-count request; its flags and reply work like the referral-count ones and reuse
     * MoarefiCountResult.
     */
    public static boolean IsMoarefiCountAll = false;
    public static boolean IsMoarefiCountAllBeg = false;
    public static String moarefiCountAllResult = "-1";
    /**
     * Returned by GetMoreafiCountValAll; it is not set in this class.
     */
    public static int MorefiCountAll = 0;
    static MoarefiCountResult CountAllMoarefiResultv = MoarefiCountResult.none;
    private static OnMoarefiCountAllChangeListener onMoarefiCountAllChange = null;

    public interface OnMoarefiCountAllChangeListener {
        // Called with the current state of the total referral count request
        void OnMoarefiCountAllChange(MoarefiCountResult result);
    }

    public static void setOnMoarefiCountAllChangeListener(OnMoarefiCountAllChangeListener eventListener) {
        onMoarefiCountAllChange = eventListener;
    }

    /**
     * Posts to getMorefiCountAll.php; ignored while a request is pending.
     */
    public static void GetMoarefiCountAll() {
        if (!IsMoarefiCountAllBeg) {
            IsMoarefiCountAllBeg = true;
            IsMoarefiCountAll = false;
            new SendDataPost(starter.currentActivity.getApplicationContext(), "getMorefiCountAll.php").execute();
        }
    }

    /**
     * Same mapping as GetMoarefiCountResult: a reply containing "-1" returns "-3", any other
     * finished reply is returned as is, "2" while pending and "none" when idle.
     */
    public static String GetMoarefiCountAllResult() {
        String result = "-1";
        if (!starter.CanUse) {
            if (onMoarefiCountAllChange != null) {
                CountAllMoarefiResultv = MoarefiCountResult.NotInitialized;
                onMoarefiCountAllChange.OnMoarefiCountAllChange(CountAllMoarefiResultv);
            }
            return result;
        } else {
            if (IsMoarefiCountAllBeg) {
                if (IsMoarefiCountAll) {
                    if (moarefiCountAllResult.contains("-1")) {
                        result = "-3";
                        if (onMoarefiCountAllChange != null) {
                            CountAllMoarefiResultv = MoarefiCountResult.Fail;
                            onMoarefiCountAllChange.OnMoarefiCountAllChange(CountAllMoarefiResultv);
                        }
                    } else {
                        result = moarefiCountAllResult;
                        if (onMoarefiCountAllChange != null) {
                            CountAllMoarefiResultv = MoarefiCountResult.success;
                            onMoarefiCountAllChange.OnMoarefiCountAllChange(CountAllMoarefiResultv);
                        }
                    }
                    // Ends the request, so the next poll returns "none".
                    IsMoarefiCountAllBeg = false;
                } else {
                    result = "2";
                    if (onMoarefiCountAllChange != null) {
                        CountAllMoarefiResultv = MoarefiCountResult.Loading;
                        onMoarefiCountAllChange.OnMoarefiCountAllChange(CountAllMoarefiResultv);
                    }
                }
            } else {
                result = "none";
            }
            return result;
        }
    }

    public static int GetMoreafiCountValAll() {
        return MorefiCountAll;
    }

    /**
     * Reward request; it also uses the shared flag protocol and the MoarefiCountResult states.
     */
    public static boolean IsMoarefiSetReward = false;
    public static boolean IsMoarefiSetRewardBeg = false;
    public static String moarefiSetRewardResult = "-1";
    /**
     * Returned by GetMoreafiSetRewardCount; it is not set in this class.
     */
    public static int MorefiSetReward = 0;
    static MoarefiCountResult SetRewardMoarefiResultv = MoarefiCountResult.none;
    private static OnMoarefiSetRewardChangeListener onMoarefiSetRewardChange = null;

    public interface OnMoarefiSetRewardChangeListener {
        // Called with the current state of the referral reward request
        void OnMoarefiSetRewardChange(MoarefiCountResult result);
    }

    public static void setOnMoarefiSetRewardChangeListener(OnMoarefiSetRewardChangeListener eventListener) {
        onMoarefiSetRewardChange = eventListener;
    }

    /**
     * Posts to MorefiSetReward.php; ignored while a request is pending.
     */
    public static void GetMoarefiSetReward() {
        if (!IsMoarefiSetRewardBeg) {
            IsMoarefiSetRewardBeg = true;
            IsMoarefiSetReward = false;
            new SendDataPost(starter.currentActivity.getApplicationContext(), "MorefiSetReward.php").execute();
        }
    }

    /**
     * A finished reply containing "-1" returns "-3" (Fail). Otherwise the raw reply is returned
     * (success). "2" is returned while pending and "none" when idle.
     */
    public static String GetMoarefiSetRewardResult() {
        String result = "-1";
        if (!starter.CanUse) {
            if (onMoarefiSetRewardChange != null) {
                SetRewardMoarefiResultv = MoarefiCountResult.NotInitialized;
                onMoarefiSetRewardChange.OnMoarefiSetRewardChange(SetRewardMoarefiResultv);
            }
            return result;
        } else {
            if (IsMoarefiSetRewardBeg) {
                if (IsMoarefiSetReward) {
                    if (moarefiSetRewardResult.contains("-1")) {
                        result = "-3";
                        if (onMoarefiSetRewardChange != null) {
                            SetRewardMoarefiResultv = MoarefiCountResult.Fail;
                            onMoarefiSetRewardChange.OnMoarefiSetRewardChange(SetRewardMoarefiResultv);
                        }
                    } else {
                        result = moarefiSetRewardResult;
                        if (onMoarefiSetRewardChange != null) {
                            SetRewardMoarefiResultv = MoarefiCountResult.success;
                            onMoarefiSetRewardChange.OnMoarefiSetRewardChange(SetRewardMoarefiResultv);
                        }
                    }
                    // Ends the request, so the next poll returns "none".
                    IsMoarefiSetRewardBeg = false;
                } else {
                    result = "2";
                    if (onMoarefiSetRewardChange != null) {
                        SetRewardMoarefiResultv = MoarefiCountResult.Loading;
                        onMoarefiSetRewardChange.OnMoarefiSetRewardChange(SetRewardMoarefiResultv);
                    }
                }
            } else {
                result = "none";
            }
            return result;
        }
    }

    public static int GetMoreafiSetRewardCount() {
        return MorefiSetReward;
    }

}
