package com.quanorix.xiaonei.sunfarm;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Ranch at sunfarm
 * 
 */
public class Ranch extends FarmObject implements Serializable {

	/**
	 * Whether the animals are scared now.
	 */
	private boolean scare;

	/**
	 * who scared my animals
	 */
	private Set<String> scarers = Collections.emptySet();

	/**
	 * Whether the animals have been fed.
	 */
	private boolean feed;

	/**
	 * Products ready to be harvested; an empty list means nothing is ripe.
	 */
	private List<Integer> fruitList = Collections.emptyList();

	public boolean isScare() {
		return scare;
	}

	public void setScare(boolean scare) {
		this.scare = scare;
	}

	/**
	 * Until setScarers is called this is an immutable empty set, and adding to it throws
	 * UnsupportedOperationException.
	 */
	public Set<String> getScarers() {
		return scarers;
	}

	/**
	 * The given set is kept by reference.
	 */
	public void setScarers(Set<String> scarers) {
		this.scarers = scarers;
	}

	public boolean isFeed() {
		return feed;
	}

	public void setFeed(boolean feed) {
		this.feed = feed;
	}

	/**
	 * Until setFruitList is called this is an immutable empty list.
	 */
	public List<Integer> getFruitList() {
		return fruitList;
	}

	public void setFruitList(List<Integer> fruitList) {
		this.fruitList = fruitList;
	}

}
