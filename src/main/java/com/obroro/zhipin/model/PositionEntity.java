/*
 * Serializable holder for a position with address, city, name and accuracy. The four-argument
 * constructor fills only the coordinates, address and city.
 */
package com.obroro.zhipin.model;

import java.io.Serializable;

public class PositionEntity implements Serializable {
	public double latitue;
	public double longitude;
	public String address;
	public String city;
	public String name;
	public float accuracy;

	public PositionEntity() {
	}

	public PositionEntity(double latitue, double longitude, String address,
			String city) {
		super();
		this.latitue = latitue;
		this.longitude = longitude;
		this.address = address;
		this.city = city;
	}
}
