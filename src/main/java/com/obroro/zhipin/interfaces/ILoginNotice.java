/*
 * Listener with onLoginSuccess and onLogOut callbacks, neither taking arguments.
 */
package com.obroro.zhipin.interfaces;

public interface ILoginNotice {

	public void onLoginSuccess();
    
	public void onLogOut(); 
}
