package com.ralsadex.mie.base;

/**
 * 无需混淆的接口.
 */
public interface NoNeedProguard {
}
