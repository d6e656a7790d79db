/*
 * Exposes an SDK's ads, login and registration, leaderboards, leagues, rewards, data sync,
 * referral codes and permission checks to B4A code as one wrapper type. Most asynchronous methods
 * follow the same path: check a busy flag, set it, register a listener on the static SDK class,
 * then start the request. The listener stores the result enum and clears the flag on any value
 * other than Loading, copies a result string from the SDK when there is one, and raises the B4A
 * event EventName plus a fixed suffix, lowercased. Leaderboard paging state is static and shared
 * by GetLeaderBoard, GetLeaderBoardNextPage and GetLeaderBoardPrePage, so GetLeaderBoard has to
 * run before either paging call does anything; the other busy flags and results are per instance.
 */
package com.nortavan.ADokUtilsPlug;

import android.app.Activity;

import anywheresoftware.b4a.BA;

import arp.com.adok.CodeMoaref;
import arp.com.adok.ForgetPass;
import arp.com.adok.VidAdverHandler;
import arp.com.adok.edituserInfo;
import arp.com.adok.login;
import arp.com.adok.register;
import arp.com.adok.starter;

/**
 * ShortName sets the name that B4A code uses for this type, and Version is the library version
 * that the B4A tooling reads from the annotation.
 */
@BA.ShortName("ADok")
@BA.Version(1.6f)
public class ADokUtils {
    private static final String TAG = "adokPlugLogB4a";

    /**
     * Internal form of a leaderboard period. Callers pass string codes that are mapped into this
     * enum and then mapped back to different SDK codes, so input "1" becomes mounth and is sent as
     * "3".
     */
    public static enum TimePeriod {
        all,
        day,
        week,
        mounth
    }

    /**
     * Zero-based index of the last leaderboard page requested. It is static, so every instance and
     * every paging call reads and moves the same value.
     */
    static int curPage = 0;
    /**
     * Stays -1 until the first GetLeaderBoard callback sets it from starter.GetLeaderPageCount().
     * While it is -1, curPage + 1 < _maxPage is false, so GetLeaderBoardNextPage does nothing.
     * With 3 pages, pages 0, 1 and 2 can be reached.
     */
    static private int _maxPage = -1;
    
    
    public ADokUtils(){
        super();
        
    }
 
    //------------------------------Wrapper Methods------------
 
    public static String Initialize(final BA ba, String key,  String Oriant, boolean canSkipAdv, String myTag, Activity curActivity) {
     // Forwards to starter.start with the B4a environment flag. The SDK takes curActivity before
     // myTag, which is the reverse of this method's parameter order. The ba argument is not passed
     // on.
     return starter.start(key,Oriant,canSkipAdv,curActivity,myTag,starter.DevelopEnvironments.B4a);
    }
    
    
    /**
     * Registers the end-of-video listener before starting playback, so the SDK has a listener in
     * place when it reports the end. No busy flag guards this call. The event is
     * EventName_onVideoViewEnd, and its only parameter is the result enum's text.
     */
    public void ShowAdv(final BA ba,final String EventName){
     VidAdverHandler.setonVideoViewEndListener(new VidAdverHandler.ViewAdvListener() {
     @Override
     public void onVideoViewEnd(VidAdverHandler.AdvsResults advsResult) {
      String s = EventName+"_onVideoViewEnd";
      // B4A matches event subs by lowercase name, hence toLowerCase. The sender is the anonymous
      // listener, not this wrapper. The two true flags go to raiseEvent2's allow-during-pause and
      // throw-if-sub-missing parameters.
      ba.raiseEvent2(this, true, s.toLowerCase(), true, advsResult.toString());
     }
    });
     starter.ShowAdv();
    }
    
    /**
     * The period, sorting data and event name of the last leaderboard query. The paging methods
     * reuse them so that the next and previous pages match the first query.
     */
    static TimePeriod LeaderLastTimePeriod ;
    static String[] LeaderLastSortingData;
    /**
     * Busy flag shared by all three leaderboard methods. It is set before a request and cleared by
     * the listener on any result but Loading. While it is true, calls return silently and raise no
     * event.
     */
    static boolean IsLeaderCatch = false;
    
    static String LeaderLastEventName = "";
    /**
     * The inline comment's code list does not match the branches. Here "0" is all, "1" is mounth,
     * "2" is week, and anything else, including "3", null or an empty string, is day. For example,
     * null fails every equals test and becomes day.
     */
    public static void GetLeaderBoard(final BA ba,final String EventName,String timePeriod /*0=all,1=mounth,2=Week,3=day */,String[] DataName){
        TimePeriod period = TimePeriod.day ;
        
            if("0".equals(timePeriod))
                 period = TimePeriod.all ;
            else if("1".equals(timePeriod))
                 period = TimePeriod.mounth ;
            else if("2".equals(timePeriod))
                 period = TimePeriod.week ;
            else
                 period = TimePeriod.day ;
            
            // This runs before the busy check, so it changes even when the request below is
            // skipped. Paging then pairs this period with the sorting data of the last request
            // that actually ran.
            LeaderLastTimePeriod = period ;
            
            if(IsLeaderCatch == false){
             IsLeaderCatch=true;
             
             String PeriodTime = "0";

             // Maps to the SDK's codes, which differ from the input codes: day "1", week "2",
             // mounth "3", all "0". Input "2" gives week, which is sent as "2"; input "1" gives
             // mounth, which is sent as "3".
             switch (period) {
              case day:
               PeriodTime = "1";
               break;
              case week:
               PeriodTime = "2";
               break;
              case mounth:
               PeriodTime = "3";
               break;
              case all:
               PeriodTime = "0";
               break;
             }
             // A new query always starts from the first page, so any paging position from an
             // earlier query is dropped.
             curPage = 0 ;

             LeaderLastSortingData = DataName ;
             LeaderLastEventName = EventName ;
             
             starter.setOnLeaderChangeListener(new starter.OnLeaderChangeListener() {
                 @Override
              public void OnLeaderChange(starter.LeaderResults OnLeaderChange) {
               String s = EventName+"_onLeaderboardGet";
               
               // The page count is refreshed on every callback, including Loading, so it reflects
               // whatever the SDK holds at that moment. Only this first-page listener updates it.
               _maxPage = starter.GetLeaderPageCount();
               
               
               if(OnLeaderChange != starter.LeaderResults.Loading)
                   IsLeaderCatch = false ;
               
               ba.raiseEvent2(this, true, s.toLowerCase(), true, OnLeaderChange.toString());
              }});

             // Requests page 0. The listener registered above handles the Loading and final
             // callbacks.
             starter.GetLeaderBoard(PeriodTime.toString(),0,DataName);
            }
    }
     
