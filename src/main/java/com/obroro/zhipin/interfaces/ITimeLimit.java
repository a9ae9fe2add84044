package com.obroro.zhipin.interfaces;

/**
 * Id and name of a time-limit entry, both kept as strings.
 */
public interface ITimeLimit {


    /**
     * @return 限时ID
     */
    String getId();

    /**
     * @return 限时名称
     */
    String getName();
}
