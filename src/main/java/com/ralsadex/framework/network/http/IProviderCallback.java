package com.ralsadex.framework.network.http;

/**
 * Result of a request that provides a T.
 */
public interface IProviderCallback<T> {

    void onSuccess(T result);

    void onFailed(int errorcode, String errormsg, Object e);

    void onCancel();
}
