/*
 * Contract with one method for requesting the invite code configuration, returning nothing.
 */
package com.obroro.zhipin.http.interfaces;

public interface IGetInviteCodeConfig {

	void getInviteCodeConfig();
}
