/*
 * Holds monthly figures: an overall volume and income, plus a list of AryList entries that each
 * carry current, month and last-month volume and income as floats. Values are assigned through
 * setters, except arylist, which has only a getter and stays null unless it is assigned inside the
 * class or by reflection.
 */
package cn.obranor.app.model;

import java.util.List;

public class TeamMonth {

	private float volume;
	private float income;
	private List<AryList> arylist;

	public float getVolume() {
		return volume;
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	public float getIncome() {
		return income;
	}

	public void setIncome(float income) {
		this.income = income;
	}

	/**
	 * Returns the stored list reference itself, so changes a caller makes to it change this
	 * object. The getter is spelled getAryList while the field is arylist.
	 */
	public List<AryList> getAryList() {
		return arylist;
	}

	/**
	 * Non-static inner class, so each entry needs an enclosing TeamMonth instance.
	 */
	public class AryList {
		private float volume;
		private float income;
		private float lastmonthincome;
		private float lastmonthvolume;
		private float monthvolume;
		private float monthincome;

		public float getVolume() {
			return volume;
		}

		public void setVolume(float volume) {
			this.volume = volume;
		}

		public float getIncome() {
			return income;
		}

		public void setIncome(float income) {
			this.income = income;
		}

		public float getLastmonthincome() {
			return lastmonthincome;
		}

		public void setLastmonthincome(float lastmonthincome) {
			this.lastmonthincome = lastmonthincome;
		}

		public float getLastmonthvolume() {
			return lastmonthvolume;
		}

		public void setLastmonthvolume(float lastmonthvolume) {
			this.lastmonthvolume = lastmonthvolume;
		}

		public float getMonthvolume() {
			return monthvolume;
		}

		public void setMonthvolume(float monthvolume) {
			this.monthvolume = monthvolume;
		}

		public float getMonthincome() {
			return monthincome;
		}

		public void setMonthincome(float monthincome) {
			this.monthincome = monthincome;
		}
	}
}