    /**
     * Requests page curPage + 1 with the stored query. It is ignored while a request is busy or
     * when already on the last page. For example, with _maxPage 3 and curPage 2, the test 3 < 3
     * fails.
     */
    public static void GetLeaderBoardNextPage(final BA ba){

        if(IsLeaderCatch == false){

            if (curPage + 1 < _maxPage){
                IsLeaderCatch=true;
                // The page index moves before the request and is not moved back if the SDK reports
                // a failure.
                curPage ++;
                String PeriodTime = "0";

                // LeaderLastTimePeriod is null until GetLeaderBoard runs. This switch is not
                // reached before then, because _maxPage is still -1 and the test above fails.
                switch (LeaderLastTimePeriod) {
                 case day:
                  PeriodTime = "1";
                  break;
                 case week:
                  PeriodTime = "2";
                  break;
                 case mounth:
                  PeriodTime = "3";
                  break;
                 case all:
                  PeriodTime = "0";
                  break;
                }
                
                starter.setOnLeaderChangeListener(new starter.OnLeaderChangeListener() {
                    @Override
                 public void OnLeaderChange(starter.LeaderResults OnLeaderChange) {
                  // The event uses the name from the original GetLeaderBoard call, not one passed
                  // here. The ba of this call raises it.
                  String s = LeaderLastEventName+"_onLeaderboardGet";

                  if(OnLeaderChange != starter.LeaderResults.Loading)
                      IsLeaderCatch = false ;
                  
                  ba.raiseEvent2(this, true, s.toLowerCase(), true, OnLeaderChange.toString());
                 }});


                starter.GetLeaderBoard(PeriodTime.toString(),curPage,LeaderLastSortingData);
            }
        }
        
    }
    /**
     * Requests page curPage - 1 with the stored query. It is ignored while a request is busy or at
     * page 0. curPage only rises above 0 through GetLeaderBoardNextPage, which itself needs
     * GetLeaderBoard, so LeaderLastTimePeriod is set by the time the switch below runs.
     */
    public static void GetLeaderBoardPrePage(final BA ba){

        if(IsLeaderCatch == false){
            if (curPage - 1 >= 0){
                IsLeaderCatch=true;
                curPage --;
                String PeriodTime = "0";

                switch (LeaderLastTimePeriod) {
                 case day:
                  PeriodTime = "1";
                  break;
                 case week:
                  PeriodTime = "2";
                  break;
                 case mounth:
                  PeriodTime = "3";
                  break;
                 case all:
                  PeriodTime = "0";
                  break;
                }
                starter.setOnLeaderChangeListener(new starter.OnLeaderChangeListener() {
                    @Override
                 public void OnLeaderChange(starter.LeaderResults OnLeaderChange) {
                  String s = LeaderLastEventName+"_onLeaderboardGet";

                  if(OnLeaderChange != starter.LeaderResults.Loading)
                      IsLeaderCatch = false ;
                  
                  ba.raiseEvent2(this, true, s.toLowerCase(), true, OnLeaderChange.toString());
                 }});


                starter.GetLeaderBoard(PeriodTime.toString(),curPage,LeaderLastSortingData);
            }
        }
        
    }
    
    /**
     * Returns whatever starter currently holds for the leaderboard; the wrapper keeps no copy of
     * it.
     */
    public static String LeaderResult(){
     return starter.LeaderResult();
    }
    
  /**
   * Busy flag for the player's own leaderboard entry. It is separate from IsLeaderCatch, so this
   * query can run while a page query is in flight.
   */
  boolean IsMyLeaderCatch=false;
  public String myleaderText="";
  starter.LeaderResults MyleaderResults = starter.LeaderResults.none;
  
  /**
   * EventName comes last here, unlike in GetLeaderBoard. The period string is mapped the same way:
   * "0" all, "1" mounth, "2" week, anything else day. The result text is read afterwards through
   * MyLeaderResult.
   */
  public void GetMyLeaderBoard(final BA ba,String timePeriod /*0=all,1=mounth,2=Week,3=day */,String[] DataName,final String EventName){
   
   TimePeriod period = TimePeriod.all ;
   
            if("0".equals(timePeriod))
                 period = TimePeriod.all ;
            else if("1".equals(timePeriod))
                 period = TimePeriod.mounth ;
            else if("2".equals(timePeriod))
                 period = TimePeriod.week ;
            else
                 period = TimePeriod.day ;
   
   
   if(IsMyLeaderCatch == false){
    IsMyLeaderCatch=true;
    // Reset to none at the start of each accepted request.
    MyleaderResults=starter.LeaderResults.none;
    String PeriodTime = "0";
    switch (period) {
             case day:
              PeriodTime = "1";
              break;
             case week:
              PeriodTime = "2";
              break;
             case mounth:
              PeriodTime = "3";
              break;
             case all:
              PeriodTime = "0";
              break;
            }

      starter.setMyOnLeaderChangeListener(new starter.OnMyLeaderChangeListener() {
       @Override
     public void OnMyLeaderChange(starter.LeaderResults OnLeaderChange) {
      String s =  EventName+"_onMyLeaderboardGet";
      if(OnLeaderChange != starter.LeaderResults.Loading)
          IsMyLeaderCatch = false ;
      ba.raiseEvent2(this, true, s.toLowerCase(), true, OnLeaderChange.toString());
     }});

    // The mapped SDK code is passed as is, for example input "1" gives "3".
    starter.GetMyLeaderBoard(PeriodTime,DataName);
   }
  }
  

  /**
   * Static read of the SDK's stored own-leaderboard text.
   */
  public static String MyLeaderResult(){
   return starter.GetMyLeaderResult();
  }
  

  public boolean CheckLogin(){
     return starter.IsLogined();
  }
  
