package com.zennelio.miya.bean;

/**
 * @desc 等级
 *
 */
public class Level {
	/**   迷雅账号    */
	public String miyaid;
	/**   等级        */
	public int level;
	/**   总迷币      */
	public int sumGold;
	/**   最小下一等级   */
	public int nextGold;
	/**   距离最小下一等级  */
	public int nextGoldPoor;
}
