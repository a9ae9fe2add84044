/*
 * Base for response models: public code and codeMsg strings that subclasses inherit.
 */
package com.obroro.zhipin.model;

import java.io.Serializable;

public class BaseDTOModel implements Serializable {
	public String code; // 编码

	public String codeMsg; // 说明
}