  /**
   * Busy flag and last result for pulling saved data from the server. They are separate from
   * SyncNow's, so both requests can be in flight at once.
   */
  starter.SyncResults syncGetResult = starter.SyncResults.none;
  boolean IsSyncGetData=false;
  public void SyncDataFromServer(final BA ba,final String EventName) {
   // The event name is built before the busy check and captured by the listener below.
   String s = EventName+"_onSyncDataFromServer";
   if(!IsSyncGetData){
    IsSyncGetData=true;
    starter.setSyncGetChangeListener(new starter.OnSyncGetListener() {
     @Override
     public void OnSyncGetChange(starter.SyncResults OnSyncGetChange) {
      syncGetResult=OnSyncGetChange;
      if(syncGetResult != starter.SyncResults.Loading)
          IsSyncGetData = false ;
      ba.raiseEvent2(this, true, s.toLowerCase(), true, syncGetResult.toString());
    }});
    starter.UpdateDataFromServer();
   }
  };
  
  /**
   * Date request state. curDate holds the last date read from the SDK and starts as an empty
   * string.
   */
  starter.GetDateResults getDateResults = starter.GetDateResults.none;
  boolean IsGetDate = false ;
  public String curDate="";
    public void GetDate(final BA ba,final String EventName) {
        String s = EventName+"_onGetDate";
        if(!IsGetDate){
         IsGetDate=true;
         starter.setGetDateChangeListener(new starter.OnGetDateListener() {
            @Override
            public void OnGetDateChange(starter.GetDateResults OnGetDateChange) {
                getDateResults=OnGetDateChange;
                // The date is read only once the result is final. A Loading event therefore
                // carries the previous date, or an empty string before the first success.
                if(getDateResults != starter.GetDateResults.Loading){
                    IsGetDate = false ;
                    curDate = starter.GetCurDate();
                }
                // This event passes two parameters, the result text and the date string, so the
                // B4A sub has to accept both.
                ba.raiseEvent2(this, true, s.toLowerCase(), true, getDateResults.toString(),curDate);
        }});
        starter.GetDate();
       }
    }
  /**
   * Time request state, with the same rule as the date: curTime changes only on a non-Loading
   * result and is sent as the event's second parameter.
   */
  starter.GetTimeResults getTimeResults = starter.GetTimeResults.none;
  boolean IsGetTime = false;
  public String curTime="";
    public void GetTime(final BA ba,final String EventName) {
        String s = EventName+"_onGetTime";
        if(!IsGetTime){
         IsGetTime=true;
         starter.setGetTimeChangeListener(new starter.OnGetTimeListener() {
            @Override
            public void OnGetTimeChange(starter.GetTimeResults OnGetTimeChange) {
                getTimeResults=OnGetTimeChange;
                if(getTimeResults != starter.GetTimeResults.Loading){
                    IsGetTime = false;
                    curTime = starter.GetCurTime();
                }
                ba.raiseEvent2(this, true, s.toLowerCase(), true, getTimeResults.toString(),curTime);
        }});

        starter.GetTime();
       }
    }


    

