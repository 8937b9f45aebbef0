package com.dorlarix.wtd.server;

/** The actions of this part of the shop; they come in with its screens. */
class Orders {

	static void register(final ShopServer s) {
	}
}
