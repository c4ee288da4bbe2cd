/*
 * Callback contract with two no-argument methods, transfermsg and loadmsg, for implementers.
 */
package com.garvenor.tjutils;

public interface IBtnCallListener {

	  void transfermsg();

	  void loadmsg();
}