    /**
     * Last password-change result and the busy flag that guards ChangePassword.
     */
    starter.ChangePassResults changePassResult = starter.ChangePassResults.none;
boolean IsChangePass=false;
    /**
     * Checks the input locally before calling the SDK. A blank old or new password gives
     * passIncorrect, and a new password that differs from its confirmation after trimming gives
     * NotEqual. Each early exit clears the busy flag and raises the event at once, in the caller's
     * thread, with this wrapper as sender.
     */
    public void ChangePassword(final BA ba,final String EventName,String oldPass,String newPass,String newPassConfrimed) {
        String s = EventName+"_onChangePassword";
        if(!IsChangePass){
         IsChangePass=true;
         if(oldPass.trim().isEmpty())
         {
             changePassResult = starter.ChangePassResults.passIncorrect;
             IsChangePass = false ;
            ba.raiseEvent2(this, true, s.toLowerCase(), true, changePassResult.toString());
             return;
         }
         else if(newPass.trim().isEmpty())
         {
             changePassResult = starter.ChangePassResults.passIncorrect;
             IsChangePass = false ;
             ba.raiseEvent2(this, true, s.toLowerCase(), true, changePassResult.toString());
             return;
         }
         else if(!newPass.trim().equals(newPassConfrimed.trim()))
         {
            changePassResult = starter.ChangePassResults.NotEqual;
             IsChangePass = false ;
            ba.raiseEvent2(this, true, s.toLowerCase(), true, changePassResult.toString());
            return;
         }
         starter.setChangePassChangeListener(new starter.OnChangePassListener() {
            @Override
            public void OnChangePassChange(starter.ChangePassResults OnChangePassChange) {
                changePassResult=OnChangePassChange;
                if(changePassResult != starter.ChangePassResults.Loading)
                  IsChangePass=false;
                ba.raiseEvent2(this, true, s.toLowerCase(), true, changePassResult.toString());
        }});
         
        starter.ChangePassword(oldPass,newPass);
       }
    }

/**
 * League list state. The JSON string reads "-1" from each call until a final callback copies
 * starter.GetLeagueDataResult into it.
 */
starter.GetLeagueResults getLeagueResultResult = starter.GetLeagueResults.NotInitialized;
boolean IsGetLeagues=false;
public String LeaguesResultJsonString="";
    public void GetLeague(final BA ba,final String EventName,String lType) {
        // This is reset before the busy check, so a call that is ignored because a request is in
        // flight still clears the previous JSON to "-1".
        LeaguesResultJsonString="-1";
        String s = EventName+"_onGetLeague";
        if(!IsGetLeagues){
         IsGetLeagues=true;
         starter.setGetLeagueChangeListener(new starter.OnGetLeagueListener() {
            @Override
            public void OnGetLeagueChange(starter.GetLeagueResults OnGetLeagueChange) {
                getLeagueResultResult=OnGetLeagueChange;
                if(getLeagueResultResult != starter.GetLeagueResults.Loading){
                 IsGetLeagues=false;
                 LeaguesResultJsonString = starter.GetLeagueDataResult;
                }
                // The event passes the result text and the JSON string. During Loading the string
                // is still "-1".
                ba.raiseEvent2(this, true, s.toLowerCase(), true, getLeagueResultResult.toString(),LeaguesResultJsonString);
        }});
      
        starter.GetLeaguesData(lType);
       }
    }
    
/**
 * Join-league state. It follows the same pattern: "-1" until the final callback copies
 * starter.GetJoinLeagueDataResult.
 */
starter.GetJoinLeagueResults GetJoinLeagueResultResult = starter.GetJoinLeagueResults.NotInitialized;
boolean IsGetJoinLeagues=false;
public String JoinLeaguesResultJsonString="";
    public void JoinLeagues(final BA ba,final String EventName,String LeagueId) {
        JoinLeaguesResultJsonString="-1";
        String s = EventName+"_onJoinLeagues";
        if(!IsGetJoinLeagues){
         IsGetJoinLeagues=true;
         starter.setGetJoinLeagueChangeListener(new starter.OnGetJoinLeagueListener() {
            @Override
            public void OnGetJoinLeagueChange(starter.GetJoinLeagueResults OnGetJoinLeagueChange) {
                GetJoinLeagueResultResult=OnGetJoinLeagueChange;
                
                if(GetJoinLeagueResultResult != starter.GetJoinLeagueResults.Loading){
                 IsGetJoinLeagues=false;
                 JoinLeaguesResultJsonString = starter.GetJoinLeagueDataResult;
                }

                
                ba.raiseEvent2(this, true, s.toLowerCase(), true, GetJoinLeagueResultResult.toString(),JoinLeaguesResultJsonString);
        }});
        starter.GetJoinLeaguesData(LeagueId);
       }
    }
    
/**
 * Saved league data state. LeagueDatasResultJsonString is reset to "-1" on every call and filled
 * from starter.LeagueSavedDataResult on the final callback.
 */
starter.GetLeagueSavedDataResults getSavedLeagueDataResult = starter.GetLeagueSavedDataResults.NotInitialized;
boolean IsGetSavedLeagueDatas=false;
public String LeagueDatasResultJsonString="";
    public void GetLeagueDatas(final BA ba,final String EventName,String LeagueId,String MyCount) {
        LeagueDatasResultJsonString="-1";
        String s = EventName+"_onGetLeagueDatas";
        if(!IsGetSavedLeagueDatas){
         IsGetSavedLeagueDatas=true;
         starter.setGetLeagueSavedDataChangeListener(new starter.OnGetLeagueSavedDataListener() {
            @Override
            public void OnGetLeagueSavedDataChange(starter.GetLeagueSavedDataResults OnGetLeagueSavedDataChange) {
             getSavedLeagueDataResult = OnGetLeagueSavedDataChange ;
                if(getSavedLeagueDataResult != starter.GetLeagueSavedDataResults.Loading){
                 IsGetSavedLeagueDatas=false;
                 LeagueDatasResultJsonString = starter.LeagueSavedDataResult;
                }
               ba.raiseEvent2(this, true, s.toLowerCase(), true, getSavedLeagueDataResult.toString(),LeagueDatasResultJsonString);
        }});
        // LeagueId and MyCount are passed through unchanged.
        starter.GetLeagueSavedData(LeagueId,MyCount);
       }
    }
    
    
    
/**
 * Busy flag and last result for writing one league value.
 */
starter.SyncLeagueResults syncResultLeague = starter.SyncLeagueResults.NotInitialized;
 boolean IsSyncDataLeague=false;
    public void SetDataLeague(final BA ba,final String EventName,String DataName,String DataValue,String LeagueId) {
        String s = EventName+"_onSetDataLeague";
        if(!IsSyncDataLeague){
         IsSyncDataLeague=true;
         
         starter.setSyncLeagueChangeListener(new starter.OnSyncLeagueListener() {
            @Override
            public void OnSyncLeagueChange(starter.SyncLeagueResults OnSyncLeagueChange) {
                syncResultLeague=OnSyncLeagueChange;
                 if(syncResultLeague != starter.SyncLeagueResults.Loading)
                     IsSyncDataLeague=false;
                 ba.raiseEvent2(this, true, s.toLowerCase(), true, syncResultLeague.toString());
        }});
      
        // The last argument is always true here, so B4A callers cannot choose another value.
        starter.SetDataLeague(DataName,DataValue,LeagueId,true);
       }
    }
    
    /**
     * Synchronous read of a stored league value straight from the SDK. It uses no busy flag and
     * raises no event.
     */
    public String GetDataLeague(String DataName,String LeagueId) {
        return starter.GetDataLeague(DataName,LeagueId);
    }
    
  /**
   * League leaderboard state. It is separate from the global leaderboard flags, and the JSON stays
   * "-1" until the final callback reads starter.GetLeaderLeagueResult().
   */
  public String LeaderLeagueJsonText="";
  boolean IsLeaderLeagueCatch=false;
  starter.LeaderResults leaderLeagueResults = starter.LeaderResults.NotInitialized;
  
  public void GetLeagueLeaderBoard(final BA ba,final String EventName,String leagueId,String myCount) {
   LeaderLeagueJsonText="-1";
        String s = EventName+"_onGetLeagueLeaderBoard";
        if(!IsLeaderLeagueCatch){
         IsLeaderLeagueCatch=true;
         starter.setLeaderLeagueChangeListener(new starter.OnLeaderLeagueListener() {
            @Override
            public void OnLeaderLeagueChange(starter.LeaderResults OnLeaderLeagueChange) {
             leaderLeagueResults = OnLeaderLeagueChange ;
                if(leaderLeagueResults != starter.LeaderResults.Loading){
                 IsLeaderLeagueCatch=false;
                 LeaderLeagueJsonText = starter.GetLeaderLeagueResult();
                }
               ba.raiseEvent2(this, true, s.toLowerCase(), true, leaderLeagueResults.toString(),LeaderLeagueJsonText);
        }});
        starter.GetLeaderLeagueBoard(leagueId,myCount);
  }
}
  
  /**
   * Reward list state for GetMyRewards. The JSON stays "-1" until a final callback copies
   * starter.GetRewardResult().
   */
  public String RewardJsonText="";
  boolean IsRewardCatch=false;
 starter.RewardResults rewardResults = starter.RewardResults.NotInitialized;
 
 public void GetMyRewards(final BA ba,final String EventName,final String leagueId){
  RewardJsonText="-1";
        String s = EventName+"_onGetMyRewards";
        if(!IsRewardCatch){
         IsRewardCatch = true;
         starter.setRewardChangeListener(new starter.OnRewardListener() {
            @Override
            public void OnRewardChange(starter.RewardResults OnRewardChange) {
             rewardResults = OnRewardChange ;
                if(rewardResults != starter.RewardResults.Loading){
                 IsRewardCatch=false;
                 RewardJsonText = starter.GetRewardResult() ;
                }
               ba.raiseEvent2(this, true, s.toLowerCase(), true, rewardResults.toString(),RewardJsonText );
        }});
        starter.GetReward(leagueId);
  }
 }
 
