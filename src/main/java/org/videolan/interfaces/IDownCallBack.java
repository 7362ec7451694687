/*
 * Declares one callback method through which an implementer reports a size as an int.
 */
package org.videolan.interfaces;

public interface IDownCallBack {
	int getDownLoadSize();
}
