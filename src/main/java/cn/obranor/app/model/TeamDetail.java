/*
 * Plain data holder for one member's team figures: name, image and telephone strings, a rank,
 * paired personal and team volume (float) and act (int) values for several periods, partner
 * counts, flag and tip strings, and a nested Codedata of count strings. It has no logic and no
 * constructor, so every number starts at 0, and every string and codedata start at null until
 * assigned. Most values are read and written through a matching getter and setter, while codedata
 * has only a getter.
 */
package cn.obranor.app.model;

public class TeamDetail {

	private String name;
	private String image;
	private String telephone;
	private int rank;
	private int countpos;
	/**
	 * Each period keeps the same four values, volume and teamvolume as float and act and teamact
	 * as int: first the unprefixed set, then the last_, ytd_ and month_ sets below. A float holds
	 * about seven significant digits, so large volumes lose their low digits; for example,
	 * 16777217 stored here reads back as 16777216.
	 */
	private float volume;
	private int act;
	private float teamvolume;
	private int teamact;
	private float last_volume;
	private int last_act;
	private float last_teamvolume;
	private int last_teamact;
	private float ytd_volume;
	private int ytd_act;
	private float ytd_teamvolume;
	private int ytd_teamact;
	private float month_volume;
	private int month_act;
	private float month_teamvolume;
	private int month_teamact;
	/**
	 * Partner counts are plain ints with no range check, so negative or zero values pass through
	 * unchanged.
	 */
	private int all_partner;
	private int month_partner;
	/**
	 * minnumber is a stored int only; nothing in this class compares it against the other counts.
	 */
	private int minnumber;
	/**
	 * These flags are Strings rather than booleans, so callers must compare their text; this class
	 * does not restrict which values are allowed.
	 */
	private String is_upperbackcash;
	private String is_setsubrank;
	private String tips_partenrback;
	/**
	 * Stays null until assigned, because no setter exists and nothing in this class creates a
	 * Codedata.
	 */
	private Codedata codedata;
	private String tips_upperback;

	/**
	 * Returns the stored reference or null, so callers should check for null before reading the
	 * counts. Without a setter, only code inside this class or reflection can assign the field.
	 */
	public Codedata getCodedata() {
		return codedata;
	}

	public String getTips_upperback() {
		return tips_upperback;
	}

	public void setTips_upperback(String tips_upperback) {
		this.tips_upperback = tips_upperback;
	}

	public String getIs_upperbackcash() {
		return is_upperbackcash;
	}

	public void setIs_upperbackcash(String is_upperbackcash) {
		this.is_upperbackcash = is_upperbackcash;
	}

	public String getTips_partenrback() {
		return tips_partenrback;
	}

	public void setTips_partenrback(String tips_partenrback) {
		this.tips_partenrback = tips_partenrback;
	}

	public String getIs_setsubrank() {
		return is_setsubrank;
	}

	public void setIs_setsubrank(String is_setsubrank) {
		this.is_setsubrank = is_setsubrank;
	}

	public int getMonth_partner() {
		return month_partner;
	}

	public void setMonth_partner(int month_partner) {
		this.month_partner = month_partner;
	}

	public int getAll_partner() {
		return all_partner;
	}

	public void setAll_partner(int all_partner) {
		this.all_partner = all_partner;
	}

	public int getMonth_teamact() {
		return month_teamact;
	}

	public void setMonth_teamact(int month_teamact) {
		this.month_teamact = month_teamact;
	}

	public int getMonth_act() {
		return month_act;
	}

	public void setMonth_act(int month_act) {
		this.month_act = month_act;
	}

	public int getYtd_teamact() {
		return ytd_teamact;
	}

	public void setYtd_teamact(int ytd_teamact) {
		this.ytd_teamact = ytd_teamact;
	}

	public int getYtd_act() {
		return ytd_act;
	}

	public void setYtd_act(int ytd_act) {
		this.ytd_act = ytd_act;
	}

	public int getLast_teamact() {
		return last_teamact;
	}

	public void setLast_teamact(int last_teamact) {
		this.last_teamact = last_teamact;
	}

	public int getLast_act() {
		return last_act;
	}

	public void setLast_act(int last_act) {
		this.last_act = last_act;
	}

	public int getTeamact() {
		return teamact;
	}

	public void setTeamact(int teamact) {
		this.teamact = teamact;
	}

	public int getAct() {
		return act;
	}

	public void setAct(int act) {
		this.act = act;
	}

	public float getMonth_teamvolume() {
		return month_teamvolume;
	}

	public void setMonth_teamvolume(float month_teamvolume) {
		this.month_teamvolume = month_teamvolume;
	}

	public float getMonth_volume() {
		return month_volume;
	}

	public void setMonth_volume(float month_volume) {
		this.month_volume = month_volume;
	}

	public float getYtd_teamvolume() {
		return ytd_teamvolume;
	}

	public void setYtd_teamvolume(float ytd_teamvolume) {
		this.ytd_teamvolume = ytd_teamvolume;
	}

	public float getYtd_volume() {
		return ytd_volume;
	}

	public void setYtd_volume(float ytd_volume) {
		this.ytd_volume = ytd_volume;
	}

	public float getLast_teamvolume() {
		return last_teamvolume;
	}

	public void setLast_teamvolume(float last_teamvolume) {
		this.last_teamvolume = last_teamvolume;
	}

	public float getLast_volume() {
		return last_volume;
	}

	public void setLast_volume(float last_volume) {
		this.last_volume = last_volume;
	}

	public float getTeamvolume() {
		return teamvolume;
	}

	public void setTeamvolume(float teamvolume) {
		this.teamvolume = teamvolume;
	}

	public float getVolume() {
		return volume;
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	/**
	 * Defaults to 0 when never set, which callers cannot tell apart from a real rank of 0.
	 */
	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getCountpos() {
		return countpos;
	}

	public void setCountpos(int countpos) {
		this.countpos = countpos;
	}

	public int getMinnumber() {
		return minnumber;
	}

	public void setMinnumber(int minnumber) {
		this.minnumber = minnumber;
	}

	/**
	 * Non-static inner class, so each instance is bound to an enclosing TeamDetail and must be
	 * created as outer.new Codedata(). All five counts are Strings, so arithmetic needs parsing
	 * first; for example, Integer.parseInt("12") gives 12, but it throws on null or non-numeric
	 * text.
	 */
	public class Codedata {
		private String count_dyf;
		private String count_hc;
		private String current_count;
		private String all_count;
		private String bind_count;

		public String getCount_dyf() {
			return count_dyf;
		}

		public void setCount_dyf(String count_dyf) {
			this.count_dyf = count_dyf;
		}

		public String getCount_hc() {
			return count_hc;
		}

		public void setCount_hc(String count_hc) {
			this.count_hc = count_hc;
		}

		public String getCurrent_count() {
			return current_count;
		}

		public void setCurrent_count(String current_count) {
			this.current_count = current_count;
		}

		public String getAll_count() {
			return all_count;
		}

		public void setAll_count(String all_count) {
			this.all_count = all_count;
		}

		/**
		 * Like the other counts, this returns the raw text as stored, with no trimming or
		 * validation.
		 */
		public String getBind_count() {
			return bind_count;
		}

		public void setBind_count(String bind_count) {
			this.bind_count = bind_count;
		}
	}
}
