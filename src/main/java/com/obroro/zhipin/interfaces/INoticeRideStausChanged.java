/*
 * Listener told of a change through onChanged with a boolean isRide flag.
 */
package com.obroro.zhipin.interfaces;

public interface INoticeRideStausChanged {

	 void onChanged(boolean isRide);
}
