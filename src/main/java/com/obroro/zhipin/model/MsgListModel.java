/*
 * Wraps a message list payload: Data holds a list of R1_MsgList entries, each with an id, an image
 * address, a title, an intro and detail text as strings. The outer class, Data and each entry
 * implement Serializable, so the tree can go through Java serialization provided the list
 * implementation is serializable too.
 */
package com.obroro.zhipin.model;

import java.io.Serializable;
import java.util.List;

public class MsgListModel extends BaseDTOModel implements Serializable {
		private Data data;

		public Data getData() {
			return data;
		}

		public void setData(Data data) {
			this.data = data;
		}
		
		public class Data implements Serializable {
			private List<R1_MsgList> r1_MsgList;

			public List<R1_MsgList> getR1_MsgList() {
				return r1_MsgList;
			}


			public void setR1_MsgList(List<R1_MsgList> r1_MsgList) {
				this.r1_MsgList = r1_MsgList;
			}


			/**
			 * Non-static inner class, so each entry holds a reference to its enclosing Data, which
			 * is serialized along with it.
			 */
			public class R1_MsgList implements Serializable {

				private String msgId;
				private String ImgUrl;
				private String detail;
				private String msgIntro;
				private String msgTitle;

				

				public String getImgUrl() {
					return ImgUrl;
				}


				public void setImgUrl(String imgUrl) {
					ImgUrl = imgUrl;
				}


				public String getDetail() {
					return detail;
				}


				public void setDetail(String detail) {
					this.detail = detail;
				}


				public String getMsgId() {
					return msgId;
				}

				public void setMsgId(String msgId) {
					this.msgId = msgId;
				}

				public String getMsgIntro() {
					return msgIntro;
				}

				public void setMsgIntro(String msgIntro) {
					this.msgIntro = msgIntro;
				}

				public String getMsgTitle() {
					return msgTitle;
				}

				public void setMsgTitle(String msgTitle) {
					this.msgTitle = msgTitle;
				}
			}
		}
	}
