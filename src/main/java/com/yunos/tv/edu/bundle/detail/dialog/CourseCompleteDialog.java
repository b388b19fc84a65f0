/*
 * Dialog shown when a course ends; the flag selects the message for one finished course or for the
 * whole day's courses.
 */
package com.yunos.tv.edu.bundle.detail.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yunos.tv.edu.bundle.detail.R;

/**
 * Tells the child that the course is over, or that all of today's courses are; OK closes it.
 */
public class CourseCompleteDialog extends Dialog {

    public CourseCompleteDialog(Context context, boolean isAllDayComplete) {
        super(context);
        setContentView(R.layout.dialog_course_complete);
        ((TextView) findViewById(R.id.course_complete_text)).setText(isAllDayComplete
                ? R.string.course_complete_allday_line2 : R.string.course_complete_line2);
        Button ok = (Button) findViewById(R.id.course_complete_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Focus starts on OK, so the remote's center key closes the dialog at once.
        ok.requestFocus();
    }
}
