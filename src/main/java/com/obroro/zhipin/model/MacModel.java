/*
 * Holds a response payload whose nested Data record describes one device by address, location,
 * battery, status and other fields, all kept as text. Two accessors turn stored text into bytes.
 * getPass and getKey split a comma-separated string and parse each part as a signed byte,
 * returning fixed-size arrays of 6 and 16 entries. The setters store only the raw strings, so each
 * call to getPass or getKey parses again, and that string must be set before the call.
 */
package com.obroro.zhipin.model;

public class MacModel extends BaseDTOModel {
	private String logPaht = "    MacModel    ";
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Non-static inner class: a Data instance is tied to an enclosing MacModel, so code that
	 * builds one directly needs an outer instance first.
	 */
	public class Data {

		private String id;
		private String area_id;
		private String macaddress;
		private String basenum;
		private String denumber;
		private String brand;
		private String type;
		private String lng;
		private String lat;
		private String battery;
		private String status;
		private String opennum;
		private String is_del;
		private String ercode_url;
		private String claim_id;
		private String userid;
		private String reservetime;
		private String closetime;
		private String time;
		private String pass;
		private String key;

		/**
		 * Parses the stored pass only when it splits into exactly 6 parts, e.g. "1,2,3,4,5,6"
		 * gives {1,2,3,4,5,6}; with any other count every entry stays 0. A part that is not a
		 * number or is outside -128..127, such as "300", leaves just that entry at 0. A null pass
		 * makes split throw NullPointerException.
		 */
		public byte[] getPass() {
			byte[] pass = new byte[6];
			String[] split = this.pass.split(",");
			if (pass.length == split.length) {
				for (int i = 0; i < split.length; i++) {
					try {
						pass[i] = Byte.parseByte(split[i]);
					} catch (NumberFormatException e) {

					}
				}
			}
			return pass;
		}

		public void setPass(String pass) {
			this.pass = pass;
		}

		/**
		 * Parses like getPass but expects 16 parts and has no catch, so a single part such as
		 * "abc" throws NumberFormatException to the caller. String.split drops trailing empty
		 * strings, so a value ending in a comma yields fewer parts and every entry stays 0.
		 */
		public byte[] getKey() {
			byte[] key = new byte[16];
			String[] split = this.key.split(",");
			if (split.length == key.length) {
				for (int i = 0; i < key.length; i++) {
					key[i] = Byte.parseByte(split[i]);
				}
			}
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getBasenum() {
			return basenum;
		}

		public void setBasenum(String basenum) {
			this.basenum = basenum;
		}

		public String getDenumber() {
			return denumber;
		}

		public void setDenumber(String denumber) {
			this.denumber = denumber;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getLng() {
			return lng;
		}

		public void setLng(String lng) {
			this.lng = lng;
		}

		public String getLat() {
			return lat;
		}

		public void setLat(String lat) {
			this.lat = lat;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getIs_del() {
			return is_del;
		}

		public void setIs_del(String is_del) {
			this.is_del = is_del;
		}

		public String getBrand() {
			return brand;
		}

		public void setBrand(String brand) {
			this.brand = brand;
		}

		public String getArea_id() {
			return area_id;
		}

		public void setArea_id(String area_id) {
			this.area_id = area_id;
		}

		public String getErcode_url() {
			return ercode_url;
		}

		public void setErcode_url(String ercode_url) {
			this.ercode_url = ercode_url;
		}

		public String getClaim_id() {
			return claim_id;
		}

		public void setClaim_id(String claim_id) {
			this.claim_id = claim_id;
		}

		public String getOpennum() {
			return opennum;
		}

		public void setOpennum(String opennum) {
			this.opennum = opennum;
		}

		public String getUserid() {
			return userid;
		}

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public String getBattery() {
			return battery;
		}

		public void setBattery(String battery) {
			this.battery = battery;
		}

		public String getReservetime() {
			return reservetime;
		}

		public void setReservetime(String reservetime) {
			this.reservetime = reservetime;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getClosetime() {
			return closetime;
		}

		public void setClosetime(String closetime) {
			this.closetime = closetime;
		}

		public String getMacaddress() {
			return macaddress;
		}

		public void setMacaddress(String macaddress) {
			this.macaddress = macaddress;
		}
	}

}
