package com.zennelio.miya.bean.shoppingBean;

import java.util.ArrayList;

/**
 * status: "0:未付款 1:已付款 2:已过期 3:中奖申请中 4:中奖
 * 申请失败 5:已发货 6:已完成",
 * 
 */
public class OrderDetailInfo {
    public String orderid;
    public String status;// \"0:未付款 1:已付款 2:已过期 3:中奖申请中 4:中奖申请失败 5:已发货 6:已完成\",
                         // 7:体验佳丽申请预拍 状态9 体验佳丽已收费-->1 服务费如果等于0是测试分享成功 申请中 状态 3
                         // 返现金计算 成功 status=4 计算返米币 7.7.体验佳丽申请中成功--》status=5
                         // 取消试用申请--》其他，失败--》status=0
    public double totalprice;
    /**
     * Total paid in mibi, alongside totalprice.
     */
    public int totalmicount;
    public String groupname;
    public long time;
    public String reason;
    public ArrayList<Goods> commodities;

}
