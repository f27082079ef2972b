/*
 * Callback taking a type, position, number and map, and returning an int.
 */
package com.minelio.vinuxcow.kitchen.adaputil;

import java.util.HashMap;

public interface IBtnCallListener {
	public int transferMsg(Integer type,Integer position, Integer number,HashMap<String, Object> map);

}
