/*
 * Builds a Fragment by reflection from the class name and FragmentArgs carried in an intent, then
 * applies arguments and a theme taken from that fragment. launch2 packs these two extras under the
 * keys "className" and "args" and starts the service, and onBind reads the same keys back.
 */
package com.cyrero.music5.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.cyrero.music5.component.FragmentArgs;
import com.ralsadex.framework.log.NLog;

import java.lang.reflect.Method;

public class BackgroundService extends Service{



    @Override
    public void onCreate() {
        super.onCreate();


    }

    @Override
    public IBinder onBind(Intent intent) {

        String className = intent.getStringExtra("className");

        if (TextUtils.isEmpty(className)){
        }

        // The "args" extra is optional; when it is absent the fragment gets no arguments.
        FragmentArgs args = (FragmentArgs)intent.getSerializableExtra("args");
        try {
            // Class.forName with a null or unknown name throws here; the outer catch logs it and
            // no fragment is created.
            Class _class = Class.forName(className);
            Fragment live = (Fragment)_class.newInstance();
            if (args != null) {
                try  {
                    // setArguments is looked up by reflection and given a Bundle converted from
                    // FragmentArgs; any failure is ignored so the theme step still runs.
                    Method setArguments = _class.getMethod("setArguments", Bundle.class);
                    setArguments.invoke(live,FragmentArgs.transToBundle(args));
                }
                catch (Exception argumentsException){}
            }

            try
            {
                // Looks for a public no-argument method named setTheme on the fragment class,
                // turns its result into a string and parses it as an int theme for this service; a
                // missing method or a non-numeric result is logged and skipped.
                Method setThemeMethod = _class.getMethod("setTheme");
                if (setThemeMethod != null)
                {
                    String themeText = setThemeMethod.invoke(live).toString();
                    setTheme(Integer.parseInt(themeText));
                }
            }
            catch (Exception themeException)
            {
                NLog.printStackTrace(themeException);
            }
        }
        catch(Exception e) {
            NLog.printStackTrace(e);
        }

        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Only the class name travels in the intent, so the fragment class needs a public no-argument
     * constructor for newInstance to succeed.
     */
    public static void launch2(Context activity,Class<? extends Fragment> clazz,FragmentArgs args){
        Intent intent = new Intent(activity,BackgroundService.class);
        intent.putExtra("className",clazz.getName());
        if(args != null) {
            intent.putExtra("args",args);
        }

        activity.startService(intent);
    }
}
