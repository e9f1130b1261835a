package com.raltalor.housekeeping.hand;

import com.raltalor.housekeeping.model.result.BaseResult;

public interface Callback {
    /**
     * Receives a BaseResult together with the string resource id of the action that finished.
     */
    void onCallback(BaseResult result, int textRes);
}
