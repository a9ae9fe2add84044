package com.obroro.zhipin.model;

/**
 * 网络开锁结果：只看 code（10000 成功，10047 单车被预约，10048 余额不足）
 */
public class LockModel extends BaseDTOModel {
}
