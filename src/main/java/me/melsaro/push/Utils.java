package me.melsaro.push;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class Utils {

	/**
	 * The values sorted and joined with ",", for example {"3", "1"} gives "1,3".
	 */
	public static String sortedToString(Set<String> values) {
		List<String> sorted = new ArrayList<String>(values);
		Collections.sort(sorted);
		return TextUtils.join(",", sorted);
	}
}
