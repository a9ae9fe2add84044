/*
 * Response model that adds a data payload to the code and codeMsg fields from BaseDTOModel. The
 * payload holds a list of R1_BankList entries, each with bankname, cardId, imgurl and tailnum as
 * strings, which matches BankCard without its checked flag. Data and R1_BankList are non-static
 * inner classes, so creating them with new needs an enclosing instance.
 */
package com.obroro.zhipin.model;

import java.util.List;

public class BankListModel extends BaseDTOModel {


	private Data data;

	public void setData(Data data) {
		this.data = data;
	}

	public Data getData() {
		return data;
	}

	public class Data {

		private List<R1_BankList> r1_BankList;

		public void setR1_BankList(List<R1_BankList> r1_BankList) {
			this.r1_BankList = r1_BankList;
		}

		public List<R1_BankList> getR1_BankList() {
			return r1_BankList;
		}

		public class R1_BankList {

			private String bankname;

			private String cardId;

			private String imgurl;

			private String tailnum;

			public void setBankname(String bankname) {
				this.bankname = bankname;
			}

			public String getBankname() {
				return bankname;
			}

			public void setCardId(String cardId) {
				this.cardId = cardId;
			}

			public String getCardId() {
				return cardId;
			}

			public void setImgurl(String imgurl) {
				this.imgurl = imgurl;
			}

			public String getImgurl() {
				return imgurl;
			}

			public void setTailnum(String tailnum) {
				this.tailnum = tailnum;
			}

			public String getTailnum() {
				return tailnum;
			}

		}

	}
}
