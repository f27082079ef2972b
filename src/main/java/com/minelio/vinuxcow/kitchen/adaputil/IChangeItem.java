/*
 * Row callback the course adapters call with a position and an action code.
 */
package com.minelio.vinuxcow.kitchen.adaputil;

public interface IChangeItem {
	public void getChangeData(int position,int num);

}
