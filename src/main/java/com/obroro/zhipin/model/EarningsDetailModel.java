/*
 * Response model for an earnings view. Data holds a page object, the total earnings and withdraw
 * amounts, and a list of R1_DetailList entries. Each entry has bankName, bikeNo, money, tailNum
 * and time. Data and R1_DetailList are non-static inner classes, so creating them with new needs
 * enclosing instances.
 */
package com.obroro.zhipin.model;

import java.util.List;

public class EarningsDetailModel extends BaseDTOModel {

	private Data data;

	public void setData(Data data) {
		this.data = data;
	}

	public Data getData() {
		return data;
	}

	public class Data {

		private Page page;

		private List<R1_DetailList> r1_DetailList;

		/**
		 * The totals and every entry's money are strings, so any sum or comparison has to parse
		 * them first. Unparseable text fails at that parsing step, not here.
		 */
		private String totalEarnings;

		private String withdraw;

		public void setPage(Page page) {
			this.page = page;
		}

		public Page getPage() {
			return page;
		}

		public void setR1_DetailList(List<R1_DetailList> r1_DetailList) {
			this.r1_DetailList = r1_DetailList;
		}

		public List<R1_DetailList> getR1_DetailList() {
			return r1_DetailList;
		}

		public void setTotalEarnings(String totalEarnings) {
			this.totalEarnings = totalEarnings;
		}

		public String getTotalEarnings() {
			return totalEarnings;
		}

		public void setWithdraw(String withdraw) {
			this.withdraw = withdraw;
		}

		public String getWithdraw() {
			return withdraw;
		}

		public class R1_DetailList {

			private String bankName;

			private String bikeNo;

			private String money;

			private String tailNum;

			private String time;

			public void setBankName(String bankName) {
				this.bankName = bankName;
			}

			public String getBankName() {
				return bankName;
			}

			public void setBikeNo(String bikeNo) {
				this.bikeNo = bikeNo;
			}

			public String getBikeNo() {
				return bikeNo;
			}

			public void setMoney(String money) {
				this.money = money;
			}

			public String getMoney() {
				return money;
			}

			public void setTailNum(String tailNum) {
				this.tailNum = tailNum;
			}

			public String getTailNum() {
				return tailNum;
			}

			public void setTime(String time) {
				this.time = time;
			}

			public String getTime() {
				return time;
			}

		}

	}
}
