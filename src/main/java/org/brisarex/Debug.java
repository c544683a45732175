/*
 * One compile-time flag, copied into each class's own DEBUG constant.
 */
package org.brisarex;

/**
 * 用于处理是否开启调试模式
 * 
 */
public final class Debug {
	public static final boolean DEBUG = false;
}
