package com.obroro.zhipin.http.interfaces;

public interface IBindBankHelper {

	 /**
	  * Sends the card holder's name, the card number and the bank name for binding.
	  */
	 void  bindBankCard(String username, String cardNo,
									    String name);

}
