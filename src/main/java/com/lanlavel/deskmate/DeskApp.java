/*
 * Keeps process-wide state in one Application object reached through getInstance: registration
 * flag, current user, cached activity, the user's school list, change flags and the server
 * address. Most values live in memory and are backed by SharedPreferences; getters use -1 or null
 * as "not loaded yet" and read preferences once, while setters write through and then update the
 * cache. getUrlIp resolves the server host once and caches the result as "address:port". onCreate
 * sets the instance, installs the crash handler, reads the version code and preloads the user.
 */
package com.lanlavel.deskmate;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanlavel.common.MyStringUtil;
import com.lanlavel.common.SharedPreferencesUtils;
import com.lanlavel.models.DeskActivitysInfo;
import com.lanlavel.models.DeskMembersInfo;
import com.lanlavel.models.DeskMyschoolsInfo;
import com.lanlavel.tools.CrashHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class DeskApp extends Application {
    /**
     * Assigned in onCreate; null before that.
     */
    private static DeskApp instance;

    /**
     * -1 means not yet read from preferences.
     */
    private int isregister = -1;
    /**
     * Stays 11 unless onCreate can read the package's versionCode.
     */
    private int version = 11;
    public static final String ORGINURL = "www.school-service.example";
    /**
     * Starts as the hostname; getUrlIp replaces it once with an "address:port" string.
     */
    public String urlIp = ORGINURL;
    private long ischageUser = -1;
    
    public int getIsregister() {
        // Read from preferences only once, with 0 when the key is absent; setIsregister keeps the
        // cache and the stored value in step.
        if (isregister == -1) {
            SharedPreferences sp = SharedPreferencesUtils.appSharedPreferences(this);
            isregister = sp.getInt("isregister", 0);
        }
        return isregister;
    }

    public void setIsregister(int isregister) {
        SharedPreferences sp = SharedPreferencesUtils.appSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("isregister", isregister);
        editor.commit();
        this.isregister = isregister;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    private DeskMembersInfo userInfo = null;

    public DeskMembersInfo getUserInfo() {
        // Only the id is restored from "uid" (0 if absent); the stored username is not read back
        // here.
        if (userInfo == null) {
            SharedPreferences sp = SharedPreferencesUtils.appSharedPreferences(this);
            DeskMembersInfo info = new DeskMembersInfo();
            info.setId(sp.getLong("uid", 0L));
            userInfo = info;
        }
        return userInfo;
    }
    
    public String getUrlIp() {
        
        // Resolves only while urlIp still equals the hostname, so later calls return the cached
        // value. If urlToIp returns the name unchanged, the saved "urlip" preference is used when
        // set, otherwise a fixed fallback address; ":9055" is appended in every case.
        if (urlIp.equalsIgnoreCase(ORGINURL)) {
            urlIp=urlToIp(urlIp);
            if (urlIp.equalsIgnoreCase(ORGINURL)) {
                SharedPreferences sp = SharedPreferencesUtils.appSharedPreferences(this);
                String sharpIp = sp.getString("urlip", ORGINURL);
                System.out.println(sharpIp);
                if (!sharpIp.equalsIgnoreCase(ORGINURL)) {
                    // The saved address is trimmed before the port is added.
                    urlIp = sharpIp.trim() + ":9055";
                } else {
                    urlIp = "203.0.113.50:9055";
                }
            } else {
                
                urlIp = urlIp + ":9055";
            }
        }
        return urlIp;
    }

    /**
     * The value is kept as given; if it differs from the hostname, getUrlIp returns it without
     * adding a port.
     */
    public void setUrlIp(String urlIp) {
        this.urlIp = urlIp;
    }
   
    /**
     * @param urls 需要检测的url
     * @return 可用的ip，不可用就返回原url
     */
    public String urlToIp(String urls) {
        // Checks whether the host answers within 500 ms and then returns the first resolved
        // address as text. When the host is unreachable or any exception occurs, the input is
        // returned unchanged, and getUrlIp treats that as failure.
        try {   
            boolean isconnect= InetAddress.getByName(urls).isReachable(500);
            if(isconnect == true)//true为能连通
            { 
                InetAddress[] address = InetAddress.getAllByName(urls);  
                if (address.length > 0) 
                {  
                    urls = address[0].getHostAddress();  
                } 
            } 
        } catch (Exception e) {   
         e.printStackTrace();   
        }   
        return urls;
    }
    public void setUserInfo(DeskMembersInfo info) {
        SharedPreferences sp = SharedPreferencesUtils.appSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("username", info.getUsername());
        editor.putLong("uid", info.getId());
        // Saves username and id and removes any stored "password" entry.
        editor.remove("password");
        editor.commit();
        userInfo = info;
    }

    public long getIsCreateNew() {
        return isCreateNew;
    }

    public long getIschageUser() {
        return ischageUser;
    }

    public void setIschageUser(long ischageUser) {
        this.ischageUser = ischageUser;
    }

    private int isCreateNew = -1;

    public void setIsCreateNew(int isCreateNew) {
        this.isCreateNew = isCreateNew;
        // A positive value is also copied to isMySecretNew; zero or negative values leave it
        // alone.
        if (isCreateNew > 0) {
            setIsMySecretNew(isCreateNew);
        }
    }

    private int isMySecretNew = -1;
    private int hasActivity = -1;
    private int isChangeSchool = -1;

    public int getIsMySecretNew() {
        return isMySecretNew;
    }

    public int getIsChangeSchool() {
        return isChangeSchool;
    }

    public void setIsChangeSchool(int isChangeSchool) {
        this.isChangeSchool = isChangeSchool;
    }

    public void setIsMySecretNew(int isMySecretNew) {
        this.isMySecretNew = isMySecretNew;
    }

    DeskActivitysInfo activitysInfo = null;

    public DeskActivitysInfo getActivitysInfo() {
        return activitysInfo;
    }

    public void setActivitysInfo(DeskActivitysInfo info) {
        // null deletes the "activity" entry; otherwise the object is stored as Gson JSON. The
        // cache is updated in both cases, but hasActivity is not changed.
        if (info == null) {
            SharedPreferences sp = SharedPreferencesUtils.appSharedPreferences(this);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove("activity");
            editor.commit();
            activitysInfo = null;
        } else {
            SharedPreferences sp = SharedPreferencesUtils.appSharedPreferences(this);
            SharedPreferences.Editor editor = sp.edit();
            Gson gson = new Gson();
            String str = gson.toJson(info);
            editor.putString("activity", str);
            editor.commit();
        }

        activitysInfo = info;
    }

    public long getHasActivity() {
        // Shares the hasActivity flag with getActivity, so whichever runs first parses the stored
        // JSON: no entry gives 0, a stored entry gives 1 and fills activitysInfo.
        if (hasActivity == -1) {
            SharedPreferences sp = SharedPreferencesUtils.appSharedPreferences(this);
            String str = sp.getString("activity", "");
            if (MyStringUtil.isEmpty(str)) {
                hasActivity = 0;
            } else {
                activitysInfo = new Gson().fromJson(str, DeskActivitysInfo.class);
                hasActivity = 1;
            }
        }
        return hasActivity;
    }

    public DeskActivitysInfo getActivity() {
        // Same lazy load as getHasActivity; once the flag is not -1, the cached object is returned
        // without reading preferences.
        if (hasActivity == -1) {
            SharedPreferences sp = SharedPreferencesUtils.appSharedPreferences(this);
            String str = sp.getString("activity", "");
            if (MyStringUtil.isEmpty(str)) {
                activitysInfo = null;
                hasActivity = 0;
            } else {
                Gson gson = new Gson();
                activitysInfo = gson.fromJson(str, DeskActivitysInfo.class);
                hasActivity = 1;
            }
        }
        return activitysInfo;
    }

    /**
     * Setting -1 makes the next getActivity or getHasActivity read the preference again.
     */
    public void setHasActivity(int hasActivity) {
        this.hasActivity = hasActivity;
    }

    private List<DeskMyschoolsInfo> myschoolsInfos = null;

    public List<DeskMyschoolsInfo> getMyschoolsInfos() {
        // No stored entry gives an empty list; otherwise a TypeToken supplies the element type
        // that Gson cannot get from an erased List.
        if (myschoolsInfos == null) {
            SharedPreferences sp = SharedPreferencesUtils.appSharedPreferences(this);
            String str = sp.getString("my_schools", "");
            if (MyStringUtil.isEmpty(str)) {
                myschoolsInfos = new ArrayList<DeskMyschoolsInfo>();
            }else
            {
                Gson gson = new Gson();
                myschoolsInfos = gson.fromJson(str,new TypeToken<List<DeskMyschoolsInfo>>(){}.getType());
            }
        }
        return myschoolsInfos;
    }

    public void setMyschoolsInfos(List<DeskMyschoolsInfo> myschoolsInfos) {
        SharedPreferences sp = SharedPreferencesUtils.appSharedPreferences(this);
        Gson gson = new Gson();
        String str = gson.toJson(myschoolsInfos);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("my_schools", str);
        editor.commit();
        // The caller's list is kept, not copied, so later edits show in the cache but are saved
        // only when this setter is called again.
        this.myschoolsInfos = myschoolsInfos;

    }

    public static DeskApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first so code run afterwards can reach the app through getInstance.
        instance = this;

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // If the package lookup fails, the default version of 11 remains.
            setVersion(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Loads the saved user id into the cache at startup.
        getUserInfo();
    }
}
