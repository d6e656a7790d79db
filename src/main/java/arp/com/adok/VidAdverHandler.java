/*
 * Holds global state for one video ad display: ShowAdv clears the outcome flags and opens
 * LoadingPage, and AdvsResult later maps the flags to a string code and reports the matching
 * AdvsResults value to the registered listener. All state is static, so only one display is
 * tracked at a time and the most recently set listener is the one notified.
 */
package arp.com.adok;

import android.content.Intent;

public class VidAdverHandler {
    public static boolean IsSkiped = false;
    public static boolean IsShowCompelete = false;
    public static boolean IsClicked = false;
    public static boolean hasError = false;
    /**
     * Updated only when AdvsResult runs with a listener registered.
     */
    static AdvsResults adresult = AdvsResults.process;
    private static ViewAdvListener viewAdvListener = null;

    public interface ViewAdvListener {
        void onVideoViewEnd(AdvsResults advsResults);
    }

    public enum AdvsResults {
        Skiped,
        ShowChangeAndClicked,
        ShowComplete,
        Error,
        NotInitialized,
        process
    }

    public static void setonVideoViewEndListener(ViewAdvListener listener) {
        viewAdvListener = listener;
    }

    public static void ShowAdv() {
        // Does nothing unless starter.CanUse is true; the flags are cleared first so a previous
        // ad's outcome cannot leak into the next result.
        if (starter.CanUse) {
            IsSkiped = false;
            IsShowCompelete = false;
            IsClicked = false;
            hasError = false;
            Intent intent = new Intent(starter.currentActivity.getApplicationContext(), LoadingPage.class);
            // The new-task flag is added only in the B4a environment.
            if (starter.DevelopEnv == starter.DevelopEnvironments.B4a) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            starter.currentActivity.startActivity(intent);
        }
    }

    public static String AdvsResult() {
        // Checks run in fixed priority: error, then skip, then complete with or without a click.
        // Example: IsSkiped and IsShowCompelete both true give "0" because skip is tested first.
        // Codes are "-1" error, "0" skipped, "1" completed and clicked, "2" completed.
        if (starter.CanUse) {
            if (hasError) {
                if (viewAdvListener != null) {
                    adresult = AdvsResults.Error;
                    viewAdvListener.onVideoViewEnd(adresult);
                }
                return "-1";
            } else if (IsSkiped) {
                if (viewAdvListener != null) {
                    adresult = AdvsResults.Skiped;
                    viewAdvListener.onVideoViewEnd(adresult);
                }
                return "0";
            } else if (IsShowCompelete) {
                if (IsClicked) {
                    if (viewAdvListener != null) {
                        adresult = AdvsResults.ShowChangeAndClicked;
                        viewAdvListener.onVideoViewEnd(adresult);
                    }
                    return "1";
                }
                if (viewAdvListener != null) {
                    adresult = AdvsResults.ShowComplete;
                    viewAdvListener.onVideoViewEnd(adresult);
                }
                return "2";
            } else {
                // With none of the flags set, the result is reported as an error.
                if (viewAdvListener != null) {
                    adresult = AdvsResults.Error;
                    viewAdvListener.onVideoViewEnd(adresult);
                }
                return "-1";
            }
        } else if (viewAdvListener != null) {
            // When CanUse is false the listener still hears Error and the code is "-1".
            adresult = AdvsResults.Error;
            viewAdvListener.onVideoViewEnd(adresult);
        }
        return "-1";
    }
}
