/*
 * Holds one day's kindergarten schedule in three slots (morning, afternoon, evening), each with a
 * course list and a topic string. checkCourse fills a missing date and missing topics with
 * defaults and pads short lists to MAX_PER_GROUP with a placeholder. clipList trims longer lists
 * to that size. After both have run, each list holds exactly two entries, which the index getters
 * rely on: indices 0 to 5 map to two morning, two afternoon and two evening courses. Lookups by id
 * and completion marking scan the slots in morning, afternoon, evening order.
 */
package com.yunos.tv.edu.bundle.detail.model;

import android.text.TextUtils;

import com.yunos.tv.edu.EduApplication;
import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.entity.CourseInfo;
import com.yunos.tv.edu.utils.DateUtils;
import com.yunos.tv.edu.utils.ListUtils;
import com.yunos.tv.edu.utils.TimeFrameUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KGScheduleDay {
	public final static int MORNING = 1;
	public final static int AFTERNOON = 2;
	public final static int EVENING = 3;

	/**
	 * Number of courses shown per slot: checkCourse pads each list up to it and clipList trims
	 * each list down to it.
	 */
	public static final int MAX_PER_GROUP = 2;

	public String date;
	// morning, afternoon and evening courses
	public List<CourseInfo> mc;
	public List<CourseInfo> ac;
	public List<CourseInfo> ec;

	// morning, afternoon and evening topics
	public String mt;
	public String at;
	public String et;

	public void checkCourse() {
		// A missing date defaults to today, formatted by DateUtils.
		if (date == null) {
			date = DateUtils.date2Str(DateUtils.getDateOfToday());
		}
		// Each missing topic gets the same default string resource.
		if(mt == null){
			mt = EduApplication.getApplication().getApplicationContext().getResources().getString(R.string.schedule_tipic);
		}
		if(at == null){
			at = EduApplication.getApplication().getApplicationContext().getResources().getString(R.string.schedule_tipic);
		}
		if(et == null)
		{
			et = EduApplication.getApplication().getApplicationContext().getResources().getString(R.string.schedule_tipic);
		}
		// One placeholder instance fills every padded position in all three lists.
		CourseInfo occupyInfo = new CourseInfo(new Object());
		if (mc == null) {
			mc = new ArrayList<CourseInfo>();
			mc.add(occupyInfo);
			mc.add(occupyInfo);
		} else {
			// Example: a morning list with one course gets the placeholder added at index 1, while
			// a list of two or more is left unchanged.
			if (mc.size() < MAX_PER_GROUP) {
				int count = mc.size();
				while (count < MAX_PER_GROUP) {
					mc.add(count, occupyInfo);
					count++;
				}
			}
		}

		if (ac == null) {
			ac = new ArrayList<CourseInfo>();
			ac.add(occupyInfo);
			ac.add(occupyInfo);
		} else {
			if (ac.size() < MAX_PER_GROUP) {
				int count = ac.size();
				while (count < MAX_PER_GROUP) {
					ac.add(count, occupyInfo);
					count++;
				}
			}
		}

		if (ec == null) {
			ec = new ArrayList<CourseInfo>();
			ec.add(occupyInfo);
			ec.add(occupyInfo);
		} else {
			if (ec.size() < MAX_PER_GROUP) {
				int count = ec.size();
				while (count < MAX_PER_GROUP) {
					ec.add(count, occupyInfo);
					count++;
				}
			}
		}
	}

	public List<CourseInfo> getAc() {
		return ac;
	}

	public void setAc(List<CourseInfo> ac) {
		this.ac = ac;
	}

	public String getAt() {
		return at;
	}

	public void setAt(String at) {
		this.at = at;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public List<CourseInfo> getEc() {
		return ec;
	}

	public void setEc(List<CourseInfo> ec) {
		this.ec = ec;
	}

	public String getEt() {
		return et;
	}

	public void setEt(String et) {
		this.et = et;
	}

	public List<CourseInfo> getMc() {
		return mc;
	}

	public void setMc(List<CourseInfo> mc) {
		this.mc = mc;
	}

	public String getMt() {
		return mt;
	}

	public void setMt(String mt) {
		this.mt = mt;
	}

	public void clipList(){
		if(!ListUtils.isListEmpty(mc) && mc.size()> MAX_PER_GROUP){
			// subList returns a view of the first MAX_PER_GROUP entries of the original list, not
			// a copy.
			mc = mc.subList(0, MAX_PER_GROUP);
		}
		if(!ListUtils.isListEmpty(ac) && ac.size() > MAX_PER_GROUP){
			ac = ac.subList(0,MAX_PER_GROUP);
		}
		if(!ListUtils.isListEmpty(ec) && ec.size() > MAX_PER_GROUP){
			ec = ec.subList(0,MAX_PER_GROUP);
		}
	}

	/**
	 * Every course in a slot gets that slot's topic as its subject and a time tag of am, pm or
	 * night; null or empty lists are skipped.
	 */
	public void fillCourseExtra(){
		if(!ListUtils.isListEmpty(mc)){
			for(int i = 0; i < mc.size(); i++){
				mc.get(i).subject = mt;
				mc.get(i).time = "am";
			}
		}
		if(!ListUtils.isListEmpty(ac)){
			for(int i = 0; i < ac.size(); i++){
				ac.get(i).subject = at;
				ac.get(i).time = "pm";
			}
		}
		if(!ListUtils.isListEmpty(ec)){
			for(int i = 0; i < ec.size(); i++){
				ec.get(i).subject = et;
				ec.get(i).time = "night";
			}
		}
	}

	/**
	 *
	 * @param index --0  morning 0
	 * 			<br>	   1  morning 1
	 * 			<br>	   2  afternoon 0
	 * 			<br>	   3  afternoon 1
	 * 			<br>	   4  evening 0
	 * 			<br>	   5  evening 1
	 * @return course name
	 */
	public String getCourseName(int index){
		String name = null;
		// Indices 0-1 read the morning list directly, 2-3 read the afternoon list at index-2, and
		// 4-5 read the evening list at index-4. For example, index 3 reads ac.get(1). Negative
		// indices and indices of 6 or more return null.
		if(index >= 0){
			if(index < 2){
				//morning
				name = mc.get(index).getName();
			}else if(index < 4){
				//afternoon
				name = ac.get(index - 2).getName();
			}else if(index < 6){
				//evening
				name = ec.get(index - 4).getName();
			}
		}
		return name;
	}

	/**
	 *
	 * @param index --0  morning 0
	 * 			<br>	   1  morning 1
	 * 			<br>	   2  afternoon 0
	 * 			<br>	   3  afternoon 1
	 * 			<br>	   4  evening 0
	 * 			<br>	   5  evening 1
	 * @return course topic : morning afternoon evening
	 */
	public String getCourseTopic(int index) {
		String topic = null;
		// Uses the same index mapping as getCourseName but returns the slot's topic, so it never
		// touches the course lists.
		if (index >= 0) {
			if (index < 2) {
				//morning
				topic = mt;
			} else if (index < 4) {
				//afternoon
				topic = at;
			} else if (index < 6) {
				//evening
				topic = et;
			}
		}
		return topic;
	}

	/**
	 *
	 * @param index --0  morning 0
	 * 			<br>	   1  morning 1
	 * 			<br>	   2  afternoon 0
	 * 			<br>	   3  afternoon 1
	 * 			<br>	   4  evening 0
	 * 			<br>	   5  evening 1
	 * @return course id
	 */
	public String getCourseId(int index){
		String id = null;
		if(index >= 0){
			if(index < 2){
				//morning
				id = mc.get(index).getCourseId();
			}else if(index < 4){
				//afternoon
				id = ac.get(index - 2).getCourseId();
			}else if(index < 6){
				//evening
				id = ec.get(index - 4).getCourseId();
			}
		}
		return id;
	}

	/**
	 * Returns the first course whose courseId equals id, searching morning, then afternoon, then
	 * evening; an empty id or no match gives null.
	 */
	public CourseInfo findCourseById(String id){
		CourseInfo info = null;
		if(!TextUtils.isEmpty(id)){
			if(!ListUtils.isListEmpty(mc)){
				for(CourseInfo cInfo : mc){
					if(id.equals(cInfo.courseId)){
						info = cInfo;
						break;
					}
				}
			}
			if(info == null){
				if(!ListUtils.isListEmpty(ac)){
					for(CourseInfo cInfo : ac){
						if(id.equals(cInfo.courseId)){
							info = cInfo;
							break;
						}
					}
				}
			}
			if(info == null){
				if(!ListUtils.isListEmpty(ec)){
					for(CourseInfo cInfo : ec){
						if(id.equals(cInfo.courseId)){
							info = cInfo;
							break;
						}
					}
				}
			}
		}
		return info;
	}

	public CourseInfo getCourseOfNow(){
		CourseInfo course = null;
		// Takes the first course of the slot for the current time frame; any frame other than
		// morning or afternoon uses the evening list. If that list is empty, the result is null.
		int frame = TimeFrameUtils.getDayFrameOfNow();
		if(frame == TimeFrameUtils.DAY_FRAME_MORNING){
			if(!ListUtils.isListEmpty(mc)){
				course = mc.get(0);
			}
		}else if(frame == TimeFrameUtils.DAY_FRAME_AFTERNOON){
			if(!ListUtils.isListEmpty(ac)){
				course = ac.get(0);
			}
		}else{
			if(!ListUtils.isListEmpty(ec)){
				course = ec.get(0);
			}
		}
		return course;
	}

	/**
	 * Returns the first entry of the earliest non-empty slot, or null if all three slots are
	 * empty.
	 */
	public CourseInfo getFirstCourse(){
		CourseInfo course = null;
		if(!ListUtils.isListEmpty(mc)){
			course = mc.get(0);
		}else if(!ListUtils.isListEmpty(ac)){
			course = ac.get(0);
		}else if(!ListUtils.isListEmpty(ec)){
			course = ec.get(0);
		}
		return course;
	}

	/**
	 * Joins at most the first two entries of each slot in morning, afternoon, evening order. After
	 * checkCourse and clipList this gives six entries, matching getter indices 0 to 5.
	 */
	public List<CourseInfo> mergeList(){
		List<CourseInfo> infos = new ArrayList<CourseInfo>();
		if(!ListUtils.isListEmpty(mc)){
			infos.add(mc.get(0));
			if(mc.size() > 1){
				infos.add(mc.get(1));
			}
		}
		if(!ListUtils.isListEmpty(ac)){
			infos.add(ac.get(0));
			if(ac.size() > 1){
				infos.add(ac.get(1));
			}
		}
		if(!ListUtils.isListEmpty(ec)){
			infos.add(ec.get(0));
			if(ec.size() > 1){
				infos.add(ec.get(1));
			}
		}
		return infos;
	}

	/**
	 * Only the first course with a matching id is marked complete and the method returns at once,
	 * so later duplicates stay unchanged.
	 */
	public void setCourseComplete(String id){
		if(!TextUtils.isEmpty(id)){
			if(!ListUtils.isListEmpty(mc)){
				for(CourseInfo cInfo : mc){
					if(id.equals(cInfo.courseId)){
						cInfo.isComplete = true;
						return;
					}
				}
			}
			if(!ListUtils.isListEmpty(ac)){
				for(CourseInfo cInfo : ac){
					if(id.equals(cInfo.courseId)){
						cInfo.isComplete = true;
						return;
					}
				}
			}
			if(!ListUtils.isListEmpty(ec)){
				for(CourseInfo cInfo : ec){
					if(id.equals(cInfo.courseId)){
						cInfo.isComplete = true;
						return;
					}
				}
			}
		}

	}
}
