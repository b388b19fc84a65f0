/*
 * Plain record of a template id, a catalog id and a file id, built either empty or from all three
 * values.
 */
package com.yunos.tv.edu.bundle.detail.model;

import com.yunos.tv.edu.entity.PlayListItem;

public class SerialLastData {
	public String templateId;
	public String catalogId;
	public String fileId;
	/**
	 * The no-argument form leaves all three fields null.
	 */
	public SerialLastData(){

	}
	public SerialLastData(String templateId, String catalogId, String fileId){
		this.templateId = templateId;
		this.catalogId = catalogId;
		this.fileId = fileId;
	}

	public SerialLastData toSerialDb(PlayListItem currentItem){
		if(currentItem == null){
			return null;
		}
		return new SerialLastData();
	}

}
