/*
 * Reads a bool or string setting by name and lets an on-device XML file override the app's own
 * resource. The getters look up a resource of the matching type first, then scan the XML file for
 * an element of the same type and name; a match replaces the resource value. Parse and IO errors
 * are caught and keep the resource value.
 */
package com.cyrero.music5.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import com.evlevan.common.utils.Utils;
import com.ralsadex.framework.log.NLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PlfUtils {
    private static final String TAG = "PlfUtils";

    private static final String PATH = "/custpack/plf/Music5/";
    private static final String FILE = "isdm_Music_defaults.xml";


    public static boolean getBoolean(Context mContext, String def_name) {
        Resources res = mContext.getResources();
        int id = res.getIdentifier(def_name,"bool",
                mContext.getPackageName());

        // getIdentifier returns 0 when no bool resource exists, so the default is false unless the
        // file supplies a value.
        boolean result = false;
        if(id != 0) {
            result = mContext.getResources().getBoolean(id);
        }

        try {
            File file = new File(PATH + FILE);
            String bool_frameworks = getISDMString(file, def_name, "bool");
            if(bool_frameworks != null) {
                // parseBoolean gives true only for "true" in any letter case, so a file text of
                // "yes" turns a true resource into false.
                result = Boolean.parseBoolean(bool_frameworks);
            }
        } catch (XmlPullParserException e) {
            NLog.e(TAG, "Exception e: "+e.getMessage());
        } catch (IOException e) {
            NLog.e(TAG, "Exception e: " + e.getMessage());
        }

        return result;
    }

    public static String getString(Context mContext, String def_name) {
        Resources res = mContext.getResources();
        int id = res.getIdentifier(def_name,"string",
                mContext.getPackageName());

        // The result starts as an empty string, so it is never null, even with no resource and no
        // file entry.
        String result = "";
        if(id != 0) {
            result = mContext.getResources().getString(id);
        }

        try {
            File file = new File(PATH + FILE);
            String string_frameworks = getISDMString(file, def_name, "string");
            if(string_frameworks != null) {
                result = string_frameworks;
            }
        } catch (XmlPullParserException e) {
            NLog.e(TAG, "Exception e: "+e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the text of the first start tag whose element name equals type and whose name
     * attribute equals name. For example, <bool name="x">true</bool> with type "bool" and name "x"
     * gives "true". It returns null when the file is absent or nothing matches.
     */
    private static String getISDMString(File file, String name, String type)
            throws XmlPullParserException, IOException {
        String result = null;
        if ((file.exists()) && (file != null)) {
            InputStream inputStream = new FileInputStream(file);
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(inputStream, "utf-8");
            int evtType = xmlParser.getEventType();
            boolean query_end = false;
            while (evtType != XmlPullParser.END_DOCUMENT && !query_end) {
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        String start_type;
                        String start_tag = xmlParser.getAttributeValue(null, "name");
                        start_type = xmlParser.getName();
                        if (start_tag != null && type.equals(start_type)) {
                            if (start_tag.equals(name)) {
                                query_end = true;
                                // nextText reads the element's text and moves to its end tag.
                                // query_end then ends the loop, so a later duplicate entry cannot
                                // replace the first match.
                                result = xmlParser.nextText();
                            }
                        }
                        break;
                    default:
                        break;
                }
                evtType = xmlParser.next();
            }
            inputStream.close();
        } else {
            NLog.e(TAG, "file not exist : " + file);
        }

        return result;
    }

    public static boolean useDefaultNotification(Context context) {
        // Before Lollipop the answer is false, whatever the resource or file holds.
        if (Utils.hasLollipop()) {
            return getBoolean(context, "def_Music_blue_notifiction");
        } else {
            return false;
        }
    }

}
