/*
 * Wraps a status payload whose Data holds a status string and four more string values.
 */
package com.obroro.zhipin.model;

public class UserStatusModel extends BaseDTOModel {

	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public class Data {

		/**
		 * These fields have no access modifier, so any class in this package can read or write
		 * them directly, without going through the setters.
		 */
		String r1_Status;

		public String getR4_AllRecharge() {
			return r4_AllRecharge;
		}

		public void setR4_AllRecharge(String r4_AllRecharge) {
			this.r4_AllRecharge = r4_AllRecharge;
		}

		public String getR5_AllGive() {
			return r5_AllGive;
		}

		public void setR5_AllGive(String r5_AllGive) {
			this.r5_AllGive = r5_AllGive;
		}

		public String getR6_AllUse() {
			return r6_AllUse;
		}

		public void setR6_AllUse(String r6_AllUse) {
			this.r6_AllUse = r6_AllUse;
		}

		/**
		 * Kept as text, so totals must be parsed before arithmetic; a field never set stays null.
		 */
		String r3_Balance;
		String r4_AllRecharge;
		String r5_AllGive;
		String r6_AllUse;

		public String getR1_Status() {
			return r1_Status;
		}

		public void setR1_Status(String r1_Status) {
			this.r1_Status = r1_Status;
		}

		public String getR3_Balance() {
			return r3_Balance;
		}

		public void setR3_Balance(String r3_Balance) {
			this.r3_Balance = r3_Balance;
		}
	}
}
