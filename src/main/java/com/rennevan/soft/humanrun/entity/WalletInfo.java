/*
 * Serializable summary of a wallet: a name string plus five ItemInfo figures for cash, deduct,
 * surplus, totalCash and totalIncome. Values are stored as given and no sum or balance is computed
 * here, so surplus is not derived from the others.
 */
package com.rennevan.soft.humanrun.entity;

import java.io.Serializable;

public class WalletInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private ItemInfo cash;

	private ItemInfo deduct;

	/**
	 * The only plain String field; the figures are all ItemInfo.
	 */
	private String name;

	private ItemInfo surplus;

	private ItemInfo totalCash;

	private ItemInfo totalIncome;

	public ItemInfo getCash() {
		return cash;
	}

	public ItemInfo getDeduct() {
		return deduct;
	}

	public String getName() {
		return name;
	}

	public ItemInfo getSurplus() {
		return surplus;
	}

	public ItemInfo getTotalCash() {
		return totalCash;
	}

	public ItemInfo getTotalIncome() {
		return totalIncome;
	}

	public void setCash(ItemInfo cash) {
		this.cash = cash;
	}

	public void setDeduct(ItemInfo deduct) {
		this.deduct = deduct;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSurplus(ItemInfo surplus) {
		this.surplus = surplus;
	}

	public void setTotalCash(ItemInfo totalCash) {
		this.totalCash = totalCash;
	}

	public void setTotalIncome(ItemInfo totalIncome) {
		this.totalIncome = totalIncome;
	}
}
