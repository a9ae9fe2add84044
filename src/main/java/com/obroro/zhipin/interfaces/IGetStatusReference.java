/*
 * Looks up a string reference for a string key through getReference.
 */
package com.obroro.zhipin.interfaces;

public interface IGetStatusReference {

	String getReference(String key);

}
