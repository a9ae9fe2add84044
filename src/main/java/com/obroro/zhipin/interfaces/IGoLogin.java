/*
 * Contract with two callbacks, goLogin and showPramsError, neither taking arguments.
 */
package com.obroro.zhipin.interfaces;

public interface IGoLogin {

    void goLogin();

    void showPramsError();
}
