package com.zennelio.miya.bean;

import java.io.Serializable;

/**
 * 商品详情
 *
 */

public class GoodsDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * id : 商品id
     * name : 商品名称
     * desc : 商品描述
     * price : 商品价格
     * prefPrice : 商品优惠价
     * mibi : 迷币数量
     * sales : 销量
     * commission : 佣金
     * inventory : 库存
     * statusVal : 商品状态值
     */

    public int id;
    public String name;
    public String desc;
    public double price;
    public double prefPrice;
    public int mibi;
    public int sales;
    public double commission;
    public int inventory;
    public String statusVal;
    public Props[] props;
    /**
     * groupprice : 699.00-779.00
     * photos : 商品详情html（商品介绍 ）
     * marketprice : 市场价
     * addFlag 为true可继续增加产品
     * addflag
     *
     */
    public String groupprice;
    public String marketprice;
    public String pic;
    public String photos;
    /**
     * When addflag is true, more of this product can be added.
     */
    public boolean addflag;
    /**
     * One property option. Numeric values such as prices, mibis and inventory come in as strings.
     */
    public static class Props implements Serializable{
        private static final long serialVersionUID = 1L;
        /**
         * id : 1
         * groupname : 大理石机身，真皮铺头组合见面
         * groupprice : 699.00-779.00
         * marketprice : 699.00
         * prices : 699.00
         * values : 深色
         * mibis : 250
         * name : 颜色(C0801603):M100经典款(678866)
         * inventory : 100
         * type : c
         */

        public int id;
        public String groupname;
        public String groupprice;
        public String marketprice;
        public String prices;
        public String values;
        public String mibis;
        public String name;
        public String photos;
        public String inventory;
        public String type;
    }
}
