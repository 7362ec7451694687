/*
 * Holds one list row's title together with its sliding-delete view.
 */
package org.videolan.view.xlistview;

/**
 * 消息条目
 */
public class MessageItem {
	public String title;
	public SlidingDeleteSlideView slideView;
}
