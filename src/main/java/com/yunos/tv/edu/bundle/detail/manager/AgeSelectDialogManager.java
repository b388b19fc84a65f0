/*
 * Builds and shows a list dialog in which the user picks a kindergarten grade. The pick is stored
 * in KgPrefs as JSON, passed to a listener, and logged through UtHelper together with each show.
 * buildDialog must run before show, because show does nothing while no dialog exists. The
 * preselected row comes from the stored pick, read through KindergartenDataMgr.getSelectedGrade.
 * Without a stored pick it comes from the child's age in months. release dismisses and drops the
 * dialog, empties the grade list and clears the context.
 */
package com.yunos.tv.edu.bundle.detail.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.yunos.tv.app.widget.dialog.DialogItem;
import com.yunos.tv.app.widget.dialog.ListDialog;
import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.entity.GradeInfo;
import com.yunos.tv.edu.manager.BirthInfoManager;
import com.yunos.tv.edu.ut.UtHelper;
import com.yunos.tv.edu.utils.JsonUtils;
import com.yunos.tv.edu.utils.KgPrefs;
import com.yunos.tv.edu.utils.ResourceUtils;
import com.yunos.tv.playvideo.entity.TBSInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AgeSelectDialogManager {
    private static final String TAG = AgeSelectDialogManager.class.getSimpleName();
    protected Context context;
    protected ListDialog dialog;
    protected DialogInterface.OnDismissListener dismissListener;
    protected List<GradeInfo> grades;
    /**
     * Set by show only: true when the persisted visit counter was still zero. It is sent with both
     * analytics events.
     */
    private boolean firstVisit = true;
    private TBSInfo tbsInfo;

    public interface OnGradeSelectedListener {
        void onGradeSelected(GradeInfo grade);
    }

    private OnGradeSelectedListener gradeSelectedListener;

    public AgeSelectDialogManager(Context context, DialogInterface.OnDismissListener dismissListener, OnGradeSelectedListener gradeSelectedListener, TBSInfo tbsInfo) {
        this.context = context;
        this.dismissListener = dismissListener;
        this.gradeSelectedListener = gradeSelectedListener;
        this.tbsInfo = tbsInfo;
    }

    public void show(){
        if(dialog != null){
            // The counter is read before it is incremented, so only the very first show ever sees
            // 0.
            long times = KgPrefs.readSelectGradeVisitedTimes();
            firstVisit = times == 0;
            KgPrefs.writeSelectGradeVisitedTimes(times + 1);
            commitShowEvent();

            // Recomputed here because the stored pick may have changed since buildDialog set the
            // initial selection.
            dialog.setSelection(getDefaultSelectIndex());
            dialog.show();
        }
    }

    public void buildDialog(List<GradeInfo> grades){
        if(dialog != null){
            // A previous dialog is dropped without being dismissed, so callers should dismiss it
            // before rebuilding.
            dialog = null;
        }

        // Must come first, since buildDialogItems and getDefaultSelectIndex both read this.grades.
        setGradeList(grades);

        dialog = new ListDialog.Builder(context, 12)
                .setCancelable(true)
                .setTitle(ResourceUtils.getString(R.string.select_kindergarten_grade))
                .setItems(buildDialogItems(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row position and equals the index into grades, because
                        // buildDialogItems adds rows in list order.
                        onGradeClicked(which);
                        dialog.dismiss();
                    }
                })
                .setSelectedIndex(getDefaultSelectIndex())
                .setCancelable(false).create();
        dialog.setBackground(R.drawable.select_grade_bg);
        dialog.setOnDismissListener(this.dismissListener);
    }

    /**
     * Copies the caller's list so later changes to it do not alter the dialog's rows. A null
     * argument makes addAll throw NullPointerException.
     */
    private void setGradeList(List<GradeInfo> grades){
        if(this.grades != null){
            this.grades.clear();
            this.grades = null;
        }

        this.grades = new ArrayList<GradeInfo>();
        this.grades.addAll(grades);
    }

    private void onGradeClicked(int position){
        // The bounds check ignores clicks that do not map to a current grade, for example after
        // release emptied the list. The pick is stored before the listener runs, so the listener
        // can already read it through getSelectedGrade.
        if(grades != null && position >= 0 && position < grades.size()){
            GradeInfo grade = grades.get(position);
            KgPrefs.writeUserSelectedGrade(JsonUtils.encode(grade));
            if(gradeSelectedListener != null){
                gradeSelectedListener.onGradeSelected(grade);
            }
            commitClickEvent(grade);
        }
    }

    /**
     * Returns null when no grade list was set. Each row shows only the grade name.
     */
    protected ArrayList<DialogItem> buildDialogItems(){
        ArrayList<DialogItem> items = null;
        if(grades != null){
            items = new ArrayList<DialogItem>();
            for(int i = 0; i < this.grades.size(); i++){
                GradeInfo info = this.grades.get(i);
                DialogItem item = new DialogItem();
                item.title = info.name;
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Defaults to 0. With a stored pick, the last grade whose gradeId matches case-insensitively
     * wins. Otherwise, with a positive age, the last grade whose inclusive month range holds the
     * age wins. Example: age 40 with ranges 36–47 and 40–59 gives index 1.
     */
    protected int getDefaultSelectIndex(){
        int defaultIndex = 0;
        GradeInfo selected = KindergartenDataMgr.getSelectedGrade();
        if(this.grades != null){
            if(selected != null){
                for(int i = 0; i < this.grades.size(); i++){
                    if(this.grades.get(i).gradeId.compareToIgnoreCase(selected.gradeId) == 0){
                        defaultIndex = i;
                    }
                }
            } else {
                int ageMonth = BirthInfoManager.instance().getAgeMonth();
                if(ageMonth > 0){
                    for(int i = 0; i < this.grades.size(); i++){
                        GradeInfo grade = this.grades.get(i);
                        if(grade.ageMonthMax >= ageMonth && grade.ageMonthMin <= ageMonth){
                            defaultIndex = i;
                        }
                    }
                }
            }
        }
        Log.d(TAG, "getAgeDialogFirstSelect : " + defaultIndex);
        return defaultIndex;
    }

    public boolean isShowing(){
        return dialog != null && dialog.isShowing();
    }

    public void dismiss(){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    public void release(){
        // Dismisses first so the dismiss listener still fires before the dialog reference is
        // dropped.
        dismiss();
        this.dialog = null;
        if(grades != null){
            grades.clear();
        }
        this.context = null;
    }

    /*****************************************************UT********************************************************/
    private void commitShowEvent(){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(KEY_IS_FIRST, String.valueOf(firstVisit));
        // from_act is included only when a TBSInfo was passed to the constructor.
        if(tbsInfo != null)map.put("from_act", tbsInfo.tbsFromAct);
        UtHelper.commitEvent(PAGE_NAME, EVENT_SHOW, map);
    }

    private void commitClickEvent(GradeInfo info){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(KEY_IS_FIRST, String.valueOf(firstVisit));
        if(tbsInfo != null)map.put("from_act", tbsInfo.tbsFromAct);
        // The grade name is sent under both controlname and grade_name.
        map.put("controlname", info.name);
        map.put("grade_id", info.gradeId);
        map.put("grade_name", info.name);
        UtHelper.commitEvent(PAGE_NAME, EVENT_CLICK, map);
    }

    private static final String PAGE_NAME = "kindergarten_grade";
    private static final String EVENT_SHOW = "kindergarten_grade";
    private static final String EVENT_CLICK = "click_kindergarten_grade";
    private static final String KEY_IS_FIRST = "is_first";
}
