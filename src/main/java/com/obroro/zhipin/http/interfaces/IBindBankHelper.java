package com.obroro.zhipin.http.interfaces;

public interface IBindBankHelper {

	 /**
	  * Sends the bank name and card number for binding along with the mobile number.
	  */
	 void  bindBankCard(String mobile, String bankName,
									    String bankCardNo);

}
