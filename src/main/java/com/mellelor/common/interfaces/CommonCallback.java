/*
 * One-method callback that delivers a single result, as getConfig does.
 */
package com.mellelor.common.interfaces;

public interface CommonCallback<T> {

    void callback(T bean);
}