 /**
  * Last result of claiming a reward. Its busy flag below is separate from the one for
  * GetMyRewards.
  */
 starter.SetRewardResults setRewardResults = starter.SetRewardResults.NotInitialized;
 
 boolean IsSetRewardCatch = false ;
 /**
  * Sends rewardId, leagueId and myCount to the SDK. The event carries only the result text.
  */
 public void SetReward(final BA ba,final String EventName,final String rewardId,final String leagueId,final String myCount){
  String s = EventName+"_onSetReward";
        if(!IsSetRewardCatch){
         IsSetRewardCatch = true;
         starter.setSetRewardChangeListener(new starter.OnSetRewardListener() {
            @Override
            public void OnSetRewardChange(starter.SetRewardResults OnSetRewardChange) {
             setRewardResults = OnSetRewardChange ;
             if(setRewardResults != starter.SetRewardResults.Loading)
                 IsSetRewardCatch = false;
             ba.raiseEvent2(this, true, s.toLowerCase(), true, setRewardResults.toString());
        }});
         starter.SetReward(rewardId,leagueId,myCount);
        }
 }
    

 
/**
 * Busy flag and last result for a full sync. The event name ends in _onSyncEnd, which
 * distinguishes it from SyncDataFromServer.
 */
starter.SyncResults syncResults = starter.SyncResults.NotInitialized;
 boolean IsSyncCatch=false;
    public void SyncNow(final BA ba,final String EventName) {
        String s = EventName+"_onSyncEnd";
        if(!IsSyncCatch){
         IsSyncCatch=true;
         
         starter.setOnSyncChangeListener(new starter.OnSyncChangeListener() {
            @Override
            public void OnSyncChange(starter.SyncResults OnSyncChange) {
                syncResults=OnSyncChange;
                
                if(syncResults != starter.SyncResults.Loading)
                    IsSyncCatch=false;
                
                ba.raiseEvent2(this, true, s.toLowerCase(), true, syncResults.toString());
        }});
      
      starter.SyncNow();
       }
    }

    /**
     * The following getters forward straight to starter and hold no state of their own.
     */
    public String GetNickName() {
     return starter.GetNickName();
    }

    public String GetPhoneNo() {
        return starter.GetPhoneNo();
    }
    
 public String GetUserName() {
        return starter.GetUserName();
    }
 
 /**
  * The user id comes from starter.GetPLayerId.
  */
 public String GetUserId() {
        return starter.GetPLayerId();
    }

    public void CheckMultiUser() {
        starter.CheckMultiUser();
    }

    /**
     * Passes the exception and the B4A context to the SDK.
     */
    public static void Crash(BA ba,Exception ex) {
        starter.Crash(ex,ba.context);
    }

    public static boolean CheckFileAcessPermision() {
        return starter.CheckFileAccessPermission();
    }

    public static void ShowFileGrantPermission() {
        starter.ShowFileAccessPermission();
    }

    public static boolean IsInternetAvilable(BA ba) {
        return starter.isInternetAvailable(ba.context);
    }

    public static boolean IsAppInstalled(BA ba, String PackageName) {
        return starter.isAppInstalled(ba.context, PackageName);
    }

    /**
     * isSync chooses between SyncType.Sync and SyncType.Local.
     */
    public static void SetData(String DataName, String Value, boolean isSync) {
        if (isSync)
            starter.SetData(DataName, Value, starter.SyncType.Sync);
        else
            starter.SetData(DataName, Value, starter.SyncType.Local);
    }
    
    /**
     * Reads a value through starter.GetData by name.
     */
    public static String GetData(String DataName)
    {
        return starter.GetData(DataName);
    }


 
    /**
     * Both RegisterUser overloads share this public busy flag, so one form of registration in
     * flight blocks the other. Because the flag is public, B4A code can read or reset it.
     */
    public boolean IsRegisterBeg = false;
    /**
     * Copied from register.RsgisterResult only on a non-Loading result; it starts as "-1".
     */
    public String RsgisterResult = "-1";
    register.RegisterResult registerResult = register.RegisterResult.none;
    public void RegisterUser(final BA ba,final String EventName,String PhoneNo) {
        String s = EventName+"_onRegisterChange";
        if(IsRegisterBeg == false){
         IsRegisterBeg =true;
         register.setOnRegisterChangeListener(new register.OnRegisterChangeListener() {
            @Override
            public void OnRegisterChange(register.RegisterResult OnRegisterChange) {
             registerResult = OnRegisterChange ;
                if(registerResult != register.RegisterResult.Loading){
                 IsRegisterBeg=false;
                 RsgisterResult = register.RsgisterResult;
                }
                ba.raiseEvent2(this, true, s.toLowerCase(), true, registerResult.toString());
        }});
        register.RegisterUser(PhoneNo);
       }
        
    }
    /**
     * Registration with username, password and answer. It shares the flag, listener field and
     * event name of the phone overload.
     */
    public void RegisterUser(final BA ba,final String EventName,String UserName,String Pass,String Answer) {
        String s = EventName+"_onRegisterChange";
        if(IsRegisterBeg == false){
         IsRegisterBeg =true;
         
         register.setOnRegisterChangeListener(new register.OnRegisterChangeListener() {
             @Override
             public void OnRegisterChange(register.RegisterResult OnRegisterChange) {
                registerResult = OnRegisterChange ;
                if(registerResult != register.RegisterResult.Loading){
                 IsRegisterBeg=false;
                 RsgisterResult = register.RsgisterResult;
                }
             
                ba.raiseEvent2(this, true, s.toLowerCase(), true, registerResult.toString());
             }});
        register.RegisterUser(UserName,Pass,Answer);
       }
    }

/**
 * LogOut state. LogOutResultv is copied from register.LogOutResultv once the result is final.
 */
public boolean IsLogOutBeg=false;
public String LogOutResultv="-1";
register.LogOutResult logOutResult = register.LogOutResult.none;

