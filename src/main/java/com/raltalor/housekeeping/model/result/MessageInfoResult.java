/*
 * Wraps a list of messages as the data of a result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.MessageInfo;

import java.util.List;

public class MessageInfoResult extends BaseResult {
    private static final long serialVersionUID = -3454077025954512613L;
    public List<MessageInfo> data;
}
