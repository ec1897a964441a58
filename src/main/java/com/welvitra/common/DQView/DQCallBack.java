/*
 * Callback contract that hands an int index back to the implementer.
 */
package com.welvitra.common.DQView;

public interface DQCallBack {
    public void callBack(int index);
}
