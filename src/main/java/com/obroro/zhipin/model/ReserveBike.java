/*
 * Public-field holder for a reserved bike's number, price text and a boxed time.
 */
package com.obroro.zhipin.model;

public class ReserveBike {
    public String bikeNo;
    public String price;
    public Long time;


}
