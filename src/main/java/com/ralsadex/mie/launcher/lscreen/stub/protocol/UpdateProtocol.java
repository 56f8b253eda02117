/*
 * Describes one update-check request for the plugin. The callback goes to the base protocol, and
 * the URL is the one given at construction. getParams adds plugin and launcher identity fields to
 * the base request parameters, and onResponse turns the JSON reply into an Update that is handed
 * to setResult. The plugin manager is read only when the parameters are built, so it must be able
 * to report plugin info by then.
 */
package com.ralsadex.mie.launcher.lscreen.stub.protocol;

import com.google.gson.Gson;
import com.ralsadex.framework.app.AppConfigure;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.http.IProviderCallback;
import com.ralsadex.mie.launcher.lscreen.MIEPluginConstant;
import com.ralsadex.mie.launcher.lscreen.stub.PluginManager;
import com.ralsadex.mie.launcher.lscreen.stub.plugin.PluginInfo;
import com.ralsadex.mie.launcher.lscreen.stub.protocol.pojo.Update;

import java.util.Map;

/**
 * <pre>
 *
 * This class parse a network source and return a update data object
 *
 * </pre>
 */
public class UpdateProtocol extends BaseProtocol<Update> {

    /** URL string */
    private final String mUrl;

    private PluginManager pluginManager;

    /**
     * Constructor of <tt>UpdateProtocol</tt>.
     *
     * @param pluginManager the plugin manager
     * @param callback the callback interface
     * @param url      the url string
     */
    public UpdateProtocol(PluginManager pluginManager, IProviderCallback<Update> callback, String url) {
        super(callback);
        this.pluginManager = pluginManager;
        mUrl = url;
    }


    @Override
    public Map<String, String> getParams() {
        // Extends the base parameter map rather than replacing it, so the shared fields stay.
        // getPluginInfo must return non-null here, or the following lines throw
        // NullPointerException.
        Map<String, String> map = super.getParams();
        PluginInfo pluginInfo = pluginManager.getPluginInfo();
        map.put("inner_version_code", Integer.toString(pluginInfo.version));
        map.put("inner_version_name", pluginInfo.versionName);
        map.put("inner_package_name", pluginInfo.packageName);
        map.put("launcher_version_code", Integer.toString(AppConfigure.getVersionCode()));
        map.put("launcher_package_name", AppConfigure.getAppContext().getPackageName());
        map.put("mie_plugin_parent_version", Integer.toString(MIEPluginConstant.MIEPluginParentVersion));
        map.put("channel", "1");
        return map;
    }

    @Override
    public String getURL() {
        NLog.d("Update", "update url=%s", mUrl);
        return mUrl;
    }

    @Override
    public void onResponse(String response, int code) {
        try {
            Gson gson = new Gson();
            // The status code is not consulted. Gson returns null for a null or empty response,
            // and that null still reaches setResult. Malformed JSON throws and is caught below, so
            // setResult is skipped.
            Update updateData = gson.fromJson(response, Update.class);
            setResult(updateData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
