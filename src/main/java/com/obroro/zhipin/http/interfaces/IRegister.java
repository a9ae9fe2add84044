/*
 * Registration contract: REGISTER holds a request path, and register takes mobile, randomNum and
 * share.
 */
package com.obroro.zhipin.http.interfaces;

public interface IRegister {

	String REGISTER = "/home/Login/register.html";

	void register(String mobile, String randomNum,
								 String share);
}