    public void LogOut(final BA ba,final String EventName) {
        String s = EventName+"_onLogOutChange";
        if(!IsLogOutBeg){
          IsLogOutBeg = true;
          register.setOnLogOutChangeListener(new register.OnLogOutChangeListener() {
            @Override
            public void OnLogOutChange(register.LogOutResult OnLogOutChange) {
             logOutResult = OnLogOutChange ;
             if(logOutResult != register.LogOutResult.Loading){
              IsLogOutBeg=false;
              LogOutResultv = register.LogOutResultv;
             }
             ba.raiseEvent2(this, true, s.toLowerCase(), true, logOutResult.toString());
        }});
        register.LogOut();
       }
    }
    
    /**
     * Both LoginUser overloads share this flag and event name, so a phone login in flight blocks a
     * password login.
     */
    public boolean IsLoginBeg = false;
    public String LoginResult = "-1";
    login.LoginResults loginResult = login.LoginResults.none;
    public void LoginUser(final BA ba,final String EventName,String phoneno) {
        String s = EventName+"_onLoginChange";
        if(!IsLoginBeg){
         IsLoginBeg=true;
         login.setLoginChangeListener(new login.OnLoginListener() {
            @Override
            public void OnLoginChange(login.LoginResults OnLoginChange) {
             loginResult = OnLoginChange ;
                if(loginResult != login.LoginResults.Loading){
                 IsLoginBeg=false;
                 LoginResult = login.LoginResult;
                }
               ba.raiseEvent2(this, true, s.toLowerCase(), true, loginResult.toString());
        }});
        login.LoginUser(phoneno);
       }
    }
   
    
    /**
     * The same flow as the phone login, but the request goes to login.LoginUserWithPass.
     */
    public void LoginUser(final BA ba,final String EventName,String username,String pass) {
        String s = EventName+"_onLoginChange";
        if(!IsLoginBeg){
         IsLoginBeg=true;
         login.setLoginChangeListener(new login.OnLoginListener() {
            @Override
            public void OnLoginChange(login.LoginResults OnLoginChange) {
             loginResult = OnLoginChange ;
                if(loginResult != login.LoginResults.Loading){
                 IsLoginBeg=false;
                 LoginResult = login.LoginResult;
                }
                ba.raiseEvent2(this, true, s.toLowerCase(), true, loginResult.toString());
        }});
        login.LoginUserWithPass(username,pass);
       }
    }

    /**
     * Nickname change state. The result string is copied from edituserInfo when the result is
     * final.
     */
    public boolean IsChangeNickNameBeg = false;
    public String ChangeNickNameResult = "-1";
    edituserInfo.ChangeNickNameResults changeNickNameResult = edituserInfo.ChangeNickNameResults.none;
    public void ChangeNickName(final BA ba,final String EventName,String newNickNames) {
        String s = EventName+"_onChangeNickNameChange";
        if(!IsChangeNickNameBeg){
         IsChangeNickNameBeg=true;
         edituserInfo.setChangeNickNameChangeListener(new edituserInfo.OnChangeNickNameListener() {
            @Override
            public void OnChangeNickNameChange(edituserInfo.ChangeNickNameResults OnChangeNickNameChange) {
             changeNickNameResult = OnChangeNickNameChange ;
                if(changeNickNameResult != edituserInfo.ChangeNickNameResults.Loading){
                 IsChangeNickNameBeg=false;
                 ChangeNickNameResult = edituserInfo.ChangeNickNameResult;
                }
                ba.raiseEvent2(this, true, s.toLowerCase(), true, changeNickNameResult.toString());
        }});
    edituserInfo.ChangeNickName(newNickNames);
       }
    }
    
 /**
  * Username change state, with the same pattern as the nickname change.
  */
 public boolean IsChangeUsernameBeg = false;
    public String ChangeUsernameResult = "-1";
    edituserInfo.ChangeUsernameResults changeUsernameResult = edituserInfo.ChangeUsernameResults.none;
    public void ChangeUsername(final BA ba,final String EventName,String newUsernames) {
        String s = EventName+"_onChangeUsernameChange";
        if(!IsChangeUsernameBeg){
      IsChangeUsernameBeg=true;
      edituserInfo.setChangeUsernameChangeListener(new edituserInfo.OnChangeUsernameListener() {
      @Override
      public void OnChangeUsernameChange(edituserInfo.ChangeUsernameResults OnChangeUsernameChange) {
      changeUsernameResult = OnChangeUsernameChange ;
                if(changeUsernameResult != edituserInfo.ChangeUsernameResults.Loading){
                 IsChangeUsernameBeg=false;
                 ChangeUsernameResult = edituserInfo.ChangeUsernameResult;
                }
       ba.raiseEvent2(this, true, s.toLowerCase(), true, changeUsernameResult.toString());
        }});
    edituserInfo.ChangeUsername(newUsernames);
       }
    }
    
    /**
     * Phone number change state. The event name ends in _onSetPhoneNoChange.
     */
    public boolean IsSetPhoneNoBeg = false;
    public String SetPhoneNoResult = "-1";
    edituserInfo.SetPhoneNoResults setPhoneNoResult = edituserInfo.SetPhoneNoResults.none;
    public void SetPhoneNo(final BA ba,final String EventName,String phoneno) {
        String s = EventName+"_onSetPhoneNoChange";
        if(!IsSetPhoneNoBeg){
         IsSetPhoneNoBeg=true;
         edituserInfo.setSetPhoneNoChangeListener(new edituserInfo.OnSetPhoneNoListener() {
            @Override
            public void OnSetPhoneNoChange(edituserInfo.SetPhoneNoResults OnSetPhoneNoChange) {
             setPhoneNoResult = OnSetPhoneNoChange ;
                if(setPhoneNoResult != edituserInfo.SetPhoneNoResults.Loading){
                 IsSetPhoneNoBeg=false;
                 SetPhoneNoResult = edituserInfo.SetPhoneNoResult;
                }
                ba.raiseEvent2(this, true, s.toLowerCase(), true, setPhoneNoResult.toString());
        }});
    edituserInfo.SetPhoneNo(phoneno);
       }
    }
 
