/*
 * Holds the fields of an order-creation request. The second constructor fills it in part from an
 * order check.
 */
package com.raltalor.housekeeping.model.request;

import com.raltalor.housekeeping.model.OrderCheckInfo;

import java.io.Serializable;

public class OrderCreateRequestInfo implements Serializable {
    private static final long serialVersionUID = -1054229752424096571L;
    public String userName;
    public String mobile;
    public String address;
    public String mapPoint;
    public int goodsId;
    public String appointTime;
    public int duration;
    public int staffId;
    public String remark;
    public String promotionSn;

    public OrderCreateRequestInfo()
    {
    }

    /**
     * Copies only the goods id, service time, address and map point; all other fields stay at
     * their defaults.
     */
    public OrderCreateRequestInfo(OrderCheckInfo orderCheckInfo)
    {
        this.goodsId=orderCheckInfo.goodsId;
        // Without a service address, address and mapPoint stay null.
        if(orderCheckInfo.serviceAddress!=null)
        {
            address=orderCheckInfo.serviceAddress.address;
            // The map point is the x value, a comma, then the y value, as one string.
            mapPoint=orderCheckInfo.serviceAddress.x+","+orderCheckInfo.serviceAddress.y;
        }
        appointTime=orderCheckInfo.serviceTime;
    }
}
