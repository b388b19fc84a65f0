/*
 * Builds and displays the picture-quality choices for one ProgramRBO. The constructor fills
 * huazhiInfoList once: first an optional level-5 entry, then levels 0 to 4 in ascending order, one
 * for each non-empty slot of videoUrls. getView shows each entry's label and highlights the entry
 * whose level equals mHuazhiIndex; updateHuazhiIndex refreshes that value from the program. The
 * static needShowHuazhi overloads repeat the same counting without building a list and apply the
 * same threshold as isHuazhiDisplay.
 */
package com.yunos.tv.edu.bundle.detail.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yunos.tv.edu.AppSettings;
import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.player.HuazhiIndexUtils;
import com.yunos.tv.player.media.MediaPlayer;
import com.yunos.tv.playvideo.BaseVideoManager;
import com.yunos.tv.playvideo.entity.Program;
import com.yunos.tv.playvideo.entity.ProgramRBO;

import java.util.ArrayList;
import java.util.List;

/***
 * 画质Adapter
 */
public class HuazhiAdapter extends BaseAdapter {
    public static final String TAG = "HuazhiAdapter";
	Context context;
    LayoutInflater inflater;
    ProgramRBO program;
    /**
     * Public, and getHuazhiInfoList returns this same live list; its order defines the adapter
     * positions.
     */
    public List<HuazhiInfo> huazhiInfoList;
	/**
	 * Quality level from HuazhiIndexUtils, compared against the entries' levels below.
	 */
	int mHuazhiIndex = -1;
	public HuazhiAdapter(Context context, ProgramRBO program, int videoResolution, MediaPlayer.Type type) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.program = program;
		huazhiInfoList = new ArrayList<HuazhiInfo>();
		mHuazhiIndex = HuazhiIndexUtils.getHuazhiIndex(program);
			// level 5 stands for automatic quality
			HuazhiInfo huazhiInfo = new HuazhiInfo();
			// The extra entry is offered only for the ADO player, only when the program has no DRM
			// token, and only when AppSettings.show_play_auto_bit is on. It is added before the
			// others, so when present it is always at position 0.
			if (type == MediaPlayer.Type.ADO_PLAYER){
				if(!TextUtils.isEmpty(program.drmToken) || !AppSettings.show_play_auto_bit) {
					Log.d(TAG, "HuazhiAdapter playdrm no auto:");
				} else {
					huazhiInfo.level = 5;
					huazhiInfo.label = "\u81ea\u52a8";
					huazhiInfoList.add(huazhiInfo);
				}
			} 
        // Arrays shorter than six add no entries at all. Otherwise slots 0 to 4 map one-to-one to
        // levels 0 to 4, and only non-empty slots are listed. Example: with slots 1 and 3 filled,
        // levels 1 and 3 sit at positions 0 and 1, or at 1 and 2 behind the automatic entry.
        if (program.videoUrls!=null && program.videoUrls.length >=6){
            if (!TextUtils.isEmpty(program.videoUrls[0])) {
                huazhiInfo = new HuazhiInfo();
                huazhiInfo.level = 0;
                huazhiInfo.label = "\u6d41\u7545";
                huazhiInfoList.add(huazhiInfo);
            }
            if (!TextUtils.isEmpty(program.videoUrls[1])){
                huazhiInfo = new HuazhiInfo();
                huazhiInfo.level = 1;
                huazhiInfo.label = "\u6e05\u6670";
                huazhiInfoList.add(huazhiInfo);
            }

            if (!TextUtils.isEmpty(program.videoUrls[2])){
                huazhiInfo = new HuazhiInfo();
                huazhiInfo.level = 2;
                huazhiInfo.label = "\u9ad8\u6e05";
                huazhiInfoList.add(huazhiInfo);
            }

            if (!TextUtils.isEmpty(program.videoUrls[3])){
                huazhiInfo = new HuazhiInfo();
                huazhiInfo.level = 3;
                huazhiInfo.label = "\u8d85\u6e05";
                huazhiInfoList.add(huazhiInfo);
            }

            if (!TextUtils.isEmpty(program.videoUrls[4])){
                huazhiInfo = new HuazhiInfo();
                huazhiInfo.level = 4;
                huazhiInfo.label = "4K";
                huazhiInfoList.add(huazhiInfo);
            }
        }

		
	}
	 /***
     * 将resolution映射为指向列表中的位置
     */
    public static int getPositionByIndex(List<HuazhiInfo> infoList, int videoResolution){
        // Linear search for the first entry whose level equals videoResolution. A null list and a
        // failed search both return 0, so an unknown resolution selects the first entry. Example:
        // with levels [5, 0, 2], videoResolution 2 gives 2 and videoResolution 3 gives 0.
        if (infoList == null)
        	return 0;
        for (int i = 0; i < infoList.size(); i ++){
        	HuazhiInfo info = infoList.get(i);
            if (info.level == videoResolution){
                return i;
            }
        }
        return 0;
    }
	
    /**
     * 获取条目是否被选中，以及进行显示
     * @param position
     * @return
     */
    public boolean isActivated(int position) {
		boolean isActivated=false;
		// Positions outside 0 to getCount()-1 return false instead of throwing.
		if(position >=0 && position < getCount()){
			// Compares mHuazhiIndex to the entry's level, as getView does for the highlight.
			if (mHuazhiIndex == huazhiInfoList.get(position).level){
				isActivated=true;
			}
		}
		return isActivated;
	}

	@Override
	public int getCount() {
		return huazhiInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return huazhiInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View resultView = convertView;
        if (resultView == null) {
        	// Inflated with a null root. A recycled view is reused as it is and fully reset below,
        	// since the label and the highlight are both set on every call.
        	resultView = inflater.inflate(R.layout.item_list_huazhi, null);
        }
        TextView huazhiName = (TextView)resultView.findViewById(R.id.huazhi_name);
        huazhiName.setText(huazhiInfoList.get(position).label);
        View huazhiBg = resultView.findViewById(R.id.huazhi_bg);
        HuazhiInfo huazhiInfo = (HuazhiInfo) getItem(position);
        if (huazhiInfo != null) {
            if (huazhiBg != null) {
                // INVISIBLE rather than GONE keeps the background's layout space, so highlighted
                // and plain rows take the same room.
                if (huazhiInfo.level == mHuazhiIndex) {
                    huazhiBg.setVisibility(View.VISIBLE);
                } else {
                    huazhiBg.setVisibility(View.INVISIBLE);
                }
            }
        }
        return resultView;
	}

	
	public void updateHuazhiIndex(){
		if (program!=null){
			// Only the index changes. The list is untouched, so rows already drawn keep the old
			// highlight until getView runs for them again.
			mHuazhiIndex = HuazhiIndexUtils.getHuazhiIndex(program);
			Log.d(TAG, "updateHuazhiIndex mHuazhiIndex="+mHuazhiIndex);
		}
	}
	
	public List<HuazhiInfo> getHuazhiInfoList(){
		return huazhiInfoList;
	}
	

	/**
	 * 根据条件判断，是否需要显示画质
	 * @return
	 */
	public boolean isHuazhiDisplay() {
		//有自动的满足2个显示画质
		boolean isDisplay = false;
		// The probe needs only the matching label, because HuazhiInfo.equals compares labels.
		// indexOf therefore finds the automatic entry whatever level the probe carries.
		HuazhiInfo huazhiInfo = new HuazhiInfo();
		huazhiInfo.level = 5;
		huazhiInfo.label = "\u81ea\u52a8";
		int indexAuto = huazhiInfoList.indexOf(huazhiInfo);
		if (indexAuto >= 0){// 有自动
			// With the automatic entry present, more than two entries are needed, which means at
			// least two real qualities; without it, two are enough. Example: [automatic, level 0]
			// has size 2 and is not displayed, while [level 0, level 1] is.
			if (huazhiInfoList.size() > 2) {
				isDisplay = true;
			}
		}else {
			//没有自动
			if (huazhiInfoList.size() >= 2) {
				isDisplay = true;
			}
		}
		
		return isDisplay;
	}

    /**
     * 根据Program获取画质
     * @param program
     * @param videoManager
     * @return
     */
    public static boolean needShowHuazhi(Program program, BaseVideoManager videoManager){
        // Counts what the constructor would list for this Program: one for the automatic entry
        // under the same player, DRM and setting test, plus one for each non-empty slot 0 to 4.
        // Example: ADO player, no DRM token, setting on, and slots 0 and 2 filled give 3, which
        // passes the stricter more-than-two threshold.
        boolean isShowHuazhi = false;
        boolean isAutoCount = false;
        int huaZhiCount = 0;
        MediaPlayer.Type type = videoManager.getMediaPlayerType();
        if(type == MediaPlayer.Type.ADO_PLAYER){
            if(!TextUtils.isEmpty(program.drmToken) || !AppSettings.show_play_auto_bit){
                isAutoCount = false;
                Log.d(TAG, "HuazhiAdapter playdrm no auto:");
            }else{
                isAutoCount = true;
                huaZhiCount++;
            }
        }else{
            isAutoCount = false;
        }
        if(program.videoUrls!=null && program.videoUrls.length >=6){
            if (!TextUtils.isEmpty(program.videoUrls[0])) {
                huaZhiCount++;
            }
            if (!TextUtils.isEmpty(program.videoUrls[1])) {
                huaZhiCount++;
            }
            if (!TextUtils.isEmpty(program.videoUrls[2])) {
                huaZhiCount++;
            }
            if (!TextUtils.isEmpty(program.videoUrls[3])) {
                huaZhiCount++;
            }
            if (!TextUtils.isEmpty(program.videoUrls[4])) {
                huaZhiCount++;
            }
        }
        // Same threshold as isHuazhiDisplay, so the automatic entry does not count as a real
        // choice.
        if(isAutoCount){
            if(huaZhiCount > 2){
                isShowHuazhi = true;
            }
        }else{
            if(huaZhiCount >= 2){
                isShowHuazhi = true;
            }
        }
        return isShowHuazhi;
    }

    /**
     * 根据ProgramRBO获取画质
     * @param programRBO
     * @param videoManager
     * @return
     */
    public static boolean needShowHuazhi(ProgramRBO programRBO, BaseVideoManager videoManager){
        // Same counting and threshold as the Program overload, read from the ProgramRBO fields
        // instead. Both overloads and the constructor must stay in step, or the decision to show
        // the picker will disagree with the list it displays.
        boolean isShowHuazhi = false;
        boolean isAutoCount = false;
        int huaZhiCount = 0;
        MediaPlayer.Type type = videoManager.getMediaPlayerType();
        if(type == MediaPlayer.Type.ADO_PLAYER){
            if(!TextUtils.isEmpty(programRBO.drmToken) || !AppSettings.show_play_auto_bit){
                isAutoCount = false;
                Log.d(TAG, "HuazhiAdapter playdrm no auto:");
            }else{
                isAutoCount = true;
                huaZhiCount++;
            }
        }else{
            isAutoCount = false;
        }
        if(programRBO.videoUrls!=null && programRBO.videoUrls.length >=6){
            if (!TextUtils.isEmpty(programRBO.videoUrls[0])) {
                huaZhiCount++;
            }
            if (!TextUtils.isEmpty(programRBO.videoUrls[1])) {
                huaZhiCount++;
            }
            if (!TextUtils.isEmpty(programRBO.videoUrls[2])) {
                huaZhiCount++;
            }
            if (!TextUtils.isEmpty(programRBO.videoUrls[3])) {
                huaZhiCount++;
            }
            if (!TextUtils.isEmpty(programRBO.videoUrls[4])) {
                huaZhiCount++;
            }
        }
        if(isAutoCount){
            if(huaZhiCount > 2){
                isShowHuazhi = true;
            }
        }else{
            if(huaZhiCount >= 2){
                isShowHuazhi = true;
            }
        }
        return isShowHuazhi;
    }

	/**
	 * One picker entry: level identifies the quality for selection and highlighting, and label is
	 * the text shown.
	 */
	public static class HuazhiInfo {
		public int level;
		public String label;

		@Override
		public boolean equals(Object o) {
			boolean ret = false;
			if (o != null && o instanceof HuazhiInfo) {
				HuazhiInfo info = (HuazhiInfo) o;
				// Equality depends on label only, so entries with the same label but different
				// levels compare equal.
				ret = label.equals(info.label);
			}
			return ret;
		}

	}

}
