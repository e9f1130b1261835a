package com.raltalor.housekeeping.hand;

import com.raltalor.housekeeping.model.result.BaseResult;

public interface Callback {
    /**
     * Receives a BaseResult together with an int flag supplied by the caller.
     */
    void onCallback(BaseResult result, int yesOrNo);
}
