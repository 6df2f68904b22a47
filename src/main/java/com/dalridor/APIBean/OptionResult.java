/*
 * Parses a vote result with opt getters, so missing keys never throw: an absent count or tally
 * becomes 0 and an absent option text an empty string. The seven texts and tallies sit in parallel
 * arrays indexed from 0, while the JSON keys count from 1.
 */
package com.dalridor.APIBean;

import org.json.JSONObject;

/**
 * 一次投票/调查的结果（"votelist" 对象）：总人数 countuid，选项 option1..option7 及其票数
 * option1num..option7num。未使用的选项为空字符串。
 */
public class OptionResult {
	private int countUID;
	/**
	 * Size 7 matches the fixed getters; with null input the texts stay null rather than empty and
	 * the tallies stay 0.
	 */
	private String[] options = new String[7];
	private int[] nums = new int[7];

	private final String COUNT_UID = "countuid";
	private final String OPTION = "option";
	private final String NUM = "num";

	public OptionResult(JSONObject jsonObject) {
		fromJson(jsonObject);
	}

	public void fromJson(JSONObject json) {
		if (json != null) {
			countUID = json.optInt(COUNT_UID);
			// For i = 2 the keys read are option3 and option3num, stored at index 2 and returned
			// by getOption3 and getOption3Num.
			for (int i = 0; i < 7; i++) {
				options[i] = json.optString(OPTION + (i + 1));
				nums[i] = json.optInt(OPTION + (i + 1) + NUM);
			}
		}
	}

	public int getCountUID() {
		return countUID;
	}

	public String getOption1() {
		return options[0];
	}

	public String getOption2() {
		return options[1];
	}

	public String getOption3() {
		return options[2];
	}

	public String getOption4() {
		return options[3];
	}

	public String getOption5() {
		return options[4];
	}

	public String getOption6() {
		return options[5];
	}

	public String getOption7() {
		return options[6];
	}

	public int getOption1Num() {
		return nums[0];
	}

	public int getOption2Num() {
		return nums[1];
	}

	public int getOption3Num() {
		return nums[2];
	}

	public int getOption4Num() {
		return nums[3];
	}

	public int getOption5Num() {
		return nums[4];
	}

	public int getOption6Num() {
		return nums[5];
	}

	public int getOption7Num() {
		return nums[6];
	}
}
