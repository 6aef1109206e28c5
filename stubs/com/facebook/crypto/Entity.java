// Stand-in for Facebook Conceal's Entity: the name bound to the encrypted data.
package com.facebook.crypto;

public class Entity {
	final String name;

	public Entity(String name) {
		this.name = name;
	}
}
