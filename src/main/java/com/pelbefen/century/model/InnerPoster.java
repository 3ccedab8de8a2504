/*
 * Holds one posted event in one of two shapes: a cart or goods record (type, position, ids, count)
 * or a protocol request (a ProtocolType plus string parameters). Each constructor fills only its
 * own group and leaves the other group at null or 0, so readers must know which shape they
 * received.
 */
package com.pelbefen.century.model;

import com.pelbefen.century.net.ProtocolType;

import java.util.HashMap;

public class InnerPoster {

    private String type;
    private int position;
    private int goodId;
    private int cardId;
    private int num;
    private int goods_id;
    private int goodCommonId;

    public String type() {
        return type;
    }
    public int position() {
        return position;
    }
    public int goodId() {
        return goodId;
    }
    public int goodCommonId() { return goodCommonId; }
    public int cardId() {
        return cardId;
    }
    public int number() {
        return num;
    }

    public int goods_id() {
        return goods_id;
    }

    public static final String CART_NUMBER = "number";
    public static final String CART_SELECT = "select";
    public static final String GOODS_ID = "goods_id";
    public static final String GOODS_COMM = "goods_detail";

    /**
     * Cart or goods shape; protocolType and params remain null here.
     */
    public InnerPoster(String type, int position, int goodId, int cardId, int num, int goods_id) {
        this.type = type;
        this.position = position;
        this.goodId = goodId;
        this.cardId = cardId;
        this.num = num;
        this.goods_id = goods_id;
    }

    private ProtocolType protocolType;
    public ProtocolType protocolType() {
        return protocolType;
    }

    private HashMap<String,String> params;
    /**
     * Returns the stored map itself, so changes a caller makes to it are seen by every later
     * reader.
     */
    public HashMap<String,String> params() {
        return params;
    }

    public InnerPoster(ProtocolType protocolType, HashMap<String,String> params) {
        this.protocolType = protocolType;
        this.params = params;
    }

}
