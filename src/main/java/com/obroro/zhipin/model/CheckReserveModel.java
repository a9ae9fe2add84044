/*
 * Response model whose Data carries a reserved bike's number, its position and a timestamp. Data
 * is a non-static inner class marked Serializable; the outer model is Serializable through
 * BaseDTOModel.
 */
package com.obroro.zhipin.model;

public class CheckReserveModel extends BaseDTOModel {

	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements java.io.Serializable {

		private String r1_BikeNo;

		/**
		 * Latitude and longitude arrive as strings and must be parsed to doubles before they can
		 * build a LatLng.
		 */
		private String r2_Latitude;

		private String r3_Longitude;

		private Long r4_Timestamp;


		public String getR1_BikeNo() {
			return r1_BikeNo;
		}

		public void setR1_BikeNo(String r1_BikeNo) {
			this.r1_BikeNo = r1_BikeNo;
		}

		public String getR2_Latitude() {
			return r2_Latitude;
		}

		public void setR2_Latitude(String r2_Latitude) {
			this.r2_Latitude = r2_Latitude;
		}

		public String getR3_Longitude() {
			return r3_Longitude;
		}

		public void setR3_Longitude(String r3_Longitude) {
			this.r3_Longitude = r3_Longitude;
		}

		public Long getR4_Timestamp() {
			return r4_Timestamp;
		}

		public void setR4_Timestamp(Long r4_Timestamp) {
			this.r4_Timestamp = r4_Timestamp;
		}
	}



}
