package com.garvenor.tjutils.Model;

/**
 * An order for the membership payment, as the server answers it.
 */
public class WxOrderInfo {

    public String status;
    public String orderID;
    public String prepayid;
}
