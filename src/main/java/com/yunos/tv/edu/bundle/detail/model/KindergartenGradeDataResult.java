/*
 * Grade list and intro item from the grade reply, with a check of whether a locally selected grade
 * still matches the server's age range.
 */
package com.yunos.tv.edu.bundle.detail.model;

import android.util.Log;

import com.yunos.tv.edu.entity.GradeInfo;
import com.yunos.tv.edu.mtop.entity.RecommendItem;

import java.util.List;

public class KindergartenGradeDataResult {
	public static String TAG = "KindergartenGradeDataResult";
	public List<GradeInfo> grades;
	public RecommendItem intro;

	/**
	 * Returns true when selectedGrade is null, when no grade with the same id (compared ignoring
	 * case) is found, or when the month range differs. Returns false when grades is null or the
	 * ranges match. Example: a selected range of 36-48 months against a server range of 36-60
	 * gives true.
	 */
	public boolean isGradeChange(GradeInfo selectedGrade) {
		boolean bRet = true;
		if (null == selectedGrade) {
			Log.d(TAG, "isGradeChange selectedGrade null");
		} else {
			Log.d(TAG, "isGradeChange selectedGrade:" +
					selectedGrade.toString() + " grades:" + grades);
			if (null != grades) {
				for (GradeInfo item : grades) {
					if (item.gradeId.compareToIgnoreCase(selectedGrade.gradeId) == 0) {
						if (item.ageMonthMax != selectedGrade.ageMonthMax ||
								item.ageMonthMin != selectedGrade.ageMonthMin) {
							bRet = true;
							Log.d(TAG, "gradeId:" + selectedGrade.gradeId +
									" item.ageMonthMax:" + item.ageMonthMax +
									" item.ageMonthMin:" + item.ageMonthMin +
									" selectedGrade.ageMonthMax:" + selectedGrade.ageMonthMax +
									" selectedGrade.ageMonthMin:" + selectedGrade.ageMonthMin);
						}else {
							bRet = false;
						}
						break;
					}
				}
			} else {
				bRet = false;
			}
			Log.d(TAG, "isGradeChange bRet:" + bRet);
		}
		return bRet;
	}
}
