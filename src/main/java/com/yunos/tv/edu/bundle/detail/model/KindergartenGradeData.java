/*
 * Top-level payload of the grade reply, wrapping a KindergartenGradeDataResult that holds the
 * grade list and an intro item.
 */
package com.yunos.tv.edu.bundle.detail.model;

import com.yunos.tv.edu.dao.mtop.IMTopDataObject;

public class KindergartenGradeData implements IMTopDataObject{

	private KindergartenGradeDataResult result;

	public KindergartenGradeDataResult getResult() {
		return result;
	}

	public void setResult(KindergartenGradeDataResult result) {
		this.result = result;
	}
}
