/*
 * Holds one plugin's file locations, entry class and method, supported version ranges, signatures
 * and display data. It can be copied field by field or sent across processes through a Parcel.
 * writeToParcel and CREATOR must handle the fields in the same order.
 */
package com.ralsadex.mie.launcher.lscreen.stub.plugin;

import android.content.pm.Signature;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Class with information about a particular plugin.
 */
public class PluginInfo implements Parcelable {
	/** Plugin Main class */
	public String pluginClass;
	public String installPath;
	public String nativeLibraryDir;
	public String dexOptimizeDir;
	public String pluginMethodName;

	/**
	 * All certificates
	 */
	public Signature[] signatures;

	/**
	 * The minimum platform version the plugin supports
	 */
	public int minPlatformVersion;
	/**
	 * The max platform version the plugin supports
	 */
	public int maxPlatformVersion;

	/**
	 * The minimum Android version the plugin supports
	 */
	public int minAndroidVersion;
	/**
	 * The max Android version the plugin supports
	 */
	public int maxAndroidVersion;
	
	/** Plugin version */
	public int version;
	/** Plugin Version Name. */
	public String versionName;
	/** Plugin Name. */
	public String pluginName;
	/** Plugin Icon */
	public int pluginIcon;
	public int theme;

	public String packageName;
	
	public PluginInfo() {

	}

	/**
	 * Copies every field. The signatures array reference is shared with orig, not duplicated.
	 */
	public PluginInfo(final PluginInfo orig) {
		installPath = orig.installPath;
		pluginClass = orig.pluginClass;
		nativeLibraryDir = orig.nativeLibraryDir;
		dexOptimizeDir = orig.dexOptimizeDir;

		minPlatformVersion = orig.minPlatformVersion;
		maxPlatformVersion = orig.maxPlatformVersion;
		minAndroidVersion = orig.minAndroidVersion;
		maxAndroidVersion = orig.maxAndroidVersion;
		version = orig.version;
		versionName = orig.versionName;
		pluginName = orig.pluginName;
		pluginIcon = orig.pluginIcon;
		theme = orig.theme;
		signatures = orig.signatures;
		pluginMethodName = orig.pluginMethodName;
		packageName = orig.packageName;
	}

	/**
	 * The plugin in apk
	 * 
	 * @return True if the plugin has no install path
	 */
	public boolean isInternal() {
		// True for both a null and an empty install path.
		return TextUtils.isEmpty(installPath);
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order differs from the declaration order, since the Android version bounds
		// follow the signatures. A new field must be appended at the same position here and in
		// createFromParcel, or every later read shifts.
		dest.writeString(installPath);
		dest.writeString(pluginClass);
		dest.writeString(nativeLibraryDir);
		dest.writeString(dexOptimizeDir);
		dest.writeInt(minPlatformVersion);
		dest.writeInt(maxPlatformVersion);
		dest.writeInt(version);
		dest.writeString(versionName);
		dest.writeString(pluginName);
		dest.writeInt(pluginIcon);
		dest.writeInt(theme);
		// A null array is written as a length of -1, and createTypedArray then restores it as
		// null.
		dest.writeTypedArray(signatures, flags);  
		dest.writeInt(minAndroidVersion);
		dest.writeInt(maxAndroidVersion);
		dest.writeString(pluginMethodName);
		dest.writeString(packageName);
	}

	public static final Parcelable.Creator<PluginInfo> CREATOR = new Parcelable.Creator<PluginInfo>() {
		@Override
		public PluginInfo createFromParcel(Parcel in) {
			PluginInfo configInfo = new PluginInfo();
			// Each read mirrors writeToParcel exactly: strings and ints are not self-describing,
			// so a mismatched order silently assigns values to the wrong fields.
			configInfo.installPath = in.readString();
			configInfo.pluginClass = in.readString();
			configInfo.nativeLibraryDir = in.readString();
			configInfo.dexOptimizeDir = in.readString();
			configInfo.minPlatformVersion = in.readInt();
			configInfo.maxPlatformVersion = in.readInt();
			configInfo.version = in.readInt();
			configInfo.versionName = in.readString();
			configInfo.pluginName = in.readString();
			configInfo.pluginIcon = in.readInt();
			configInfo.theme = in.readInt();
			configInfo.signatures = in.createTypedArray(Signature.CREATOR);  

			configInfo.minAndroidVersion = in.readInt();
			configInfo.maxAndroidVersion = in.readInt();
			configInfo.pluginMethodName = in.readString();
			configInfo.packageName = in.readString();
			return configInfo;
		}

		@Override
		public PluginInfo[] newArray(int size) {
			// Used by Parcel when unmarshalling arrays of PluginInfo.
			return new PluginInfo[size];
		}
	};
}
