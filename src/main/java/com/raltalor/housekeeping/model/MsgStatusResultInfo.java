/*
 * Extends BaseResult with a data field holding one MessageStatusInfo, null until assigned.
 */
package com.raltalor.housekeeping.model;

import com.raltalor.housekeeping.model.result.BaseResult;

public class MsgStatusResultInfo extends BaseResult {
    private static final long serialVersionUID = 7705516087527691271L;
    public MessageStatusInfo data;
}
