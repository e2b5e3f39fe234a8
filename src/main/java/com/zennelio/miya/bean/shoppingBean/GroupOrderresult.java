/*
 * Serializable pair of one Commodity and a list of Orders, each giving buyer details, time, apply
 * state, count and commission.
 */
package com.zennelio.miya.bean.shoppingBean;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupOrderresult implements Serializable {
    public Commodity commodity;
    public ArrayList<Orders> orders;

    public class Orders implements Serializable {
        public String miyaid;
        public String nickname;
        public String tm;
        /**
         * Long time, kept alongside its tm string form.
         */
        public long time;
        /**
         * status [0 未申请, 1 已申请, 2 已申请 超出本月数量之后提示]
         **/
        public String apply;
        /**
         * 购买数量
         */
        public int count;
        public double commission;
    }
}
