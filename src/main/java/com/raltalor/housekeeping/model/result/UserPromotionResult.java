/*
 * Wraps one user promotion as the data of a result.
 */
package com.raltalor.housekeeping.model.result;

import com.raltalor.housekeeping.model.UserPromotion;

public class UserPromotionResult extends BaseResult {
    private static final long serialVersionUID = 3055971998823936865L;
    public UserPromotion data;
}
