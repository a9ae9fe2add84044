/*
 * Wraps a user's account snapshot: Data bundles an R1_User holding idCard, imageUrl, nickname and
 * phone strings, a BankCardInfo value, a ticket string, and numeric r3_Save, r4_Credit and
 * r5_Riding fields. Data and R1_User are non-static inner classes, so each keeps a reference to
 * its enclosing object and needs one to be created.
 */
package com.obroro.zhipin.model;

import java.io.Serializable;

public class UserInfoModel extends BaseDTOModel implements Serializable {

	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data implements Serializable {

        public void setR6_cardInfo(BankCardInfo r6_cardInfo) {
            this.r6_cardInfo = r6_cardInfo;
        }

        public BankCardInfo getR6_cardInfo() {
            return r6_cardInfo;
        }

        /**
         * Object fields such as this one and r1_User stay null until their setters run, so callers
         * must check them before reading nested values.
         */
        private BankCardInfo r6_cardInfo;
		private R1_User r1_User;
		private String r2_RidingTicket;
		/**
		 * These three are primitives, so an unset value reads as 0 or 0.0 and cannot be told apart
		 * from a real zero.
		 */
		private double r3_Save;
		// 信用度
		private int r4_Credit;
		// 行车记录
		private double r5_Riding;


		public R1_User getR1_User() {
			return r1_User;
		}

		public void setR1_User(R1_User r1_User) {
			this.r1_User = r1_User;
		}

		public String getR2_RidingTicket() {
			return r2_RidingTicket;
		}

		public void setR2_RidingTicket(String r2_RidingTicket) {
			this.r2_RidingTicket = r2_RidingTicket;
		}

		public double getR3_Save() {
			return r3_Save;
		}

		public void setR3_Save(double r3_Save) {
			this.r3_Save = r3_Save;
		}

		public int getR4_Credit() {
			return r4_Credit;
		}

		public void setR4_Credit(int r4_Credit) {
			this.r4_Credit = r4_Credit;
		}

		public double getR5_Riding() {
			return r5_Riding;
		}

		public void setR5_Riding(double r5_Riding) {
			this.r5_Riding = r5_Riding;
		}

		public class R1_User implements Serializable {

			/**
			 * idCard : string
			 * imageUrl : string
			 * nickname : string
			 * phone : string
			 */

			private String idCard;
			private String imageUrl;
			private String nickname;
			private String phone;

			public void setIdCard(String idCard) {
				this.idCard = idCard;
			}

			public String getIdCard() {
				return idCard;
			}

			public void setImageUrl(String imageUrl) {
				this.imageUrl = imageUrl;
			}

			public String getImageUrl() {
				return imageUrl;
			}

			public void setNickname(String nickname) {
				this.nickname = nickname;
			}

			public String getNickname() {
				return nickname;
			}

			public void setPhone(String phone) {
				this.phone = phone;
			}

			public String getPhone() {
				return phone;
			}
		}

	}


}
