/*
 * Plain holder for two long counts, one for next-page animation runs and one for normal animation
 * runs.
 */
package com.belmelix.colourmedia.data.local;

/** 动画计数：下一页动画次数与普通动画次数 */
public class AnimCounter {
	public long animNextCount=0;
	public long animNormalCount=0;

	public AnimCounter(long animNextCount,long animNormalCount){
		this.animNextCount=animNextCount;
		this.animNormalCount=animNormalCount;
	}
}