 /**
  * The listener is registered on edituserInfo, but its result type is starter.CodeTaiedResults.
  */
 public boolean IsGetCodeTaiedSetPhoneNoBeg = false;
 public String GetCodeTaiedSetPhoneNoResult = "-1";
 starter.CodeTaiedResults getCodeTaiedSetPhoneNoResult = starter.CodeTaiedResults.none;
    public void SetPhoneNoCheckCodeTaied(final BA ba,final String EventName,String CodeTaied) {
        String s = EventName+"_onGetCodeTaiedSetPhoneNoChange";
        if(!IsGetCodeTaiedSetPhoneNoBeg){
         IsGetCodeTaiedSetPhoneNoBeg=true;
         edituserInfo.setGetCodeTaiedSetPhoneNoChangeListener(new edituserInfo.OnGetCodeTaiedSetPhoneNoListener() {
            @Override
            public void OnGetCodeTaiedSetPhoneNoChange(starter.CodeTaiedResults OnGetCodeTaiedSetPhoneNoChange) {
             getCodeTaiedSetPhoneNoResult = OnGetCodeTaiedSetPhoneNoChange ;
                if(getCodeTaiedSetPhoneNoResult != starter.CodeTaiedResults.Loading){
                 IsGetCodeTaiedSetPhoneNoBeg=false;
                 GetCodeTaiedSetPhoneNoResult = edituserInfo.GetCodeTaiedSetPhoneNoResult;
                }
                ba.raiseEvent2(this, true, s.toLowerCase(), true, getCodeTaiedSetPhoneNoResult.toString());
        }});
    edituserInfo.SetPhoneNoCheckCodeTaied(CodeTaied);
       }
    }
    
 
    /**
     * First forgot-password step, which sends a username and an answer. Its flag is separate from
     * SetPass and GetPassWithPhone.
     */
    public boolean IsForgetPassAuthBeg=false;
    public String forgetPassAuthResult="-1";
    ForgetPass.ForgetPassResult forgetPassAuthResultv = ForgetPass.ForgetPassResult.none;
    public void ForgetPassAuth(final BA ba,final String EventName,String username,String answer) {
        String s = EventName+"_onForgetPassAuth";
        if(!IsForgetPassAuthBeg){
         IsForgetPassAuthBeg = true;
         ForgetPass.setOnForgetPassAuthListener(new ForgetPass.OnForgetPassAuthListener() {
            @Override
            public void OnForgetPassAuth(ForgetPass.ForgetPassResult OnForgetPassAuth) {
            forgetPassAuthResultv = OnForgetPassAuth ;
                if(forgetPassAuthResultv != ForgetPass.ForgetPassResult.Loading){
                 IsForgetPassAuthBeg=false;
                 forgetPassAuthResult = ForgetPass.forgetPassAuthResult;
                }
                ba.raiseEvent2(this, true, s.toLowerCase(), true, forgetPassAuthResultv.toString());
        }});
    ForgetPass.ForgetPassAuth(username,answer);
       }
    }
    
    /**
     * Sets a new password through ForgetPass. The result string is copied once the result is
     * final.
     */
    public boolean IsSetPassBeg=false;
    public String setPassResult="-1";
    ForgetPass.SetPassResult setPassResultv = ForgetPass.SetPassResult.none;
    public void SetPass(final BA ba,final String EventName,String pass) {
        String s = EventName+"_onSetPassChange";
        if(!IsSetPassBeg){
         IsSetPassBeg = true;
         ForgetPass.setOnSetPassListener(new ForgetPass.OnSetPassListener() {
            @Override
            public void OnSetPass(ForgetPass.SetPassResult OnSetPass) {
            setPassResultv = OnSetPass ;
                if(setPassResultv != ForgetPass.SetPassResult.Loading){
                 IsSetPassBeg=false;
                 setPassResult = ForgetPass.setPassResult;
                }
                ba.raiseEvent2(this, true, s.toLowerCase(), true, setPassResultv.toString());
        }});
    ForgetPass.SetPass(pass);
       }
    }
    
    /**
     * Phone-based password recovery, with its own busy flag and event name.
     */
    public boolean IsGetPassWithPhoneBeg=false;
    public String getPassWithPhoneResult="-1";
    ForgetPass.GetPassWithPhoneResult GetPassWithPhoneResultv = ForgetPass.GetPassWithPhoneResult.none;
    public void GetPassWithPhone(final BA ba,final String EventName,String phoneno) {
        String s = EventName+"_onGetPassWithPhoneChange";
        if(!IsGetPassWithPhoneBeg){
         IsGetPassWithPhoneBeg = true;
         ForgetPass.setOnGetPassWithPhoneListener(new ForgetPass.OnGetPassWithPhoneListener() {
            @Override
            public void OnGetPassWithPhone(ForgetPass.GetPassWithPhoneResult OnGetPassWithPhone) {
            GetPassWithPhoneResultv = OnGetPassWithPhone ;
                if(GetPassWithPhoneResultv != ForgetPass.GetPassWithPhoneResult.Loading){
                 IsGetPassWithPhoneBeg=false;
                 getPassWithPhoneResult = ForgetPass.getPassWithPhoneResult;
                }
                ba.raiseEvent2(this, true, s.toLowerCase(), true, GetPassWithPhoneResultv.toString());
        }});
    ForgetPass.GetPassWithPhone(phoneno);
       }
    }


    /**
     * The image and permission helpers below forward to starter; none of them passes the BA
     * argument on.
     */
    public void CaptureImage(BA ba) {
        starter.CaptureImage();
    }

    public void ChooseImage(BA ba) {
        starter.ChooseImage();
    }
    
    public boolean isReadStoragePermissionGranted(BA ba){
        return starter.isReadStoragePermissionGranted();
    }
    
    public boolean isWriteStoragePermissionGranted(BA ba){
        return starter.isWriteStoragePermissionGranted();
    }
    
    public boolean isCameraPermissionGranted(BA ba){
        return starter.isCameraPermissionGranted();
    }

    public boolean isPhoneStatePermissionGranted(BA ba){
        return starter.isPhoneStatePermissionGranted();
    }

    public boolean isLocationPermissionGranted(BA ba){
        return starter.isLocationPermissionGranted();
    }



