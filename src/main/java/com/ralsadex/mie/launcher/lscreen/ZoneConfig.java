/*
 * Holds a zone, china or oversea, together with optional extra parameters in a Bundle, and maps
 * that zone to a version file name, a plugin APK name and an update URL. Configs come either
 * straight from a Zone or from ZoneConfigBuilder, whose setZone and addParam calls fill one
 * Bundle. Equality and hashing use only the stored zone string, so configs that differ only in
 * extra params compare equal.
 */
package com.ralsadex.mie.launcher.lscreen;

import android.os.Bundle;
import android.text.TextUtils;

import com.ralsadex.mie.launcher.lscreen.stub.utils.FileUtil;

public class ZoneConfig {
	private Bundle mConfigBundle;

	/**
	 * Keeps the builder's Bundle itself rather than a copy, so addParam calls made on the builder
	 * after build still show up here.
	 */
	public ZoneConfig(ZoneConfigBuilder builder) {
		super();
		this.mConfigBundle = builder.mConfig;
	}

	public ZoneConfig(Zone zone) {
		super();
		mConfigBundle = new Bundle();
		setZone(zone, mConfigBundle);
	}

	@Override
	public int hashCode() {
		String zone = getZone();
		return zone == null ? 0 : zone.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ZoneConfig) {
			return TextUtils.equals(getZone(), ((ZoneConfig) o).getZone());
		} else {
			return false;
		}
	}

	public String getZone() {
		return mConfigBundle.getString(ConfigKey.ZONE);
	}

	/**
	 * Only an explicit china zone selects the CN name; oversea and a missing zone both get the
	 * default name.
	 */
	public String getVersionFileName() {
		if (isChina()) {
			return ConfigKey.LSCREEN_VERSION_CHINA;
		} else if (isOverSea()) {
			return ConfigKey.LSCREEN_VERSION;
		} else {
			return ConfigKey.LSCREEN_VERSION;
		}
	}

	public String getPluginApkName() {
		if (isChina()) {
			return ConfigKey.L_SCREEN_CHINA_APK;
		} else if (isOverSea()) {
			return ConfigKey.L_SCREEN_APK;
		} else {
			return ConfigKey.L_SCREEN_APK;
		}
	}

	/**
	 * A URL read from the config file takes priority over the zone defaults. It is read on the
	 * first call and kept; a null read is not kept, so the file is read again on the next call. An
	 * empty string is kept, and every later call then falls back to the zone URL.
	 */
	public String getUpdateUrl() {
        if (mConfigUrl == null) {
            mConfigUrl = loadConfig();
        }
        if (!TextUtils.isEmpty(mConfigUrl)) {
            return mConfigUrl;
        } else {
            if (isChina()) {
                return ConfigKey.UPDATE_URL_CHINA;
            } else if (isOverSea()) {
                return ConfigKey.UPDATE_URL_OVERSEA;
            } else {
                return ConfigKey.UPDATE_URL_OVERSEA;
            }
        }
    }

    private String mConfigUrl;

    private static String loadConfig() {
        return FileUtil.readConfigParams(ConfigKey.CONFIG_NAME);
    }

	public boolean isChina() {
		return ConfigValue.CHINA.equals(mConfigBundle.getString(ConfigKey.ZONE));
	}

	/**
	 * A Bundle with no zone key, such as one from a builder that never called setZone, counts as
	 * oversea here while isChina is false.
	 */
	public boolean isOverSea() {
		return ConfigValue.OVERSEA
				.equals(mConfigBundle.getString(ConfigKey.ZONE, ConfigValue.OVERSEA));
	}

	/**
	 * Both enum values map to their matching string; a null zone throws NullPointerException at
	 * the switch.
	 */
	private static void setZone(Zone zone, Bundle configBundle) {
		switch (zone) {
		case CHINA:
			configBundle.putString(ConfigKey.ZONE, ConfigValue.CHINA);
			break;
		case OVERSEA:
			configBundle.putString(ConfigKey.ZONE, ConfigValue.OVERSEA);
			break;
		default:
			configBundle.putString(ConfigKey.ZONE, ConfigValue.OVERSEA);
			break;
		}
	}

	public static enum Zone {
		CHINA, OVERSEA
	}

	public static class ZoneConfigBuilder {
		private Bundle mConfig;

		public ZoneConfigBuilder() {
			mConfig = new Bundle();
		}

		public ZoneConfigBuilder setZone(Zone zone) {
			ZoneConfig.setZone(zone, mConfig);
			return this;
		}

		/**
		 * A string put under the zone key shares its Bundle entry with setZone, so whichever of
		 * the two calls comes last decides the zone.
		 */
		public ZoneConfigBuilder addParam(String key, String value) {
			mConfig.putString(key, value);
			return this;
		}

		public ZoneConfigBuilder addParam(String key, long value) {
			mConfig.putLong(key, value);
			return this;
		}

		public ZoneConfigBuilder addParam(String key, boolean value) {
			mConfig.putBoolean(key, value);
			return this;
		}

		public ZoneConfigBuilder addParam(String key, byte[] value) {
			mConfig.putByteArray(key, value);
			return this;
		}

		public ZoneConfig build() {
			return new ZoneConfig(this);
		}
	}

	private static class ConfigKey {
		private final static String UPDATE_URL_CHINA = "http://update-cn.example/api/screen1update";
		private final static String UPDATE_URL_OVERSEA = "http://update-global.example/ostore-api/api/screen1update";
		private static final String LSCREEN_VERSION = "lscreen.version";
		private static final String LSCREEN_VERSION_CHINA = "lscreen.version.cn";
		private static final String L_SCREEN_APK = "LScreen.apk";
		private static final String L_SCREEN_CHINA_APK = "LScreenCN.apk";
		private static final String ZONE = "zone";
		private static final String CONFIG_NAME = "configurl.txt";
	}

	private static class ConfigValue {

		private static final String CHINA = "china";
		private static final String OVERSEA = "oversea";
	}
}
