/*
 * Response model that reuses AdoptBikeModel.Data as its payload, through a public field and
 * accessors.
 */
package com.obroro.zhipin.model;

public class GetPermisionModel extends BaseDTOModel {
	public AdoptBikeModel.Data data;

	public AdoptBikeModel.Data getData() {
		return data;
	}

	public void setData(AdoptBikeModel.Data data) {
		this.data = data;
	}

}