    /**
     * The permission requests start the SDK's request and return at once. No event is raised here.
     */
    public void RequestReadStoragePermission(BA ba){
        starter.RequestReadStoragePermission();
    }
    public void RequestWriteStoragePermission(BA ba){
        starter.RequestWriteStoragePermission();
    }
    public void RequestCameraPermission(BA ba){
        starter.RequestCameraPermission();
    }
    public void RequestPhoneStatePermission(BA ba){
        starter.RequestPhoneStatePermission();
    }
    public void RequestLocationPermission(BA ba){
        starter.RequestLocationPermission();
    }





//-----------------------------------------------Code Moaref-----------------------------
    public boolean IsCodeMoarefBeg=false;
    /**
     * Copied from CodeMoaref.CodeMoarefResult on a final callback; it starts as "-1".
     */
    public String CodeMoarefResult="-1";
    CodeMoaref.CodeMoarefResultVals codeMoarefResult = CodeMoaref.CodeMoarefResultVals.none;
    /**
     * Submits a referral code. The event name ends in _onCodeMoarefChange and carries only the
     * result text.
     */
    public void SetCodeMoaref(final BA ba,final String EventName,String CodeMOaref) {
        String s = EventName+"_onCodeMoarefChange";
        if(!IsCodeMoarefBeg){
         IsCodeMoarefBeg = true;
         CodeMoaref.setOnCodeMoarefChangeListener(new CodeMoaref.OnCodeMoarefChangeListener() {
            @Override
            public void OnCodeMoarefChange(CodeMoaref.CodeMoarefResultVals OnCodeMoarefChange) {
            codeMoarefResult = OnCodeMoarefChange ;
                if(codeMoarefResult != CodeMoaref.CodeMoarefResultVals.Loading){
                 IsCodeMoarefBeg=false;
                 CodeMoarefResult = CodeMoaref.CodeMoarefResult;
                }
                ba.raiseEvent2(this, true, s.toLowerCase(), true, codeMoarefResult.toString());
        }});
    CodeMoaref.SetCodeMoaref(CodeMOaref);
       }
    }

    /**
     * Referral count state. The count itself is read afterwards through GetMoreafiCountVal.
     */
    public boolean IsMoarefiCountBeg=false;
    public String moarefiCountResult="-1";
    CodeMoaref.MoarefiCountResult CountMoarefiResultv = CodeMoaref.MoarefiCountResult.none;
    public void GetMoarefiCount(final BA ba,final String EventName) {
        String s = EventName+"_onGetMoarefiCountChange";
        if(!IsMoarefiCountBeg){
         IsMoarefiCountBeg = true;
         CodeMoaref.setOnMoarefiCountChangeListener(new CodeMoaref.OnMoarefiCountChangeListener() {
            @Override
            public void OnMoarefiCountChange(CodeMoaref.MoarefiCountResult OnMoarefiCountChange) {
            CountMoarefiResultv = OnMoarefiCountChange ;
                if(CountMoarefiResultv != CodeMoaref.MoarefiCountResult.Loading){
                 IsMoarefiCountBeg=false;
                 moarefiCountResult = CodeMoaref.moarefiCountResult;
                }
                ba.raiseEvent2(this, true, s.toLowerCase(), true, CountMoarefiResultv.toString());
        }});
    CodeMoaref.GetMoarefiCount();
       }
    }
    /**
     * Synchronous read of the count held by CodeMoaref.
     */
    public int GetMoreafiCountVal(){
        return CodeMoaref.GetMoreafiCountVal();
    }


    /**
     * Total referral count state. Its busy flag and listener are separate from GetMoarefiCount's,
     * so both can be in flight.
     */
    public boolean IsMoarefiCountAllBeg=false;
    public String moarefiCountAllResult="-1";
    CodeMoaref.MoarefiCountResult CountAllMoarefiResultv = CodeMoaref.MoarefiCountResult.none;
    public void GetMoarefiCountAll(final BA ba,final String EventName) {
        String s = EventName+"_onGetMoarefiCountAllChange";
        if(!IsMoarefiCountAllBeg){
         IsMoarefiCountAllBeg = true;
         CodeMoaref.setOnMoarefiCountAllChangeListener(new CodeMoaref.OnMoarefiCountAllChangeListener() {
            @Override
            public void OnMoarefiCountAllChange(CodeMoaref.MoarefiCountResult OnMoarefiCountAllChange) {
            CountAllMoarefiResultv = OnMoarefiCountAllChange ;
                if(CountAllMoarefiResultv != CodeMoaref.MoarefiCountResult.Loading){
                 IsMoarefiCountAllBeg=false;
                 moarefiCountAllResult = CodeMoaref.moarefiCountAllResult;
                }
                ba.raiseEvent2(this, true, s.toLowerCase(), true, CountAllMoarefiResultv.toString());
        }});
                CodeMoaref.GetMoarefiCountAll();
       }
    }
    /**
     * Synchronous read of the total count held by CodeMoaref.
     */
    public int GetMoreafiCountValAll(){
        return CodeMoaref.GetMoreafiCountValAll();
    }


    /**
     * Referral reward state. It reuses the MoarefiCountResult enum type for its result.
     */
    public boolean IsMoarefiSetRewardBeg=false;
    public String moarefiSetRewardResult="-1";
    CodeMoaref.MoarefiCountResult SetRewardMoarefiResultv = CodeMoaref.MoarefiCountResult.none;
    /**
     * Starts the referral reward request. The event name ends in _onGetMoarefiSetRewardChange.
     */
    public void GetMoarefiSetReward(final BA ba,final String EventName) {
        String s = EventName+"_onGetMoarefiSetRewardChange";
        if(!IsMoarefiSetRewardBeg){
         IsMoarefiSetRewardBeg=true;
         CodeMoaref.setOnMoarefiSetRewardChangeListener(new CodeMoaref.OnMoarefiSetRewardChangeListener() {
            @Override
            public void OnMoarefiSetRewardChange(CodeMoaref.MoarefiCountResult OnMoarefiSetRewardChange) {
            SetRewardMoarefiResultv = OnMoarefiSetRewardChange ;
                if(SetRewardMoarefiResultv != CodeMoaref.MoarefiCountResult.Loading){
                 IsMoarefiSetRewardBeg=false;
                 moarefiSetRewardResult = CodeMoaref.moarefiSetRewardResult;
                }
                ba.raiseEvent2(this, true, s.toLowerCase(), true, SetRewardMoarefiResultv.toString());
        }});
                CodeMoaref.GetMoarefiSetReward();
       }
    }
    /**
     * Synchronous read of the reward count held by CodeMoaref.
     */
    public int GetMoreafiSetRewardCount(){
        return CodeMoaref.GetMoreafiSetRewardCount();
    }





    
}
