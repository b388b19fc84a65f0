/*
 * Collection details read from the decoded reply: id, name, introduction, several poster images,
 * subtitle, an integer channel type and the list of programs.
 */
package com.yunos.tv.edu.bundle.detail.model;

import com.yunos.tv.edu.dao.mtop.IMTopDataObject;
import com.yunos.tv.playvideo.entity.Program;

import java.util.List;

public class CollectionResponseDataResult implements IMTopDataObject{
	/**
	 * 专辑id
	 */
	public String id;

	/**
	 * 专辑名称
	 */
	public String name;


	public String introduction;

	/**
	 * 专辑封面图
	 */
	public String poster;

	/**
	 * 横版封面
	 */
	public String horizontalPoster;

	public String horizontalPosterBig;

	/**
	 * 节目列表
	 */
	public List<Program> programs;

	/**
	 * 副标题
	 */
	public String subTitle;

	public int channelType;

}
